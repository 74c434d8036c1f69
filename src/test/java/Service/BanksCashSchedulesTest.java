/*
 * Exercises three remote services on the company that CatalogueCase creates for this class. Bank
 * and cash-desk records go through add-or-replace, read, list, existence and delete calls. Payment
 * schedules are tied to a sale document header inserted straight into entete_mvts. Each schedule
 * test first inserts that header, then saves schedules through the service and checks the
 * read-back, the counts, payments, edits and the customer statement from get_List. Two tests
 * repeat the schedule calls with a customer code that holds an apostrophe and with a company
 * database whose name holds a hyphen.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Banque;
import QuaroRo.Caisse;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Echeance;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** bk19 banks, bk34 cash desks and bk44 payment schedules. */
public class BanksCashSchedulesTest extends CatalogueCase {

    @Test
    public void banks() throws Exception {
        Banque_Remote bk19 = StartedServer.lookup("bk19");
        Banque b = new Banque();
        b.setId_banque("02");
        b.setLibelle("BNA Centre");
        b.setCompte("0012345");
        b.setCompte_comptable("5121");
        // update both inserts and replaces: id 02 is new here and the call still returns 1.
        assertEquals(1, bk19.update(machine, db, b));
        // The same object is reused, so bank 03 keeps account 0012345 and accounting account 5121
        // from bank 02 until the next change.
        b.setId_banque("03");
        b.setLibelle("CPA");
        assertEquals(1, bk19.update(machine, db, b));
        b.setCompte_comptable("5123");
        // Saving 03 a second time replaces its row, so the read-back below sees 5123 and not 5121.
        assertEquals(1, bk19.update(machine, db, b));
        Banque lue = bk19.Get_Banque(machine, db, "03");
        assertEquals(Arrays.asList("CPA", "0012345", "5123"), Arrays.asList(lue.getLibelle(), lue.getCompte(), lue.getCompte_comptable()));
        // The company already holds bank 01, which the test never adds, so three ids come back.
        assertEquals(Arrays.asList("01", "02", "03"), bk19.afficher(machine, db).stream().map(Banque::getId_banque).sorted().collect(Collectors.toList()));
        assertTrue(bk19.existe(machine, db, "02"));

        assertEquals(1, bk19.Supprimer_Banque(machine, db, "02"));
        assertFalse(bk19.existe(machine, db, "02"));
        assertNull(bk19.Get_Banque(machine, db, "02"));
        // After deleting 02, only 01 and 03 remain.
        assertEquals(2, bk19.afficher(machine, db).size());
    }

    @Test
    public void cashDesks() throws Exception {
        Caisse_Remote bk34 = StartedServer.lookup("bk34");
        Caisse c = new Caisse();
        c.setId_caisse("02");
        c.setLibelle("Caisse magasin");
        c.setCompte("531");
        // As with banks, update adds a new cash desk and replaces an existing one, returning 1
        // each time.
        assertEquals(1, bk34.update(machine, db, c));
        c.setId_caisse("03");
        c.setLibelle("Caisse depot");
        assertEquals(1, bk34.update(machine, db, c));
        c.setCompte("532");
        assertEquals(1, bk34.update(machine, db, c));
        Caisse lue = bk34.Get_Caisse(machine, db, "03");
        assertEquals(Arrays.asList("Caisse depot", "532"), Arrays.asList(lue.getLibelle(), lue.getCompte()));
        assertEquals(Arrays.asList("01", "02", "03"), bk34.afficher(machine, db).stream().map(Caisse::getId_caisse).sorted().collect(Collectors.toList()));
        assertTrue(bk34.existe(machine, db, "02"));

        assertEquals(1, bk34.Supprimer_Caisse(machine, db, "02"));
        assertFalse(bk34.existe(machine, db, "02"));
        assertNull(bk34.Get_Caisse(machine, db, "02"));
    }

    /**
     * Builds a schedule for sale BL1 of customer C1 in which the document amount is always 300 and
     * only the instalment amount and its dd/MM/yyyy date vary; with an empty date and zero it
     * serves as the lookup filter for Get_Echeance.
     */
    static Echeance echeance(String date, double montant) {
        Echeance e = new Echeance();
        e.setCode_mvt("BL1");
        e.setType_m("Vente");
        e.setType_bon("BL");
        e.setCode_fc("C1");
        e.setMontant(300);
        e.setEcheance_m(montant);
        e.setDate_echeance(date);
        return e;
    }

