/*
 * Tests the document service reached through CmpFixture, whose cmp stub, session, database,
 * settings and settings path each test uses. Documents are built with f.bon from a code, movement
 * type, document type, date and groups of product, quantity and price. f.save returns the code on
 * success or an error text, and f.stock, f.cmpOf and f.num read the stored results. The cases
 * cover stock and average cost, the negative-stock check, deletion, loading and listing, taking
 * over one document into another, import from another company, apostrophes in text and a save
 * whose lines fail. The reference helper marks every line of a document as taken from another
 * document.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Numerotation;

import java.util.List;

import org.junit.Test;

public class DocumentsTest {

    @Test
    public void receiptsDeliveryCounterSaleAndModificationMoveStockAndAverageCost() throws Exception {
        CmpFixture f = new CmpFixture();
        assertEquals("BR1", f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5)));
        assertEquals("BR2", f.save(f.bon("BR2", "E", "BR", "02/01/2024", "P1", 10, 7)));
        // Two receipts of 10 at 5 and 10 at 7 give a stock of 20 and an average cost of (50 + 70)
        // / 20 = 6.
        assertEquals(20, f.stock("P1"), 1e-9);
        assertEquals(6, f.cmpOf("P1"), 1e-9);
        assertEquals("BL1", f.save(f.bon("BL1", "S", "BL", "03/01/2024", "P1", 5, 9)));
        assertEquals(15, f.stock("P1"), 1e-9);
        // A delivery of 5 lowers the stock to 15 and leaves the average cost at 6.
        assertEquals(6, f.cmpOf("P1"), 1e-9);

        NumerotationAutomatique_Remote num = StartedServer.lookup("bk22");
        // The numbering for counter sales is fetched first. Update_Entete_Mvt uses it to give the
        // sale the code "1" in place of "TMP".
        Numerotation bc = num.getAuto_Inf_M(f.machine, f.db, "S", "BC");
        String code = f.cmp.Update_Entete_Mvt(f.machine, f.db, f.para, bc, f.bon("TMP", "S", "BC", "04/01/2024", "P1", 2, 9),
                "", false, 0, false, 2, false, false);
        assertEquals("1", code);
        assertEquals(1, f.num("select count(*) from detail_mvts where Entete_mvts_Code='1' and Type_bon='BC'"), 0);
        assertEquals(13, f.stock("P1"), 1e-9);
        // The counter sale of 2 brings the stock to 13, and its trensfert row records the average
        // cost of 6 at that time.
        assertEquals(6, f.num("select CMP from trensfert where Id_Trensfert='1' and Type_bon='BC'"), 1e-9);
        // After the save, the counter's last number reads 1.
        assertEquals(1, num.getAuto_Inf_M(f.machine, f.db, "S", "BC").getLast_M());

        // modifying a saved document replaces its lines and the stock follows
        assertEquals("BL1", f.save(f.bon("BL1", "S", "BL", "03/01/2024", "P1", 3, 9, "P2", 0, 4)));
        assertEquals(15, f.stock("P1"), 1e-9);
        assertEquals(2, f.num("select count(*) from detail_mvts where Entete_mvts_Code='BL1'"), 0);
        assertEquals(3, f.num("select Quantite from detail_mvts where Entete_mvts_Code='BL1' and Produit_Code='P1'"), 0);
    }

    @Test
    public void negativeStockIsRefusedNamingTheProductAndTheSessionGoesOn() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 4, 5));
        String res = f.save(f.bon("BL1", "S", "BL", "02/01/2024", "P1", 5, 9));
        // With 4 in stock, a delivery of 5 is refused with a message naming P1. No header is left,
        // and the stock stays at 4.
        assertTrue(res, res.startsWith("ERREUR NEGATIF STOCK") && res.contains("P1"));
        assertEquals(0, f.num("select count(*) from entete_mvts where Code='BL1'"), 0);
        assertEquals(4, f.stock("P1"), 1e-9);
        // The same session can still add a store after the refused save.
        StartedServer.<Magasin_Remote>lookup("bk10").Ajouter(f.machine, "03", "Annexe", "", "", f.db);
        assertEquals(1, f.num("select count(*) from magasin where Code='03'"), 0);
        // bk54 answers the same check
        Service.Bon.IVerificationStock check = StartedServer.lookup("bk54");
        // An exit of 5 against a stock of 4 is reported as negative for P1, while an exit of 3 is
        // not.
        QuaroRo.IsNegative neg = check.isNegatifStockAnterieur(f.machine, f.db, f.para, java.util.Arrays.asList(exit(5)), "INSERT", "C", "");
        assertTrue(neg.isIsNegative());
        assertEquals("P1", neg.getCode_Produit());
        assertTrue(!check.isNegatifStockAnterieur(f.machine, f.db, f.para, java.util.Arrays.asList(exit(3)), "INSERT", "C", "").isIsNegative());

        assertEquals("BL2", f.save(f.bon("BL2", "S", "BL", "02/01/2024", "P1", 3, 9)));
        // The stock of 1 (4 - 3) is read through a separate connection, so the save is already
        // visible outside the session.
        try (java.sql.Connection other = StartedServer.sql()) {
            java.sql.ResultSet rs = other.createStatement().executeQuery("select Stock from " + f.db + ".produit where Code='P1'");
            rs.next();
            assertEquals(1, rs.getDouble(1), 1e-9);
        }
        assertEquals(1, f.num("select count(*) from detail_mvts where Entete_mvts_Code='BL2'"), 0);
        // raising a saved delivery beyond the stock is refused too, and it keeps its lines
        assertTrue(f.save(f.bon("BL2", "S", "BL", "02/01/2024", "P1", 5, 9)).startsWith("ERREUR NEGATIF STOCK"));
        assertEquals(3, f.num("select Quantite from detail_mvts where Entete_mvts_Code='BL2'"), 0);
        // without the check in the settings the same delivery goes through
        f.para.getParametrage().setStock(false);
        assertEquals("BL3", f.save(f.bon("BL3", "S", "BL", "02/01/2024", "P1", 5, 9)));
        assertEquals(-4, f.stock("P1"), 1e-9);
    }

    /**
     * Builds a single exit line of P1 from store 01, with stock management on, for the check call
     * only; it is not saved.
     */
    private static Service.Bon.DetailMvtsForRecalculerCmp exit(double qte) {
        Service.Bon.DetailMvtsForRecalculerCmp d = new Service.Bon.DetailMvtsForRecalculerCmp();
        d.setEnteteMvtCode("BL9");
        d.setTypeMvt("S");
        d.setTypeBon("BL");
        d.setProduitCode("P1");
        d.setLot("");
        d.setDate("02/01/2024");
        d.setQuantite(qte);
        d.setMagasinCode("01");
        d.setTypeMvtRef("");
        d.setRef("");
        d.setGererLeStock(true);
        return d;
    }

    @Test
    public void deletingADocumentGivesItsStockBack() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        Entete_Mouvement bl = f.bon("BL1", "S", "BL", "02/01/2024", "P1", 4, 9);
        f.save(bl);
        assertEquals(6, f.stock("P1"), 1e-9);
        // Supprimer answers 1. The stock goes back from 6 to 10, and the header and its trensfert
        // rows are removed.
        assertEquals(1, f.cmp.Supprimer(f.machine, f.db, bl, true, "", true, false, false, "sup", false, false, 2, f.para.getParametrage()));
        assertEquals(10, f.stock("P1"), 1e-9);
        assertEquals(0, f.num("select count(*) from entete_mvts where Code='BL1'"), 0);
        assertEquals(0, f.num("select count(*) from trensfert where Id_Trensfert='BL1'"), 0);
    }

    @Test
    public void loadOneDocumentAndListTheDocumentsOfAKind() throws Exception {
        CmpFixture f = new CmpFixture();
        // BR1 holds two lines (P1 10 at 5 and P2 2 at 3), so each loading variant below is
        // expected to return two lines.
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5, "P2", 2, 3));
        f.save(f.bon("BR2", "E", "BR", "05/02/2024", "P1", 1, 5));
        f.save(f.bon("BL1", "S", "BL", "06/02/2024", "P1", 4, 9));

        Entete_Mouvement br = f.cmp.Get_With_Code(f.machine, f.db, f.para.getParametrage(), "BR1", "E", "BR", true, "", false);
        assertEquals("BR1", br.getCode());
        assertEquals("F1", br.getCode_fc());
        assertEquals(2, br.getL().size());
        // The P1 line is found by product rather than by position.
        assertEquals(10, br.getL().stream().filter(d -> d.getCode_produit().equals("P1")).findFirst().get().getQuantite(), 1e-9);
        Entete_Mouvement cumul = f.cmp.Get_With_Code_Cumul(f.machine, f.db, f.path, "BR1", "E", "BR", false);
        assertEquals(2, cumul.getL().size());
        assertEquals(2, f.cmp.getWithCodeGrouperByModel(f.machine, f.db, f.para.getParametrage(), "BR1", "E", "BR", true, "", false).getL().size());
        assertEquals(2, f.cmp.getWithCodeByFamilleSousFamille(f.machine, f.db, f.para.getParametrage(), "BR1", "E", "BR", true, "", false).getL().size());
        Entete_Mouvement bl = f.cmp.Get_With_Code(f.machine, f.db, f.para.getParametrage(), "BL1", "S", "BL", true, "", false);
        assertEquals(4, bl.getL().get(0).getQuantite(), 1e-9);

        assertTrue(f.cmp.Is_Bon_Exists(f.machine, f.db, "BR1", "E", "BR"));
        assertTrue(!f.cmp.Is_Bon_Exists(f.machine, f.db, "BR1", "S", "BL"));
        assertEquals(3, f.cmp.Get_Count_Bon(f.machine, f.db));
        // An Objet with empty dates lists every BR; a February range with store 01 leaves only
        // BR2.
        java.util.List<Entete_Mouvement> all = f.cmp.getMvt_Date(f.machine, f.db, "E", "BR", new QuaroRo.Objet("", ""), false, "");
        assertEquals(2, all.size());
        java.util.List<Entete_Mouvement> feb = f.cmp.getMvt_Date(f.machine, f.db, "E", "BR", new QuaroRo.Objet("01/02/2024", "28/02/2024"), false, "01");
        assertEquals(1, feb.size());
        assertEquals("BR2", feb.get(0).getCode());
    }

    @Test
    public void takeOverADeliveryIntoAnInvoiceAndAnOrderIntoAReceipt() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        f.save(f.bon("BL1", "S", "BL", "02/01/2024", "P1", 6, 9));
        Entete_Mouvement fa = f.bon("F1", "S", "F", "03/01/2024", "P1", 4, 9);
        reference(fa, "BL1/BL", "S");
        assertEquals("F1", f.save(fa));
        // The invoice takes 4 from BL1 and does not move stock a second time, so the stock stays
        // at 10 - 6 = 4.
        assertEquals(4, f.stock("P1"), 1e-9);
        java.util.List<Entete_Mouvement> open = f.cmp.Get_List_Ref(f.machine, f.db, f.path, "S", "BL", null);
        assertEquals(1, open.size());
        // BL1 stays open with the 2 not yet invoiced.
        assertEquals(2, open.get(0).getL().get(0).getQuantite(), 1e-9);
        Entete_Mouvement panel = f.cmp.Get_With_Code_JPanel_Ref(f.machine, f.db, f.para, "BL1", "S", "BL", true, "", "01", "", "", "", false);
        assertEquals(2, panel.getL().get(0).getQte_dispo(), 1e-9);
        Entete_Mouvement fa2 = f.bon("F2", "S", "F", "03/01/2024", "P1", 2, 9);
        reference(fa2, "BL1/BL", "S");
        assertEquals("F2", f.save(fa2));
        // F2 takes the remaining 2, so BL1 is no longer open and its is_all_ref flag is set to 1.
        assertEquals(0, f.cmp.Get_List_Ref(f.machine, f.db, f.path, "S", "BL", null).size());
        assertEquals(1, f.num("select is_all_ref from entete_mvts where Code='BL1' and Type_bon='BL'"), 0);
        assertEquals(2, f.cmp.Get_With_Code_Ref(f.machine, f.db, f.path, "F2", "S", "F", "BL1/BL", true, false).getL().get(0).getQuantite(), 1e-9);
        assertEquals(2, f.cmp.Get_With_Code_Cumul_Ref(f.machine, f.db, f.path, "F2", "S", "F", "BL1/BL", false).getL().get(0).getQuantite(), 1e-9);
        assertEquals(4, f.stock("P1"), 1e-9);
        // a delivery taken over cannot be deleted; deleting the invoice reopens it
        Entete_Mouvement bl = f.bon("BL1", "S", "BL", "02/01/2024", "P1", 6, 9);
        // Supprimer answers 0 here, and BL1 stays.
        assertEquals(0, f.cmp.Supprimer(f.machine, f.db, bl, true, "", false, false, false, "sup", false, false, 2, f.para.getParametrage()));
        assertEquals(1, f.cmp.Supprimer(f.machine, f.db, fa2, true, "", false, false, false, "sup", false, false, 2, f.para.getParametrage()));
        // Deleting F2 brings the 2 back as open quantity on BL1, and the stock stays at 4.
        assertEquals(2, f.cmp.Get_List_Ref(f.machine, f.db, f.path, "S", "BL", null).get(0).getL().get(0).getQuantite(), 1e-9);
        assertEquals(4, f.stock("P1"), 1e-9);

        f.save(f.bon("BCM1", "A", "BCM", "04/01/2024", "P2", 10, 3));
        // A purchase order of 10 does not change the stock of P2.
        assertEquals(0, f.stock("P2"), 1e-9);
        Entete_Mouvement br = f.bon("BR2", "E", "BR", "05/01/2024", "P2", 7, 3);
        reference(br, "BCM1/BCM", "A");
        assertEquals("BR2", f.save(br));
        assertEquals(7, f.stock("P2"), 1e-9);
        panel = f.cmp.Get_With_Code_JPanel_Ref(f.machine, f.db, f.para, "BCM1", "A", "BCM", true, "", "01", "", "", "", false);
        // The receipt of 7 raises the stock to 7 and leaves 10 - 7 = 3 still open on the order.
        assertEquals(3, panel.getL().get(0).getQte_dispo(), 1e-9);
    }

    @Test
    public void importDeliveryNotesFromAnotherCompanyAsAnInvoice() throws Exception {
        CmpFixture other = new CmpFixture();
        other.save(other.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        other.save(other.bon("BL7", "S", "BL", "02/01/2024", "P1", 3, 9));
        CmpFixture f = new CmpFixture();
        java.util.List<Entete_Mouvement> bls = f.cmp.getMvt_AutreDossier(f.machine, other.db, f.db, "S", "BL", null, false, "");
        assertEquals(1, bls.size());
        assertEquals("BL7", bls.get(0).getCode());

        Entete_Mouvement fa = f.bon("F9", "S", "F", "05/01/2024");
        assertEquals(1, f.cmp.Insert_Importer_BL_Autre_Dossier_Entete(f.machine, f.db, other.db, fa, "code = 'BL7'"));
        assertEquals(1, f.cmp.Insert_Importer_BL_Autre_Dossier_Detail(f.machine, f.db, other.db, "S", "code = 'BL7'", "F9", "05/01/2024"));
        assertEquals(3, f.num("select Quantite from detail_mvts where Entete_mvts_Code='F9' and Type_bon='F' and Produit_Code='P1'"), 1e-9);
        assertEquals(1, f.num("select count(*) from entete_mvts where Code='F9' and Type_bon='F'"), 0);
        assertEquals(1, other.num("select count(*) from entete_mvts where Code='BL7' and Ref_Code='F9'"), 0);
    }

    @Test
    public void aDeliveryTakenOverInPartIsNotFlaggedAllTakenNorByTheRepair() throws Exception {
        CmpFixture f = new CmpFixture("takeover");
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5, "P2", 10, 5));
        // Delivery T2 holds P1 2 and P2 3. Invoice FA3 takes only P1, so only P2 stays open.
        f.save(f.bon("T2", "S", "BL", "02/01/2024", "P1", 2, 9, "P2", 3, 9));
        Entete_Mouvement fa = f.bon("FA3", "S", "F", "03/01/2024", "P1", 2, 9);
        reference(fa, "T2/BL", "S");
        assertEquals("FA3", f.save(fa));
        assertEquals(3, f.cmp.Get_List_Ref(f.machine, f.db, f.path, "S", "BL", null).get(0).getL().get(0).getQuantite(), 1e-9);
        List<Detail_mouvement> rest = f.cmp.Get_List_Detail_Ref(f.machine, f.db, "0.00", "T2", "S", "BL");
        // The remaining quantity is formatted with the pattern given, which here shows 3,00 with a
        // decimal comma.
        assertEquals("P2 3,00", rest.get(0).getCode_produit() + " " + rest.get(0).getQte_decimal_format());
        // the invoice being changed gives back its own quantity of each product only
        List<Detail_mouvement> panel = f.cmp.Get_With_Code_JPanel_Ref(f.machine, f.db, f.para, "T2", "S", "BL", true, "", "01", "FA3", "S", "F", true).getL();
        assertEquals("P1 2.0 P2 3.0", panel.get(0).getCode_produit() + " " + panel.get(0).getQte_dispo() + " " + panel.get(1).getCode_produit() + " " + panel.get(1).getQte_dispo());
        // Part of T2 is still open, so it is not flagged as all taken, and the repair below leaves
        // it that way too.
        assertEquals(0, f.num("select is_all_ref from entete_mvts where Code='T2'"), 0);
        f.para.getParametrage().setVersion("2.0.6"); // only the step under test: the older ones rename BL to BLAF
        assertTrue(StartedServer.<Base_Donnees_Remote>lookup("bk16").Reparer_base("2.0.7", f.db, f.para, f.path));
        assertEquals(0, f.num("select is_all_ref from entete_mvts where Code='T2'"), 0);
        Entete_Mouvement fa4 = f.bon("FA4", "S", "F", "03/01/2024", "P2", 3, 9);
        reference(fa4, "T2/BL", "S");
        // FA4 takes the remaining 3 of P2, and only then is T2 flagged as all taken.
        assertEquals("FA4", f.save(fa4));
        assertEquals(1, f.num("select is_all_ref from entete_mvts where Code='T2'"), 0);
        // asked to delete the delivery, its quantity goes back to the invoice's own line of the product
        f.exec("update detail_mvts set Fact_Is_Bool = 1 where Entete_mvts_Code = 'FA3'"); // the invoice was made from the delivery
        // An extra line of P1 on FA3 with no reference: 1 at 9 with 19 percent tax.
        f.exec("insert into detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Quantite, Lot, Prix, T_TVA, Ref, Libelle) values ('FA3', 'P1', 'S', 'F', 1, '', 9, 19, '', 'P1')");
        Entete_Mouvement t2 = f.bon("T2", "S", "BL", "02/01/2024", "P1", 2, 9);
        // Supprimer answers 0 for the delivery. The invoice's own P1 line then holds 1 + 2 = 3
        // units, and its tax is 3 × 9 × 19% = 5.13.
        assertEquals(0, f.cmp.Supprimer(f.machine, f.db, t2, true, "", false, false, false, "sup", false, false, 2, f.para.getParametrage()));
        assertEquals(5.13, f.num("select TVA from detail_mvts where Entete_mvts_Code='FA3' and Ref=''"), 1e-9);
    }

    @Test
    public void aReceiptTakenFromAnOrderLeavesTheRestOpenAndMayBeRaisedWithinIt() throws Exception {
        CmpFixture f = new CmpFixture("orders");
        f.save(f.bon("K1", "A", "BCM", "01/01/2024", "P1", 10, 3));
        Entete_Mouvement r8 = f.bon("R8", "E", "BR", "02/01/2024", "P1", 6, 3);
        reference(r8, "K1/BCM", "A");
        assertEquals("R8", f.save(r8));
        // Receipt R8 takes 6 of the order's 10, leaving 4 open on K1.
        assertEquals(4, f.cmp.Get_List_Ref(f.machine, f.db, f.path, "A", "BCM", null).get(0).getL().get(0).getQuantite(), 1e-9);
        r8.getL().get(0).setQuantite(11);
        // Raising the receipt to 11 goes beyond the order's 10 and is refused with the
        // negative-stock message; 8 stays within it, is saved, and gives a stock of 8.
        assertTrue(f.save(r8).startsWith("ERREUR NEGATIF STOCK"));
        r8.getL().get(0).setQuantite(8);
        assertEquals("R8", f.save(r8));
        assertEquals(8, f.stock("P1"), 1e-9);
    }

    @Test
    public void importingDeliveryNotesAgainIntoTheSameInvoiceReplacesItsTotals() throws Exception {
        CmpFixture other = new CmpFixture("imported");
        // The check is turned off so deliveries save in the source company without any receipt.
        other.para.getParametrage().setStock(false);
        other.save("BB1", "S", "BL", "02/01/2024", "P1", 1, 18);
        other.save("BB2", "S", "BL", "02/01/2024", "P1", 1, 34);
        CmpFixture f = new CmpFixture("imported");
        Entete_Mouvement i1 = f.bon("I1", "S", "F", "05/01/2024");
        assertEquals(1, f.cmp.Insert_Importer_BL_Autre_Dossier_Entete(f.machine, f.db, other.db, i1, "code = 'BB1' OR code = 'BB2'"));
        assertEquals(1, f.cmp.Insert_Importer_BL_Autre_Dossier_Entete(f.machine, f.db, other.db, i1, "code = 'BB2'"));
        // The second import holds only BB2, and the invoice total becomes 34, not 18 + 34 = 52, so
        // a new import replaces the earlier totals.
        assertEquals(34, f.num("select TTC from entete_mvts where Code='I1'"), 1e-9);
    }

    @Test
    public void textWithAnApostropheIsSavedAndModified() throws Exception {
        CmpFixture f = new CmpFixture();
        Entete_Mouvement br = f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5);
        br.getObs().setObjet("Achat d'avril");
        br.getObs().setObser("Livré par l'agence");
        br.getRef().setNum_ref("N° d'ordre 12");
        assertEquals("BR1", f.save(br));
        // Each apostrophe is doubled in the SQL literal of the check, so a match means the text
        // was stored exactly as typed.
        assertEquals(1, f.num("select count(*) from entete_mvts where Code='BR1' and Objet='Achat d''avril' and Obs='Livré par l''agence' and Num_Ref='N° d''ordre 12'"), 0);
        br.getObs().setObser("Reçu à l'entrepôt");
        // Saving again modifies the existing document, and the changed note with its apostrophe is
        // stored as well.
        assertEquals("BR1", f.save(br));
        assertEquals(1, f.num("select count(*) from entete_mvts where Code='BR1' and Obs='Reçu à l''entrepôt'"), 0);
    }

    @Test
    public void aTaxedLineKeepsItsTaxFlag() throws Exception {
        CmpFixture f = new CmpFixture();
        Entete_Mouvement br = f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5);
        br.getL().get(0).setTaxe_produit(true);
        assertEquals("BR1", f.save(br));
        // The tax flag set on the line is stored as 1 in Taxe_produit.
        assertEquals(1, f.num("select Taxe_produit from detail_mvts where Entete_mvts_Code='BR1'"), 0);
    }

    @Test
    public void aCounterSaleWhoseLinesFailIsNotSavedAndTheSessionGoesOn() throws Exception {
        CmpFixture f = new CmpFixture();
        f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5));
        Numerotation bc = StartedServer.<NumerotationAutomatique_Remote>lookup("bk22").getAuto_Inf_M(f.machine, f.db, "S", "BC");
        Entete_Mouvement sale = f.bon("TMP", "S", "BC", "04/01/2024", "P1", 2, 9);
        sale.getL().get(0).setLibelle(null); // detail_mvts.Libelle is NOT NULL: the line insert fails
        String res = f.cmp.Update_Entete_Mvt(f.machine, f.db, f.para, bc, sale, "", false, 0, false, 2, false, false);
        // The result starts with ERREUR. No BC header is left, the stock stays at 10, and the
        // session can still add a store.
        assertTrue(res, res.startsWith("ERREUR"));
        assertEquals(0, f.num("select count(*) from entete_mvts where Type_bon='BC'"), 0);
        assertEquals(10, f.stock("P1"), 1e-9);
        StartedServer.<Magasin_Remote>lookup("bk10").Ajouter(f.machine, "03", "Annexe", "", "", f.db);
        assertEquals(1, f.num("select count(*) from magasin where Code='03'"), 0);
    }

    /**
     * Every line gets the reference text (code/type), the movement type of the referenced document
     * and the flag that marks it as taken over.
     */
    private static void reference(Entete_Mouvement e, String ref, String typeMvt) {
        e.getL().forEach(d -> {
            d.setRef(ref);
            d.setType_Mvt_Ref(typeMvt);
            d.setF_Is_Ref(true);
        });
    }
}
