package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Objet_Parametrage;
import Outils.Format;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import QuaroRo.Famille;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.DriverManager;



/**
 * Implémentation RMI de la gestion des bases de données (création via liaison symbolique, sauvegarde, migration de schéma).
 */
public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote {

    /**
     * Holds the folder names that copyFullRecursive may enter. The constructor fills it through
     * repertoire_data_files with eight fixed names. A directory whose name is not in the list is
     * skipped along with everything below it, while plain files are copied wherever the walk
     * reaches them. The list is raw-typed but only ever receives Strings here. Each call to
     * repertoire_data_files appends the eight names again instead of replacing them.
     */
    List list_Directory = new ArrayList();
    /**
     * Builds the time part of archive names: day, month, hour and minute, two digits each, joined
     * by '_' and ending in a dot, so appending "sql" gives name_DD_MM_HH_mm.sql. The name has no
     * year and no seconds, so two archives of one base made in the same minute share a name, and
     * the writers delete the older file before writing. SimpleDateFormat keeps internal state, and
     * every method that formats with this field is synchronized on this instance.
     */
    SimpleDateFormat ft = new SimpleDateFormat("dd_MM_HH_mm.");
    Para_Coms_Imp para = new Para_Coms_Imp();
    Connexion_Imp BD = new Connexion_Imp();
    /**
     * Receives, through Rapport_Erreur, the exceptions caught across this class, usually just
     * before the same exception is printed to standard error and turned into a return value.
     */
    Format help = new Format();

    /**
     * The UnicastRemoteObject constructor exports the object, which is why this constructor
     * declares RemoteException. The folder list is filled here once, so copyFullRecursive can rely
     * on it as soon as the object exists.
     */
    public Base_Donnees_Implements() throws java.rmi.RemoteException {
        repertoire_data_files();
    }

    /**
     * Reads the dump at path script line by line and returns the database name from the first line
     * that starts with the header prefix "-- Host: localhost    Database: ". For example, that
     * prefix followed by "stock" gives "stock". Only that exact prefix matches, with its four
     * spaces, so a dump taken from another host name returns "". A file with no matching line also
     * returns "", and any exception, such as a missing file, returns "ERROR". The reader is closed
     * in finally on every path.
     */
    @Override
    public synchronized String GetName_DB_File(String script) throws java.rmi.RemoteException {
        BufferedReader brsql1 = null;
        try {
            String bd_name = "";
            bd_name = bd_name.toUpperCase();
            brsql1 = new BufferedReader(new FileReader(new File(script)));
            String line = null;
            while ((line = brsql1.readLine()) != null) {
                // startsWith tests the raw line, so leading spaces or a different letter case make
                // the line fail.
                if (line.startsWith("-- Host: localhost    Database: ")) {
                    // split treats the prefix as a regular expression; the prefix has no special
                    // characters, so it matches literally. trim removes the spaces after the name.
                    // A line that is exactly the prefix splits into no parts, and the index 1
                    // access then throws, which ends the method with "ERROR".
                    bd_name = line.split("-- Host: localhost    Database: ")[1].trim();
                    break;
                }
            }
            System.out.println("Nom database " + bd_name);
            return bd_name;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "ERROR";
        } finally {
            Connexion_Imp.closeQuietly(brsql1);
        }
    }

    /**
     * Makes db_name usable from path_bd and reports the result of BD.cn(db_name): "CREATE" when it
     * is true, "EXISTS" when it is false, and "ERROR" on any exception. When path_bd and
     * path_source are the same string, no file is written. Otherwise path_bd is moved down to its
     * data subfolder, copying from path_source first when that subfolder is missing, and a .sym
     * file named after the base is written in path_source, holding the new location. Restaurer
     * goes on to load a script only when this returns "CREATE".
     */
    @Override
    public synchronized String Creer_base(String path_bd, String db_name, String path_source) throws java.rmi.RemoteException {
        try {
            // The comparison is on the exact strings, so the same folder written with a trailing
            // backslash or in another letter case takes the other branch.
            if (path_bd.equals(path_source)) {
                if (BD.cn(db_name)) {
                    return "CREATE";
                }
                return "EXISTS";
            } else if (!new File(path_bd).getName().equals("data")) {
                // Reusing an existing data subfolder means path_source is not copied again when
                // several bases are placed under the same path_bd.
                if (new File(path_bd + "\\data").exists()) {
                    path_bd = path_bd + "\\data";
                } else {
                    // copyFullRecursive creates path_bd\<name of path_source> only when that name
                    // is in list_Directory, such as data. It then copies the files and the listed
                    // system folders below it, and leaves out database folders with other names.
                    // The next line assumes the created folder is called data.
                    copyFullRecursive(new File(path_source), new File(path_bd));
                    path_bd = path_bd + "\\data";
                }
            }
            // Writes path_source\db_name.sym containing path_bd\db_name. For a path_bd of X and a
            // db_name of stock, the file stock.sym in path_source holds X\data\stock.
            // Supprimer_base later removes a .sym file of that name from its own path argument.
            Creation_lien_symbolique(path_bd + "\\" + db_name, path_source + "\\" + db_name);
            if (!BD.cn(db_name)) {
                return "EXISTS";
            } else {
                return "CREATE";
            }
        } catch (Exception ex) {
            // "ERROR" covers failures in copying, in writing the .sym file and in BD.cn alike, so
            // the caller cannot tell them apart from the return value.
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Backs the base up, merges the backup and its XML settings into a dated archive in
     * chemin_sauv, and then removes the working files. Sauvegarder_base runs first with Mode ""
     * and nbreFois 0, so it leaves chemin_sauv\db_name.sql, which is the file read below. Its
     * returned status is not examined. When that file is missing, the FileReader throws and the
     * method returns false before anything is deleted. true means the archive was written, the
     * .sql and .xml files were deleted, BD.Delete ran, and the .sym file in path was removed if it
     * was there.
     */
    @Override
    public synchronized boolean Supprimer_base(String db_name, String chemin_sauv, String path_source, String path) throws java.rmi.RemoteException {
        System.out.println(" chemin_sauv " + chemin_sauv + "--- " + path_source + " mmmm " + path);
        Sauvegarder_base(db_name, chemin_sauv + "\\" + db_name, path_source, "", 0);
        System.out.println(" chemin_sauv ----- ---- " + chemin_sauv + "--- " + path_source + " mmmm " + path);
        BufferedReader brxml = null;
        BufferedReader brsql = null;
        BufferedWriter out = null;
        try {
            // Regroupe la sauvegarde SQL et le paramétrage XML dans une archive horodatée
            File f_xml = new File(path_source + "\\" + db_name + ".xml");
            // The XML settings file is read from path_source, not from chemin_sauv, and is deleted
            // once the archive is written.
            brxml = new BufferedReader(new FileReader(f_xml));
            File f_sql = new File(chemin_sauv + "\\" + db_name + ".sql");
            brsql = new BufferedReader(new FileReader(f_sql));
            // The archive name is db_name, an underscore, the ft timestamp and "sql", for example
            // stock_DD_MM_HH_mm.sql. An archive of the same name made earlier in the same minute
            // is deleted and replaced.
            File f_f = new File(chemin_sauv + "\\" + db_name + "_" + ft.format(new Date()) + "sql");
            if (f_f.exists()) {
                f_f.delete();
            }
            out = new BufferedWriter(new FileWriter(f_f));
            String line = null;
            // The SQL lines are copied first, each ended with a single "\n" whatever line end the
            // source used.
            while ((line = brsql.readLine()) != null) {
                out.write(line + "\n");
            }
            // The loop above exits only when readLine returns null, so this test always holds and
            // the XML lines always follow the SQL lines in the archive.
            if (line == null) {
                while ((line = brxml.readLine()) != null) {
                    out.write(line + "\n");
                }
            }
            // All three streams are closed before the deletes, so the files are no longer open
            // when they are removed. The finally block closes them again quietly.
            brsql.close();
            brxml.close();
            out.close();
            f_sql.delete();
            f_xml.delete();
            // BD.Delete runs only after the archive is complete. An exception while writing leaves
            // the base and its files in place, and the method returns false.
            BD.Delete(db_name);
            File f = null;
            // The .sym file is looked for in path, which need not be path_source, where Creer_base
            // writes it.
            f = new File(path + "\\" + db_name + ".sym");
            if (f.exists()) {
                f.delete();
            }
            return true;
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            Connexion_Imp.closeQuietly(brsql);
            Connexion_Imp.closeQuietly(brxml);
            Connexion_Imp.closeQuietly(out);
        }
        // Reached only after an exception has been reported. A failure partway through, for
        // example after f_sql was deleted, is not undone.
        return false;
    }

    /**
     * Migrates db_name from the version stored in obj to version over one connection from BD. The
     * recorded version decides where the chain starts, each later step follows in order, and
     * Reparer_base_2_0_6 runs last for every recorded version, including one not listed here. The
     * booleans returned by the steps are not checked, so later steps still run after one returns
     * false, and the new version is still saved. Any exception, including one from a null setting,
     * returns false; an exception before the save leaves the stored version unchanged.
     */
    @Override
    public synchronized boolean Reparer_base(String version, String db_name, Objet_Parametrage obj, String path) throws java.rmi.RemoteException {
        System.out.println(version);
        Statement str = null;
        Connection con = null;
        try {
            con = BD.connect1(db_name);
            // str is shared by the steps that take a Statement. Reparer_base_2_0_5 and
            // Reparer_base_2_0_6 take con and create their own statements on it.
            str = con.createStatement();
            // Fact_Non_Dest_E takes its value from getFact_Non_Destock_S and Fact_Non_Dest_S from
            // getFact_Non_Destock. Reparer_base_2_0_0 applies the first to 'E' rows and the second
            // to 'S' rows. equals is case sensitive here, so "oui" gives false, while
            // Reparer_base_2_0_5 reads the same settings with equalsIgnoreCase. A null setting
            // throws before any step runs.
            boolean Fact_Non_Dest_E = obj.getParametrage().getFact_Non_Destock_S().equals("Oui");
            boolean Fact_Non_Dest_S = obj.getParametrage().getFact_Non_Destock().equals("Oui");
            // Reparer_base_2_0_0 reads iscode and recherche_par to decide what produit.concate
            // holds.
            boolean iscode = obj.getParametrage().isRecherche_Code();
            // Passed only to Reparer_base_2_0_4, which stores it as the isReferenceComplet row of
            // parametre when that row is missing.
            boolean isReferencier_Qte_Complet = obj.getParametrage().isReferencier_Qte_Complet();
            String recherche_par = obj.getParametrage().getRecherche_par();
            // Applique les migrations successives à partir de la version enregistrée
            if (obj.getParametrage().getVersion().equals("2.0.0")) {
                Reparer_base_2_0_0(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_1(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_2(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                // Reparer_base_2_0_5 quotes db_name itself and works on con with its own
                // statements, leaving con open for the next step.
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.1")) {
                Reparer_base_2_0_1(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_2(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.2")) {
                Reparer_base_2_0_1(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_2(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.3")) {
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.4")) {
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.5")) {
                Reparer_base_2_0_5(con, db_name, obj);
            }
            // This runs for every recorded version, so the is_all_ref flags, date_saisie and the
            // trigger step are refreshed on each repair. Its result is not checked either.
            Reparer_base_2_0_6(con, db_name, obj);
            // The target version is set on obj and saved to path through a new Para_Coms_Imp. The
            // next repair starts its chain from this value.
            obj.getParametrage().setVersion(version);
            new Para_Coms_Imp().Enregistrer(obj, path);
            // These early closes release the statement and connection on success. The finally
            // block closes them again quietly and also covers the exception path.
            if (str != null) {
                str.close();
            }
            if (con != null) {
                con.close();
            }
            return true;
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
            return false;
        } finally {
            Connexion_Imp.closeQuietly(str);
            Connexion_Imp.closeQuietly(con);
        }
    }

    /**
     * Wraps an identifier for Reparer_base_2_0_5 and Reparer_base_2_0_6 in the same way as
     * quote_nom. A null name throws NullPointerException inside their try blocks, so those callers
     * report it and return false.
     */
    private static String quoteIdentifier(String name) {
        // Embedded backticks are doubled so the name stays one identifier, for example a`b becomes
        // `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    // maj des colonnes et tables d'une base existante

    public synchronized boolean Reparer_base_2_0_5(Connection conn, String db_name, Objet_Parametrage obj) throws RemoteException {
        // Because the method is synchronized, calls through this service object run one at a time.
        // Most steps check the schema first, so a later call skips work already done.
        PreparedStatement pstm = null;
        // pstm and pstm1 are reassigned from step to step. The finally block closes only the
        // objects they hold when the method ends.
        PreparedStatement pstm1 = null;
        Statement str = null;
        ResultSet o_set = null;
        ResultSet rs = null;
        // The three batch statements are used only by the BL to BLAF renaming, one each for
        // detail_mvts, entete_mvts and trensfert.
        PreparedStatement pstmBatch = null;
        PreparedStatement pstmBatch2 = null;
        PreparedStatement pstmBatch3 = null;

        try {

            // Only db_name is quoted here, and every statement below puts it in front of its table
            // name. The client.authentification_detaille steps use the fixed schema name client
            // instead.
            db_name = quoteIdentifier(db_name);

            // Is Code_tiers Exist ?
            // table client
            str = conn.createStatement();
            // An empty result means the column is absent. '_' in a LIKE pattern matches any single
            // character.
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'Code_tiers'  ");

            // AFTER `blocage` needs that column to exist in client. If it is missing, the ALTER
            // fails and every later step is skipped.
            if (!o_set.next()) {
                // Existing clients get '' from the default. The code_tiers copy into entete_mvts
                // further down reads this column.
                str.executeUpdate("ALTER TABLE " + db_name + ".`client` "
                        + "ADD `Code_tiers` "
                        + "VARCHAR(50) NULL DEFAULT '' "
                        + "AFTER `blocage`;");
            }

            // table fournisseur
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".fournisseur like 'Code_tiers'  ");

            // AFTER `Solde_FC` needs that column in fournisseur. If it is missing, the ALTER fails
            // and the rest of the method is skipped.
            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".`fournisseur` "
                        + "ADD `code_tiers` "
                        + "VARCHAR(50) NULL DEFAULT '' "
                        + "AFTER `Solde_FC`;");
            }

            // table entete_mvts
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'Code_tiers'");

            // AFTER `document_attache` needs that column, which Reparer_base_2_0_4 adds. In chains
            // that start from 2.0.0 to 2.0.4, that step runs just before this method.
            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` "
                        + "ADD `code_tiers` "
                        + "VARCHAR(50) NULL DEFAULT '' "
                        + "AFTER `document_attache`;");
            }

            //verifier Cpt_Timber_Achat === 645
            //verifier Cpt_Autre_Taxe === 447

            str.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) "
                    + "SELECT * FROM (SELECT 'Cpt_Timber_Achat' AS a, '645' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS "
                    + "(SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Timber_Achat')");

            // The guarded insert adds the row only when no row has that Nom. SELECT * fills Nom
            // and Compte by position from a and b.
            str.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) "
                    + "SELECT * FROM (SELECT 'Cpt_Autre_Taxe' AS a, '447' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS "
                    + "(SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Autre_Taxe')");

            // Running these guarded inserts again adds no row, because NOT EXISTS now finds the
            // name.
            str.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) "
                    + "SELECT * FROM (SELECT 'Cpt_Timber_Achat' AS a, '645' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS "
                    + "(SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Timber_Achat')");

            str.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) "
                    + "SELECT * FROM (SELECT 'Cpt_Autre_Taxe' AS a, '447' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS "
                    + "(SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Autre_Taxe')");

            // This must run after the code_tiers columns are added above. It overwrites code_tiers
            // on every call. A header with no matching client gets '' through the left join and
            // ifnull. Rows whose code_fc is '999999999' are skipped.
            str.executeUpdate("update " + db_name + ".`entete_mvts`  as e \n"
                    + "left outer join " + db_name + ".client as e1 on code_fc = client_code\n"
                    + "set  e.`code_tiers`=  ifnull( e1.code_tiers ,''  ) "
                    + "where e.`Type_mvt`='S' and code_fc!='999999999' ");

            // This is the same copy for incoming movements, taken from fournisseur.Code.
            str.executeUpdate("update " + db_name + ".`entete_mvts`  as e \n"
                    + "left outer join " + db_name + ".fournisseur as e1 on code_fc =  e1.Code \n"
                    + "set  e.`code_tiers`=  ifnull( e1.code_tiers ,''  )   where e.`Type_mvt`='E' and code_fc!='999999999' ");

            // authentification_detaille sits in the fixed client schema, so this column is added
            // once for the whole server, however many bases are repaired. masquer_pv is later
            // placed after it.
            o_set = str.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'procedure'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE client.authentification_detaille "
                        + "  ADD  `procedure` VARCHAR(50) NULL DEFAULT '' ;");

            }

            // DatePromoMin gets the same fixed past date used for the other date defaults in these
            // steps, so existing products carry that date.
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'DatePromoMin'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".produit "
                        + "  ADD   DatePromoMin "
                        + " DATE NULL DEFAULT '1200-01-01' ;");

            }

            //  Ajout du nouveau champ dans la fiche Client
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'activite'");
            // activite is added with default '', so existing clients read back ''.
            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".client "
                        + "  ADD activite varchar(200) DEFAULT '' "
                        + ";");
            }


            // Fact_Non_Destock_S ==> oui
            if (obj.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui")) {
                // A null setting throws here, which ends the method with false. The two patterns
                // are both needed because '%/F' matches '12/F' but not '12/FA'.
                str.executeUpdate("UPDATE " + db_name + ".detail_mvts \n"
                        + "set Type_Mvt_ref = 'A' \n"
                        + "WHERE (ref like '%/F' or ref like '%/FA') AND type_mvt = 'E' ");
            }

            // Fact_Non_Destock ==> oui
            if (obj.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui")) {
                // This is the mirror of the step above for outgoing movements: 'S' rows get 'V'.
                str.executeUpdate("UPDATE " + db_name + ".detail_mvts \n"
                        + "set Type_Mvt_ref = 'V' \n"
                        + "WHERE (ref like '%/F' or ref like '%/FA') AND type_mvt = 'S' ");
            }


            // compatibilité liée à la production

            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'codeEnteteProduction'");

            // codeEnteteProduction is added to detail_mvts here and to historique_detail next,
            // each under its own check, so either table can gain the column without the other.
            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".detail_mvts "
                        + "  ADD codeEnteteProduction varchar(50) DEFAULT '' "
                        + ";");
            }

            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".historique_detail like 'codeEnteteProduction'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".historique_detail "
                        + "  ADD codeEnteteProduction varchar(50) DEFAULT '' "
                        + ";");
            }

            // Because codeEntetetProduction is in the key, the same parent/child pair can appear
            // once per production header.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".nomenclature_tmp (\n"
                    + "  Produit_mere varchar(50) NOT NULL,\n"
                    + "  Produit_Fils varchar(50) NOT NULL,\n"
                    + "  quantite double NOT NULL,\n"
                    + "  obligatoire tinyint(1) NOT NULL, "
                    + " codeEntetetProduction varchar(50) NOT NULL, \n"
                    + "  PRIMARY KEY (Produit_mere,Produit_Fils, codeEntetetProduction)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'prix1_par_colis'");
            if (!o_set.next()) {
                // Only prix1_par_colis is checked, so all five columns are added together or not
                // at all. On a table that already has prix1 but lacks another, this block is
                // skipped and the CHANGE below fails.
                str.executeUpdate("ALTER TABLE " + db_name + ".produit "
                        + "ADD prix1_par_colis double NOT NULL, "
                        + "ADD prix2_par_colis double NOT NULL, "
                        + "ADD prix3_par_colis double NOT NULL, "
                        + "ADD prix4_par_colis double NOT NULL, "
                        + "ADD prix5_par_colis double NOT NULL "
                        + ";");


            }

            // detail_mvts and historique_detail each get prix_par_colis under their own check. The
            // CHANGE statements further down then make all of them nullable with default 0.
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'prix_par_colis'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".detail_mvts "
                        + "  ADD prix_par_colis double NOT NULL; "
                        + ";");
            }

            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".historique_detail like 'prix_par_colis'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".historique_detail "
                        + "  ADD prix_par_colis double NOT NULL; "
                        + ";");
            }

            // These CHANGE statements run on every call and need the columns added just above, so
            // they must stay after those blocks. Repeating them leaves the definition unchanged:
            // nullable with default 0.
            str.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts` "
                    + "CHANGE `prix_par_colis` `prix_par_colis` DOUBLE NULL DEFAULT '0' ");

            str.executeUpdate("ALTER TABLE " + db_name + ".`historique_detail` "
                    + "CHANGE `prix_par_colis` `prix_par_colis` DOUBLE NULL DEFAULT '0' ");

            // The five produit columns are redefined in one ALTER. If any of them is missing, the
            // whole statement fails and the method returns false.
            str.executeUpdate("ALTER TABLE " + db_name + ".`produit` "
                    + "CHANGE `prix1_par_colis` `prix1_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix2_par_colis` `prix2_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix3_par_colis` `prix3_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix4_par_colis` `prix4_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix5_par_colis` `prix5_par_colis` DOUBLE NULL DEFAULT '0' ");

            // um is added to detail_mvts and historique_detail under separate checks, nullable
            // with default ''.
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'um'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".detail_mvts "
                        + "  ADD um varchar(50) NULL default '' ;"
                        + "");
            }

            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".historique_detail like 'um'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".historique_detail "
                        + "  ADD um varchar(50) NULL default '' ;"
                        + "");
            }

            // This runs on every call, keeping Qte_theo1 and, below, Qte_theo2 nullable.
            str.executeUpdate(" ALTER TABLE " + db_name + ".`inventaire_fin` CHANGE `Qte_theo1` `Qte_theo1` "
                    + "DOUBLE NULL DEFAULT NULL");

            str.executeUpdate(" ALTER TABLE " + db_name + ".`inventaire_fin` CHANGE `Qte_theo2` `Qte_theo2` "
                    + "DOUBLE NULL DEFAULT NULL");

            // This updates headers whose Type_mvt and Type_bon are both empty, plus their matching
            // reglement_bon rows. Headers with no payment are still updated. After one run no
            // header matches, so later calls change nothing.
            str.executeUpdate(" update " + db_name + ".`entete_charge` as e \n"
                    + "left outer join " + db_name + ".reglement_bon as r on  `Entete_mvts_Code`= code  and `Type_Mvts`= `Type_mvt` and e.`Type_bon` = r.`Type_bon` and   e.`Code_FC`= r.`Code_FC` \n"
                    + "set `Type_mvt` ='E' , Type_Mvts ='E', e.`Type_bon`='charge' , r.`Type_bon` ='charge'\n"
                    + "where Type_mvt ='' and  e. Type_bon =''; ");


            // Like procedure, this column lives in the fixed client schema, so the check and the
            // ALTER take effect once per server.
            o_set = str.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'masquer_pv'");

            if (!o_set.next()) {

                // AFTER `procedure` needs the column added earlier in this method. The backticks
                // are required because PROCEDURE is a reserved word in MySQL.
                str.executeUpdate("ALTER TABLE client.authentification_detaille "
                        + " ADD masquer_pv tinyint(4) NULL DEFAULT '0' AFTER `procedure` ;");

            }

            // maj, utilisateur and machine have no default, so inserts must supply them.
            // date_saisie is reset on every row update.
            str.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".entetebonhistorique (\n"
                    + "  auto int(11) NOT NULL AUTO_INCREMENT,\n"
                    + "  `Code` varchar(50) NOT NULL,\n"
                    + "  `Magasin_Code` varchar(50) NOT NULL,\n"
                    + "  `Code_FC` varchar(50) NOT NULL,\n"
                    + "  `Type_mvt` varchar(50) NOT NULL,\n"
                    + "  `Type_bon` varchar(50) NOT NULL,\n"
                    + "  `Date` date NOT NULL,\n"
                    + "  `Heure` time DEFAULT NULL,\n"
                    + "  `Objet` text NOT NULL,\n"
                    + "  `Obs` text NOT NULL,\n"
                    + "  `Echeance` date DEFAULT '1200-01-01',\n"
                    + "  `S_TVA` tinyint(1) NOT NULL,\n"
                    + "  `Remise` double NOT NULL,\n"
                    + "  `TX_Remise` double NOT NULL,\n"
                    + "  `Garantie` double NOT NULL,\n"
                    + "  `BC` text NOT NULL,\n"
                    + "  `Date_BC` text,\n"
                    + "  `Num_Ref` varchar(50) NOT NULL,\n"
                    + "  `Date_Ref` date DEFAULT '1200-01-01',\n"
                    + "  `Total` double NOT NULL,\n"
                    + "  `TVA` double NOT NULL,\n"
                    + "  `Timbre` double NOT NULL,\n"
                    + "  `TTC_FIX` double DEFAULT NULL,\n"
                    + "  `TTC` double NOT NULL,\n"
                    + "  `Reference` int(11) NOT NULL,\n"
                    + "  `Facture_` varchar(50) DEFAULT NULL,\n"
                    + "  `Clot` tinyint(1) DEFAULT '0',\n"
                    + "  `Clot_D` tinyint(1) DEFAULT '0',\n"
                    + "  `code_D` varchar(50) DEFAULT '',\n"
                    + "  `Code_Marche` varchar(50) DEFAULT '',\n"
                    + "  `Colla_Code` varchar(50) DEFAULT '',\n"
                    + "  `Libelle_Client` mediumtext,\n"
                    + "  `Taxe1` double DEFAULT '0',\n"
                    + "  `Taxe2` double DEFAULT '0',\n"
                    + "  `Taxe3` double DEFAULT '0',\n"
                    + "  `Montant_Remise` double DEFAULT '0',\n"
                    + "  `total_fix` double DEFAULT '0',\n"
                    + "  `tva_fix` double DEFAULT '0',\n"
                    + "  `Total_devise` double NOT NULL DEFAULT '0',\n"
                    + "  `Taux_Change` double NOT NULL DEFAULT '0',\n"
                    + "  `Remise_impo` double NOT NULL DEFAULT '0',\n"
                    + "  `Fret` double NOT NULL DEFAULT '0',\n"
                    + "  `Valeur_SD` double NOT NULL DEFAULT '0',\n"
                    + "  `Drois_Douane` double NOT NULL DEFAULT '0',\n"
                    + "  `Frais_apprcohe` double NOT NULL DEFAULT '0',\n"
                    + "  `Ref_Code` varchar(50) DEFAULT '',\n"
                    + "  `tva1` double DEFAULT '0',\n"
                    + "  `tva2` double DEFAULT '0',\n"
                    + "  `tva3` double DEFAULT '0',\n"
                    + "  `Net_HT` double DEFAULT '0',\n"
                    + "  `HT_stock` double DEFAULT '0',\n"
                    + "  `TVA_stock` double DEFAULT '0',\n"
                    + "  `Remise_Stock` double DEFAULT '0',\n"
                    + "  `HT_tva2` double DEFAULT '0',\n"
                    + "  `HT_tva3` double DEFAULT '0',\n"
                    + "  `taux_qte` double DEFAULT '0',\n"
                    + "  `total_march` double NOT NULL,\n"
                    + "  `total_prod` double NOT NULL,\n"
                    + "  `libelle_colla` text,\n"
                    + "  `tva4` double DEFAULT '0',\n"
                    + "  `code_cl_2` varchar(50) DEFAULT '',\n"
                    + "  `lib_cl_2` text,\n"
                    + "  `ancien_base_FA` varchar(50) DEFAULT '',\n"
                    + "  `Total_net` double DEFAULT '0',\n"
                    + "  `document_attache` text,\n"
                    + "  `code_tiers` varchar(50) DEFAULT '',\n"
                    + "  `maj` varchar(20) NOT null , \n"
                    + "  `utilisateur` varchar(100) NOT NULL , \n"
                    + "  `machine` varchar(100) NOT NULL , \n"
                    + "   date_saisie timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,\n"
                    + "  PRIMARY KEY (Auto)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");

            //verification de la colonne memo
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'memo'");
            // memo is a nullable TEXT column with no default, so existing clients hold NULL.
            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE   " + db_name + ".client  ADD memo text "
                        + " ;");
            }

             // TINYINT(2) NOT NULL DEFAULT '0' gives every existing client 0 for this flag.
             o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'possibiliteDeModifierLibelle'  ");

            if (!o_set.next()) {

                str.executeUpdate("ALTER TABLE " + db_name + ".`client` "
                        + "ADD `possibiliteDeModifierLibelle`  TINYINT( 2 ) NOT NULL DEFAULT  '0' ;");
            }



            // Closing the Statement also closes its open ResultSet. Closing it again in finally
            // has no effect under JDBC.
            if (str != null) {
                str.close();
            }

            // reglementGlobale must exist before the foreign key below references it.
            pstm = conn.prepareStatement("CREATE TABLE IF NOT EXISTS " + db_name + ".`reglementGlobale`("
                    + "  `id` INT NOT NULL AUTO_INCREMENT , "
                    + "  `codeFc` varchar(50) NOT NULL,\n"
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

            // The CREATE runs through pstm, and pstm is closed at once because the next step
            // assigns a new statement to it.
            pstm.executeUpdate();
            pstm.close();

            //verification de la colonne idReglementGlobale
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".reglement_bon like 'idReglementGlobale'");
            // From here on, o_set comes from pstm. The earlier ResultSets belonged to str and were
            // closed with it.
            o_set = pstm.executeQuery();
            if (!o_set.next()) {
                // The column is added nullable with no default, so existing payments stay
                // unlinked. The foreign key is added only in this same pass.
                pstm1 = conn.prepareStatement("ALTER TABLE  " + db_name + ".`reglement_bon` ADD  `idReglementGlobale` INT NULL default null  ");
                pstm1.executeUpdate();

                // MySQL chooses the constraint name. Every non-null idReglementGlobale must then
                // match an existing reglementGlobale.id. Existing rows hold NULL, which a foreign
                // key accepts.
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ". reglement_bon \n"
                        + "ADD FOREIGN KEY (idReglementGlobale) \n"
                        + "REFERENCES  " + db_name + ".reglementGlobale(id) ");
                pstm1.executeUpdate();
            }

            //verification de la colonne - typeProduit -
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".nomenclature like 'typeProduit'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                // A marker on standard error shows that nomenclature lacked typeProduit on this
                // run.
                System.err.println(" je suis la ");
                // The default is placed inside single quotes, so the returned text must not
                // contain a quote.
                pstm1 = conn.prepareStatement("ALTER TABLE  " + db_name + ".`nomenclature` "
                        + "ADD  typeProduit varchar(50) NOT NULL default '" + Format.getChaineWithoutCharSpecial("matière première") + "' ");

                // Existing nomenclature rows get the default text in typeProduit, because the
                // column is NOT NULL with a default.
                pstm1.executeUpdate();

            }

            // nomenclature_tmp is created earlier in this method without typeProduit, so on a
            // freshly created table this branch runs once and adds the column.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".nomenclature_tmp like 'typeProduit'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE  " + db_name + ".`nomenclature_tmp` "
                        + "ADD  typeProduit varchar(50) NOT NULL default '" + Format.getChaineWithoutCharSpecial("matière première") + "' ");

                pstm1.executeUpdate();

            }

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".reglement like 'Motif'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                // Motif holds up to 500 characters and is nullable with default ''.
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".reglement   ADD  Motif VARCHAR(500) NULL DEFAULT '' ;");

                pstm1.executeUpdate();

            }

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'codeProduit'");
            o_set = pstm.executeQuery();
            // Only codeProduit is checked. quantiteProduire and prixProduitUnitaire are added only
            // when codeProduit itself is missing.
            if (!o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".entete_mvts   ADD  codeProduit varchar(500) DEFAULT '' ;");
                pstm1.executeUpdate();

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".entete_mvts   ADD  quantiteProduire double DEFAULT 0 ;");
                pstm1.executeUpdate();

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".entete_mvts   ADD  prixProduitUnitaire double DEFAULT 0 ;");
                pstm1.executeUpdate();

            }


            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".charge_produit like 'taux'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {
                // montant becomes nullable only in the same pass that adds taux. Once taux exists,
                // montant is left as it is.
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`charge_produit` CHANGE `montant` `montant` DOUBLE NULL;");
                pstm1.executeUpdate();

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".charge_produit   ADD taux double DEFAULT '0';");

                pstm1.executeUpdate();

            }

            // produitNonVendable defaults to 0 for every existing product.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".produit like 'produitNonVendable'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`produit` add produitNonVendable TINYINT(2) NOT NULL DEFAULT  '0'  ");

                pstm1.executeUpdate();

            }

            // This runs on every call with no check, so bon_tmp must exist, or the method stops
            // with false. Reparer_base_2_0_0 creates bon_tmp, and Reparer_base_2_0_1 creates
            // bon_besoin, which is changed next.
            pstm = conn.prepareStatement("ALTER TABLE " + db_name + ".`bon_tmp` CHANGE `libelle` "
                    + "`libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL; ");

            pstm.executeUpdate();

            pstm = conn.prepareStatement("ALTER TABLE " + db_name + ".`bon_besoin` CHANGE `libelle` "
                    + "`libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL; ");

            pstm.executeUpdate();

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".trensfert like 'Num_Entree'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                // A NOT NULL int added without a default gives existing rows 0 in MySQL. The same
                // applies to the NOT NULL double and varchar columns added elsewhere, which get 0
                // and ''.
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`trensfert` "
                        + "ADD Num_Entree int(11) NOT NULL;  ");

                pstm1.executeUpdate();

            }



            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".reservation like 'type_bon'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                // type_bon is added as nullable, and the update right after fills existing rows
                // with 'BRS'. That fill must come before the key rebuild below, because primary
                // key columns cannot hold NULL.
                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`reservation` add `type_bon` varchar(50) after Code ,  "
                        + "add `date_validite` date ; ");
                pstm.executeUpdate();
                pstm = conn.prepareStatement(" UPDATE  " + db_name + ".`reservation` SET `type_bon` = 'BRS' WHERE `type_bon` IS NULL ");
                pstm.executeUpdate();
            }

            // This runs on every call. Rows still tagged 'BR' are moved to 'BRS', so the two
            // values never coexist after a run.
            pstm1 = conn.prepareStatement("UPDATE " + db_name + ".`reservation` set type_bon = 'BRS' WHERE type_bon='BR'  ");
            pstm1.executeUpdate();

            // This returns a row only when type_bon is already part of the primary key. That makes
            // the key rebuild below a one-time step.
            pstm = conn.prepareStatement("show columns from " + db_name + ".reservation where `Key` = 'PRI' and `FIELD` = 'type_bon' ");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                // The rebuild fails if two rows share the same Code, type_bon, code_produit and
                // lot. A failure ends the method with false.
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`reservation` DROP PRIMARY KEY, ADD PRIMARY KEY( `Code`, `type_bon`, `code_produit`, `lot`);");

                pstm1.executeUpdate();

            }

            // The test here is reversed: trensfert is rebuilt only while it still has an ID
            // column, so after one successful pass the branch is skipped.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".trensfert like 'ID'");
            o_set = pstm.executeQuery();
            if (o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`trensfert` "
                        + "DROP `ID`;  ");

                pstm1.executeUpdate();

                // This fails if the table still has a primary key after ID is dropped, or if two
                // rows share all five columns.
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`trensfert` "
                        + "ADD PRIMARY KEY( `Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`)  ");

                pstm1.executeUpdate();

            }

            // detail_tmp is dropped on every call. Reparer_base_2_0_0 creates it again, with its
            // eight starting columns, on a pass that finds the table missing.
            pstm = conn.prepareStatement("DROP TABLE IF EXISTS " + db_name + ".detail_tmp ");
            pstm.executeUpdate();

            // renommage des bons BL en BLAF (ref, detail, entete et transferts)
            pstm = conn.prepareStatement("SELECT auto FROM " + db_name + ".detail_mvts WHERE ref LIKE '%/BL'; ");
            // The renaming starts only when at least one detail ref still ends in '/BL'.
            o_set = pstm.executeQuery();
            if (o_set.next()) {

                // Every rewritten ref ends in '/BLAF', so it no longer matches '%/BL'. A second
                // run finds nothing at the check above and skips the whole block.
                pstm1 = conn.prepareStatement("UPDATE " + db_name + ".detail_mvts SET ref = CONCAT(client.SPLIT_STRING('/',Ref,1), '/BLAF') WHERE ref LIKE '%/BL'; ");

                // SPLIT_STRING is read from the client schema, where Reparer_base_2_0_2 creates
                // it. Field 1 is the text before the first '/', so 'A12/BL' gives 'A12', and the
                // new ref is 'A12/BLAF'.
                pstm1.executeUpdate();

                List<Famille> listCodeBL = new ArrayList<>();

                // This also picks up refs renamed to '/BLAF' on earlier runs. The batch updates
                // below still touch only rows whose type_bon is 'BL'.
                pstm = conn.prepareStatement("SELECT DISTINCT(ref) AS ref, type_mvt FROM " + db_name + ".detail_mvts WHERE ref LIKE '%/BLAF'; ");
                rs = pstm.executeQuery();

                // Famille sert ici de simple paire (code du bon, type de mouvement)
                Famille famille = null;
                while (rs.next()) {
                    famille = new Famille();
                    // The header code is the text before the first slash, for example 'A12/BLAF'
                    // gives 'A12'. A ref with no slash is kept whole.
                    famille.setCode(rs.getString("ref").split("\\/")[0]);
                    famille.setLibelle(rs.getString("type_mvt"));
                    listCodeBL.add(famille);
                }

                // After the update above, at least one ref ends in '/BLAF', so the list is never
                // empty at this point.
                if (!listCodeBL.isEmpty()) {
                    // The same (code, type) pair is applied to detail, header and transfer rows.
                    // The type_bon = 'BL' condition keeps other bon types untouched.
                    pstmBatch = conn.prepareStatement("UPDATE " + db_name + ".detail_mvts SET type_bon = 'BLAF' WHERE Entete_mvts_Code = ? AND type_mvt = ? AND type_bon = 'BL' ; ");
                    pstmBatch2 = conn.prepareStatement("UPDATE " + db_name + ".entete_mvts SET type_bon = 'BLAF' WHERE code = ? AND type_mvt = ? AND type_bon = 'BL' ; ");
                    pstmBatch3 = conn.prepareStatement("UPDATE " + db_name + ".trensfert SET type_bon = 'BLAF' WHERE id_trensfert = ? AND type_mouv = ? AND type_bon = 'BL' ; ");

                    // Each pair adds one batch entry to all three statements with the same two
                    // values. The code taken from the ref is matched as Entete_mvts_Code for
                    // details, code for headers and id_trensfert for transfers.
                    for (int i = 0; i < listCodeBL.size(); i++) {
                        pstmBatch.setString(1, listCodeBL.get(i).getCode());
                        pstmBatch.setString(2, listCodeBL.get(i).getLibelle());
                        pstmBatch.addBatch();

                        pstmBatch2.setString(1, listCodeBL.get(i).getCode());
                        pstmBatch2.setString(2, listCodeBL.get(i).getLibelle());
                        pstmBatch2.addBatch();

                        pstmBatch3.setString(1, listCodeBL.get(i).getCode());
                        pstmBatch3.setString(2, listCodeBL.get(i).getLibelle());
                        pstmBatch3.addBatch();
                    }
                    // The batches run in order: details, then headers, then transfers. A failing
                    // batch throws, and the later ones do not run.
                    pstmBatch.executeBatch();
                    pstmBatch2.executeBatch();
                    pstmBatch3.executeBatch();
                }
            }

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'Num_Entree'");
            o_set = pstm.executeQuery();
            if (o_set.next()) {
                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`detail_mvts` DROP `Num_Entree`;  ");
                pstm1.executeUpdate();

                  // stock is dropped only when Num_Entree exists. If stock is already gone, this
                  // fails and the method returns false.
                  pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`detail_mvts` DROP `stock`;  ");
                  pstm1.executeUpdate();
            }

            // historique_detail loses Num_Entree under its own check, independently of
            // detail_mvts.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".historique_detail like 'Num_Entree'");
            o_set = pstm.executeQuery();
            if (o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`historique_detail` DROP `Num_Entree`;  ");
                pstm1.executeUpdate();
            }


            // This runs on every call. client__2 and code_cl_2 come from Reparer_base_2_0_2, and
            // widening both to 150 characters keeps the code and the header field that refers to
            // it the same size.
            pstm = conn.prepareStatement("ALTER TABLE " + db_name + ".`client__2` CHANGE `code` `code` "
                    + "VARCHAR(150) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '';");


            pstm.executeUpdate();

            pstm = conn.prepareStatement("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `code_cl_2` `code_cl_2` "
                    + "VARCHAR(150) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '';");


            pstm.executeUpdate();

            // qte_livre is placed after qte_diff. Reparer_base_2_0_4 adds qte_diff to older
            // bon_besoin tables, and Reparer_base_2_0_1 includes it when it creates the table.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".bon_besoin like 'qte_livre'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`bon_besoin` add `qte_livre` double not null default '0' "
                        + "after qte_diff ; ");
                pstm.executeUpdate();
            }

            // cmp is NOT NULL with default '0', so existing lines read 0.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'cmp'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`detail_mvts` add `cmp` double not null default '0'  ; ");
                pstm.executeUpdate();
            }

            // refAutreDossier is added NOT NULL without a default, after reference. The CHANGE
            // just below then makes it nullable with default ''.
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'refAutreDossier'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`entete_mvts` add `refAutreDossier` "
                        + "VARCHAR(50) not null after reference ; ");
                pstm.executeUpdate();
            }

            // This ALTER names `entete_mvts` without db_name, so it acts on the connection's
            // current database. It reaches the column added above only when that database is
            // db_name.
            pstm = conn.prepareStatement(" ALTER TABLE `entete_mvts` CHANGE `refAutreDossier` `refAutreDossier`"
                    + " VARCHAR(50) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '' ");
            pstm.executeUpdate();


            // These deletes run on every call and remove rows whose product code is empty.
            pstm = conn.prepareStatement(" delete from " + db_name + ". inventaire_debut where `Produit_Code` =''");
            pstm.executeUpdate();

            pstm = conn.prepareStatement(" delete from " + db_name + ".lots where `Produit_Code` =''");
            pstm.executeUpdate();

            pstm = conn.prepareStatement(" delete from " + db_name + ".inventaire_fin where `Produit_Code` =''");
            pstm.executeUpdate();


            // true is returned only when every step ran without an exception.
            return true;

        } catch (Exception e) {
            // MySQL commits each DDL statement as it runs, so steps done before the failure stay
            // applied. Calling again reruns only the checks and the unguarded statements.
            this.help.Rapport_Erreur(e);
            e.printStackTrace();

            return false;
        } finally {
            // Each close is guarded for null. An exception from a close is reported and swallowed,
            // so it does not change the value already returned.
            try {
                if (o_set != null) {
                    o_set.close();
                }
                if (str != null) {
                    str.close();
                }

                if (pstm != null) {
                    pstm.close();
                }
                if (pstm1 != null) {
                    pstm1.close();
                }

                if (rs != null) {
                    rs.close();
                }
                if (pstmBatch != null) {
                    pstmBatch.close();
                }
                if (pstmBatch2 != null) {
                    pstmBatch2.close();
                }
                if (pstmBatch3 != null) {
                    pstmBatch3.close();
                }
            } catch (Exception err) {
                this.help.Rapport_Erreur(err);
                err.printStackTrace();

            }
        }
    }

         /**
          * Runs its steps on the caller's Statement and does not close it. db_name is joined into
          * the SQL as given, so it must be a name MySQL accepts unquoted. isReferenceComplet
          * becomes the lib_bool of the isReferenceComplet row in parametre when that row is
          * missing. The first exception ends the run with false. Statements already run stay
          * applied, and most steps are guarded, so calling again skips the finished ones.
          */
         public synchronized boolean Reparer_base_2_0_4(Statement stmt,String db_name,boolean isReferenceComplet) throws RemoteException {
        try {
           
            // Reparer_base_2_0_0 creates HT_tva2 and HT_tva3. These redefinitions run on every
            // call and fail when either column is missing.
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`entete_mvts` CHANGE  `HT_tva2`  `HT_tva2` DOUBLE NULL DEFAULT  '0'");
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`entete_mvts` CHANGE  `HT_tva3`  `HT_tva3` DOUBLE NULL DEFAULT  '0'");
           // famille
             ResultSet rs=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".famille like 'Ordre' ;");
            if(!rs.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`famille` ADD  `Ordre` INT( 11 ) NULL DEFAULT  '0'");
              // detail qte
              
             stmt.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`detail_qte` (\n" +
"  `code` varchar(50) NOT NULL,\n" +
"  `type_mvt` varchar(50) NOT NULL,\n" +
"  `type_bon` varchar(50) NOT NULL,\n" +
"  `Num` int(11) NOT NULL,\n" +
"  `produit_code` varchar(50) NOT NULL,\n" +
"  `lot` varchar(50) NOT NULL DEFAULT '',\n" +
"  `Qte` double NOT NULL\n" +
") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

              // replace the primary key, or add it when the table has none yet
              try {

                  // This first attempt names detail_qte without db_name, so it acts on the
                  // connection's current database. On a table just created above there is no key
                  // yet, so DROP PRIMARY KEY fails and the catch adds the key on
                  // db_name.detail_qte. If the ALTER in the catch also fails, that exception ends
                  // the method with false.
                  stmt.executeUpdate("ALTER TABLE `detail_qte`\n" +
"  DROP PRIMARY KEY ,\n" +
"   ADD PRIMARY KEY(\n" +
"     `code`,\n" +
"     `type_mvt`,\n" +
"     `type_bon`,\n" +
"     `Num`,\n" +
"     `produit_code`,\n" +
"     `lot`);");
              }catch(Exception e) {
                  // The key spans all six columns, so a product and lot can appear again only
                  // under a different code, type_mvt, type_bon or Num.
                  stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_qte` ADD PRIMARY KEY (  `code` ,  `type_mvt` ,  `type_bon` ,  `Num` ,  `produit_code` ,  `lot` ) ; ");
              }

                      // The copy is made with LIKE from detail_qte in the current database, so it
                      // takes that table's columns and keys. IF NOT EXISTS leaves an existing copy
                      // untouched even when detail_qte has changed since.
                      stmt.executeUpdate("  create table  IF NOT EXISTS "+db_name+". detail_qte_tmp like detail_qte   ");

              // bon besoin
              ResultSet rs1=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".bon_besoin like 'stock' ;");
              // stock, code_maga and qte_diff are added together when stock is missing. A table
              // that has stock but lacks one of the other two is not completed here.
              if(!rs1.next()) {
              stmt.executeUpdate("ALTER TABLE "+db_name+".`bon_besoin` ADD  `stock` double DEFAULT '0' ");

              stmt.executeUpdate("ALTER TABLE "+db_name+".`bon_besoin` ADD  `code_maga` varchar(100) DEFAULT '' ");

              stmt.executeUpdate("ALTER TABLE "+db_name+".`bon_besoin` ADD   `qte_diff` double DEFAULT '0' ");
              }

        // Type charge
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '01' AS a, 'Transitaire' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '01')");
         // Each charge seed is keyed on Id_Chage alone, so a code that is already present keeps
         // its own Libelle and Type_charge. Values go in by position: a, b and f fill Id_Chage,
         // Libelle and Type_charge. Type_charge must exist; Reparer_base_2_0_0 adds it.
         stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '02' AS a, 'Manutention' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '02')");
         stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '03' AS a, 'Magasinage et entreposage' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '03')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '04' AS a, 'Location Engin' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '04')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '05' AS a, 'Prestation Compagnie Maritime' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '05')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '06' AS a, 'quittance' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '06')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '07' AS a, 'R.U.S' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '07')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '08' AS a, 'R.P.S' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '08')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '09' AS a, 'commission de transit ' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '09')");
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '10' AS a, 'frais consitution dossier' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '10')");
              // historique detail / detail tmp
      ResultSet  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .historique_detail like 'AutoInc'  ");
        // AutoInc is added as the first column and made the primary key in one statement, and
        // MySQL numbers the existing rows from 1. The ALTER fails when historique_detail already
        // has a primary key.
        if (!set.next())
          stmt.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `AutoInc` INT NOT NULL AUTO_INCREMENT FIRST ,\n" +
"ADD PRIMARY KEY (  `AutoInc` )");
    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_tmp like 'Auto'  ");
        // detail_tmp gets its Auto column in the same way, with its key in the same statement.
        if (!set.next())
            stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD `Auto` INT( 11 ) NOT NULL AUTO_INCREMENT FIRST ,\n" +
"ADD PRIMARY KEY ( `Auto` ) ");
     // produit
     set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .produit like 'taxe_prix2'  ");
        // taxe_prix2 must exist before perissable, which is placed after it further down.
        if (!set.next())
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`produit` ADD  `taxe_prix2` DOUBLE NULL DEFAULT  '0' ");
    // detail mvts
    //taxe2_prix
    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_mvts like 'taxe2_prix'  ");
        // taxe2_prix on detail_mvts is likewise the column that perissable is placed after on that
        // table.
        if (!set.next()) {
             stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `taxe2_prix` DOUBLE NULL DEFAULT  '0' ");
             
        }
        // historique detail
        //taxe2_prix
    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .historique_detail like 'taxe2_prix'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `taxe2_prix` DOUBLE NULL DEFAULT  '0' ");

        // detail_tmp taxe_prix / taxe2_prix
    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_tmp like 'taxe_prix'  ");
        // detail_tmp takes taxe_prix and taxe2_prix under separate checks. perissable on
        // detail_tmp is placed after taxe2_prix.
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_tmp` ADD  `taxe_prix` DOUBLE NULL DEFAULT  '0' ");

    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_tmp like 'taxe2_prix'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_tmp` ADD  `taxe2_prix` DOUBLE NULL DEFAULT  '0' ");
              // station index
              stmt.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`StationIndex` (\n" +
"  `code` varchar(50) NOT NULL,\n" +
"  `type_mvt` varchar(50) NOT NULL,\n" +
"  `type_bon` varchar(50) NOT NULL,\n" +
"  `Num` int(11) NOT NULL,\n" +
"  `produit_code` varchar(50) NOT NULL,\n" +
"  `lot` varchar(50) NOT NULL DEFAULT '',\n" +
"  `index1` double NOT NULL,\n" +
"  `index2` double NOT NULL,\n" +
"  PRIMARY KEY ( `code` ,  `type_mvt` ,  `type_bon` ,  `Num` ,  `produit_code` ,  `lot`)\n" +
") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
              // StationIndex_tmp copies StationIndex from the current database, keys included. IF
              // NOT EXISTS keeps an existing copy as it is.
              stmt.executeUpdate("  create table  IF NOT EXISTS "+db_name+".StationIndex_tmp  like StationIndex");
                        // perissable produit ;

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'perissable'  ");
        // AFTER `taxe_prix2` depends on the produit column added above in this method or by an
        // earlier run.
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`produit` ADD `perissable` TINYINT NULL DEFAULT '0' AFTER `taxe_prix2`;");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'perissable'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD `perissable` TINYINT NULL DEFAULT '0' AFTER `taxe2_prix`;");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'perissable'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD `perissable` TINYINT NULL DEFAULT '0' AFTER `taxe2_prix`;");

  // prix_achat_nat is nullable with default 0 and is added to detail_mvts and detail_tmp under
  // separate checks.
  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'prix_achat_nat'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD `prix_achat_nat` DOUBLE NULL DEFAULT  '0';");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'prix_achat_nat'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD `prix_achat_nat` DOUBLE NULL DEFAULT  '0';");

   // document_attache is the column that Reparer_base_2_0_5 places code_tiers after, so this step
   // must have run before that one.
   set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'document_attache'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`entete_mvts` ADD `document_attache` text null;");


  
        // The Java boolean is joined into the SQL as the word true or false, which MySQL stores as
        // 1 or 0 in lib_bool. The row is inserted only when it is missing, so a later change of
        // the setting is not written by this method. Reparer_base_2_0_0 creates parametre.
        set =stmt.executeQuery("select lib_bool from "+db_name+".`parametre` where id='isReferenceComplet'  ");
        if (!set.next())
              stmt.executeUpdate("INSERT INTO "+db_name+".`parametre`(`ID`, `lib_bool`) VALUES  ('isReferenceComplet', "+isReferenceComplet+")   ");

        // This repeats the check above and now finds the row that check guaranteed, so it inserts
        // nothing.
        set =stmt.executeQuery("select lib_bool from "+db_name+".`parametre` where id='isReferenceComplet'  ");
        if (!set.next())
              stmt.executeUpdate("INSERT INTO "+db_name+".`parametre`(`ID`, `lib_bool`) VALUES  ('isReferenceComplet', "+isReferenceComplet+")   ");

           }catch (Exception e) {
           help.Rapport_Erreur(e);e.printStackTrace(); return false;}
           
        // Reached only when no statement threw.
        return true;
    }

    /**
     * Follows the same pattern as Reparer_base_2_0_4: the steps run on the caller's Statement with
     * db_name joined as given, and the first exception is reported and returns false. Most steps
     * check first. Several statements have no check and run on every call: the NULL-to-0 updates,
     * the TEXT conversions, the C_Prix and S_TVA updates, and the code_piece change.
     */
    public synchronized boolean Reparer_base_2_0_3(Statement stmt, String db_name,boolean Fact_Non_Dest_E,boolean Fact_Non_Dest_S, boolean iscode, String recherche_par ) throws RemoteException{
        try {
            ResultSet set =stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'Taxe_produit' ;");
            // Taxe_produit on produit is added nullable without a default, so existing rows hold
            // NULL until the update further down sets them to 0.
            if(!set.next())
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`produit` ADD  `Taxe_produit` TINYINT NULL");
            
            ResultSet rs=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".entete_mvts like 'Total_net' ;");
            if(!rs.next()) 
               stmt.executeUpdate("ALTER TABLE  "+db_name+".`entete_mvts` ADD  `Total_net` DOUBLE NULL DEFAULT  '0'");
            // detail_mvts
          ResultSet rs1=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_mvts like 'valeur_net' ;");
           // valeur_net and Taxe_produit are added together when valeur_net is missing.
           if(!rs1.next()) {
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `valeur_net` DOUBLE NULL DEFAULT  '0'");
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `Taxe_produit` TINYINT( 2 ) NULL DEFAULT  '0'");
           }
              
                 // This second check covers a detail_mvts that already had valeur_net but not
                 // Taxe_produit, a table the block above skips.
                 rs1=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_mvts like 'Taxe_produit' ;");
               if(!rs1.next())
                           stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `Taxe_produit` TINYINT( 2 ) DEFAULT 0"); 
              //historique_detail
            ResultSet rs2=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".historique_detail like 'Total_Htaxe' ;");
            // Only historique_detail gets Total_Htaxe, nullable with default 0.
            if(!rs2.next())
               stmt.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `Total_Htaxe` DOUBLE NULL DEFAULT  '0'");
            // detail_tmp
          ResultSet rs3=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_tmp like 'Taxe_produit' ;");
          // detail_tmp must exist, or this check throws and the method returns false.
          if(!rs3.next())
                stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_tmp` ADD  `Taxe_produit` TINYINT NULL DEFAULT  '0'");
            // mise a jour detail mvts
            stmt.executeUpdate("UPDATE  "+db_name+".`detail_mvts` SET `Taxe_produit` = 0 WHERE `Taxe_produit` IS NULL ");
           // produit
            stmt.executeUpdate("UPDATE  "+db_name+".`produit` SET `Taxe_produit` = 0 WHERE `Taxe_produit` IS NULL ");
            //specialiter
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`specialite` (\n" +
"  `Code` varchar(50) NOT NULL,\n" +
"  `Libelle` varchar(50) DEFAULT ''\n" +
") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
          // modif produit
             rs3=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'Ancienne_Annee' ;");
          // Ancienne_Annee and Annee_Edition are added under separate checks, both nullable with
          // default 0.
          if(!rs3.next())
           stmt.executeUpdate("ALTER TABLE  "+db_name+".`produit` ADD  `Ancienne_Annee` INT NULL DEFAULT  '0' ");

             rs3=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'Annee_Edition' ;");
          if(!rs3.next())
           stmt.executeUpdate("ALTER TABLE  "+db_name+".`produit` ADD  `Annee_Edition` INT NULL DEFAULT  '0' ");

          // produit spécial
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`produit_special` (\n" +
"  `Produit_Code` varchar(50) NOT NULL,\n" +
"  `Famille_Code` varchar(50) NOT NULL\n" +
") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");
           // mis a jour autorisation details

              rs3=stmt.executeQuery(" SHOW COLUMNS FROM client.authentification_detaille like 'Prix_Inf_Cmp' ;");
          // Prix_Inf_Cmp goes into the fixed client schema, so it is added once per server.
          if(!rs3.next()) {
           stmt.executeUpdate("ALTER TABLE  client.`authentification_detaille` ADD  `Prix_Inf_Cmp` TINYINT( 4 ) NULL DEFAULT  '0'");
          
          }
          // specialite libelle
             stmt.executeUpdate(" ALTER TABLE  "+db_name+".`specialite` CHANGE  `Libelle`  `Libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
          //famille libelle
             stmt.executeUpdate(" ALTER TABLE  "+db_name+".`famille` CHANGE  `Libelle`  `Libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
           // client c_prix
             stmt.executeUpdate("update "+db_name+".`client` SET `C_Prix` = 'Prix1' WHERE `C_Prix` = '' ");
           // entete mvt S_TVA
            stmt.executeUpdate("UPDATE "+db_name+".`entete_mvts` SET `S_TVA` = '1' ");
          // Erreur reglement
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`reglement` CHANGE  `code_piece`  `code_piece` TEXT ");
            
       } catch (Exception e) {help.Rapport_Erreur(e);e.printStackTrace(); return false;}
       
        
        return true;
    }
    
    /**
     * Wraps a schema or table name in backticks and doubles any backtick inside it, so the name is
     * read as one identifier. For example, a`b becomes `a``b`. A null name throws
     * NullPointerException.
     */
    private static String quote_nom(String nom)
    {
        return "`" + nom.replace("`", "``") + "`";
    }
    
  
   
     /**
      * Each step is guarded by a SHOW COLUMNS check or IF NOT EXISTS, so the method can be run
      * again on an already repaired base. The first exception stops the remaining steps, is
      * reported, and makes the method return false. Steps already executed stay applied.
      */
     public synchronized boolean Reparer_base_2_0_2(Statement st,String db_name,boolean Fact_Non_Dest_E , boolean Fact_Non_Dest_S ,boolean iscode,String recherche_par) throws RemoteException
     {
          try
          {
            String nom_base = db_name;
            // From here on db_name holds the quoted form. nom_base keeps the raw name for
            // Add_Columns_Magasin, which quotes it itself; passing db_name there would quote it
            // twice.
            db_name = quote_nom(nom_base);
            // client__2 holds a code and a text name. Reparer_base_2_0_5 later widens its code to
            // 150 characters.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`client__2` ("
                                + "\n  `code` varchar(50) NOT NULL,"
                                + "\n  `Raison` text,"
                                + "\n  PRIMARY KEY (`code`)"
                                + "\n) ENGINE=InnoDB DEFAULT CHARSET=utf8; "   );
            // In a LIKE pattern, _ matches any single character. Any column whose name fits the
            // pattern counts as present and skips the ALTER.
            ResultSet set =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".entete_mvts like 'code_cl_2' ;"); 
             // code_cl_2 and lib_cl_2 are added together when code_cl_2 is missing.
             if(!set.next())
             {
                 st.executeUpdate("ALTER TABLE  "+db_name+".`entete_mvts` ADD  `code_cl_2` VARCHAR( 50 ) NULL DEFAULT  '',"
                                +"\nADD  `lib_cl_2` TEXT " ) ;
             }     
            // This table and the column below live in the fixed schema client, not in the repaired
            // base.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS client.`acces_base` (\n"
                            + "  `User_Name` varchar(50) NOT NULL,\n"
                            + "  `base` text NOT NULL\n"
                            + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;"); 
            // acces_base, created just above, is the table tester_base looks for before
            // Afficher_base asks for a user's list of bases. Acces_caisse is then added to
            // authentification_detaille once per server.
            ResultSet rs =st.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'Acces_caisse' ; "); 
             if(!rs.next())
             {
                 st.executeUpdate("ALTER TABLE  client.`authentification_detaille` ADD  `Acces_caisse` VARCHAR( 50 ) NULL DEFAULT NULL"  ) ;
             }   
            // code_client is added to historique_detail, nullable with default ''.
            ResultSet set_1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".historique_detail like 'code_client' ;"); 
             if(!set_1.next())
             {
                 st.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `code_client` VARCHAR( 50 ) NULL DEFAULT  ''\n" ) ;
             }
             // Executing st again closes the previous ResultSet of the same statement, which is
             // why set_1 can be reused.
             set_1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_tmp like 'Marge_U' ;"); 
             // Marge_U, Total_Marge and Taux_Marge are added to detail_tmp together when Marge_U
             // is missing. Reparer_base_2_0_1 adds the same three columns to detail_mvts and
             // historique_detail.
             if(!set_1.next())
             {
                 st.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD  `Marge_U` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Total_Marge` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Taux_Marge` DOUBLE NULL DEFAULT  '0' " ) ;
             }
             // Creation de SPLIT_STRING si le schema client n'a aucune fonction
             rs =st.executeQuery("SELECT ROUTINE_NAME \n" +
                        "FROM INFORMATION_SCHEMA.ROUTINES \n" +
                        "WHERE \n" +
                        "       ROUTINE_TYPE=\"FUNCTION\" \n" +
                        "   AND ROUTINE_SCHEMA=\"client\"\n" +
                        "; ");
            // The function is created only when the client schema has no function at all. If any
            // other function already exists there, SPLIT_STRING is not created. Example:
            // SPLIT_STRING(',', 'a,b,c', 2) takes 'a,b', skips LENGTH('a')+1 = 2 characters to get
            // ',b', then drops the delimiter to give 'b'.
            if(!rs.next()) st.executeUpdate("CREATE FUNCTION client.SPLIT_STRING(delim VARCHAR(12), str VARCHAR(255), pos INT) \n" +
                            "RETURNS VARCHAR(255) DETERMINISTIC\n" +
                            "RETURN\n" +
                            "REPLACE(SUBSTRING(SUBSTRING_INDEX(str, delim, pos),LENGTH(SUBSTRING_INDEX(str, delim, pos-1)) + 1  ),delim, ''    );");
            // Only produit is checked. detail_mvts receives taxe_prix in the same branch, so it
            // gets the column only when produit lacks it.
            set_1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'taxe_prix' ;"); 
             if(!set_1.next())
             {
                 st.executeUpdate("ALTER TABLE "+db_name+".`produit` ADD  `taxe_prix` DOUBLE NULL DEFAULT  '0'  " ) ;
                 st.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD  `taxe_prix` DOUBLE NULL DEFAULT  '0'  " ) ;
             }
             set_1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".historique_detail like 'taxe_prix' ;"); 
             // historique_detail gets taxe_prix under its own check, so it is added even when
             // produit already has it.
             if(!set_1.next())
             {
                 st.executeUpdate("ALTER TABLE "+db_name+".`historique_detail` ADD  `taxe_prix` DOUBLE NULL DEFAULT  '0'  " ) ;
                
             }
             // REPAIR answers with result rows, so it goes through execute; a table in this list
             // that does not exist is reported in those rows and does not stop the method.
             st.execute(" REPAIR table "+db_name+".`autonum` ");
             // Every table in this list is repaired on every call. For a table on InnoDB, MySQL
             // answers REPAIR with a note that the engine does not support it rather than an
             // error, so these lines only act on tables whose engine supports repair, such as
             // MyISAM.
             st.execute(" REPAIR table "+db_name+".`banques` ");
             st.execute(" REPAIR table "+db_name+".`caisses` ");
             st.execute(" REPAIR table "+db_name+".`charge` ");
             st.execute(" REPAIR table "+db_name+".`charge_import` ");
             st.execute(" REPAIR table "+db_name+".`charge_produit` ");
             st.execute(" REPAIR table "+db_name+".`client` ");
             st.execute(" REPAIR table "+db_name+".`collaborateur` ");
             st.execute(" REPAIR table "+db_name+".`collaborateur_client` ");
             st.execute(" REPAIR table "+db_name+".`commandes` ");
             st.execute(" REPAIR table "+db_name+".`compte` ");
             st.execute(" REPAIR table "+db_name+".`conditionnement` ");
             st.execute(" REPAIR table "+db_name+".`detail_mvts` ");
             st.execute(" REPAIR table "+db_name+".`det_charge` ");
             st.execute(" REPAIR table "+db_name+".`echeance` ");
             st.execute(" REPAIR table "+db_name+".`entete_mvts` ");
             st.execute(" REPAIR table "+db_name+".`famille` ");
             st.execute(" REPAIR table "+db_name+".`fournisseur` ");
             st.execute(" REPAIR table "+db_name+".`historique_detail` ");
             st.execute(" REPAIR table "+db_name+".`inventaire_debut` ");
             st.execute(" REPAIR table "+db_name+".`inventaire_fin` ");
             st.execute(" REPAIR table "+db_name+".`lots` ");
             st.execute(" REPAIR table "+db_name+".`magasin` ");
             st.execute(" REPAIR table "+db_name+".`model` ");
             st.execute(" REPAIR table "+db_name+".`nomenclature` ");
             st.execute(" REPAIR table "+db_name+".`nomenclature_sub` ");
             st.execute(" REPAIR table "+db_name+".`produit` ");
             st.execute(" REPAIR table "+db_name+".`produit_compte3` ");
             st.execute(" REPAIR table "+db_name+".`produit_compte6` ");
             st.execute(" REPAIR table "+db_name+".`produit_compte7` ");
             st.execute(" REPAIR table "+db_name+".`produit_compte38` ");
             st.execute(" REPAIR table "+db_name+".`produit_conditionnement` ");
             st.execute(" REPAIR table "+db_name+".`produit_famille` ");
             st.execute(" REPAIR table "+db_name+".`produit_import` ");
             st.execute(" REPAIR table "+db_name+".`produit_model` ");
             st.execute(" REPAIR table "+db_name+".`produit_sousfammille` ");
             st.execute(" REPAIR table "+db_name+".`produit_unite` ");
             st.execute(" REPAIR table "+db_name+".`recap_import` ");
             st.execute(" REPAIR table "+db_name+".`reference` ");
             st.execute(" REPAIR table "+db_name+".`reglement` ");
             st.execute(" REPAIR table "+db_name+".`reglement_bon` ");
             st.execute(" REPAIR table "+db_name+".`repartition_detail` ");
             st.execute(" REPAIR table "+db_name+".`repartition_entete` ");
             st.execute(" REPAIR table "+db_name+".`sous_famille` ");
             st.execute(" REPAIR table "+db_name+".`trensfert` ");
             st.execute(" REPAIR table "+db_name+".`type_client` ");
             st.execute(" REPAIR table "+db_name+".`unite_mesure` ");
            st.execute(" REPAIR table "+db_name+".`reservation`   ") ;
                 st.execute(" REPAIR table "+db_name+".`import_entete`  ") ;
                 st.execute(" REPAIR table "+db_name+".`import_detail`  ") ;
                 st.execute(" REPAIR table "+db_name+".`comptabilisation`  ") ;
                 st.execute(" REPAIR table "+db_name+".`compte_comptable`  ") ;
                 st.execute(" REPAIR table " + db_name + ".detail_tmp   ");
            ResultSet set1 =st.executeQuery("SHOW COLUMNS FROM "+db_name+" .detail_mvts like 'Auto'  "); 
             if(!set1.next())
             {
                 // MySQL requires an AUTO_INCREMENT column to be a key, so the column and its
                 // primary key are added in one statement. This needs detail_mvts to have no
                 // primary key yet; otherwise the ALTER fails.
                 st.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `Auto` INT NOT NULL AUTO_INCREMENT FIRST ,"
                                +"\nADD PRIMARY KEY (  `Auto` )" ) ;
             }
             // calculer defaults to false, which MySQL stores as 0.
             ResultSet set2 =st.executeQuery("SHOW COLUMNS FROM "+db_name+" .entete_mvts like 'calculer' "); 
            if(!set2.next())
            {
                st.executeUpdate(" ALTER TABLE "+db_name+".`entete_mvts` ADD  calculer tinyint(1) DEFAULT false " ); 
            }
            // Errors inside this call are reported and swallowed there, so they do not change the
            // value returned here.
            Add_Columns_Magasin(nom_base);
             // ancien_base_FA is nullable with default ''.
             ResultSet set3 =st.executeQuery("SHOW COLUMNS FROM "+db_name+".entete_mvts like 'ancien_base_FA'  "); 
            if(!set3.next())
            {
                st.executeUpdate(" ALTER TABLE "+db_name+".  `entete_mvts` ADD  `ancien_base_FA` VARCHAR( 50 ) NULL DEFAULT  ''" ); 
            }
           
            return true ;
          }
          catch(Exception e)
          { 
          help.Rapport_Erreur(e); 
          e.printStackTrace(); return false ; 
          }
     }

     /**
      * Expects the unquoted base name. It runs on its own connection from BD rather than on the
      * caller's statement. Adds caisse and banque together when caisse is missing.
      */
     public synchronized void Add_Columns_Magasin(String db_name) 
     {
          Connection con = null;
          try
          {
            con =BD.connect1(db_name) ;
            Statement st =con.createStatement(); 
             // The name is quoted here, which is why the caller passes it raw.
             String base = quote_nom(db_name);
             ResultSet rt =st.executeQuery(" SHOW COLUMNS FROM "+base+".`magasin` like 'caisse' ;"); 
             // caisse and banque are added together, both nullable with no default, when caisse is
             // missing.
             if(!rt.next()) st.executeUpdate("ALTER TABLE  "+base+".`magasin` ADD  `caisse` VARCHAR( 50 ) NULL ,"
                                +"\nADD  `banque` VARCHAR( 50 ) NULL");
             
            // On success the statement and connection are closed here. The finally block closes
            // the connection again quietly, which also covers the exception path.
            if(st!=null)st.close(); 
            if(con!=null) con.close();
          }
          catch(Exception e)
          { 
              // Errors are reported and not rethrown, so the method returns normally either way.
              help.Rapport_Erreur(e); 
              e.printStackTrace();
          }
          finally
          {
              Connexion_Imp.closeQuietly(con);
          }

     }
    
     /**
      * Same pattern as Reparer_base_2_0_2: guarded, repeatable steps. The first exception aborts
      * the rest and returns false.
      */
     public synchronized boolean Reparer_base_2_0_1(Statement st,String db_name,boolean Fact_Non_Dest_E , boolean Fact_Non_Dest_S ,boolean iscode,String recherche_par) throws RemoteException
     {
          try
          {
              // nom_base keeps the unquoted name. It is the value bound into the report lookup
              // further down.
              String nom_base = db_name;
              db_name = quote_nom(nom_base);
              // Only Banque_Client on reglement_bon is checked, yet six columns across two tables
              // are added. If a run stops partway through this block, a later run will not add the
              // remaining columns.
              ResultSet set =st.executeQuery(" SHOW COLUMNS FROM "+db_name+" .reglement_bon like 'Banque_Client' ");
           if(!set.next())
           {
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement_bon` ADD  `Banque_Client` varchar(200) default ''  ");
               // The date default is stored in each row that gets no explicit value.
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement_bon` ADD  `Date_Echeance_Cheque` date default '1200-01-01'  ");
               // montant_avance defaults to 0, and Reglement_plus defaults to false, stored as 0.
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement_bon` ADD  `montant_avance` double default '0'  ");
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement_bon` ADD  `Reglement_plus` tinyint(1) default false  ");
               // reglement gets only Banque_Client and Date_Echeance_Cheque, with the same
               // definitions as on reglement_bon.
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement` ADD   `Banque_Client` varchar(200) default '' ");
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement` ADD  `Date_Echeance_Cheque` date default '1200-01-01'  ");
           }
           // produit_bloque defaults to 0.
           ResultSet set1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'produit_bloque' ;"); 
           if(!set1.next())
           {
               st.executeUpdate(" ALTER TABLE "+db_name+".`produit` ADD produit_bloque  tinyint(1) DEFAULT '0' ") ;
           }
           set1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+". detail_mvts like 'Marge_U' ;"); 
             if(!set1.next())
             {
                 // The three margin columns on detail_mvts are added together under the Marge_U
                 // check.
                 st.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD  `Marge_U` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Total_Marge` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Taux_Marge` DOUBLE NULL DEFAULT  '0' " ) ;
             }
             set1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".Historique_detail like 'Marge_U' ;"); 
             if(!set1.next())
             {
                 // historique_detail gets the same three columns. Reparer_base_2_0_2 adds them to
                 // detail_tmp.
                 st.executeUpdate("ALTER TABLE "+db_name+".`Historique_detail` ADD  `Marge_U` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Total_Marge` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Taux_Marge` DOUBLE NULL DEFAULT  '0' " ) ;
             }
              
              // Chackage de la table report 
              
              PreparedStatement ps =st.getConnection().prepareStatement("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA=? and TABLE_NAME= 'report'  ");
              // The raw name is bound here because TABLE_SCHEMA is compared as a string value, not
              // used as an identifier.
              ps.setString(1, nom_base);
              set1 =ps.executeQuery();
              // CREATE TABLE ... SELECT copies both the columns and the rows of client.report into
              // the base. It runs only when no report columns are found for this schema.
              if(!set1.next()) st.executeUpdate("CREATE Table IF NOT EXISTS "+db_name+".report SELECT * FROM client.report" );
              
              // Created before the engine conversions because bon_besoin is converted among them.
              st.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`bon_besoin` (\n"
                                + "  `code` varchar(50) NOT NULL,\n"
                                + "  `date` date NOT NULL,\n"
                                + "  `code_demand` varchar(50) NOT NULL,\n"
                                + "  `lib_demand` varchar(50) NOT NULL,\n"
                                + "  `code_produit` varchar(50) NOT NULL,\n"
                                + "  `libelle` varchar(50) NOT NULL,\n"
                                + "  `Qte` double NOT NULL,\n"
                                + "  `stock` double DEFAULT '0',\n"
                                + "  `code_maga` varchar(100) DEFAULT '',\n"
                                + "  `qte_diff` double DEFAULT '0',\n"
                                + "  `qte_livre` double DEFAULT '0' ,\n"
                                + "  PRIMARY KEY (`code`,`code_produit`)\n"
                                + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
// Each conversion throws if its table is missing, which stops the remaining conversions and
// returns false. Converting a table that already uses InnoDB is repeated on every run.
st.executeUpdate("alter table "+db_name+".  autonum engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  banques engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  bon_besoin engine=InnoDB;");
// bon_tmp comes from Reparer_base_2_0_0 and must already exist here.
st.executeUpdate("alter table "+db_name+".  bon_tmp engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  caisses engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  charge engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  charge_import engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  charge_produit engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  client engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  collaborateur engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  collaborateur_client engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  commandes engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  comptabilisation engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  compte engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  compte_comptable engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  conditionnement engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  det_charge engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  detail_mvts engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  detail_tmp engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  echeance engine=InnoDB;");
// entete_charge is created by Reparer_base_2_0_0 and must already exist at this point.
st.executeUpdate("alter table "+db_name+".  entete_charge engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  entete_mvts engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  etat_importation engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  famille engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  fournisseur engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  historique_detail engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  historique_reglement engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  historique_transfert engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  inventaire_debut engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  inventaire_fin engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  lots engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  magasin engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  model engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  nomenclature engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  nomenclature_sub engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  parametre engine=InnoDB;");
// In the chain that starts at 2.0.0, Reparer_base_2_0_0 has just switched produit to MyISAM, and
// this line turns it back to InnoDB, so InnoDB is the engine left after that repair.
st.executeUpdate("alter table "+db_name+".  produit engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_compte38 engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_compte7 engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_conditionnement engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_famille engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_import engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_model engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_sousfammille engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_unite engine=InnoDB;");
// racourccis is created by Reparer_base_2_0_0. The utf8 conversion list there leaves it out, but
// this engine change includes it.
st.executeUpdate("alter table "+db_name+".  racourccis engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  recap_import engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  reference engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  reglement engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  reglement_bon engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  reservation engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  sous_famille engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  trensfert engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  type engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  type_client engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  unite_mesure engine=InnoDB;");
            return true ;
          }
          catch(Exception e)
          { 
          help.Rapport_Erreur(e); 
          e.printStackTrace(); 
          return false ; 
          }
     }

    /**
     * Brings the schema of db_name, and a few columns of the fixed schema client, up to the layout
     * this code expects, then refreshes several derived columns. The steps run in order on the
     * single Statement st. The first exception stops the run, is reported, and makes the method
     * return false. Statements already executed stay applied, since MySQL commits DDL implicitly.
     * Most steps check for a table or column first, so calling again after a failure skips the
     * finished work and goes on. The unguarded ALTER and UPDATE statements run on every call.
     * synchronized makes concurrent remote calls on this instance run one at a time. st is used
     * here but not closed.
     */
    public synchronized boolean Reparer_base_2_0_0(Statement st, String db_name, boolean Fact_Non_Dest_E, boolean Fact_Non_Dest_S, boolean iscode, String recherche_par) throws RemoteException {
        try {
            // db_name is pasted unquoted into almost every statement below, both as a schema
            // qualifier and inside quoted literals, so it is limited to characters an unquoted
            // identifier may hold. The throw happens inside the try, so a bad name is reported and
            // the method returns false before any SQL runs.
            if (!isUnquotedIdentifier(db_name)) {
                throw new IllegalArgumentException("Nom de base invalide : " + db_name);
            }

            // Every ResultSet in this method comes from st. JDBC closes a Statement's open
            // ResultSet when that Statement executes its next statement, so each check must be
            // read with next() before the following st call. INFORMATION_SCHEMA.COLUMNS has one
            // row per column, so next() is true when the table exists.
            ResultSet rs = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='client' and TABLE_NAME= 'report'");
            // The check looks in the client schema, while the CREATE below names no schema, so
            // report is made in st's current database. The two agree only when st is using client.
            // Reparer_base_2_0_1 later copies client.report into each base.
            if (!rs.next()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS `report` (\n"
                        + "  `type_mvt` varchar(50) NOT NULL,\n"
                        + "  `type_bon` varchar(50) NOT NULL,\n"
                        + "  `nom` varchar(50) NOT NULL DEFAULT '',\n"
                        + "  `fichier` varchar(150) NOT NULL,\n"
                        + "  PRIMARY KEY (`type_mvt`,`type_bon`,`nom`,`fichier`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }
            // The client schema is fixed rather than taken from db_name, so these columns are
            // added once however many databases are repaired. MySQL accepts spaces around the dot
            // of a qualified name, as in "client. authentification_detaille" here and "db_name
            // .produit" further down.
            ResultSet rs7 = st.executeQuery("SHOW COLUMNS FROM  client. authentification_detaille like 'impor' ");
            if (!rs7.next()) {

                // Both columns are added in one ALTER keyed on `impor` alone. If `etat` already
                // exists while `impor` does not, the ALTER fails and the method returns false.
                st.executeUpdate("ALTER TABLE  client.`authentification_detaille` ADD  `etat` VARCHAR( 50 ) NOT NULL ,\n"
                        + "ADD  `impor` VARCHAR( 50 ) NOT NULL");
            }
            // Prix_achat is TINYINT NOT NULL with no default, so existing users read 0.
            ResultSet rs8 = st.executeQuery("SHOW COLUMNS FROM client .authentification_detaille like 'Prix_achat' ");
            if (!rs8.next()) {

                st.executeUpdate("ALTER TABLE  client.`authentification_detaille` ADD  `Prix_achat` TINYINT NOT NULL");
            }
            
            ResultSet rt = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'comptabilisation'");
            if (!rt.next()) {
                // The CREATE is unqualified, so the table lands in st's current default database,
                // while the check above looks in db_name. The two agree only when st is already
                // using db_name. The same applies to the unqualified creates of compte_comptable,
                // autonum, Echeance and parametre below.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS `comptabilisation` (\n"
                        + "  `Cjournal` varchar(10) NOT NULL,\n"
                        + "  `Cfolio` varchar(10) NOT NULL,\n"
                        + "  `N_Piece` varchar(10) DEFAULT NULL,\n"
                        + "  `N_Ligne` int(11) NOT NULL,\n"
                        + "  `Periode` varchar(10) NOT NULL,\n"
                        + "  `libelle` varchar(100) DEFAULT NULL,\n"
                        + "  `Date` date NOT NULL,\n"
                        + "  `N_Compte` varchar(20) NOT NULL DEFAULT 'NULL',\n"
                        + "  `C_Tiers` varchar(20) DEFAULT NULL,\n"
                        + "  `C_Section` varchar(20) DEFAULT NULL,\n"
                        + "  `Is_Debit` tinyint(1) NOT NULL,\n"
                        + "  `Montant` double DEFAULT NULL,\n"
                        + "  `Alternate_Piece` int(11) NOT NULL,\n"
                        + "  `Incremantor` int(11) NOT NULL AUTO_INCREMENT,\n"
                        + "  `rapprochB` tinyint(1) DEFAULT NULL,\n"
                        + "  `lettrage` tinyint(1) DEFAULT NULL,\n"
                        + "  PRIMARY KEY (`Periode`,`Cjournal`,`Cfolio`,`N_Ligne`,`Alternate_Piece`),\n"
                        + "  KEY `Incremantor` (`Incremantor`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");
            }
            
            ResultSet set3 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + " .nomenclature  like 'obligatoire';");
            // When `obligatoire` is missing, nomenclature is dropped and recreated empty, so its
            // existing rows are discarded in that one run. After that the column exists and this
            // branch is skipped.
            if (!set3.next()) {
                // The SHOW COLUMNS above throws when nomenclature is missing, so this DROP only
                // runs on an existing table.
                st.executeUpdate("drop table " + db_name + ".nomenclature");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`nomenclature` (\n"
                        + "  `Produit_mere` varchar(50) NOT NULL,\n"
                        + "  `Produit_Fils` varchar(50) NOT NULL,\n"
                        + "  `quantite` double NOT NULL,\n"
                        + "  `obligatoire` tinyint(1) NOT NULL,\n"
                        + "  `sub` varchar(50) NOT NULL,\n"
                        + "  PRIMARY KEY (`Produit_mere`,`Produit_Fils`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");
                
                // nomenclature_sub is created only inside this branch, so a database that already
                // has `obligatoire` does not get it from this method.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`nomenclature_sub` (\n"
                        + "  `code_Pere` varchar(50) NOT NULL,\n"
                        + "  `code_fils` varchar(50) NOT NULL,\n"
                        + "  `code` varchar(50) NOT NULL,\n"
                        + "  `quantite` double NOT NULL,\n"
                        + "  PRIMARY KEY (`code_Pere`,`code_fils`,`code`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");
                
                // sub exists only between the CREATE and this DROP. The rebuilt table ends with
                // four columns and the key (Produit_mere, Produit_Fils).
                st.executeUpdate("ALTER TABLE  " + db_name + ".`nomenclature` DROP  `sub`");
            }
            // When compte_comptable exists, only its key is migrated here; otherwise it is created
            // with Nom as its key.
            ResultSet resut = st.executeQuery(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'compte_comptable'  ;");
            if (resut.next()) {
                // DESCRIBE gives one row per column, with Field and Key. Key is "PRI" for every
                // column of the primary key, including each column of a composite key.
                rs = st.executeQuery("DESCRIBE " + db_name + ".compte_comptable");
                boolean bol = false;
                while (rs.next()) {
                    if (rs.getString("Field").equals("ID_compte") && rs.getString("Key").equals("PRI")) {
                        bol = true;
                        break;
                    }
                }
                // Dropping the key column also drops the old primary key, which lets the following
                // ADD PRIMARY KEY (`Nom`) run. That statement fails if two rows share a Nom. The
                // method then returns false with ID_compte already gone, and the next call no
                // longer finds it, so it skips this branch.
                if (bol) {
                    st.executeUpdate("ALTER TABLE " + db_name + ".`compte_comptable`\n"
                            + "  DROP `ID_compte`;");
                    st.executeUpdate("ALTER TABLE  " + db_name + ".`compte_comptable` ADD PRIMARY KEY (`Nom`) ;");
                }
            } else {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS `compte_comptable` (\n"
                        + "  `Nom` varchar(50) NOT NULL,\n"
                        + "  `Compte` varchar(50) NOT NULL,\n"
                        + "  PRIMARY KEY (`Nom`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1 ;");
            }
            // In a LIKE pattern, '_' matches any single character. So 'Quantite_colis' also
            // matches a column whose name differs only at that position, and the check then treats
            // the column as present.
            ResultSet resul = st.executeQuery(" SHOW COLUMNS FROM " + db_name + " .produit  like 'Quantite_colis' ;");

            // Quantite_colis is DOUBLE NOT NULL with no default, so existing products read 0.
            if (!resul.next()) {
                st.executeUpdate(" ALTER TABLE " + db_name + ". `produit` ADD  `Quantite_colis` double NOT NULL ");
            }
            ResultSet rss = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .type like 'Compte_c'");
            // type.Compte_c is VARCHAR NOT NULL without a default, so existing rows read ''.
            if (!rss.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`type` ADD  `Compte_c` VARCHAR( 50 ) NOT NULL");
            }
            // These markers go to standard output between sections; the last one printed before a
            // stack trace shows which section failed.
            System.out.println("entete_mvts");
            // code_D and Code_Marche are added to entete_mvts under separate checks, nullable with
            // default ''.
            ResultSet res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'code_D' ");
            if (!res51.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `code_D` VARCHAR(50) NULL DEFAULT '' ");
            }
            
            res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'Code_Marche' ");
            if (!res51.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Code_Marche` VARCHAR(50) NULL DEFAULT '' ");
            }
            ResultSet rrs = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".charge_import like 'Type_CH'");
            // The test is reversed here: Type_CH is dropped while it exists, and TVA_CH next, so
            // after one run both checks find nothing.
            if (rrs.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`charge_import` DROP  `Type_CH` ");
            }

            ResultSet rrs1 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".charge_import like 'TVA_CH'");
            if (rrs1.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`charge_import` DROP  `TVA_CH` ");
            }
            
            // These ALTERs and the UPDATEs below run on every call. The columns are first made
            // nullable with default '1200-01-01', and then existing NULLs are set to that same
            // value. Afterwards none of the updated columns holds NULL.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`commandes` CHANGE `Date` `Date` DATE NULL DEFAULT '1200-01-01'");
            st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `Echeance` `Echeance` DATE NULL DEFAULT '1200-01-01'");
            st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `Date_Ref` `Date_Ref` DATE NULL DEFAULT '1200-01-01'");
            st.executeUpdate("ALTER TABLE " + db_name + ".`inventaire_fin` CHANGE `Date_inv` `Date_inv` DATE NULL DEFAULT '1200-01-01'");
            
            st.executeUpdate("UPDATE  " + db_name + ".commandes SET `Date` = '1200-01-01' WHERE `Date` is null");
            st.executeUpdate("UPDATE  " + db_name + ".entete_mvts SET `Echeance` = '1200-01-01' WHERE `Echeance` is null");
            st.executeUpdate("UPDATE  " + db_name + ".entete_mvts SET `Date_Ref` = '1200-01-01' WHERE `Date_Ref` is null");
            // Date_BC is redefined as TEXT near the end of this method. This NULL fill runs before
            // that change.
            st.executeUpdate("UPDATE  " + db_name + ".entete_mvts SET `Date_BC` = '1200-01-01' WHERE `Date_BC` is null");
            st.executeUpdate("UPDATE  " + db_name + ".inventaire_fin SET `Date_inv` = '1200-01-01' WHERE `Date_inv` is null");
            
            st.executeUpdate("ALTER TABLE   " + db_name + ".`lots` CHANGE  `Date_Fab`  `Date_Fab` DATE NOT NULL DEFAULT  '1200-01-01',\n"
                    + "CHANGE  `Date_Per`  `Date_Per` DATE NOT NULL DEFAULT  '1200-01-01'");
            
            st.executeUpdate("UPDATE  " + db_name + ".lots SET `Date_Per` = '1200-01-01' WHERE `Date_Per` is null");
            st.executeUpdate("UPDATE  " + db_name + ".lots SET `Date_Fab` = '1200-01-01' WHERE `Date_Fab` is null");
            
            // This runs on every call and makes detail_mvts.Ref VARCHAR(50) NOT NULL.
            st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts` CHANGE `Ref` `Ref` VARCHAR( 50 ) NOT NULL");
            ResultSet res = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".trensfert  like 'Ref' ;");
            if (!res.next()) {
                // trensfert.Ref is added nullable with a NULL default.
                st.executeUpdate(" ALTER TABLE " + db_name + ". `trensfert` ADD  `Ref` VARCHAR( 50 )   DEFAULT NULL ");
            }
            
            // Zero dates '0000-00-00' in reglement_bon are rewritten to the same '1200-01-01'
            // value used for the other date columns.
            st.executeUpdate("UPDATE  " + db_name + ".`reglement_bon` SET `date` = '1200-01-01' WHERE `date` ='0000-00-00'");
            ResultSet set12 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".entete_mvts  like 'TTC_FIX' ;");
            if (!set12.next()) {
                // AFTER `Timbre` requires that column to exist. TTC_FIX is copied from TTC only in
                // the run that creates it, so later changes to TTC are not carried over by this
                // method.
                st.executeUpdate(" ALTER TABLE " + db_name + ". `entete_mvts` ADD  `TTC_FIX` double  DEFAULT NULL  AFTER  `Timbre`");
                st.executeUpdate(" UPDATE " + db_name + ". `entete_mvts` SET `TTC_FIX` =`TTC` ");
            }
            
            ResultSet set13 = st.executeQuery(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'autonum'  ;");
            if (!set13.next()) {
                st.executeUpdate("CREATE TABLE `autonum` (\n"
                        + "  `Type_M` varchar(50) NOT NULL,\n"
                        + "  `Type_B` varchar(50) NOT NULL,\n"
                        + "  `Auto` tinyint(1) NOT NULL,\n"
                        + "  `Last_M` double NOT NULL,\n"
                        + "  `N_C` double NOT NULL,\n"
                        + "  `prefix` varchar(50) NOT NULL,\n"
                        + "  `sufix` varchar(50) NOT NULL,\n"
                        + "  PRIMARY KEY (`Type_M`,`Type_B`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");
            }
            
            // Runs on every call. DROP PRIMARY KEY needs an existing key, and the new key needs
            // (Id_Reg, FC_Code, Type_mvts) to be unique across existing rows; otherwise the
            // statement fails and the method returns false.
            st.executeUpdate("ALTER TABLE " + db_name + ". `reglement` DROP PRIMARY KEY ,\n"
                    + "ADD PRIMARY KEY (  `Id_Reg` ,  `FC_Code` ,  `Type_mvts` ) ;");
            
            // Idempotent seed. The derived table yields a row only when the (Type_M, Type_B) pair
            // is absent, so existing rows and their counters are never overwritten. Values go in
            // by position, not by alias: a, b, g, c, d, e, f fill Type_M, Type_B, Auto, Last_M,
            // N_C, prefix, sufix. The quoted '0' strings are converted to the numeric column
            // types. For ('E','#') this gives Auto 0, Last_M 0, N_C 0 and an empty prefix and
            // suffix.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, '#' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = '#')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'F' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'F')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'BL' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'BL')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'FA' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'FA')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'BA' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'BA')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'BR' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'BR')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'FI' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'FI')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'BPR' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'BPR')");
            // The 'S' seeds start here. Like the 'E' ones above, each adds its pair only when the
            // pair is missing.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, '#' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = '#')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'F' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'F')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BL' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BL')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'FS' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'FS')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'FA' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'FA')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BA' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BA')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BPR' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BPR')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'P1' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'P1')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'P2' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'P2')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'P3' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'P3')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BS' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BS')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BAV' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BAV')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BRG' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BRG')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'BT' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'BT')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'RS' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'RS')");
            // The 'V' pairs follow, then the 'A' pairs, the 'R' pair and the counters with an
            // empty Type_B.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'FP' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = 'FP')");
            // This NOT EXISTS names autonum without db_name, so it looks in st's current database.
            // The row goes into db_name.autonum only when that lookup finds no ('V','FR') pair.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'FR' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM autonum WHERE `Type_M` = 'V' AND `Type_B` = 'FR')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'BCM' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = 'BCM')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'BRS' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = 'BRS')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'BS1' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = 'BS1')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'BS2' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = 'BS2')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'A' AS a, '#' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'A' AND `Type_B` = '#')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'A' AS a, 'DF' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'A' AND `Type_B` = 'DF')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'A' AS a, 'DP' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'A' AND `Type_B` = 'DP')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'A' AS a, 'FP' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'A' AND `Type_B` = 'FP')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'A' AS a, 'BCM' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'A' AND `Type_B` = 'BCM')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'A' AS a, 'BB' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'A' AND `Type_B` = 'BB')");
            // This is the only seed with Auto '1' and N_C '8'; every other autonum seed uses '0'
            // for Auto, Last_M and N_C.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'R' AS a, '#' AS b, '1' As g, '0' AS c, '8' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'R' AND `Type_B` = '#')");
            // The counters for entities use an empty Type_B, so the pair ('Produit','') is what
            // keeps this seed from repeating.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Produit' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Produit' AND `Type_B` = '')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Client' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Client' AND `Type_B` = '')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Fournisseur' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Fournisseur' AND `Type_B` = '')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Collaborateur' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Collaborateur' AND `Type_B` = '')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Modele' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Modele' AND `Type_B` = '')");
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Sous_F' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Sous_F' AND `Type_B` = '')");
            System.out.println("END AUTNUM");

            res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".charge like 'Type_charge' ");
            if (!res51.next()) {
                // AFTER `Libelle` requires that column in charge. The same dependency applies to
                // Prix5, Clot and Poids in later ALTERs on produit and entete_mvts.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`charge` ADD  `Type_charge` VARCHAR( 50 ) NOT NULL AFTER  `Libelle`");
            }
            
            rss = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".caisses  like 'Compte_c'");
            if (!rss.next()) {
                // caisses.Compte_c, like type.Compte_c, is VARCHAR NOT NULL without a default.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`caisses` ADD  `Compte_c` VARCHAR( 50 ) NOT NULL");
            }
            
            // charge_produit is created with latin1, and the CONVERT list further down turns it
            // into utf8. Reparer_base_2_0_5 later makes montant nullable when it adds taux.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`charge_produit` (\n"
                    + "  `id_charge` varchar(50) NOT NULL,\n"
                    + "  `Code_produit` varchar(150) NOT NULL,\n"
                    + "  `montant` double NOT NULL,\n"
                    + "  PRIMARY KEY (`id_charge`,`Code_produit`)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");

            // This runs on every call. The client change is repeated further down with
            // Description, Adresse and Email added to it.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`client` CHANGE  `Raison`  `Raison` "
                    + "TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
            
            st.executeUpdate("ALTER TABLE  " + db_name + ".`fournisseur` CHANGE  `Raison`  `Raison` TEXT "
                    + "CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
            
            res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'Unite_Gratuit' ");
            if (!res51.next()) {
                // Unite_Gratuit is placed after Prix5 and is DOUBLE NOT NULL, so existing products
                // read 0.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `Unite_Gratuit` DOUBLE NOT NULL AFTER  `Prix5`");
            }

            ResultSet set4 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ". entete_mvts  like 'Colla_Code' ;");
            if (!set4.next()) {
                // Colla_Code is nullable with default ''. The libelle_colla fill further down
                // joins on it.
                st.executeUpdate(" ALTER TABLE " + db_name + ". `entete_mvts` ADD  `Colla_Code` varchar( 50 ) DEFAULT '' ");
            }

            ResultSet set5 = st.executeQuery(" SHOW COLUMNS FROM "
                    + db_name + ".entete_mvts   like 'Libelle_Client' ;");
            if (!set5.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ". `entete_mvts` "
                        + "ADD  `Libelle_Client` TEXT DEFAULT ''");
            }

            // Runs on every call and overwrites Libelle_Client on every 'S' header except those
            // with code_fc '999999999'. Because the join is LEFT OUTER, a header whose code_fc
            // matches no client gets NULL.
            st.executeUpdate("update " + db_name + ".`entete_mvts`  as e \n"
                    + "left outer join " + db_name + ".client as e1 on code_fc = client_code\n"
                    + "set e.`Libelle_Client`=e1.raison  "
                    + "where e.`Type_mvt`='S' and code_fc!='999999999' ");
            
            // The same refresh for 'E' headers, taking the name from fournisseur by Code, with the
            // same exclusion and the same NULL result when nothing matches.
            st.executeUpdate("update " + db_name + ".`entete_mvts`  as e \n"
                    + "left outer join " + db_name + ".fournisseur as e1 on code_fc =  e1.Code \n"
                    + "set e.`Libelle_Client`=e1.raison  where e.`Type_mvt`='E' and code_fc!='999999999' ");

            // AFTER `Charge` requires that column in client.authentification_detaille.
            ResultSet set6 = st.executeQuery(" SHOW COLUMNS FROM client.authentification_detaille  like 'Caisse' ;");
            if (!set6.next()) {
                st.executeUpdate(" ALTER TABLE client.`authentification_detaille` "
                        + "ADD  `Caisse`  varchar(50) NOT NULL  AFTER  `Charge`");
            }

            // CMP, Prix_Achat and Stock are added together when CMP is missing, each NOT NULL with
            // default 0. The code rewrites that follow run only in that same pass.
            ResultSet set7 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".produit  like 'CMP'   ;");
            if (!set7.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `CMP` DOUBLE NOT NULL default '0' ,\n"
                        + "ADD  `Prix_Achat` DOUBLE NOT NULL default '0' ,\n"
                        + "ADD  `Stock` DOUBLE NOT NULL default '0' ");

                // Each '-' in product codes becomes '__' in produit and in the three tables that
                // refer to it. Applying the same rewrite to all four keeps a product code equal to
                // the codes that point at it.
                st.executeUpdate("update "+db_name+" .produit set `Code`=replace(`Code`,'-','__')");
                st.executeUpdate("update "+db_name+" .`inventaire_debut` set `Produit_Code`=replace(`Produit_Code`,'-','__')");
                st.executeUpdate("update "+db_name+" .`detail_mvts` set `Produit_Code`=replace(`Produit_Code`,'-','__')");
                st.executeUpdate("update "+db_name+" .`trensfert` set `Produit_Code`=replace(`Produit_Code`,'-','__')");
                
                    // The second pass turns '__' back into '-' in the same four tables, so a code
                    // such as 'A-1' goes to 'A__1' and back to 'A-1'.
                    st.executeUpdate("update "+db_name+" .produit set `Code`=replace(`Code`,'__','-')");
                    st.executeUpdate("update "+db_name+" .`inventaire_debut` set `Produit_Code`=replace(`Produit_Code`,'__','-')");
                    st.executeUpdate("update "+db_name+" .`detail_mvts` set `Produit_Code`=replace(`Produit_Code`,'__','-')");
                    st.executeUpdate("update "+db_name+" .`trensfert` set `Produit_Code`=replace(`Produit_Code`,'__','-')");
            }

            set7 = st.executeQuery(" SHOW COLUMNS FROM "
                    + db_name + ".entete_mvts like 'Taxe1'   ;");
            if (!set7.next()) {
                // Taxe1, Taxe2 and Taxe3 are added together. Montant_Remise is later placed after
                // Taxe3.
                st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` "
                        + "ADD `Taxe1` DOUBLE NULL DEFAULT '0',\n"
                        + "ADD `Taxe2` DOUBLE NULL DEFAULT '0',\n"
                        + "ADD `Taxe3` DOUBLE NULL DEFAULT '0'");
            }

            set7 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".client like 'Raison_AR'   ;");
            if (!set7.next()) {

                // Raison_AR and Adresse_AR are added together, both as nullable utf8 TEXT.
                st.executeUpdate("ALTER TABLE " + db_name + ".`client` "
                        + "ADD `Raison_AR` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ,\n"
                        + "ADD `Adresse_AR` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ");
            }

            set7 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + " .produit   like 'Lib_Ar'   ;");
            if (!set7.next()) {

                // Lib_Ar and description_AR are added to produit under separate checks.
                st.executeUpdate("ALTER TABLE " + db_name + ".`produit` "
                        + "ADD `Lib_Ar` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ");
            }
            
            set7 = st.executeQuery("  SHOW COLUMNS FROM " + db_name + ".produit  like 'description_AR'   ;");
            if (!set7.next()) {

                st.executeUpdate("ALTER TABLE " + db_name + ".`produit` "
                        + "ADD `description_AR` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ");
            }

            // This runs on every call. BC becomes VARCHAR(50) here and is redefined as TEXT near
            // the end of this method, so after a full run it is TEXT.
            st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `Objet` `Objet` "
                    + "TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL ");
            st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `Obs` `Obs` "
                    + "TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL ");
            st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `BC` `BC` "
                    + "VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL  ");
            
            ResultSet rs_ = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'Echeance'");
            if (!rs_.next()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS `Echeance` (\n"
                        + "  `Auto` int(20) AUTO_INCREMENT,\n"
                        + "  `Code_Mvt` varchar(50) NOT NULL,\n"
                        + "  `type_mvt` varchar(50) NOT NULL,\n"
                        + "  `type_bon` varchar(50) NOT NULL,\n"
                        + "  `Code_FC` varchar(50) NOT NULL ,\n"
                        + "  `Montant` double NOT NULL  DEFAULT '0',\n"
                        + "  `Montant_Echeance` double NOT NULL  DEFAULT '0',\n"
                        + "  `Echeance_paie` double NOT NULL  DEFAULT '0',\n"
                        + "  `Date_Echeance` date NOT NULL  DEFAULT '1200-01-01',\n"
                        + "  PRIMARY KEY (`Auto`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }

            rs_ = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". entete_mvts like  'total_fix'");
            if (!rs_.next()) {
                // total_fix and tva_fix are added together, nullable with default 0.
                st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` ADD `total_fix` DOUBLE NULL DEFAULT '0' , "
                        + "ADD `tva_fix` DOUBLE NULL DEFAULT '0' ");
            }

            // This runs on every call and repeats the Raison change made earlier, adding
            // Description, Adresse and Email. Each must exist in client, or the statement fails.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`client` CHANGE  `Raison`  `Raison` "
                    + "TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL ,\n"
                    + "CHANGE  `Description`  `Description` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL ,\n"
                    + "CHANGE  `Adresse`  `Adresse` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL ,\n"
                    + "CHANGE  `Email`  `Email` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL ");

            System.out.println("Mont_ Entete_Mvt");
            
            ResultSet set9 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".entete_mvts   like 'Montant_Remise' ;");
            if (!set9.next()) {
                // AFTER `Taxe3` depends on Taxe3 having been added earlier in this method. Moving
                // this block above that step makes the ALTER fail on a database that lacks both.
                st.executeUpdate(" ALTER TABLE " + db_name + ". `entete_mvts` ADD  `Montant_Remise`  double  DEFAULT '0'  AFTER `Taxe3` ");
                // Order matters here. The old Remise is copied into Montant_Remise and zeroed
                // before the recomputation below, so e.Remise is 0 inside that query.
                st.executeUpdate(" UPDATE " + db_name + " . `entete_mvts` SET   `Montant_Remise`= `Remise` ,  `Remise`='0' ");
                // Recomputes Remise once, from the detail lines, for every header that has detail
                // rows. Headers with no lines keep the 0 just written, because the join is an
                // inner join. Since e.Remise is 0 at this point, every term multiplied by it drops
                // out. Each line then contributes valeur - base*(1 - rabais/100), where base =
                // valeur - ug*prix. Example: valeur 100, ug 2, prix 10 and rabais 10 give base 80
                // and a net of 72, so Remise becomes 100 - 72 = 28. ifnull(sum(Valeur),1) keeps
                // the divisor from being NULL when the subquery finds no lines.
                st.executeUpdate(" update  " + db_name + ".`entete_mvts` as entet \n"
                        + "inner join (SELECT e.code,e.`Type_mvt` ,e.`Type_bon`,sum(d.valeur)-sum( ifnull((d.valeur - ug*prix ) -  ( (d.valeur - ug*prix )* rabais /100 )-  (((d.valeur - ug*prix )* rabais /100) * (ifnull(e.`Remise`,0)/\n"
                        + "                   (select ifnull(sum(`Valeur`),1)  \n"
                        + "                   FROM " + db_name + ".detail_mvts   \n"
                        + "                   where  code =`Entete_mvts_Code` and e.`Type_mvt`=`Type_mvt`  and e.`Type_bon`=`Type_bon`  ))) - ifnull(((d.valeur - ug*prix )* rabais /100) * (ifnull(e.`Remise`,0)/\n"
                        + "                   (select ifnull(sum(`Valeur`),1)  \n"
                        + "                   FROM " + db_name + ".detail_mvts   \n"
                        + "                   where  code =`Entete_mvts_Code` and e.`Type_mvt`=`Type_mvt`  and e.`Type_bon`=`Type_bon`  )),0) *(ifnull(TX_Remise,0)/100),0)) as total_remise_fix\n"
                        + "                   \n"
                        + "FROM   " + db_name + ".`detail_mvts` as d \n"
                        + "inner join   " + db_name + ". `entete_mvts` as e on `Entete_mvts_Code`=code  and  d.`Type_mvt`=e.`Type_mvt` and d.`Type_bon`=e.`Type_bon`\n"
                        + "group by  e.code,e.`Type_mvt` ,e.`Type_bon`) as tmp set entet .remise =tmp.total_remise_fix  \n"
                        + "where entet.code=tmp.code and entet.Type_mvt =tmp.Type_mvt and entet.Type_bon=tmp.Type_bon  ");
            }

            // reservation is created with the key (Code, code_produit, lot). Reparer_base_2_0_5
            // adds type_bon and rebuilds the key with it, and the CONVERT list below turns its
            // latin1 into utf8.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`reservation` (\n"
                    + "  `Code` varchar(50) NOT NULL,\n"
                    + "  `code_produit` varchar(50) NOT NULL,\n"
                    + "  `lot` varchar(50) NOT NULL,\n"
                    + "  `qte` double NOT NULL,\n"
                    + "  PRIMARY KEY (`Code`, `code_produit`,`lot`)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");

            ResultSet set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".Client like 'Code_F' ;");
            if (!set10.next()) {
                // Code_F defaults to '' for existing clients.
                st.executeUpdate(" ALTER TABLE " + db_name + ". `Client` ADD  `Code_F`  varchar(50)    DEFAULT ''   ");
            }
            
            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'indice_auto' ;");
            if (!set10.next()) {
                // indice_auto defaults to 0. The T_TVA block further down adds the same column to
                // detail_tmp.
                st.executeUpdate(" ALTER TABLE " + db_name + ". `detail_mvts` ADD  indice_auto int (11) DEFAULT '0'   ");
            }

            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + " .detail_mvts like 'Type_Mvt_ref' ;");
            if (!set10.next()) {
                // Type_Mvt_ref and Fact_Is_Bool must exist before the Type_Mvt_ref rebuild below,
                // which writes the first of them.
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts`  "
                        + "ADD `Type_Mvt_ref` VARCHAR(10) NULL DEFAULT '',  "
                        + "ADD `Fact_Is_Bool` TINYINT(1) NULL DEFAULT '0'");
            }

            // Header and detail rows are reclassified with the same filter, so joins on (code,
            // Type_mvt, Type_bon), such as the remise and payment updates, keep matching.
            st.executeUpdate("UPDATE " + db_name + ".`entete_mvts` SET `Type_mvt`='V' where `Type_mvt`='S' "
                    + "and (`Type_bon`='FP' OR `Type_bon`='FR' OR `Type_bon`='BCM' OR `Type_bon`='BRS'  OR `Type_bon`='BS1' OR `Type_bon`='BS2')");
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET `Type_mvt`='V' where `Type_mvt`='S' "
                    + "and (`Type_bon`='FP' OR `Type_bon`='FR' OR `Type_bon`='BCM' OR `Type_bon`='BRS' OR `Type_bon`='BS1' OR `Type_bon`='BS2')");
            
            set10 = st.executeQuery(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'detail_tmp' ");
            if (!set10.next()) {
                // A missing detail_tmp is created with eight columns. The checks further down add
                // prix and, under the T_TVA check, the rest.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`detail_tmp` (`code` VARCHAR( 50 ) NOT NULL ,\n "
                        + "`type_mvt` VARCHAR( 50 ) NOT NULL  ,\n "
                        + "`type_bon` VARCHAR( 10 ) NOT NULL , `prod` varchar(50) NOT NULL,"
                        + "`lot` varchar(50) DEFAULT '',`qte` double NOT NULL, `ref` varchar(50) DEFAULT '',"
                        + "`Type_Mvt_ref` VARCHAR( 10 ) DEFAULT '') ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }

            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'libelle' ;");
            if (!set10.next()) {
                // libelle is TEXT NOT NULL, so existing lines read ''. MySQL column names are not
                // case sensitive, so the Libelle named in the next statement is this same column.
                st.executeUpdate("ALTER TABLE " + db_name + ".detail_mvts ADD libelle TEXT  NOT NULL");
            }

            st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` CHANGE  `Libelle`  `Libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
            // This SPLIT_STRING lives in db_name. Reparer_base_2_0_2 creates a separate copy in
            // the client schema, and Reparer_base_2_0_5 and Reparer_base_2_0_6 call that copy by
            // its client prefix.
            st.executeUpdate("DROP FUNCTION IF EXISTS " + db_name + ".SPLIT_STRING");
            // The DROP comes first because CREATE FUNCTION fails when the function already exists,
            // so every call redefines it. SPLIT_STRING returns the pos-th field of str split on
            // delim. For ('/', 'A/FP/12', 2), SUBSTRING_INDEX gives 'A/FP' and 'A'; the substring
            // from position 2 is '/FP', and removing the delimiter leaves 'FP'. A pos past the
            // last field returns ''.
            st.executeUpdate("CREATE FUNCTION " + db_name + ".SPLIT_STRING(delim VARCHAR(12), str VARCHAR(255), pos INT) \n"
                    + "RETURNS VARCHAR(255) DETERMINISTIC\n"
                    + "RETURN\n"
                    + "REPLACE(SUBSTRING(SUBSTRING_INDEX(str, delim, pos),LENGTH(SUBSTRING_INDEX(str, delim, pos-1)) + 1  ),delim, ''    );");

            // These four updates rebuild Type_Mvt_ref on every call from the second '/' field of
            // Ref, and they run in this order. First, 'A' for the listed codes on E or A rows.
            // Next, 'V' for the listed codes on S or V rows. Then the row's own Type_mvt for any
            // other non-empty field except 'XX'. Last, 'XX' for a Ref equal to 'XX/XX'. Rows whose
            // second field is empty keep their earlier value through the first three updates.
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET  `Type_Mvt_ref`='A' where (SPLIT_STRING('/',Ref,2)='FP' OR SPLIT_STRING('/',Ref,2)='BCM' OR SPLIT_STRING('/',Ref,2)='DF' OR SPLIT_STRING('/',Ref,2)='DP') \n"
                    + "AND (`Type_mvt`='E' OR `Type_mvt`='A')");
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET  `Type_Mvt_ref`='V' where (SPLIT_STRING('/',Ref,2)='FP' OR SPLIT_STRING('/',Ref,2)='BCM' OR SPLIT_STRING('/',Ref,2)='FR' OR SPLIT_STRING('/',Ref,2)='BRS' \n"
                    + "OR SPLIT_STRING('/',Ref,2)='BS1' OR SPLIT_STRING('/',Ref,2)='BS2'  ) AND (`Type_mvt`='S' OR `Type_mvt`='V')");
            // Example: an 'E' line with Ref 'A12/BL' has 'BL' as its second field, which is in
            // none of the lists, so Type_Mvt_ref becomes 'E'. A Ref with no '/' gives '' and is
            // left alone by this update.
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET  `Type_Mvt_ref`=`Type_mvt` where (SPLIT_STRING('/',Ref,2)!='' AND SPLIT_STRING('/',Ref,2)!='FP'"
                    + " AND SPLIT_STRING('/',Ref,2)!='BCM' AND SPLIT_STRING('/',Ref,2)!='FR' AND SPLIT_STRING('/',Ref,2)!='BRS' \n"
                    + "AND SPLIT_STRING('/',Ref,2)!='BS1' AND SPLIT_STRING('/',Ref,2)!='BS2'   AND SPLIT_STRING('/',Ref,2)!='DP' AND SPLIT_STRING('/',Ref,2) !='DF' AND SPLIT_STRING('/',Ref,2) !='XX' )");
            // There is no WHERE, so every row is visited. A Ref equal to 'XX/XX' gets 'XX', and
            // any other row gets its own value back through the IF.
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET  `Type_Mvt_ref`= if(`Ref`='XX/XX' ,'XX',`Type_Mvt_ref`)");
            
            ResultSet set = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_mvts like 'qte_sub' ");
            if (!set.next()) {
                // qte_sub is nullable with default 0.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `qte_sub` DOUBLE  NULL DEFAULT  '0'");
            }

            System.out.println("detail_mvts");
            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'Mvt_Ref_Is_Bool' ;");
            if (!set10.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts`  "
                        + "ADD `Mvt_Ref_Is_Bool` TINYINT(1) NULL DEFAULT '0'");
            }
            
            set10 = st.executeQuery(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'historique_detail' ");
            if (!set10.next()) {
                // A missing historique_detail is created with the columns the other steps would
                // add, such as Marge_U, code_client and taxe_prix. Their checks then find the
                // columns and skip.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + " .historique_detail (\n"
                        + "  Entete_mvts_code varchar(50) NOT NULL,\n"
                        + "  produit_code varchar(50) NOT NULL,\n"
                        + "  type_mvt varchar(50) NOT NULL,\n"
                        + "  type_bon varchar(10) NOT NULL,\n"
                        + "  Date date NOT NULL,\n"
                        + "  Quantite double NOT NULL,\n"
                        + "  lot varchar(50) NOT NULL,\n"
                        + "  prix double NOT NULL,\n"
                        + "  t_tva double NOT NULL,\n"
                        + "  num_entree int(11) NOT NULL,\n"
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
                        + "  date_saisie timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,\n"
                        + "  user varchar(30) DEFAULT '',\n"
                        + "  machine text,\n"
                        + "  MAJ varchar(10) NOT NULL,\n"
                        + "  prix_ttc double NOT NULL,\n"
                        + "  Marge_U double DEFAULT '0',\n"
                        + "  Total_Marge double DEFAULT '0',\n"
                        + "  Taux_Marge double DEFAULT '0',\n"
                        + "  code_client varchar(50) DEFAULT '',\n"
                        + "  taxe_prix double DEFAULT '0'\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }
            
            // The ('V','#') pair is seeded here, after the other 'V' seeds, with the same NOT
            // EXISTS guard.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, '#' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = '#')");
            
            // historique_reglement has no key. Its machine column is changed to utf8 TEXT NOT NULL
            // further down on every call.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`historique_reglement` (\n"
                    + "  `code_mvt` varchar(50) NOT NULL,\n"
                    + "  `type_mvt` varchar(50) NOT NULL,\n"
                    + "  `type_bon` varchar(50) NOT NULL,\n"
                    + "  `code_FC` varchar(50) NOT NULL,\n"
                    + "  `Date` date NOT NULL,\n"
                    + "  `montant` double NOT NULL,\n"
                    + "  `monnaie` double NOT NULL,\n"
                    + "  `mode_regl` varchar(50) NOT NULL,\n"
                    + "  `banque` varchar(50) NOT NULL,\n"
                    + "  `code_piece` varchar(50) NOT NULL,\n"
                    + "  `type_regle` varchar(50) NOT NULL,\n"
                    + "  `user_name` varchar(50) NOT NULL,\n"
                    + "  `machine` varchar(50) NOT NULL,\n"
                    + "  `MAJ` varchar(50) NOT NULL,\n"
                    + "  `date_saisi` datetime NOT NULL\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            
            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".historique_detail like 'libelle' ;");
            if (!set10.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`historique_detail`  ADD `libelle` text  NOT NULL ");
            }
            st.executeUpdate("ALTER TABLE  " + db_name + ".`historique_detail` CHANGE  `libelle`  `libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");

            System.out.println("end histo derail");

            // This must run after the Type_Mvt_ref rebuild above; placed before it, the rebuild
            // would overwrite its result. The two flags only turn 'A' into 'E', or 'V' into 'S',
            // on F and FA bons of the matching movement type.
            if (Fact_Non_Dest_E) {
                st.executeUpdate("UPDATE " + db_name + ".detail_mvts set type_mvt_ref = 'E' WHERE `Type_mvt` = 'E' AND (`Type_bon` = 'F' OR `Type_bon` = 'FA') AND type_mvt_ref = 'A' ");
            }
            if (Fact_Non_Dest_S) {
                st.executeUpdate("UPDATE " + db_name + ".detail_mvts set type_mvt_ref = 'S' WHERE `Type_mvt` = 'S' AND (`Type_bon` = 'F' OR `Type_bon` = 'FA') AND type_mvt_ref = 'V' ");
            }

            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'prix_ttc' ;");
            // REPAIR runs just before the ADD, on this pass only. prix_ttc is DOUBLE NOT NULL, so
            // existing lines read 0 until the recomputation below fills them.
            if (!set10.next()) {
                st.execute("REPAIR TABLE " + db_name + ".detail_mvts");
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts`  ADD `prix_ttc` double NOT NULL ");
            }
            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ". Historique_detail like 'prix_ttc' ;");
            // Historique_detail gets prix_ttc in the same way but is not recomputed here, so
            // existing history lines keep 0.
            if (!set10.next()) {
                st.execute("REPAIR TABLE " + db_name + ".Historique_detail");
                st.executeUpdate("ALTER TABLE " + db_name + ".`Historique_detail`  ADD `prix_ttc` double NOT NULL ");
            }
            // Recomputed on every call for every line: prix plus T_TVA percent, rounded to 2
            // decimals. prix 10 with T_TVA 19 gives 11.9.
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET `prix_ttc` = ROUND(prix+(prix*(T_TVA/100)),2) ");

            // On every call Heure becomes a nullable TIME, Date_BC a nullable TEXT, and BC a utf8
            // TEXT NOT NULL.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` CHANGE  `Heure`  `Heure` TIME NULL");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` CHANGE  `Date_BC`  `Date_BC` TEXT NULL DEFAULT NULL");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` CHANGE  `BC`  `BC` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");

            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'prix_devise' ");
            if (!set10.next()) {
                // prix_devise, coef and droit_douan are added together when prix_devise is
                // missing.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `prix_devise` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `coef` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `droit_douan` DOUBLE NULL DEFAULT  '0'");
            }

            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'Val_S_Douan'");
            if (!set10.next()) {

                // The four customs columns are added together under the Val_S_Douan check.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `Val_S_Douan` DOUBLE  NULL "
                        + "DEFAULT  '0',\n"
                        + "ADD  `Mont_DD` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Valeur_apres_D` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Fais_Approch` DOUBLE  NULL DEFAULT  '0'");
            }
            set10 = st.executeQuery("SHOW COLUMNS FROM  " + db_name + ".entete_mvts like 'Total_devise'");
            if (!set10.next()) {

                // Seven import columns are added together under the Total_devise check, all
                // nullable with default 0.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Total_devise` DOUBLE  NULL "
                        + "DEFAULT  '0',\n"
                        + "ADD  `Taux_Change` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Remise_impo` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Fret` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Valeur_SD` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Drois_Douane` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Frais_apprcohe` DOUBLE  NULL DEFAULT  '0'");
            }

            System.out.println("charge_import");
            // If Entete_mvts_Code is any part of the primary key, the whole key is dropped, not
            // just that column. Once the key is gone, later calls find no "PRI" row and skip the
            // drop.
            rs = st.executeQuery("DESCRIBE " + db_name + ".charge_import");
            boolean bol = false;
            while (rs.next()) {
                if (rs.getString("Field").equals("Entete_mvts_Code") && rs.getString("Key").equals("PRI")) {
                    bol = true;
                    break;
                }
            }
            if (bol) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`charge_import`\n"
                        + "  DROP PRIMARY KEY;");
            }

            // ('E','FAI') is seeded here, later than the other 'E' pairs, under the same NOT
            // EXISTS guard.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'FAI' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'FAI')");

            // Each default account is added only when its name is missing, so accounts the user
            // changed are kept.
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Achat' AS a, '380' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Achat')");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Fournis' AS a, '401' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Fournis')");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Stock' AS a, '300' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Stock') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Client' AS a, '411' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Client') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Produit' AS a, '701' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Produit') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Prestation' AS a, '708' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Prestation') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_TVA_Recupere_Achat' AS a, '4456' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_TVA_Recupere_Achat') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_TVA_Due_Achat' AS a, '4456' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_TVA_Due_Achat') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_TVA_Recupere_Vente' AS a, '4457' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_TVA_Recupere_Vente') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_TVA_Due_Vente' AS a, '4457' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_TVA_Due_Vente') ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Timbre' AS a, '4459' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Timbre')  ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Consommation' AS a, '600' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Consommation') ");
            // This NOT EXISTS and the next one name compte_comptable without db_name, so they look
            // in st's current database before inserting into db_name.compte_comptable.
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Banque' AS a, '512' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM compte_comptable WHERE Nom = 'Cpt_Banque')  ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Caisse' AS a, '53' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM compte_comptable WHERE Nom = 'Cpt_Caisse') ");
            
            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". banques  like 'compte_comptable'");
            if (!set10.next()) {
                // banques.compte_comptable is nullable with default ''.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`banques` ADD  `compte_comptable` varchar(50)  NULL DEFAULT ''");
            }
            // recap_import holds one row per header, keyed on Entete_mvts_Code.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + " .recap_import (\n"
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
            
            // CONVERT TO converts the data in existing text columns, not only the table default.
            // Each listed table must already exist, or the statement fails and the rest of the
            // method is skipped. Tables created after this list, such as racourccis, are not
            // converted here.
            st.executeUpdate("ALTER table  " + db_name + ".`autonum` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`banques` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`caisses` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`charge` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`charge_import` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`charge_produit` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`client` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`collaborateur` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`collaborateur_client` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`commandes` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`comptabilisation` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`compte` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`compte_comptable` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`conditionnement` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`det_charge` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`detail_mvts` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`detail_tmp` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`echeance` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`entete_mvts` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`famille` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`fournisseur` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`historique_detail` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`historique_reglement` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`inventaire_debut` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`inventaire_fin` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`lots` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`magasin` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`model` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`nomenclature` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`nomenclature_sub` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_compte3` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_compte38` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_compte6` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_compte7` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_conditionnement` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_famille` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_import` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_model` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_sousfammille` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`produit_unite` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`recap_import` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`reference` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`reglement` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`reglement_bon` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            // reservation, created above with latin1, is converted here.
            st.executeUpdate("ALTER table  " + db_name + ".`reservation` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`sous_famille` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`trensfert` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`type` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`type_client` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`unite_mesure` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");

            ResultSet r1 = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'racourccis'");
            if (!r1.next()) {
                // racourccis is keyed on (coordonne, code_produit). chemin is added to it further
                // down.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`racourccis` (\n"
                        + "  `coordonne` varchar(50) NOT NULL,\n"
                        + "  `code_produit` varchar(50) NOT NULL,\n"
                        + "  PRIMARY KEY (`coordonne`,`code_produit`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }
            // This runs on every call. historique_detail.machine is made nullable, while
            // historique_reglement.machine stays NOT NULL.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`historique_detail` CHANGE  `machine`  `machine` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`historique_reglement` CHANGE  `machine`  `machine` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
            set10 = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'historique_transfert'");
            if (!set10.next()) {
                // historique_transfert has no key. Its Ref is changed to nullable utf8 right
                // after, on every call.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`historique_transfert` (\n"
                        + "  `Id_Transfert` varchar(50) NOT NULL,\n"
                        + "  `type_mvt` varchar(10) NOT NULL,\n"
                        + "  `type_bon` varchar(10) NOT NULL,\n"
                        + "  `produit_code` varchar(50) NOT NULL,\n"
                        + "  `lot` varchar(50) NOT NULL,\n"
                        + "  `Magasin_Src` varchar(50) NOT NULL,\n"
                        + "  `Magasin_Des` varchar(50) NOT NULL,\n"
                        + "  `Qte` double NOT NULL,\n"
                        + "  `CMP` double NOT NULL,\n"
                        + "  `Date` date NOT NULL,\n"
                        + "  `Qte_Src` double NOT NULL,\n"
                        + "  `Qte_Des` double NOT NULL,\n"
                        + "  `Ref` varchar(50)  NULL,\n"
                        + "  `Date_Saisie` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,\n"
                        + "  `User` text,\n"
                        + "  `Mahcine` text,\n"
                        + "  `MAJ` varchar(10) NOT NULL\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");
            }
            st.executeUpdate("ALTER TABLE  " + db_name + ".`historique_transfert` CHANGE  `Ref`  `Ref` VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NULL");

            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'S' AS a, 'P4' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'S' AND `Type_B` = 'P4')");

            ResultSet r = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'Clot_D'");
            if (!r.next()) {
                // AFTER `Clot` needs that column in entete_mvts.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Clot_D` TINYINT( 1 )  NULL DEFAULT  '0' AFTER  `Clot`");
            }
            ResultSet r_ = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". inventaire_fin   like 'Qte_theo1'  ");
            if (!r_.next()) {
                // Qte_theo1 and Qte_theo2 are added as INT. Reparer_base_2_0_5 turns them into
                // nullable DOUBLE with a NULL default on each of its runs.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`inventaire_fin` ADD  `Qte_theo1` INT  ,\n"
                        + "ADD  `Qte_theo2` INT ");
            }
            // These zero-fills run on every call, so NULLs left since the last run become 0.
            st.executeUpdate("UPDATE " + db_name + ".`inventaire_fin` SET `Qte_theo1` =0 where `Qte_theo1` is null");
            st.executeUpdate("UPDATE " + db_name + ".`inventaire_fin` SET `Qte_theo2` =0 where `Qte_theo2` is null");
            // This runs on every call and keeps Qte_Theo and Qte_Phys DOUBLE NOT NULL.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`inventaire_fin` CHANGE  `Qte_Theo`  `Qte_Theo` DOUBLE NOT NULL ,\n"
                    + "CHANGE  `Qte_Phys`  `Qte_Phys` DOUBLE NOT NULL ");
            
            ResultSet ct = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'concate'");
            if (!ct.next()) {
                // concate is TEXT NOT NULL, so existing products read '' until the updates below
                // fill it.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `concate` TEXT NOT NULL");
            }

            // concate is rebuilt on every call from the search settings. With iscode it holds
            // Code, Libelle, Reference and Description. Otherwise, a recherche_par containing
            // "code" in any letter case leaves Code out, and any other value leaves Description
            // out. recherche_par is read only when iscode is false, and a null there throws and
            // ends the run with false. CONCAT returns NULL when any of its parts is NULL.
            if (iscode) {
                // Example: Code 'P1', Libelle 'Vis', Reference 'R9' and Description 'inox' give
                // 'P1VisR9inox', with the parts joined and no separator. produit is joined to
                // itself on code only to read those columns.
                st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set `concate`= CONCAT(r.`Code` , r.`Libelle` , r.`Reference` , r.`Description`)");
            } else if (recherche_par.toLowerCase().contains("code")) {
                // The same example without Code gives 'VisR9inox'.
                st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set `concate`= CONCAT(  r.`Libelle` , r.`Reference` , r.`Description`)");
            } else {
                // The same example without Description gives 'P1VisR9'.
                st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set `concate`= CONCAT(r.`Code` , r.`Libelle` , r.`Reference` )");
            }
            // From here on produit is a MyISAM table, which has no transactions or foreign keys.
            // The statement runs on every call, after the concate refresh.
            st.executeUpdate("alter table " + db_name + ".produit engine=myisam ");

            ResultSet ct1 = st.executeQuery("SHOW COLUMNS FROM  " + db_name + ".detail_mvts  like 'poid' ");
            if (!ct1.next()) {
                // poid and volume are added to detail_mvts together, nullable with default 0.
                // produit gets its own volume further down.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `poid` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `volume` DOUBLE NULL DEFAULT  '0' ");
            }
            // Id_Reg is made VARCHAR(50) NOT NULL on every call. It is the first column of the
            // reglement key rebuilt earlier.
            st.executeUpdate("ALTER TABLE  " + db_name + ". `reglement` CHANGE  `Id_Reg`  `Id_Reg` varchar(50) NOT NULL");

            // bon_tmp has the columns of bon_besoin except qte_livre. Reparer_base_2_0_5 changes
            // its libelle to utf8 TEXT.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`bon_tmp` (\n"
                    + "  `code` varchar(50) NOT NULL,\n"
                    + "  `date` date NOT NULL,\n"
                    + "  `code_demand` varchar(50) NOT NULL,\n"
                    + "  `lib_demand` varchar(50) NOT NULL,\n"
                    + "  `code_produit` varchar(50) NOT NULL,\n"
                    + "  `libelle` varchar(50) NOT NULL,\n"
                    + "  `Qte` double NOT NULL,\n"
                    + "  `stock` double DEFAULT '0',\n"
                    + "  `code_maga` varchar(100) DEFAULT '',\n"
                    + "  `qte_diff` double DEFAULT '0',\n"
                    + "  PRIMARY KEY (`code`,`code_produit`)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");

            set = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".racourccis like 'chemin' ");
            if (!set.next()) {
                // chemin holds up to 100 characters, with default ''.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`racourccis` ADD  `chemin` varchar(100)  DEFAULT ''\n");
            }
            ResultSet rs_1 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'Ref_Code' ");
            if (!rs_1.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Ref_Code` VARCHAR( 50 ) NULL DEFAULT  '' ");
            }
            rs_1 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".trensfert like 'Prix' ");
            if (!rs_1.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`trensfert` ADD `Prix` DOUBLE NULL DEFAULT '0'");
            }
            ResultSet s_t = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'volume' ");
            if (!s_t.next()) {
                // AFTER `Poids` needs that column in produit. volume is DOUBLE NOT NULL with no
                // default, so existing products read 0.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `volume` DOUBLE NOT NULL AFTER  `Poids`");
            }
            // On every call Date_Promo is kept nullable with the '1200-01-01' default.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` CHANGE  `Date_Promo`  `Date_Promo` DATE NULL DEFAULT  '1200-01-01'");
            
            ResultSet rs1_ = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'blocage' ");
            if (!rs1_.next()) {
                // blocage is TINYINT NOT NULL, so existing clients read 0. Reparer_base_2_0_5
                // places Code_tiers after this column.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`client` ADD  `blocage` TINYINT NOT NULL");
            }
            // On every call fournisseur.Adresse is made utf8 TEXT NOT NULL.
            st.executeUpdate("ALTER TABLE  " + db_name + ".`fournisseur` CHANGE  `Adresse`  `Adresse` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL ");

            // The unit seeds follow. Each is keyed on Code alone, so a code already present keeps
            // its own Libelle.
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'P' AS a, 'POUCE' As b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'P') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'MM' As a, 'MILLIMETRE' As b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'MM') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'M' AS a, 'METRE' As b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'M') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'KM' AS a, 'KILOMETRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'KM') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'CM' As a, 'CENTIMETRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'CM') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'MM\u00b2' As a, 'MILLIMETRE CARRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'MM\u00b2') ");
            // The first value here has no alias. INSERT ... SELECT fills columns by position, so
            // the row is the same as with one.
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'CM\u00b2', 'CENTIMETRE CARRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'CM\u00b2') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'M\u00b2' As a, 'METRE CARRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'M\u00b2') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'KM\u00b2' AS a, 'KILOMETRE CARRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'KM\u00b2') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'KM3' As a, 'KILOMETRE CUBE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'KM3') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'MM3' AS a, 'MILLIMETRE CUBE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'MM3') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'CM3' As a, 'CENTIMETRE CUBE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'CM3') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'M3' AS a, 'METRE CUBE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'M3') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'ML' AS a, 'MILLILITRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'ML') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'L' AS a, 'LITRE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'L') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'U' AS a, 'UNITE' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'U') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'MG' AS a, 'MILLIGRAMME' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'MG') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'CG' As a, 'CENTIGRAMME' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'CG') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'G' As a, 'GRAMME' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'G') ");
            st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure` (`Code`, `Libelle`)\n"
                    + "SELECT * FROM (SELECT 'KG' As a, 'KILOGRAMME' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".unite_mesure WHERE Code = 'KG') ");

            // tva1, tva2 and tva3 are added by three statements keyed on tva1 alone. If the second
            // or third fails, the next call sees tva1 and does not retry them.
            ResultSet set_13 = st.executeQuery(" SHOW COLUMNS FROM  " + db_name + ".entete_mvts like 'tva1' ");
            if (!set_13.next()) {
                st.executeUpdate(" ALTER TABLE " + db_name + ".`entete_mvts` ADD  `tva1` double   DEFAULT '0' ");
                st.executeUpdate(" ALTER TABLE " + db_name + ".`entete_mvts` ADD  `tva2` double   DEFAULT '0' ");
                st.executeUpdate(" ALTER TABLE " + db_name + ".`entete_mvts` ADD  `tva3` double   DEFAULT '0' ");
            }

            ResultSet ra = st.executeQuery("SHOW COLUMNS FROM  " + db_name + ". entete_mvts like 'Net_HT' ");
            if (!ra.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Net_HT` DOUBLE NULL DEFAULT  '0'");
                // This UPDATE names entete_mvts without db_name, so it runs on st's current
                // database. Example: Total 100 and Remise 28 give Net_HT 72.
                st.executeUpdate("UPDATE `entete_mvts` SET `Net_HT` = (`Total` - `Remise`)");
            }

            ResultSet ar = st.executeQuery("SHOW COLUMNS FROM  " + db_name + ".entete_mvts like 'HT_stock'  ");
            if (!ar.next()) {
                // HT_stock, TVA_stock and Remise_Stock are added together under the HT_stock
                // check.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `HT_stock` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `TVA_stock` DOUBLE NULL DEFAULT  '0' , ADD Remise_Stock  DOUBLE NULL DEFAULT '0'");
            }

            ResultSet sd = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'HT_tva2'  ");
            if (!sd.next()) {
                // Reparer_base_2_0_4 redefines these two columns on each of its runs.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `HT_tva2` DOUBLE NULL DEFAULT  '0' ,\n"
                        + "ADD  `HT_tva3` DOUBLE NULL DEFAULT  '0' ");
            }

            // Etat_Importation is created on MyISAM and keyed on code, and its three later dates
            // default to '1200-01-01'.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`Etat_Importation` (\n"
                    + "  `code` varchar(50) NOT NULL,\n"
                    + "  `date` date not null ,  `date_Embarque` date not NULL default '1200-01-01' ,\n"
                    + "  `date_Sous_douane` date not NULL default '1200-01-01' ,\n"
                    + "  `date_livre` date not NULL default '1200-01-01',\n"
                    + "  `code_facture_Importation` varchar(50)  NULL Default '',\n"
                    + "  PRIMARY KEY (`code`)\n"
                    + ") ENGINE=myisam DEFAULT CHARSET=utf8;");

            // Two more default accounts, each added only when its name is missing.
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Remise_Achat' AS a, '609' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Remise_Achat') ");

            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Remise_Vente' AS a, '709' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".compte_comptable WHERE Nom = 'Cpt_Remise_Vente') ");

            // Matching COLUMN_NAME with = is exact, unlike the LIKE patterns used with SHOW
            // COLUMNS.
            ResultSet ac = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'detail_mvts'  and  COLUMN_NAME='Ref_produit'  ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `Ref_produit` VARCHAR( 50 ) NULL DEFAULT  ''");
            }

            // Runs on every call, copying produit.Reference into each detail line whose
            // Produit_Code matches. Lines without a matching product keep their current value.
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` as a\n"
                    + "inner join " + db_name + ".produit as b on a.`Produit_Code` = b.code\n"
                    + "set a.Ref_produit = b.Reference");
            // On every call Utilisateur on collaborateur is made nullable utf8 with default ''.
            st.executeUpdate("ALTER TABLE " + db_name + ".`collaborateur` CHANGE  `Utilisateur`  `Utilisateur` VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '' ");

            ac = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'entete_mvts'  and  COLUMN_NAME='taux_qte'  ");
            if (!ac.next()) {
                // taux_qte goes to entete_mvts and detail_mvts, and qte_plus to detail_mvts, each
                // under an exact-name check.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `taux_qte`  DOUBLE NULL DEFAULT  '0' ");
            }
            ac = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'detail_mvts'  and  COLUMN_NAME='taux_qte'  ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `taux_qte`  DOUBLE NULL DEFAULT  '0' ");
            }
            ac = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'detail_mvts'  and  COLUMN_NAME='qte_plus'  ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `qte_plus` DOUBLE NULL DEFAULT  '0' ");
            }

            ResultSet ac1 = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "'"
                    + " and TABLE_NAME= 'detail_mvts'  and ( COLUMN_NAME='UC'  OR  COLUMN_NAME='Colis' OR  COLUMN_NAME='Vrac')");
            // next() is true if any one of UC, Colis or Vrac exists. So the three columns are
            // added, and the backfill below runs, only when none of them exists.
            if (!ac1.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `UC` DOUBLE NULL DEFAULT  '1',\n"
                        + "ADD  `Colis` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `Vrac` DOUBLE NULL DEFAULT  '0'");

                // Fills packaging figures for each detail line. uc is the product's
                // conditionnement facture, with '0' or NULL taken as 1, so the division and the
                // modulo never use 0. colis is |quantite| / uc cast to an unsigned integer, and
                // vrac is |quantite| modulo uc; both take the sign of quantite. Example: quantite
                // 25 with uc 12 gives colis 2 and vrac 1, and quantite -25 gives -2 and -1. A line
                // whose product has no conditionnement falls back to uc 1 through the outer join.
                st.executeUpdate("update " + db_name + ". detail_mvts as d\n"
                        + "left outer  join (SELECT `Connditionnement_Code` as code ,`Produit_Code` , ifnull(if(facture='0','1',facture),'1') as uc\n"
                        + "FROM " + db_name + ". `produit_conditionnement` as p \n"
                        + "inner join  " + db_name + ".  conditionnement as c on c.code = p.`Connditionnement_Code` ) as tmp\n"
                        + "on tmp.`Produit_Code` = d.`Produit_Code`\n"
                        + "set d.uc= ifnull(if(tmp.uc='0','1',tmp.uc),'1') ,\n"
                        + "d.colis= if(d.quantite<0,-cast((abs(d.quantite) / ifnull(if(tmp.uc='0','1',tmp.uc),'1') ) as UNSIGNED ) ,cast((abs(d.quantite) / ifnull(if(tmp.uc='0','1',tmp.uc),'1') ) as UNSIGNED )) , "
                        + "vrac =if(d.quantite<0, -(abs(d.quantite)%ifnull(if(tmp.uc='0','1',tmp.uc),'1')),(abs(d.quantite)%ifnull(if(tmp.uc='0','1',tmp.uc),'1'))) ");

            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'prix'  ");
            if (!ac.next()) {
                // prix on detail_tmp is nullable with no default.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `prix` DOUBLE ");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp  like 'T_TVA'  ");
            if (!ac.next()) {
                // Every column in this block depends on the single T_TVA check. If one ALTER fails
                // partway through, the next call finds T_TVA present and skips the remaining
                // columns.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `T_TVA` DOUBLE NULL DEFAULT  '0';");
                // Num_Entree and ID_Produit are NOT NULL without defaults, so existing rows read 0
                // and ''.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Num_Entree` INT( 11 ) NOT NULL;");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `UG` DOUBLE NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `RABAIS` DOUBLE NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `ID_Produit` VARCHAR( 50 ) NOT NULL;");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Facteur` INT( 11 ) NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `indice_auto` INT( 11 ) NULL DEFAULT  '0';");

                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Fact_Is_Bool` TINYINT( 1 ) NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Libelle` TEXT NOT NULL;");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `qte_sub` DOUBLE NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Mvt_Ref_Is_Bool` TINYINT( 1 ) NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Ref_produit` VARCHAR( 50 ) NULL DEFAULT  '';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `taux_qte` DOUBLE NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `qte_plus` DOUBLE NULL DEFAULT  '0';");
                // UC defaults to 1 here, as it does on detail_mvts.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `UC` DOUBLE NULL DEFAULT  '1';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Colis` DOUBLE NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Vrac` DOUBLE NULL DEFAULT  '0';");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'nature_prod'  ");
            if (!ac.next()) {
                // nature_prod defaults to 'Marchandise', so every existing product gets that
                // value.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `nature_prod` VARCHAR( 50 ) NULL DEFAULT  'Marchandise'");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'total_march'  ");
            if (!ac.next()) {
                // total_march and total_prod are DOUBLE NOT NULL, so existing headers read 0.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `total_march` DOUBLE NOT NULL ,\n"
                        + "ADD  `total_prod` DOUBLE NOT NULL ");
            }

            // This check and its ALTER go through BD.getSt1() instead of st, so ac belongs to that
            // statement until it is reassigned from st just below.
            Statement str_client = BD.getSt1();
            ac = str_client.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'Operatrice'  ");
            if (!ac.next()) {
                str_client.executeUpdate("ALTER TABLE  client.`authentification_detaille` ADD  `Operatrice` TINYINT( 4 ) NULL DEFAULT  '0' ");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".det_charge like 'Code_FC'  ");
            // The primary key of det_charge is dropped in the same run that adds Code_FC and Date,
            // so this happens once. DROP PRIMARY KEY fails if the table has no key at that point.
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`det_charge` ADD  `Code_FC` VARCHAR( 50 ) NOT NULL ,\n"
                        + "ADD  `Date` DATE NOT NULL");

                st.executeUpdate("alter table " + db_name + ".det_charge drop primary key; ");
            }

            ac = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'entete_charge' ");
            if (!ac.next()) {
                // A missing entete_charge is created keyed on (Code, Type_mvt, Type_bon).
                // Reparer_base_2_0_5 later fills empty Type_mvt and Type_bon there.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`entete_charge` (\n"
                        + "  `Code` varchar(50) NOT NULL,\n"
                        + "  `Code_FC` varchar(50) DEFAULT '',\n"
                        + "  `Type_mvt` varchar(50) NOT NULL,\n"
                        + "  `Type_bon` varchar(50) NOT NULL,\n"
                        + "  `Date` date NOT NULL,\n"
                        + "  `Montant` double NOT NULL,\n"
                        + "  PRIMARY KEY (`Code`,`Type_mvt`,`Type_bon`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".det_charge like 'libelle' ");
            if (!ac.next()) {
                // libelle and type are added together when libelle is missing, both NOT NULL, so
                // existing rows read ''.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`det_charge` ADD  `libelle` VARCHAR( 50 ) NOT NULL ,\n"
                        + "ADD  `type` VARCHAR( 50 ) NOT NULL");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". entete_charge like 'Lib_Client' ");
            if (!ac.next()) {
                // Lib_Client is MEDIUMTEXT NOT NULL, so existing rows read ''.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_charge` ADD  `Lib_Client` MEDIUMTEXT NOT NULL");
            }
            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'Prix_devise' ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_tmp` ADD  `Prix_devise` DOUBLE NULL DEFAULT  '0'");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_tmp like 'date' ");
            if (!ac.next()) {
                // date on detail_tmp is nullable with the '1200-01-01' default.
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_tmp` ADD  `date` DATE NULL DEFAULT  '1200-01-01'");
            }

            ResultSet ah = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .entete_mvts like 'tva4'  ");
            if (!ah.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `tva4` DOUBLE NULL DEFAULT  '0' ");
            }
            // This runs on every call. On RS, BA and FA lines, positive colis or vrac values are
            // made negative; for example, colis 2 and vrac 1 become -2 and -1. Only positive
            // values change, so a second run finds nothing to do.
            st.executeUpdate("UPDATE " + db_name + ".detail_mvts AS d \n"
                    + "SET d.colis = if(d.colis>0, -d.colis, d.colis), d.vrac = if(d.vrac>0, -d.vrac, d.vrac) \n"
                    + "where (d.type_bon = 'RS' or d.type_bon = 'BA' or d.type_bon = 'FA') AND (d.colis >0 or d.vrac > 0)");

            ResultSet colla = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'libelle_colla'  ");
            if (!colla.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `libelle_colla` text  ");
                
                // Fills libelle_colla once, when the column is created. Headers with no matching
                // collaborator get '' through ifnull.
                st.executeUpdate("update " + db_name + ". entete_mvts  as e  inner join \n"
                        + " (SELECT e.code , `Colla_Code` , ifnull(Libelle,'' ) as lib_colla\n"
                        + "FROM  " + db_name + ".`entete_mvts` as e \n"
                        + "left outer join " + db_name + ". collaborateur as colla on   e.`Colla_Code` = colla.code) as tmp  \n"
                        + "on tmp.code= e.code\n"
                        + "set e.libelle_colla = tmp.lib_colla\n ");
            }

            ah = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".lots like 'bloquer'  ");
            if (!ah.next()) {
                // bloquer on lots defaults to 0.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`lots` ADD  `bloquer` TINYINT( 1 ) NULL DEFAULT  '0' ");
            }
            
            // ('Charge','') is seeded with the same guard as the other entity counters.
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Charge' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Charge' AND `Type_B` = '')");
            
            ah = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'date_reg'  ");
            if (!ah.next()) {
                // The five payment summary columns are added together under the date_reg check.
                // The two updates below refill them on every call.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `date_reg` date DEFAULT '1200-01-01',\n"
                        + "ADD `Mode_Reg_reg` varchar(50) DEFAULT '',\n"
                        + "ADD `Banques_Id_Banque_reg` varchar(50) DEFAULT '',\n"
                        + "ADD `code_piece_reg` varchar(50) DEFAULT '',\n"
                        + "ADD `Montant_Reg_reg` double DEFAULT '0'  ");
            }
            // The reset runs first so that headers with no payment rows do not keep old values;
            // the update below only touches headers that have payments. Neither statement changes
            // rows whose Mode_Reg_reg is 'TAT'. Because != is never true against NULL, rows with a
            // NULL Mode_Reg_reg are left alone as well.
            st.executeUpdate("UPDATE " + db_name + ".`entete_mvts` SET `date_reg`='1200-01-01', `Mode_Reg_reg` = '', "
                    + "`Banques_Id_Banque_reg`='', `code_piece_reg`='', `Montant_Reg_reg`='0' "
                    + "WHERE Mode_Reg_reg != 'TAT' ");
            // Works per (Entete_mvts_Code, Type_Mvts, Type_Bon) group. It takes the latest payment
            // date, the piece codes joined with ' + ' and the summed amount. It then joins back to
            // reglement_bon on that date to pick Mode_Reg and the bank. Example: a payment of 100
            // with piece P1 and a later one of 50 with P2 give the later date, code_piece 'P1 +
            // P2' in whatever order GROUP_CONCAT yields, Montant_Reg_reg 150 and the later
            // payment's mode. When several payments share the latest date, the query does not fix
            // which one supplies the mode and the bank.
            st.executeUpdate("UPDATE " + db_name + ".`entete_mvts` AS e\n"
                    + "INNER JOIN \n"
                    + "(SELECT tmp.date_reg, reg.`Mode_Reg`, reg.`Banques_Id_Banque`, tmp.`code_piece`, tmp.somme_reg, tmp.`Entete_mvts_Code`, tmp.type_mvts , tmp.type_bon FROM\n"
                    + "\n"
                    + "(SELECT max(`date`) AS date_reg, GROUP_CONCAT(code_piece SEPARATOR ' + ') AS code_piece,  \n"
                    + "sum(`Montant_Reg`) AS somme_reg, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`\n"
                    + "FROM " + db_name + ".`reglement_bon` \n"
                    + "GROUP BY `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`) AS tmp\n"
                    + "\n"
                    + "INNER JOIN " + db_name + ".reglement_bon as reg \n"
                    + "ON tmp.`Entete_mvts_Code` = reg.`Entete_mvts_Code` AND tmp.`Type_Mvts` = reg.type_mvts \n"
                    + "AND tmp.`Type_Bon` = reg.type_bon\n"
                    + "\n"
                    + "where  tmp.date_reg = reg.date) AS tmp\n"
                    + "\n"
                    + "ON tmp.`Entete_mvts_Code`=e.code AND tmp.`Type_Mvts` =e.type_mvt AND tmp.`Type_Bon`=e.type_bon\n"
                    + "\n"
                    + "SET e.`date_reg`=tmp.`date_reg`, e.`Mode_Reg_reg` = tmp.mode_reg, e.`Banques_Id_Banque_reg`=tmp.`Banques_Id_Banque`, e.`code_piece_reg`=tmp.`code_piece`, e.`Montant_Reg_reg`=tmp.somme_reg "
                    + "WHERE e.Mode_Reg_reg != 'TAT' ");
            
            // Reparer_base_2_0_4 reads and seeds the isReferenceComplet row in this table, so
            // parametre must exist before that step runs.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS `parametre` (\n"
                    + "  `ID` varchar(100) NOT NULL,\n"
                    + "  `lib_var` varchar(100) DEFAULT '',\n"
                    + "  `lib_texte` text,\n"
                    + "  `lib_doub` double NOT NULL DEFAULT '0',\n"
                    + "  `lib_bool` tinyint(1) NOT NULL DEFAULT '0',"
                    + "    `lib_int` INT( 50 ) NULL DEFAULT  '0' \n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Reached only when every statement above has succeeded.
            return true;

        } catch (Exception ex) {
            // Any exception ends up here, including SQLException and the IllegalArgumentException
            // from the name check. It is passed to help.Rapport_Erreur and printed, and the caller
            // receives false instead of a RemoteException.
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when name is non-empty and every char is an ASCII letter, a digit, '_' or '$',
     * or any char at or above U+0080. null and "" give false. For example, "stock_01" and "a$b"
     * pass, while "my-db", "db.x", "x y" and any name containing a quote or backtick fail.
     */
    private static boolean isUnquotedIdentifier(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (char c : name.toCharArray()) {
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '$' || c >= '\u0080';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dumps Nom_bd with mysqldump into Chemin_Sauvgarder + "1.sql", copies that dump into the
     * final file without its DELIMITER ;; blocks, appends path_source\Nom_bd.xml, and deletes the
     * temporary dump. The final file is Chemin_Sauvgarder + ".sql", or in Mode "Auto" a name
     * carrying the ft timestamp. nbreFois counts attempts from 0: each failed check adds one and
     * calls the method again, and on reaching 3 an error string is returned. The usual result is
     * "TRUE", and any exception gives "ERROR".
     */
    @Override
    public synchronized String Sauvegarder_base(String Nom_bd, String Chemin_Sauvgarder, String path_source, String Mode, int nbreFois) throws RemoteException {

        BufferedReader brxml = null;
        BufferedReader brsql = null;
        BufferedWriter out = null;
        try {
            System.out.println(" je suis la f save ");
            // The save needs a Windows host. Without cmd.exe it returns "CMD NOT FOUND" before
            // doing anything else.
            if (new File("C:\\Windows\\System32\\cmd.exe").exists() == false) {
                return "CMD NOT FOUND";
            }
            // nbreFois picks the folder to try: 0 gives the first fixed MySQL folder, and 1 and 2
            // give two other fixed folders. A missing folder falls back to the MySQL folder under
            // Program Files.
            String Path_racine = "C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin";
            if (nbreFois == 1) {
                 System.out.println("===  je suis la ");
                Path_racine = "C:\\xampp\\mysql\\bin";
            } else if (nbreFois == 2) {
                Path_racine = "C:\\xampp\\xampp7\\mysql\\bin";
            }
            File file_racine = new File(Path_racine);
            
            System.out.println(Path_racine + " !file_racine.exists() " + !file_racine.exists());
             
                    if (file_racine.exists() == false) {
                        Path_racine = "C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin";
                        file_racine = new File(Path_racine);
                        if (file_racine.exists() == false) {
                            // Example: a call with nbreFois 0 that finds no folder retries with 1,
                            // that call retries with 2, and the third failure reaches 3 and
                            // returns "PATH MYSQL NOT FOUND".
                            if (++nbreFois == 3) {
                                return "PATH MYSQL NOT FOUND";
                            } else {
                                Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                            }
                        }
                    }
                    // The same count applies when the folder exists but has no mysqldump.exe.
                    // After a retry, this call returns "TRUE".
                    if (new File(Path_racine + "\\mysqldump.exe").exists() == false) {
                        if (++nbreFois == 3) {
                            return "MYSQLDUMP NOT FOUND";
                        } else {
                            Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                            return "TRUE";
                        }
                    }
                
                // new_path is the folder of the save file. Every occurrence of Nom_bd is removed
                // from Chemin_Sauvgarder, and the last character, normally a backslash, is
                // dropped; for X\stock with Nom_bd stock this gives X. An empty result makes
                // substring throw, which returns "ERROR".
                String new_path = Chemin_Sauvgarder.replace(Nom_bd, "");
                new_path = new_path.substring(0, new_path.length() - 1);
                if (new File(new_path).exists() == false) {
                    new File(new_path).mkdirs();
                }
                // When the folder still cannot be made, the save goes to a fixed report folder
                // named after the base.
                if (new File(new_path).exists() == false) {
                    Chemin_Sauvgarder = "C:\\IDWEB\\IDCOMS\\Report\\" + Nom_bd;
                }
                
                // ============lancement
                ProcessBuilder pb = new ProcessBuilder(Path_racine + "\\mysqldump.exe", "-u", "root", Nom_bd);
                pb.redirectOutput(new File(Chemin_Sauvgarder + "1.sql"));
                Process p = pb.start();
                p.waitFor();
                // XML
                File f_xml = new File(path_source + "\\" + Nom_bd + ".xml");
                brxml = new BufferedReader(new FileReader(f_xml));
                // SQL
                File f_sql = new File(Chemin_Sauvgarder + "1.sql");
                brsql = new BufferedReader(new FileReader(f_sql));
                // save FILE
                File f_f = null;
                // Any Mode other than "Auto" gives the fixed name Chemin_Sauvgarder.sql, which
                // Supprimer_base reads back. "Auto" adds the timestamp, so repeated saves keep
                // separate files.
                if (!Mode.equals("Auto")) {
                    f_f = new File(Chemin_Sauvgarder + ".sql");
                } else {
                    f_f = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
                }
                // Delete old Fichier 
                if (f_f.exists()) {
                    f_f.delete();
                }
                out = new BufferedWriter(new FileWriter(f_f));
                String line = null;
                // skip the trigger blocks enclosed in DELIMITER ;; ... DELIMITER ;
                boolean write = true;
                while ((line = brsql.readLine()) != null) {
                    if (line.startsWith("DELIMITER ;;")) {
                        write = false;
                    } else if (line.startsWith("DELIMITER ;")) {
                        write = true;
                    }
                    if (write == true && line.startsWith("DELIMITER ;") == false) {
                        out.write(line + "\n");
                    }
                }

                // The loop ends only on null, so the XML lines are always appended after the SQL.
                if (line == null) {
                    while ((line = brxml.readLine()) != null) {
                        out.write(line + "\n");
                    }
                }
                // Only the temporary dump is deleted. The XML settings file stays in path_source.
                brsql.close();
                brxml.close();
                out.close();
                f_sql.delete();
                System.out.println("END SAVE " + Chemin_Sauvgarder);
                File file_export = null;
                if (!Mode.equals("Auto")) {
                    file_export = new File(Chemin_Sauvgarder + ".sql");
                } else {
                    file_export = f_f;
                }
                if (file_export.exists() == true) {
                    System.out.println(" file_export.length()" + file_export.length());
                    // This is integer division: a file of 10239 bytes gives 9 and counts as too
                    // small, while 10240 bytes gives 10 and passes.
                    if (file_export.length() / 1024 < 10) {
                        if (++nbreFois == 3) {
                            return "ERROR EXPORT TAILLE < 10KO";
                        } else {
                            Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                        }
                    }
                } else {
                    if (++nbreFois == 3) {
                        return "ERROR NOT FOUND FILE " + Chemin_Sauvgarder + ".sql";
                    } else {
                        Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                    }
                }
                // The final answer depends on new_path existing. The file checks above only start
                // retries.
                if (new File(new_path).exists()) {
                    return "TRUE";
                } else {
                    if (++nbreFois == 3) {
                        return "PATH SAVE NOT FOUND";
                    } else {
                        Sauvegarder_base(Nom_bd, Chemin_Sauvgarder, path_source, Mode, nbreFois);
                        return "TRUE";
                    }
                }
            
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return "ERROR";
        } finally {
            Connexion_Imp.closeQuietly(brsql);
            Connexion_Imp.closeQuietly(brxml);
            Connexion_Imp.closeQuietly(out);
        }
    }

    /**
     * Dumps Nom_bd with mysqldump from the first fixed MySQL folder, or from the Program Files
     * one, and appends the XML settings as Sauvegarder_base does, but copies the dump whole,
     * DELIMITER blocks included. Before the dump it calls Delete_Triggers with a statement
     * obtained through BD. It returns false when the save folder exists, true when the folder is
     * missing and the fixed report folder is used, and false on a caught exception.
     */
    public synchronized boolean Sauvegarder_base_____(String Nom_bd, String Chemin_Sauvgarder, String path_source, String Mode) throws RemoteException {

        boolean bol = true;
        try {
            File executable_mysqldump = new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin\\mysqldump.exe");
            if (executable_mysqldump.exists() == false) {
                System.out.println("ERREUR Le fichier n'existe pas");
                System.exit(0);
            }
            // new_path is worked out as in Sauvegarder_base. Here a missing folder is not created;
            // the fixed report folder is used instead.
            String new_path = Chemin_Sauvgarder.replace(Nom_bd, "");
            new_path = new_path.substring(0, new_path.length() - 1);
            if (new File(new_path).exists() == false) {
                Chemin_Sauvgarder = "C:\\IDWEB\\IDCOMS\\report\\" + Nom_bd;
            } else {
                bol = false;
            }
            BD.connect(Nom_bd);
            //========DELETE les Tiggres
            new Recalculer_BD_Imp().Delete_Triggers(Nom_bd, BD.connect1(Nom_bd).createStatement());

            File repertoire = new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin");
            String dossier_mysql;
            if (repertoire.exists()) {
                dossier_mysql = "C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin";
            } else {
                dossier_mysql = "C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin";
            }
            // ============lancement
            ProcessBuilder pb = new ProcessBuilder(dossier_mysql + "\\mysqldump.exe", "-u", "root", Nom_bd);
            pb.redirectOutput(new File(Chemin_Sauvgarder + "1.sql"));
            Process p = pb.start();
            p.waitFor();
            // XML
            File f_xml = new File(path_source + "\\" + Nom_bd + ".xml");
            BufferedReader brxml = new BufferedReader(new FileReader(f_xml));
            // SQL
            File f_sql = new File(Chemin_Sauvgarder + "1.sql");
            BufferedReader brsql = new BufferedReader(new FileReader(f_sql));
            // save FILE
            File f_f = null;
            if (!Mode.equals("Auto")) {
                f_f = new File(Chemin_Sauvgarder + ".sql");
            } else {
                f_f = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
            }
            // Delete old Fichier 
            if (f_f.exists()) {
                f_f.delete();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(f_f));
            String line = null;
            while ((line = brsql.readLine()) != null) {
                out.write(line + "\n");
            }

            if (line == null) {
                while ((line = brxml.readLine()) != null) {
                    out.write(line + "\n");
                }
            }
            brsql.close();
            brxml.close();
            out.close();
            f_sql.delete();
            File file_export = null;
            if (!Mode.equals("Auto")) {
                file_export = new File(Chemin_Sauvgarder + ".sql");
            } else {
                file_export = new File(Chemin_Sauvgarder + "_" + ft.format(new Date()) + "sql");
            }
            if (file_export.exists() == true) {

                if (file_export.length() / 1024 < 2) {
                    System.out.println("ERREUR taille < 2KO");
                    System.exit(0);
                }
            } else {
                System.out.println("ERREUR Fichier " + Chemin_Sauvgarder + ".sql n'existe pas ");
                System.exit(0);
            }
        } catch (Exception e) {
            System.out.println("ERREUR CATCH ");
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        }
        return bol;
    }

    /**
     * Creates the base through Creer_base and loads script into it only when that call returns
     * "CREATE". The XML settings lines of the script are written to path_bd\bd_name.xml first. The
     * mysql client is then run with the whole script as input, and Triggers_Alone is called on a
     * new connection. Any other result from Creer_base, "ERROR" included, returns "EXISTS "
     * followed by the name.
     */
    @Override
    public synchronized String Restaurer(String path_bd, String bd_name, String path_source, String script) throws RemoteException {
        if (Creer_base(path_bd, bd_name, path_source).equals("CREATE")) {
            BD.connect(bd_name);

            BufferedWriter out = null;
            BufferedReader brsql = null;
            try {

                File f_sql = new File(script);
                brsql = new BufferedReader(new FileReader(f_sql));
                // The settings file goes into path_bd under the base name and replaces any file
                // already there.
                File f_f = new File(path_bd.trim() + "\\" + bd_name + ".xml");
                out = new BufferedWriter(new FileWriter(f_f));
                String line = null;
                // year starts at 2013 and is replaced by the four characters that follow the
                // 7-character tag <annee>. A shorter trimmed line, or non-digits there, throws,
                // and the method returns "ERROR".
                int year = 2013;
                // copy the XML settings lines of the script up to </PARAMETRAGE>
                while ((line = brsql.readLine()) != null) {
                    // Only lines that start with '<' after trimming are copied, and copying stops
                    // at </PARAMETRAGE>. A dump made by Sauvegarder_base carries these lines after
                    // its SQL.
                    if (line.trim().startsWith("<")) {
                        out.write(line + "\n");
                        if (line.trim().startsWith("<annee>")) {
                            year = Integer.parseInt(line.trim().substring(7, 11));
                        }
                        if (line.trim().equals("</PARAMETRAGE>")) {
                            break;
                        }
                    }
                }
                brsql.close();
                out.close();

            } catch (Exception ex1) {
                help.Rapport_Erreur(ex1);
                ex1.printStackTrace();
                return "ERROR";
            } finally {
                Connexion_Imp.closeQuietly(brsql);
                Connexion_Imp.closeQuietly(out);
            }
            try {
                // The folder chosen is the first fixed MySQL folder when it exists, otherwise the
                // Program Files MySQL folder when that exists, otherwise a third fixed folder. The
                // inner test in the first branch repeats the outer one.
                File repertoire = new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin");
                String dossier_mysql;
                if (repertoire.exists()) {
                    if (new File("C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin").exists()) {
                        dossier_mysql = "C:\\Program Files (x86)\\MySQL\\MySQL Server 5.1\\bin";
                    } else {
                        dossier_mysql = "C:\\xampp\\mysql\\bin";
                    }
                } else {
                    if (new File("C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin").exists()) {
                        dossier_mysql = "C:\\Program Files\\MySQL\\MySQL Server 5.1\\bin";
                    } else {
                        dossier_mysql = "C:\\xampp\\mysql\\bin";
                    }
                }
                // ============lancement
                ProcessBuilder pb = new ProcessBuilder(dossier_mysql + "\\mysql.exe", "-u", "root", bd_name);
                pb.redirectInput(new File(script));
                Process p = pb.start();
                p.waitFor();
            } catch (Exception e) {
                help.Rapport_Erreur(e);
                e.printStackTrace();
                return "ERROR";
            }
            Connection cn = null;
            try {
                cn = BD.connect1(bd_name);
                // Triggers_Alone runs on a fresh statement. A failure there is reported, but the
                // method still returns "CREATE".
                new Recalculer_BD_Imp().Triggers_Alone("", bd_name, cn.createStatement());

            } catch (Exception e) {
                help.Rapport_Erreur(e);
                e.printStackTrace();

            } finally {
                Connexion_Imp.closeQuietly(cn);
            }
            return "CREATE";
        } else {
            return "EXISTS " + bd_name + "";
        }
    }

    /**
     * Returns the names of the direct subfolders of Directory in listFiles order and ignores
     * files. listFiles gives null when Directory is not a folder or cannot be read, and the list
     * is then empty. A null Directory throws NullPointerException, which is not caught here.
     */
    @Override
    public synchronized List<String> Afficher_All(File Directory) throws RemoteException {
        List<String> list_DataBase = new ArrayList<>();
        File[] listfiles = Directory.listFiles();
        if (listfiles != null) {
            for (File fic : listfiles) {
                if (fic.isDirectory()) {
                    list_DataBase.add(fic.getName());
                }
            }
        }
        return list_DataBase;
    }

    /**
     * Keeps the names in list whose schema has a produit table, checked through INFORMATION_SCHEMA
     * on a direct connection to the local MySQL server, and returns the same list object. Example:
     * [stock, test] where only stock has produit returns [stock]. On an exception the list is
     * returned as far as it was filtered.
     */
    @Override
    public synchronized List<String> Afficher_base_utilisatuer(List<String> list) throws RemoteException {
        java.sql.Connection Con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            Con = DriverManager.getConnection(("jdbc:mysql://" + "127.0.0.1:3306/"),
                    "root", "");
            PreparedStatement st = Con.prepareStatement("SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'produit'");
            // After a removal the index steps back, so the name that moved into that slot is
            // tested next.
            for (int i = 0; i < list.size(); i++) {
                st.setString(1, list.get(i));
                ResultSet rs = st.executeQuery();
                if (!rs.next()) {
                    list.remove(i);
                    i--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            help.Rapport_Erreur(ex);
        } finally {
            Connexion_Imp.closeQuietly(Con);
        }
        return list;
    }

    /**
     * Returns the bases user may open. When tester_base finds client.acces_base and
     * Get_Utilisateur_Acce returns a non-empty list, list is emptied and refilled with that list,
     * without the produit test. Otherwise list is filtered as in Afficher_base_utilisatuer,
     * keeping the names whose schema has a produit table. On an exception the list is returned in
     * whatever state it reached.
     */
    @Override
    public synchronized List<String> Afficher_base(String user, List<String> list) throws RemoteException {
        java.sql.Connection Con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            Con = DriverManager.getConnection(("jdbc:mysql://" + "127.0.0.1:3306/"),
                    "root", "");
            PreparedStatement st = Con.prepareStatement("SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'produit'");
            List<String> l_base_acce = new ArrayList();
            if (tester_base()) {
                l_base_acce = new Gestion_User_Coms_Imp().Get_Utilisateur_Acce(user);
            }
            if (l_base_acce.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    st.setString(1, list.get(i));
                    ResultSet rs = st.executeQuery();
                    if (!rs.next()) {
                        list.remove(i);
                        i--;
                    }
                }
            } else {
                // removeAll with the list itself removes every element, so the result holds
                // exactly the access list.
                list.removeAll(list);
                list.addAll(l_base_acce);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            help.Rapport_Erreur(ex);
        } finally {
            Connexion_Imp.closeQuietly(Con);
        }
        return list;
    }

    /**
     * Appends the eight folder names that copyFullRecursive may enter. Calling it again adds
     * duplicates, which contains treats the same way.
     */
    @Override
    public synchronized void repertoire_data_files() throws RemoteException {
        list_Directory.add("information_schema");
        list_Directory.add("mysql");
        list_Directory.add("performance_schema");
        list_Directory.add("phpmyadmin");
        list_Directory.add("test");
        list_Directory.add("data");
        list_Directory.add("webauth");
        list_Directory.add("cdcol");
    }

    /**
     * Copies src into dest. A folder is copied only when its own name is in list_Directory;
     * dest\<name> is made and each child is handled the same way. A file is copied unless its path
     * ends in .sym. For a data folder holding ibdata1, mysql\ and stock\, dest\data gets ibdata1
     * and mysql\ but not stock\. Files.copy without options fails when the target exists; that
     * error is reported and the other files are still copied.
     */
    @Override
    public synchronized void copyFullRecursive(File src, File dest) throws RemoteException {
        if (src.isDirectory()) {
            if (list_Directory.contains(src.getName())) {
                File dir = new File(dest, src.getName());
                // The result of mkdir is ignored, so an existing folder is reused.
                dir.mkdir();
                File[] listfiles = src.listFiles();
                if (listfiles != null) {
                    for (File fic : listfiles) {
                        copyFullRecursive(fic, dir);
                    }
                }
            }
        } else if (!src.getPath().endsWith(".sym")) {
            try {
                Files.copy(src.toPath(), new File(dest, src.getName()).toPath());
            } catch (IOException ex) {
                ex.printStackTrace();
                help.Rapport_Erreur(ex);
            }

        }
    }

    /**
     * Writes text into a plain file named path + ".sym", replacing any earlier content. The file
     * is an ordinary text file holding a location, not a file-system link. Open and write errors
     * are reported and not rethrown, so the caller sees no failure.
     */
    @Override
    public synchronized void Creation_lien_symbolique(String text, String path) throws RemoteException {
        FileWriter write = null;
        BufferedWriter temp = null;
        try {
            try {
                write = new FileWriter(path + ".sym");
                temp = new BufferedWriter(write);
                temp.write(text);
            } finally {
                // Closing the BufferedWriter flushes the text into write and closes it; the second
                // close then has no effect.
                if (temp != null) {
                    temp.close();
                }
                if (write != null) {
                    write.close();
                }
            }
        } catch (FileNotFoundException e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } catch (IOException e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when entete_mvts in db_name has a column named Heur whose type is exactly
     * datetime. A missing column, another type or an exception gives false.
     */
    @Override
    public synchronized boolean Tester_Reparer(String db_name) throws RemoteException {
        boolean bol = false;
        Connection cn = null;
        try {
            BD.connect(db_name);
            cn = BD.connect1(db_name);
            PreparedStatement st = cn.prepareStatement("SELECT COLUMN_TYPE \n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS \n"
                    + "WHERE TABLE_SCHEMA =? and TABLE_NAME= 'entete_mvts'\n"
                    + "AND COLUMN_NAME ='Heur' ");
            st.setString(1, db_name);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                if (rs.getString("COLUMN_TYPE").equals("datetime")) {
                    bol = true;
                }
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            Connexion_Imp.closeQuietly(cn);
        }
        return bol;
    }

    /**
     * Lists every schema on the local server and keeps those that have a produit table, in SHOW
     * DATABASES order. It is not synchronized. On an exception the names gathered so far are
     * returned, possibly unfiltered.
     */
    @Override
    public List<String> Show_Databases() throws RemoteException {
        List<String> l = new ArrayList();
        Connection cnx = null;
        try {
            String nomBase = "";
            Class.forName("com.mysql.jdbc.Driver");
            cnx = DriverManager.getConnection(("jdbc:mysql://" + "127.0.0.1:3306/"
                    + "?&characterEncoding=UTF-8"),
                    "root", "");
            Statement st = cnx.createStatement();
            ResultSet rs = st.executeQuery("SHOW DATABASES");
            while (rs.next()) {
                nomBase = rs.getString("Database");
                l.add(nomBase);
            }
            PreparedStatement ps = cnx.prepareStatement("SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'produit' ");
            for (int i = 0; i < l.size(); i++) {
                ps.setString(1, l.get(i));
                rs = ps.executeQuery();
                boolean exist = rs.next();
                if (!exist) {
                    l.remove(i);
                    i--;
                }
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            Connexion_Imp.closeQuietly(cnx);
        }
        return l;
    }

    /**
     * Returns true when the client schema has a table named acces_base, which Reparer_base_2_0_2
     * creates. Afficher_base calls this before asking for a user's access list. An exception gives
     * false.
     */
    @Override
    public boolean tester_base() throws RemoteException {
        boolean var = false;
        Connection cn = null;
        try {
            BD.connect("client");
            cn = BD.connect1("client");
            Statement st = cn.createStatement();
            ResultSet rs = st.executeQuery("SELECT COLUMN_TYPE \n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS \n"
                    + "WHERE TABLE_SCHEMA ='client' and TABLE_NAME= 'acces_base' ");
            if (rs.next()) {
                var = true;
            } else {
                var = false;
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            Connexion_Imp.closeQuietly(cn);
        }
        return var;
    }

    /**
     * Returns true when client.acces_base exists and has no rows. It returns false when the table
     * has at least one row or when the query fails, for example because the table is missing.
     */
    @Override
    public boolean tester_table() throws RemoteException {
        Connection cn = null;
        try {
            BD.connect("client");
            cn = BD.connect1("client");
            Statement st = cn.createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM client.`acces_base` ");
            if (rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {
            Connexion_Imp.closeQuietly(cn);
        }
    }

    /**
     * Takes the same steps as Show_Databases, but keeps a schema only when it has a table named
     * region.
     */
    @Override
    public synchronized List<String> showDataBasesPharma() throws java.rmi.RemoteException
    {
        // On an error the list gathered so far is still returned, and it may not be filtered yet.
        java.util.List<String> l = new java.util.ArrayList<String>();
        java.sql.Connection cnx = null;
        try
        {
            Class.forName("com.mysql.jdbc.Driver");
            cnx = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?&characterEncoding=UTF-8", "root", "");
            java.sql.Statement st = cnx.createStatement();
            java.sql.ResultSet rs = st.executeQuery("SHOW DATABASES");
            while (rs.next())
            {
                l.add(rs.getString("Database"));
            }

            // keep only the databases that contain a 'region' table
            java.sql.PreparedStatement ps = cnx.prepareStatement(""
                    + "SELECT *\n"
                    + "FROM INFORMATION_SCHEMA.COLUMNS\n"
                    + "WHERE TABLE_SCHEMA = ?\n"
                    + "AND TABLE_NAME = 'region' ");
            // The size is read on every pass because the list shrinks inside the loop.
            for (int i = 0; i < l.size(); i++)
            {
                ps.setString(1, l.get(i));
                rs = ps.executeQuery();
                boolean exist = rs.next();
                if (!exist)
                {
                    l.remove(i);
                    // Removing shifts the following names down one place, so the index steps back
                    // to test the name that moved in; e.g. after removing index 2, the old index 3
                    // is now at 2.
                    i--;
                }
            }
        }
        catch (Exception e)
        {
            help.Rapport_Erreur(e);
            e.printStackTrace();

        }
        finally
        {
            Connexion_Imp.closeQuietly(cnx);
        }
        return l;
    }

    /**
     * Adds is_all_ref to detail_mvts and entete_mvts, sets flags from it on detail lines and
     * headers, adds entete_mvts.date_saisie, and finally calls Triggers_Alone. It runs on the
     * caller's connection and leaves that connection open. A flag is only ever set to true here,
     * never cleared, so a value set by an earlier run stays. The first exception is reported and
     * gives false.
     */
    public synchronized boolean Reparer_base_2_0_6(java.sql.Connection connection, String dbName, Objet_Parametrage obj) throws java.rmi.RemoteException
    {
        java.sql.PreparedStatement pstm = null;
        java.sql.ResultSet rs = null;

        try
        {

            System.out.println("******* Reparer_base_2_0_6 ********");
            // The schema name is joined into the SQL text as a quoted identifier, since a
            // placeholder cannot stand for an identifier.
            String db = quoteIdentifier(dbName);
            //******************************** is_all_ref *************************************

            pstm = connection.prepareStatement("SHOW COLUMNS FROM " + db + ".detail_mvts like 'is_all_ref' ");
            rs = pstm.executeQuery();
            // SHOW COLUMNS ... LIKE gives no row when the column is missing, so it is added only
            // then and repeat runs do not fail on a duplicate column.
            if (!rs.next())
            {

                pstm = connection.prepareStatement("ALTER TABLE " + db + ".`detail_mvts` ADD `is_all_ref` TINYINT(2) NULL DEFAULT '0';");
                pstm.executeUpdate();

            }

            // The bulk update runs only when at least one ref contains '/'.
            pstm = connection.prepareStatement("SELECT DISTINCT(ref) FROM " + db + ".detail_mvts WHERE ref LIKE '%/%' ");
            rs = pstm.executeQuery();
            if (rs.next())
            {
                // Ref is split on '/' into a header code and a type_bon, e.g. "12/BL" gives 12 and
                // BL. Rows with an empty ref are flagged when the summed quantity of the rows
                // pointing at them is at least their own.
                pstm = connection.prepareStatement("UPDATE " + db + ".detail_mvts AS tmp1 \n"
                        + "INNER JOIN (SELECT tmp2.* FROM \n"
                        + "    (SELECT `Produit_Code`, `Lot`, SUM(`Quantite`) As qte_ref, `Ref`, `Type_Mvt_ref`, client.SPLIT_STRING('/',Ref,1) AS code, client.SPLIT_STRING('/',Ref,2) AS type_bon\n"
                        + "FROM " + db + ".`detail_mvts` \n"
                        + "WHERE ref LIKE '%/%' \n"
                        + "GROUP BY `Produit_Code`, `Lot`,  `Ref`, `Type_Mvt_ref`) AS tmp1 \n\n"
                        + "INNER JOIN (SELECT Entete_mvts_Code, type_mvt, type_bon, SUM(quantite) AS qte, produit_code, lot \n"
                        + "            FROM " + db + ".detail_mvts \n"
                        + "            WHERE ref = '' GROUP BY Entete_mvts_Code, type_mvt, type_bon, produit_code, lot  ) AS tmp2 \n"
                        + "ON tmp1.`Produit_Code` = tmp2.`Produit_Code` AND tmp1.lot = tmp2.lot \n"
                        + "AND tmp1.Type_Mvt_ref = tmp2.type_mvt AND tmp1.code = tmp2.Entete_mvts_Code AND tmp1.type_bon = tmp2.type_bon \n"
                        + "WHERE tmp1.qte_ref >= tmp2.qte) AS tmp2 \n\n"
                        + "ON tmp1.Entete_mvts_Code = tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon \n"
                        + "AND tmp1.produit_code = tmp2.produit_code AND tmp1.lot = tmp2.lot\n\n"
                        + "SET tmp1.is_all_ref = true;");
                // Example: header 12, 'E', 'BL' has an empty-ref line for product P, lot L with
                // quantity 10. Lines elsewhere with Ref '12/BL', Type_Mvt_ref 'E', product P and
                // lot L sum to 10, so 10 >= 10 flags the header's line; a sum of 7 would not. The
                // lines that point at it keep their own flag.
                pstm.executeUpdate();
            }

            pstm = connection.prepareStatement("SHOW COLUMNS FROM " + db + ".entete_mvts like 'is_all_ref' ");
            rs = pstm.executeQuery();
            if (!rs.next())
            {
                // The header column must exist before the header update below sets it.
                pstm = connection.prepareStatement("ALTER TABLE " + db + ".`entete_mvts` ADD `is_all_ref` TINYINT(2) NULL DEFAULT '0';");
                pstm.executeUpdate();
            }

            // The header pass runs only when some detail line is flagged.
            pstm = connection.prepareStatement("SELECT auto FROM " + db + ".detail_mvts WHERE is_all_ref = true LIMIT 1 ");
            rs = pstm.executeQuery();
            if (rs.next())
            {
                // A header is set to 1 only when all its detail rows are flagged: one distinct
                // flag, and that flag is 1.
                pstm = connection.prepareStatement("UPDATE " + db + ".entete_mvts AS tmp1 \n"
                        + "INNER JOIN (SELECT COUNT(DISTINCT(is_all_ref)) AS co, `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
                        + "FROM " + db + ".`detail_mvts` \n"
                        + "GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
                        + "HAVING co = 1 AND MIN(is_all_ref) = 1) AS tmp2 \n"
                        + "ON tmp1.code= tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon\n"
                        + "SET tmp1.is_all_ref = '1'");
                // Example: a header whose three lines hold 1, 1 and 1 gives co 1 and MIN 1 and is
                // set. Lines holding 1, 0 and 1 give co 2, and the header is left as it is.
                pstm.executeUpdate();
            }


            //******************************** date_saisie *************************************
            pstm = connection.prepareStatement("SHOW COLUMNS FROM " + db + ".entete_mvts like 'date_saisie'");
            rs = pstm.executeQuery();
            if (!rs.next())
            {
                // Existing rows get the current time, and the value refreshes whenever the row
                // changes.
                pstm = connection.prepareStatement(" ALTER TABLE " + db + ".`entete_mvts` "
                        + "add `date_saisie`  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP ; ");
                pstm.executeUpdate();
            }

            Recalculer_BD_Imp rbi = new Recalculer_BD_Imp();
            // A result of -1 makes the repair report failure, but the columns added above stay in
            // place.
            if (rbi.Triggers_Alone("", dbName, null) == -1)
            {
                return false;
            }

            return true;

        }
        catch (Exception e)
        {
            help.Rapport_Erreur(e);
            e.printStackTrace();

            return false;
        }
        finally
        {
            // The finally block closes the statement and result set that pstm and rs hold when the
            // method ends.
            try
            {
                if (pstm != null)
                {
                    pstm.close();
                }
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (Exception e)
            {
                help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }

    }
}