    @Test
    public void paymentSchedules() throws Exception {
        Echeance_Remote bk44 = StartedServer.lookup("bk44");
        // The document header must exist before its schedules are saved, and its TTC of 300 equals
        // the two instalments, 100 + 200.
        sql("INSERT INTO DB.entete_mvts (Code, Magasin_Code, Code_FC, Type_mvt, Type_bon, Date, TTC) VALUES ('BL1', '01', 'C1', 'Vente', 'BL', '2024-01-10', 300)");
        // Save_Echeance takes the whole list and returns 1, not the number of schedules.
        assertEquals(1, bk44.Save_Echeance(machine, db, Arrays.asList(echeance("10/02/2024", 100), echeance("10/03/2024", 200))));
        List<Echeance> lues = bk44.Get_Echeance(machine, db, echeance("", 0));
        assertEquals(Arrays.asList("10/02/2024", "10/03/2024"), lues.stream().map(Echeance::getDate_echeance).sorted().collect(Collectors.toList()));
        // With true the count is 2 before any payment and 1 after the payment below, while false
        // keeps counting both, so the flag decides whether a paid schedule is counted.
        assertEquals(2, bk44.Count_Echeance(machine, db, "BL1", "C1", "Vente", "BL", true));

        // A payment is recorded on the schedule as it was read back (dated dd/MM/yyyy) for its document.
        Echeance payee = lues.stream().filter(e -> e.getEcheance_m() == 100).findFirst().get();
        payee.setCode_mvt("BL1");
        payee.setM_paie(100);
        assertEquals(1, bk44.Update_Echeance(machine, db, payee));
        assertEquals(1, bk44.Count_Echeance(machine, db, "BL1", "C1", "Vente", "BL", true));
        assertEquals(2, bk44.Count_Echeance(machine, db, "BL1", "C1", "Vente", "BL", false));

        // Auto is the row key of a schedule, and the other overload of Update_Echeance edits one
        // row by it, taking a new amount and a dd/MM/yyyy date that is stored as 2024-03-15.
        String auto = one("SELECT Auto FROM DB.echeance WHERE Montant_Echeance=200");
        assertEquals(1, bk44.Update_Echeance(machine, db, auto, 180, "15/03/2024"));
        assertEquals("2024-03-15 180", one("SELECT CONCAT(Date_Echeance, ' ', Montant_Echeance) FROM DB.echeance WHERE Auto=" + auto));

        List<Detail_Achat_Vente> releve = bk44.get_List(machine, db, "C1", "Vente", "BL", "", "", "");
        // Each statement line reads amount/settled: the paid instalment is 100/100 and the edited
        // one is 180 with nothing settled, sorted as strings.
        assertEquals(Arrays.asList("100.0/100.0", "180.0/0.0"), releve.stream().map(d -> d.getMontant() + "/" + d.getMon_reg()).sorted().collect(Collectors.toList()));

        assertEquals(1, bk44.Supprimer_Echeance(machine, db, auto));
        // Deleting by Auto leaves only the paid schedule.
        assertEquals(1, bk44.Get_Echeance(machine, db, echeance("", 0)).size());
    }

    @Test
    public void scheduleOfACustomerWhoseCodeHasAnApostrophe() throws Exception {
        Echeance_Remote bk44 = StartedServer.lookup("bk44");
        // The apostrophe is doubled in this literal SQL, while the service calls below receive the
        // plain L'AMI and must still find the same rows.
        sql("INSERT INTO DB.entete_mvts (Code, Magasin_Code, Code_FC, Type_mvt, Type_bon, Date, TTC) VALUES ('BL9', '01', 'L''AMI', 'Vente', 'BL', '2024-01-10', 300)");
        Echeance e = echeance("10/02/2024", 300);
        e.setCode_mvt("BL9");
        e.setCode_fc("L'AMI");
        assertEquals(1, bk44.Save_Echeance(machine, db, Arrays.asList(e)));
        assertEquals(1, bk44.Get_Echeance(machine, db, e).size());
        assertEquals(1, bk44.Count_Echeance(machine, db, "BL9", "L'AMI", "Vente", "BL", true));
        assertEquals(1, bk44.get_List(machine, db, "L'AMI", "Vente", "BL", "", "", "").size());
    }

    @Test
    public void schedulesOfACompanyWhoseNameHasAHyphen() throws Exception {
        Echeance_Remote bk44 = StartedServer.lookup("bk44");
        String base = StartedServer.newCompany("ventes-2024");
        String session = StartedServer.<Connexion_Remote>lookup("bk").connect(base);
        try (Connection c = StartedServer.sql()) {
            // The hyphenated name must be quoted with backticks in SQL, and the session comes from
            // connecting to this database rather than to the class company.
            c.createStatement().executeUpdate("INSERT INTO `" + base + "`.entete_mvts (Code, Magasin_Code, Code_FC, Type_mvt, Type_bon, Date, TTC) VALUES ('BL1', '01', 'C1', 'Vente', 'BL', '2024-01-10', 300)");
        }
        Echeance e = echeance("10/02/2024", 300);
        assertEquals(1, bk44.Save_Echeance(session, base, Arrays.asList(e)));
        assertEquals(1, bk44.Get_Echeance(session, base, e).size());
        assertEquals(1, bk44.Count_Echeance(session, base, "BL1", "C1", "Vente", "BL", true));
        // The object e was never read back, yet with a payment of 100 set on it Update_Echeance
        // still finds and updates the one schedule.
        e.setM_paie(100);
        assertEquals(1, bk44.Update_Echeance(session, base, e));
        assertEquals(1, bk44.get_List(session, base, "C1", "Vente", "BL", "", "", "").size());
    }
}
