/*
 * Checks the stock reports served by bk18 against one company built once in documents(). That
 * company holds a receipt BR1, a delivery BL1 and a transfer TR1 that moves 2 P1 from store 01 to
 * store 02 on 01/03/2024. Each report method receives a complete SQL query, and the test checks
 * how the returned beans map its columns. Expected figures come from those three movements plus
 * rows that a test inserts itself with co.exec. The last test builds its own company, so its needs
 * requests stay apart from the first company's.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Connexion.StartedServer;
import QuaroRo.BonBesoin;
import QuaroRo.Comptage;
import QuaroRo.DetailEtat_Stock;
import QuaroRo.Detail_mouvement;
import QuaroRo.EditionInventaire;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_Trensfert;
import QuaroRo.Inventaire;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Lot;
import QuaroRo.Produit;
import QuaroRo.Transfert;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** bk18 stock reports over a receipt BR1 (P1 10 at 5, P2 4 at 2), a delivery BL1 (P1 3 at 9) and a transfer TR1 saved through bk17. */
public class ReportsStockTest {

    /**
     * Shared company for the class; every test but the last reads and extends it.
     */
    static CmpFixture co;
    /**
     * bk18's remote interface, looked up once; all report calls below go through it.
     */
    static Etat_Remote etat;

    @BeforeClass
    public static void documents() throws Exception {
        co = new CmpFixture("stock");
        etat = StartedServer.lookup("bk18");
        // BR1 on 02/01 enters P1 10 at 5 and P2 4 at 2; BL1 on 05/01 takes 3 P1 out at 9, which
        // leaves 7 P1 at a cost of 5.
        assertEquals("BR1", co.save("BR1", "E", "BR", "02/01/2024", "P1", 10, 5, "P2", 4, 2));
        assertEquals("BL1", co.save("BL1", "S", "BL", "05/01/2024", "P1", 3, 9));
        // transfer TR1 of 2 P1 from store 01 to store 02 on 01/03
        Transfert t = new Transfert();
        t.setId("TR1");
        t.setTypeM("T");
        t.setTypeB("TR");
        t.setCode_pro("P1");
        t.setLot("");
        t.setMagsin_s("01");
        t.setMagasin_Dest("02");
        t.setQte(2);
        // CMP 5 is P1's average cost after BR1, so the transfer report values TR1 at 2 × 5 = 10.
        t.setCMP(5);
        t.setDate("01/03/2024");
        t.setMAJ("C");
        // Insert_transfert is expected to return 1; from 01/03 on, P1 is 5 in store 01 and 2 in
        // store 02.
        assertEquals(1, co.cmp.Insert_transfert(co.machine, t, co.db));
    }

