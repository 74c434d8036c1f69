/*
 * Tests the "bk49" consolidation service, which copies one company's products, customers,
 * suppliers, inventories, documents and payments into a group company. Each copied document and
 * payment code gets an underscore and the store code as a suffix, and the copied rows are put
 * under that store. The source company is filled through the SavedDocuments helpers (settings,
 * fixtures, save) and raw SQL. Each consolidation step is then called with the session from
 * connect, and the group is checked with one(...). The period bounds are passed as SQL literals
 * that already carry their quotes.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;

import static Service.SavedDocuments.exec;
import static Service.SavedDocuments.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConsolidationTest {

    @Test
    public void mergesOneCompanyIntoTheGroupUnderItsStore() throws Exception {
        String db = StartedServer.newCompany("yearend");
        // The session string returned by connect is the first argument of every consolidation
        // call.
        String m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(db);
        Objet_Parametrage para = SavedDocuments.settings(db);
        SavedDocuments.fixtures(db);
        // The receipt is 10 at 100, the delivery 4 at 150 and the invoice 2 at 160. In the group
        // their TTC reads 1000, 600 and 320, which is the quantity times the price.
        SavedDocuments.save(m, db, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, db, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        SavedDocuments.save(m, db, para, "FC1", "S", "F", "C1", "12/01/2026", 2, 160);
        // Payment R1 of 500 is linked to BL1. The opening inventory is 3 at 90, and the closing
        // one is 7 expected and 6 counted.
        exec("INSERT INTO " + db + ".reglement (Id_Reg, FC_Code, Montant, Mode_Reg, Type_mvts, type_bon, date) VALUES ('R1', 'C1', 500, 'Espece', 'S', 'BL', '2026-01-20')",
                "INSERT INTO " + db + ".reglement_bon (Code_FC, Entete_mvts_Code, Type_Mvts, Type_Bon, Montant_Reg, Mode_Reg, date) VALUES ('C1', 'BL1', 'S', 'BL', 500, 'Espece', '2026-01-20')",
                "INSERT INTO " + db + ".inventaire_debut (Magasin_Code, Produit_Code, Lot, Qte, Prix) VALUES ('01', 'P1', '', 3, 90)",
                "INSERT INTO " + db + ".inventaire_fin (Magasin_Code, Produit_Code, Lot, Qte_Theo, Qte_Phys, Prix_Theo, Prix_Phys) VALUES ('01', 'P1', '', 7, 6, 100, 100)");

        // The group is itself a new company made with the same prefix, so it has the full company
        // schema.
        String group = StartedServer.newCompany("yearend");
        Consolidation_Remote con = StartedServer.lookup("bk49");
        String from = "'2026-01-01'";
        String to = "'2026-12-31'";
        assertTrue(con.Produits(m, group, db) >= 0);
        assertEquals("Produit 1 7", one("SELECT CONCAT_WS(' ', Libelle, Stock) FROM " + group + ".produit WHERE Code = 'P1'"));
        // Only a count of at least one is checked here; the customer row itself is compared just
        // below on name and running balance between source and group.
        assertEquals(1, con.Clients(m, group, db) >= 1 ? 1 : 0);
        String client = "SELECT CONCAT_WS(' ', Raison, Solde_BL) FROM %s.client WHERE Client_Code = 'C1'";
        // Both sides are read with the same query, so the group must carry the customer's name and
        // BL balance exactly as in the source.
        assertEquals(one(String.format(client, db)), one(String.format(client, group)));
        assertTrue(con.Fournisseurs(m, group, db) >= 1);
        assertEquals("Fournisseur 1", one("SELECT Raison FROM " + group + ".fournisseur WHERE Code = 'F1'"));
        // The opening inventory row moves from store 01 to the target store 02 and keeps quantity
        // 3 and price 90.
        assertEquals(1, con.inventaire_debut(m, group, db, "02"));
        assertEquals("02 3 90", one("SELECT CONCAT_WS(' ', Magasin_Code, Qte, Prix) FROM " + group + ".inventaire_debut WHERE Produit_Code = 'P1'"));
        assertEquals(1, con.inventaire_Fin(m, group, db, "02"));
        // The closing inventory carries the counted quantity 6 under store 02.
        assertEquals("02 6", one("SELECT CONCAT_WS(' ', Magasin_Code, Qte_Phys) FROM " + group + ".inventaire_fin WHERE Produit_Code = 'P1'"));

        for (int run = 0; run < 2; run++) {
            // a second run replaces what the first one brought
            assertEquals(1, con.Mouvement(m, group, db, "02", from, to, false));
            assertEquals(2, con.Mouvement_Bons(m, group, db, "02", from, to, false));
            assertEquals(1, con.reglement(m, group, db, "02", from, to));
        }
        // The consolidation adds store 02 to the group, labelled with the source company's name.
        assertEquals("02 " + db, one("SELECT CONCAT_WS(' ', Code, Libelle) FROM " + group + ".magasin WHERE Code = '02'"));
        // All three codes carry the _02 suffix and store 02, with TTC 600, 1000 and 320 as
        // computed from quantity and price.
        assertEquals("BL1_02:02:600 BR1_02:02:1000 FC1_02:02:320", one("SELECT GROUP_CONCAT(CONCAT_WS(':', Code, Magasin_Code, TTC) ORDER BY Code SEPARATOR ' ') FROM " + group + ".entete_mvts"));
        assertEquals("BL1_02:4 BR1_02:10 FC1_02:2", one("SELECT GROUP_CONCAT(CONCAT_WS(':', Entete_mvts_Code, Quantite) ORDER BY Entete_mvts_Code SEPARATOR ' ') FROM " + group + ".detail_mvts"));
        assertEquals("R1_02 500", one("SELECT CONCAT_WS(' ', Id_Reg, Montant) FROM " + group + ".reglement"));
        // The payment and its link to BL1 are both renamed, so the link still matches the renamed
        // document BL1_02.
        assertEquals("BL1_02 500", one("SELECT CONCAT_WS(' ', Entete_mvts_Code, Montant_Reg) FROM " + group + ".reglement_bon"));

        // grouped, an invoice keeps one line for each product of the same price
        exec("INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Date, Quantite, Lot, Prix, Ref_produit, Libelle) VALUES ('FC1', 'P2', 'S', 'F', '2026-01-12', 3, '', 160, NULL, 'P2')");
        // With grouping on, the invoice keeps one line per product: P1 with 2 and P2 with 3.
        assertEquals(2, con.Mouvement(m, group, db, "02", from, to, true));
        assertEquals("P1:2 P2:3", one("SELECT GROUP_CONCAT(CONCAT_WS(':', Produit_Code, Quantite) ORDER BY Produit_Code SEPARATOR ' ') FROM " + group + ".detail_mvts WHERE Entete_mvts_Code = 'FC1_02'"));
    }

    @Test
    public void paymentsFindTheirDocumentsAndASecondCompanyLandsBesideTheFirst() throws Exception {
        // Both companies go into the same group, one under store 11 and one under store 1.
        Consolidation_Remote con = StartedServer.lookup("bk49");
        String group = StartedServer.newCompany("consolidation");
        for (String store : new String[]{"11", "1"}) { // the second code is the end of the first
            String[] company = companyWithAPaidDelivery();
            String db = company[0], m = company[1];
            assertEquals(2, con.Mouvement_Bons(m, group, db, store, "'2026-01-01'", "'2026-12-31'", false));
            assertEquals(1, con.reglement(m, group, db, store, "'2026-01-01'", "'2026-12-31'"));
        }
        // Each company's payment R1 gets its own suffix, so the two land as separate rows and do
        // not collide.
        assertEquals("R1_1 R1_11", one("SELECT GROUP_CONCAT(Id_Reg ORDER BY Id_Reg SEPARATOR ' ') FROM " + group + ".reglement"));
        // Joining on code and type, each link reaches only its own document: 500 under store 1 and
        // 500 under store 11, with neither doubled.
        assertEquals("BL1_1:1:500 BL1_11:11:500", one("SELECT GROUP_CONCAT(CONCAT_WS(':', e.Code, e.Magasin_Code, r.Montant_Reg) ORDER BY e.Code SEPARATOR ' ') FROM "
                + group + ".entete_mvts e JOIN " + group + ".reglement_bon r ON r.Entete_mvts_Code = e.Code AND r.Type_Bon = e.Type_bon"));
    }

    @Test
    public void aStoreCodeWithAnApostropheLandsInAGroupWhoseNameHasAHyphen() throws Exception {
        Consolidation_Remote con = StartedServer.lookup("bk49");
        // The group name contains a hyphen. The service gets the bare name, but the SQL here needs
        // it in backquotes.
        String g = StartedServer.newCompany("groupe-2026");
        String group = "`" + g + "`";
        String[] company = companyWithAPaidDelivery();
        String db = company[0], m = company[1];
        exec("INSERT INTO " + db + ".inventaire_debut (Magasin_Code, Produit_Code, Lot, Qte, Prix) VALUES ('01', 'P1', '', 3, 90)");
        // The store code is passed with its apostrophe as it is, and it has to come back the same
        // in every table.
        assertEquals(1, con.inventaire_debut(m, g, db, "L'02"));
        assertEquals(2, con.Mouvement_Bons(m, g, db, "L'02", "'2026-01-01'", "'2026-12-31'", false));
        assertEquals(1, con.reglement(m, g, db, "L'02", "'2026-01-01'", "'2026-12-31'"));
        assertEquals("L'02 3", one("SELECT CONCAT_WS(' ', Magasin_Code, Qte) FROM " + group + ".inventaire_debut"));
        assertEquals("L'02", one("SELECT Code FROM " + group + ".magasin WHERE Libelle = '" + db + "'"));
        // Document and link both read BL1_L'02, with the apostrophe kept in the suffix and in the
        // store code.
        assertEquals("BL1_L'02:L'02 BL1_L'02:500", one("SELECT CONCAT(e.Code, ':', e.Magasin_Code, ' ', r.Entete_mvts_Code, ':', r.Montant_Reg) FROM "
                + group + ".entete_mvts e JOIN " + group + ".reglement_bon r ON r.Entete_mvts_Code = e.Code"));
    }

    /** A company with receipt BR1 and delivery BL1, 500 of it paid; its name and its session. */
    private static String[] companyWithAPaidDelivery() throws Exception {
        String db = StartedServer.newCompany("consolidation");
        String m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(db);
        SavedDocuments.fixtures(db);
        Objet_Parametrage para = SavedDocuments.settings(db);
        SavedDocuments.save(m, db, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, db, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        exec("INSERT INTO " + db + ".reglement (Id_Reg, FC_Code, Montant, Mode_Reg, Type_mvts, type_bon, date) VALUES ('R1', 'C1', 500, 'Espece', 'S', 'BL', '2026-01-20')",
                "INSERT INTO " + db + ".reglement_bon (Code_FC, Entete_mvts_Code, Type_Mvts, Type_Bon, Montant_Reg, Mode_Reg, date) VALUES ('C1', 'BL1', 'S', 'BL', 500, 'Espece', '2026-01-20')");
        // Callers read index 0 as the database name and index 1 as the session.
        return new String[]{db, m};
    }
}
