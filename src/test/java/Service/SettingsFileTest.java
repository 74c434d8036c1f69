/*
 * Exercises bk3's settings file, <folder>\<db>.xml, and the four keys it mirrors into the
 * company's parametre table. Each test takes its own folder name through path(), which deletes any
 * earlier file, so every test starts with no file. Round trips use changeAll to give every field a
 * value unlike the one read, and assertSame to compare field by field through reflection, so any
 * setting that a write drops or a read misses fails by name. Other tests cover creation, copying
 * to the next year, single-setting setters and damaged files.
 */
package Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** bk3: the settings file <folder>\<db>.xml. */
public class SettingsFileTest {

    /**
     * Shared by all tests: one bk3 lookup and one company made for this class.
     */
    private static Para_Coms_Remote para;
    private static String db;

    @BeforeClass
    public static void company() throws Exception {
        para = StartedServer.lookup("bk3");
        db = StartedServer.newCompany("settings");
    }

    /** A Windows path as the client sends it; here it names a file in the working directory. */
    private static String path(String folder) {
        String path = "C:\\IDWEB\\IDCOMS\\" + folder + "\\" + db + ".xml";
        // Any file left from an earlier run is deleted, so the test starts with none.
        new File(path).delete();
        return path;
    }

    /** The four keys in db.parametre, as "lib_var|lib_bool". */
    private static Map<String, String> keys() throws Exception {
        Map<String, String> keys = new HashMap<>();
        try (Connection c = StartedServer.sql()) {
            // ID is the map key; a NULL lib_bool reads as 0 through getInt.
            ResultSet rs = c.createStatement().executeQuery("SELECT ID, lib_var, lib_bool FROM `" + db + "`.parametre");
            while (rs.next()) {
                keys.put(rs.getString(1), rs.getString(2) + "|" + rs.getInt(3));
            }
        }
        return keys;
    }

    /** Gives every field of the three parts another value: booleans flipped, numbers raised, texts changed. */
    private static void changeAll(Objet_Parametrage s) throws Exception {
        for (Object part : new Object[]{s.getInfo_General(), s.getParametrage(), s.getReport()}) {
            for (Field f : part.getClass().getDeclaredFields()) {
                // Static fields are not per-object settings and are left alone.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(part);
                if (f.getType() == boolean.class) {
                    f.set(part, !(Boolean) v);
                } else if (f.getType() == int.class) {
                    f.set(part, (Integer) v + 1);
                } else if (f.getType() == double.class) {
                    f.set(part, (Double) v + 1.5);
                } else if (f.getType() == String.class) {
                    // Strings used as yes/no switch between Oui and Non; any other text, with null
                    // taken as empty, gets a 7 appended, so 2024 becomes 20247. Fields of any
                    // other type stay as they were read.
                    f.set(part, "Oui".equals(v) ? "Non" : "Non".equals(v) ? "Oui" : (v == null ? "" : v) + "7");
                }
            }
        }
    }

