/*
 * Covers the product service bk5: saving and reading product cards, price imports, accounts,
 * search and list calls, stock flags, lots, bills of materials, specialities and margins. Each
 * test opens its own company, through open or directly, so no data passes between tests. Cards are
 * built by produit with fixed prices and costs. codes turns a returned list into the codes it
 * shows, and one reads a single number straight from SQL, which is how the tests check columns
 * that no remote call returns.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Partie_parametrage;
import QuaroRo.Produit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProductsTest {

    /**
     * Builds a full card with fixed values the asserts rely on: prices P1 to P5 from 100 down to
     * 60, cmp 40, VAT 19, reference R plus the code, location A1 and type Produit. Stock and
     * purchase price come from the arguments.
     */
    static Produit produit(String code, String libelle, double stock, double prixAchat) {
        Produit p = new Produit();
        p.setCode(code);
        p.setLibelle(libelle);
        p.setDes("desc " + code);
        p.setRef("R" + code);
        p.setTva(19);
        p.setType("Produit");
        p.setNature_prod("Marchandise");
        p.setSub("");
        p.setEmplacement("A1");
        p.setGest(true);
        p.setFacteur(1);
        p.setP1(100);
        p.setP2(90);
        p.setP3(80);
        p.setP4(70);
        p.setP5(60);
        p.setCmp(40);
        p.setStock(stock);
        p.setPrix_achat(prixAchat);
        p.setDate_promo("");
        p.setDatePromoMin("");
        p.setConcate(code + " " + libelle);
        return p;
    }

    /**
     * Takes the code of each element. Anything that is not a Produit is cast to Famille, so a list
     * of any other type fails here.
     */
    static List<String> codes(List<?> l) {
        List<String> r = new ArrayList<>();
        for (Object o : l) {
            r.add(o instanceof Produit ? ((Produit) o).getCode() : ((Famille) o).getCode());
        }
        return r;
    }

    /**
     * The statement must name the schema itself. It returns -1 when no row comes back, so a
     * missing product is told apart from a stored 0.
     */
    static double one(String sql) throws Exception {
        try (Connection c = StartedServer.sql(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getDouble(1) : -1;
        }
    }

    String db;
    String m;
    Produit_Remote produits;

    /**
     * Sets up a fresh company, its connection handle and the product service for one test.
     */
    void open() throws Exception {
        db = StartedServer.newCompany("catalogue");
        Connexion_Remote bk = StartedServer.lookup("bk");
        m = bk.connect(db);
        produits = StartedServer.lookup("bk5");
    }

    @Test
    public void saveOpenSearchListAndDeleteProducts() throws Exception {
        open();
        Famille_Remote familles = StartedServer.lookup("bk7");
        // Family F1 is registered before P1 is saved with it.
        familles.Ajouter(m, "F1", "M1 Magasin", "Boissons", db, "1");

        Produit p1 = produit("P1", "Eau minerale", 12, 45);
        p1.setCode_F("F1");
        p1.setCode_SousF("SF1");
        p1.setCode_Model("M1");
        p1.setCode_Cond("C6");
        p1.setCode_unite("U1");
        p1.setCodec3("300");
        p1.setCodec38("380");
        p1.setCodec6("600");
        p1.setCodec7("700");
        assertTrue(produits.Ajouter(m, p1, db, false, false) >= 0);
        // AjouterPrix on a code not yet known creates the product, and P2 reads back with stock 5
        // and purchase price 30.
        produits.AjouterPrix(m, produit("P2", "Jus orange", 5, 30), db);

        // A saved card reads back as it was given.
        Produit read = produits.get_Produit(m, "P1", "01", db, "");
        assertEquals("Eau minerale", read.getLibelle());
        assertEquals(45, read.getPrix_achat(), 0);
        assertEquals(40, read.getCmp(), 0);
        assertEquals(90, read.getP2(), 0);
        assertEquals("F1", read.getCode_F());
        assertEquals("SF1", read.getCode_SousF());
        assertEquals("M1", read.getCode_Model());
        assertEquals("C6", read.getCode_Cond());
        assertEquals("U1", read.getCode_unite());
        assertEquals("300|380|600|700", read.getCodec3() + "|" + read.getCodec38() + "|" + read.getCodec6() + "|" + read.getCodec7());
        assertEquals(12, produits.Get_Produit(m, db, "P1", "").getStock(), 0);
        read = produits.Get_Produit(m, db, "P2", "");
        assertEquals("Jus orange", read.getLibelle());
        assertEquals(5, read.getStock(), 0);
        assertEquals(30, one("SELECT Prix_Achat FROM " + db + ".produit WHERE Code = 'P2'"), 0);
        // An unknown code gives null rather than an empty card.
        assertNull(produits.Get_Produit(m, db, "P9", ""));

        // Modify the card; import prices onto an existing product changes only its prices.
        p1.setLibelle("Eau minerale 1L");
        p1.setP1(110);
        // An empty family code on update leaves the existing link to F1 in place, as a later read
        // shows.
        p1.setCode_F("");
        assertTrue(produits.Ajouter(m, p1, db, false, false) >= 0);
        // The label, stock and purchase price of this import card differ from the saved ones; only
        // P1 = 55 is expected to reach P2.
        Produit p2 = produit("P2", "ignored", 99, 99);
        p2.setP1(55);
        produits.AjouterPrix(m, p2, db);
        read = produits.Get_Produit(m, db, "P1", "");
        assertEquals("Eau minerale 1L", read.getLibelle());
        assertEquals(110, read.getP1(), 0);
        read = produits.Get_Produit(m, db, "P2", "");
        assertEquals("Jus orange", read.getLibelle());
        assertEquals(55, read.getP1(), 0);
        assertEquals(5, read.getStock(), 0);
        assertEquals("F1", produits.get_Produit(m, "P1", "01", db, "").getCode_F());
        // An empty account for the second slot reads back as null, while the three given accounts
        // replace 300, 600 and 700.
        produits.insert_Compte(m, "P1", "301", "", "601", "701", db);
        read = produits.get_Produit(m, "P1", "01", db, "");
        assertEquals("301|null|601|701", read.getCodec3() + "|" + read.getCodec38() + "|" + read.getCodec6() + "|" + read.getCodec7());

        // Openers and pickers.
        assertEquals("P1", produits.Get_Produit_Code_bar(m, db, "RP1", "Reference").getCode());
        assertEquals("Jus orange", produits.Search_produit(m, db, "P2").getLibelle());
        assertEquals("Jus orange", produits.SearchCode_Bar(m, "P2", db));
        // Prix2 selects the second price, 90, and the stock of 12 comes with it.
        Famille prix = produits.getPrix(m, db, "P1", "", "Prix2");
        assertEquals(90, prix.getFacture(), 0);
        assertEquals(12, prix.getStock(), 0);
        assertEquals(List.of("P1", "P2"), codes(produits.get_liste_Produit(m, db)));
        assertEquals(List.of("P1", "P2"), codes(produits.List_Produit_CMP(m, db, "")));
        // Only P2's label contains Jus.
        assertEquals(List.of("P2"), codes(produits.Affichage_liste_Produit(m, db, "Jus", 50)));
        // With the first flag set, "Eau" finds P1 through its label. With it cleared, the code P2
        // finds P2, until P2 is blocked.
        assertEquals(List.of("P1"), codes(produits.SearchCode_or_libelle_or_Reference(m, "Eau", db, true, true, false)));
        assertEquals(List.of("P2"), codes(produits.SearchCode_or_libelle_or_Reference(m, "P2", db, false, true, false)));
        p2.setProduit_bloque(true);
        assertTrue(produits.update_produit_bloque(m, db, p2));
        assertEquals(List.of(), codes(produits.SearchCode_or_libelle_or_Reference(m, "P2", db, false, true, false)));

        // A product with movements is refused; another is deleted with its links.
        CustomersTest.exec("INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Quantite) VALUES ('BL1', 'P1', 'S', 'BL', 1)");
        assertEquals(-2, produits.Supprimer(m, "P1", db));
        produits.insert_Famille(m, "P2", "F1", db);
        produits.Supprimer(m, "P2", db);
        assertNull(produits.Get_Produit(m, db, "P2", ""));
        assertEquals(0, one("SELECT count(*) FROM " + db + ".produit_famille WHERE Produit_Code = 'P2'"), 0);
        assertEquals(List.of("P1"), codes(produits.get_liste_Produit(m, db)));
    }

    @Test
    public void accentedCodesStockManagementAndFilteredLists() throws Exception {
        open();
        // A code with an accent is stored as "THe#": its account 6 and its imported prices follow it.
        Produit the = produit("TH\u00e9", "Th\u00e9 vert", 5, 30);
        the.setGest(false);
        the.setCodec6("600");
        produits.Ajouter(m, the, db, false, false);
        // Saving the same card twice still leaves a single account-6 row.
        produits.Ajouter(m, the, db, false, false);
        assertEquals(1, one("SELECT count(*) FROM " + db + ".produit_compte6 WHERE Produit_Code = 'THe#'"), 0);
        assertEquals(1, one("SELECT count(*) FROM " + db + ".produit_compte6"), 0);
        the.setP1(55);
        // AjouterPrix answers 0 for a product that already exists, and its Prix1 still becomes 55.
        assertEquals(0, produits.AjouterPrix(m, the, db));
        assertEquals(55, one("SELECT Prix1 FROM " + db + ".produit WHERE Code = 'THe#'"), 0);

        // Stock management for all products sets the flag and keeps the quantities.
        produits.Update_Prod_Set_Stock_True(m, db);
        assertEquals(1, one("SELECT Gestion_Stock FROM " + db + ".produit WHERE Code = 'THe#'"), 0);
        assertEquals(5, one("SELECT Stock FROM " + db + ".produit WHERE Code = 'THe#'"), 0);

        // A word with an apostrophe finds its product.
        produits.Ajouter(m, produit("P7", "Jus d'orange", 0, 20), db, false, false);
        assertEquals(List.of("P7"), codes(produits.SearchCode_or_libelle_or_Reference(m, "Jus d'orange", db, true, true, false)));

        // The list of a store grouped by family.
        Famille_Remote familles = StartedServer.lookup("bk7");
        familles.Ajouter(m, "F1", "M1 Magasin", "Boissons", db, "1");
        produits.insert_Famille(m, "P7", "F1", db);
        CustomersTest.exec("INSERT INTO " + db + ".inventaire_debut (Magasin_Code, Produit_Code, Lot, Qte, Prix) VALUES ('01', 'P7', '', 3, 20)");
        Partie_parametrage part = new Partie_parametrage();
        part.setLimit(50);
        // P7 has an opening stock of 3 in store 01. The store list for family F1 starts with a
        // header entry whose code reads "Famille: F1", followed by that family's product.
        assertEquals(List.of("Famille: F1", "P7"), codes(produits.List_Produit_CMP_Sans_Sub(m, db, "01", "", part, false, false, "Famille", "F1|Boissons")));
    }

    @Test
    public void openersReadTheLocationAndTheArticleType() throws Exception {
        // Opens its own company directly instead of calling open.
        db = StartedServer.newCompany("accented");
        m = StartedServer.<Connexion_Remote>lookup("bk").connect(db);
        produits = StartedServer.lookup("bk5");
        produits.Ajouter(m, produit("P1", "Eau", 0, 45), db, false, false);
        // All three ways of opening P1 (by code, by reference RP1 and by a raw query) must fill in
        // location and type.
        for (Produit p : List.of(produits.Get_Produit(m, db, "P1", ""), produits.Get_Produit_Code_bar(m, db, "RP1", "Reference"),
                produits.Get_List_Pro_Req(m, "SELECT * FROM " + db + ".produit c WHERE c.Code = 'P1'").get(0))) {
            assertEquals("A1|Produit", p.getEmplacement() + "|" + p.getType());
        }
    }

    /**
     * The fourth constructor argument is the expiry date returned by getDatePrem. Purchase price
     * 50 and PPA 150 are fixed; Prix1 comes from the argument.
     */
    static Lot lot(String produit, String numero, String peremption, double prix1) {
        Lot l = new Lot(produit, numero, "01/01/2025", peremption);
        l.setPrixAch(50);
        l.setPrix1(prix1);
        l.setPpa(150);
        return l;
    }

    @Test
    public void lotsAndStockLists() throws Exception {
        open();
        Produit p3 = produit("P3", "Sirop", 0, 50);
        p3.setLot(true);
        produits.Ajouter(m, p3, db, false, false);
        assertEquals(1, produits.AjouterLot(m, lot("P3", "L001", "31/12/2030", 120), db));
        assertEquals(1, produits.AjouterLot(m, lot("P3", "L002", "31/12/2031", 125), db));
        // A second AjouterLot for L001 replaces the first: expiry and Prix1 read back as
        // 30/06/2030 and 130, and only one L001 shows in searches.
        assertEquals(1, produits.AjouterLot(m, lot("P3", "L001", "30/06/2030", 130), db));

        Lot l1 = produits.getLot(m, "P3", "L001", db);
        assertEquals("30/06/2030", l1.getDatePrem());
        assertEquals(130, l1.getPrix1(), 0);
        assertEquals(150, l1.getPpa(), 0);
        assertNull(produits.getLot(m, "P3", "L009", db));
        assertEquals(List.of("L001", "L002"), codes(produits.Search_lot(m, "P3", "L0", db)));
        // With no lot given, getMax_Lot answers the highest, L002; with L001 given, it answers
        // L001.
        assertEquals("L002", produits.getMax_Lot(m, db, "P3", ""));
        assertEquals("L001", produits.getMax_Lot(m, db, "P3", "L001"));
        // Asking Prix1 for lot L001 returns the lot's price of 130, not the card's 100.
        assertEquals(130, produits.getPrix(m, db, "P3", "L001", "Prix1").getFacture(), 0);

        // Opening stock: 10 of L001 in store 01; L002 has none and is left out of the lot picker.
        CustomersTest.exec("INSERT INTO " + db + ".inventaire_debut (Magasin_Code, Produit_Code, Lot, Qte, Prix) VALUES ('01', 'P3', 'L001', 10, 50)");
        Partie_parametrage part = new Partie_parametrage();
        part.setLimit(50);
        Objet_Parametrage param = new Objet_Parametrage();
        param.setParametrage(part);
        // Update_Bloque_Lot answers 0 here, yet the lot reads back as blocked.
        assertEquals(0, produits.Update_Bloque_Lot(m, db, "P3", "L001", true));
        // On 01/06/2026 only L001 has stock. The expected Lot is built with null dates, so the
        // match rests on how Lot compares. On 01/07/2030 L001 is past its 30/06/2030 expiry and
        // the list is empty.
        List<Lot> lots = produits.getListLot(m, db, "P3", "01/06/2026", "", "", "", "S", "BL", param, false);
        assertEquals(List.of(new Lot("P3", "L001", null, null)), lots);
        assertTrue(lots.get(0).isBloquer());
        assertEquals(List.of(), produits.getListLot(m, db, "P3", "01/07/2030", "", "", "", "S", "BL", param, false));

        produits.Ajouter(m, produit("P4", "Sirop sans stock", 0, 20), db, false, false);
        // P4 has no stock and is left out whether store 01 or the P argument is given, and P3
        // shows its 10.
        assertEquals(List.of("P3"), codes(produits.Get_ListProduit_New(m, db, "01/06/2026", "01", "", part, false, false, "", "")));
        assertEquals(List.of("P3"), codes(produits.Get_ListProduit_New(m, db, "01/06/2026", "", "P", part, false, false, "", "")));
        assertEquals(10, produits.Get_ListProduit_New(m, db, "01/06/2026", "01", "", part, false, false, "", "").get(0).getQte(), 0);
        // Grouped by family, with a header line per family; a chosen family keeps only its products.
        Produit p5 = produit("P5", "Sirop menthe", 0, 20);
        p5.setCode_F("F1");
        produits.Ajouter(m, p5, db, false, false);
        CustomersTest.exec("INSERT INTO " + db + ".inventaire_debut (Magasin_Code, Produit_Code, Lot, Qte, Prix) VALUES ('01', 'P5', '', 3, 20)");
        // Grouped by family, P5 of F1 comes under the header "Famille : F1", and P3, which has no
        // family, under an empty header.
        assertEquals(List.of("Famille : F1", "P5", "Famille : ", "P3"), codes(produits.Get_ListProduit_New(m, db, "01/06/2026", "01", "", part, false, false, "Famille", "")));
        assertEquals(List.of("Famille : F1", "P5"), codes(produits.Get_ListProduit_New(m, db, "01/06/2026", "01", "", part, false, false, "Famille", "F1|Sirops")));
        assertEquals(List.of("Famille : F1", "P5"), codes(produits.Get_ListProduit_New(m, db, "01/06/2026", "", "P", part, false, false, "Famille", "F1|Sirops")));

        // Products of a document.
        CustomersTest.exec("INSERT INTO " + db + ".entete_mvts (Code, Code_FC, Type_mvt, Type_bon) VALUES ('BL1', '999999999', 'S', 'BL')");
        CustomersTest.exec("INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Lot, Libelle, Quantite, Facteur, cmp)"
                + " VALUES ('BL1', 'P3', 'S', 'BL', 'L001', 'Sirop', 4, 2, 48)");
        // getListProduit_Mvt returns the quantity as 4 / 2 = 2 and puts the lot number in the
        // reference field.
        List<Produit> lignes = produits.getListProduit_Mvt(m, db, "BL1", "S", "BL", "", part, "", "");
        assertEquals(List.of("P3"), codes(lignes));
        assertEquals(2, lignes.get(0).getQte(), 0);
        assertEquals("L001", lignes.get(0).getRef());
    }

    @Test
    public void billOfMaterialsSpecialitiesAndMargins() throws Exception {
        open();
        Produit p1 = produit("P1", "Coffret", 0, 45);
        p1.setMarge1(10);
        produits.Ajouter(m, p1, db, false, false);
        produits.Ajouter(m, produit("P2", "Flacon", 0, 20), db, false, false);

        Obj_Nomenclature n = new Obj_Nomenclature();
        n.setCode_mere("P1");
        n.setCode_fils("P2");
        n.setQuantite(2);
        n.setTypeProduit("Composant");
        produits.saveMonoClature(m, db, n);
        // Saving the same pair again with 3 replaces the quantity, so one line remains.
        n.setQuantite(3);
        produits.saveMonoClature(m, db, n);
        List<Obj_Nomenclature> nomo = produits.Get_List_Nomo(m, db, "P1");
        assertEquals(1, nomo.size());
        assertEquals("P2", nomo.get(0).getCode_fils());
        assertEquals(3, nomo.get(0).getQuantite(), 0);
        // Tester_Nomo is directional: P2 is a component of P1, not the reverse.
        assertTrue(produits.Tester_Nomo(m, db, "P1", "P2"));
        assertFalse(produits.Tester_Nomo(m, db, "P2", "P1"));
        assertEquals(1, produits.Supprimer_Nomenclature(m, db, "P1"));
        assertEquals(List.of(), produits.Get_List_Nomo(m, db, "P1"));

        produits.AjouterProduitSpecialite(m, db, "P1", "S1");
        assertEquals(1, one("SELECT count(*) FROM " + db + ".produit_special WHERE Produit_Code = 'P1' AND Famille_Code = 'S1'"), 0);
        produits.SupprimerProduitSpecialite(m, db, "P1");
        assertEquals(0, one("SELECT count(*) FROM " + db + ".produit_special"), 0);

        // Margins: on the CMP (40) or the purchase price (45); a product whose margin is 0 keeps its price.
        Produit marge = new Produit();
        marge.setCode("P1");
        marge.setMarge1(10);
        // With the flag true, the margin applies to the cmp: 40 x 1.10 = 44 for Prix1, while Prix2
        // stays at 90. With false, it applies to the purchase price: 45 x 1.20 = 54, and P2 is not
        // touched.
        assertEquals(1, produits.Update_Marge_Special_Prod(m, db, marge, true));
        assertEquals(44, produits.Get_Produit(m, db, "P1", "").getP1(), 1e-9);
        assertEquals(90, produits.Get_Produit(m, db, "P1", "").getP2(), 0);
        marge.setMarge1(20);
        produits.Update_Marge_Special_Prod(m, db, marge, false);
        assertEquals(54, produits.Get_Produit(m, db, "P1", "").getP1(), 1e-9);
        assertEquals(100, produits.Get_Produit(m, db, "P2", "").getP1(), 0);
        // Update_Marge applies to every product (and lot) and stores the margins on all of them.
        marge.setMarge1(30);
        // Update_Marge works on the purchase price here: P1 becomes 45 x 1.30 = 58.5. P2 keeps its
        // 100 although its stored margin becomes 30.
        produits.Update_Marge(m, db, marge, false);
        assertEquals(58.5, produits.Get_Produit(m, db, "P1", "").getP1(), 1e-9);
        assertEquals(100, produits.Get_Produit(m, db, "P2", "").getP1(), 0);
        assertEquals(30, produits.Get_Produit(m, db, "P2", "").getMarge1(), 0);
    }
}
