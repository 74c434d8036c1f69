/*
 * Drives the inventory service looked up as bk32 on CmpFixture databases. It covers opening stock
 * per product, store and lot; closing counts with their theoretical quantity and price; and the
 * incremental refresh after a single document. Movements are posted first through the fixture's
 * save and transfer calls, so the theoretical figures checked afterwards come from those
 * documents. The stock-state service looked up as bk18 is queried once to show opening stock
 * feeding a stock total at a date.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Detail_mouvement;
import QuaroRo.Inventaire;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import QuaroRo.Transfert;

/** bk32 inventory: opening stock, counts and their refresh after a document. */
public class InventoryTest {

    /**
     * Builds a count row for one store and product with an empty lot. Callers pass the date
     * year-first.
     */
    static Inventaire count(String mag, String produit, double phys, String date) {
        Inventaire i = new Inventaire();
        i.setCodeMagasin(mag);
        i.setCodepro(produit);
        i.setLot("");
        i.setQte_Phys(phys);
        i.setDate_inv(date);
        return i;
    }

    @Test
    public void openingStock() throws Exception {
        CmpFixture co = new CmpFixture("stock");
        Inventaire_Remote inv = StartedServer.lookup("bk32");
        // Opening stock is kept per product, lot and store. Saving store 01 again replaces 5 at 4
        // with 6 at 4, so store 01 holds 6 and store 02 holds 3.
        inv.Debut_inventaire(co.machine, "P1", 5, 4, "", co.db, "01");
        inv.Debut_inventaire(co.machine, "P1", 3, 6, "", co.db, "02");
        inv.Debut_inventaire(co.machine, "P1", 6, 4, "", co.db, "01");
        Detail_mouvement d = inv.getInven_AvecMAGA(co.machine, co.db, "P1", "", "01");
        assertEquals(6, d.getQuantite(), 1e-9);
        assertEquals(4, d.getPrix(), 1e-9);
        assertEquals(3, inv.getInven(co.machine, co.db, "P1", "02").getQuantite(), 1e-9);
        // Without a store the quantities add up: 6 + 3 = 9.
        assertEquals(9, inv.getInvensansMaga(co.machine, co.db, "P1").getQuantite(), 1e-9);
        // With an empty lot this returns 6, store 01's quantity, not the 9 total.
        assertEquals(6, inv.Get_val_inv(co.machine, co.db, "P1", "").getQuantite(), 1e-9);
        List<Detail_mouvement> l = inv.Get_List_Inventaire(co.machine, co.db);
        // The first list row sums P1 over both stores to 9. The second row is expected to hold
        // zero.
        assertEquals("P1", l.get(0).getCode_produit());
        assertEquals(9, l.get(0).getQuantite(), 1e-9);
        assertEquals(4, l.get(0).getPrix(), 1e-9); // a modified opening price applies to the lot in every store
        assertEquals(0, l.get(1).getQuantite(), 1e-9);

        // Deleting store 02's opening stock returns 1 and leaves only store 01's 6 in the product
        // total.
        assertEquals(1, inv.Supprimer_Invet_Debut(co.machine, "P1", "02", false, "", co.db, "CMP"));
        assertNull(inv.getInven_AvecMAGA(co.machine, co.db, "P1", "", "02"));
        assertEquals(6, inv.getInvensansMaga(co.machine, co.db, "P1").getQuantite(), 1e-9);
        // an opening stock counts in the product's stock at a date
        Etat_Remote etat = StartedServer.lookup("bk18");
        assertEquals(6, etat.getStock_Max_Globale(co.machine, co.db, "P1", "01/01/2024", "", "X", "E", "BR", false), 1e-9);
    }