    private static void assertSame(Objet_Parametrage sent, Objet_Parametrage read) throws Exception {
        Object[][] parts = {{sent.getInfo_General(), read.getInfo_General()}, {sent.getParametrage(), read.getParametrage()},
            {sent.getReport(), read.getReport()}};
        for (Object[] p : parts) {
            for (Field f : p[0].getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // Values are compared with equals, and the field name is the failure message.
                    assertEquals(f.getName(), f.get(p[0]), f.get(p[1]));
                }
            }
        }
    }

    @Test
    public void createFileParaWritesTheDefaultsAndCopiesItsFourKeys() throws Exception {
        String path = path("create");
        try (Connection c = StartedServer.sql()) {
            // The table is emptied so that the keys found afterwards can only come from
            // Create_File_Para.
            c.createStatement().executeUpdate("DELETE FROM `" + db + "`.parametre");
        }
        // Before creation both Exist and get_Fich_XML report no file; creation returns 1, and then
        // both are true.
        assertFalse(para.Exist(path));
        assertFalse(para.get_Fich_XML(path));
        assertEquals(1, para.Create_File_Para(path));
        assertTrue(para.Exist(path));
        assertTrue(para.get_Fich_XML(path));

        // The bytes are captured before the read, so the next assertion can show that
        // Read_File_Para leaves the file untouched.
        byte[] written = Files.readAllBytes(new File(path).toPath());
        Objet_Parametrage s = para.Read_File_Para(path);
        assertArrayEquals("read must not rewrite the file", written, Files.readAllBytes(new File(path).toPath()));
        // The default exercice is the current year, as yyyy.
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), s.getInfo_General().getExercice());
        assertEquals(1000, s.getParametrage().getLimit());
        assertEquals("0;9;19", s.getParametrage().getTaux_TVA());
        assertEquals("01 | CAISSE PRINCIPALE", s.getParametrage().getCaisse_principal());
        assertEquals("C:\\IDWEB\\IDCOMS\\Report", s.getReport().getChemin_Sauvgarde());

        Map<String, String> keys = keys();
        // Each value reads lib_var|lib_bool; only isReferenceComplet holds its setting in the
        // flag, as 1, with an empty text.
        assertEquals(4, keys.size());
        assertEquals("CMP|0", keys.get("Prix_Vente"));
        assertEquals("1|0", keys.get("prix_vente_facture_achat"));
        assertEquals("|0", keys.get("is_prix_vente_facture_achat"));
        // the file says Referencier_Qte_Complet true, and so does the table
        assertTrue(s.getParametrage().isReferencier_Qte_Complet());
        assertEquals("|1", keys.get("isReferenceComplet"));
    }

    @Test
    public void nextYearsFileKeepsTheSettingsWithTheNewExercice() throws Exception {
        String before = path("2030");
        String next = path("2031");
        para.Create_File_Para(before);
        Objet_Parametrage s = para.Read_File_Para(before);
        s.getInfo_General().setRaison_Social("Societe H7");
        s.getParametrage().setLimit(250);
        // The changed name and limit are saved into the source so the copy can be seen to carry
        // them.
        para.Enregistrer(s, before);

        // The three-argument form copies before into next and changes only the exercice, to 2031;
        // the source keeps its own exercice.
        assertEquals(1, para.Create_File_Para(next, before, "2031"));
        Objet_Parametrage n = para.Read_File_Para(next);
        assertEquals("2031", n.getInfo_General().getExercice());
        assertEquals("Societe H7", n.getInfo_General().getRaison_Social());
        assertEquals(250, n.getParametrage().getLimit());
        assertEquals(s.getInfo_General().getExercice(), para.Read_File_Para(before).getInfo_General().getExercice());
    }

    @Test
    public void enregistrerAndChangeFileParaWriteWhatTheyAreGiven() throws Exception {
        String path = path("save");
        para.Create_File_Para(path);
        Objet_Parametrage s = para.Read_File_Para(path);
        // After changeAll no field holds the value it was read with, so a field that Enregistrer
        // drops would come back with its old value and fail.
        changeAll(s);
        assertEquals(1, para.Enregistrer(s, path));
        assertSame(s, para.Read_File_Para(path));

        s = para.Read_File_Para(path);
        changeAll(s);
        // Prix_Vente gets a known text so its table key can be checked exactly.
        s.getParametrage().setPrix_Vente("Prix 2");
        // Change_File_Para writes the file and also carries Prix_Vente, the purchase-invoice sale
        // price and the complete-reference flag into parametre.
        assertEquals(1, para.Change_File_Para(path, s));
        assertSame(s, para.Read_File_Para(path));
        Map<String, String> keys = keys();
        assertEquals("Prix 2|0", keys.get("Prix_Vente"));
        assertEquals(s.getParametrage().getFacture_achat_prix_vente() + "|0", keys.get("prix_vente_facture_achat"));
        assertEquals("|" + (s.getParametrage().isReferencier_Qte_Complet() ? 1 : 0), keys.get("isReferenceComplet"));

        // Each setter is tried both ways, because changeAll may have left either value; the other
        // settings, such as the company name, must survive.
        para.set_Qte_Null(false, path);
        para.set_para_Situation_filtre_date_Bon_Reg(false, path);
        Objet_Parametrage r = para.Read_File_Para(path);
        assertFalse(r.getParametrage().isQte_Null());
        assertFalse(r.getParametrage().isFiltre_date_Bon_Reg());
        para.set_Qte_Null(true, path);
        para.set_para_Situation_filtre_date_Bon_Reg(true, path);
        r = para.Read_File_Para(path);
        assertTrue(r.getParametrage().isQte_Null());
        assertTrue(r.getParametrage().isFiltre_date_Bon_Reg());
        assertEquals(s.getInfo_General().getRaison_Social(), r.getInfo_General().getRaison_Social());
    }

    @Test
    public void setQteNullWritesTheSettingIntoAFileWithoutIt() throws Exception {
        String path = path("noqte");
        para.Create_File_Para(path);
        File f = new File(path);
        // The Qte_Null element is cut out, so the setter has to add it rather than replace it.
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll("<Qte_Null>[^<]*</Qte_Null>", "").getBytes("UTF-8"));
        para.set_Qte_Null(false, path);
        assertFalse(para.Read_File_Para(path).getParametrage().isQte_Null());
    }

    @Test
    public void anUnreadableFileIsRebuiltWithTheDefaultsAndThoseAreRead() throws Exception {
        String path = path("broken");
        // A truncated document that does not parse.
        Files.write(new File(path).toPath(), "<PARAMETRAGE><Parametre>".getBytes());
        // The read returns the defaults; the second read, equal to the first, shows the file was
        // rewritten with them.
        Objet_Parametrage s = para.Read_File_Para(path);
        assertEquals(1000, s.getParametrage().getLimit());
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), s.getInfo_General().getExercice());
        assertEquals("C:\\IDWEB\\IDCOMS\\Report", s.getReport().getChemin_Sauvgarde());
        assertSame(s, para.Read_File_Para(path));
    }

    @Test
    public void aFileWithOneBadValueIsKeptAsItIs() throws Exception {
        String path = path("badvalue");
        para.Create_File_Para(path);
        Objet_Parametrage s = para.Read_File_Para(path);
        s.getInfo_General().setRaison_Social("Sarl Atlas");
        assertEquals(1, para.Change_File_Para(path, s));
        File f = new File(path);
        // Only limit is emptied, which leaves a well-formed file with one unreadable number.
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll("<limit>[^<]*</limit>", "<limit></limit>");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        // The other values are still read, and the file text stays exactly as written, so the file
        // is not rebuilt with defaults.
        assertEquals("Sarl Atlas", para.Read_File_Para(path).getInfo_General().getRaison_Social());
        assertEquals(text, new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }
}
