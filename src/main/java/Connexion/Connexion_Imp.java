/*
 * Runs the server side of an RMI service that opens MySQL connections on the local server, builds
 * and seeds the shared client login database and per-dossier business databases, and finds, checks
 * or drops those databases. Callers either take short-lived connections from connect1 and close
 * them themselves, or register a session through connect or getCnx2. Registering stores the
 * connection in the static lis_client list under a generated "userN" name, which executerRequete,
 * getCnx2 and Deconnecte_base later look up. Creating a dossier goes through cn or Create_Database
 * into addTable, which drops and recreates every business table and inserts its seed rows. The
 * static fields cnx1, st1, st2, compteur, lis_client and path_source are one copy shared by every
 * instance, while most methods here are synchronized on the instance.
 */
package Connexion;

import QuaroRo.OBJ_Connexion;

import Outils.Format;

import Service.Base_Donnees_Remote;
import Service.Recalculer_BD_Imp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The UnicastRemoteObject constructor exports each instance, so it can take RMI calls as soon as
 * it is built. Synchronized methods lock only this instance, while every field marked static is a
 * single copy for the whole JVM and is seen by all instances alike.
 */
public class Connexion_Imp extends UnicastRemoteObject implements Connexion_Remote {

    /**
     * Counter appended to "user" to name each registered session. connect and getCnx2 read it and
     * then increment it, so on a fresh JVM the first session is "user0", the next "user1", and so
     * on. Nothing in this class resets or lowers it, so a name freed by Deconnecte_base is not
     * handed out again.
     */
    static int compteur = 0;
    /**
     * Connection to the client database, opened by connectClient and closed by closeCnx1. Because
     * it is static, the getter and setter below read and replace one value for the whole JVM, not
     * a value per instance.
     */
    public static Connection cnx1;
    /**
     * Statement created on cnx1 by connectClient; it is usable only while cnx1 stays open.
     */
    public static Statement st1;
    /**
     * Statement used only by Delete, which replaces it on each call with one from a fresh
     * server-level connection and closes that connection before returning.
     */
    public static Statement st2;
    /**
     * Registry of open sessions, each entry pairing a generated user name with its connection.
     * connect and getCnx2 append entries, Deconnecte_base closes and removes them, and lookups go
     * through indexOf, so matching depends on OBJ_Connexion's equals. Insertion order matters,
     * because getCnx2 falls back to the entry at index 0 when a name is not found.
     */
    public static List<OBJ_Connexion> lis_client = new ArrayList<>();
    Base_Donnees_Remote stub_BD;
    /**
     * Receives every exception this class catches, through Rapport_Erreur, before the stack trace
     * is printed.
     */
    Format help = new Format();

    /**
     * Calling the UnicastRemoteObject constructor exports this object on an anonymous port; a
     * RemoteException here means the export failed and the object cannot serve calls.
     */
    public Connexion_Imp() throws RemoteException {
        super();
    }

    /**
     * Returns the statement connectClient stored in st1; it stays null until connectClient has
     * succeeded once.
     */
    public synchronized Statement getSt1() throws RemoteException {
        return st1;
    }

    /**
     * Writes the static st1 through this, so the new statement is seen by every instance and by
     * getSt1; the old statement is not closed.
     */
    public synchronized void setSt1(Statement st1) throws RemoteException {
        this.st1 = st1;
    }

    /**
     * Returns the shared client-database connection: null before connectClient succeeds, and still
     * the same non-null but closed object after closeCnx1.
     */
    @Override
    public synchronized Connection getCnx1() throws RemoteException {
        return cnx1;
    }

    /**
     * Replaces the shared client-database connection without closing the previous one and without
     * rebuilding st1, so st1 may still belong to the old connection; the caller remains
     * responsible for the connection it passes in.
     */
    @Override
    public synchronized void setCnx1(Connection cnx) throws RemoteException {
        this.cnx1 = cnx;
    }

    /**
     * Hands out the live session list itself, without the instance lock, so any change made
     * through the returned list skips the synchronized methods that also read and write it.
     */
    public static List<OBJ_Connexion> getLis_client() {
        return lis_client;
    }

    /**
     * Swaps in a whole new session list; connections held by entries of the previous list stay
     * open unless something else closes them, and getCnx2 and Deconnecte_base then see only the
     * new entries.
     */
    public static void setLis_client(List<OBJ_Connexion> lis_client) {
        Connexion_Imp.lis_client = lis_client;
    }

    /**
     * Closes the shared client-database connection but leaves the field pointing at the closed
     * object. If cnx1 was never opened, the resulting exception lands in the catch below and is
     * reported like any other failure.
     */
    @Override
    public synchronized void closeCnx1() throws RemoteException {
        try {
            cnx1.close();
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        }
    }

