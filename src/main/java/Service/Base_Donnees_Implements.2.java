package Service;

import QuaroRo.Famille;
import QuaroRo.Objet_Parametrage;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote database service. Reparer_base_2_0_5 repairs and upgrades the schema of an existing
 * database, adding missing columns and tables and altering others.
 */
public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote {

    Format help = new Format();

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
        PreparedStatement pstm1 = null;
        Statement str = null;
        ResultSet o_set = null;
        ResultSet rs = null;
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
                str.executeUpdate("ALTER TABLE " + db_name + ".`client` "
                        + "ADD `Code_tiers` "
                        + "VARCHAR(50) NULL DEFAULT '' "
                        + "AFTER `blocage`;");
            }

            // table fournisseur
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".fournisseur like 'Code_tiers'  ");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".`fournisseur` "
                        + "ADD `code_tiers` "
                        + "VARCHAR(50) NULL DEFAULT '' "
                        + "AFTER `Solde_FC`;");
            }

            // table entete_mvts
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'Code_tiers'");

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

            o_set = str.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'procedure'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE client.authentification_detaille "
                        + "  ADD  `procedure` VARCHAR(50) NULL DEFAULT '' ;");

            }

            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'DatePromoMin'");

            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE " + db_name + ".produit "
                        + "  ADD   DatePromoMin "
                        + " DATE NULL DEFAULT '1200-01-01' ;");

            }

            //  Ajout du nouveau champ dans la fiche Client
            o_set = str.executeQuery("SHOW COLUMNS FROM " + db_name + ".client like 'activite'");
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

            str.executeUpdate("ALTER TABLE " + db_name + ".`produit` "
                    + "CHANGE `prix1_par_colis` `prix1_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix2_par_colis` `prix2_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix3_par_colis` `prix3_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix4_par_colis` `prix4_par_colis` DOUBLE NULL DEFAULT '0',\n"
                    + "CHANGE `prix5_par_colis` `prix5_par_colis` DOUBLE NULL DEFAULT '0' ");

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
            if (!o_set.next()) {
                str.executeUpdate("ALTER TABLE   " + db_name + ".client  ADD memo text "
                        + " ;");
            }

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

            pstm.executeUpdate();
            pstm.close();

            //verification de la colonne idReglementGlobale
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".reglement_bon like 'idReglementGlobale'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {
                // The column is added nullable with no default, so existing payments stay
                // unlinked. The foreign key is added only in this same pass.
                pstm1 = conn.prepareStatement("ALTER TABLE  " + db_name + ".`reglement_bon` ADD  `idReglementGlobale` INT NULL default null  ");
                pstm1.executeUpdate();

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ". reglement_bon \n"
                        + "ADD FOREIGN KEY (idReglementGlobale) \n"
                        + "REFERENCES  " + db_name + ".reglementGlobale(id) ");
                pstm1.executeUpdate();
            }

            //verification de la colonne - typeProduit -
            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".nomenclature like 'typeProduit'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                System.err.println(" je suis la ");
                // The default is placed inside single quotes, so the returned text must not
                // contain a quote.
                pstm1 = conn.prepareStatement("ALTER TABLE  " + db_name + ".`nomenclature` "
                        + "ADD  typeProduit varchar(50) NOT NULL default '" + Format.getChaineWithoutCharSpecial("matière première") + "' ");

                pstm1.executeUpdate();

            }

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

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".produit like 'produitNonVendable'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`produit` add produitNonVendable TINYINT(2) NOT NULL DEFAULT  '0'  ");

                pstm1.executeUpdate();

            }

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

            pstm = conn.prepareStatement("DROP TABLE IF EXISTS " + db_name + ".detail_tmp ");
            pstm.executeUpdate();

            // renommage des bons BL en BLAF (ref, detail, entete et transferts)
            pstm = conn.prepareStatement("SELECT auto FROM " + db_name + ".detail_mvts WHERE ref LIKE '%/BL'; ");
            o_set = pstm.executeQuery();
            if (o_set.next()) {

                // Every rewritten ref ends in '/BLAF', so it no longer matches '%/BL'. A second
                // run finds nothing at the check above and skips the whole block.
                pstm1 = conn.prepareStatement("UPDATE " + db_name + ".detail_mvts SET ref = CONCAT(replace(client.SPLIT_STRING('/',Ref,2), 'BL' ,'BLAF' ), '/BLAF') WHERE ref LIKE '%/BL'; ");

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

                if (!listCodeBL.isEmpty()) {
                    // The same (code, type) pair is applied to detail, header and transfer rows.
                    // The type_bon = 'BL' condition keeps other bon types untouched.
                    pstmBatch = conn.prepareStatement("UPDATE " + db_name + ".detail_mvts SET type_bon = 'BLAF' WHERE Entete_mvts_Code = ? AND type_mvt = ? AND type_bon = 'BL' ; ");
                    pstmBatch2 = conn.prepareStatement("UPDATE " + db_name + ".entete_mvts SET type_bon = 'BLAF' WHERE code = ? AND type_mvt = ? AND type_bon = 'BL' ; ");
                    pstmBatch3 = conn.prepareStatement("UPDATE " + db_name + ".trensfert SET type_bon = 'BLAF' WHERE id_trensfert = ? AND type_mouv = ? AND type_bon = 'BL' ; ");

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

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".historique_detail like 'Num_Entree'");
            o_set = pstm.executeQuery();
            if (o_set.next()) {

                pstm1 = conn.prepareStatement("ALTER TABLE " + db_name + ".`historique_detail` DROP `Num_Entree`;  ");
                pstm1.executeUpdate();
            }


            pstm = conn.prepareStatement("ALTER TABLE " + db_name + ".`client__2` CHANGE `code` `code` "
                    + "VARCHAR(150) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '';");


            pstm.executeUpdate();

            pstm = conn.prepareStatement("ALTER TABLE " + db_name + ".`entete_mvts` CHANGE `code_cl_2` `code_cl_2` "
                    + "VARCHAR(150) CHARACTER SET utf8 COLLATE utf8_general_ci NULL DEFAULT '';");


            pstm.executeUpdate();

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".bon_besoin like 'qte_livre'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`bon_besoin` add `qte_livre` double not null default '0' "
                        + "after qte_diff ; ");
                pstm.executeUpdate();
            }

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'cmp'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`detail_mvts` add `cmp` double not null default '0'  ; ");
                pstm.executeUpdate();
            }

            pstm = conn.prepareStatement("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'refAutreDossier'");
            o_set = pstm.executeQuery();
            if (!o_set.next()) {

                pstm = conn.prepareStatement(" ALTER TABLE " + db_name + ".`entete_mvts` add `refAutreDossier` "
                        + "VARCHAR(50) not null after reference ; ");
                pstm.executeUpdate();
            }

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

    
}
