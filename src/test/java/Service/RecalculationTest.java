/*
 * Checks that the recalculation service rebuilds stock movements, average costs, totals, balances
 * and derived tables from the saved documents after their rows were changed directly in the
 * database. Each test starts with company(), which builds a new company, saves three P1 documents
 * and looks up the service. The test then spoils rows with exec, calls one recalculation method
 * and reads the result back through one as a string. Every expected figure below follows from
 * those three documents.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;

import static Service.SavedDocuments.exec;
import static Service.SavedDocuments.one;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecalculationTest {

    /**
     * Only company() sets these four fields, so every test calls it before anything else; db is
     * the schema name that each SQL string puts before its table names.
     */
    private String db;
    private String m;
    private Objet_Parametrage para;
    private Recalculer_BD_Remote recalc;

    /** P1: in 10 at 100 on 05/01, out 4 at 150 on 10/01, in 6 at 200 on 15/01. */
    private void company() throws Exception {
        db = StartedServer.newCompany("yearend");
        m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(db);
        para = SavedDocuments.settings(db);
        SavedDocuments.fixtures(db);
        SavedDocuments.save(m, db, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, db, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        SavedDocuments.save(m, db, para, "BR2", "E", "BR", "F1", "15/01/2026", 6, 200);
        recalc = StartedServer.lookup("bk24");
    }

    @Test
    public void stockAndAverageCostComeBackToWhatTheDocumentsGive() throws Exception {
        company();
        // Once Triggers_Alone reports 1, this company's schema is expected to hold 18 triggers.
        assertEquals(1, recalc.Triggers_Alone(m, db, null));
        assertEquals("18", one("SELECT COUNT(*) FROM information_schema.triggers WHERE trigger_schema = '" + db + "'"));

        // the delivery is changed and the product figures spoiled behind the server's back
        exec("UPDATE " + db + ".detail_mvts SET Quantite = 8 WHERE Entete_mvts_Code = 'BL1'",
                "UPDATE " + db + ".produit SET Stock = 99, CMP = 1, Prix_Achat = 1");
        // Recalculer rebuilds the trensfert rows from detail_mvts, so BL1's edited quantity 8
        // replaces the 4 it was saved with and changes the cost of the later receipt BR2.
        assertEquals(1, recalc.Recalculer(m, db, para));
        assertEquals("8", one("SELECT CONCAT(Quantite) FROM " + db + ".trensfert WHERE Id_Trensfert = 'BL1'"));
        // 2 left at 100, then 6 at 200: (200 + 1200) / 8
        assertEquals("175", one("SELECT CONCAT(CMP) FROM " + db + ".trensfert WHERE Id_Trensfert = 'BR2'"));
        // recalculer_stock rebuilds the spoiled product row: stock 10 − 8 + 6 = 8, CMP 175 as on
        // BR2, and Prix_Achat 200, the price of the last receipt.
        assertEquals(1, recalc.recalculer_stock(m, db));
        assertEquals("8 175 200", one("SELECT CONCAT_WS(' ', Stock, CMP, Prix_Achat) FROM " + db + ".produit WHERE Code = 'P1'"));

        // All trensfert costs are spoiled again; Recalculer_produit for P1 alone brings back both
        // BR2's 175 and the product's CMP.
        exec("UPDATE " + db + ".trensfert SET CMP = 1");
        assertEquals(1, recalc.Recalculer_produit(m, "P1", "", db, para));
        assertEquals("175", one("SELECT CONCAT(CMP) FROM " + db + ".trensfert WHERE Id_Trensfert = 'BR2'"));
        assertEquals("175", one("SELECT CONCAT(CMP) FROM " + db + ".produit WHERE Code = 'P1'"));
    }

    @Test
    public void totalsBalancesAndDerivedTablesAreRebuilt() throws Exception {
        company();
        // BL1's line is spoiled (quantity 8, value and UC zero), every header total is zeroed and
        // a 500 cash payment for C1 is added directly.
        exec("UPDATE " + db + ".detail_mvts SET Quantite = 8, Valeur = 0, UC = 0 WHERE Entete_mvts_Code = 'BL1'",
                "UPDATE " + db + ".entete_mvts SET Total = 0, TTC = 0",
                "INSERT INTO " + db + ".reglement (Id_Reg, FC_Code, Montant, Mode_Reg, Type_mvts, type_bon, date) VALUES ('R1', 'C1', 500, 'Espece', 'S', 'BL', '2026-01-20')");
        // Recalculer rebuilds line values, then Recalculer_TTC rebuilds header totals from them:
        // BL1 is 8 × 150 = 1200 and BR2 is 6 × 200 = 1200.
        assertEquals(1, recalc.Recalculer(m, db, para));
        assertEquals(1, recalc.Recalculer_TTC(m, db, true, "", "", "", false, false, 2, para.getParametrage(), false));
        assertEquals("1200 1200", one("SELECT CONCAT_WS(' ', Total, TTC) FROM " + db + ".entete_mvts WHERE Code = 'BL1'"));
        assertEquals("1200 1200", one("SELECT CONCAT_WS(' ', Total, TTC) FROM " + db + ".entete_mvts WHERE Code = 'BR2'"));
        // Recalcuer_Quantite returns 3 here; on BL1 the zeroed UC comes back as 1, so all 8 units
        // land in Colis and none in Vrac.
        assertEquals(3, recalc.Recalcuer_Quantite(m, db));
        assertEquals("1 8 0", one("SELECT CONCAT_WS(' ', UC, Colis, Vrac) FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = 'BL1'"));

        exec("UPDATE " + db + ".client SET Solde_BL = 0");
        // Regler_Solde returns nothing, so the balance is checked instead: BL1's 1200 less the 500
        // payment leaves 700.
        recalc.Regler_Solde(m, db);
        assertEquals("700", one("SELECT CONCAT(Solde_BL) FROM " + db + ".client WHERE Client_Code = 'C1'"));

        // counted stock: 8 left, valued 1000 + 1200 in less 8 out at 100
        assertEquals(1, recalc.recalculer_Inventaire_Fin(m, db, false));
        // The inventory row has Magasin_Code 01, theoretical and physical quantity 8 and price
        // 175; called with true, the physical quantity is left at 0.
        assertEquals("01 8 8 175", one("SELECT CONCAT_WS(' ', Magasin_Code, Qte_Theo, Qte_Phys, Prix_Theo) FROM " + db + ".inventaire_fin WHERE Produit_Code = 'P1'"));
        assertEquals(1, recalc.recalculer_Inventaire_Fin(m, db, true));
        assertEquals("0", one("SELECT CONCAT(Qte_Phys) FROM " + db + ".inventaire_fin WHERE Produit_Code = 'P1'"));

        // A BRS line for P9 with lot L9 is written straight into detail_mvts, P2 is added with
        // P1's reference R, and P1's Prix1 is set to 300.
        exec("INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Date, Quantite, Lot, Prix, Valeur, Ref, ID_Produit, Libelle, prix_ttc)"
                        + " VALUES ('RS1', 'P9', 'V', 'BRS', '2026-01-20', 3, 'L9', 10, 30, '', '', '', 10)",
                "INSERT INTO " + db + ".produit (Code, Reference, Prix1) VALUES ('P2', 'R', 0)",
                "UPDATE " + db + ".produit SET Reference = 'R', Prix1 = 300 WHERE Code = 'P1'");
        assertEquals(1, recalc.genererLesReservationAPartirDetailMvts(m, db));
        assertEquals("RS1 P9 L9 3", one("SELECT CONCAT_WS(' ', Code, code_produit, lot, qte) FROM " + db + ".reservation WHERE type_bon = 'BRS'"));
        // ADD_Prod_Lot sets P9's Lot flag to 1 and records lot L9 for it in lots, taken from the
        // detail line.
        recalc.ADD_Prod_Lot(m, db);
        assertEquals("1", one("SELECT Lot FROM " + db + ".produit WHERE Code = 'P9'"));
        assertEquals("L9", one("SELECT Lot FROM " + db + ".lots WHERE Produit_Code = 'P9'"));
        // P2 takes the 300 of P1, the product that shares its reference R.
        recalc.Recalcule_Prix_Produit_Ref(m, db);
        assertEquals("300", one("SELECT CONCAT(Prix1) FROM " + db + ".produit WHERE Code = 'P2'"));
        assertEquals(1, recalc.Recalcul_Prix_Promo(m, "UPDATE " + db + ".produit SET Prix_Promo = Prix1 * 0.9 WHERE Code = 'P1'"));
        assertEquals("270", one("SELECT CONCAT(Prix_Promo) FROM " + db + ".produit WHERE Code = 'P1'"));
    }

    @Test
    public void triggersTakeTheEditedWeightAndMoveTheAmountOnlyOnceToTheNewClient() throws Exception {
        company();
        // With the triggers in place, setting BR1's line weight to 50 and volume to 20 gives the
        // product 5 and 2, each figure divided by the line's 10 units.
        assertEquals(1, recalc.Triggers_Alone(m, db, null));
        exec("UPDATE " + db + ".detail_mvts SET poid = 50, volume = 20 WHERE Entete_mvts_Code = 'BR1'");
        assertEquals("5 2", one("SELECT CONCAT_WS(' ', poids, volume) FROM " + db + ".produit WHERE Code = 'P1'"));

        // BL1 (600) goes to another client with a new amount in one update
        exec("INSERT INTO " + db + ".client (Client_Code, Raison) VALUES ('C2', 'Client 2')",
                "UPDATE " + db + ".client SET Solde_BL = 0",
                "UPDATE " + db + ".entete_mvts SET Code_FC = 'C2', TTC = 700 WHERE Code = 'BL1'");
        // With both balances zeroed first, C1 loses the old 600 and C2 gains the new 700 just once
        // from the single update.
        assertEquals("-600 700", one("SELECT CONCAT_WS(' ', (SELECT Solde_BL FROM " + db + ".client WHERE Client_Code = 'C1'),"
                + " (SELECT Solde_BL FROM " + db + ".client WHERE Client_Code = 'C2'))"));
    }

    @Test
    public void taxOnOneAddsTwoPercentToTheLineValueNotToItsUnitPrice() throws Exception {
        company();
        para.getParametrage().setTaux_1(true);
        exec("UPDATE " + db + ".produit SET Taxe_produit = '1' WHERE Code = 'P1'");
        assertEquals(1, recalc.Recalculer(m, db, para));
        // BR1's 10 units at 100 keep their unit price while the value grows by 2 %: 1000 + 20 =
        // 1020.
        assertEquals("100 1020", one("SELECT CONCAT_WS(' ', prix, valeur) FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = 'BR1'"));
        // when the price comes from the value, the value is not rebuilt, so it must not grow on each run
        para.getParametrage().setCalculerPrixAPartirValeur(true);
        assertEquals(1, recalc.Recalculer(m, db, para));
        assertEquals(1, recalc.Recalculer(m, db, para));
        assertEquals("100 1020", one("SELECT CONCAT_WS(' ', prix, valeur) FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = 'BR1'"));
    }
}
