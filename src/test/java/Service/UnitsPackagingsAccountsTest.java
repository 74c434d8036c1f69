/*
 * Each test relies on Ajouter replacing the label of an existing code rather than refusing the
 * code or adding a second row, and on a delete clearing the links that products had to the deleted
 * code. Products are assigned one at a time or as a list, and a list assignment overrides an
 * earlier single one. machine, db and the codes and one helpers come from CatalogueCase.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Produit;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** bk13 units, bk14 packagings and bk15 accounts: save, open, list, delete, assign to products. */
public class UnitsPackagingsAccountsTest extends CatalogueCase {

    /**
     * findFirst().get() throws NoSuchElementException when no product has the code, which fails
     * the test.
     */
    static Produit produit(List<Produit> list, String code) {
        return list.stream().filter(p -> p.getCode().equals(code)).findFirst().get();
    }

    @Test
    public void units() throws Exception {
        Unite_Remote bk13 = StartedServer.lookup("bk13");
        assertEquals(1, bk13.Ajouter(machine, "KG", "Kilo", db));
        assertEquals(1, bk13.Ajouter(machine, "L", "Litre", db));
        // Re-adding L with a new label returns 1 and keeps one L, now labelled "Litres".
        assertEquals(1, bk13.Ajouter(machine, "L", "Litres", db));
        assertEquals("Litres", bk13.get_Unite(machine, "L", db).getLibelle());
        // The list may hold more units than these two, so only containment is checked, and the
        // same list, without L, is compared exactly after the delete.
        List<String> seeded = codes(bk13.get_Unite(machine, db));
        assertTrue(seeded.containsAll(Arrays.asList("KG", "L")));

        assertEquals(1, bk13.Affecter_Unite(machine, "P1", "KG", db));
        assertEquals(1, bk13.Affecter_Unite(machine, Arrays.asList("P1", "P2"), "L", db));
        // The assignment of L to P1 and P2 overrides P1's KG, and the unit code comes back through
        // the product's family field.
        assertEquals("L", produit(bk13.get_produit_Unite(machine, db), "P1").getFamily().getCode());

        assertEquals(1, bk13.Supprimer(machine, "L", db));
        assertNull(bk13.get_Unite(machine, "L", db));
        seeded.remove("L");
        assertEquals(seeded, codes(bk13.get_Unite(machine, db)));
        // No product link is left: the links to L go with L, and P1's link to KG had already been
        // replaced.
        assertEquals("0", one("SELECT COUNT(*) FROM DB.produit_unite"));
    }

    @Test
    public void packagings() throws Exception {
        Cond_Remote bk14 = StartedServer.lookup("bk14");
        assertEquals(1, bk14.Ajouter(machine, "CA6", "Carton de 6", "6", db));
        // CA12 first goes in with factor 10, then is re-saved with factor 12 and a new label.
        assertEquals(1, bk14.Ajouter(machine, "CA12", "Carton", "10", db));
        assertEquals(1, bk14.Ajouter(machine, "CA12", "Carton de 12", "12", db));
        assertEquals("Carton de 12", bk14.get_Condi(machine, "CA12", db).getLibelle());
        // Codes come back in string order, so CA12 sorts before CA6.
        assertEquals(Arrays.asList("CA12", "CA6"), codes(bk14.get_Conditionnement(machine, db)));

        assertEquals(1, bk14.Affecter_Conditionnement(machine, "P1", "CA6", db));
        assertEquals(1, bk14.Affecter_Conditionnement(machine, Arrays.asList("P2", "P3"), "CA12", db));
        assertEquals("CA12", produit(bk14.get_produit_Condi(machine, db), "P3").getFamily().getCode());
        // get_Facteur_Condi returns the assigned packaging's factor as a double.
        assertEquals(6.0, bk14.get_Facteur_Condi(machine, db, "P1"), 0);
        assertEquals(12.0, bk14.get_Facteur_Condi(machine, db, "P2"), 0);

        bk14.Supprimer(machine, "CA12", db);
        assertNull(bk14.get_Condi(machine, "CA12", db));
        // Once its packaging is deleted, P2 falls back to a factor of 1.0.
        assertEquals(1.0, bk14.get_Facteur_Condi(machine, db, "P2"), 0);
        assertEquals(Arrays.asList("CA6"), codes(bk14.get_Conditionnement(machine, db)));
    }

    @Test
    public void accounts() throws Exception {
        Compte_Remote bk15 = StartedServer.lookup("bk15");
        // 701 first goes in as "Ventes" and is relabelled below.
        for (String[] c : new String[][]{{"300", "Stocks"}, {"380", "Achats stockes"}, {"600", "Achats"}, {"700", "Ventes"}, {"701", "Ventes"}}) {
            assertEquals(1, bk15.Ajouter(machine, c[0], c[1], db));
        }
        assertEquals(1, bk15.Ajouter(machine, "701", "Ventes export", db));
        assertEquals("Ventes export", bk15.get_Compte(machine, "701", db).getLibelle());
        assertEquals(Arrays.asList("300", "380", "600", "700", "701"), codes(bk15.get_Compte(machine, db)));
        // The prefix 3 gives 300 but not 380, and 38 gives only 380.
        assertEquals(Arrays.asList("300"), codes(bk15.Get_List_Compte(machine, db, "3")));
        assertEquals(Arrays.asList("380"), codes(bk15.Get_List_Compte(machine, db, "38")));
        // Get_compte38 stays false until a product gets a 38 account.
        assertFalse(bk15.Get_compte38(machine, db));

        assertEquals(1, bk15.Affecter_Compte3(machine, "P1", "300", db));
        assertEquals(1, bk15.Affecter_Compte38(machine, "P1", "380", db));
        assertTrue(bk15.Get_compte38(machine, db));
        assertEquals(1, bk15.Affecter_Compte6(machine, "P1", "600", db));
        assertEquals(1, bk15.Affecter_Compte7(machine, "P1", "700", db));
        List<String> p12 = Arrays.asList("P1", "P2");
        assertEquals(1, bk15.Affecter_Compte3(machine, p12, "300", db));
        assertEquals(1, bk15.Affecter_Compte38(machine, p12, "380", db));
        assertEquals(1, bk15.Affecter_Compte6(machine, p12, "600", db));
        // The list assignment moves P1's class 7 account from 700 to 701.
        assertEquals(1, bk15.Affecter_Compte7(machine, p12, "701", db));
        Produit p1 = produit(bk15.get_produit_Compte(machine, db), "P1");
        assertEquals(Arrays.asList("300", "380", "600", "701"), Arrays.asList(p1.getCodec3(), p1.getCodec38(), p1.getCodec6(), p1.getCodec7()));
        // P3 never got an account, so its class 3 code reads as null.
        assertNull(produit(bk15.get_produit_Compte(machine, db), "P3").getCodec3());

        assertEquals(1, bk15.Supprimer(machine, "701", db)); // one account deleted, whatever its product links
        assertNull(bk15.get_Compte(machine, "701", db));
        // The deleted 701 is cleared from P1, while P2's other accounts stay.
        assertNull(produit(bk15.get_produit_Compte(machine, db), "P1").getCodec7());
        assertEquals("600", produit(bk15.get_produit_Compte(machine, db), "P2").getCodec6());
    }
}
