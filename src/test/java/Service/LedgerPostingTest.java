/*
 * Checks the accounting service looked up as bk46 against one sales invoice, F1, whose header and
 * lines are written straight into the company's tables. It covers the invoice's VAT split by rate,
 * its header total, and its sales and consumption amounts grouped by account. It also covers a
 * cash payment made through the bk20 service, and journal lines that are added, counted and
 * deleted. One PaymentFixture company carries all the state, so each step reads what the earlier
 * ones wrote. The payment must be made before the cash read, and the line count is checked both
 * before and after the two AddEcriture calls.
 */
package Service;

import static Service.PaymentFixture.payment;
import static org.junit.Assert.assertEquals;

import Connexion.StartedServer;
import QuaroRo.Comptabilisation;
import QuaroRo.ComptabilisationPK;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Objet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** bk46: the amounts of an invoice and its payments to post, and the journal lines. */
public class LedgerPostingTest {

    /**
     * Builds one journal line of piece F1. Only the line number n, the account, the side and the
     * amount vary; every other key part is fixed, so both lines land in the same journal, period
     * and piece that Get_Nline counts. The date goes in as dd/MM/yyyy, and the SQL query further
     * down finds it stored as 2024-01-12.
     */
    private static Comptabilisation line(int n, String account, boolean debit, double amount) {
        Comptabilisation c = new Comptabilisation();
        c.setId(new ComptabilisationPK("VT", "1", n, "2024-01", 1));
        c.setNPiece("F1");
        c.setLibelle("Facture F1");
        c.setDate("12/01/2024");
        c.setNCompte(account);
        c.setCTiers("C1");
        c.setCSection("");
        c.setIsDebit(debit);
        c.setMontant(amount);
        return c;
    }

    @Test
    public void invoiceAmountsPaymentsAndJournalLines() throws Exception {
        PaymentFixture f = new PaymentFixture("payments");
        Comptabilisation_Coms_Remote cpt = StartedServer.lookup("bk46");
        String m = f.machine, db = f.db;
        // Only P1 gets its own sales account, 7001. P2 is a Prestation and P3 a Produit, and
        // neither has a linked account.
        f.document("F1", "S", "F", "2024-01-12", 333.2);
        f.sql("INSERT INTO produit (Code, Libelle, Type_art) VALUES ('P1', 'Produit', 'Produit'), ('P2', 'Service', 'Prestation'), ('P3', 'Autre', 'Produit')",
                "INSERT INTO produit_compte7 (Compte_Code, Produit_Code) VALUES ('7001', 'P1')",
                "INSERT INTO detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Date, Quantite, Prix, T_TVA, TVA, cmp) VALUES "
                        + "('F1', 'P1', 'S', 'F', '2024-01-12', 2, 100, 19, 38, 60), ('F1', 'P2', 'S', 'F', '2024-01-12', 1, 50, 9, 4.5, 0),"
                        + " ('F1', 'P3', 'S', 'F', '2024-01-12', 3, 10, 19, 5.7, 4)");

        // Mont1 is expected to hold the VAT of the 9% line (4.5). Mont2 is expected to hold the
        // VAT of the two 19% lines, 38 + 5.7 = 43.7.
        Objet tva = cpt.Get_TVA7_OR_TVA17(m, db, "F1", "S", "F");
        assertEquals(4.5, tva.getMont1(), 0.001);
        assertEquals(43.7, tva.getMont2(), 0.001);

        List<Entete_Mouvement> docs = cpt.Execute_Req(m, "SELECT * FROM " + db + ".entete_mvts WHERE Type_mvt = 'S' AND Type_bon = 'F'");
        assertEquals(1, docs.size());
        assertEquals(333.2, docs.get(0).getMon().getTTC_FIX(), 0.001);

        // Sales values are quantity x price, keyed by account. P1 goes under its own 7001 (2 x
        // 100). The lines without an account fall to the two defaults passed in: the Prestation P2
        // to 706 (50) and the Produit P3 to 700 (3 x 10).
        Map<String, Double> sales = cpt.Get_List_Sum_valeur(m, db, "Vente", "produit_compte7", "F1", "S", "F", "700", "706").stream()
                .collect(Collectors.toMap(Detail_mouvement::getLibelle_AR, Detail_mouvement::getValeur));
        assertEquals(Map.of("7001", 200.0, "706", 50.0, "700", 30.0), sales);
        // Consumption uses quantity x cmp instead: 2 x 60 = 120 on 7001 and 3 x 4 = 12 on the
        // default 600. P2, whose cmp is 0, has no entry at all.
        Map<String, Double> used = cpt.Get_List_Sum_valeur(m, db, "Consommation", "produit_compte7", "F1", "S", "F", "600", "").stream()
                .collect(Collectors.toMap(Detail_mouvement::getLibelle_AR, Detail_mouvement::getValeur));
        assertEquals(Map.of("7001", 120.0, "600", 12.0), used);

        Achat_Vente_Remote av = StartedServer.lookup("bk20");
        // A cash payment of 50 (mode EST) on F1 goes through the payments service. GetRegelement
        // then lists the receipts of cash box 01, and the one for F1 must carry the 50.
        av.Regler(m, db, Arrays.asList(payment("F1", "S", "F", 50, "EST", "2024-01-15")), false);
        Detail_mouvement cash = cpt.GetRegelement(m, db, "CaisseEn", "01", "").stream()
                .filter(d -> "F1".equals(d.getCode_mouv())).findFirst().get();
        assertEquals(50, cash.getValeur(), 0.001);

        // No line is posted yet for piece F1 in journal VT and period 2024-01, and
        // validate_alternateP answers 1 for that still empty entry.
        assertEquals(0, cpt.Get_Nline(m, db, "2024-01", "VT", "1", "F1"));
        assertEquals(1, cpt.validate_alternateP(m, db, "2024-01", "VT", "1", "F1"));
        cpt.AddEcriture(m, db, line(1, "411", true, 333.2));
        cpt.AddEcriture(m, db, line(2, "7001", false, 333.2));
        assertEquals(2, cpt.Get_Nline(m, db, "2024-01", "VT", "1", "F1"));
        // Only the 411 line is a debit, so the debit total equals the invoice amount. The date
        // written as 12/01/2024 is matched here in SQL form.
        assertEquals(333.2, f.number("SELECT sum(Montant) FROM comptabilisation WHERE Is_Debit = 1 AND Date = '2024-01-12'"), 0.001);
        // Delete gets no database argument, so the statement names the company schema itself;
        // afterwards the table must be empty.
        cpt.Delete(m, "DELETE FROM " + db + ".comptabilisation WHERE N_Piece = 'F1'");
        assertEquals(0, f.number("SELECT count(*) FROM comptabilisation"), 0);
    }
}
