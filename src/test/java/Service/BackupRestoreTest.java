/*
 * Drives bk16 through backup, restore, and delete with backup of a company built by company(),
 * which holds one family and a settings XML. The dump is checked for tables, rows and settings but
 * must hold no triggers. A restore into a server missing both the database and the XML must bring
 * back the family, the settings and the triggers. Files are located by the same backslash-joined
 * strings the services receive.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Partie_Info_General;
import QuaroRo.Partie_Report;
import QuaroRo.Partie_parametrage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.Test;

import static org.junit.Assert.*;

/** bk16 backs up, restores and deletes a company through the stand-in of the Windows tools (stubs/windows-host). */
public class BackupRestoreTest {

    /**
     * Windows-style folders handed to bk16 and bk3 as plain strings. deleteWithBackup finds its
     * dump in the working directory under a name that spells out this whole path, so backslashes
     * there act as ordinary characters, not separators.
     */
    static final String DATA = "C:\\IDWEB\\IDCOMS\\Data", SAUV = "C:\\IDWEB\\IDCOMS\\Sauvegarde";

    /** A company holding a family and its settings XML, as the client leaves it. */
    static String company(Connexion_Remote bk) throws Exception {
        String db = StartedServer.newCompany("backup");
        Famille_Remote bk7 = StartedServer.lookup("bk7");
        // The connect session serves only this one Ajouter call, and the empty third string fills
        // the CodeM slot.
        assertEquals(1, bk7.Ajouter(bk.connect(db), "F1", "", "Fruits", db, "1"));
        Objet_Parametrage p = new Objet_Parametrage();
        p.setInfo_General(new Partie_Info_General());
        p.getInfo_General().setRaison_Social("H12 SARL");
        p.setParametrage(new Partie_parametrage());
        p.setReport(new Partie_Report());
        Para_Coms_Remote bk3 = StartedServer.lookup("bk3");
        // The settings file is named after the database and placed in DATA, the path at which the
        // restore is later expected to recreate it.
        assertEquals(1, bk3.Enregistrer(p, DATA + "\\" + db + ".xml"));
        return db;
    }

    static boolean exists(String db) throws Exception {
        try (Connection c = StartedServer.sql()) {
            return c.createStatement().executeQuery("SHOW DATABASES LIKE '" + db + "'").next();
        }
    }

    @Test
    public void backupThenRestoreIntoAFreshServer() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        Base_Donnees_Remote bk16 = StartedServer.lookup("bk16");
        String db = company(bk);
        String file = SAUV + "\\" + db + ".sql";
        // Sauvegarder_base answers the string TRUE, and the dump lands at the folder argument with
        // .sql appended.
        assertEquals("TRUE", bk16.Sauvegarder_base(db, SAUV + "\\" + db, DATA, "", 0));
        String dump = Files.readString(new File(file).toPath());
        // The dump must be at least 10 * 1024 = 10240 bytes and hold the famille table, the Fruits
        // row and the settings XML, but no trigger definitions.
        assertTrue(new File(file).length() >= 10 * 1024);
        assertTrue(dump.contains("CREATE TABLE `famille`") && dump.contains("'Fruits'"));
        assertTrue(dump.contains("<Raison_Social>H12 SARL</Raison_Social>"));
        assertFalse(dump.contains("CREATE TRIGGER") || dump.contains("DELIMITER"));

        // a folder that cannot be made: the backup goes to the Report folder instead
        assertEquals("TRUE", bk16.Sauvegarder_base(db, "/dev/null/x\\" + db, DATA, "", 0));
        assertTrue(new File("C:\\IDWEB\\IDCOMS\\Report\\" + db + ".sql").length() >= 10 * 1024);

        // a fresh server state: neither the database nor its settings are left
        try (Connection c = StartedServer.sql()) {
            // The restore therefore has to rebuild both the database and its settings from the
            // dump file alone.
            c.createStatement().executeUpdate("DROP DATABASE `" + db + "`");
        }
        new File(DATA + "\\" + db + ".xml").delete();
        // GetName_DB_File reads the database name back out of the dump, and Restaurer answers
        // CREATE when it makes the database.
        assertEquals(db, bk16.GetName_DB_File(file));
        assertEquals("CREATE", bk16.Restaurer(DATA, db, DATA, file));
        Famille_Remote bk7 = StartedServer.lookup("bk7");
        assertEquals("Fruits", bk7.get_Famille(bk.connect(db), "F1", db).getLibelle());
        Para_Coms_Remote bk3 = StartedServer.lookup("bk3");
        assertEquals("H12 SARL", bk3.Read_File_Para(DATA + "\\" + db + ".xml").getInfo_General().getRaison_Social());
        // The dump holds no triggers, so a count above 0 shows that the restore adds them itself.
        try (Connection c = StartedServer.sql()) {
            ResultSet rs = c.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM information_schema.TRIGGERS WHERE TRIGGER_SCHEMA='" + db + "'");
            rs.next();
            assertTrue("triggers rebuilt", rs.getInt(1) > 0);
        }
        // restoring over an existing company refuses
        assertEquals("EXISTS " + db, bk16.Restaurer(DATA, db, DATA, file));
    }

    @Test
    public void deleteWithBackup() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        Base_Donnees_Remote bk16 = StartedServer.lookup("bk16");
        String db = company(bk);
        // Each quadruple backslash in the literal is one literal backslash in the regex. A match
        // is the full Sauvegarde path, then db, then four underscore-led two-digit groups and
        // .sql, for example backup_3_12_34_56_78.sql. db from newCompany is lowercase letters,
        // digits and _, so it holds no regex metacharacters.
        java.io.FilenameFilter datedBackup = (d, n) -> n.matches("C:\\\\IDWEB\\\\IDCOMS\\\\Sauvegarde\\\\" + db + "_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.sql");
        // Clearing earlier matches lets the length check below see only this run's file.
        for (File old : new File(".").listFiles(datedBackup)) {
            old.delete(); // left by an earlier run
        }
        // Supprimer_base must answer true, drop the database, leave exactly one dump holding the
        // family row and the settings, and remove the settings XML.
        assertTrue(bk16.Supprimer_base(db, SAUV, DATA, DATA));
        assertFalse(exists(db));
        String[] dated = new File(".").list(datedBackup);
        assertEquals(1, dated.length);
        String dump = Files.readString(new File(dated[0]).toPath());
        assertTrue(dump.contains("'Fruits'") && dump.contains("H12 SARL"));
        assertFalse(new File(DATA + "\\" + db + ".xml").exists());
    }
}