    /**
     * Ends one registered session. It builds a probe holding the given user name, finds the
     * matching entry through indexOf, closes that entry's connection when it has one, and removes
     * the entry by its index. When no entry matches, indexOf yields -1, lis_client.get(-1) throws,
     * and the catch reports it, leaving the list unchanged. Example: with user0 and user1
     * registered, Deconnecte_base("user1") closes user1's connection and leaves only user0 in the
     * list.
     */
    @Override
    public synchronized void Deconnecte_base(String machine) throws RemoteException {
        try {
            // The probe carries only the user name and a null connection, so which entry counts as
            // the same session rests entirely on what OBJ_Connexion's equals compares.
            OBJ_Connexion ob = new OBJ_Connexion();
            ob.setUser(machine);
            ob.setCnx2(null);
            int index = lis_client.indexOf(ob);
            Connection con = lis_client.get(index).getCnx2();
            // An entry may hold a null connection; it is skipped here so that the removal below
            // still takes place for that entry.
            if (con != null) {
                con.close();
            }
            lis_client.remove(index);
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens the JVM-wide connection to the client database and its statement st1, replacing any
     * earlier cnx1 without closing it. The URL names the client database, so that database must
     * already exist, which Cient_Database ensures. On failure the exception is reported and
     * swallowed, and cnx1 and st1 keep whatever values they had before, possibly null.
     */
    @Override
    public synchronized void connectClient() throws RemoteException {
        try {
            // Loading the class registers the MySQL driver with DriverManager. The URL options ask
            // for UTF-8 character encoding and automatic reconnection, and
            // jdbcCompliantTruncation=false keeps the driver from raising an error when a written
            // value is truncated; the same options recur on most connections in this class.
            Class.forName("com.mysql.jdbc.Driver");
            cnx1 = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/client?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
            st1 = cnx1.createStatement();
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        }
    }

    /**
     * Creates the client database when it is missing, with the utf8 character set, then builds its
     * tables through addClient. Any failure along the way is reported and swallowed, so no
     * exception reaches the RMI caller, and a failed CREATE skips addClient altogether.
     */
    @Override
    public synchronized void Cient_Database() throws RemoteException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            // The URL names no database because the client database may not exist yet;
            // try-with-resources closes this statement and connection before addClient opens its
            // own connection to the new database.
            try (Connection cnx = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
                    Statement st = cnx.createStatement()) {
                st.executeUpdate("CREATE DATABASE IF NOT EXISTS client CHARACTER SET utf8 COLLATE utf8_general_ci;");
            }
            // Runs even when the database already existed, because addClient creates only missing
            // tables and seeds users only into an empty authentification table.
            addClient();
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the client database holds its three login tables, seeds default users on a first
     * run and adds the procedure column where it is missing. Every CREATE uses IF NOT EXISTS and
     * the seed block runs only on an empty authentification table, so repeated calls leave
     * existing users untouched. It works on a fresh connection from connect1 closed by
     * try-with-resources, and any failure is reported and swallowed, so a partly built schema
     * raises nothing to the caller.
     */
    @Override
    public synchronized void addClient() throws RemoteException {
        try (Connection cn = connect1("Client");
                Statement str = cn.createStatement()) {

            // Login table keyed on User_Name, so each user name appears once; it uses the MyISAM
            // engine, unlike the InnoDB engine of acces_base below.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS Authentification ("
                    + "\n"
                    + "  User_Name varchar(50) NOT NULL,"
                    + "\n"
                    + "  PassWord varchar(50) NOT NULL,"
                    + "\n"
                    + "  Question varchar(50) NOT NULL,"
                    + "\n"
                    + "  Admin varchar(50) NOT NULL,"
                    + "\n"
                    + "   PRIMARY KEY (User_Name)"
                    + "\n"
                    + ")  ENGINE=MyISAM DEFAULT CHARSET=utf8 ;");

            // Per-user settings keyed on User_Name like authentification, so the two tables pair
            // up one to one by name. Most columns are NOT NULL without a default, so every insert
            // must supply them, as the seed inserts below do; only Operatrice, Prix_Inf_Cmp,
            // procedure and masquer_pv have defaults.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS authentification_detaille ("
                    + "\n"
                    + "  User_Name varchar(50) NOT NULL,"
                    + "\n"
                    + "  Fichier varchar(50) NOT NULL,"
                    + "\n"
                    + "  Tennue_Stock varchar(50) NOT NULL,"
                    + "\n"
                    + "  Gestion_Achat varchar(50) NOT NULL,"
                    + "\n"
                    + "  Gestion_Vente varchar(50) NOT NULL,"
                    + "\n"
                    + "  Contoir varchar(50) NOT NULL,"
                    + "\n"
                    + "  Production varchar(50) NOT NULL,"
                    + "\n"
                    + "  Tresore varchar(50) NOT NULL,"
                    + "\n"
                    + "  Achat varchar(50) NOT NULL,"
                    + "\n"
                    + "  Utilitaire varchar(50) NOT NULL,"
                    + "\n"
                    + "  Charge varchar(50) NOT NULL,"
                    + "\n"
                    + "  Caisse varchar(50) NOT NULL,"
                    + "\n"
                    + "  Parametrage varchar(50) NOT NULL,"
                    + "\n"
                    + "  etat varchar(50) NOT NULL,"
                    + "\n"
                    + "  impor varchar(50) NOT NULL,"
                    + "\n"
                    + "  Prix_achat tinyint(4) NOT NULL,"
                    + "\n"
                    + "  Operatrice tinyint(4) DEFAULT '0',"
                    + "\n"
                    + "  Acces_caisse varchar(50) NOT NULL,"
                    + "  Prix_Inf_Cmp tinyint(4) DEFAULT '0', "
                    + "\n"
                    + "  `procedure` VARCHAR(50) NULL DEFAULT '' , "
                    + "masquer_pv"
                    + " tinyint(4) NULL DEFAULT '0' , "
                    + "\n"
                    + "  PRIMARY KEY (User_Name)"
                    + "\n"
                    + ") ENGINE=MyISAM DEFAULT CHARSET=utf8;");

            // With no primary key, the same User_Name may be listed several times with different
            // base values, and base is text, so long values fit.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS acces_base ("
                    + "\n"
                    + "  User_Name varchar(50) NOT NULL,"
                    + "\n"
                    + "  base text NOT NULL"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // An empty authentification table marks a first run and triggers the seeding below; on
            // any later run the block is skipped, which keeps the seed inserts from clashing with
            // existing primary keys.
            ResultSet res = str.executeQuery("SELECT * FROM authentification");
            if (!res.next()) {
                // Seeds a first user with an empty name and Admin set to true, which MySQL stores
                // in the varchar column as '1'.
                str.executeUpdate("INSERT INTO authentification( User_Name, PassWord, Question, Admin) "
                        + "VALUES ('','','',true)");

                // Each seeded user gets a matching settings row under the same name, with every
                // permission column empty and the numeric flags at '0', since the settings table
                // demands values for its NOT NULL columns.
                str.executeUpdate("INSERT INTO authentification_detaille"
                        + "(User_Name, Fichier, Tennue_Stock, Gestion_Achat, Gestion_Vente, Contoir, Production,"
                        + " Tresore, Achat, Utilitaire, Charge, Caisse, Parametrage, etat, impor, Prix_achat, Operatrice, Acces_caisse, Prix_Inf_Cmp, `procedure`) "
                        + "VALUES ('', '', '', '', '', '', '', '', '', "
                        + "'', '', '', '', '', '', '0', '0', '', '0', '')");

                // A second administrator, idweb, inserted the same way and paired with its own
                // settings row just below.
                str.executeUpdate("INSERT INTO authentification( User_Name, PassWord, Question, Admin) "
                        + "VALUES ('idweb','00','',true)");

                str.executeUpdate("INSERT INTO authentification_detaille"
                        + "(User_Name, Fichier, Tennue_Stock, Gestion_Achat, Gestion_Vente, Contoir, Production,"
                        + " Tresore, Achat, Utilitaire, Charge, Caisse, Parametrage, etat, impor, Prix_achat, Operatrice, Acces_caisse, Prix_Inf_Cmp, `procedure`) "
                        + "VALUES ('idweb', '', '', '', '', '', '', '', '', "
                        + "'', '', '', '', '', '', '0', '0', '', '0', '')");

                // Creates SPLIT_STRING only inside this first-run branch, because CREATE FUNCTION
                // here has no IF NOT EXISTS and would fail once the function exists. It returns
                // the pos-th field of str split on delim. For SPLIT_STRING(',', 'a,b,c', 2),
                // SUBSTRING_INDEX gives 'a,b' for pos and 'a' for pos-1, SUBSTRING from position
                // LENGTH('a')+1 = 2 yields ',b', and REPLACE strips the delimiter, leaving 'b'.
                str.executeUpdate("CREATE FUNCTION client.SPLIT_STRING(delim VARCHAR(12), str VARCHAR(255), pos INT) \n"
                        + "RETURNS VARCHAR(255) DETERMINISTIC\n"
                        + "RETURN\n"
                        + "REPLACE(SUBSTRING(SUBSTRING_INDEX(str, delim, pos),LENGTH(SUBSTRING_INDEX(str, delim, pos-1)) + 1  ),delim, ''    );");

            }

            // Checks for the procedure column apart from table creation, because CREATE TABLE IF
            // NOT EXISTS leaves an existing authentification_detaille unchanged; the pattern has
            // no wildcards, so only that exact column name matches, and the ALTER runs only when
            // it is absent.
            res = str.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'procedure'");
            if (!res.next()) {
                str.executeUpdate("ALTER TABLE client.authentification_detaille   ADD  `procedure` VARCHAR(50) NULL DEFAULT '' ;");
            }
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the connection of the session registered under machine, with two fallbacks. When no
     * session exists, it opens a server-level connection naming no database, registers it under a
     * fresh "userN" name, ignoring the name passed in, and returns it. When sessions exist but
     * none matches, it returns the first registered session's connection. Example: with user0 and
     * user1 registered, getCnx2("user1") returns user1's connection, while getCnx2("user7")
     * returns user0's. If the empty-list branch cannot connect, the failure is reported and null
     * is returned.
     */
    @Override
    public synchronized Connection getCnx2(String machine) throws RemoteException {
        OBJ_Connexion ob = new OBJ_Connexion();
        ob.setUser(machine);
        ob.setCnx2(null);
        Connection con = null;
        if (lis_client.size() == 0) {
            try {
                OBJ_Connexion obj = new OBJ_Connexion();
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
                obj.setCnx2(con);
                // Overwrites the parameter with the generated name; the counter is read before
                // being incremented, so on a fresh JVM this branch stores its session as "user0",
                // and the caller is not told that name.
                machine = "user" + this.compteur;
                this.compteur++;
                obj.setUser(machine);
                lis_client.add(obj);
            } catch (Exception e) {
                help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        } else {
            // indexOf compares through OBJ_Connexion's equals, so which entry counts as a match is
            // decided by that class, not by this method.
            int index = lis_client.indexOf(ob);
            if (index == -1) {
                con = lis_client.get(0).getCnx2();
            } else {
                con = lis_client.get(index).getCnx2();
            }
        }
        return con;
    }

    /** Runs one statement on the session's connection, its values bound in order. */
    public int executerRequete(String machine, String sql, String... params) throws Exception {
        // Takes the session connection from getCnx2, so an unknown machine name runs the statement
        // on the first session's connection, and an empty registry first creates a new
        // server-level session. This method is not synchronized itself; only the lookup inside
        // getCnx2 holds the instance lock, and the statement runs outside it.
        PreparedStatement ps = getCnx2(machine).prepareStatement(sql);
        try {
            // Binds each parameter as a string at positions 1 to n, in order, leaving MySQL to
            // convert types. With sql "UPDATE t SET a=? WHERE b=?" and params "x", "y", the value
            // "x" fills the first marker and "y" the second. A count that does not match the
            // markers makes the driver throw, and that exception reaches the caller.
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            // Returns the affected-row count. The finally block closes the statement even when
            // binding or execution throws, while the connection stays open because it belongs to
            // the registered session.
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Opens a connection to the named database, registers it in lis_client under a new "userN"
     * name and returns that name, which the caller then passes to getCnx2, executerRequete or
     * Deconnecte_base. On a fresh JVM the first call returns "user0" and the next "user1". If
     * loading the driver or connecting fails, the exception is reported, nothing is registered,
     * the counter does not move, and the empty string is returned, so "" signals failure.
     */
    @Override
    public synchronized String connect(String database_name) throws RemoteException {
        String user = "";
        OBJ_Connexion obj = new OBJ_Connexion();
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            // The database name becomes the path of the URL, so the session opens with that
            // database as its default schema for unqualified table names.
            Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database_name + "?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
            obj.setCnx2(con);
            user = "user" + this.compteur;
            this.compteur++;
            obj.setUser(user);
            lis_client.add(obj);
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
           
        }
        return user;
    }

    /**
     * Opens a standalone connection to the named database without registering it, so the caller
     * owns it and must close it, as addClient, addTable and add_special do with
     * try-with-resources. When loading the driver or connecting fails, the exception is reported
     * and null is returned.
     */
    @Override
    public synchronized Connection connect1(String database_name) throws RemoteException {
        Connection cn = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            cn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database_name + "?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return cn;
    }

    /**
     * Creates a new dossier database only when none of that name exists. It returns false if the
     * name is taken or any step fails, and true once the database, its tables from addTable and
     * the call to Triggers_Alone are all done. The server-level connection is closed in finally on
     * every path, including the early return. Since addTable rethrows SQL failures as
     * RemoteException, a failed table build is caught here and turns into false, while the newly
     * created database stays on the server.
     */
    @Override
    public synchronized boolean cn(String nom) throws RemoteException {
        Connection cnx2 = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            // Connects at server level, naming no database, because the target database is the
            // thing being checked and created.
            cnx2 = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
            Statement st = cnx2.createStatement();
            PreparedStatement ps = cnx2.prepareStatement("SHOW DATABASES LIKE ?");
            // Escapes the LIKE wildcards so the name matches literally. Backslash is doubled
            // first, so the backslashes added for '_' and '%' are not doubled again. Example:
            // "ma_base" becomes ma\_base, which matches only ma_base and not maXbase.
            ps.setString(1, nom.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%"));
            ResultSet rs = ps.executeQuery();
            // Any returned row means a database of that name already exists, so nothing is created
            // and false is returned.
            if (rs.next()) {
                return false;
            }
            // quoteIdentifier wraps the name in backticks, so names with spaces or reserved words
            // still form a single identifier in the CREATE.
            st.executeUpdate("CREATE DATABASE IF NOT EXISTS " + quoteIdentifier(nom) + " CHARACTER SET utf8 COLLATE utf8_general_ci;");
            addTable(nom);
            // Runs only after addTable has returned, on the same server-level statement together
            // with the new database name; an exception thrown from it also ends in the catch and
            // yields false.
            new Recalculer_BD_Imp().Triggers_Alone("", nom, st);
            return true;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(cnx2);
        }
    }

    /**
     * Creates the named database and builds its tables, but calls addTable only when the CREATE
     * returns an update count of 1, so whether an existing database gets rebuilt depends on the
     * count the server returns for IF NOT EXISTS. Unlike cn it returns nothing: every failure,
     * including a RemoteException from addTable, is reported and swallowed. The connection is
     * closed in finally whether or not the create succeeded.
     */
    @Override
    public synchronized void Create_Database(String database_name) throws RemoteException {
        Connection cnx2 = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            cnx2 = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?autoReconnect=true&useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
            Statement st = cnx2.createStatement();
            int res = st.executeUpdate("CREATE DATABASE IF NOT EXISTS " + quoteIdentifier(database_name) + " CHARACTER SET utf8 COLLATE utf8_general_ci;");
            if (res == 1) {
                addTable(database_name);
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            closeQuietly(cnx2);
        }
    }

    /**
     * Rebuilds the whole business schema of one dossier database: it drops the listed tables, then
     * recreates each table and inserts its seed rows, so any data those tables held is lost. It
     * works on its own connection from connect1, opened on that database, so table names written
     * without a prefix resolve there. Unlike most methods here, an SQLException is reported and
     * then rethrown as a RemoteException, so the caller learns the build stopped; statements that
     * ran before the failure stay applied.
     */
    @Override
    public synchronized void addTable(String database_name) throws RemoteException {

        try (Connection cn = connect1(database_name);
                Statement str = cn.createStatement()) {
            // cree les Tables 
            database_name = quoteIdentifier(database_name);

            // Each drop is followed by REPAIR TABLE on the same name, run with executeQuery
            // because REPAIR TABLE returns a result set of status rows rather than an update
            // count. Dropping first is what makes the CREATE TABLE IF NOT EXISTS statements below
            // build fresh tables and lets the seed INSERTs run without primary-key clashes.
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .autonum");
            str.executeQuery("REPAIR TABLE " + database_name + " .autonum;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .banques");
            str.executeQuery("REPAIR TABLE " + database_name + " .banques;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .charge");
            str.executeQuery("REPAIR TABLE " + database_name + " .charge;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .charge_import");
            str.executeQuery("REPAIR TABLE " + database_name + " .charge_import;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .charge_produit");
            str.executeQuery("REPAIR TABLE " + database_name + " .charge_produit;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .client");
            str.executeQuery("REPAIR TABLE " + database_name + " .client;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .client__2");
            str.executeQuery("REPAIR TABLE " + database_name + " .client__2;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .collaborateur");
            str.executeQuery("REPAIR TABLE " + database_name + " .collaborateur;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .collaborateur_client");
            str.executeQuery("REPAIR TABLE " + database_name + " .collaborateur_client;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .commandes");
            str.executeQuery("REPAIR TABLE " + database_name + " .commandes;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .compte");
            str.executeQuery("REPAIR TABLE " + database_name + " .compte;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .conditionnement");
            str.executeQuery("REPAIR TABLE " + database_name + " .conditionnement;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .det_charge");
            str.executeQuery("REPAIR TABLE " + database_name + " .det_charge;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .detail_mvts");
            str.executeQuery("REPAIR TABLE " + database_name + " .detail_mvts;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .detail_tmp");
            str.executeQuery("REPAIR TABLE " + database_name + " .detail_tmp;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .entete_mvts");
            str.executeQuery("REPAIR TABLE " + database_name + " .entete_mvts;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .famille");
            str.executeQuery("REPAIR TABLE " + database_name + " .famille;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .reservation");
            str.executeQuery("REPAIR TABLE " + database_name + " .reservation;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .fournisseur");
            str.executeQuery("REPAIR TABLE " + database_name + " .fournisseur;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .inventaire_debut");
            str.executeQuery("REPAIR TABLE " + database_name + " .inventaire_debut;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .inventaire_fin");
            str.executeQuery("REPAIR TABLE " + database_name + " .inventaire_fin;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .lots");
            str.executeQuery("REPAIR TABLE " + database_name + " .lots;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .magasin");
            str.executeQuery("REPAIR TABLE " + database_name + " .magasin;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .model");
            str.executeQuery("REPAIR TABLE " + database_name + " .model;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .nomenclature");
            str.executeQuery("REPAIR TABLE " + database_name + " .nomenclature;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .nomenclature_tmp");
            str.executeQuery("REPAIR TABLE " + database_name + " .nomenclature_tmp;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .nomenclature_sub");
            str.executeQuery("REPAIR TABLE " + database_name + " .nomenclature_sub;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_compte3");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_compte3;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_compte38");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_compte38;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_compte6");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_compte6;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_compte7");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_compte7;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_conditionnement");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_conditionnement;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_famille");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_famille;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_special");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_special;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_import");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_import;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_model");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_model;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_sousfammille");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_sousfammille;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .produit_unite");
            str.executeQuery("REPAIR TABLE " + database_name + " .produit_unite;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .recap_import");
            str.executeQuery("REPAIR TABLE " + database_name + " .recap_import;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .reference");
            str.executeQuery("REPAIR TABLE " + database_name + " .reference;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .reglement");
            str.executeQuery("REPAIR TABLE " + database_name + " .reglement;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .reglement_bon");
            str.executeQuery("REPAIR TABLE " + database_name + " .reglement_bon;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .sous_famille");
            str.executeQuery("REPAIR TABLE " + database_name + " .sous_famille;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .trensfert");
            str.executeQuery("REPAIR TABLE " + database_name + " .trensfert;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .specialite");
            str.executeQuery("REPAIR TABLE " + database_name + " .specialite;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .type");
            str.executeQuery("REPAIR TABLE " + database_name + " .type;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .type_client");
            str.executeQuery("REPAIR TABLE " + database_name + " .type_client;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .unite_mesure");
            str.executeQuery("REPAIR TABLE " + database_name + " .unite_mesure;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .caisses");
            str.executeQuery("REPAIR TABLE " + database_name + " .caisses;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .Echeance");
            str.executeQuery("REPAIR TABLE " + database_name + " .Echeance;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .compte_comptable");
            str.executeQuery("REPAIR TABLE " + database_name + " .compte_comptable;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .historique_detail");
            str.executeQuery("REPAIR TABLE " + database_name + " .historique_detail;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .historique_reglement");
            str.executeQuery("REPAIR TABLE " + database_name + " .historique_reglement;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " . racourccis");
            str.executeQuery("REPAIR TABLE " + database_name + " .racourccis;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .historique_transfert");
            str.executeQuery("REPAIR TABLE " + database_name + " .historique_transfert;");

            // reglementGlobale and entetebonhistorique, both created below, are missing from this
            // drop list, so an existing copy of either keeps its rows across a rebuild;
            // detail_qte, detail_qte_tmp, StationIndex and StationIndex_tmp are instead dropped
            // right next to their own CREATE further down.
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .bon_besoin");
            str.executeQuery("REPAIR TABLE " + database_name + " .bon_besoin;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .Etat_Importation");
            str.executeQuery("REPAIR TABLE " + database_name + " .Etat_Importation;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .entete_charge");
            str.executeQuery("REPAIR TABLE " + database_name + " .entete_charge;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .parametre");
            str.executeQuery("REPAIR TABLE " + database_name + " .parametre;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .bon_tmp");
            str.executeQuery("REPAIR TABLE " + database_name + " . bon_tmp;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .comptabilisation");
            str.executeQuery("REPAIR TABLE " + database_name + " .comptabilisation;");
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .report");
            str.executeQuery("REPAIR TABLE " + database_name + " .report;");

            // Numbering settings keyed on the pair (Type_M, Type_B), so each pair may appear only
            // once; the seed rows below are all distinct pairs, and the drop above guarantees the
            // table is empty when they go in.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .autonum (\n"
                    + "  Type_M varchar(50) NOT NULL,\n"
                    + "  Type_B varchar(50) NOT NULL,\n"
                    + "  Auto tinyint(1) NOT NULL,\n"
                    + "  Last_M double NOT NULL,\n"
                    + "  N_C double NOT NULL,\n"
                    + "  prefix varchar(50) NOT NULL,\n"
                    + "  sufix varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Type_M,Type_B)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Seeds one numbering row per pair, nearly all with Auto 0, zero counters and empty
            // prefix and suffix; ('R', '#') and ('S', 'BC') have Auto set to 1, and ('R', '#')
            // starts N_C at 8. A duplicate pair anywhere in this list fails the whole multi-row
            // INSERT, and because addTable rethrows, none of the tables after this point would
            // then be created.
            str.executeUpdate("INSERT INTO " + database_name + " .autonum (Type_M, Type_B, Auto, Last_M, N_C, prefix, sufix) VALUES\n"
                    + "('A', '#', 0, 0, 0, '', ''),\n"
                    + "('A', 'BB', 0, 0, 0, '', ''),\n"
                    + "('A', 'BCM', 0, 0, 0, '', ''),\n"
                    + "('A', 'DF', 0, 0, 0, '', ''),\n"
                    + "('A', 'DP', 0, 0, 0, '', ''),\n"
                    + "('A', 'FP', 0, 0, 0, '', ''),\n"
                    + "('Charge', '', 0, 0, 0, '', ''),\n"
                    + "('Client', '', 0, 0, 0, '', ''),\n"
                    + "('Collaborateur', '', 0, 0, 0, '', ''),\n"
                    + "('E', '#', 0, 0, 0, '', ''),\n"
                    + "('E', 'BA', 0, 0, 0, '', ''),\n"
                    + "('E', 'BL', 0, 0, 0, '', ''),\n"
                    + "('E', 'BPR', 0, 0, 0, '', ''),\n"
                    + "('E', 'BR', 0, 0, 0, '', ''),\n"
                    + "('E', 'F', 0, 0, 0, '', ''),\n"
                    + "('E', 'FA', 0, 0, 0, '', ''),\n"
                    + "('E', 'FAI', 0, 0, 0, '', ''),\n"
                    + "('E', 'FI', 0, 0, 0, '', ''),\n"
                    + "('E', 'FP', 0, 0, 0, '', ''),\n"
                    + "('Fournisseur', '', 0, 0, 0, '', ''),\n"
                    + "('Modele', '', 0, 0, 0, '', ''),\n"
                    + "('Produit', '', 0, 0, 0, '', ''),\n"
                    + "('R', '#', 1, 0, 8, '', ''),\n"
                    + "('S', '#', 0, 0, 0, '', ''),\n"
                    + "('S', 'BA', 0, 0, 0, '', ''),\n"
                    + "('S', 'BAV', 0, 0, 0, '', ''),\n"
                    + "('S', 'BC', 1, 0, 0, '', ''),\n"
                    + "('S', 'BCM', 0, 0, 0, '', ''),\n"
                    + "('S', 'BL', 0, 0, 0, '', ''),\n"
                    + "('S', 'BPR', 0, 0, 0, '', ''),\n"
                    + "('S', 'BRG', 0, 0, 0, '', ''),\n"
                    + "('S', 'BS', 0, 0, 0, '', ''),\n"
                    + "('S', 'BT', 0, 0, 0, '', ''),\n"
                    + "('S', 'F', 0, 0, 0, '', ''),\n"
                    + "('S', 'FA', 0, 0, 0, '', ''),\n"
                    + "('S', 'FP', 0, 0, 0, '', ''),\n"
                    + "('S', 'FR', 0, 0, 0, '', ''),\n"
                    + "('S', 'FS', 0, 0, 0, '', ''),\n"
                    + "('S', 'P1', 0, 0, 0, '', ''),\n"
                    + "('S', 'P2', 0, 0, 0, '', ''),\n"
                    + "('S', 'P3', 0, 0, 0, '', ''),\n"
                    + "('S', 'P4', 0, 0, 0, '', ''),\n"
                    + "('S', 'RS', 0, 0, 0, '', ''),\n"
                    + "('Sous_F', '', 0, 0, 0, '', ''),\n"
                    + "('V', '#', 0, 0, 0, '', ''),\n"
                    + "('V', 'BCM', 0, 0, 0, '', ''),\n"
                    + "('V', 'BRS', 0, 0, 0, '', ''),\n"
                    + "('V', 'BS1', 0, 0, 0, '', ''),\n"
                    + "('V', 'BS2', 0, 0, 0, '', ''),\n"
                    + "('V', 'FP', 0, 0, 0, '', ''),\n"
                    + "('V', 'FR', 0, 0, 0, '', '')");

            // Banks keyed on Id_Banque. The seed insert below gives no column list, so its four
            // values fill Id_Banque, Libelle, compte and compte_comptable in declared order, and a
            // column added here must also be added to that insert.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".banques ("
                    + "\n"
                    + "  Id_Banque varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle varchar(50) NOT NULL,"
                    + "\n"
                    + "  compte varchar(50) DEFAULT NULL,"
                    + "\n"
                    + "  compte_comptable varchar(50) DEFAULT '',"
                    + "\n"
                    + "  PRIMARY KEY (Id_Banque))"
                    + "\n"
                    + "ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("INSERT INTO " + database_name + ".banques VALUES "
                    + "('01','BANQUE','','521'); ");

            // Keyed on (code, code_produit), so one document lists each product once; bon_tmp
            // below repeats this layout without the qte_livre column.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".bon_besoin (\n"
                    + "  code varchar(50) NOT NULL,\n"
                    + "  date date NOT NULL,\n"
                    + "  code_demand varchar(50) NOT NULL,\n"
                    + "  lib_demand varchar(50) NOT NULL,\n"
                    + "  code_produit varchar(50) NOT NULL,\n"
                    + "  libelle TEXT,\n"
                    + "  Qte double NOT NULL,\n"
                    + "  stock double DEFAULT '0',\n"
                    + "  code_maga varchar(100) DEFAULT '',\n"
                    + "  qte_diff double DEFAULT '0',\n"
                    + "  qte_livre double DEFAULT '0',\n"
                    + "  PRIMARY KEY (code,code_produit)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".bon_tmp (\n"
                    + "  code varchar(50) NOT NULL,\n"
                    + "  date date NOT NULL,\n"
                    + "  code_demand varchar(50) NOT NULL,\n"
                    + "  lib_demand varchar(50) NOT NULL,\n"
                    + "  code_produit varchar(50) NOT NULL,\n"
                    + "  libelle TEXT,\n"
                    + "  Qte double NOT NULL,\n"
                    + "  stock double DEFAULT '0',\n"
                    + "  code_maga varchar(100) DEFAULT '',\n"
                    + "  qte_diff double DEFAULT '0',\n"
                    + "  PRIMARY KEY (code,code_produit)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

             // Cash registers keyed on id_caisse; the seed insert below also omits its column
             // list, so its three values map to id_caisse, libelle and Compte_c in that order, and
             // adding a column here breaks that insert.
             str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".caisses (\n"
                    + "  id_caisse varchar(50) NOT NULL,\n"
                    + "  libelle varchar(50) NOT NULL,\n"
                    + "  Compte_c varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (id_caisse)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

             str.executeUpdate("INSERT INTO " + database_name + ".caisses VALUES "
                    + "('01','CAISSE PRINCIPALE','530'); ");

            // Charge types keyed on Id_Chage, the spelling the seed insert below also uses. Every
            // seeded row has Type_charge 'I', and several seeded labels end with a space, which
            // the varchar values keep as written.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".charge ("
                    + "\n"
                    + "  Id_Chage varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle varchar(50) NOT NULL,"
                    + "\n"
                    + "  Type_charge varchar(50) NOT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Id_Chage)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("INSERT INTO " + database_name + ".charge (Id_Chage, Libelle, Type_charge) VALUES\n"
                    + "('01', 'Transitaire ', 'I'),\n"
                    + "('02', 'Manutention ', 'I'),\n"
                    + "('03', 'Magasinage et entreposage', 'I'),\n"
                    + "('04', 'Location Engin ', 'I'),\n"
                    + "('05', 'Prestation Compagnie Maritime ', 'I'),\n"
                    + "('06', 'quittance ', 'I'),\n"
                    + "('07', 'R.U.S', 'I'),\n"
                    + "('08', 'R.P.S', 'I'),\n"
                    + "('09', 'commission de transit ', 'I'),\n"
                    + "('10', 'frais consitution dossier ', 'I'); ");

            // With no primary key, one Entete_mvts_Code may carry several charge lines, repeats
            // included.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".charge_import ("
                    + "\n"
                    + "  Entete_mvts_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle_CH varchar(50) NOT NULL,"
                    + "\n"
                    + "  Montant_CH double NOT NULL"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on (id_charge, Code_produit), so each charge applies once per product; montant
            // and taux fall back to 0 when an insert omits them.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".charge_produit ("
                    + "\n"
                    + "  id_charge varchar(50) NOT NULL,"
                    + "\n"
                    + "  Code_produit varchar(150) NOT NULL,"
                    + "\n"
                    + "  montant double  DEFAULT '0',"
                    + "\n"
                    + "  taux double DEFAULT '0',"
                    + "\n"
                    + "  PRIMARY KEY (id_charge,Code_produit)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Client records keyed on Client_Code. Many columns are NOT NULL without a default, so
            // the seed insert below names its columns and supplies each of those, while columns
            // with defaults, such as activite, memo and possibiliteDeModifierLibelle, take their
            // defaults.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".client ("
                    + "\n"
                    + "  Client_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Raison text,"
                    + "\n"
                    + "  Description text,"
                    + "\n"
                    + "  Adresse text,"
                    + "\n"
                    + "  Telephone varchar(50) NOT NULL,"
                    + "\n"
                    + "  Fax varchar(50) NOT NULL,"
                    + "\n"
                    + "  Email text,"
                    + "\n"
                    + "  Wilaya varchar(50) NOT NULL,"
                    + "\n"
                    + "  Iden_Fic varchar(50) NOT NULL,"
                    + "\n"
                    + "  Art_imp varchar(50) NOT NULL,"
                    + "\n"
                    + "  Reg_Com varchar(50) NOT NULL,"
                    + "\n"
                    + "  Nis varchar(50) NOT NULL,"
                    + "\n"
                    + "  C_Prix varchar(50) NOT NULL,"
                    + "\n"
                    + "  Prix double NOT NULL,"
                    + "\n"
                    + "  Remise varchar(50) NOT NULL,"
                    + "\n"
                    + "  An_Solde_Bl double NOT NULL,"
                    + "\n"
                    + "  An_Solde_F double NOT NULL,"
                    + "\n"
                    + "  TVA tinyint(1) NOT NULL,"
                    + "\n"
                    + "  Plafond_Credit_F double NOT NULL,"
                    + "\n"
                    + "  Plafond_Credit_BL double NOT NULL,"
                    + "\n"
                    + "  Delais double NOT NULL,"
                    + "\n"
                    + "  Solde_BL double NOT NULL,"
                    + "\n"
                    + "  Solde_FC double NOT NULL,"
                    + "\n"
                    + "  Raison_AR text,"
                    + "\n"
                    + "  Adresse_AR text,"
                    + "\n"
                    + "  Code_F varchar(50) DEFAULT '',"
                    + "\n"
                    + "  blocage tinyint(4) NOT NULL, "
                    + " Code_tiers varchar(50) DEFAULT '' ,"
                    + "\n"
                    + "  activite varchar(200) DEFAULT '' ,"
                    + "\n"
                    + "  memo text  ,"
                    + "\n"
                    + "  possibiliteDeModifierLibelle  TINYINT( 2 ) NOT NULL DEFAULT  '0' ,"
                    + " PRIMARY KEY (Client_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Seeds one client with code '999999999', price category 'Prix1' and zero balances,
            // limits and delay; Raison_AR and Adresse_AR get NULL, which their text columns allow.
            str.executeUpdate("INSERT INTO " + database_name + " .client (Client_Code, Raison, Description, Adresse, Telephone, Fax, Email, Wilaya, Iden_Fic, Art_imp, Reg_Com, Nis, C_Prix, Prix, Remise, An_Solde_Bl, An_Solde_F, TVA, Plafond_Credit_F, Plafond_Credit_BL, Delais, Solde_BL, Solde_FC, Raison_AR, Adresse_AR, Code_F, blocage ,Code_tiers) VALUES\n"
                    + "('999999999', '', '', '', '', '', '', '', '', '', '', '', 'Prix1', 0, '', 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, '', 0 ,'');");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".client__2 ("
                    + "\n"
                    + "  code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Raison text,"
                    + "\n"
                    + "  PRIMARY KEY (code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".collaborateur ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle varchar(50) NOT NULL,"
                    + "\n"
                    + "  Utilisateur varchar(50) DEFAULT '',"
                    + "\n"
                    + "  PRIMARY KEY (Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on Client_Code alone, so each client is linked to at most one collaborateur;
            // linking it to a second one needs the first row replaced.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".collaborateur_client ("
                    + "\n"
                    + "  Client_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Collaborateur_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Client_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on (Code_BC, Client_Code, Fournisseur_Code), so one order code can repeat
            // across different client and supplier pairs; Date falls back to '1200-01-01' rather
            // than NULL.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".commandes ("
                    + "\n"
                    + "  Code_BC varchar(50) NOT NULL,"
                    + "\n"
                    + "  Fournisseur_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Client_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Date date DEFAULT '1200-01-01',"
                    + "\n"
                    + "  Type_Commande int(50) NOT NULL,"
                    + "\n"
                    + "  Qte_CMD double NOT NULL,"
                    + "\n"
                    + "  Qte_Livree double NOT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Code_BC,Client_Code,Fournisseur_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Incremantor is AUTO_INCREMENT but not part of the primary key, so it gets its own
            // KEY, as MySQL requires of any auto-increment column. The primary key (Periode,
            // Cjournal, Cfolio, N_Ligne, Alternate_Piece) identifies each entry line, and N_Compte
            // defaults to the four-letter string 'NULL', not to SQL NULL.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".comptabilisation ("
                    + "\n"
                    + "  Cjournal varchar(10) NOT NULL,"
                    + "\n"
                    + "  Cfolio varchar(10) NOT NULL,"
                    + "\n"
                    + "  N_Piece varchar(10) DEFAULT NULL,"
                    + "\n"
                    + "  N_Ligne int(11) NOT NULL,"
                    + "\n"
                    + "  Periode varchar(10) NOT NULL,"
                    + "\n"
                    + "  libelle varchar(100) DEFAULT NULL,"
                    + "\n"
                    + "  Date date NOT NULL,"
                    + "\n"
                    + "  N_Compte varchar(20) NOT NULL DEFAULT 'NULL',"
                    + "\n"
                    + "  C_Tiers varchar(20) DEFAULT NULL,"
                    + "\n"
                    + "  C_Section varchar(20) DEFAULT NULL,"
                    + "\n"
                    + "  Is_Debit tinyint(1) NOT NULL,"
                    + "\n"
                    + "  Montant double DEFAULT NULL,"
                    + "\n"
                    + "  Alternate_Piece int(11) NOT NULL,"
                    + "\n"
                    + "  Incremantor int(11) NOT NULL AUTO_INCREMENT,"
                    + "\n"
                    + "  rapprochB tinyint(1) DEFAULT NULL,"
                    + "\n"
                    + "  lettrage tinyint(1) DEFAULT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Periode,Cjournal,Cfolio,N_Ligne,Alternate_Piece),"
                    + "\n"
                    + "  KEY Incremantor (Incremantor)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".compte ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle varchar(50) NOT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // ID_compte is auto-increment while Nom is the primary key, so ID_compte needs the
            // UNIQUE KEY to satisfy the same MySQL rule. The seed insert names only Nom and
            // Compte, letting ID_compte number the rows from 1 in insert order.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".compte_comptable ("
                    + "\n"
                    + "  Nom varchar(50) NOT NULL,"
                    + "\n"
                    + "  Compte varchar(50) NOT NULL,"
                    + "\n"
                    + "  ID_compte int(11) NOT NULL AUTO_INCREMENT,"
                    + "\n"
                    + "  UNIQUE KEY (ID_compte),"
                    + "\n"
                    + "  PRIMARY KEY (Nom)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;"
                    + "\n");

