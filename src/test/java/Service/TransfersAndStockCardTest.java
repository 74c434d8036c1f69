/*
 * Exercises store-to-store transfers, availability checks, the stock card, reservations, needs
 * requests and the weight and pump-index side tables, all through the service f.cmp of a
 * CmpFixture. Each test seeds documents with f.save or the service's own insert calls, then reads
 * back store stocks, document lists or raw table values through f.num. A reservation or needs
 * request is linked by putting "code/document type" into a line's Ref and the referenced movement
 * type into Type_Mvt_Ref.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.FicheStock;
import QuaroRo.IndexStation;
import QuaroRo.Transfert;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TransfersAndStockCardTest {

    @Test
    public void transferMovesStockFromOneStoreToTheOther() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        // The arguments are code, product, source store 01, destination store 02, quantity 3,
        // price 5 and date, as the store stocks of 7 and 3 below confirm.
        Transfert t = new Transfert("T1", "P1", "01", "02", 3, 5, "02/01/2024");
        t.setTypeM("T");
        t.setTypeB("T");
        t.setLot("");
        t.setQte_s(10);
        t.setQte_dest(0);
        assertEquals(1, f.cmp.Insert_transfert(f.machine, t, f.db));
        assertEquals(7, f.cmp.getStock_Max_Magasin(f.machine, f.db, "P1", "01", "", "", "", "", "", "", 2), 1e-9);
        assertEquals(3, f.cmp.getStock_Max_Magasin(f.machine, f.db, "P1", "02", "", "", "", "", "", "", 2), 1e-9);
        // A transfer only moves units between stores, so the total stock of P1 stays at 10.
        assertEquals(10, f.stock("P1"), 1e-9);
        List<Transfert> read = f.cmp.getTransfert(f.machine, "T1", f.db, f.path);
        assertEquals(1, read.size());
        assertEquals("02", read.get(0).getMagasin_Dest());
        assertEquals(3, read.get(0).getQte(), 1e-9);

        // The user name holds an apostrophe, and the count query below doubles it to find the
        // history row that the deletion writes.
        t.setUser("O'Brien");
        t.setDate_Saisie("2024-01-02 10:00:00");
        assertEquals(1, f.cmp.Supprimer_transfert(f.machine, f.db, "T1", t));
        assertEquals(1, f.num("SELECT COUNT(*) FROM " + f.db + ".historique_transfert WHERE Id_Transfert = 'T1' AND User = 'O''Brien'"), 0);
        // After the deletion, the 3 units are back in store 01.
        assertEquals(10, f.cmp.getStock_Max_Magasin(f.machine, f.db, "P1", "01", "", "", "", "", "", "", 2), 1e-9);
        assertEquals(0, f.cmp.getTransfert(f.machine, "T1", f.db, f.path).size());
    }

    @Test
    public void aTransferIsAvailableUpToTheSourceStoresStock() throws Exception {
        CmpFixture f = new CmpFixture("transfers");
        f.save(f.bon("BR1", "E", "BR", "02/03/2024", "P1", 8, 4));
        f.save(f.bon("BL1", "S", "BL", "04/03/2024", "P1", 3, 9));
        f.save(f.bon("BR2", "E", "BR", "06/03/2024", "P1", 12, 6.5));
        // Before this transfer store 01 holds 8 - 3 + 12 = 17 units, so the transfer of 4 leaves
        // 13.
        Transfert t = new Transfert("T1", "P1", "01", "02", 4, 5, "08/03/2024");
        t.setTypeM("T");
        t.setTypeB("");
        t.setLot("");
        assertEquals(1, f.cmp.Insert_transfert(f.machine, t, f.db));
        // 13 left in store 01
        assertTrue(f.cmp.isDisponibleTransfert(f.machine, "T2", "01", "P1", "", "20/03/2024", 10, f.db));
        assertTrue(!f.cmp.isDisponibleTransfert(f.machine, "T2", "01", "P1", "", "20/03/2024", 20, f.db));
        // The list for emptying store 01 gives P1 with its whole 13 units, read both as a double
        // and, without decimals, from the machine field.
        Transfert left = f.cmp.getListProduitPourViderMagasin(f.machine, f.db, "T2", "01", "20/03/2024").get(0);
        assertEquals("P1 13.0 13", left.getCode_pro() + " " + left.getQte() + " " + left.getMachine());
    }

    @Test
    public void savingANeedsRequestAgainReplacesItsLinesAndReservations() throws Exception {
        CmpFixture f = new CmpFixture("stockcard");
        Entete_Mouvement bsn = new Entete_Mouvement();
        bsn.setCode("BSN1");
        bsn.setDate("05/03/2024");
        bsn.setCode_fc("D1");
        bsn.setCode_D("Atelier");
        bsn.setL(Arrays.asList(CmpFixture.line("BSN1", "S", "BSN", "05/03/2024", "P1", 4, 0), CmpFixture.line("BSN1", "S", "BSN", "05/03/2024", "P2", 6, 0)));
        // The first save has lines for P1 and P2.
        assertEquals(1, f.cmp.Update_Besoin(f.machine, f.db, bsn));
        bsn.setL(Arrays.asList(CmpFixture.line("BSN1", "S", "BSN", "05/03/2024", "P1", 9, 0)));
        // The second save, with one line of 9, replaces both the lines and the reservations
        // instead of adding to them, as the counts below show.
        assertEquals(1, f.cmp.Update_Besoin(f.machine, f.db, bsn));
        assertEquals(1, f.cmp.Get_Bon_Besoin(f.machine, f.db, "BSN1").getL().size());
        assertEquals(9, f.num("select sum(qte) from reservation where Code='BSN1'"), 1e-9);
        // its line goes into the temporary table once
        assertEquals(1, f.cmp.insert_tmp(f.machine, f.db, "BSN1"));
        // A second call for the same request adds nothing and returns 0.
        assertEquals(0, f.cmp.insert_tmp(f.machine, f.db, "BSN1"));
    }

    @Test
    public void stockCardReservationsAndNeedsRequests() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        f.save(f.bon("BL1", "S", "BL", "02/01/2024", "P1", 4, 9));
        // The card query joins each movement with its document header and its lot, ordered by
        // date, so BR1 comes first and BL1 second.
        List<FicheStock> card = f.cmp.getFicheStock(f.machine, "SELECT T.*, E.Code_FC, E.Magasin_Code, L.Date_Per FROM " + f.db + ".trensfert T"
                + " LEFT JOIN " + f.db + ".entete_mvts E ON E.Code = T.Id_Trensfert AND E.Type_mvt = T.Type_mouv AND E.Type_bon = T.Type_bon"
                + " LEFT JOIN " + f.db + ".lots L ON L.Produit_Code = T.Produit_Code AND L.Lot = T.lot WHERE T.Produit_Code = 'P1' ORDER BY T.Date", false, false);
        assertEquals(2, card.size());
        assertEquals("BL1", card.get(1).getId());
        // The delivery's party is C1 and it leaves at the cost of 5 set by BR1.
        assertEquals("C1", card.get(1).getCodeTires());
        assertEquals(4, card.get(1).getQte(), 1e-9);
        assertEquals(5, card.get(1).getCMP(), 1e-9);

        // a reservation voucher reserves its quantities; a delivery taken from it lowers them
        assertTrue(!f.cmp.isReserved(f.machine, f.db, "BRS1"));
        // BRS1 is a reservation voucher (type V/BRS): it books 3 units of P1 but, as the stock of
        // 4 below shows, does not lower the stock.
        f.save(f.bon("BRS1", "V", "BRS", "03/01/2024", "P1", 3, 9));
        assertTrue(f.cmp.isReserved(f.machine, f.db, "BRS1"));
        assertEquals(3, f.num("select qte from reservation where Code='BRS1' and code_produit='P1'"), 1e-9);
        Entete_Mouvement bl = f.bon("BL2", "S", "BL", "04/01/2024", "P1", 2, 9);
        // The delivery points at BRS1, so its 2 units lower the reservation from 3 to 1 and the
        // stock from 6 to 4.
        bl.getL().get(0).setRef("BRS1/BRS");
        bl.getL().get(0).setType_Mvt_Ref("V");
        assertEquals("BL2", f.save(bl));
        assertEquals(1, f.num("select qte from reservation where Code='BRS1' and code_produit='P1'"), 1e-9);
        assertEquals(4, f.stock("P1"), 1e-9);

        // needs request BSN1 and the purchase request DF1 made from it
        Entete_Mouvement bsn = new Entete_Mouvement();
        bsn.setCode("BSN1");
        bsn.setDate("05/01/2024");
        bsn.setCode_fc("D1");
        bsn.setCode_D("Atelier");
        Detail_mouvement need = CmpFixture.line("BSN1", "S", "BSN", "05/01/2024", "P2", 6, 0);
        need.setRef("01");
        bsn.setL(Arrays.asList(need));
        // The needs request books P2 in the reservation table, as the isReserved check below
        // shows.
        assertEquals(1, f.cmp.Update_Besoin(f.machine, f.db, bsn));
        assertEquals(1, f.cmp.GetList_Besoin(f.machine, f.db).size());
        Entete_Mouvement back = f.cmp.Get_Bon_Besoin(f.machine, f.db, "BSN1");
        assertEquals("D1", back.getCode_fc());
        assertEquals(6, back.getL().get(0).getQuantite(), 1e-9);
        assertTrue(f.cmp.isReserved(f.machine, f.db, "BSN1"));
        Entete_Mouvement df = f.bon("DF1", "A", "DF", "06/01/2024", "P2", 6, 3);
        // DF1 is linked to the needs request, and get_DFRefBSN finds it from BSN1.
        df.getL().get(0).setRef("BSN1/BSN");
        df.getL().get(0).setType_Mvt_Ref("S");
        assertEquals("DF1", f.save(df));
        assertEquals("DF1", f.cmp.get_DFRefBSN(f.machine, f.db, "BSN1"));
        // With the flag set and DF1 named, deleting the needs request also removes DF1 and the
        // request's reservation.
        assertEquals(3, f.cmp.delete_besoin(f.machine, f.db, "BSN1", true, f.para.getParametrage(), "DF1"));
        assertNull(f.cmp.Get_Bon_Besoin(f.machine, f.db, "BSN1"));
        assertTrue(!f.cmp.isReserved(f.machine, f.db, "BSN1"));
        assertEquals(0, f.num("select count(*) from entete_mvts where Code='DF1'"), 0);
    }

    @Test
    public void weightsPerLineAndStationIndexesGoWithTheSavedDocument() throws Exception {
        CmpFixture f = new CmpFixture();
        // The weight table is only linked to the document while this setting is on.
        f.para.getParametrage().setAfficher_Qte_Poids(true);
        Detail_mouvement w1 = CmpFixture.line("BR1", "E", "BR", "01/01/2024", "P1", 4, 0);
        w1.setNum_entre(1);
        Detail_mouvement w2 = CmpFixture.line("BR1", "E", "BR", "01/01/2024", "P1", 6, 0);
        w2.setNum_entre(2);
        // The two weight lines, of 4 and 6, are stored before the receipt exists.
        assertEquals(1, f.cmp.Insert_Detail_Qte_Poids(f.machine, f.db, Arrays.asList(w1, w2)));
        assertEquals(2, f.cmp.getList_Qte_Poids(f.machine, f.db, w1).size());
        assertEquals("BR1", f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5)));
        List<Detail_mouvement> weights = f.cmp.getList_Qte_Poids_facture(f.machine, f.db, "BR1", "E", "BR");
        assertEquals(2, weights.size());
        assertEquals(6, weights.get(1).getQuantite(), 1e-9);
        // Qte_dispo carries the 10 units of the saved receipt line, while each weight row keeps
        // its own quantity.
        assertEquals(10, weights.get(1).getQte_dispo(), 1e-9);
        assertEquals(1, f.cmp.Delete_Detail_Qte_tmp(f.machine, f.db, "BR1", "E", "BR"));

        f.para.getParametrage().setAfficher_Qte_Poids(false);
        // Station mode is switched on and weights off before the pump index is recorded.
        f.para.getParametrage().setServiceStation(true);
        IndexStation s = new IndexStation();
        s.setCode("BL1");
        s.setTypeMvt("S");
        s.setTypeBon("BL");
        s.setCodeProduit("P1");
        s.setLot("");
        s.setNum(1);
        s.setIndex1(100);
        // The pump went from 100 to 103, which matches the 3 units delivered by BL1 below.
        s.setIndex2(103);
        assertEquals(1, f.cmp.Insert_DetailStation(f.machine, f.db, s));
        assertEquals(103, f.cmp.getListIndexStation(f.machine, f.db, s).getIndex2(), 1e-9);
        assertEquals("BL1", f.save(f.bon("BL1", "S", "BL", "02/01/2024", "P1", 3, 9)));
        // After BL1 is saved, its line comes back with the quantity of 3 and with the index record
        // attached through getStation.
        List<Detail_mouvement> pumps = f.cmp.getListIndexStationFacture(f.machine, f.db, "BL1", "S", "BL", false, "0.00");
        assertEquals(1, pumps.size());
        assertEquals(3, pumps.get(0).getQuantite(), 1e-9);
        assertEquals(100, pumps.get(0).getStation().getIndex1(), 1e-9);
        assertEquals(1, f.cmp.DeleteIndexStation(f.machine, f.db, "BL1", "S", "BL"));
    }
}
