/*
 * Checks the stock and weighted-average cost figures that the service f.cmp computes from
 * documents saved through a CmpFixture. Each test saves receipts (E/BR) and deliveries (S/BL) of
 * product P1 with f.save, then reads back stock, cost, last purchase prices and alert counts and
 * compares them with figures worked by hand. The saves must run in the order written, because each
 * assertion depends on the running quantity and average that the earlier documents leave behind.
 */
package Service;

import static org.junit.Assert.assertEquals;

import Connexion.StartedServer;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class StockAndCostTest {

    @Test
    public void stockAndAverageCostAtADateLastPricesAndDashboardCounts() throws Exception {
        CmpFixture f = new CmpFixture();
        // bon takes code, movement type, document type, date, product, quantity and unit price, so
        // this sequence gives 10 - 4 + 6 = 12 units of P1.
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        f.save(f.bon("BL1", "S", "BL", "05/01/2024", "P1", 4, 9));
        f.save(f.bon("BR2", "E", "BR", "10/01/2024", "P1", 6, 7));
        assertEquals(12, f.stock("P1"), 1e-9);

        assertEquals(12, f.cmp.getStock_Max_Magasin(f.machine, f.db, "P1", "01", "", "", "", "", "", "", 2), 1e-9);
        // Naming BL1 as the document being entered leaves its own 4 units out, so the store shows
        // 12 + 4 = 16.
        assertEquals(16, f.cmp.getStock_Max_Magasin(f.machine, f.db, "P1", "01", "", "", "BL1", "S", "BL", "", 2), 1e-9);
        assertEquals(0, f.cmp.getStock_Max_Magasin(f.machine, f.db, "P1", "02", "", "", "", "", "", "", 2), 1e-9);
        // Only movements up to the given date count: on 06/01 stock is 10 - 4 = 6, because BR2 is
        // dated 10/01.
        assertEquals(6, f.cmp.getStock_Max_Globale(f.machine, f.db, "P1", "06/01/2024", "", "X", "S", "BL", "", false, 0), 1e-9);
        assertEquals(12, f.cmp.getStock_Max_Globale(f.machine, f.db, "P1", "31/01/2024", "", "X", "S", "BL", "", false, 0), 1e-9);

        // (6 x 5 + 6 x 7) / 12 = 6 after BR2; 5 before it
        assertEquals(6, f.cmpOf("P1"), 1e-9);
        // On 06/01 only BR1 at price 5 has entered, and the delivery does not change the average.
        assertEquals(5, f.cmp.getCMP_MaxNum_produit(f.machine, "P1", "", "06/01/2024", f.db, "X", "S", "BL", 0), 1e-9);
        assertEquals(6, f.cmp.getCMP_MaxNum_produit(f.machine, "P1", "", "31/01/2024", f.db, "X", "S", "BL", 0), 1e-9);

        // 7 is the price of BR2, the latest receipt of P1.
        assertEquals(7, f.cmp.getPrixAchat(f.machine, "P1", "", f.db), 1e-9);
        assertEquals(5, f.cmp.getDernierPrixAchat(f.machine, f.db, "06/01/2024", "P1", "", ""), 1e-9);
        assertEquals(7, f.cmp.getDernierPrixAchat(f.machine, f.db, "31/01/2024", "P1", "", "F1"), 1e-9);

        // The alert level is set with raw SQL so that P1's 12 units fall under an alert of 20.
        try (java.sql.Connection c = StartedServer.sql()) {
            c.createStatement().executeUpdate("update " + f.db + ".produit set Alerte = 20 where Code = 'P1'");
        }
        // P2 is out of stock, P1 is under its alert level
        assertEquals(Arrays.asList(1, 1, 0, 0), f.cmp.Notification(f.machine, f.db, true, true, true, true, 3, "01/01/2024"));
    }

    @Test
    public void lastPurchasePriceOfASupplierIsItsOwnLastOne() throws Exception {
        CmpFixture f = new CmpFixture("twolines");
        // BR1 has two lines, 8 of P1 at 4 and 5 of P2 at 10, and takes the fixture's default
        // supplier.
        f.save(f.bon("BR1", "E", "BR", "02/03/2024", "P1", 8, 4, "P2", 5, 10));
        f.save(f.bon("BL1", "S", "BL", "04/03/2024", "P1", 3, 9));
        Entete_Mouvement br2 = f.bon("BR2", "E", "BR", "06/03/2024", "P1", 12, 6.5);
        br2.setCode_fc("F2");
        f.save(br2);
        // F1's last price stays 4 even though a later receipt from F2 costs 6.5, while an empty
        // supplier code takes the latest receipt from any supplier.
        assertEquals(4, f.cmp.getDernierPrixAchat(f.machine, f.db, "20/03/2024", "P1", "", "F1"), 1e-9);
        assertEquals(6.5, f.cmp.getDernierPrixAchat(f.machine, f.db, "20/03/2024", "P1", "", "F2"), 1e-9);
        assertEquals(6.5, f.cmp.getDernierPrixAchat(f.machine, f.db, "20/03/2024", "P1", "", ""), 1e-9);
    }

    @Test
    public void changingAnEarlierReceiptRevaluesTheLaterMovementsAndDeletingOneRestoresTheCost() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        f.save(f.bon("BL1", "S", "BL", "02/01/2024", "P1", 4, 9));
        f.save(f.bon("BR2", "E", "BR", "03/01/2024", "P1", 6, 7));
        // Saving under an existing code replaces BR1, with its price raised from 5 to 8, and
        // returns the document code.
        assertEquals("BR1", f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 8)));
        // 6 left at 8, then 6 at 7: (48 + 42) / 12
        assertEquals(7.5, f.cmpOf("P1"), 1e-9);
        // BL1 came after BR1 only, so the revaluation rewrites its cost to 8 in both the transfer
        // and the detail tables.
        assertEquals(8, f.num("select CMP from trensfert where Id_Trensfert='BL1'"), 1e-9);
        assertEquals(8, f.num("select cmp from detail_mvts where Entete_mvts_Code='BL1'"), 1e-9);
        // Deleting BR2 takes its 6 units out (12 - 6 = 6) and brings the average back to the 8 of
        // the units that remain.
        assertEquals(1, f.cmp.Supprimer(f.machine, f.db, f.bon("BR2", "E", "BR", "03/01/2024", "P1", 6, 7), true, "", true, false, false, "sup", false, false, 2, f.para.getParametrage()));
        assertEquals(6, f.stock("P1"), 1e-9);
        assertEquals(8, f.cmpOf("P1"), 1e-9);
    }

    @Test
    public void twoLinesOfOneProductInOneReceiptBothMoveTheStock() throws Exception {
        CmpFixture f = new CmpFixture("revalue");
        Entete_Mouvement r7 = f.bon("R7", "E", "BR", "01/01/2024", "P1", 2, 4, "P1", 3, 6);
        assertEquals("R7", f.save(r7));
        // Both lines count toward the average: (2 x 4 + 3 x 6) / 5 = 26 / 5 = 5.2.
        assertEquals(5.2, f.cmpOf("P1"), 1e-9);
        assertEquals(5, f.stock("P1"), 1e-9);
        // Re-saving R7 with only its first line leaves 2 units in stock, not 5.
        assertEquals("R7", f.save(f.bon("R7", "E", "BR", "01/01/2024", "P1", 2, 4)));
        assertEquals(2, f.stock("P1"), 1e-9);
        // The two-line object is passed for deletion, yet stock still ends at 0, because the
        // current one-line R7 is what is removed.
        assertEquals(1, f.cmp.Supprimer(f.machine, f.db, r7, true, "", true, false, false, "sup", false, false, 2, f.para.getParametrage()));
        assertEquals(0, f.stock("P1"), 1e-9);
    }

    @Test
    public void aProductsDocumentsComeOneEachWithAllTheirLines() throws Exception {
        CmpFixture f = new CmpFixture("revalue");
        // a company from before the repair step still has the two columns that this list reads
        f.exec("ALTER TABLE " + f.db + ".detail_mvts ADD Stock double NOT NULL DEFAULT 0, ADD Num_Entree int NOT NULL DEFAULT 0");
        f.save(f.bon("R1", "E", "BR", "01/01/2024", "P1", 2, 4, "P1", 3, 6));
        f.save(f.bon("R2", "E", "BR", "02/01/2024", "P1", 1, 4, "P1", 5, 6));
        Detail_mouvement wanted = new Detail_mouvement();
        wanted.setCode_produit("P1");
        wanted.setDate("");
        // Each document is mapped to "code:line count" and then sorted, so the check holds
        // whatever order the service returns.
        List<String> docs = f.cmp.get_List_Produit_CMP(f.machine, f.db, wanted).stream()
                .map(fac -> fac.getEntet().getCode() + ":" + fac.getLisDetail().size()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("R1:2", "R2:2"), docs);
    }
}