    @Test
    public void stockStateAtADate() throws Exception {
        String db = co.db;
        // Grouping by product and destination store up to 31/01 leaves TR1 out: P1 has E 10 and S
        // 3, so QteF is 10 − 3 = 7 and ValeurS is 3 × CMP 5 = 15; P2 is the second of the two
        // rows.
        List<Etat_Stock_N> n = etat.getEtat_Stock_N(co.machine, "SELECT p.code, p.Libelle, t.Magasin_dest AS maga,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite, 0)) AS E, SUM(IF(t.Type_mouv='S', t.Quantite, 0)) AS S,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite*t.Prix, 0)) AS Val_E, SUM(IF(t.Type_mouv='S', t.Quantite*t.CMP, 0)) AS Val_S, 0 AS qtei, 0 AS val_i"
                + " FROM " + db + ".produit p JOIN " + db + ".trensfert t ON t.Produit_Code = p.Code WHERE t.Date <= '2024-01-31'"
                + " GROUP BY p.Code, t.Magasin_dest ORDER BY p.Code", false);
        assertEquals(2, n.size());
        assertEquals(7, n.get(0).getQteF(), 1e-9);
        assertEquals(15, n.get(0).getValeurS(), 1e-9);
        // Code1 carries the maga column, which is store 01, where BR1 and BL1 were saved.
        assertEquals("01", n.get(0).getCode1());

        // The cut at 03/01 falls after BR1 of 02/01 but before BL1 of 05/01, so the final
        // quantities are the receipts alone: P1 10, P2 4.
        List<Etat_Stock_N> d = etat.getEtat_Stock_detaille(co.machine, "SELECT p.code, p.Libelle,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite, 0)) AS E, SUM(IF(t.Type_mouv='S', t.Quantite, 0)) AS S, 0 AS SA, 0 AS SPerso,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite*t.Prix, 0)) AS Val_E, SUM(IF(t.Type_mouv='S', t.Quantite*t.CMP, 0)) AS Val_S,"
                + " 0 AS val_SAV, 0 AS val_Sperso, 0 AS qtei, 0 AS val_i"
                + " FROM " + db + ".produit p JOIN " + db + ".trensfert t ON t.Produit_Code = p.Code WHERE t.Date <= '2024-01-03'"
                + " GROUP BY p.Code ORDER BY p.Code", false);
        assertEquals(10, d.get(0).getQteF(), 1e-9);
        assertEquals(4, d.get(1).getQteF(), 1e-9);

        // The product's Stock column already reads 7, so the stored stock follows BR1 and BL1; the
        // constant 9 comes back as the theoretical price.
        List<EditionInventaire> pv = etat.GetEtat_Stock_Prix_Vente(co.machine, "SELECT p.Code AS code, p.Libelle AS libelle, p.Emplacement AS emp,"
                + " p.Stock AS qte, 9 AS p1 FROM " + db + ".produit p ORDER BY p.Code");
        assertEquals(7, pv.get(0).getQte_theo(), 1e-9);
        assertEquals(9, pv.get(0).getPrix_theo(), 1e-9);

        // Lot L1 goes straight into lots so that Etat_Lot has a row to join with P1.
        co.exec("INSERT INTO lots (Produit_Code, Lot, Date_Fab, Date_Per, Prix_Ach, Prix_1, Prix_2, Prix_3, Prix_4, Prix_5, Prix_gros, Prix_det, PPA, SGP)"
                + " VALUES ('P1', 'L1', '2024-01-01', '2025-01-01', 5, 9, 0, 0, 0, 0, 0, 0, 0, 0)");
        List<Lot> lots = etat.Etat_Lot(co.machine, "SELECT l.Produit_Code AS code, p.Libelle, l.lot, l.Date_Fab, l.Date_Per, p.Stock AS stock, l.Prix_1"
                + " FROM " + db + ".lots l JOIN " + db + ".produit p ON p.Code = l.Produit_Code WHERE l.lot = 'L1'");
        assertEquals(1, lots.size());
        assertEquals("L1", lots.get(0).getNumLot());
        // Date_Per 2025-01-01 comes back as 01/01/2025, day first.
        assertEquals("01/01/2025", lots.get(0).getDatePrem());
        assertEquals(9, lots.get(0).getPrix1(), 1e-9);
    }

