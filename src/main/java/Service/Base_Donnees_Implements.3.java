package Service;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;

public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote{

         Format help=new Format();

         public synchronized boolean Reparer_base_2_0_4(Statement stmt,String db_name,boolean isReferenceComplet) throws RemoteException {
        try {
           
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
                  stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_qte` ADD PRIMARY KEY (  `code` ,  `type_mvt` ,  `type_bon` ,  `Num` ,  `produit_code` ,  `lot` ) ; ");
              }

                      stmt.executeUpdate("  create table  IF NOT EXISTS "+db_name+". detail_qte_tmp like detail_qte   ");

              // bon besoin
              ResultSet rs1=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".bon_besoin like 'stock' ;");
              if(!rs1.next()) {
              stmt.executeUpdate("ALTER TABLE "+db_name+".`bon_besoin` ADD  `stock` double DEFAULT '0' ");

              stmt.executeUpdate("ALTER TABLE "+db_name+".`bon_besoin` ADD  `code_maga` varchar(100) DEFAULT '' ");

              stmt.executeUpdate("ALTER TABLE "+db_name+".`bon_besoin` ADD   `qte_diff` double DEFAULT '0' ");
              }

        // Type charge
        stmt.executeUpdate("INSERT INTO "+db_name+".`charge`(`Id_Chage`, `Libelle`, `Type_charge`)  SELECT * FROM (SELECT '01' AS a, 'Transitaire' AS b, 'I' AS f)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".charge WHERE `Id_Chage` = '01')");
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
        if (!set.next())
          stmt.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `AutoInc` INT NOT NULL AUTO_INCREMENT FIRST ,\n" +
"ADD PRIMARY KEY (  `AutoInc` )");
    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_tmp like 'Auto'  ");
        if (!set.next())
            stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD `Auto` INT( 11 ) NOT NULL AUTO_INCREMENT FIRST ,\n" +
"ADD PRIMARY KEY ( `Auto` ) ");
     // produit
     set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .produit like 'taxe_prix2'  ");
        if (!set.next())
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`produit` ADD  `taxe_prix2` DOUBLE NULL DEFAULT  '0' ");
    // detail mvts
    //taxe2_prix
    set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + " .detail_mvts like 'taxe2_prix'  ");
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
              stmt.executeUpdate("  create table  IF NOT EXISTS "+db_name+".StationIndex_tmp  like StationIndex");
                        // perissable produit ;

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".produit like 'perissable'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`produit` ADD `perissable` TINYINT NULL DEFAULT '0' AFTER `taxe_prix2`;");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'perissable'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD `perissable` TINYINT NULL DEFAULT '0' AFTER `taxe2_prix`;");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'perissable'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD `perissable` TINYINT NULL DEFAULT '0' AFTER `taxe2_prix`;");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_mvts like 'prix_achat_nat'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD `prix_achat_nat` DOUBLE NULL DEFAULT  '0';");

  set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".detail_tmp like 'prix_achat_nat'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`detail_tmp` ADD `prix_achat_nat` DOUBLE NULL DEFAULT  '0';");

   set =stmt.executeQuery("SHOW COLUMNS FROM " + db_name + ".entete_mvts like 'document_attache'  ");
        if (!set.next())
              stmt.executeUpdate("ALTER TABLE "+db_name+".`entete_mvts` ADD `document_attache` text null;");


  
        set =stmt.executeQuery("select lib_bool from "+db_name+".`parametre` where id='isReferenceComplet'  ");
        if (!set.next())
              stmt.executeUpdate("INSERT INTO "+db_name+".`parametre`(`ID`, `lib_bool`) VALUES  ('isReferenceComplet', "+isReferenceComplet+")   ");

        set =stmt.executeQuery("select lib_bool from "+db_name+".`parametre` where id='isReferenceComplet'  ");
        if (!set.next())
              stmt.executeUpdate("INSERT INTO "+db_name+".`parametre`(`ID`, `lib_bool`) VALUES  ('isReferenceComplet', "+isReferenceComplet+")   ");

           }catch (Exception e) {
           help.Rapport_Erreur(e);e.printStackTrace();}
           
        return true;
    }

    public synchronized boolean Reparer_base_2_0_3(Statement stmt, String db_name,boolean Fact_Non_Dest_E,boolean Fact_Non_Dest_S, boolean iscode, String recherche_par ) throws RemoteException{
        try {
            ResultSet set =stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'Taxe_produit' ;");
            if(!set.next())
            stmt.executeUpdate("ALTER TABLE  "+db_name+".`produit` ADD  `Taxe_produit` TINYINT NULL");
            
            ResultSet rs=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".entete_mvts like 'Total_net' ;");
            if(!rs.next()) 
               stmt.executeUpdate("ALTER TABLE  "+db_name+".`entete_mvts` ADD  `Total_net` DOUBLE NULL DEFAULT  '0'");
            // detail_mvts
          ResultSet rs1=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_mvts like 'valeur_net' ;");
           if(!rs1.next()) {
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `valeur_net` DOUBLE NULL DEFAULT  '0'");
              stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `Taxe_produit` TINYINT( 2 ) NULL DEFAULT  '0'");
           }
              
                 rs1=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_mvts like 'Taxe_produit' ;");
               if(!rs1.next())
                           stmt.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `Taxe_produit` TINYINT( 2 ) DEFAULT 0"); 
              //historique_detail
            ResultSet rs2=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".historique_detail like 'Total_Htaxe' ;");
            if(!rs2.next())
               stmt.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `Total_Htaxe` DOUBLE NULL DEFAULT  '0'");
            // detail_tmp
          ResultSet rs3=stmt.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_tmp like 'Taxe_produit' ;");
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
}
