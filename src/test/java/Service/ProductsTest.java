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

    static List<String> codes(List<?> l) {
        List<String> r = new ArrayList<>();
        for (Object o : l) {
            r.add(o instanceof Produit ? ((Produit) o).getCode() : ((Famille) o).getCode());
        }
        return r;
    }

    static double one(String sql) throws Exception {
        try (Connection c = StartedServer.sql(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getDouble(1) : -1;
        }
    }

    String db;
    String m;
    Produit_Remote produits;

    void open() throws Exception {
        db = StartedServer.newCompany("h8a");
        Connexion_Remote bk = StartedServer.lookup("bk");
        m = bk.connect(db);
        produits = StartedServer.lookup("bk5");
    }

    @Test
    public void saveOpenSearchListAndDeleteProducts() throws Exception {
        open();
        Famille_Remote familles = StartedServer.lookup("bk7");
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
        assertNull(produits.Get_Produit(m, db, "P9", ""));

        // Modify the card; import prices onto an existing product changes only its prices.
        p1.setLibelle("Eau minerale 1L");
        p1.setP1(110);
        p1.setCode_F("");
        assertTrue(produits.Ajouter(m, p1, db, false, false) >= 0);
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

        // Openers and pickers.
        assertEquals("P1", produits.Get_Produit_Code_bar(m, db, "RP1", "Reference").getCode());
        assertEquals("Jus orange", produits.Search_produit(m, db, "P2").getLibelle());
        assertEquals("Jus orange", produits.SearchCode_Bar(m, "P2", db));
        Famille prix = produits.getPrix(m, db, "P1", "", "Prix2");
        assertEquals(90, prix.getFacture(), 0);
        assertEquals(12, prix.getStock(), 0);
        assertEquals(List.of("P1", "P2"), codes(produits.get_liste_Produit(m, db)));
        assertEquals(List.of("P1", "P2"), codes(produits.List_Produit_CMP(m, db, "")));
        assertEquals(List.of("P2"), codes(produits.Affichage_liste_Produit(m, db, "Jus", 50)));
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
}