    @Test
    public void entryAndExitJournals() throws Exception {
        String db = co.db;
        String from = " FROM " + db + ".detail_mvts D JOIN " + db + ".entete_mvts E ON E.Code = D.Entete_mvts_Code AND E.Type_mvt = D.Type_mvt AND E.Type_bon = D.Type_bon"
                + " JOIN " + db + ".produit P ON P.Code = D.Produit_Code";
        // Entries are summed per product: P1 is 10 at 5, giving value 50 and price 50 / 10 = 5; P2
        // is the second row.
        List<LesEtat_Entree_Sortie> e = etat.getEtat_(co.machine, "SELECT D.Produit_Code, P.Libelle, SUM(D.Quantite) AS Somme_qte,"
                + " SUM(D.Valeur) AS Somme_Valeur, E.Magasin_Code" + from + " WHERE D.Type_mvt = 'E' GROUP BY D.Produit_Code ORDER BY D.Produit_Code", "E", false, false);
        assertEquals(2, e.size());
        assertEquals(50, e.get(0).getValeur(), 1e-9);
        assertEquals(5, e.get(0).getPrix(), 1e-9);
        assertEquals("Magasin", e.get(0).getLabel1());

        // BL1 is the only exit line, and its value 27 is 3 × the sale price 9 as saved, not 3 ×
        // the cost 5.
        List<DetailEtat_Stock> de = etat.getDetailEtat(co.machine, "SELECT D.Produit_Code, P.Libelle, D.Entete_mvts_Code, D.Quantite, D.Prix, D.Valeur AS Valeur,"
                + " D.Date, D.Type_Bon, E.Magasin_Code" + from + " WHERE D.Type_mvt = 'S'", "S", false, false);
        assertEquals(1, de.size());
        assertEquals("Magasin", de.get(0).getLabel1());
        assertEquals(27, de.get(0).getValeur(), 1e-9);

        // With the last argument true, Qte comes from the query as 3, while Valeur comes back 0
        // even though the selected valeur is 27.
        List<DetailEtat_Stock> df = etat.getDetailFact(co.machine, "SELECT tmp.code, tmp.type_bon, tmp.prod, tmp.date, tmp.lib_P, tmp.valeur, tmp.prix, tmp.Qte FROM"
                + " (SELECT D.Entete_mvts_Code AS code, D.Type_bon AS type_bon, D.Produit_Code AS prod, D.Date AS date, P.Libelle AS lib_P, D.Valeur AS valeur,"
                + " D.Prix AS prix, D.Quantite AS Qte" + from + " WHERE D.Type_mvt = 'S') tmp", "S", true);
        assertEquals(3, df.get(0).getQte(), 1e-9);
        assertEquals(0, df.get(0).getValeur(), 1e-9);

        // Rows are ordered by date, then product: BR1's P1 and P2 lines of 02/01 come first, so
        // index 2 is BL1 of 05/01 with its price 9.
        List<Detail_mouvement> bons = etat.getBons(co.machine, "SELECT E.Magasin_Code, E.Code_FC, E.Libelle_Client AS libelle_client, D.entete_mvts_code, D.type_mvt,"
                + " D.type_bon, D.date, D.Produit_Code, P.Libelle, D.quantite, D.prix, D.prix_ttc, D.lot, D.t_tva, NULL AS Date_Fab, NULL AS Date_Per"
                + from + " WHERE D.Type_bon IN ('BR', 'BL') ORDER BY D.Date, D.Produit_Code", "E", false);
        assertEquals(3, bons.size());
        assertEquals("BL1", bons.get(2).getCode_mouv());
        assertEquals(9, bons.get(2).getPrix(), 1e-9);

        // Only TR1 has type T, which gives one group of 2 P1 from 01 to 02, valued at 2 × CMP 5 =
        // 10.
        List<Etat_Trensfert> tr = etat.getEtat_Stock_Transfert(co.machine, "SELECT SUM(A.Quantite) AS Somme_Qte, SUM(A.Quantite*A.CMP) AS Somme_Valeur, A.Produit_Code,"
                + " P.Libelle, A.Magasin_Dest, A.Magasin_Source FROM " + db + ".trensfert A JOIN " + db + ".produit P ON P.Code = A.Produit_Code"
                + " WHERE A.Type_mouv = 'T' GROUP BY A.Produit_Code, A.Magasin_Source, A.Magasin_dest");
        assertEquals(1, tr.size());
        assertEquals(10, tr.get(0).getValeur(), 1e-9);
    }

    @Test
    public void stockAndAverageCostOfOneProductAtADate() throws Exception {
        // before 05/01 only the receipt counts; the delivery BL1 itself is left out of its own figures
        assertEquals(10, etat.getStock_Max_Globale(co.machine, co.db, "P1", "05/01/2024", "", "BL1", "S", "BL", false), 1e-9);
        // At 31/01 the unrelated code X excludes nothing: 10 − 3 = 7, all of it in store 01 and
        // none in 02.
        assertEquals(7, etat.getStock_Max_Globale(co.machine, co.db, "P1", "31/01/2024", "", "X", "S", "BL", false), 1e-9);
        assertEquals(7, etat.getStock_Max_Magasin(co.machine, co.db, "P1", "01", "31/01/2024", "", "X", "S", "BL", false), 1e-9);
        assertEquals(0, etat.getStock_Max_Magasin(co.machine, co.db, "P1", "02", "31/01/2024", "", "X", "S", "BL", false), 1e-9);
        // after the transfer of 01/03
        assertEquals(5, etat.getStock_Max_Magasin(co.machine, co.db, "P1", "01", "02/03/2024", "", "X", "S", "BL", false), 1e-9);
        assertEquals(2, etat.getStock_Max_Magasin(co.machine, co.db, "P1", "02", "02/03/2024", "", "X", "S", "BL", false), 1e-9);
        // Moving 2 from 01 to 02 changes the store figures to 5 and 2 but leaves the global stock
        // at 7.
        assertEquals(7, etat.getStock_Max_Globale(co.machine, co.db, "P1", "02/03/2024", "", "X", "S", "BL", false), 1e-9);
        // The average cost stays 5: BR1 is the only entry, and BL1 at its sale price 9 leaves it
        // unchanged.
        assertEquals(5, etat.getCMP_MaxNum_produit(co.machine, "P1", "", "31/01/2024", co.db, "X", "S", "BL"), 1e-9);
        Produit p = etat.getProduit(co.machine, "SELECT Libelle, Emplacement FROM " + co.db + ".produit WHERE Code = 'P2'");
        assertEquals("Produit P2", p.getLibelle());
    }

