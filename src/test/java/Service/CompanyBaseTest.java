/*
 * Drives the remote service looked up as "bk16" against a running MySQL server: it creates a
 * company database, lists which databases count as companies, pharma bases or a user's own bases,
 * and upgrades an older company with Reparer_base. A class-level setup runs once before the tests.
 * It prepares and connects the users database through the "bk" connection service, because the
 * listing calls later read and change client.acces_base. Plain SQL through StartedServer.sql()
 * builds the schema states each test needs and checks the results without going through the
 * service. The two static stubs are shared, but each test makes its own databases.
 */
package Service;

import static Service.SavedDocuments.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Utilisateur;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** bk16: company databases made, listed and upgraded. */
public class CompanyBaseTest {

    /**
     * Connection service stub, used at setup and again in the repair test to open and close a
     * session on the repaired company.
     */
    private static Connexion_Remote bk;
    private static Base_Donnees_Remote bases;

    /** As the client does: users database first, opened for the services. */
    @BeforeClass
    public static void usersDatabase() throws Exception {
        bk = StartedServer.lookup("bk");
        // Cient_Database comes before connectClient and before bk16 is used, so the users database
        // exists when the access-list calls below read it.
        bk.Cient_Database();
        bk.connectClient();
        bases = StartedServer.lookup("bk16");
    }

    /**
     * Runs the statements in the given order on one connection, which try-with-resources closes
     * afterwards; the first statement that fails throws, and the ones after it do not run.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = StartedServer.sql()) {
            for (String s : statements) {
                c.createStatement().executeUpdate(s);
            }
        }
    }

    /**
     * Returns true when SHOW COLUMNS finds at least one row. The column is matched with LIKE, so
     * an underscore in a name such as is_all_ref matches any single character. Only the database
     * name is backquoted.
     */
    private static boolean hasColumn(String db, String table, String column) throws Exception {
        try (Connection c = StartedServer.sql()) {
            return c.createStatement().executeQuery("SHOW COLUMNS FROM `" + db + "`." + table + " LIKE '" + column + "'").next();
        }
    }

    @Test
    public void creerBaseInTheServersOwnDataFolderMakesACompany() throws Exception {
        String db = "oldbase_0";
        // The name is dropped first so Creer_base meets a new name and answers "CREATE", even when
        // the test runs again on the same server.
        sql("DROP DATABASE IF EXISTS " + db);
        // The server's own data folder is passed both as the source path and as the target path.
        String data = "C:\\xampp\\mysql\\data";
        assertEquals("CREATE", bases.Creer_base(data, db, data));
        assertTrue(bk.isExistDataBase(db));
        assertTrue(hasColumn(db, "produit", "Code"));
        // A second call on the same name leaves the base as it is and answers "EXISTS".
        assertEquals("EXISTS", bases.Creer_base(data, db, data));
        // No file named after the database with a .sym extension is left in the data folder.
        assertFalse(new File(data + "\\" + db + ".sym").exists());
    }

    @Test
    public void databasesAUserMayOpen() throws Exception {
        String db = StartedServer.newCompany("listed");
        String plain = "listed_plain";
        String pharma = "listed_pharma";
        // The two bases differ only by their table, t against region, and the asserts below expect
        // only the one holding region among the pharma bases and neither among the companies.
        sql("DROP DATABASE IF EXISTS " + plain, "CREATE DATABASE " + plain, "CREATE TABLE " + plain + ".t (a int)",
                "DROP DATABASE IF EXISTS " + pharma, "CREATE DATABASE " + pharma, "CREATE TABLE " + pharma + ".region (a int)");

        List<String> shown = bases.Show_Databases();
        assertTrue(shown.contains(db));
        assertFalse(shown.contains(plain) || shown.contains(pharma));
        // From the candidates (plain, db, pharma), only the company db is kept, giving [db].
        assertEquals(Arrays.asList(db), bases.Afficher_base_utilisatuer(new ArrayList<>(Arrays.asList(plain, db, pharma))));
        List<String> pharmas = bases.showDataBasesPharma();
        assertTrue(pharmas.contains(pharma));
        assertFalse(pharmas.contains(db));

        // a user with no databases of his own sees the companies; one with a list sees that list
        assertEquals(Arrays.asList(db), bases.Afficher_base("u_free", new ArrayList<>(Arrays.asList(plain, db))));
        // With client.acces_base emptied, tester_table answers true; it turns false once a user
        // row with a base list is inserted, and true again after that base is removed.
        sql("DELETE FROM client.acces_base");
        assertTrue(bases.tester_base());
        assertTrue(bases.tester_table());
        Gestion_User_Coms_Remote users = StartedServer.lookup("bk1");
        Utilisateur u = new Utilisateur();
        u.setUser_Name("u_kept");
        u.setPassWord("pw");
        u.setQuestion("");
        users.Update_Utilisateur(u);
        u.setL_base(Arrays.asList(pharma));
        // Inserer stores u_kept together with its list of bases (here only the pharma base), so
        // Afficher_base returns that list in place of the companies among the candidates.
        users.Inserer(u);
        assertFalse(bases.tester_table());
        assertEquals(Arrays.asList(pharma), bases.Afficher_base("u_kept", new ArrayList<>(Arrays.asList(plain, db))));
        users.Delete_base("u_kept", pharma);
        assertTrue(bases.tester_table());
        // The user is removed so the shared users database does not carry it into other tests.
        users.Delete_Utilisateur("u_kept");

        File dir = new File("dirs");
        new File(dir, "a").mkdirs();
        new File(dir, "b").mkdirs();
        new File(dir, "c.txt").createNewFile();
        // Afficher_All returns only subfolder names, so c.txt is left out. The list is sorted
        // because File listings come in no guaranteed order.
        List<String> all = bases.Afficher_All(dir);
        Collections.sort(all);
        assertEquals(Arrays.asList("a", "b"), all);
    }

