/*
 * Tests four settings services, looked up as bk45, bk50, bk51 and bk47, through the machine and db
 * fields and the sql, one and codes helpers inherited from CatalogueCase. Most tests save entries,
 * then save one key again to show it is updated rather than duplicated, and read back single
 * entries and lists. The secondary-name and speciality tests seed document or product rows with
 * raw SQL. This shows how deletion treats a code that is still in use: a used secondary name
 * stays, while a linked speciality is removed together with its links.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Client__2;
import QuaroRo.Compte_comptable;
import QuaroRo.Racourccis;
import QuaroRo.Specialite;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** bk45 default ledger accounts, bk50 secondary names, bk51 specialities and bk47 shortcut buttons. */
public class LedgerNamesSpecialitiesShortcutsTest extends CatalogueCase {

    /**
     * Pairs a setting name such as Cpt_Banque with an account number.
     */
    static Compte_comptable compte(String nom, String compte) {
        Compte_comptable c = new Compte_comptable();
        c.setNom(nom);
        c.setCompte(compte);
        return c;
    }

    @Test
    public void defaultLedgerAccounts() throws Exception {
        Compte_comptable_remote bk45 = StartedServer.lookup("bk45");
        // Saving two settings returns 1 for the whole list. The listing is expected to hold 18
        // entries, among them Cpt_Caisse with its new number 531.
        assertEquals(1, bk45.Save(machine, db, Arrays.asList(compte("Cpt_Banque", "5121"), compte("Cpt_Caisse", "531"))));
        List<Compte_comptable> liste = bk45.afficher(machine, db);
        assertEquals(18, liste.size());
        assertEquals("531", liste.stream().filter(c -> c.getNom().equals("Cpt_Caisse")).findFirst().get().getCompte());
        assertTrue(bk45.existe(machine, db, "5121"));
        // Account numbers match whole: 5121 exists, but its prefix 512 does not.
        assertFalse(bk45.existe(machine, db, "512"));
        // Accounts are numbered in the order cn seeds them: Cpt_Achat first, Cpt_Banque second.
        assertEquals("380", bk45.Get_Compte(machine, db, 1));
        assertEquals("5121", bk45.Get_Compte(machine, db, 2));
    }

    @Test
    public void secondaryNames() throws Exception {
        Client__2_Remote bk50 = StartedServer.lookup("bk50");
        Client__2 c = new Client__2();
        c.setCode("N1");
        c.setRaison("Ets Amine");
        assertEquals(1, bk50.Ajouter(machine, c, db));
        // The same object is reused: changing the code before this save adds N2, while changing
        // only the name before the next save updates N2.
        c.setCode("N2");
        c.setRaison("Sarl Nour");
        assertEquals(1, bk50.Ajouter(machine, c, db));
        c.setRaison("Sarl Nour et fils");
        assertEquals(1, bk50.Ajouter(machine, c, db));
        assertEquals("Sarl Nour et fils", bk50.get_Client__2(machine, "N2", db).getRaison());
        assertEquals(Arrays.asList("N1", "N2"), codes(bk50.get_Client__2(machine, db)));
        // The search on "Amine" matches N1 through its name alone.
        assertEquals(Arrays.asList("N1"), bk50.SearchCode_Or_Raison(machine, "Amine", db).stream().map(Client__2::getCode).collect(Collectors.toList()));

        // A name used on a document stays; an unused one goes.
        sql("INSERT INTO DB.entete_mvts (Code, Magasin_Code, Type_mvt, Type_bon, code_cl_2) VALUES ('B2', '01', 'Vente', 'BL', 'N1')");
        // N1 is referenced by document B2 through code_cl_2, so deleting it returns 0 and it stays
        // listed.
        assertEquals(0, bk50.Supprimer(machine, "N1", db));
        assertEquals(1, bk50.Supprimer(machine, "N2", db));
        assertNull(bk50.get_Client__2(machine, "N2", db));
        assertEquals(Arrays.asList("N1"), codes(bk50.get_Client__2(machine, db)));
    }

    @Test
    public void specialities() throws Exception {
        Specialite_Remote bk51 = StartedServer.lookup("bk51");
        Specialite s = new Specialite();
        s.setCode("SP1");
        s.setLibelle("Cardiologie");
        assertEquals(1, bk51.Ajouter(machine, s, db));
        s.setCode("SP2");
        s.setLibelle("Pediatrie");
        assertEquals(1, bk51.Ajouter(machine, s, db));
        s.setLibelle("Pediatrie generale");
        assertEquals(1, bk51.Ajouter(machine, s, db));
        assertEquals("Pediatrie generale", bk51.get_Specialite(machine, "SP2", db).getLibelle());
        assertEquals(Arrays.asList("SP1", "SP2"), codes(bk51.get_Specialite(machine, db)));

        // A speciality still linked to P1 is deleted anyway, and its link row goes with it.
        sql("INSERT INTO DB.produit_special (Produit_Code, Famille_Code) VALUES ('P1', 'SP2')");
        assertEquals(1, bk51.Supprimer(machine, "SP2", db));
        assertNull(bk51.get_Specialite(machine, "SP2", db));
        assertEquals(Arrays.asList("SP1"), codes(bk51.get_Specialite(machine, db)));
        assertEquals("0", one("SELECT COUNT(*) FROM DB.produit_special"));

        // a code first or last in a product's '#' list leaves the list
        sql("INSERT INTO DB.produit_special (Produit_Code, Famille_Code) VALUES ('P2', 'SP1#SP3'), ('P3', 'SP3#SP1#SP4')");
        // Deleting SP1 and then SP4 leaves SP3 for both products: P2 loses its leading SP1, and P3
        // loses both SP1 and its trailing SP4.
        bk51.Supprimer(machine, "SP1", db);
        bk51.Supprimer(machine, "SP4", db);
        assertEquals("SP3 SP3", one("SELECT GROUP_CONCAT(Famille_Code ORDER BY Produit_Code SEPARATOR ' ') FROM DB.produit_special"));
    }

    /**
     * Places a product at a position such as 0-0, with an empty path.
     */
    static Racourccis bouton(String position, String produit) {
        Racourccis r = new Racourccis();
        r.setCoordonne(position);
        r.setCode_produit(produit);
        r.setChemin("");
        return r;
    }

    @Test
    public void shortcutButtons() throws Exception {
        Racourccis_Remote bk47 = StartedServer.lookup("bk47");
        // Buttons are saved by position, so the second call replaces only 0-1. The listing is
        // sorted before comparing because its order is not checked.
        assertEquals(1, bk47.update(machine, db, Arrays.asList(bouton("0-0", "P1"), bouton("0-1", "P2"))));
        assertEquals(1, bk47.update(machine, db, Arrays.asList(bouton("0-1", "P3"))));
        assertEquals(Arrays.asList("0-0 P1", "0-1 P3"), bk47.afficher(machine, db).stream().map(r -> r.getCoordonne() + " " + r.getCode_produit()).sorted().collect(Collectors.toList()));
        assertEquals("P3", bk47.Get_Code_produit(machine, db, "0-1").getCode_produit());
    }
}
