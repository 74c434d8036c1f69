/*
 * Builds a fresh company for the payment tests and gives them raw SQL access to it. The
 * constructor creates the schema, opens a remote connection whose handle is kept in machine, and
 * inserts customer C1. document, sql and number then work on that schema over a plain JDBC
 * connection. payment builds a Reglement for C1 in the form the remote payment calls take.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Reglement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Test support for the payment tests: a company with customer C1 and saved documents written in SQL. */
public final class PaymentFixture {

    /**
     * Schema name of the company; every SQL helper switches to it before running its statements.
     */
    public final String db;
    /**
     * Handle returned by connect, passed as the first argument of the remote calls.
     */
    public final String machine;

    public PaymentFixture(String prefix) throws Exception {
        db = StartedServer.newCompany(prefix);
        machine = StartedServer.<Connexion_Remote>lookup("bk").connect(db);
        sql("INSERT INTO client (Client_Code, Raison) VALUES ('C1', 'Client Un')");
    }

    /** A saved document header (code, type_mvt, type_bon, date yyyy-MM-dd, TTC) of customer C1. */
    public void document(String code, String mvt, String bon, String date, double ttc) throws Exception {
        // Values are pasted into the statement text, so date must already be yyyy-MM-dd. TTC and
        // TTC_FIX both take ttc, and the store is always 01.
        sql("INSERT INTO entete_mvts (Code, Magasin_Code, Code_FC, Type_mvt, Type_bon, Date, TTC, TTC_FIX, Libelle_Client) VALUES ('"
                + code + "', '01', 'C1', '" + mvt + "', '" + bon + "', '" + date + "', " + ttc + ", " + ttc + ", 'Client Un')");
    }

    public void sql(String... updates) throws Exception {
        try (Connection c = StartedServer.sql(); Statement st = c.createStatement()) {
            // Each call takes its own connection and selects the company schema, so the statements
            // can name tables without a schema prefix.
            st.execute("USE `" + db + "`");
            for (String u : updates) {
                st.executeUpdate(u);
            }
        }
    }

    public double number(String query) throws Exception {
        try (Connection c = StartedServer.sql(); Statement st = c.createStatement()) {
            st.execute("USE `" + db + "`");
            ResultSet rs = st.executeQuery(query);
            // Returns NaN rather than 0 when the query gives no row, so an empty result cannot
            // pass for a zero count.
            return rs.next() ? rs.getDouble(1) : Double.NaN;
        }
    }

    /** A payment of C1 as the client sends it, dates as SQL literals. */
    public static Reglement payment(String doc, String mvt, String bon, double amount, String mode, String date) {
        Reglement r = new Reglement();
        r.setCode_facture(doc);
        r.setFc_code("C1");
        r.setType_mvt(mvt);
        r.setType_bon(bon);
        r.setMontant_reg(amount);
        r.setMod_reg(mode);
        r.setId_Bnk("01");
        // Date_reg and Heure carry their own single quotes as SQL literals, while Date_saisi is a
        // plain yyyy-MM-dd HH:mm:ss string.
        r.setDate_reg("'" + date + "'");
        r.setHeure("'10:00:00'");
        r.setCode_piece("");
        r.setBanque_client("");
        r.setDate_echeance_date("");
        r.setType_Reg("");
        r.setUser_name("admin");
        r.setMachine("poste1");
        r.setDate_saisi(date + " 10:00:00");
        return r;
    }
}
