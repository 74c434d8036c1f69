package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Famille;
import QuaroRo.Produit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;

/** A fresh company with a session and three products P1..P3 (and customers C1, C2) for each test class. */
public abstract class CatalogueCase {

    static String db, machine;

    @BeforeClass
    public static void company() throws Exception {
        db = StartedServer.newCompany("cataloguecase");
        machine = StartedServer.<Connexion_Remote>lookup("bk").connect(db);
        for (String p : new String[]{"P1", "P2", "P3"}) {
            sql("INSERT INTO DB.produit (Code, Libelle) VALUES ('" + p + "', 'Article " + p + "')");
        }
        for (String c : new String[]{"C1", "C2"}) {
            sql("INSERT INTO DB.client (Client_Code, Raison) VALUES ('" + c + "', 'Client " + c + "')");
        }
    }

    /** Runs a statement on the company (DB. stands for its name), as the old MySQL mode of the server allows. */
    static void sql(String statement) throws Exception {
        try (Connection c = StartedServer.sql(); Statement st = c.createStatement()) {
            st.executeUpdate(statement.replace("DB.", db + "."));
        }
    }

    /** The first column of the first row, or null. */
    static String one(String query) throws Exception {
        try (Connection c = StartedServer.sql(); ResultSet rs = c.createStatement().executeQuery(query.replace("DB.", db + "."))) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The sorted codes of a list of records or products. */
    static List<String> codes(List<?> list) {
        return list.stream().map(o -> o instanceof Famille ? ((Famille) o).getCode() : ((Produit) o).getCode()).sorted().collect(Collectors.toList());
    }
}
