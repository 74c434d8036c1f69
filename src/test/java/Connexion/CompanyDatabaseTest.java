package Connexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Service.Famille_Remote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** bk: company databases and sessions (issue 7, jobs 1, 2, 4, 5). */
public class CompanyDatabaseTest {

    private static int count(String sql, String db) throws Exception {
        try (Connection c = StartedServer.sql()) {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, db);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    private static int tables(String db) throws Exception {
        return count("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?", db);
    }

    @Test
    public void cnCreatesTablesAndTriggersAndRefusesAnExistingName() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        String db = StartedServer.newCompany("h7cn");
        assertTrue(tables(db) > 60);
        assertTrue(count("SELECT COUNT(*) FROM information_schema.triggers WHERE trigger_schema = ?", db) > 10);
        try (Connection c = StartedServer.sql()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT lib_var FROM `" + db + "`.parametre WHERE ID = 'Prix_Vente'");
            assertTrue(rs.next());
            assertEquals("CMP", rs.getString(1));
        }
        assertFalse(bk.cn(db));
        assertFalse(bk.cn(db.toUpperCase()));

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

    @Test
    public void connectGivesASessionThatDeconnecteBaseClosesAndForgets() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        String db = StartedServer.newCompany("h7cn");
        Set<Long> before = sessions(db);
        String m1 = bk.connect(db);
        Set<Long> s1 = sessions(db);
        s1.removeAll(before);
        String m2 = bk.connect(db);
        Set<Long> s2 = sessions(db);
        s2.removeAll(before);
        s2.removeAll(s1);
        assertTrue(m1, m1.matches("user\\d+"));
        assertNotEquals(m1, m2);
        assertEquals(1, s1.size());
        assertEquals(1, s2.size());

        Famille_Remote familles = StartedServer.lookup("bk7");
        assertEquals(1, familles.Ajouter(m2, "F7", "M1", "Epices", db, "1"));
        bk.Deconnecte_base(m1);
        assertFalse(sessions(db).containsAll(s1));
        assertTrue(sessions(db).containsAll(s2));
        // the other session still works after m1 is closed, and closing m1 again changes nothing
        assertEquals("Epices", familles.get_Famille(m2, "F7", db).getLibelle());
        bk.Deconnecte_base(m1);
        assertTrue(sessions(db).containsAll(s2));
        bk.Deconnecte_base(m2);
        assertFalse(sessions(db).containsAll(s2));
    }

    @Test
    public void lookAtDatabasesAndDropOne() throws Exception {
        Connexion_Remote bk = StartedServer.lookup("bk");
        String db = StartedServer.newCompany("h7cn");
        assertTrue(bk.isExistDataBase(db));
        assertTrue(bk.isExistDataBase(db.toUpperCase()));
        assertFalse(bk.isExistDataBase(db + "_none"));
        String kind = bk.isBasePourAutreLogiciel(db);
        assertFalse(kind, kind.contains("Comptabilite") || kind.contains("Paie"));
        assertEquals("", bk.isBasePourAutreLogiciel(db + "_none"));
        assertTrue(bk.path_par_defaut().endsWith("\\"));
        List<String> paths = bk.getList_PAth("");
        assertEquals(1, paths.size());

        bk.Delete(db);
        assertFalse(bk.isExistDataBase(db));
        assertEquals(0, tables(db));
    }
}