    @Test
    public void inventoryCountSheetsAndDifferences() throws Exception {
        String db = co.db;
        // Count-sheet rows come in product order, so P2 is second.
        List<Comptage> sheet = etat.getListProduit(co.machine, "SELECT Code, Libelle, Emplacement FROM " + db + ".produit ORDER BY Code");
        assertEquals("P2", sheet.get(1).getCode_Produit());
        co.exec("INSERT INTO lots (Produit_Code, Lot, Prix_Ach, Prix_1, Prix_2, Prix_3, Prix_4, Prix_5, Prix_gros, Prix_det, PPA, SGP)"
                + " VALUES ('P2', 'A', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), ('P2', 'B', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
        // With true, a product's code is printed only on its first lot row: lot A carries P2, and
        // lot B shows an empty code.
        List<Comptage> byLot = etat.Get_Comptage(co.machine, "SELECT p.Code AS code, p.Libelle AS libelle, p.Emplacement AS empl, l.Lot AS lot"
                + " FROM " + db + ".produit p JOIN " + db + ".lots l ON l.Produit_Code = p.Code WHERE p.Code = 'P2' ORDER BY l.Lot", true);
        assertEquals(2, byLot.size());
        assertEquals("P2", byLot.get(0).getCode_Produit());
        assertEquals("", byLot.get(1).getCode_Produit());
        assertEquals("B", byLot.get(1).getLot());

        // counted: P1 6 in store 01 (theory 7 at 5)
        co.exec("INSERT INTO inventaire_fin (Magasin_Code, Produit_Code, Lot, Qte_Theo, Qte_Phys, Prix_Theo, Prix_Phys, Date_inv)"
                + " VALUES ('01', 'P1', '', 7, 6, 5, 5, '2024-01-31')");
        String diff = "SELECT p.Code AS code, p.Libelle AS libelle, p.Emplacement AS emp, i.Qte_Theo AS qte, i.Qte_Phys AS qte_phys, i.Prix_Theo AS prix_theo,"
                + " i.Prix_Phys AS prix_phys, i.Qte_Phys - i.Qte_Theo AS qte_ecart, (i.Qte_Phys - i.Qte_Theo) * i.Prix_Theo AS val_ecart_theo,"
                + " (i.Qte_Phys - i.Qte_Theo) * i.Prix_Phys AS val_ecart_phys FROM " + db + ".inventaire_fin i JOIN " + db + ".produit p ON p.Code = i.Produit_Code";
        // For store 01, P1 was counted at 6 against a theoretical 7 at 5, so the difference is −1
        // and its value is −1 × 5 = −5.
        List<EditionInventaire> ecarts = etat.Get_Etat_Inventaire(co.machine, diff + " WHERE i.Magasin_Code = '01'");
        assertEquals(-1, ecarts.get(0).getQte_ecart(), 1e-9);
        assertEquals(-5, ecarts.get(0).getVal_ecart_phy(), 1e-9);
        // The recap runs over the difference query as a derived table: one product, with a total
        // of −5.
        List<EditionInventaire> recap = etat.Get_Etat_Inventaire_Recap(co.machine, "SELECT COUNT(*) AS nbr, SUM(val_ecart_phys) AS val_phys, SUM(val_ecart_theo) AS val FROM (" + diff + " WHERE i.Magasin_Code = '01') d");
        assertEquals(1, recap.get(0).getNbr_produit());
        assertEquals(-5, recap.get(0).getVal_ecart_phy(), 1e-9);
        // and in store 02, two lots: 3 at 10 and 1 at 2; prices are weighted by quantity
        co.exec("INSERT INTO inventaire_fin (Magasin_Code, Produit_Code, Lot, Qte_Theo, Qte_Phys, Prix_Theo, Prix_Phys, Date_inv)"
                + " VALUES ('02', 'P1', '', 3, 3, 10, 10, '2024-01-31'), ('02', 'P1', 'L2', 1, 1, 2, 2, '2024-01-31')");
        // Across all three rows the physical quantity is 6 + 3 + 1 = 10, and the theoretical price
        // is weighted by theoretical quantity: (7 × 5 + 3 × 10 + 1 × 2) / 11 = 67 / 11.
        Inventaire all = etat.getInventaireFinGlobale(co.machine, db, "P1");
        assertEquals(10, all.getQte_Phys(), 1e-9);
        assertEquals((35 + 32) / 11.0, all.getPrix_Theo(), 1e-9);
        assertEquals(7, etat.getInventaireFin_Magasin(co.machine, db, "P1", "01").getQte_Theo(), 1e-9);
        // Store 02 alone gives a price of (3 × 10 + 1 × 2) / 4 = 8.
        assertEquals(8, etat.getInventaireFin_Magasin(co.machine, db, "P1", "02").getPrix_Phys(), 1e-9);
        // P2 has no counted row, and the store lookup returns null rather than a row of zeros.
        assertNull(etat.getInventaireFin_Magasin(co.machine, db, "P2", "01"));
    }

    @Test
    public void needsRequestsFollowTheirOwnPurchaseRequestsOrdersAndReceipts() throws Exception {
        // B1 asks for 8 P1 with 7 in stock, and B2 asks for 5 P2 with 4 in stock; both fall inside
        // January.
        co.exec("INSERT INTO bon_besoin (code, date, code_demand, lib_demand, code_produit, libelle, Qte, stock, qte_diff)"
                + " VALUES ('B1', '2024-01-10', 'C01', 'Atelier', 'P1', 'Produit P1', 8, 7, 1), ('B2', '2024-01-10', 'C01', 'Atelier', 'P2', 'Produit P2', 5, 4, 1)");
        // referenced lines go in by SQL: a save with a reference needs entete_mvts.is_all_ref, which only the base repair adds
        co.exec("INSERT INTO detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Date, Quantite, Lot, Prix, Ref) VALUES"
                + " ('DF1', 'P1', 'A', 'DF', '2024-01-11', 8, '', 5, 'B1/BSN'), ('BCM1', 'P1', 'A', 'BCM', '2024-01-12', 8, '', 5, 'DF1/DF'),"
                + " ('BR2', 'P1', 'E', 'BR', '2024-01-13', 6, '', 5, 'BCM1/BCM')");
        // Each request is listed, then its product lines, which gives B1, its P1, B2, its P2. P1
        // follows Ref from B1/BSN to DF1, then to BCM1, which orders 8, then to BR2, which
        // receives 6.
        List<BonBesoin> l = etat.getEtatBonsBesoin(co.machine, co.db, "01/01/2024", "31/01/2024", " ", " where 0 ");
        assertEquals(4, l.size());
        BonBesoin b1 = l.get(1), b2 = l.get(3);
        assertEquals("P1", b1.getCodeProduit());
        assertEquals("DF1", b1.getEntete_mvts_code());
        assertEquals(8, b1.getQteCommandée(), 1e-9);
        assertEquals(6, b1.getQteLivrée(), 1e-9);
        assertEquals("P2", b2.getCodeProduit());
        // B2 has no purchase request, so its code is null and its ordered quantity is 0.
        assertNull(b2.getEntete_mvts_code());
        assertEquals(0, b2.getQteCommandée(), 1e-9);

        // order follow-up: ordered against received
        co.exec("INSERT INTO entete_mvts (Code, Magasin_Code, Code_FC, Type_mvt, Type_bon, Date) VALUES ('BCM1', '01', 'F1', 'A', 'BCM', '2024-01-12')");
        String db = co.db;
        // For each BCM line, e sums the lines whose Ref is BCM1/BCM for the same product, here
        // BR2's 6; the header inserted above gives the join BCM1's supplier.
        List<LesEtat_Entree_Sortie> cmd = etat.Etat_CMD_Fournis(co.machine, "SELECT e.Code_FC, d.Entete_mvts_Code, d.type_mvt, d.type_bon, d.Ref, d.Produit_Code, p.Libelle, f.raison,"
                + " d.Quantite AS bcm, IFNULL((SELECT SUM(r.Quantite) FROM " + db + ".detail_mvts r WHERE r.Ref = CONCAT(d.Entete_mvts_Code, '/BCM') AND r.Produit_Code = d.Produit_Code), 0) AS e"
                + " FROM " + db + ".detail_mvts d JOIN " + db + ".entete_mvts e ON e.Code = d.Entete_mvts_Code AND e.Type_mvt = d.Type_mvt AND e.Type_bon = d.Type_bon"
                + " JOIN " + db + ".produit p ON p.Code = d.Produit_Code JOIN " + db + ".fournisseur f ON f.Code = e.Code_FC WHERE d.Type_bon = 'BCM'");
        assertEquals(1, cmd.size());
        // Qte is the 8 ordered, and Valeur is the 8 − 6 = 2 still to be received.
        assertEquals(8, cmd.get(0).getQte(), 1e-9);
        assertEquals(2, cmd.get(0).getValeur(), 1e-9);
        List<LesEtat_Entree_Sortie> opt = etat.Etat_CMD_Fournis_Optimiser(co.machine, "SELECT e.Code_FC AS code_fc, f.raison, d.Entete_mvts_Code AS code_mvt, d.Produit_Code AS code_prod,"
                + " p.Libelle AS lib_prod, d.Quantite AS qte, 6 AS QteSortie, d.Quantite - 6 AS diff FROM " + db + ".detail_mvts d JOIN " + db + ".entete_mvts e ON e.Code = d.Entete_mvts_Code"
                + " AND e.Type_bon = d.Type_bon JOIN " + db + ".produit p ON p.Code = d.Produit_Code JOIN " + db + ".fournisseur f ON f.Code = e.Code_FC WHERE d.Type_bon = 'BCM'");
        // In this report the columns map differently: QteSortie 6 reads as the price and diff 2 as
        // the value.
        assertEquals(8, opt.get(0).getQte(), 1e-9);
        assertEquals(6, opt.get(0).getPrix(), 1e-9);
        assertEquals(2, opt.get(0).getValeur(), 1e-9);
    }

    @Test
    public void eachNeedsRequestKeepsItsOwnPurchaseRequest() throws Exception {
        // A separate company keeps the first company's requests and documents out of this report.
        CmpFixture c = new CmpFixture("stockreport");
        c.exec("INSERT INTO bon_besoin (code, date, code_demand, lib_demand, code_produit, libelle, Qte, stock, qte_diff) VALUES"
                + " ('7', '2024-02-10', 'C01', 'Atelier', 'P1', 'Produit P1', 5, 0, 5), ('7', '2024-02-10', 'C01', 'Atelier', 'P2', 'Produit P2', 3, 0, 3),"
                + " ('8', '2024-02-11', 'C01', 'Atelier', 'P1', 'Produit P1', 4, 0, 4)");
        c.exec("INSERT INTO detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Date, Quantite, Lot, Prix, Ref) VALUES"
                + " ('DF7', 'P1', 'A', 'DF', '2024-02-12', 5, '', 5, '7/BSN'), ('DF7', 'P2', 'A', 'DF', '2024-02-12', 3, '', 5, '7/BSN'),"
                + " ('DF8', 'P1', 'A', 'DF', '2024-02-12', 4, '', 5, '8/BSN'), ('BCM7', 'P1', 'A', 'BCM', '2024-02-13', 5, '', 5, 'DF7/DF'),"
                + " ('BCM7', 'P2', 'A', 'BCM', '2024-02-13', 3, '', 5, 'DF7/DF'), ('BCM8', 'P1', 'A', 'BCM', '2024-02-13', 4, '', 5, 'DF8/DF')");
        // P1 appears in both request 7 and request 8, so each row must follow its own Ref, 7/BSN
        // or 8/BSN, rather than any DF line for P1.
        List<BonBesoin> l = etat.getEtatBonsBesoin(c.machine, c.db, "01/02/2024", "29/02/2024", " ", " where 0 ");
        assertEquals(5, l.size()); // request 7, its P1 and P2, request 8, its P1
        assertEquals("DF7", l.get(1).getEntete_mvts_code());
        assertEquals("DF7", l.get(2).getEntete_mvts_code());
        assertEquals("DF8", l.get(4).getEntete_mvts_code());
        // Request 8's P1 is ordered at 4 through BCM8, not at the 5 of BCM7.
        assertEquals(4, l.get(4).getQteCommandée(), 1e-9);
    }
}
