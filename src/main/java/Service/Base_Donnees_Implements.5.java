package Service;

import Connexion.Connexion_Imp;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * RMI server object for Base_Donnees_Remote. Extending UnicastRemoteObject exports each instance
 * when it is constructed, so its public methods are called from remote clients on RMI threads.
 */
public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote {

    Connexion_Imp BD = new Connexion_Imp();

    /**
     * Receives the exception when the repair fails.
     */
    Format help = new Format();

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

            if (!resul.next()) {
                st.executeUpdate(" ALTER TABLE " + db_name + ". `produit` ADD  `Quantite_colis` double NOT NULL ");
            }
            ResultSet rss = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .type like 'Compte_c'");
            if (!rss.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`type` ADD  `Compte_c` VARCHAR( 50 ) NOT NULL");
            }
            // These markers go to standard output between sections; the last one printed before a
            // stack trace shows which section failed.
            System.out.println("entete_mvts");
            ResultSet res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'code_D' ");
            if (!res51.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `code_D` VARCHAR(50) NULL DEFAULT '' ");
            }
            
            res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'Code_Marche' ");
            if (!res51.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Code_Marche` VARCHAR(50) NULL DEFAULT '' ");
            }
            ResultSet rrs = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".charge_import like 'Type_CH'");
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
            st.executeUpdate("UPDATE  " + db_name + ".entete_mvts SET `Date_BC` = '1200-01-01' WHERE `Date_BC` is null");
            st.executeUpdate("UPDATE  " + db_name + ".inventaire_fin SET `Date_inv` = '1200-01-01' WHERE `Date_inv` is null");
            
            st.executeUpdate("ALTER TABLE   " + db_name + ".`lots` CHANGE  `Date_Fab`  `Date_Fab` DATE NOT NULL DEFAULT  '1200-01-01',\n"
                    + "CHANGE  `Date_Per`  `Date_Per` DATE NOT NULL DEFAULT  '1200-01-01'");
            
            st.executeUpdate("UPDATE  " + db_name + ".lots SET `Date_Per` = '1200-01-01' WHERE `Date_Per` is null");
            st.executeUpdate("UPDATE  " + db_name + ".lots SET `Date_Fab` = '1200-01-01' WHERE `Date_Fab` is null");
            
            st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts` CHANGE `Ref` `Ref` VARCHAR( 50 ) NOT NULL");
            ResultSet res = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".trensfert  like 'Ref' ;");
            if (!res.next()) {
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
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, 'FP' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = 'FP')");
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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`caisses` ADD  `Compte_c` VARCHAR( 50 ) NOT NULL");
            }
            
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`charge_produit` (\n"
                    + "  `id_charge` varchar(50) NOT NULL,\n"
                    + "  `Code_produit` varchar(150) NOT NULL,\n"
                    + "  `montant` double NOT NULL,\n"
                    + "  PRIMARY KEY (`id_charge`,`Code_produit`)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");

            st.executeUpdate("ALTER TABLE  " + db_name + ".`client` CHANGE  `Raison`  `Raison` "
                    + "TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
            
            st.executeUpdate("ALTER TABLE  " + db_name + ".`fournisseur` CHANGE  `Raison`  `Raison` TEXT "
                    + "CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
            
            res51 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'Unite_Gratuit' ");
            if (!res51.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `Unite_Gratuit` DOUBLE NOT NULL AFTER  `Prix5`");
            }

            ResultSet set4 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ". entete_mvts  like 'Colla_Code' ;");
            if (!set4.next()) {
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

            ResultSet set7 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".produit  like 'CMP'   ;");
            if (!set7.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `CMP` DOUBLE NOT NULL default '0' ,\n"
                        + "ADD  `Prix_Achat` DOUBLE NOT NULL default '0' ,\n"
                        + "ADD  `Stock` DOUBLE NOT NULL default '0' ");

                st.executeUpdate("update "+db_name+" .produit set `Code`=replace(`Code`,'-','__')");
                st.executeUpdate("update "+db_name+" .`inventaire_debut` set `Produit_Code`=replace(`Produit_Code`,'-','__')");
                st.executeUpdate("update "+db_name+" .`detail_mvts` set `Produit_Code`=replace(`Produit_Code`,'-','__')");
                st.executeUpdate("update "+db_name+" .`trensfert` set `Produit_Code`=replace(`Produit_Code`,'-','__')");
                
                    st.executeUpdate("update "+db_name+" .produit set `Code`=replace(`Code`,'__','-')");
                    st.executeUpdate("update "+db_name+" .`inventaire_debut` set `Produit_Code`=replace(`Produit_Code`,'__','-')");
                    st.executeUpdate("update "+db_name+" .`detail_mvts` set `Produit_Code`=replace(`Produit_Code`,'__','-')");
                    st.executeUpdate("update "+db_name+" .`trensfert` set `Produit_Code`=replace(`Produit_Code`,'__','-')");
            }

            set7 = st.executeQuery(" SHOW COLUMNS FROM "
                    + db_name + ".entete_mvts like 'Taxe1'   ;");
            if (!set7.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` "
                        + "ADD `Taxe1` DOUBLE NULL DEFAULT '0',\n"
                        + "ADD `Taxe2` DOUBLE NULL DEFAULT '0',\n"
                        + "ADD `Taxe3` DOUBLE NULL DEFAULT '0'");
            }

            set7 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".client like 'Raison_AR'   ;");
            if (!set7.next()) {

                st.executeUpdate("ALTER TABLE " + db_name + ".`client` "
                        + "ADD `Raison_AR` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ,\n"
                        + "ADD `Adresse_AR` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ");
            }

            set7 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + " .produit   like 'Lib_Ar'   ;");
            if (!set7.next()) {

                st.executeUpdate("ALTER TABLE " + db_name + ".`produit` "
                        + "ADD `Lib_Ar` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ");
            }
            
            set7 = st.executeQuery("  SHOW COLUMNS FROM " + db_name + ".produit  like 'description_AR'   ;");
            if (!set7.next()) {

                st.executeUpdate("ALTER TABLE " + db_name + ".`produit` "
                        + "ADD `description_AR` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL ");
            }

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
                st.executeUpdate("ALTER TABLE " + db_name + ".`entete_mvts` ADD `total_fix` DOUBLE NULL DEFAULT '0' , "
                        + "ADD `tva_fix` DOUBLE NULL DEFAULT '0' ");
            }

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

            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`reservation` (\n"
                    + "  `Code` varchar(50) NOT NULL,\n"
                    + "  `code_produit` varchar(50) NOT NULL,\n"
                    + "  `lot` varchar(50) NOT NULL,\n"
                    + "  `qte` double NOT NULL,\n"
                    + "  PRIMARY KEY (`Code`, `code_produit`,`lot`)\n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");

            ResultSet set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".Client like 'Code_F' ;");
            if (!set10.next()) {
                st.executeUpdate(" ALTER TABLE " + db_name + ". `Client` ADD  `Code_F`  varchar(50)    DEFAULT ''   ");
            }
            
            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'indice_auto' ;");
            if (!set10.next()) {
                st.executeUpdate(" ALTER TABLE " + db_name + ". `detail_mvts` ADD  indice_auto int (11) DEFAULT '0'   ");
            }

            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + " .detail_mvts like 'Type_Mvt_ref' ;");
            if (!set10.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts`  "
                        + "ADD `Type_Mvt_ref` VARCHAR(10) NULL DEFAULT '',  "
                        + "ADD `Fact_Is_Bool` TINYINT(1) NULL DEFAULT '0'");
            }

            // Header and detail rows are reclassified with the same filter, so joins on (code,
            // Type_mvt, Type_bon), such as the remise and payment updates, keep matching.
            st.executeUpdate("UPDATE " + db_name + ".`entete_mvts` SET `Type_mvt`='V' where `Type_mvt`='S' "
                    + "and (`Type_bon`='FP' OR `Type_bon`='FR' OR `Type_bon`='BCM' OR `Type_bon`='BRS'  OR `Type_bon`='BS1' OR `Type_bon`='BS1')");
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET `Type_mvt`='V' where `Type_mvt`='S' "
                    + "and (`Type_bon`='FP' OR `Type_bon`='FR' OR `Type_bon`='BCM' OR `Type_bon`='BRS' OR `Type_bon`='BS1' OR `Type_bon`='BS1')");
            
            set10 = st.executeQuery(" SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'detail_tmp' ");
            if (!set10.next()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`detail_tmp` (`code` VARCHAR( 50 ) NOT NULL ,\n "
                        + "`type_mvt` VARCHAR( 50 ) NOT NULL  ,\n "
                        + "`type_bon` VARCHAR( 10 ) NOT NULL , `prod` varchar(50) NOT NULL,"
                        + "`lot` varchar(50) DEFAULT '',`qte` double NOT NULL, `ref` varchar(50) DEFAULT '',"
                        + "`Type_Mvt_ref` VARCHAR( 10 ) DEFAULT '') ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }

            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'libelle' ;");
            if (!set10.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".detail_mvts ADD libelle TEXT  NOT NULL");
            }

            st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` CHANGE  `Libelle`  `Libelle` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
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
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET  `Type_Mvt_ref`=`Type_mvt` where (SPLIT_STRING('/',Ref,2)!='' AND SPLIT_STRING('/',Ref,2)!='FP'"
                    + " AND SPLIT_STRING('/',Ref,2)!='BCM' AND SPLIT_STRING('/',Ref,2)!='FR' AND SPLIT_STRING('/',Ref,2)!='BRS' \n"
                    + "AND SPLIT_STRING('/',Ref,2)!='BS1' AND SPLIT_STRING('/',Ref,2)!='BS2'   AND SPLIT_STRING('/',Ref,2)!='DP' AND SPLIT_STRING('/',Ref,2) !='DF' AND SPLIT_STRING('/',Ref,2) !='XX' )");
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET  `Type_Mvt_ref`= if(`Ref`='XX/XX' ,'XX',`Type_Mvt_ref`)");
            
            ResultSet set = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_mvts like 'qte_sub' ");
            if (!set.next()) {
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
            
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'V' AS a, '#' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'V' AND `Type_B` = '#')");
            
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
            if (!set10.next()) {
                st.executeUpdate("REPAIR TABLE " + db_name + ".detail_mvts");
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_mvts`  ADD `prix_ttc` double NOT NULL ");
            }
            set10 = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ". Historique_detail like 'prix_ttc' ;");
            if (!set10.next()) {
                st.executeUpdate("REPAIR TABLE " + db_name + ".Historique_detail");
                st.executeUpdate("ALTER TABLE " + db_name + ".`Historique_detail`  ADD `prix_ttc` double NOT NULL ");
            }
            // Recomputed on every call for every line: prix plus T_TVA percent, rounded to 2
            // decimals. prix 10 with T_TVA 19 gives 11.9.
            st.executeUpdate("UPDATE " + db_name + ".`detail_mvts` SET `prix_ttc` = ROUND(prix+(prix*(T_TVA/100)),2) ");

            st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` CHANGE  `Heure`  `Heure` TIME NULL");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` CHANGE  `Date_BC`  `Date_BC` TEXT NULL DEFAULT NULL");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` CHANGE  `BC`  `BC` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");

            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'prix_devise' ");
            if (!set10.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `prix_devise` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `coef` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `droit_douan` DOUBLE NULL DEFAULT  '0'");
            }

            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'Val_S_Douan'");
            if (!set10.next()) {

                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `Val_S_Douan` DOUBLE  NULL "
                        + "DEFAULT  '0',\n"
                        + "ADD  `Mont_DD` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Valeur_apres_D` DOUBLE  NULL DEFAULT  '0',\n"
                        + "ADD  `Fais_Approch` DOUBLE  NULL DEFAULT  '0'");
            }
            set10 = st.executeQuery("SHOW COLUMNS FROM  " + db_name + ".entete_mvts like 'Total_devise'");
            if (!set10.next()) {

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

            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'E' AS a, 'FAI' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'E' AND `Type_B` = 'FAI')");

            // Empties compte_comptable on every call, so any row present before the call is
            // removed. The table is then refilled from the default names and accounts inserted
            // below.
            st.executeUpdate("DELETE FROM " + db_name + ".`compte_comptable`");
            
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
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Banque' AS a, '512' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM compte_comptable WHERE Nom = 'Cpt_Banque')  ");
            st.executeUpdate("INSERT INTO " + db_name + ".compte_comptable(`Nom`, `Compte`) SELECT * FROM (SELECT 'Cpt_Caisse' AS a, '53' AS b) AS tmp\n"
                    + "WHERE NOT EXISTS (SELECT * FROM compte_comptable WHERE Nom = 'Cpt_Caisse') ");
            
            set10 = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". banques  like 'compte_comptable'");
            if (!set10.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`banques` ADD  `compte_comptable` varchar(50)  NULL DEFAULT ''");
            }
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
            st.executeUpdate("ALTER table  " + db_name + ".`reservation` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`sous_famille` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`trensfert` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`type` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`type_client` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");
            st.executeUpdate("ALTER table  " + db_name + ".`unite_mesure` CONVERT TO CHARACTER SET utf8 COLLATE  utf8_general_ci");

            ResultSet r1 = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'racourccis'");
            if (!r1.next()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`racourccis` (\n"
                        + "  `coordonne` varchar(50) NOT NULL,\n"
                        + "  `code_produit` varchar(50) NOT NULL,\n"
                        + "  PRIMARY KEY (`coordonne`,`code_produit`)\n"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
            }
            st.executeUpdate("ALTER TABLE  " + db_name + ".`historique_detail` CHANGE  `machine`  `machine` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT NULL");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`historique_reglement` CHANGE  `machine`  `machine` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
            set10 = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'historique_transfert'");
            if (!set10.next()) {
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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `Clot_D` TINYINT( 1 )  NULL DEFAULT  '0' AFTER  `Clot`");
            }
            ResultSet r_ = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". inventaire_fin   like 'Qte_theo1'  ");
            if (!r_.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`inventaire_fin` ADD  `Qte_theo1` INT  ,\n"
                        + "ADD  `Qte_theo2` INT ");
            }
            st.executeUpdate("UPDATE " + db_name + ".`inventaire_fin` SET `Qte_theo1` =0 where `Qte_theo1` is null");
            st.executeUpdate("UPDATE " + db_name + ".`inventaire_fin` SET `Qte_theo2` =0 where `Qte_theo2` is null");
            st.executeUpdate("ALTER TABLE  " + db_name + ".`inventaire_fin` CHANGE  `Qte_Theo`  `Qte_Theo` DOUBLE NOT NULL ,\n"
                    + "CHANGE  `Qte_Phys`  `Qte_Phys` DOUBLE NOT NULL ");
            
            ResultSet ct = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'concate'");
            if (!ct.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `concate` TEXT NOT NULL");
            }

            // concate is rebuilt on every call from the search settings. With iscode it holds
            // Code, Libelle, Reference and Description. Otherwise, a recherche_par containing
            // "code" in any letter case leaves Code out, and any other value leaves Description
            // out. recherche_par is read only when iscode is false, and a null there throws and
            // ends the run with false. CONCAT returns NULL when any of its parts is NULL.
            if (iscode) {
                st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set `concate`= CONCAT(r.`Code` , r.`Libelle` , r.`Reference` , r.`Description`)");
            } else if (recherche_par.toLowerCase().contains("code")) {
                st.executeUpdate("UPDATE " + db_name + ".produit as p  inner join\n"
                        + "(select `Code`,`Libelle`,`Description`,`Reference`\n"
                        + "from  " + db_name + ".produit  ) as r\n"
                        + "on r.code=p.code\n"
                        + "set `concate`= CONCAT(  r.`Libelle` , r.`Reference` , r.`Description`)");
            } else {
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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_mvts` ADD  `poid` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `volume` DOUBLE NULL DEFAULT  '0' ");
            }
            st.executeUpdate("ALTER TABLE  " + db_name + ". `reglement` CHANGE  `Id_Reg`  `Id_Reg` varchar(50) NOT NULL");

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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `volume` DOUBLE NOT NULL AFTER  `Poids`");
            }
            st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` CHANGE  `Date_Promo`  `Date_Promo` DATE NULL DEFAULT  '1200-01-01'");
            
            ResultSet rs1_ = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'blocage' ");
            if (!rs1_.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`client` ADD  `blocage` TINYINT NOT NULL");
            }
            st.executeUpdate("ALTER TABLE  " + db_name + ".`fournisseur` CHANGE  `Adresse`  `Adresse` TEXT CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL ");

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
                st.executeUpdate("UPDATE `entete_mvts` SET `Net_HT` = (`Total` - `Remise`)");
            }

            ResultSet ar = st.executeQuery("SHOW COLUMNS FROM  " + db_name + ".entete_mvts like 'HT_stock'  ");
            if (!ar.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `HT_stock` DOUBLE NULL DEFAULT  '0',\n"
                        + "ADD  `TVA_stock` DOUBLE NULL DEFAULT  '0' , ADD Remise_Stock  DOUBLE NULL DEFAULT '0'");
            }

            ResultSet sd = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'HT_tva2'  ");
            if (!sd.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `HT_tva2` DOUBLE NULL DEFAULT  '0' ,\n"
                        + "ADD  `HT_tva3` DOUBLE NULL DEFAULT  '0' ");
            }

            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + db_name + ".`Etat_Importation` (\n"
                    + "  `code` varchar(50) NOT NULL,\n"
                    + "  `date` date not null ,  `date_Embarque` date not NULL default '1200-01-01' ,\n"
                    + "  `date_Sous_douane` date not NULL default '1200-01-01' ,\n"
                    + "  `date_livre` date not NULL default '1200-01-01',\n"
                    + "  `code_facture_Importation` varchar(50)  NULL Default '',\n"
                    + "  PRIMARY KEY (`code`)\n"
                    + ") ENGINE=myisam DEFAULT CHARSET=utf8;");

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
            st.executeUpdate("ALTER TABLE " + db_name + ".`collaborateur` CHANGE  `Utilisateur`  `Utilisateur` VARCHAR( 50 ) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '' ");

            ac = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='" + db_name + "' and TABLE_NAME= 'entete_mvts'  and  COLUMN_NAME='taux_qte'  ");
            if (!ac.next()) {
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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `prix` DOUBLE ");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp  like 'T_TVA'  ");
            if (!ac.next()) {
                // Every column in this block depends on the single T_TVA check. If one ALTER fails
                // partway through, the next call finds T_TVA present and skips the remaining
                // columns.
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `T_TVA` DOUBLE NULL DEFAULT  '0';");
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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `UC` DOUBLE NULL DEFAULT  '1';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Colis` DOUBLE NULL DEFAULT  '0';");
                st.executeUpdate("ALTER TABLE  " + db_name + ".`detail_tmp` ADD  `Vrac` DOUBLE NULL DEFAULT  '0';");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'nature_prod'  ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`produit` ADD  `nature_prod` VARCHAR( 50 ) NULL DEFAULT  'Marchandise'");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'total_march'  ");
            if (!ac.next()) {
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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`det_charge` ADD  `libelle` VARCHAR( 50 ) NOT NULL ,\n"
                        + "ADD  `type` VARCHAR( 50 ) NOT NULL");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ". entete_charge like 'Lib_Client' ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_charge` ADD  `Lib_Client` MEDIUMTEXT NOT NULL");
            }
            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'Prix_devise' ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_tmp` ADD  `Prix_devise` DOUBLE NULL DEFAULT  '0'");
            }

            ac = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_tmp like 'date' ");
            if (!ac.next()) {
                st.executeUpdate("ALTER TABLE " + db_name + ".`detail_tmp` ADD  `date` DATE NULL DEFAULT  '1200-01-01'");
            }

            ResultSet ah = st.executeQuery("SHOW COLUMNS FROM " + db_name + " .entete_mvts like 'tva4'  ");
            if (!ah.next()) {
                st.executeUpdate("ALTER TABLE  " + db_name + ".`entete_mvts` ADD  `tva4` DOUBLE NULL DEFAULT  '0' ");
            }
            st.executeUpdate("UPDATE " + db_name + ".detail_mvts AS d \n"
                    + "INNER JOIN (SELECT if(colis>0, -colis, colis) As colis, if(vrac>0, -vrac, vrac) AS vrac FROM " + db_name + ".detail_mvts \n"
                    + "where (type_bon = 'RS' or type_bon = 'BA' or type_bon = 'FA') AND (colis >0 or vrac > 0)) AS tmp\n"
                    + "SET d.colis = tmp.colis, d.vrac = tmp.vrac ");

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
                st.executeUpdate("ALTER TABLE  " + db_name + ".`lots` ADD  `bloquer` TINYINT( 1 ) NULL DEFAULT  '0' ");
            }
            
            st.executeUpdate("INSERT INTO " + db_name + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) "
                    + "SELECT * FROM (SELECT 'Charge' AS a, '' AS b, '0' As g, '0' AS c, '0' AS d, '' AS e, '' AS f)AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + db_name + ".autonum WHERE `Type_M` = 'Charge' AND `Type_B` = '')");
            
            ah = st.executeQuery(" SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'date_reg'  ");
            if (!ah.next()) {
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

}
