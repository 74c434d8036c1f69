/*
 * Checks over RMI how bk, a Connexion_Remote, makes, finds and drops company databases and opens
 * and closes sessions on them. The results are inspected through the test's own JDBC connection
 * from StartedServer.sql(). count and tables read schema counts, and sessions lists the connection
 * ids open on a database. The session test snapshots those ids before and after each call, then
 * polls until the closed ones disappear.
 */
package Connexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Service.Base_Donnees_Remote;
import Service.Famille_Remote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** bk: company databases and sessions. */
public class CompanyDatabaseTest {

    /**
     * Binds db to the query's single placeholder and reads column one of the first row. It suits
     * COUNT(*) queries, which give exactly one row even when nothing matches, so the result of
     * rs.next() is not checked.
     */
    private static int count(String sql, String db) throws Exception {
        try (Connection c = StartedServer.sql()) {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, db);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Counts the tables of schema db. For a schema that does not exist it gives 0, which
     * lookAtDatabasesAndDropOne relies on after Delete.
     */
    private static int tables(String db) throws Exception {
        return count("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?", db);
    }

    @Test
    public void cnCreatesTablesAndTriggersAndRefusesAnExistingName() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        String db = StartedServer.newCompany("company");
        // A fresh company from cn carries more than 60 tables and more than 10 triggers, and its
        // parametre table holds CMP under Prix_Vente.
        assertTrue(tables(db) > 60);
        assertTrue(count("SELECT COUNT(*) FROM information_schema.triggers WHERE trigger_schema = ?", db) > 10);
        try (Connection c = StartedServer.sql()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT lib_var FROM `" + db + "`.parametre WHERE ID = 'Prix_Vente'");
            assertTrue(rs.next());
            assertEquals("CMP", rs.getString(1));
        }
        // cn refuses a name that is already taken, in upper case as well, so its name check
        // ignores case.
        assertFalse(bk.cn(db));
        assertFalse(bk.cn(db.toUpperCase()));
        // an '_' in the name is no wildcard: db + "x1" does not stand in the way of db + "_1"
        try (Connection c = StartedServer.sql()) {
            // Dropping db_1 rules out a leftover from an earlier run, and db + x1 is made so that
            // it exists while cn checks db + _1.
            c.createStatement().executeUpdate("DROP DATABASE IF EXISTS `" + db + "_1`");
            c.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS `" + db + "x1`");
        }
        assertTrue(bk.cn(db + "_1"));
        // Both databases are dropped through bk so that the next run starts clear.
        bk.Delete(db + "_1");
        bk.Delete(db + "x1");

        // Create_Database is a second way to build a company and also yields more than 60 tables.
        // The name is dropped first for the same leftover reason.
        String other = db + "_cd";
        try (Connection c = StartedServer.sql()) {
            c.createStatement().executeUpdate("DROP DATABASE IF EXISTS `" + other + "`");
        }
        bk.Create_Database(other);
        assertTrue(bk.isExistDataBase(other));
        assertTrue(tables(other) > 60);
        bk.Delete(other);
    }

    /** Ids of the MariaDB connections open on db. */
    private static Set<Long> sessions(String db) throws Exception {
        // Each id comes from information_schema.processlist, filtered to the connections whose
        // current database is db.
        Set<Long> ids = new HashSet<>();
        try (Connection c = StartedServer.sql()) {
            PreparedStatement ps = c.prepareStatement("SELECT id FROM information_schema.processlist WHERE db = ?");
            ps.setString(1, db);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        }
        return ids;
    }

    /** Whether the connections ids leave the server within a few seconds (a close is not seen at once). */
    private static boolean closed(String db, Set<Long> ids) throws Exception {
        // Polls at most 50 times with 100 ms between checks, about 5 seconds in all. retainAll
        // keeps only those given ids that are still open.
        for (int i = 0; i < 50; i++) {
            Set<Long> open = sessions(db);
            open.retainAll(ids);
            if (open.isEmpty()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void connectGivesASessionThatDeconnecteBaseClosesAndForgets() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        String db = StartedServer.newCompany("company");
        // bk16 opens sessions of its own; their names must not be those bk gives next
        String m0 = bk.connect(db);
        bk.Deconnecte_base(m0);
        Base_Donnees_Remote bases = StartedServer.lookup("bk16");
        // substring(4) skips the four letters of user, so user5 gives 5 + 3 = 8 calls of
        // tester_base.
        for (int i = Integer.parseInt(m0.substring(4)) + 3; i > 0; i--) {
            bases.tester_base();
        }
        // Each snapshot taken before a connect isolates what that connect alone opened: s1 is what
        // m1 added, and s2 is what m2 added beyond s1.
        Set<Long> before = sessions(db);
        String m1 = bk.connect(db);
        Set<Long> s1 = sessions(db);
        s1.removeAll(before);
        String m2 = bk.connect(db);
        Set<Long> s2 = sessions(db);
        s2.removeAll(before);
        s2.removeAll(s1);
        // Each connect must get a distinct user-plus-digits name and exactly one new server
        // connection.
        assertTrue(m1, m1.matches("user\\d+"));
        assertNotEquals(m1, m2);
        assertEquals(1, s1.size());
        assertEquals(1, s2.size());

        Famille_Remote familles = StartedServer.lookup("bk7");
        // m2 and db fill the machine and NB slots, and bk7 answers 1 for the single family added
        // through that session.
        assertEquals(1, familles.Ajouter(m2, "F7", "M1", "Epices", db, "1"));
        // Closing m1 must end its one connection within the polling window and leave the
        // connection of m2 open.
        bk.Deconnecte_base(m1);
        assertTrue(closed(db, s1));
        assertTrue(sessions(db).containsAll(s2));
        // the other session still works after m1 is closed, and closing m1 again changes nothing
        assertEquals("Epices", familles.get_Famille(m2, "F7", db).getLibelle());
        bk.Deconnecte_base(m1);
        assertTrue(sessions(db).containsAll(s2));
        // m2 is closed last, so each session's closing is checked on its own.
        bk.Deconnecte_base(m2);
        assertTrue(closed(db, s2));
    }

    @Test
    public void lookAtDatabasesAndDropOne() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        String db = StartedServer.newCompany("company");
        // isExistDataBase ignores case, as cn does, and answers false for a name that was never
        // made.
        assertTrue(bk.isExistDataBase(db));
        assertTrue(bk.isExistDataBase(db.toUpperCase()));
        assertFalse(bk.isExistDataBase(db + "_none"));
        // A company made by cn is reported as neither Comptabilite nor Paie, and a missing
        // database gets the empty string.
        String kind = bk.isBasePourAutreLogiciel(db);
        assertFalse(kind, kind.contains("Comptabilite") || kind.contains("Paie"));
        assertEquals("", bk.isBasePourAutreLogiciel(db + "_none"));
        // path_par_defaut ends with a backslash, and getList_PAth with an empty string yields
        // exactly one path.
        assertTrue(bk.path_par_defaut().endsWith("\\"));
        List<String> paths = bk.getList_PAth("");
        assertEquals(1, paths.size());

        // After Delete the schema is gone both as bk sees it and in information_schema, where
        // tables counts 0.
        bk.Delete(db);
        assertFalse(bk.isExistDataBase(db));
        assertEquals(0, tables(db));
    }
}
