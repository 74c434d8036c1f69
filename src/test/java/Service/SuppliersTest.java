/*
 * Takes the supplier service bk6, with help from the customer service bk4, through a full life
 * cycle on one new company database: add, read, re-save with a new opening balance, list, search,
 * list parties with orders and delete. Raw SQL through CustomersTest.exec sets the balance and
 * inserts the documents that later assertions rely on, so the steps must run in the order written.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Client;

import java.util.List;

import org.junit.Test;

public class SuppliersTest {

    /**
     * Builds a supplier in the shared Client type. The opening balance fills two constructor slots
     * and comes back through both getAsb and getSB, 60 comes back as getDl, and the tiers code is
     * T followed by the code.
     */
    static Client supplier(String code, String raison, double ancienSolde) {
        Client f = new Client(code, raison, "desc", "adr", "021", "022", "f@b.dz", "Oran", "if", "art", "rc", "nis",
                ancienSolde, 0, true, 0, 0, 60, 0, ancienSolde);
        f.setCode_tiers("T" + code);
        return f;
    }

    @Test
    public void saveOpenListSearchAndDeleteSuppliers() throws Exception {
        String db = StartedServer.newCompany("achats-2024"); // a name that must be quoted
        Connexion_Remote bk = StartedServer.lookup("bk");
        // The string that connect returns is passed as the first argument to every later service
        // call.
        String m = bk.connect(db);
        Fournisseur_Remote fournisseurs = StartedServer.lookup("bk6");
        Client_Remote clients = StartedServer.lookup("bk4");

        // Ajouter reports success with a value of zero or more.
        assertTrue(fournisseurs.Ajouter(m, supplier("F1", "Moulin Atlas", 500), db) >= 0);
        assertTrue(fournisseurs.Ajouter(m, supplier("F2", "Huilerie Sahel", 0), db) >= 0);

        Client read = fournisseurs.Get_Fournisseur(m, db, "F1");
        assertEquals("Moulin Atlas", read.getRaison());
        assertEquals(500, read.getAsb(), 0);
        assertEquals(500, read.getSB(), 0);
        assertEquals(60, read.getDl(), 0);
        assertEquals("TF1", read.getCode_tiers());
        // An unknown supplier code reads back as null, not as an empty record.
        assertNull(fournisseurs.Get_Fournisseur(m, db, "F9"));

        // Modify: the running balance follows the new opening balance (900 - 500 + 800).
        CustomersTest.exec("UPDATE `" + db + "`.fournisseur SET Solde_BL = 900 WHERE Code = 'F1'");
        Client f1 = supplier("F1", "Moulin de l'Atlas", 800);
        assertTrue(fournisseurs.Ajouter(m, f1, db) >= 0);
        read = fournisseurs.Get_Fournisseur(m, db, "F1");
        assertEquals("Moulin de l'Atlas", read.getRaison());
        assertEquals(1200, read.getSB(), 0);

        // Both lists also hold code 999999999, which this test never adds.
        assertEquals(List.of("999999999", "F1", "F2"), CustomersTest.codes(fournisseurs.Affichage_Liste_Fournisseur(m, db)));
        assertEquals(List.of("999999999", "F1", "F2"), CustomersTest.codes(fournisseurs.Get_ListFourni_Famille(m, db)));
        assertEquals(List.of("F2"), CustomersTest.codes(fournisseurs.SearchCode_Or_Raison(m, "Huil", db, false, false)));
        // Without the joins, a word from the middle of a company name finds nothing, while "Huil"
        // above matched the start of one.
        assertEquals(List.of(), CustomersTest.codes(fournisseurs.SearchCode_Or_Raison(m, "Sahel", db, false, false)));
        // With the customer join: a customer that is also supplier F2.
        Client c = CustomersTest.client("C7", "Sahel client", 0);
        c.setCode_F("F2");
        clients.Ajouter(m, c, db);
        // With both flags set, customer C7, whose Code_F is F2, brings F2 in through the word
        // "Sahel" in its own name.
        assertEquals(List.of("F2"), CustomersTest.codes(fournisseurs.SearchCode_Or_Raison(m, "Sahel", db, true, true)));

        // Parties with purchase orders.
        CustomersTest.exec("INSERT INTO `" + db + "`.entete_mvts (Code, Code_FC, Libelle_Client, Type_mvt, Type_bon) VALUES ('BC1', 'F1', 'Moulin', 'A', 'BCM')");
        CustomersTest.exec("INSERT INTO `" + db + "`.detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon) VALUES ('BC1', 'P1', 'A', 'BCM')");
        // BC1 is an order of movement type A from F1, so only F1 is listed for A and nobody is
        // listed for V.
        assertEquals(List.of("F1"), CustomersTest.codes(fournisseurs.Get_ListFourni_Distinct(m, db, "A")));
        assertEquals(List.of(), CustomersTest.codes(fournisseurs.Get_ListFourni_Distinct(m, db, "V")));

        // A supplier with a receipt document is refused; one without is deleted.
        CustomersTest.exec("INSERT INTO `" + db + "`.entete_mvts (Code, Code_FC, Type_mvt, Type_bon) VALUES ('BR1', 'F1', 'E', 'BR')");
        // -2 is the refusal for F1, which has receipt BR1, while F2 with no documents is deleted
        // and returns 1.
        assertEquals(-2, fournisseurs.Supprimer(m, "F1", db));
        assertEquals(1, fournisseurs.Supprimer(m, "F2", db));
        assertNull(fournisseurs.Get_Fournisseur(m, db, "F2"));
        assertEquals(List.of("999999999", "F1"), CustomersTest.codes(fournisseurs.Affichage_Liste_Fournisseur(m, db)));
    }
}