    @Test
    public void countingAndRecordingTheCounts() throws Exception {
        CmpFixture co = new CmpFixture("stock");
        Inventaire_Remote inv = StartedServer.lookup("bk32");
        // BR1 brings in 10 of P1 at 5 and BL1 takes out 3, so the count of P1 finds a theoretical
        // 10 − 3 = 7 at price 5.
        assertEquals("BR1", co.save("BR1", "E", "BR", "02/01/2024", "P1", 10, 5, "P2", 4, 2));
        assertEquals("BL1", co.save("BL1", "S", "BL", "05/01/2024", "P1", 3, 9));

        // Recording one count for P1 in store 01 is expected to also give P2 a row there, with
        // physical quantity 0.
        assertTrue(inv.insertInventaire(co.machine, co.db, Arrays.asList(count("01", "P1", 6, "2024-01-31"))));
        Inventaire p1 = inv.getInventaireFin(co.machine, "P1", "01", false, "", co.db);
        assertEquals(7, p1.getQte_Theo(), 1e-9);
        assertEquals(6, p1.getQte_Phys(), 1e-9);
        assertEquals(5, p1.getPrix_Theo(), 1e-9);
        assertEquals(0, inv.getInventaireFin(co.machine, "P2", "01", false, "", co.db).getQte_Phys(), 1e-9);

        // a modified count keeps its date
        p1.setQte_Phys(8);
        // The date is given day-first here but read back year-first as 2024-02-20.
        p1.setDate_inv("20/02/2024");
        inv.Update_InventaireFin(co.machine, co.db, p1);
        p1 = inv.getInventaireFin(co.machine, "P1", "01", false, "", co.db);
        assertEquals(8, p1.getQte_Phys(), 1e-9);
        assertEquals("2024-02-20", p1.getDate_inv());

        // The query is run as given. Its alias qte1 is read back as the physical quantity, 8 for
        // P1, and the rows come back ordered by product.
        List<Inventaire> fiche = inv.Fiche_Controle(co.machine, "SELECT i.Magasin_Code, m.Libelle AS lib_maga, i.Produit_Code, i.Qte_Phys AS qte1,"
                + " i.Qte_theo1 AS qte2, i.Qte_theo2 AS qte3 FROM " + co.db + ".inventaire_fin i JOIN " + co.db + ".magasin m ON m.Code = i.Magasin_Code ORDER BY i.Produit_Code");
        assertEquals(2, fiche.size()); // store 01: P1, P2
        assertEquals(8, fiche.get(0).getQte_Phys(), 1e-9);
        assertEquals("P2", fiche.get(1).getCodepro());
        // Adds P1 in store 02 directly, 3 at 10. The list then sums P1 as 7 + 3 = 10 and weights
        // the price by theoretical quantity: (7×5 + 3×10) / 10 = 6.5.
        co.exec("INSERT INTO inventaire_fin (Magasin_Code, Produit_Code, Lot, Qte_Theo, Qte_Phys, Prix_Theo, Prix_Phys) VALUES ('02', 'P1', '', 3, 3, 10, 10)");
        List<Detail_mouvement> theo = inv.Get_List_InventaireFin(co.machine, co.db);
        assertEquals(10, theo.get(0).getQuantite(), 1e-9);
        assertEquals(6.5, theo.get(0).getPrix(), 1e-9);
        assertEquals(4, theo.get(1).getQuantite(), 1e-9);

        // Deletion takes the count object itself and removes its row.
        assertEquals(1, inv.Suppression_Inventaire(co.machine, co.db, p1));
        assertNull(inv.getInventaireFin(co.machine, "P1", "01", false, "", co.db));

        // refresh after a document: the lines of BL2 get their theoretical stock back
        assertEquals("BL2", co.save("BL2", "S", "BL", "06/01/2024", "P1", 2, 9));
        // Only store 01 and document BL2 are refreshed. P1's deleted row comes back with 7 − 2 = 5
        // units at price 5.
        inv.Update_InventaireFin_Optimiser(co.machine, co.db, "01", "BL2", "S", "BL");
        p1 = inv.getInventaireFin(co.machine, "P1", "01", false, "", co.db);
        assertEquals(5, p1.getQte_Theo(), 1e-9);
        assertEquals(5, p1.getPrix_Theo(), 1e-9);
    }

    @Test
    public void openingAveragePriceWeighsEveryLot() throws Exception {
        CmpFixture co = new CmpFixture("countedstock");
        Inventaire_Remote inv = StartedServer.lookup("bk32");
        // Two lots in store 01, 8 at 2.5 and 2 at 5, are worth 20 + 10 = 30 for 10 units. That
        // gives an average of 3, both per store and across stores.
        inv.Debut_inventaire(co.machine, "P1", 8, 2.5, "L1", co.db, "01");
        inv.Debut_inventaire(co.machine, "P1", 2, 5, "L2", co.db, "01");
        assertEquals(3, inv.getInven(co.machine, co.db, "P1", "01").getPrix(), 1e-9); // 30 / 10
        assertEquals(3, inv.getInvensansMaga(co.machine, co.db, "P1").getPrix(), 1e-9);
    }

    @Test
    public void refreshCountsTransfersAsTheFullRebuildDoes() throws Exception {
        CmpFixture co = new CmpFixture("closinginventory");
        Inventaire_Remote inv = StartedServer.lookup("bk32");
        // Store 01 receives 30, delivers 10, transfers 5 to store 02 and delivers 4, leaving 30 −
        // 10 − 5 − 4 = 11.
        co.save("BR1", "E", "BR", "02/01/2024", "P1", 30, 5);
        co.save("BL1", "S", "BL", "03/01/2024", "P1", 10, 9);
        Transfert t = new Transfert("TR1", "P1", "01", "02", 5, 5, "04/01/2024");
        t.setTypeM("T");
        t.setTypeB("TR");
        t.setLot("");
        assertEquals(1, co.cmp.Insert_transfert(co.machine, t, co.db));
        co.save("BL2", "S", "BL", "05/01/2024", "P1", 4, 9);
        inv.Update_InventaireFin_Optimiser(co.machine, co.db, "01", "BL2", "S", "BL");
        assertEquals(11, inv.getInventaireFin(co.machine, "P1", "01", false, "", co.db).getQte_Theo(), 1e-9);
        // Refreshing the transfer for store 02 gives it the 5 units it received.
        inv.Update_InventaireFin_Optimiser(co.machine, co.db, "02", "TR1", "T", "TR");
        assertEquals(5, inv.getInventaireFin(co.machine, "P1", "02", false, "", co.db).getQte_Theo(), 1e-9);
    }
}
