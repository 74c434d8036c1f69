package Service;

import Connexion.Connexion_Imp;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Remote service that brings a client database up to the schema the application expects. Both
 * repair methods and the column helper are synchronized on this one instance, so only one repair
 * runs at a time. The nested call to Add_Columns_Magasin re-enters the same lock.
 */
public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote
{
    Connexion_Imp BD =new Connexion_Imp();
    
    Format help =new Format();
    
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
            st.executeUpdate("CREATE TABLE IF NOT EXISTS "+db_name+".`client__2` ("
                                + "\n  `code` varchar(50) NOT NULL,"
                                + "\n  `Raison` text,"
                                + "\n  PRIMARY KEY (`code`)"
                                + "\n) ENGINE=InnoDB DEFAULT CHARSET=utf8; "   );
            // In a LIKE pattern, _ matches any single character. Any column whose name fits the
            // pattern counts as present and skips the ALTER.
            ResultSet set =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".entete_mvts like 'code_cl_2' ;"); 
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
            ResultSet rs =st.executeQuery("SHOW COLUMNS FROM client.authentification_detaille like 'Acces_caisse' ; "); 
             if(!rs.next())
             {
                 st.executeUpdate("ALTER TABLE  client.`authentification_detaille` ADD  `Acces_caisse` VARCHAR( 50 ) NULL DEFAULT NULL"  ) ;
             }   
            ResultSet set_1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".historique_detail like 'code_client' ;"); 
             if(!set_1.next())
             {
                 st.executeUpdate("ALTER TABLE  "+db_name+".`historique_detail` ADD  `code_client` VARCHAR( 50 ) NULL DEFAULT  ''\n" ) ;
             }
             // Executing st again closes the previous ResultSet of the same statement, which is
             // why set_1 can be reused.
             set_1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".detail_tmp like 'Marge_U' ;"); 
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
             if(!set_1.next())
             {
                 st.executeUpdate("ALTER TABLE "+db_name+".`historique_detail` ADD  `taxe_prix` DOUBLE NULL DEFAULT  '0'  " ) ;
                
             }
             // Any table in this list that does not exist makes the statement throw. That ends the
             // method with false, and the later column checks are skipped.
             st.executeUpdate(" REPAIR table "+db_name+".`autonum` ");
             st.executeUpdate(" REPAIR table "+db_name+".`banques` ");
             st.executeUpdate(" REPAIR table "+db_name+".`caisses` ");
             st.executeUpdate(" REPAIR table "+db_name+".`charge` ");
             st.executeUpdate(" REPAIR table "+db_name+".`charge_import` ");
             st.executeUpdate(" REPAIR table "+db_name+".`charge_produit` ");
             st.executeUpdate(" REPAIR table "+db_name+".`client` ");
             st.executeUpdate(" REPAIR table "+db_name+".`collaborateur` ");
             st.executeUpdate(" REPAIR table "+db_name+".`collaborateur_client` ");
             st.executeUpdate(" REPAIR table "+db_name+".`commandes` ");
             st.executeUpdate(" REPAIR table "+db_name+".`compte` ");
             st.executeUpdate(" REPAIR table "+db_name+".`conditionnement` ");
             st.executeUpdate(" REPAIR table "+db_name+".`detail_mvts` ");
             st.executeUpdate(" REPAIR table "+db_name+".`det_charge` ");
             st.executeUpdate(" REPAIR table "+db_name+".`echeance` ");
             st.executeUpdate(" REPAIR table "+db_name+".`entete_mvts` ");
             st.executeUpdate(" REPAIR table "+db_name+".`famille` ");
             st.executeUpdate(" REPAIR table "+db_name+".`fournisseur` ");
             st.executeUpdate(" REPAIR table "+db_name+".`historique_detail` ");
             st.executeUpdate(" REPAIR table "+db_name+".`inventaire_debut` ");
             st.executeUpdate(" REPAIR table "+db_name+".`inventaire_fin` ");
             st.executeUpdate(" REPAIR table "+db_name+".`lots` ");
             st.executeUpdate(" REPAIR table "+db_name+".`magasin` ");
             st.executeUpdate(" REPAIR table "+db_name+".`model` ");
             st.executeUpdate(" REPAIR table "+db_name+".`nomenclature` ");
             st.executeUpdate(" REPAIR table "+db_name+".`nomenclature_sub` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_compte3` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_compte6` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_compte7` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_compte38` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_conditionnement` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_famille` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_import` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_model` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_sousfammille` ");
             st.executeUpdate(" REPAIR table "+db_name+".`produit_unite` ");
             st.executeUpdate(" REPAIR table "+db_name+".`recap_import` ");
             st.executeUpdate(" REPAIR table "+db_name+".`reference` ");
             st.executeUpdate(" REPAIR table "+db_name+".`reglement` ");
             st.executeUpdate(" REPAIR table "+db_name+".`reglement_bon` ");
             st.executeUpdate(" REPAIR table "+db_name+".`repartition_detail` ");
             st.executeUpdate(" REPAIR table "+db_name+".`repartition_entete` ");
             st.executeUpdate(" REPAIR table "+db_name+".`sous_famille` ");
             st.executeUpdate(" REPAIR table "+db_name+".`trensfert` ");
             st.executeUpdate(" REPAIR table "+db_name+".`type_client` ");
             st.executeUpdate(" REPAIR table "+db_name+".`unite_mesure` ");
            st.executeUpdate(" REPAIR table "+db_name+".`reservation`   ") ;
                 st.executeUpdate(" REPAIR table "+db_name+".`import_entete`  ") ;
                 st.executeUpdate(" REPAIR table "+db_name+".`import_detail`  ") ;
                 st.executeUpdate(" REPAIR table "+db_name+".`comptabilisation`  ") ;
                 st.executeUpdate(" REPAIR table "+db_name+".`compte_comptable`  ") ;
                 st.executeUpdate(" REPAIR table " + db_name + ".detail_tmp   ");
            ResultSet set1 =st.executeQuery("SHOW COLUMNS FROM "+db_name+" .detail_mvts like 'Auto'  "); 
             if(!set1.next())
             {
                 // MySQL requires an AUTO_INCREMENT column to be a key, so the column and its
                 // primary key are added in one statement. This needs detail_mvts to have no
                 // primary key yet; otherwise the ALTER fails.
                 st.executeUpdate("ALTER TABLE  "+db_name+".`detail_mvts` ADD  `Auto` INT NOT NULL AUTO_INCREMENT FIRST ,"
                                +"\nADD PRIMARY KEY (  `Auto` )" ) ;
             }
             ResultSet set2 =st.executeQuery("SHOW COLUMNS FROM "+db_name+" .entete_mvts like 'calculer' "); 
            if(!set2.next())
            {
                st.executeUpdate(" ALTER TABLE "+db_name+".`entete_mvts` ADD  calculer tinyint(1) DEFAULT false " ); 
            }
            // Errors inside this call are reported and swallowed there, so they do not change the
            // value returned here.
            Add_Columns_Magasin(nom_base);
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
          try
          {
            Connection con =BD.connect1(db_name) ;
            Statement st =con.createStatement(); 
             String base = quote_nom(db_name);
             ResultSet rt =st.executeQuery(" SHOW COLUMNS FROM "+base+".`magasin` like 'caisse' ;"); 
             if(!rt.next()) st.executeUpdate("ALTER TABLE  "+base+".`magasin` ADD  `caisse` VARCHAR( 50 ) NULL ,"
                                +"\nADD  `banque` VARCHAR( 50 ) NULL");
             
            if(st!=null)st.close(); 
            if(con!=null) con.close();
          }
          catch(Exception e)
          { 
              help.Rapport_Erreur(e); 
              e.printStackTrace();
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
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement_bon` ADD  `montant_avance` double default '0'  ");
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement_bon` ADD  `Reglement_plus` tinyint(1) default false  ");
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement` ADD   `Banque_Client` varchar(200) default '' ");
               st.executeUpdate(" ALTER TABLE "+db_name+". `reglement` ADD  `Date_Echeance_Cheque` date default '1200-01-01'  ");
           }
           ResultSet set1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".produit like 'produit_bloque' ;"); 
           if(!set1.next())
           {
               st.executeUpdate(" ALTER TABLE "+db_name+".`produit` ADD produit_bloque  tinyint(1) DEFAULT '0' ") ;
           }
           set1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+". detail_mvts like 'Marge_U' ;"); 
             if(!set1.next())
             {
                 st.executeUpdate("ALTER TABLE "+db_name+".`detail_mvts` ADD  `Marge_U` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Total_Marge` DOUBLE NULL DEFAULT  '0'," 
                                    +"\nADD  `Taux_Marge` DOUBLE NULL DEFAULT  '0' " ) ;
             }
             set1 =st.executeQuery(" SHOW COLUMNS FROM "+db_name+".Historique_detail like 'Marge_U' ;"); 
             if(!set1.next())
             {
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
st.executeUpdate("alter table "+db_name+".  produit engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_compte38 engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_compte7 engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_conditionnement engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_famille engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_import engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_model engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_sousfammille engine=InnoDB;");
st.executeUpdate("alter table "+db_name+".  produit_unite engine=InnoDB;");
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
     
     
    
  
}
