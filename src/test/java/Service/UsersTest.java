/*
 * Tests the user service bk1 against a users database named client, which the class setup drops
 * and rebuilds through bk before any test runs. Users are built with every rights string empty
 * apart from the stock right. They are saved with Update_Utilisateur, which both creates and
 * updates a user, and read back by name alone or by name and password. Names, passwords and rights
 * that contain apostrophes or accents must come back exactly as saved, and each Inserer replaces
 * the list of databases a user may open rather than adding to it.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Special_Report;
import QuaroRo.Utilisateur;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** bk's users database and bk1. */
public class UsersTest {

    /**
     * One service handle is shared by all the tests and set once, before any of them runs.
     */
    private static Gestion_User_Coms_Remote users;

    /** The users database is made from nothing, then opened for bk1. */
    @BeforeClass
    public static void usersDatabase() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        try (Connection c = StartedServer.sql()) {
            // Dropping client first means that Cient_Database always seeds a fresh database, and
            // connectClient must follow it before bk1 is looked up and used.
            c.createStatement().executeUpdate("DROP DATABASE IF EXISTS client");
        }
        bk.Cient_Database();
        bk.connectClient();
        users = StartedServer.lookup("bk1");
    }

    private static Utilisateur user(String name, String password, boolean admin, String stock) {
        Utilisateur u = new Utilisateur();
        u.setUser_Name(name);
        u.setPassWord(password);
        u.setQuestion("Q");
        u.setAdmin(admin);
        String s = "";
        u.setFichier(s); u.setGestion_Achat(s); u.setGestion_Vente(s); u.setContoir(s); u.setProduction(s);
        u.setTresore(s); u.setAchat(s); u.setUtilitaire(s); u.setCharge(s); u.setParametrage(s); u.setEtat(s);
        u.setImportation(s); u.setAcces_base(s); u.setProcedure(s);
        u.setTennue_Stock(stock);
        u.setL_base(new ArrayList<>());
        return u;
    }

    @Test
    public void cientDatabaseSeedsTheUsersTheClientLogsInWith() throws Exception {
        try (Connection c = StartedServer.sql()) {
            // The seeding also creates a SPLIT_STRING function, which returns the second part of
            // 12/BL cut at "/".
            ResultSet rs = c.createStatement().executeQuery("SELECT client.SPLIT_STRING('/', '12/BL', 2)");
            assertTrue(rs.next());
            assertEquals("BL", rs.getString(1));
        }
        // A seeded administrator account can log in, and a call with an empty name and password
        // also returns a user.
        Utilisateur idweb = users.Get_Utilisateur("idweb", "00");
        assertNotNull(idweb);
        assertTrue(idweb.getAdmin());
        assertNotNull(users.Get_Utilisateur("", ""));
    }

    @Test
    public void updateAffichageGetAndDeleteUtilisateur() throws Exception {
        // Deleting first lets the test start with no such user, whatever earlier runs left.
        users.Delete_Utilisateur("u_ana");
        assertTrue(users.Update_Utilisateur(user("u_ana", "pw1", false, "Oui")) > 0);
        Utilisateur got = users.Get_Utilisateur("u_ana");
        assertEquals("pw1", got.getPassWord());
        assertEquals("Oui", got.getTennue_Stock());
        assertFalse(got.getAdmin());

        // The second save flips every checked field, so each assertion below shows that the update
        // took effect.
        Utilisateur changed = user("u_ana", "pw2", true, "Non");
        changed.setOperatrice(true);
        changed.setMasquerPrixVente(true);
        assertTrue(users.Update_Utilisateur(changed) > 0);
        got = users.Get_Utilisateur("u_ana");
        assertEquals("pw2", got.getPassWord());
        assertEquals("Non", got.getTennue_Stock());
        assertTrue(got.getAdmin());
        assertTrue(got.isOperatrice());
        assertTrue(got.isMasquerPrixVente());

        Utilisateur listed = null;
        // The user is found by scanning the whole listing, since the listing has no lookup by
        // name.
        for (Utilisateur u : users.Affichage_Utilisateur()) {
            if (u.getUser_Name().equals("u_ana")) {
                listed = u;
            }
        }
        assertNotNull(listed);
        assertEquals("Non", listed.getTennue_Stock());

        assertEquals(1, users.Delete_Utilisateur("u_ana"));
        assertNull(users.Get_Utilisateur("u_ana"));
        try (Connection c = StartedServer.sql()) {
            // Deleting the user also leaves no rows for it in authentification_detaille.
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM client.authentification_detaille WHERE User_Name = 'u_ana'");
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void logInNeedsTheRightPassword() throws Exception {
        users.Update_Utilisateur(user("u_bob", "s3cret", false, "Oui"));
        Utilisateur bob = users.Get_Utilisateur("u_bob", "s3cret");
        assertNotNull(bob);
        assertEquals("u_bob", bob.getUser_Name());
        assertEquals("Oui", bob.getTennue_Stock());
        // A wrong password, a password made of quote and comparison text, and an unknown name all
        // give null.
        assertNull(users.Get_Utilisateur("u_bob", "wrong"));
        assertNull(users.Get_Utilisateur("u_bob", "' OR '1'='1"));
        assertNull(users.Get_Utilisateur("u_nobody", "s3cret"));
    }

    @Test
    public void databasesAUserMayOpen() throws Exception {
        Utilisateur u = user("u_cid", "pw", false, "");
        users.Update_Utilisateur(u);
        u.setL_base(Arrays.asList("u_a", "u_b"));
        users.Inserer(u);
        assertEquals(Arrays.asList("u_a", "u_b"), users.Get_Utilisateur_Acce("u_cid"));
        // Delete_base removes one database from the user's list and leaves the others.
        users.Delete_base("u_cid", "u_a");
        assertEquals(Arrays.asList("u_b"), users.Get_Utilisateur_Acce("u_cid"));
        u.setL_base(Arrays.asList("u_c"));
        // Inserer replaces the whole list, so u_b is gone and only u_c remains.
        users.Inserer(u);
        assertEquals(Arrays.asList("u_c"), users.Get_Utilisateur_Acce("u_cid"));
    }

    @Test
    public void userNamedWithAnApostropheOrAccentKeepsPasswordRightsAndBases() throws Exception {
        // Every step is repeated for a name with an apostrophe and a name with an accent.
        for (String name : Arrays.asList("O'Brien", "Zoé")) {
            users.Delete_Utilisateur(name);
            assertTrue(users.Update_Utilisateur(user(name, "pw1", false, "Oui")) > 0);
            assertTrue(users.Update_Utilisateur(user(name, "pw2", true, "Non")) > 0);
            Utilisateur got = users.Get_Utilisateur(name);
            assertEquals("pw2", got.getPassWord());
            assertEquals("Non", got.getTennue_Stock());
            assertTrue(got.getAdmin());
            Utilisateur u = user(name, "pw2", true, "Non");
            u.setL_base(Arrays.asList("u_a", "u_b"));
            users.Inserer(u);
            assertEquals(Arrays.asList("u_a", "u_b"), users.Get_Utilisateur_Acce(name));
            users.Delete_base(name, "u_a");
            assertEquals(Arrays.asList("u_b"), users.Get_Utilisateur_Acce(name));
        }
    }

    @Test
    public void passwordAndRightsWithAnApostropheAreKeptAsSaved() throws Exception {
        users.Delete_Utilisateur("u_dan");
        Utilisateur u = user("u_dan", "l'été", false, "Oui");
        u.setParametrage("l'été");
        assertTrue(users.Update_Utilisateur(u) > 0);
        u.setGestion_Vente("d'abord");
        // The second save changes another right, and logging in with the same apostrophe password
        // still works.
        assertTrue(users.Update_Utilisateur(u) > 0);
        Utilisateur got = users.Get_Utilisateur("u_dan", "l'été");
        assertNotNull(got);
        assertEquals("l'été", got.getParametrage());
        assertEquals("d'abord", got.getGestion_Vente());
    }

    @Test
    public void reportFilesPerDocumentType() throws Exception {
        String db = StartedServer.newCompany("sarl-repair"); // a name that must be quoted
        Special_Report r = new Special_Report();
        r.setType_mvt("Vente");
        r.setType_bon("Facture");
        r.setNom("Modèle A"); // saved encoded: Get_Fichier finds it by the name as given
        r.setFichier("C:\\Report\\fa.jasper"); // a Windows path keeps its backslashes
        assertEquals(1, users.Insert_Report(db, r));
        // Saving the same type, document and name again is refused with 0.
        assertEquals(0, users.Insert_Report(db, r));
        Special_Report other = new Special_Report();
        other.setType_mvt("Achat");
        other.setType_bon("Facture");
        other.setNom("Modele B");
        other.setFichier("fb.jasper");
        assertEquals(1, users.Insert_Report(db, other));

        List<Special_Report> all = users.Get_Reports(db);
        assertEquals(2, all.size());
        // Get_Distinct_Nom keeps only reports of the given movement and document type, so Modele
        // B, an Achat report, is left out.
        List<Special_Report> ventes = users.Get_Distinct_Nom(db, "Vente", "Facture");
        assertEquals(1, ventes.size());
        assertEquals("Modèle A", ventes.get(0).getNom());
        assertEquals(r.getFichier(), ventes.get(0).getFichier());
        assertEquals(r.getFichier(), users.Get_Fichier(db, "Vente", "Facture", "Modèle A"));
        // A name saved under another movement type gives an empty string, not null.
        assertEquals("", users.Get_Fichier(db, "Vente", "Facture", "Modele B"));

        // Deleting the first report leaves Modele B as the only one.
        assertEquals(1, users.Delete_Report(db, r));
        assertEquals(1, users.Get_Reports(db).size());
        assertEquals("Modele B", users.Get_Reports(db).get(0).getNom());
    }
}