    @Test
    public void reparerBaseUpgradesACompanyFromAnOldVersion() throws Exception {
        String db = StartedServer.newCompany("repair");
        Para_Coms_Remote para = StartedServer.lookup("bk3");
        // The settings file is named after the company. Only the version in memory is lowered to
        // 2.0.0; the file is not written again until Reparer_base records 2.0.7 in it.
        String path = "C:\\IDWEB\\IDCOMS\\" + db + ".xml";
        para.Create_File_Para(path);
        Objet_Parametrage setting = para.Read_File_Para(path);
        setting.getParametrage().setVersion("2.0.0");
        // columns the steps 2.0.0, 2.0.2 and 2.0.6 add when they are missing
        sql("ALTER TABLE " + db + ".produit DROP nature_prod", "ALTER TABLE " + db + ".entete_mvts DROP ancien_base_FA",
                "ALTER TABLE " + db + ".detail_mvts DROP is_all_ref");
        assertFalse(hasColumn(db, "detail_mvts", "is_all_ref"));
        // delivery 3 (header, line, stock row), referenced by an invoice line as 3/BL
        sql("INSERT INTO " + db + ".entete_mvts (Code, Type_mvt, Type_bon) VALUES ('3', 'S', 'BL')",
                "INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon) VALUES ('3', 'P1', 'S', 'BL')",
                "INSERT INTO " + db + ".trensfert (Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot) VALUES ('3', 'S', 'BL', 'P1', '')",
                "INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Ref) VALUES ('1', 'P1', 'S', 'FA', '3/BL')");
        // a sale bon BS2 still typed S, a purchase line BA with positive colis and vrac, a sale line with its own
        sql("INSERT INTO " + db + ".entete_mvts (Code, Type_mvt, Type_bon) VALUES ('5', 'S', 'BS2')",
                "INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Colis, Vrac) VALUES ('5', 'P1', 'S', 'BS2', 7, 1)",
                "INSERT INTO " + db + ".detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Colis, Vrac) VALUES ('4', 'P1', 'E', 'BA', 2, 3)");
        // Tester_Reparer answers false on this un-upgraded base. At the end, after the repair and
        // after a Heur column is added to entete_mvts, it answers true.
        assertFalse(bases.Tester_Reparer(db));
        // An account value set before the repair is read back unchanged afterwards, so the upgrade
        // keeps existing accounting settings.
        sql("UPDATE " + db + ".compte_comptable SET Compte = '3801' WHERE Nom = 'Cpt_Achat'");

        assertTrue(bases.Reparer_base("2.0.7", db, setting, path));
        assertEquals("3801", one("SELECT Compte FROM " + db + ".compte_comptable WHERE Nom = 'Cpt_Achat'"));
        assertTrue(hasColumn(db, "produit", "nature_prod"));
        assertTrue(hasColumn(db, "entete_mvts", "ancien_base_FA"));
        assertTrue(hasColumn(db, "detail_mvts", "is_all_ref"));
        assertEquals("2.0.7", para.Read_File_Para(path).getParametrage().getVersion());
        try (Connection c = StartedServer.sql()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.triggers WHERE trigger_schema = '" + db + "'");
            rs.next();
            // The upgrade creates triggers in the company schema; more than ten are expected.
            assertTrue(rs.getInt(1) > 10);
            rs = c.createStatement().executeQuery("SELECT CONCAT_WS('|', (SELECT Ref FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = '1'),"
                    + " (SELECT Type_bon FROM " + db + ".entete_mvts WHERE Code = '3'), (SELECT Type_bon FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = '3'),"
                    + " (SELECT Type_bon FROM " + db + ".trensfert WHERE Id_Trensfert = '3'))");
            rs.next();
            // The reference 3/BL and the BL type on the header, the line and the trensfert row of
            // delivery 3 all become BLAF, so the invoice line still points at its delivery.
            assertEquals("3/BLAF|BLAF|BLAF|BLAF", rs.getString(1));
            rs = c.createStatement().executeQuery("SELECT CONCAT_WS('|', (SELECT Type_mvt FROM " + db + ".entete_mvts WHERE Code = '5'),"
                    + " (SELECT CONCAT_WS(',', Type_mvt, Colis, Vrac) FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = '5'),"
                    + " (SELECT CONCAT_WS(',', Colis, Vrac) FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = '4'))");
            rs.next();
            // The BS2 header and line move from type S to V and keep colis 7 and vrac 1. The
            // purchase line's colis and vrac 2 and 3 become -2 and -3.
            assertEquals("V|V,7,1|-2,-3", rs.getString(1));
        }
        // a second run from the same old version finds its work done
        assertTrue(bases.Reparer_base("2.0.7", db, setting, path));

        // A session opened on the repaired company adds and reads back a family, which checks that
        // ordinary writes work on the upgraded schema; the session is then closed.
        String machine = bk.connect(db);
        Famille_Remote familles = StartedServer.lookup("bk7");
        assertEquals(1, familles.Ajouter(machine, "F9", "M1", "Conserves", db, "1"));
        assertEquals("Conserves", familles.get_Famille(machine, "F9", db).getLibelle());
        bk.Deconnecte_base(machine);

        sql("ALTER TABLE " + db + ".entete_mvts ADD Heur datetime NULL");
        // Once a Heur column exists on entete_mvts, Tester_Reparer answers true.
        assertTrue(bases.Tester_Reparer(db));
    }
}