            // Maps each account role name to an account number. Nom is the primary key, so each
            // role appears once, while two roles may share a number, as Cpt_TVA_Due_Achat and
            // Cpt_TVA_Recupere_Achat both do with '4456'.
            str.executeUpdate("INSERT INTO " + database_name + ".compte_comptable (Nom, Compte) VALUES\n"
                    + "('Cpt_Achat', '380'),\n"
                    + "('Cpt_Banque', '512'),\n"
                    + "('Cpt_Caisse', '53'),\n"
                    + "('Cpt_Client', '411'),\n"
                    + "('Cpt_Consommation', '600'),\n"
                    + "('Cpt_Fournis', '401'),\n"
                    + "('Cpt_Prestation', '708'),\n"
                    + "('Cpt_Produit', '701'),\n"
                    + "('Cpt_Remise_Achat', '609'),\n"
                    + "('Cpt_Remise_Vente', '709'),\n"
                    + "('Cpt_Stock', '300'),\n"
                    + "('Cpt_Timbre', '4459'),\n"
                    + "('Cpt_TVA_Due_Achat', '4456'),\n"
                    + "('Cpt_TVA_Due_Vente', '4457'),\n"
                    + "('Cpt_TVA_Recupere_Achat', '4456'),\n"
                    + "('Cpt_TVA_Recupere_Vente', '4457') "
                    + ", ('Cpt_Timber_Achat', '645') "
                    + ", ('Cpt_Autre_Taxe', '447') ;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".conditionnement ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle varchar(50) NOT NULL,"
                    + "\n"
                    + "  Facture double NOT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Movement lines, each identified by its Auto value and tied to a header through
            // Entete_mvts_Code; with a surrogate key, the same product may appear twice on one
            // header. Inserts must supply the NOT NULL columns without defaults, such as
            // Entete_mvts_Code, Produit_Code, Quantite, Prix, Valeur, Ref, ID_Produit, Libelle and
            // prix_ttc, while the many added numeric columns fall back to 0 and UC to 1.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".detail_mvts ("
                    + "\n"
                    + "  Auto int(11) NOT NULL AUTO_INCREMENT,"
                    + "\n"
                    + "  Entete_mvts_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Produit_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Type_mvt varchar(50) NOT NULL,"
                    + "\n"
                    + "  Type_bon varchar(10) NOT NULL,"
                    + "\n"
                    + "  Date date NOT NULL,"
                    + "\n"
                    + "  Quantite double NOT NULL,"
                    + "\n"
                    + "  Lot varchar(50) DEFAULT NULL,"
                    + "\n"
                    + "  Prix double NOT NULL,"
                    + "\n"
                    + "  Valeur double NOT NULL,"
                    + "\n"
                    + "  T_TVA double DEFAULT NULL,"
                    + "\n"
                    + "  TVA double DEFAULT NULL,"
                    + "\n"
                    + "  Ref varchar(50) NOT NULL,"
                    + "\n"
                    + "  UG double DEFAULT NULL,"
                    + "\n"
                    + "  RABAIS double DEFAULT NULL,"
                    + "\n"
                    + "  ID_Produit varchar(50) NOT NULL,"
                    + "\n"
                    + "  Facteur int(11) DEFAULT NULL,"
                    + "\n"
                    + "  indice_auto int(11) DEFAULT '0',"
                    + "\n"
                    + "  Type_Mvt_ref varchar(10) DEFAULT '',"
                    + "\n"
                    + "  Fact_Is_Bool tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  Libelle text NOT NULL,"
                    + "\n"
                    + "  qte_sub double DEFAULT '0',"
                    + "\n"
                    + "  Mvt_Ref_Is_Bool tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  prix_ttc double NOT NULL,"
                    + "\n"
                    + "  prix_devise double DEFAULT '0',"
                    + "\n"
                    + "  coef double DEFAULT '0',"
                    + "\n"
                    + "  droit_douan double DEFAULT '0',"
                    + "\n"
                    + "  Val_S_Douan double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Mont_DD double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Valeur_apres_D double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Fais_Approch double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  poid double DEFAULT '0',"
                    + "\n"
                    + "  volume double DEFAULT '0',"
                    + "\n"
                    + "  Ref_produit varchar(50) DEFAULT '',"
                    + "\n"
                    + "  taux_qte double DEFAULT '0',"
                    + "\n"
                    + "  qte_plus double DEFAULT '0',"
                    + "\n"
                    + "  UC double DEFAULT '1',"
                    + "\n"
                    + "  Colis double DEFAULT '0',"
                    + "\n"
                    + "  Vrac double DEFAULT '0',"
                    + "\n"
                    + "  Marge_U double DEFAULT '0',"
                    + "\n"
                    + "  Total_Marge double DEFAULT '0',"
                    + "\n"
                    + "  Taux_Marge double DEFAULT '0',"
                    + "\n"
                    + "  taxe_prix double DEFAULT '0',"
                    + "\n"
                    + "  valeur_net double DEFAULT '0',"
                    + "\n"
                    + "  Taxe_produit tinyint(2) DEFAULT '0', "
                    + "  taxe2_prix double DEFAULT '0' , "
                    + "\n"
                    + "  perissable TINYINT NULL DEFAULT '0' , "
                    + "  prix_achat_nat double DEFAULT '0',"
                    + "  codeEnteteProduction varchar(50) DEFAULT '',"
                    + "  prix_par_colis double DEFAULT '0',"
                    + "  um varchar(50) NULL default '', "
                    + "  cmp double not null  DEFAULT '0', "
                    + "  is_all_ref TINYINT(2) NULL DEFAULT '0', "
                    + "  PRIMARY KEY (Auto)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

            // With no primary key, nothing stops duplicate charge-detail rows; every column is NOT
            // NULL without a default, so each insert must supply all ten.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".det_charge ("
                    + "\n"
                    + "  IdDet_Charge varchar(50) NOT NULL,"
                    + "\n"
                    + "  Banques_Id_Banque varchar(50) NOT NULL,"
                    + "\n"
                    + "  Charge_Id_Charge varchar(50) NOT NULL,"
                    + "\n"
                    + "  Montant double NOT NULL,"
                    + "\n"
                    + "  Regle tinyint(1) NOT NULL,"
                    + "\n"
                    + "  Mode_Reglement varchar(50) NOT NULL,"
                    + "\n"
                    + "  Code_FC varchar(50) NOT NULL,"
                    + "\n"
                    + "  Date date NOT NULL,"
                    + "\n"
                    + "  libelle varchar(50) NOT NULL,"
                    + "\n"
                    + "  type varchar(50) NOT NULL"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Instalment rows numbered by Auto; amounts default to 0 and Date_Echeance to
            // '1200-01-01', so a row can be inserted with only Code_Mvt, type_mvt, type_bon and
            // Code_FC.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".echeance ("
                    + "\n"
                    + "  Auto int(20) NOT NULL AUTO_INCREMENT,"
                    + "\n"
                    + "  Code_Mvt varchar(50) NOT NULL,"
                    + "\n"
                    + "  type_mvt varchar(50) NOT NULL,"
                    + "\n"
                    + "  type_bon varchar(50) NOT NULL,"
                    + "\n"
                    + "  Code_FC varchar(50) NOT NULL,"
                    + "\n"
                    + "  Montant double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Montant_Echeance double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Echeance_paie double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Date_Echeance date NOT NULL DEFAULT '1200-01-01',"
                    + "\n"
                    + "  PRIMARY KEY (Auto)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

            // Keyed on (Code, Type_mvt, Type_bon), the same triple that identifies a document
            // header in entete_mvts.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".entete_charge ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Code_FC varchar(50) DEFAULT '',"
                    + "\n"
                    + "  Type_mvt varchar(50) NOT NULL,"
                    + "\n"
                    + "  Type_bon varchar(50) NOT NULL,"
                    + "\n"
                    + "  Date date NOT NULL,"
                    + "\n"
                    + "  Montant double NOT NULL,"
                    + "\n"
                    + "  Lib_Client mediumtext NOT NULL,"
                    + "\n"
                    + "  PRIMARY KEY (Code,Type_mvt,Type_bon)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Document headers keyed on (Code, Type_mvt, Type_bon), so a code may be reused across
            // movement and document types; detail_mvts and reglement_bon carry the header code in
            // their Entete_mvts_Code columns. date_saisie is filled by the server on insert and
            // refreshed on every update of the row.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".entete_mvts ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Magasin_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Code_FC varchar(50) NOT NULL,"
                    + "\n"
                    + "  Type_mvt varchar(50) NOT NULL,"
                    + "\n"
                    + "  Type_bon varchar(50) NOT NULL,"
                    + "\n"
                    + "  Date date NOT NULL,"
                    + "\n"
                    + "  Heure time DEFAULT NULL,"
                    + "\n"
                    + "  Objet text NOT NULL,"
                    + "\n"
                    + "  Obs text NOT NULL,"
                    + "\n"
                    + "  Echeance date DEFAULT '1200-01-01',"
                    + "\n"
                    + "  S_TVA tinyint(1) NOT NULL,"
                    + "\n"
                    + "  Remise double NOT NULL,"
                    + "\n"
                    + "  TX_Remise double NOT NULL,"
                    + "\n"
                    + "  Garantie double NOT NULL,"
                    + "\n"
                    + "  BC text NOT NULL,"
                    + "\n"
                    + "  Date_BC text,"
                    + "\n"
                    + "  Num_Ref varchar(50) NOT NULL,"
                    + "\n"
                    + "  Date_Ref date DEFAULT '1200-01-01',"
                    + "\n"
                    + "  Total double NOT NULL,"
                    + "\n"
                    + "  TVA double NOT NULL,"
                    + "\n"
                    + "  Timbre double NOT NULL,"
                    + "\n"
                    + "  TTC_FIX double DEFAULT NULL,"
                    + "\n"
                    + "  TTC double NOT NULL,"
                    + "\n"
                    + "  Reference int(11) NOT NULL,"
                    + "refAutreDossier varchar(50) NULL DEFAULT '',"
                    + "\n"
                    + "  Facture_ varchar(50) DEFAULT NULL,"
                    + "\n"
                    + "  Clot tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  Clot_D tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  code_D varchar(50) DEFAULT '',"
                    + "\n"
                    + "  Code_Marche varchar(50) DEFAULT '',"
                    + "\n"
                    + "  Colla_Code varchar(50) DEFAULT '',"
                    + "\n"
                    + "  Libelle_Client mediumtext,"
                    + "\n"
                    + "  Taxe1 double DEFAULT '0',"
                    + "\n"
                    + "  Taxe2 double DEFAULT '0',"
                    + "\n"
                    + "  Taxe3 double DEFAULT '0',"
                    + "\n"
                    + "  Montant_Remise double DEFAULT '0',"
                    + "\n"
                    + "  total_fix double DEFAULT '0',"
                    + "\n"
                    + "  tva_fix double DEFAULT '0',"
                    + "\n"
                    + "  Total_devise double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Taux_Change double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Remise_impo double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Fret double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Valeur_SD double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Drois_Douane double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Frais_apprcohe double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  Ref_Code varchar(50) DEFAULT '',"
                    + "\n"
                    + "  tva1 double DEFAULT '0',"
                    + "\n"
                    + "  tva2 double DEFAULT '0',"
                    + "\n"
                    + "  tva3 double DEFAULT '0',"
                    + "\n"
                    + "  Net_HT double DEFAULT '0',"
                    + "\n"
                    + "  HT_stock double DEFAULT '0',"
                    + "\n"
                    + "  TVA_stock double DEFAULT '0',"
                    + "\n"
                    + "  Remise_Stock double DEFAULT '0',"
                    + "\n"
                    + "  HT_tva2 double DEFAULT '0',"
                    + "\n"
                    + "  HT_tva3 double DEFAULT '0',"
                    + "\n"
                    + "  taux_qte double DEFAULT '0',"
                    + "\n"
                    + "  total_march double NOT NULL,"
                    + "\n"
                    + "  total_prod double NOT NULL,"
                    + "\n"
                    + "  libelle_colla text,"
                    + "\n"
                    + "  tva4 double DEFAULT '0',"
                    + "\n"
                    + "  date_reg date DEFAULT '1200-01-01',"
                    + "\n"
                    + "  Mode_Reg_reg varchar(50) DEFAULT '',"
                    + "\n"
                    + "  Banques_Id_Banque_reg varchar(50) DEFAULT '',"
                    + "\n"
                    + "  code_piece_reg text,"
                    + "\n"
                    + "  Montant_Reg_reg double DEFAULT '0',"
                    + "\n"
                    + "  code_cl_2 varchar(50) DEFAULT '',"
                    + "\n"
                    + "  lib_cl_2 text,"
                    + "\n"
                    + "  calculer tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  ancien_base_FA varchar(50) DEFAULT '',"
                    + "\n"
                    + "  Total_net double DEFAULT '0',"
                    + "\n"
                    + "  document_attache text,"
                    + "\n"
                    + "  code_tiers varchar(50) DEFAULT '' ,"
                    + "  codeProduit varchar(500) DEFAULT '' ,"
                    + "  quantiteProduire  double DEFAULT 0 ,"
                    + "  prixProduitUnitaire  double DEFAULT 0 , "
                    + " `is_all_ref` TINYINT(2) NULL DEFAULT '0',"
                    + " date_saisie timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, "
                    + "  PRIMARY KEY (Code,Type_mvt,Type_bon)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Import status keyed on code; each date column other than date falls back to
            // '1200-01-01', so a row can be created as soon as its first date is known.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".etat_importation ("
                    + "\n"
                    + "  code varchar(50) NOT NULL,"
                    + "\n"
                    + "  date date NOT NULL,"
                    + "\n"
                    + "  date_Embarque date NOT NULL DEFAULT '1200-01-01',"
                    + "\n"
                    + "  date_Sous_douane date NOT NULL DEFAULT '1200-01-01',"
                    + "\n"
                    + "  date_livre date NOT NULL DEFAULT '1200-01-01',"
                    + "\n"
                    + "  code_facture_Importation varchar(50) DEFAULT '',"
                    + "\n"
                    + "  PRIMARY KEY (code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Families keyed on Code; Ordre defaults to 0 when an insert leaves it out.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".famille ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Magasin_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Libelle text NOT NULL,"
                    + "\n"
                    + "  Ordre int(11) DEFAULT '0',"
                    + "\n"
                    + "  PRIMARY KEY (Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Supplier records keyed on Code. The seed insert just after this has no column list,
            // so it must stay in step with the columns declared here, in this order.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".fournisseur ("
                    + "\n"
                    + "  Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Raison text,"
                    + "\n"
                    + "  Description varchar(50) NOT NULL,"
                    + "\n"
                    + "  Adresse text NOT NULL,"
                    + "\n"
                    + "  Telephone varchar(50) NOT NULL,"
                    + "\n"
                    + "  Fax varchar(50) NOT NULL,"
                    + "\n"
                    + "  Email varchar(50) NOT NULL,"
                    + "\n"
                    + "  Wilaya varchar(50) NOT NULL,"
                    + "\n"
                    + "  Iden_Fic varchar(50) NOT NULL,"
                    + "\n"
                    + "  Art_imp varchar(50) NOT NULL,"
                    + "\n"
                    + "  Reg_Com varchar(50) NOT NULL,"
                    + "\n"
                    + "  Nis varchar(50) NOT NULL,"
                    + "\n"
                    + "  An_Solde_Bl double NOT NULL,"
                    + "\n"
                    + "  An_Solde_F double NOT NULL,"
                    + "\n"
                    + "  TVA tinyint(1) NOT NULL,"
                    + "\n"
                    + "  Plafond_Credit_F double NOT NULL,"
                    + "\n"
                    + "  Plafond_Credit_BL int(11) NOT NULL,"
                    + "\n"
                    + "  Delais double NOT NULL,"
                    + "\n"
                    + "  Solde_BL double NOT NULL,"
                    + "\n"
                    + "  Solde_FC double NOT NULL, "
                    + " code_tiers varchar(50) DEFAULT '' ,"
                    + "\n"
                    + "  PRIMARY KEY (Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // The twelve leading strings fill Code through Nis, the eight numbers fill An_Solde_Bl
            // through Solde_FC with TVA receiving 1, and the final empty string fills code_tiers;
            // adding a column to fournisseur without extending this list makes the insert fail and
            // stops the build.
            str.executeUpdate("INSERT INTO " + database_name + ".fournisseur VALUES ('999999999','','','','','','','','','','','',0,0,1,0,0,0,0,0 , ''); ");

            // Created without the database prefix, so it lands in the default schema of this
            // connection, the dossier database connect1 opened; the prefixed drop near the top
            // therefore names the same table. AutoInc numbers each history row, and date_saisie
            // records when it was written or last changed.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS historique_detail (\n"
                    + " AutoInc INT(11) NOT NULL AUTO_INCREMENT, "
                    + "   Entete_mvts_code varchar(50) NOT NULL,\n"
                    + "  produit_code varchar(50) NOT NULL,\n"
                    + "  type_mvt varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(10) NOT NULL,\n"
                    + "  Date date NOT NULL,\n"
                    + "  Quantite double NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL,\n"
                    + "  prix double NOT NULL,\n"
                    + "  t_tva double NOT NULL,\n"
                    + "  ref varchar(50) NOT NULL,\n"
                    + "  ug double NOT NULL,\n"
                    + "  rabais double NOT NULL,\n"
                    + "  id_produit varchar(50) NOT NULL,\n"
                    + "  facteur int(11) NOT NULL,\n"
                    + "  typ_mvt_ref varchar(10) DEFAULT '',\n"
                    + "  fact_is_bool tinyint(1) DEFAULT '0',\n"
                    + "  libelle text NOT NULL,\n"
                    + "  qte_sub double NOT NULL DEFAULT '0',\n"
                    + "  mvt_ref_is_bool tinyint(1) NOT NULL DEFAULT '0',\n"
                    + " date_saisie timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,\n"
                    + "  user varchar(30) DEFAULT '',\n"
                    + "  machine text,\n"
                    + "  MAJ varchar(10) NOT NULL,\n"
                    + "  prix_ttc double NOT NULL,\n"
                    + "  Marge_U double DEFAULT '0',\n"
                    + "  Total_Marge double DEFAULT '0',\n"
                    + "  Taux_Marge double DEFAULT '0',\n"
                    + "  code_client varchar(50) DEFAULT '',\n"
                    + "  taxe_prix double DEFAULT '0',\n"
                    + "  Total_Htaxe double DEFAULT '0',\n"
                    + " taxe2_prix DOUBLE NULL DEFAULT  '0', "
                    + " codeEnteteProduction varchar(50) DEFAULT '', "
                    + " prix_par_colis double DEFAULT '0', "
                    + " um varchar(50) NULL default '',"
                    + "PRIMARY KEY (AutoInc)) ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Payment history with no primary key, so repeated entries are kept; date_saisi is NOT
            // NULL without a default, so each insert must supply it.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".historique_reglement (\n"
                    + "  code_mvt varchar(50) NOT NULL,\n"
                    + "  type_mvt varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(50) NOT NULL,\n"
                    + "  code_FC varchar(50) NOT NULL,\n"
                    + "  Date date NOT NULL,\n"
                    + "  montant double NOT NULL,\n"
                    + "  monnaie double NOT NULL,\n"
                    + "  mode_regl varchar(50) NOT NULL,\n"
                    + "  banque varchar(50) NOT NULL,\n"
                    + "  code_piece varchar(50) NOT NULL,\n"
                    + "  type_regle varchar(50) NOT NULL,\n"
                    + "  user_name varchar(50) NOT NULL,\n"
                    + "  machine text NOT NULL,\n"
                    + "  MAJ varchar(50) NOT NULL,\n"
                    + "  date_saisi datetime NOT NULL\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Transfer history without a primary key; Date_Saisie is set by the server, while
            // every NOT NULL column without a default must be given by the insert.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".historique_transfert (\n"
                    + "  Id_Transfert varchar(50) NOT NULL,\n"
                    + "  type_mvt varchar(10) NOT NULL,\n"
                    + "  type_bon varchar(10) NOT NULL,\n"
                    + "  produit_code varchar(50) NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL,\n"
                    + "  Magasin_Src varchar(50) NOT NULL,\n"
                    + "  Magasin_Des varchar(50) NOT NULL,\n"
                    + "  Qte double NOT NULL,\n"
                    + "  CMP double NOT NULL,\n"
                    + "  Date date NOT NULL,\n"
                    + "  Qte_Src double NOT NULL,\n"
                    + "  Qte_Des double NOT NULL,\n"
                    + "  Ref varchar(50) DEFAULT NULL,\n"
                    + "  Date_Saisie timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,\n"
                    + "  User text,\n"
                    + "  Mahcine text,\n"
                    + "  MAJ varchar(10) NOT NULL\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Opening stock keyed on (Magasin_Code, Produit_Code, Lot); Lot defaults to the empty
            // string, so an insert that omits it stores '' in that key column.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".inventaire_debut (\n"
                    + "  Magasin_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  Lot varchar(50) NOT NULL DEFAULT '',\n"
                    + "  Qte double NOT NULL,\n"
                    + "  Prix double NOT NULL,\n"
                    + "  PRIMARY KEY (Magasin_Code,Produit_Code,Lot)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Closing inventory with the same three-column key as inventaire_debut, but here Lot
            // has no default and must always be given.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".inventaire_fin (\n"
                    + "  Magasin_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  Lot varchar(50) NOT NULL,\n"
                    + "  Qte_Theo double NOT NULL,\n"
                    + "  Qte_Phys double NOT NULL,\n"
                    + "  Prix_Theo double NOT NULL,\n"
                    + "  Prix_Phys double NOT NULL,\n"
                    + "  Date_inv date DEFAULT '1200-01-01',\n"
                    + "  Qte_theo1 double DEFAULT NULL,\n"
                    + "  Qte_theo2 double DEFAULT NULL,\n"
                    + "  PRIMARY KEY (Magasin_Code,Produit_Code,Lot)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Lots keyed on (Produit_Code, Lot); every price column is NOT NULL without a default,
            // so an insert must set all of them, while the two dates fall back to '1200-01-01'.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".lots ("
                    + "\n"
                    + "  Produit_Code varchar(50) NOT NULL,"
                    + "\n"
                    + "  Lot varchar(50) NOT NULL,"
                    + "\n"
                    + "  Date_Fab date NOT NULL DEFAULT '1200-01-01',"
                    + "\n"
                    + "  Date_Per date NOT NULL DEFAULT '1200-01-01',"
                    + "\n"
                    + "  Prix_Ach double NOT NULL,"
                    + "\n"
                    + "  Prix_1 double NOT NULL,"
                    + "\n"
                    + "  Prix_2 double NOT NULL,"
                    + "\n"
                    + "  Prix_3 double NOT NULL,"
                    + "\n"
                    + "  Prix_4 double NOT NULL,"
                    + "\n"
                    + "  Prix_5 double NOT NULL,"
                    + "\n"
                    + "  Prix_gros double NOT NULL,"
                    + "\n"
                    + "  Prix_det double NOT NULL,"
                    + "\n"
                    + "  PPA double NOT NULL,"
                    + "\n"
                    + "  SGP double NOT NULL,"
                    + "\n"
                    + "  bloquer tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  PRIMARY KEY (Produit_Code,Lot)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Stores keyed on Code; caisse and banque may stay NULL.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".magasin (\n"
                    + "  Code varchar(50) NOT NULL,\n"
                    + "  Libelle varchar(50) NOT NULL,\n"
                    + "  caisse varchar(50) DEFAULT NULL,\n"
                    + "  banque varchar(50) DEFAULT NULL,\n"
                    + "  PRIMARY KEY (Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Seeds store '01' with only Code and Libelle, leaving caisse and banque NULL.
            str.executeUpdate("INSERT INTO " + database_name + " .magasin (Code, Libelle) VALUES\n"
                    + "('01', 'Magasin Central')\n");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".model (\n"
                    + "  Code varchar(50) NOT NULL,\n"
                    + "  Libelle varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Bill of materials keyed on (Produit_mere, Produit_Fils), so each child appears once
            // under a given parent.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS  " + database_name + ".nomenclature ("
                    + "\n"
                    + "  Produit_mere varchar(50) NOT NULL,"
                    + "\n"
                    + "  Produit_Fils varchar(50) NOT NULL,"
                    + "\n"
                    + "  quantite double NOT NULL,"
                    + "\n"
                    + "  obligatoire tinyint(1) NOT NULL,"
                    + "\n"
                    + "  typeProduit varchar(50) NOT NULL ,"
                    + "\n"
                    + "  PRIMARY KEY (Produit_mere,Produit_Fils)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Same layout as nomenclature, with codeEntetetProduction added to the key, so each
            // production code can hold its own copy of the same parent-child pair.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS  " + database_name + ".nomenclature_tmp ("
                    + "\n"
                    + "  Produit_mere varchar(50) NOT NULL,"
                    + "\n"
                    + "  Produit_Fils varchar(50) NOT NULL,"
                    + "\n"
                    + "  quantite double NOT NULL,"
                    + "\n"
                    + "  obligatoire tinyint(1) NOT NULL,  codeEntetetProduction varchar(50) NOT NULL, \n"
                    + "  typeProduit varchar(50) NOT NULL ,"
                    + "\n"
                    + "  PRIMARY KEY (Produit_mere,Produit_Fils, codeEntetetProduction)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on (code_Pere, code_fils, code), so a given parent-child pair can list several
            // substitute codes, each once.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".nomenclature_sub (\n"
                    + "  code_Pere varchar(50) NOT NULL,\n"
                    + "  code_fils varchar(50) NOT NULL,\n"
                    + "  code varchar(50) NOT NULL,\n"
                    + "  quantite double NOT NULL,\n"
                    + "  PRIMARY KEY (code_Pere,code_fils,code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Settings table without a primary key, so ID values are not enforced unique and a
            // lookup by ID would see every duplicate; the drop at the top is what keeps the seed
            // rows below from being added twice on a rebuild.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".parametre (\n"
                    + "  ID varchar(100) NOT NULL,\n"
                    + "  lib_var varchar(100) DEFAULT '',\n"
                    + "  lib_texte text,\n"
                    + "  lib_doub double NOT NULL DEFAULT '0',\n"
                    + "  lib_bool tinyint(1) NOT NULL DEFAULT '0',\n"
                    + "  lib_int int(50) DEFAULT '0'\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Seeds four settings: 'Prix_Vente' holds 'CMP' in lib_var, 'prix_vente_facture_achat'
            // holds '1' in lib_var, 'is_prix_vente_facture_achat' has an empty lib_var, and
            // 'isReferenceComplet' has lib_bool set to 1, the other value columns staying at 0,
            // empty or NULL.
            str.executeUpdate("INSERT INTO " + database_name + " .parametre (ID, lib_var, lib_texte, lib_doub, lib_bool, lib_int) VALUES\n"
                    + "('Prix_Vente', 'CMP', NULL, 0, 0, 0),\n"
                    + "('is_prix_vente_facture_achat', '', NULL, 0, 0, 0),\n"
                    + "('prix_vente_facture_achat', '1', NULL, 0, 0, 0) "
                    + ", ('isReferenceComplet', '', '', 0, 1, 0);");

            // Products keyed on Code. Many columns from Libelle through Marge5, along with
            // Quantite_colis and concate, are NOT NULL without defaults and must be supplied on
            // insert, while the stock, cost, tax, promotion-date, per-colis price and flag columns
            // have defaults.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".produit (\n"
                    + "  Code varchar(200) NOT NULL,\n"
                    + "  Libelle mediumtext NOT NULL,\n"
                    + "  Description mediumtext NOT NULL,\n"
                    + "  Reference varchar(50) NOT NULL,\n"
                    + "  TVA int(50) NOT NULL,\n"
                    + "  Alerte double NOT NULL,\n"
                    + "  Poids double NOT NULL,\n"
                    + "  volume double NOT NULL,\n"
                    + "  Composant int(11) NOT NULL,\n"
                    + "  Emplacement varchar(50) NOT NULL,\n"
                    + "  Type_art varchar(50) NOT NULL,\n"
                    + "  Gestion_Stock tinyint(1) NOT NULL,\n"
                    + "  Substitution varchar(50) NOT NULL,\n"
                    + "  Facteur int(11) DEFAULT NULL,\n"
                    + "  DD double NOT NULL,\n"
                    + "  Prix1 double NOT NULL,\n"
                    + "  Prix2 double NOT NULL,\n"
                    + "  Prix3 double NOT NULL,\n"
                    + "  Prix4 double NOT NULL,\n"
                    + "  Prix5 double NOT NULL,\n"
                    + "  Unite_Gratuit double NOT NULL,\n"
                    + "  Prix_Promo double NOT NULL,\n"
                    + "  Quantite_promo int(11) NOT NULL,\n"
                    + "  Date_Promo date DEFAULT '1200-01-01',\n"
                    + "  Qte_min double NOT NULL,\n"
                    + "  Lot tinyint(1) NOT NULL,\n"
                    + "  Marge1 double NOT NULL,\n"
                    + "  Marge2 double NOT NULL,\n"
                    + "  Marge3 double NOT NULL,\n"
                    + "  Marge4 double NOT NULL,\n"
                    + "  Marge5 double NOT NULL,\n"
                    + "  CMP double NOT NULL DEFAULT '0',\n"
                    + "  Prix_Achat double NOT NULL DEFAULT '0',\n"
                    + "  Stock double NOT NULL DEFAULT '0',\n"
                    + "  Lib_Ar text,\n"
                    + "  description_AR text,\n"
                    + "  Quantite_colis double NOT NULL,\n"
                    + "  concate text NOT NULL,\n"
                    + "  nature_prod varchar(50) DEFAULT 'Marchandise',\n"
                    + "  produit_bloque tinyint(1) DEFAULT '0',\n"
                    + "  taxe_prix double DEFAULT '0',\n"
                    + "  Taxe_produit tinyint(4) DEFAULT '0',\n"
                    + "  Ancienne_Annee int(11) DEFAULT '0',\n"
                    + "  Annee_Edition int(11) DEFAULT '0',\n"
                    + "  taxe_prix2 double DEFAULT '0' , "
                    + " perissable tinyint(4) DEFAULT '0',  "
                    + " DatePromoMin  DATE NULL DEFAULT '1200-01-01' , "
                    + " prix1_par_colis double DEFAULT '0', "
                    + " prix2_par_colis double DEFAULT '0', "
                    + " prix3_par_colis double DEFAULT '0', "
                    + " prix4_par_colis double DEFAULT '0', "
                    + " prix5_par_colis double DEFAULT '0', "
                    + " produitNonVendable TINYINT(2) NOT NULL DEFAULT  '0' ,"
                    + " PRIMARY KEY (code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Each of the four account link tables is keyed on Produit_Code alone, so a product
            // maps to at most one account code per table, and a second mapping for the same
            // product fails unless the first row is replaced.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".produit_compte3 (\n"
                    + "  Compte_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".produit_compte6 (\n"
                    + "  Compte_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".produit_compte7 (\n"
                    + "  Compte_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".produit_compte38 (\n"
                    + "  Compte_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // The conditionnement, famille, model, sous-famille and unit link tables follow the
            // same rule: keyed on Produit_Code, one link per product per table.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .produit_conditionnement (\n"
                    + "  Connditionnement_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .produit_famille (\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  Famille_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Without a key, a product can be listed under several families here and repeated rows
            // are accepted.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".produit_special (\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  Famille_Code varchar(50) NOT NULL"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Keyed on (Entete_mvts_Code, Produit_Code), so each product appears once per import
            // header.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .produit_import (\n"
                    + "  Entete_mvts_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  Qte double NOT NULL,\n"
                    + "  Prix_Dev double NOT NULL,\n"
                    + "  DD double NOT NULL,\n"
                    + "  DD_Valeur double NOT NULL,\n"
                    + "  TVA double NOT NULL,\n"
                    + "  PRIMARY KEY (Entete_mvts_Code,Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;\n");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .produit_model (\n"
                    + "  Model_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .produit_sousfammille (\n"
                    + "  SousFamille_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .produit_unite (\n"
                    + "  Unite_Mesure_Code varchar(50) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on (coordonne, code_produit); chemin defaults to the empty string.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .racourccis (\n"
                    + "  coordonne varchar(50) NOT NULL,\n"
                    + "  code_produit varchar(50) NOT NULL,\n"
                    + "  chemin varchar(100) DEFAULT '',\n"
                    + "  PRIMARY KEY (coordonne,code_produit)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // One import summary per header, since Entete_mvts_Code alone is the key.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".recap_import (\n"
                    + "  Entete_mvts_Code varchar(50) NOT NULL,\n"
                    + "  Taux_CH double NOT NULL,\n"
                    + "  Fret double NOT NULL,\n"
                    + "  Total_DD double NOT NULL,\n"
                    + "  Total_CH_IN double NOT NULL,\n"
                    + "  Total_CH_OUT varchar(50) NOT NULL,\n"
                    + "  Total_TVA double NOT NULL,\n"
                    + "  DD_Fix1 double NOT NULL,\n"
                    + "  DD_Fix2 varchar(50) NOT NULL,\n"
                    + "  Valeur_Douane varchar(50) NOT NULL,\n"
                    + "  Valeur_Facture varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Entete_mvts_Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on Produit_Code, so each product has at most one reference row.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".reference (\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  B_Source varchar(50) NOT NULL,\n"
                    + "  B_Destin double NOT NULL,\n"
                    + "  Type_S double NOT NULL,\n"
                    + "  Type_D double NOT NULL,\n"
                    + "  Quantite double NOT NULL,\n"
                    + "  PRIMARY KEY (Produit_Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Payments keyed on (Id_Reg, FC_Code, Type_mvts), so one payment id may repeat across
            // third parties and movement types.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".reglement (\n"
                    + "  Id_Reg varchar(50) NOT NULL,\n"
                    + "  Banques_Id_Banque varchar(50) NOT NULL,\n"
                    + "  FC_Code varchar(50) NOT NULL,\n"
                    + "  Montant double NOT NULL,\n"
                    + "  Mode_Reg varchar(50) NOT NULL,\n"
                    + "  OBS varchar(50) NOT NULL,\n"
                    + "  Type_mvts varchar(100) NOT NULL,\n"
                    + "  monnaie double NOT NULL,\n"
                    + "  type_bon varchar(10) NOT NULL,\n"
                    + "  date date NOT NULL,\n"
                    + "  Heure time DEFAULT NULL,\n"
                    + "  Type_Reg varchar(50) DEFAULT NULL,\n"
                    + "  code_piece text,\n"
                    + "  Banque_Client varchar(200) DEFAULT '',\n"
                    + "  Date_Echeance_Cheque date DEFAULT '1200-01-01',"
                    + "Motif VARCHAR(500) NULL DEFAULT '', \n "
                    + " PRIMARY KEY (Id_Reg,FC_Code,Type_mvts)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Must be created before reglement_bon, whose foreign key names it. It is not in the
            // drop list at the top, so an existing copy keeps its rows and its auto-increment
            // position across a rebuild.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".`reglementGlobale`(  "
                    + "`id` INT NOT NULL AUTO_INCREMENT , "
                    + " `codeFc` varchar(50) NOT NULL,\n"
                    + "  `typeMvt` varchar(50) NOT NULL,\n"
                    + "  `typeBon` varchar(50) NOT NULL,\n"
                    + "  `date` varchar(50) NOT NULL,\n"
                    + "  `dateEcheance` varchar(50) NOT NULL,\n"
                    + "  `codePiece` varchar(50) NOT NULL,\n"
                    + "  `BanqueClient` varchar(50) NOT NULL,\n"
                    + "  `codeBanqueOuCaisse` varchar(50) NOT NULL,\n"
                    + "  `modeReglement` varchar(10) NOT NULL,\n"
                    + "  `montantCheque` double not null  ,\n"
                    + "  `reste` double not null default 0 ,\n"
                    + "  PRIMARY KEY (`id`)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ; ");

            // The foreign key names reglementGlobale without a prefix, so it resolves in the
            // connection's default schema, the dossier database; both tables are InnoDB, which
            // MySQL foreign keys require. idReglementGlobale may stay NULL, and then no parent row
            // is needed.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".reglement_bon (\n"
                    + "  Id_Reg int(11) NOT NULL AUTO_INCREMENT,\n"
                    + "  Banques_Id_Banque varchar(50) DEFAULT NULL,\n"
                    + "  Code_FC varchar(50) NOT NULL,\n"
                    + "  Entete_mvts_Code varchar(50) NOT NULL,\n"
                    + "  Type_Mvts varchar(50) NOT NULL,\n"
                    + "  Type_Bon varchar(50) NOT NULL,\n"
                    + "  Montant_Reg double NOT NULL,\n"
                    + "  Mode_Reg varchar(50) NOT NULL,\n"
                    + "  date date NOT NULL,\n"
                    + "  Heure time DEFAULT NULL,\n"
                    + "  monnaie double NOT NULL,\n"
                    + "  code_piece varchar(50) NOT NULL,\n"
                    + "  Banque_Client varchar(200) DEFAULT '',\n"
                    + "  Date_Echeance_Cheque date DEFAULT '1200-01-01',\n"
                    + "  montant_avance double DEFAULT '0',\n"
                    + "  Reglement_plus tinyint(1) DEFAULT '0',\n"
                    + "  `idReglementGlobale` INT  NULL default null,\n"
                    + "  PRIMARY KEY (Id_Reg) , \n"
                    + "  FOREIGN KEY (idReglementGlobale) "
                    + "  REFERENCES reglementGlobale(id)"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

            // Every column is in the key, so the same type pair may list several report files,
            // each at most once per nom.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".report (\n"
                    + "  type_mvt varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(50) NOT NULL,\n"
                    + "  nom varchar(50) NOT NULL DEFAULT '',\n"
                    + "  fichier varchar(150) NOT NULL,\n"
                    + "  PRIMARY KEY (type_mvt,type_bon,nom,fichier)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Reservations keyed on (Code, type_bon, code_produit, lot); date_validite may be
            // NULL.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .reservation (\n"
                    + "  Code varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(50) NOT NULL,\n"
                    + "  code_produit varchar(50) NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL,\n"
                    + "  qte double NOT NULL,\n"
                    + "  date_validite date ,\n"
                    + "  PRIMARY KEY (Code, type_bon, code_produit,lot)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Sub-families keyed on (Code, Famille_Code), so the same sub-family code can exist
            // under different families.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .sous_famille (\n"
                    + "  Code varchar(50) NOT NULL,\n"
                    + "  Famille_Code varchar(50) NOT NULL,\n"
                    + "  Libelle varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Code,Famille_Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Transfers with a composite primary key over id, movement type, document type,
            // product and lot, plus a secondary KEY on Produit_Code for lookups by product.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".trensfert (\n"
                    + "  Id_Trensfert varchar(50) NOT NULL,\n"
                    + "  Type_mouv varchar(10) NOT NULL,\n"
                    + "  Type_bon varchar(10) NOT NULL,\n"
                    + "  Produit_Code varchar(50) NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL,\n"
                    + "  Magasin_Source varchar(50) NOT NULL,\n"
                    + "  Magasin_dest varchar(50) NOT NULL,\n"
                    + "  Quantite double NOT NULL,\n"
                    + "  CMP double NOT NULL,\n"
                    + "  Date date NOT NULL,\n"
                    + "  Quantite_Source double NOT NULL,\n"
                    + "  Quantite_Dest double NOT NULL,\n"
                    + "  Ref varchar(50) DEFAULT NULL,\n"
                    + "  Prix double DEFAULT '0', Num_Entree int(11) NOT NULL, \n"
                    + "  PRIMARY KEY( `Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`) ,\n"
                    + "  KEY Produit_Code (Produit_Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

            // Without a key, duplicate specialite codes are accepted.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".specialite (\n"
                    + "  Code varchar(50) NOT NULL,\n"
                    + "  Libelle text \n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .type (\n"
                    + "  Code_Type varchar(50) NOT NULL,\n"
                    + "  Libelle varchar(50) NOT NULL,\n"
                    + "  Compte_c varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Code_Type)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Keyed on Code_Client alone, so each client has at most one type.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .type_client (\n"
                    + "  Code_Client varchar(50) NOT NULL,\n"
                    + "  Code_Type varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Code_Client)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + " .unite_mesure (\n"
                    + "  Code varchar(50) NOT NULL,\n"
                    + "  Libelle varchar(50) NOT NULL,\n"
                    + "  PRIMARY KEY (Code)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            // Seeds the measuring units; the codes containing ² rely on the UTF-8 connection
            // settings and the utf8 table charset to be stored as written.
            str.executeUpdate("INSERT INTO " + database_name + " .unite_mesure (Code, Libelle) VALUES\n"
                    + "('CG', 'CENTIGRAMME'),\n"
                    + "('CM', 'CENTIMETRE'),\n"
                    + "('CM3', 'CENTIMETRE CUBE'),\n"
                    + "('CM²', 'CENTIMETRE CARRE'),\n"
                    + "('G', 'GRAMME'),\n"
                    + "('KG', 'KILOGRAMME'),\n"
                    + "('KM', 'KILOMETRE'),\n"
                    + "('KM3', 'KILOMETRE CUBE'),\n"
                    + "('KM²', 'KILOMETRE CARRE'),\n"
                    + "('L', 'LITRE'),\n"
                    + "('M', 'METRE'),\n"
                    + "('M3', 'METRE CUBE'),\n"
                    + "('MG', 'MILLIGRAMME'),\n"
                    + "('ML', 'MILLILITRE'),\n"
                    + "('MM', 'MILLIMETRE'),\n"
                    + "('MM3', 'MILLIMETRE CUBE'),\n"
                    + "('MM²', 'MILLIMETRE CARRE'),\n"
                    + "('M²', 'METRE CARRE'),\n"
                    + "('P', 'POUCE'),\n"
                    + "('U', 'UNITE');");

            // These working tables are dropped and recreated right here rather than in the list at
            // the top; REPAIR again runs as a query because it returns status rows.
            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .detail_qte");
            str.executeQuery("REPAIR TABLE " + database_name + " .detail_qte");
            // Quantity detail keyed on all six identifying columns, with lot defaulting to the
            // empty string so rows without a lot still fill that key column; detail_qte_tmp below
            // repeats the same layout.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".detail_qte (\n"
                    + "  code varchar(50) NOT NULL,\n"
                    + "  type_mvt varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(50) NOT NULL,\n"
                    + "  Num int(11) NOT NULL,\n"
                    + "  produit_code varchar(50) NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL DEFAULT '',\n"
                    + "  Qte double NOT NULL,\n"
                    + "  PRIMARY KEY (code,type_mvt,type_bon,Num,produit_code,lot)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .detail_qte_tmp");
            str.executeQuery("REPAIR TABLE " + database_name + " .detail_qte_tmp");
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".detail_qte_tmp (\n"
                    + "  code varchar(50) NOT NULL,\n"
                    + "  type_mvt varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(50) NOT NULL,\n"
                    + "  Num int(11) NOT NULL,\n"
                    + "  produit_code varchar(50) NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL DEFAULT '',\n"
                    + "  Qte double NOT NULL,\n"
                    + "  PRIMARY KEY (code,type_mvt,type_bon,Num,produit_code,lot)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .StationIndex");
            str.executeQuery("REPAIR TABLE " + database_name + " .StationIndex");
            // Meter readings keyed like detail_qte, each row holding the two index values for one
            // product line.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".StationIndex (\n"
                    + "  code varchar(50) NOT NULL,\n"
                    + "  type_mvt varchar(50) NOT NULL,\n"
                    + "  type_bon varchar(50) NOT NULL,\n"
                    + "  Num int(11) NOT NULL,\n"
                    + "  produit_code varchar(50) NOT NULL,\n"
                    + "  lot varchar(50) NOT NULL DEFAULT '',\n"
                    + "  index1 double NOT NULL,\n"
                    + "  index2 double NOT NULL,\n"
                    + "  PRIMARY KEY ( code ,  type_mvt ,  type_bon ,  Num ,  produit_code ,  lot)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            str.executeUpdate("DROP TABLE IF EXISTS " + database_name + " .StationIndex_tmp");
            str.executeQuery("REPAIR TABLE " + database_name + " .StationIndex_tmp");
            // Copies the columns and keys of StationIndex with CREATE TABLE ... LIKE; the source
            // name has no prefix, so it is taken from the dossier database, and this statement
            // must follow the creation of StationIndex above.
            str.executeUpdate("  create table  IF NOT EXISTS " + database_name + ".StationIndex_tmp  like StationIndex");

            // History copy of the entete_mvts header columns plus maj, utilisateur and machine,
            // numbered by the auto-increment column declared as auto; the key names it Auto, which
            // is the same column because MySQL column names ignore case. It is not in the drop
            // list, so an existing history survives a rebuild.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + database_name + ".entetebonhistorique ("
                    + "\n"
                    + "  auto int(11) NOT NULL AUTO_INCREMENT,"
                    + "\n"
                    + "  `Code` varchar(50) NOT NULL,"
                    + "\n"
                    + "  `Magasin_Code` varchar(50) NOT NULL,"
                    + "\n"
                    + "  `Code_FC` varchar(50) NOT NULL,"
                    + "\n"
                    + "  `Type_mvt` varchar(50) NOT NULL,"
                    + "\n"
                    + "  `Type_bon` varchar(50) NOT NULL,"
                    + "\n"
                    + "  `Date` date NOT NULL,"
                    + "\n"
                    + "  `Heure` time DEFAULT NULL,"
                    + "\n"
                    + "  `Objet` text NOT NULL,"
                    + "\n"
                    + "  `Obs` text NOT NULL,"
                    + "\n"
                    + "  `Echeance` date DEFAULT '1200-01-01',"
                    + "\n"
                    + "  `S_TVA` tinyint(1) NOT NULL,"
                    + "\n"
                    + "  `Remise` double NOT NULL,"
                    + "\n"
                    + "  `TX_Remise` double NOT NULL,"
                    + "\n"
                    + "  `Garantie` double NOT NULL,"
                    + "\n"
                    + "  `BC` text NOT NULL,"
                    + "\n"
                    + "  `Date_BC` text,"
                    + "\n"
                    + "  `Num_Ref` varchar(50) NOT NULL,"
                    + "\n"
                    + "  `Date_Ref` date DEFAULT '1200-01-01',"
                    + "\n"
                    + "  `Total` double NOT NULL,"
                    + "\n"
                    + "  `TVA` double NOT NULL,"
                    + "\n"
                    + "  `Timbre` double NOT NULL,"
                    + "\n"
                    + "  `TTC_FIX` double DEFAULT NULL,"
                    + "\n"
                    + "  `TTC` double NOT NULL,"
                    + "\n"
                    + "  `Reference` int(11) NOT NULL,"
                    + "\n"
                    + "  `Facture_` varchar(50) DEFAULT NULL,"
                    + "\n"
                    + "  `Clot` tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  `Clot_D` tinyint(1) DEFAULT '0',"
                    + "\n"
                    + "  `code_D` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `Code_Marche` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `Colla_Code` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `Libelle_Client` mediumtext,"
                    + "\n"
                    + "  `Taxe1` double DEFAULT '0',"
                    + "\n"
                    + "  `Taxe2` double DEFAULT '0',"
                    + "\n"
                    + "  `Taxe3` double DEFAULT '0',"
                    + "\n"
                    + "  `Montant_Remise` double DEFAULT '0',"
                    + "\n"
                    + "  `total_fix` double DEFAULT '0',"
                    + "\n"
                    + "  `tva_fix` double DEFAULT '0',"
                    + "\n"
                    + "  `Total_devise` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Taux_Change` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Remise_impo` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Fret` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Valeur_SD` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Drois_Douane` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Frais_apprcohe` double NOT NULL DEFAULT '0',"
                    + "\n"
                    + "  `Ref_Code` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `tva1` double DEFAULT '0',"
                    + "\n"
                    + "  `tva2` double DEFAULT '0',"
                    + "\n"
                    + "  `tva3` double DEFAULT '0',"
                    + "\n"
                    + "  `Net_HT` double DEFAULT '0',"
                    + "\n"
                    + "  `HT_stock` double DEFAULT '0',"
                    + "\n"
                    + "  `TVA_stock` double DEFAULT '0',"
                    + "\n"
                    + "  `Remise_Stock` double DEFAULT '0',"
                    + "\n"
                    + "  `HT_tva2` double DEFAULT '0',"
                    + "\n"
                    + "  `HT_tva3` double DEFAULT '0',"
                    + "\n"
                    + "  `taux_qte` double DEFAULT '0',"
                    + "\n"
                    + "  `total_march` double NOT NULL,"
                    + "\n"
                    + "  `total_prod` double NOT NULL,"
                    + "\n"
                    + "  `libelle_colla` text,"
                    + "\n"
                    + "  `tva4` double DEFAULT '0',"
                    + "\n"
                    + "  `code_cl_2` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `lib_cl_2` text,"
                    + "\n"
                    + "  `ancien_base_FA` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `Total_net` double DEFAULT '0',"
                    + "\n"
                    + "  `document_attache` text,"
                    + "\n"
                    + "  `code_tiers` varchar(50) DEFAULT '',"
                    + "\n"
                    + "  `maj` varchar(20) NOT null , "
                    + "\n"
                    + "  `utilisateur` varchar(100) NOT NULL , "
                    + "\n"
                    + "  `machine` varchar(100) NOT NULL , "
                    + "\n"
                    + "   date_saisie timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,"
                    + "\n"
                    + "  PRIMARY KEY (Auto)"
                    + "\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

        } catch (SQLException ex) {
            // Reports the SQL failure, then rethrows it as a RemoteException carrying the message
            // and the cause, so callers such as cn and Create_Database see that the build stopped.
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
            throw new RemoteException(ex.getMessage(), ex);
        }

    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, so the result is read as a
     * single identifier: ma`base becomes `ma``base`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Closes the resource and only prints a failure, so cleanup in finally does not replace the
     * outcome of the main work; a null argument is ignored, which covers connections that were
     * never opened.
     */
    public static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static result of path_par_defaut, shared by all instances and kept between calls; the
     * literal holds two backslash characters until the first call overwrites it.
     */
    static String path_source = "\\\\";

    /**
     * Finds the MySQL data directory by probing fixed Windows locations in order: the XAMPP
     * directory, then MySQL Server 5.1 under ProgramData, then MySQL Server 5.1 under Documents
     * and Settings, then MySQL Server 5.5 under ProgramData, returning the first that exists. If
     * none exists, the host name followed by a backslash, set before the probes, is returned. If
     * getLocalHost throws, the value left by an earlier call, or the initial two backslashes, is
     * returned.
     */
    @Override
    public synchronized String path_par_defaut() throws RemoteException {

        String path = "";
        try {
            path_source = InetAddress.getLocalHost().getHostName() + "\\";
            // path is the literal "" assigned above, and equal string literals are one interned
            // object, so this == comparison is true and the probes always run; prefixing path adds
            // nothing to the stored directory.
            if (path == "") {

                File F = null;

                F = new File("C:\\xampp\\mysql\\data");
                if (F.exists()) {
                    path_source = path + "C:\\xampp\\mysql\\data";
                } else {
                    F = new File("C:\\ProgramData\\MySQL\\MySQL Server 5.1\\data");
                    if (F.exists()) {
                        path_source = path + "C:\\ProgramData\\MySQL\\MySQL Server 5.1\\data";
                    } else {
                        F = new File("C:\\Documents and Settings\\"
                                + "All Users"
                                + "\\Application Data"
                                + "\\MySQL"
                                + "\\MySQL Server 5.1"
                                + "\\data");
                        if (F.exists()) {
                            path_source = path + "C:\\Documents and Settings\\"
                                    + "All Users"
                                    + "\\Application Data"
                                    + "\\MySQL"
                                    + "\\MySQL Server 5.1"
                                    + "\\data";
                        } else {
                            F = new File("C:\\ProgramData\\MySQL\\MySQL Server 5.5\\data");
                            if (F.exists()) {
                                path_source = path + "C:\\ProgramData\\MySQL\\MySQL Server 5.5\\data";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        }
        return path_source;
    }

    /**
     * Returns the data directory found by the same probe order as path_par_defaut, followed by
     * each distinct parent directory named in the first line of the .sym files found there. The
     * first element is the data directory even when no probe matched and it is the empty string.
     * Any exception, such as an unreadable .sym file, is reported and the list built so far is
     * returned.
     */
    @Override
    public synchronized List<String> getList_PAth(String url) throws RemoteException {
        List<String> list = new ArrayList<>();
        // This local variable hides the static path_source, so this method neither reads nor
        // changes the value path_par_defaut keeps.
        String path_source = "";
        try {
            File F = null;
            F = new File("C:\\xampp\\mysql\\data");
            if (F.exists()) {
                path_source = "C:\\xampp\\mysql\\data";
            } else {
                F = new File("C:\\ProgramData\\MySQL\\MySQL Server 5.1\\data");
                if (F.exists()) {
                    path_source = "C:\\ProgramData\\MySQL\\MySQL Server 5.1\\data";
                } else {

                    F = new File("C:\\Documents and Settings\\"
                            + "All Users"
                            + "\\Application Data"
                            + "\\MySQL"
                            + "\\MySQL Server 5.1"
                            + "\\data");
                    if (F.exists()) {
                        path_source = "C:\\Documents and Settings\\"
                                + "All Users"
                                + "\\Application Data"
                                + "\\MySQL"
                                + "\\MySQL Server 5.1"
                                + "\\data";
                    } else {
                        F = new File("C:\\ProgramData\\MySQL\\MySQL Server 5.5\\data");
                        if (F.exists()) {
                            path_source = "C:\\ProgramData\\MySQL\\MySQL Server 5.5\\data";
                        }
                    }

                }
            }
            List list1 = new ArrayList<>();
            File directory = new File(path_source);
            // donner la liste des base existance 
            if (!directory.exists()) {
                System.out.println("Le fichier/répertoire '" + path_source + "' n'existe pas");
            } else {

                if (directory.isDirectory()) {
                    // Collects the part before the first dot of every entry whose last
                    // dot-separated part is exactly sym: compta.sym gives compta, a.b.sym gives a,
                    // and compta.frm is skipped.
                    File[] subfiles = directory.listFiles();
                    for (int i = 0; i < subfiles.length; i++) {
                        String nom = subfiles[i].getName();
                        if (nom.contains(".")) {
                            String[] tab = nom.split("\\.");
                            if (tab[tab.length - 1].toString().equals("sym")) {
                                list1.add(tab[0].toString());
                            }
                        }
                    }
                }
            }
            // test si les base est pour reseau ou non   
            list.add(path_source);
            for (int j = 0; j < list1.size(); j++) {
                // Opens the stem plus .sym inside the data directory; try-with-resources closes
                // the reader once its first line has been read.
                File f = new File(path_source + "\\" + list1.get(j).toString() + ".sym");
                try (BufferedReader f_f = new BufferedReader(new FileReader(f))) {
                String line = null;
                if (line == null) {
                    line = f_f.readLine();
                    // Splits the first line on single backslashes and joins every part but the
                    // last, dropping the final path component: a line D:\data\compta yields
                    // D:\data, and a line without a backslash yields the empty string.
                    String[] tab = line.split("\\\\");
                    String path = "";
                    for (int k = 0; k < tab.length - 1; k++) {
                        if (path.equals("")) {
                            path += tab[k];
                        } else {
                            path += "\\" + tab[k];
                        }
                    }
                    // Adds each parent directory once, in first-seen order; one equal to the data
                    // directory already at the head of the list is not repeated.
                    if (!list.contains(path)) {
                        list.add(path);
                    }                   }
                }
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        }
        return list;
    }

    /**
     * Drops the named database through a fresh server-level connection, keeping the statement in
     * the static st2 and printing the raw command first. The name is backtick-quoted, so unusual
     * names still form one identifier. DROP DATABASE without IF EXISTS fails on a missing
     * database, and that failure, like any other, is only reported, so the caller cannot tell
     * whether anything was dropped. The connection is closed in finally.
     */
    @Override
    public synchronized void Delete(String db) throws RemoteException {
        Connection cnx2 = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            cnx2 = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?jdbcCompliantTruncation=false", "root", "");
            st2 = cnx2.createStatement();
            System.out.println("DROP DATABASE " + db);
            st2.executeUpdate("DROP DATABASE " + quoteIdentifier(db));
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            closeQuietly(cnx2);
        }
    }

    /**
     * Works on the client database through a connect1 connection closed by try-with-resources and,
     * unlike most methods here, without the instance lock. When authentification is empty, it adds
     * an empty-named settings row; it then adds the Caisse column after Charge when
     * INFORMATION_SCHEMA shows it missing. Failures are reported and swallowed.
     */
    @Override
    public void add_special() {
        try (Connection cn = connect1("Client");
                Statement str = cn.createStatement()) {
            ResultSet set2 = str.executeQuery("SELECT * FROM  Client.authentification ");
            if (set2.next() == false) {
                // The INSERT ... SELECT ... WHERE NOT EXISTS form inserts the derived row only
                // when no settings row with user_name '' exists, so repeated calls add at most one
                // such row without a separate check.
                str.executeUpdate("INSERT INTO Client.authentification_detaille (User_Name, Fichier, Tennue_Stock, Gestion_Achat, Gestion_Vente"
                        + ", Contoir, Production, "
                        + "Tresore, Achat, Utilitaire, Charge,Caisse, Parametrage) select * from ("
                        + "select '' as user_name, '' as Fichier, '' as Tennue_Stock, '' as"
                        + "Gestion_Achat, '' as Gestion_Vente, '' as Contoir, '' as Production, '' as Tresore, '' as Achat, '' as "
                        + "Utilitaire, '' as Charge,'' as Caisse , '' as Parametrage) as tmp where not exists(SELECT user_name FROM authentification_detaille WHERE user_name='')");
            }

            // Looks the column up by exact schema, table and column name in
            // INFORMATION_SCHEMA.COLUMNS, so the ALTER runs only when Caisse is absent and a
            // repeated call changes nothing.
            ResultSet set1 = str.executeQuery(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='Client' and TABLE_NAME= 'authentification_detaille'  and  COLUMN_NAME='Caisse' ;");
            if (set1.next() == false) {
                str.executeUpdate(" ALTER TABLE Client.authentification_detaille ADD  Caisse VarChar(50) DEFAULT NULL AFTER  Charge");
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    /**
     * Scans SHOW DATABASES and stops at the first name equal to db ignoring case, so Gestion
     * matches a database listed as gestion. It returns false when nothing matches and also when
     * the connection or query fails, after reporting the failure, so false alone does not prove
     * the database is absent.
     */
    @Override
    public synchronized boolean isExistDataBase(String db) throws RemoteException {
        boolean find = false;
        Connection Con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            Con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?jdbcCompliantTruncation=false", "root", "");
            Statement st = Con.createStatement();
            ResultSet rs = st.executeQuery("Show databases");
            while (rs.next()) {
                if (rs.getString("Database").toUpperCase().equalsIgnoreCase(db.toUpperCase())) {
                    find = true;
                    break;
                }
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            closeQuietly(Con);
        }
        return find;
    }

    /**
     * Tells which other applications' tables exist in the named database by probing
     * INFORMATION_SCHEMA.COLUMNS for five table names and appending a label for each one found, in
     * fixed order: solde, abattement, supp_bon_commande, marche, production_entete. Labels after
     * the first start with a space, so a database holding solde and marche yields "Comptabilite
     * Marche", and one holding only abattement yields " Paie". The empty string means nothing
     * matched or the check failed.
     */
    @Override
    public synchronized String isBasePourAutreLogiciel(String nameDataBase) throws RemoteException {
        String response = "";
        Connection Con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            Con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?jdbcCompliantTruncation=false", "root", "");
            // One prepared statement serves all five probes: parameter 1 stays the database name
            // and only parameter 2, the table name, is rebound before each executeQuery, which
            // replaces the previous result set.
            PreparedStatement st = Con.prepareStatement(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA=? and TABLE_NAME= ?");
            st.setString(1, nameDataBase);
            st.setString(2, "solde");
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                response += "Comptabilite";
            }
            st.setString(2, "abattement");
            rs = st.executeQuery();
            if (rs.next()) {
                response += " Paie";
            }
            st.setString(2, "supp_bon_commande");
            rs = st.executeQuery();
            if (rs.next()) {
                response += " Pharma";
            }
            st.setString(2, "marche");
            rs = st.executeQuery();
            if (rs.next()) {
                response += " Marche";
            }
            st.setString(2, "production_entete");
            rs = st.executeQuery();
            if (rs.next()) {
                response += " ERP";
            }
            System.out.println("response ==******** ===  " + response);
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        } finally {
            closeQuietly(Con);
        }
        return response;
    }
}
