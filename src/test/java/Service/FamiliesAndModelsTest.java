/*
 * Checks three code-and-label services, looked up as bk7, bk8 and bk11, with one shared pattern.
 * Each test creates two codes, then saves one again to change its label. It reads one code and
 * lists all, links products, then deletes a code and confirms that both the code and its product
 * links are gone. The machine and db fields and the one, codes and sql helpers come from
 * CatalogueCase.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Connexion.StartedServer;
import QuaroRo.Famille;
import QuaroRo.Produit;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** bk7 families, bk8 sub-families and bk11 models: save, open, list, delete, assign to products. */
public class FamiliesAndModelsTest extends CatalogueCase {

    @Test
    public void families() throws Exception {
        Famille_Remote bk7 = StartedServer.lookup("bk7");
        // The store argument "M1 Magasin" is passed as it stands.
        assertEquals(1, bk7.Ajouter(machine, "F1", "M1 Magasin", "Boissons", db, "2"));
        assertEquals(1, bk7.Ajouter(machine, "F2", "M1", "Epicerie", db, "1"));
        // Saving F2 a second time updates its row: the label read back is the new one, and the raw
        // Magasin_Code is now M2.
        assertEquals(1, bk7.Ajouter(machine, "F2", "M2", "Epicerie fine", db, "3"));
        assertEquals("Epicerie fine", bk7.get_Famille(machine, "F2", db).getLibelle());
        assertEquals("M2", one("SELECT Magasin_Code FROM DB.famille WHERE Code='F2'"));
        // The list comes back ordered F1 then F2, with one entry per code despite F2 being saved
        // twice.
        assertEquals(Arrays.asList("F1", "F2"), codes(bk7.get_Famille(machine, db)));

        assertEquals(1, bk7.Affecter_Famille(machine, "P1", "F1", db));
        // The list form links P1 and P2 in one call and still returns 1. P1 was already in F1, so
        // the zero link count after F2 is deleted shows that this call moved P1 rather than giving
        // it a second family.
        assertEquals(1, bk7.Affecter_Famille(machine, Arrays.asList("P1", "P2"), "F2", db));
        assertEquals("2", one("SELECT COUNT(*) FROM DB.produit_famille WHERE Famille_Code='F2'"));

        assertEquals(1, bk7.Supprimer(machine, "F2", db)); // one family deleted, whatever its product links
        assertNull(bk7.get_Famille(machine, "F2", db));
        assertEquals(Arrays.asList("F1"), codes(bk7.get_Famille(machine, db)));
        // No family link rows remain, since both P1 and P2 pointed to F2.
        assertEquals("0", one("SELECT COUNT(*) FROM DB.produit_famille"));
    }

    @Test
    public void subFamilies() throws Exception {
        SousF_Remote bk8 = StartedServer.lookup("bk8");
        // The family argument "F1 Boissons" is passed as it stands.
        assertEquals(1, bk8.Ajouter(machine, "S1", "F1 Boissons", "Sodas", db));
        assertEquals(1, bk8.Ajouter(machine, "S2", "F1", "Jus", db));
        assertEquals(1, bk8.Ajouter(machine, "S2", "F1", "Jus frais", db));
        assertEquals("Jus frais", bk8.get_SousFamille(machine, "S2", db).getLibelle());
        assertEquals(Arrays.asList("S1", "S2"), codes(bk8.get_SousFamille(machine, db)));

        assertEquals(1, bk8.Affecter_Sous_Famille(machine, "P1", "S1", db));
        // P1 moves from S1 to S2 together with P3. The listing is expected to hold three products,
        // and getFamily returns each product's sub-family, S2 for P3.
        assertEquals(1, bk8.Affecter_Sous_Famille(machine, Arrays.asList("P1", "P3"), "S2", db));
        List<Produit> produits = bk8.get_produit_SousFamille(machine, db);
        assertEquals(3, produits.size());
        assertEquals("S2", produits.stream().filter(p -> p.getCode().equals("P3")).findFirst().get().getFamily().getCode());

        assertEquals(1, bk8.Supprimer(machine, "S2", db));
        assertNull(bk8.get_SousFamille(machine, "S2", db));
        assertEquals(Arrays.asList("S1"), codes(bk8.get_SousFamille(machine, db)));
        // Both remaining links pointed to S2, so deleting it leaves no sub-family link rows.
        assertEquals("0", one("SELECT COUNT(*) FROM DB.produit_sousfammille"));
    }

    @Test
    public void models() throws Exception {
        Model_Remote bk11 = StartedServer.lookup("bk11");
        assertEquals(1, bk11.Ajouter(machine, "MO1", "Standard", db));
        assertEquals(1, bk11.Ajouter(machine, "MO2", "Luxe", db));
        // A second save of MO2 relabels it rather than adding a code, as the two-entry list
        // confirms.
        assertEquals(1, bk11.Ajouter(machine, "MO2", "Grand luxe", db));
        assertEquals("Grand luxe", bk11.get_Model(machine, "MO2", db).getLibelle());
        assertEquals(Arrays.asList("MO1", "MO2"), codes(bk11.get_Model(machine, db)));

        assertEquals(1, bk11.Affecter_Model(machine, "P1", "MO1", db));
        assertEquals(1, bk11.Affecter_Model(machine, Arrays.asList("P1", "P2"), "MO2", db));
        List<Produit> produits = bk11.get_Produit_Model(machine, db);
        // P1 reports MO2, not MO1: the list assignment replaced its earlier model.
        assertEquals("MO2", produits.stream().filter(p -> p.getCode().equals("P1")).findFirst().get().getCode_Model());

        assertEquals(1, bk11.Supprimer(machine, "MO2", db)); // one model deleted, whatever its product links
        assertNull(bk11.get_Model(machine, "MO2", db));
        assertEquals(Arrays.asList("MO1"), codes(bk11.get_Model(machine, db)));
        // P1 and P2 both pointed to MO2, so no product-model rows remain.
        assertEquals("0", one("SELECT COUNT(*) FROM DB.produit_model"));
    }
}
