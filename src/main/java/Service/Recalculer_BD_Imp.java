/*
 * Maintains the derived figures of one MySQL inventory and accounts schema, chosen on each call by
 * machine and schema name. It installs triggers that keep product stock, average cost, sale
 * prices, payment summaries on document headers and client or supplier balances in step with row
 * changes, and it offers batch methods that rebuild those same figures from the movement tables.
 * Most methods open a statement on the connection that stub.getCnx2 returns, quote the schema name
 * with backticks, run set-based SQL, report failures through outil.Rapport_Erreur and return 1 or
 * a row count, or -1 after an error. Recalculer replays detail_mvts in date order into trensfert,
 * keeping a running weighted cost per product and lot that starts from get_inventaire and advances
 * through calculer_cmp. Regler_Solde rebuilds balances from Get_Solde and writes them through
 * stub_achat. When the triggers are installed, they also fire on the rows these batch methods
 * delete, insert and update.
 */
package Service;

import Connexion.Connexion_Imp;
import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Statement;
import QuaroRo.DetailMouvement;
import QuaroRo.Objet;
import QuaroRo.Objet_Parametrage;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import QuaroRo.Client;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Entete_Mouvement;
import Service.Bon.InfoCmp;
import Service.Bon.ObjectForRecalculCmp;
import Service.Bon.SaveBonOptimiser;
import QuaroRo.Partie_parametrage;
import java.sql.Connection;



/**
 * The object is exported for RMI when it is constructed, through UnicastRemoteObject. Its own
 * fields are only three helper objects, so each method takes the machine and schema name it works
 * on and keeps nothing between calls.
 */
public class Recalculer_BD_Imp extends UnicastRemoteObject implements Recalculer_BD_Remote {

    /**
     * Declares RemoteException because the UnicastRemoteObject super constructor exports the
     * object, and that export can fail.
     */
    public Recalculer_BD_Imp() throws RemoteException {
    }

    /**
     * Source of JDBC connections. Each method passes the machine name to getCnx2 and builds
     * statements on what comes back. Methods here close their statements but never the connection
     * itself.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Helper used for Rapport_Erreur on every error path, for getString when lot and Type_Mvt_ref
     * are read, and for Conversion of the marge1 setting into a number.
     */
    Format outil = new Format();

    /**
     * Wraps a schema name in backticks and doubles any backtick inside it, so the result can be
     * placed before a table name as `name`.table. For example, shop`a becomes `shop``a`. A null
     * name throws NullPointerException here, while quoteSchema turns null into `null`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Recreates the whole trigger set of one schema. Every known trigger name is dropped first,
     * and then each trigger is created by its own executeUpdate call. The driver sends each
     * compound body as one statement, which is why no DELIMITER change is needed. The creates run
     * in order: 1 means all of them succeeded, and the first failure jumps to the catch, leaving
     * in place the triggers already made.
     */
    @Override
    public int Triggers_Alone(String machine, String db_name, Statement st) throws RemoteException {
        try {
            // A null statement means the caller has none to share, so one is opened on the
            // machine's connection. Either way, the same statement runs the drops and the creates.
            if (st == null) {
                st = stub.getCnx2(machine).createStatement();
            }
            //Delete Triggers
            Delete_Triggers(db_name, st);
            // Delete_Triggers receives the raw name and quotes it itself, so quoting here happens
            // only after that call; quoting first would double the backticks. The -1 that
            // Delete_Triggers can return is not checked, and a trigger it failed to drop makes the
            // CREATE of the same name below fail instead.
            db_name = quoteIdentifier(db_name);

            // After each detail_mvts insert of an 'E' or 'S' line, the product gets per-unit
            // weight and volume, truncated to six decimals, and so does any product whose
            // Substitution holds the code. A line with poid 12 and Quantite 4 gives poids 3, and a
            // NULL ratio is stored as 0. A stock-out line of bon 'BS' whose Ref ends in '/BSN'
            // adds its Quantite to qte_livre of the bon_besoin row for the same product, the row
            // code coming from client.SPLIT_STRING, a routine of the client schema rather than of
            // db_name.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Insert_Detail` AFTER INSERT ON " + db_name + ".`detail_mvts`\n "
                    + "FOR EACH ROW BEGIN  \n"
                    + "\tUPDATE " + db_name + ".produit \n"
                    + "SET poids = (ifnull(TRUNCATE((new.poid/new.Quantite),6) ,0))\n"
                    + ", volume = (ifnull(TRUNCATE((new.volume/new.Quantite),6) ,0)) \n\n"
                    + "WHERE (code = new.produit_code OR `Substitution` = new.produit_code) \n"
                    + "AND (new.type_mvt = 'E' or new.type_mvt = 'S'); "
                    
                    + "IF (new.type_mvt = 'S' and new.type_bon = 'BS' AND new.Ref LIKE '%/BSN') THEN "
                        + "UPDATE " + db_name + ".bon_besoin "
                        + "SET qte_livre = qte_livre + new.Quantite "
                        + "WHERE code_produit = new.produit_code and code = client.SPLIT_STRING('/',new.Ref,1)  ; "
                    + "END IF;  \n"
                    + "END \n ");

            // Mirrors the insert trigger. On delete, weight and volume are recomputed from the
            // deleted line's own values. A deleted 'S'/'BS' line whose Ref ends in '/BSN' takes
            // its Quantite back off qte_livre, so an insert followed by a delete of the same line
            // leaves qte_livre where it started.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Delete_Detail` AFTER DELETE ON " + db_name + ".`detail_mvts` "
                    + "FOR EACH ROW \n BEGIN\n "
                    + " UPDATE " + db_name + ".produit SET  \n"
                    + " poids = (ifnull(TRUNCATE((old.poid/old.Quantite),6) ,0)) , volume = ifnull(TRUNCATE((old.volume/old.Quantite),6) ,0)  \n"
                    + "WHERE (code = old.produit_code OR `Substitution` = old.produit_code) AND (old.type_mvt = 'E' or old.type_mvt = 'S');\n"
                    
                    + "IF (old.type_mvt = 'S' and old.type_bon = 'BS' AND old.Ref LIKE '%/BSN') THEN "
                        + "UPDATE " + db_name + ".bon_besoin "
                        + "SET qte_livre = qte_livre - old.Quantite "
                        + "WHERE code_produit = old.produit_code and code = client.SPLIT_STRING('/',old.Ref,1)  ; "
                    + "END IF;"
                    + " END "
            );
            
            // Fires only when poid or volume changes, so a change of Quantite alone updates
            // nothing. A NULL on either side of != makes the test NULL and skips the row. The
            // ratios written are computed from NEW values, while the type and product tests use
            // OLD.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Update_Detail` AFTER UPDATE ON " + db_name + ".`detail_mvts`\n "
                    + "FOR EACH ROW BEGIN "
                    + "IF( NEW.poid != OLD.poid OR NEW.volume != OLD.volume ) THEN "
                    + "UPDATE " + db_name + ".produit SET poids = (ifnull(TRUNCATE((new.poid/new.Quantite),6) ,0)) , volume = ifnull(TRUNCATE((new.volume/new.Quantite),6) ,0)  \n"
                    + "WHERE (code = old.produit_code OR `Substitution` = old.produit_code) AND (old.type_mvt = 'E' or old.type_mvt = 'S');\n"
                    + "END IF; END ");
            
            // After each trensfert insert, settings are read from parametre, and lot margins are
            // read from the product row with lot = 1; when no such row exists, code_ stays '' and
            // lot prices are skipped. Stock moves by +quantite for 'E' and -quantite for 'S'. cmp
            // and prix_achat take the latest trensfert values by date, then num_entree, else the
            // inventaire_debut average. For 'E' rows of bon F, BL, BR or FAI with
            // is_prix_vente_facture_achat 0, prices become base + base*margin/100, base being cmp
            // when Prix_Vente is 'CMP' and Prix_Achat otherwise: cmp 40 at margin 25 gives 50, and
            // a margin of '0' keeps the price. Other rows redo every price except the slot that
            // pv_f_achat names, and ELSE BEGIN END lets unlisted values pass without a
            // case-not-found error.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Insert_Trensfert` AFTER INSERT ON " + db_name + ".`trensfert`\n "
                    + "FOR EACH ROW BEGIN \n\n"
                    + "declare existe boolean default 1 ; \n"
                    + "declare is_pv_f_achat boolean default 0 ; \n"
                    + "declare pv varchar(50); \n"
                    + "declare pv_f_achat varchar(50) DEFAULT 1; \n"
                    + "declare code_ varchar(50) DEFAULT '';"
                    + "declare cmp_ double DEFAULT '0'; \n"
                    + "declare marge1_ double DEFAULT '0';\n"
                    + "declare marge2_ double DEFAULT '0';\n"
                    + "declare marge3_ double DEFAULT '0';\n"
                    + "declare marge4_ double DEFAULT '0';\n"
                    + "declare marge5_ double DEFAULT '0';\n"
                    + "declare isReferenceComplet boolean default 0;\n"
                    + "\n"
                    + "select (select produit_code from  " + db_name + ".inventaire_debut  "
                    + "WHERE `produit_code` = new.produit_code    limit 1  ) \n"
                    + "is not null into existe ;  \n"
                    + "\n"
                    + "SELECT (SELECT `lib_bool` FROM " + db_name + ".`parametre` WHERE `ID` = 'is_prix_vente_facture_achat' ) \n"
                    + "\tinto is_pv_f_achat;\n"
                    + "\t\n\n"
                    + "SELECT (SELECT `lib_var` FROM " + db_name + ".`parametre` WHERE `ID` = 'prix_vente_facture_achat' ) \n"
                    + "\tinto pv_f_achat;"
                    + " SELECT (SELECT `lib_var` FROM " + db_name + ".`parametre` \n"
                    + "WHERE `ID` = 'Prix_Vente' ) \n"
                    + "\tinto pv;\n\n"
                    + "\t\n"
                    + "select code, cmp, marge1, marge2, marge3, marge4, marge5 INTO code_, cmp_, marge1_, marge2_, marge3_, marge4_, marge5_\n"
                    + "from  " + db_name + ".produit \n"
                    + "where lot = 1 AND code = new.produit_code  ;\n"
                    + "\t\n\t\n\t\n\t\n"
                    + "\tUPDATE " + db_name + ".produit \n"
                    + "SET stock = stock + \n"
                    + "(if(new.type_mouv = 'E' ,+new.quantite, \n"
                    + "\tif(new.type_mouv = 'S'  ,-new.quantite, 0)) ) \n"
                    + ", `Quantite_colis` = (Stock / \n"
                    + "ifnull((SELECT  c.Facture \n"
                    + "FROM " + db_name + ".`produit_conditionnement` as p \n"
                    + "left join " + db_name + ".conditionnement as c \n"
                    + "on p.`Connditionnement_Code`=c.Code \n"
                    + "where  p.`Produit_Code`= new.produit_code   ),1)) "
                    + ", cmp= (SELECT \n"
                    + "IFnull( (SELECT cmp \n"
                    + "FROM " + db_name + ".trensfert \n"
                    + "where `Produit_Code`=new.produit_code \n"
                    + "ORDER BY date DESC, num_entree DESC \n"
                    + "LIMIT 1) , (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = new.produit_code)) ) "
                    + ",prix_achat = (SELECT IFNULL((SELECT prix \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE produit_code = new.produit_code AND type_mouv = 'E'\n"
                    + "ORDER BY date DESC, num_entree DESC\n"
                    + "LIMIT 1), \n"
                    + "if (existe = 1, (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = new.produit_code), 0)) ) \n\n\n"
                    + "WHERE (code = new.produit_code OR `Substitution` = new.produit_code) \n"
                    + "AND (new.type_mouv = 'E' or new.type_mouv = 'S'); \n\n\n\n\t\n\t\n"
                    + "\tIF (new.type_mouv = 'E' \n"
                    + "\t\tAND (new.type_bon = 'F' OR new.type_bon = 'BL' OR new.type_bon = 'BR' OR new.type_bon = 'FAI'  ) ) THEN\n"
                    + "\t\n\t\tIF (is_pv_f_achat = 0) THEN\n"
                    + "\t\t\tIF (pv = 'CMP') THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit \n"
                    + "\t\t\t\tSET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`* marge1 )/100 )) \n"
                    + "\t\t\t\t\t,`Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`* marge2 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`* marge3 )/100 ))  \n"
                    + "\t\t\t\t\t, `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`* marge4 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`* marge5 )/100 )) \n"
                    + "\t\t\t\tWHERE code = new.produit_code;\n"
                    + "\t\t\t\t\n\t\t\t\tIF (code_ != '') THEN\n"
                    + "\t\t\t\t\tUPDATE " + db_name + ".lots\n"
                    + "\t\t\t\t\tSET `Prix_1` = IF(Marge1_ = '0', Prix_1, (`CMP_`+(`CMP_`* marge1_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_2` = IF(Marge2_ = '0', Prix_2, (`CMP_`+(`CMP_`* marge2_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_3` = IF(Marge3_ = '0', Prix_3, (`CMP_`+(`CMP_`*  marge3_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_4` = IF(Marge4_ = '0', Prix_4, (`CMP_`+(`CMP_`* marge4_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_5` = IF(Marge5_ = '0', Prix_5, (`CMP_`+(`CMP_`* marge5_ )/100 ))\n"
                    + "\t\t\t\t\tWHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tEND IF;\n"
                    + "\t\t\tELSE \n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit \n"
                    + "\t\t\t\tSET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`* marge1 )/100 )) \n"
                    + "\t\t\t\t\t,`Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`* marge2 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`* marge3 )/100 ))  \n"
                    + "\t\t\t\t\t, `Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`* marge4 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`* marge5 )/100 )) \n"
                    + "\t\t\t\tWHERE code = new.produit_code;\n"
                    + "\t\t\t\t\n\t\t\t\tIF (code_ != '') THEN\n"
                    + "\t\t\t\t\tUPDATE " + db_name + ".lots\n"
                    + "\t\t\t\t\tSET `Prix_1` = IF(Marge1_ = '0', Prix_1, (`Prix_Ach`+(`Prix_Ach`* marge1_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_2` = IF(Marge2_ = '0', Prix_2, (`Prix_Ach`+(`Prix_Ach`* marge2_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_3` = IF(Marge3_ = '0', Prix_3, (`Prix_Ach`+(`Prix_Ach`*  marge3_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_4` = IF(Marge4_ = '0', Prix_4, (`Prix_Ach`+(`Prix_Ach`* marge4_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_5` = IF(Marge5_ = '0', Prix_5, (`Prix_Ach`+(`Prix_Ach`* marge5_ )/100 ))\n"
                    + "\t\t\t\t\tWHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tEND IF;\n"
                    + "\t\t\t\t\n"
                    + "\t\t\tEND IF;\t\n"
                    + "\t\tEND IF;\n"
                    + "\t\n\tELSE\n"
                    
                    + "\t\n\tIF (pv = 'CMP') THEN\n"
                    + "\t\tCASE\n"
                    + "\t\tWHEN pv_f_achat = '1' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '2' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '3' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '4' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '5' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "  ELSE BEGIN END;   \t\tEND CASE;\n"
                    + "\t\t\n\t\tIF (code_ != '') THEN\n"
                    + "\t\t\t\t\tCASE\n"
                    + "\t\tWHEN pv_f_achat = '1' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`CMP_`+(`CMP_`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`CMP_`+(`CMP_`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`CMP_`+(`CMP_`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`CMP_`+(`CMP_`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '2' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`CMP_`+(`CMP_`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`CMP_`+(`CMP_`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`CMP_`+(`CMP_`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`CMP_`+(`CMP_`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '3' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`CMP_`+(`CMP_`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`CMP_`+(`CMP_`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`CMP_`+(`CMP_`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`CMP_`+(`CMP_`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '4' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`CMP_`+(`CMP_`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`CMP_`+(`CMP_`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`CMP_`+(`CMP_`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`CMP_`+(`CMP_`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '5' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`CMP_`+(`CMP_`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`CMP_`+(`CMP_`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`CMP_`+(`CMP_`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`CMP_`+(`CMP_`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "  ELSE BEGIN END;   \t\tEND CASE;\n"

                    + "\t\tEND IF;\n"
                    
                    + "\t\n\t\n\tELSE\t"
                    + "\n\n"
                    + "\t\t\tCASE\n"
                    + "\t\tWHEN pv_f_achat = '1' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '2' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '3' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '4' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`* marge5 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\tWHEN pv_f_achat = '5' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`* marge1 )/100 )) WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`* marge2 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`* marge3 )/100 ))  WHERE code = new.produit_code;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". produit SET `Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`* marge4 )/100 ))  WHERE code = new.produit_code;\n"
                    + "  ELSE BEGIN END;   \t\tEND CASE;\n"
                    + "\t\t\n\t\t\n\t\tIF (code_ != '') THEN\n"
                    + "\t\t\t\t\tCASE\n"
                    + "\t\tWHEN pv_f_achat = '1' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`Prix_Ach`+(`Prix_Ach`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`Prix_Ach`+(`Prix_Ach`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`Prix_Ach`+(`Prix_Ach`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`Prix_Ach`+(`Prix_Ach`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '2' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`Prix_Ach`+(`Prix_Ach`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`Prix_Ach`+(`Prix_Ach`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`Prix_Ach`+(`Prix_Ach`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`Prix_Ach`+(`Prix_Ach`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '3' THEN \n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`Prix_Ach`+(`Prix_Ach`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`Prix_Ach`+(`Prix_Ach`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`Prix_Ach`+(`Prix_Ach`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`Prix_Ach`+(`Prix_Ach`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '4' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`Prix_Ach`+(`Prix_Ach`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`Prix_Ach`+(`Prix_Ach`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`Prix_Ach`+(`Prix_Ach`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_5` = IF(marge5_ = '0', prix_5, (`Prix_Ach`+(`Prix_Ach`* marge5_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\tWHEN pv_f_achat = '5' THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_1` = IF(marge1_ = '0', prix_1, (`Prix_Ach`+(`Prix_Ach`* marge1_ )/100 )) WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_2` = IF(marge2_ = '0', prix_2, (`Prix_Ach`+(`Prix_Ach`* marge2_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_3` = IF(marge3_ = '0', prix_3, (`Prix_Ach`+(`Prix_Ach`* marge3_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tUPDATE " + db_name + ". lots SET `prix_4` = IF(marge4_ = '0', prix_4, (`Prix_Ach`+(`Prix_Ach`* marge4_ )/100 ))  WHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "  ELSE BEGIN END;   \t\tEND CASE;\n"
                    + "\t\tEND IF;\n"
                    
                    + "\t\t\n\tEND IF;\n\t\n\t"
                    + "END IF;\n"
                    + "END \n\n\n "
            );
            
            // Undoes the stock effect of a deleted trensfert row: quantite comes off for an 'E'
            // row and goes back on for an 'S' row. Quantite_colis reads the new Stock because
            // MySQL applies single-table SET items from left to right, so stock 120 less 20 with
            // Facture 12 gives 10. cmp and prix_achat fall back to the latest remaining trensfert
            // values. Failing those, they use the inventaire_debut average when existe found an
            // opening row, else 0. Sale prices and lots are not recomputed on delete.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Delete_Trensfert` AFTER DELETE ON " + db_name + ".`trensfert` "
                    + "FOR EACH ROW \n BEGIN\n"
                      + " declare existe boolean default 1 ; \n "
                      + " declare existe_bon boolean default 1 ;  "
                      + "declare isReferenceComplet boolean default 0; "
                      + "declare type_mvt_ref_fact varchar(4);   "
                      + "select (select produit_code from  " + db_name + ".inventaire_debut  "
                    + "WHERE `produit_code` = old.produit_code limit 1 ) is not null into existe ; "
                     
                    + "\n \n \n "

                    + "UPDATE " + db_name + ".produit \n"
                    + "SET stock = stock + \n\n"
                    + "(if(old.type_mouv = 'E' ,-old.quantite, \n"
                    + "\tif(old.type_mouv = 'S'  ,\n\t+old.quantite, 0)) )\n\t\n\t"
                    + ", `Quantite_colis` = (Stock / \n"
                    + "ifnull((SELECT  c.Facture \n"
                    + "FROM " + db_name + ".`produit_conditionnement` as p \n"
                    + "left join " + db_name + ".conditionnement as c \n"
                    + "on p.`Connditionnement_Code`=c.Code \n"
                    + "where  p.`Produit_Code`= old.produit_code   ),1))\n\n\n"
                    + ", cmp= (SELECT \n"
                    + "IFnull( (SELECT cmp \n"
                    + "FROM " + db_name + ".trensfert \n"
                    + "where `Produit_Code`=old.produit_code \n"
                    + "ORDER BY date DESC, num_entree DESC \n"
                    + "LIMIT 1) , if (existe = 1, (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = old.produit_code), 0) ))\n\n\n\n"
                    + ",prix_achat = (SELECT IFNULL((SELECT prix \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE produit_code = old.produit_code AND type_mouv = 'E'\n"
                    + "ORDER BY date DESC, num_entree DESC\n"
                    + "LIMIT 1), if (existe = 1, (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = old.produit_code), 0)) ) "
                            + "\nWHERE (code = old.produit_code OR `Substitution` = old.produit_code) AND (old.type_mouv = 'E' or old.type_mouv = 'S');\n"
                    + "END "

            );
            
            // Fires when cmp or Quantite changes. Stock (and Quantite_colis with it) moves by the
            // change of Quantite as the insert and delete triggers move it, 'E' adding and 'S'
            // taking off, so a row that a second line of one product adds to, or that a deleted
            // line takes from, keeps the stock right. Prices are left alone, and a NULL on either
            // side of a != makes that test false. The body is one IF statement, so it needs no
            // BEGIN ... END. The fallback skips the existe test and still gives the same result,
            // because with no inventaire_debut row IFNULL(AVG(prix),0) is already 0. The closing
            // quote of 'S' sits at the start of the next Java literal, and the two join into 'S').
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Update_Trensfert` AFTER UPDATE ON " + db_name + ".`trensfert`\n "
                    + "FOR EACH ROW  IF( NEW.cmp != OLD.cmp OR NEW.quantite != OLD.quantite ) THEN UPDATE " + db_name + ".produit "
                    + "SET stock = stock + (if(new.type_mouv = 'E', new.quantite - old.quantite, if(new.type_mouv = 'S', old.quantite - new.quantite, 0)) ) \n"
                    + ", `Quantite_colis` = (Stock / ifnull((SELECT  c.Facture FROM " + db_name + ".`produit_conditionnement` as p \n"
                    + "left join " + db_name + ".conditionnement as c on p.`Connditionnement_Code`=c.Code \n"
                    + "where  p.`Produit_Code`= new.produit_code   ),1)) \n"
                    + ", cmp = (SELECT \n"
                    + "IFnull( (SELECT cmp \n"
                    + "FROM " + db_name + ".trensfert \n"
                    + "where `Produit_Code`=new.produit_code \n"
                    + "ORDER BY date DESC, num_entree DESC \n"
                    + "LIMIT 1) , (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = new.produit_code)) ) "
                    + ",prix_achat = (SELECT IFNULL((SELECT prix \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE produit_code = new.produit_code AND type_mouv = 'E'\n"
                    + "ORDER BY date DESC, num_entree DESC\n"
                    + "LIMIT 1), (SELECT IFNULL(AVG(prix),0) FROM " + db_name + " .inventaire_debut WHERE produit_code = new.produit_code)) )"
                    + "WHERE (code = new.produit_code OR `Substitution` = new.produit_code) AND (new.type_mouv = 'E' or new.type_mouv = 'S"
                    + "'); END IF; "
            );
            
            // An opening-stock row adds its Qte to stock without any 'E' or 'S' test: Qte 30 on
            // stock 0 with Facture 6 leaves Quantite_colis 5. cmp and prix_achat are then
            // refreshed as in the trensfert triggers, and the new inventaire row now counts in the
            // average used as fallback. Prices follow the purchase-entry rule of the trensfert
            // insert trigger only when is_prix_vente_facture_achat is 0. There is no ELSE branch,
            // so with any other setting the prices stay as they were.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Insert_Inventaire_Debut` \n"
                    + "AFTER INSERT ON " + db_name + ".`inventaire_debut`\n"
                    + "FOR EACH ROW BEGIN\n"
                    + "\n"
                    + "declare is_pv_f_achat boolean default 0 ; \n"
                    + "declare pv varchar(50); \n"
                    + "declare pv_f_achat varchar(50) DEFAULT 1; \n"
                    + "declare code_ varchar(50) DEFAULT '';\n"
                    + "declare cmp_ double DEFAULT '0'; \n"
                    + "declare marge1_ double DEFAULT '0';\n"
                    + "declare marge2_ double DEFAULT '0';\n"
                    + "declare marge3_ double DEFAULT '0';\n"
                    + "declare marge4_ double DEFAULT '0';\n"
                    + "declare marge5_ double DEFAULT '0';\n"
                    
                    + "\n\n"
                    
                    + "SELECT (SELECT `lib_bool` FROM " + db_name + ".`parametre` WHERE `ID` = 'is_prix_vente_facture_achat' ) \n"
                    + "\tinto is_pv_f_achat;\n"
                    + "\t\n\n"
                    + "SELECT (SELECT `lib_var` FROM " + db_name + ".`parametre` WHERE `ID` = 'prix_vente_facture_achat' ) \n"
                    + "\tinto pv_f_achat;"
                    + " SELECT (SELECT `lib_var` FROM " + db_name + ".`parametre` \n"
                    + "WHERE `ID` = 'Prix_Vente' ) \n"
                    + "\tinto pv;\n\n"
                    + "\t\n"
                    + "select code, cmp, marge1, marge2, marge3, marge4, marge5 INTO code_, cmp_, marge1_, marge2_, marge3_, marge4_, marge5_\n"
                    + "from  " + db_name + ".produit \n"
                    + "where lot = 1 AND code = new.produit_code  ;\n"
                    + "\t\n\t\n\t"
                    + "\n\n\n\n\n\n\n"
                    + "UPDATE " + db_name + ".produit \n\n"
                    + "SET stock = stock + new.Qte, `Quantite_colis` = (Stock / \n"
                    + "ifnull((SELECT  c.Facture \n"
                    + "FROM " + db_name + ".`produit_conditionnement` as p \n"
                    + "left join " + db_name + ".conditionnement as c \n"
                    + "on p.`Connditionnement_Code`=c.Code \n"
                    + "where  p.`Produit_Code`= new.produit_code   ),1)), \n\n"
                    + "cmp= (SELECT \n"
                    + "IFnull( (SELECT cmp \n"
                    + "FROM " + db_name + ".trensfert \n"
                    + "where `Produit_Code`=new.produit_code \n"
                    + "ORDER BY date DESC, num_entree DESC \n"
                    + "LIMIT 1) , (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = new.produit_code)) ) \n\n"
                    + ",prix_achat = (SELECT IFNULL((SELECT prix \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE produit_code = new.produit_code AND type_mouv = 'E'\n"
                    + "ORDER BY date DESC, num_entree DESC\n"
                    + "LIMIT 1), (SELECT IFNULL(AVG(prix),0) FROM " + db_name + " .inventaire_debut WHERE produit_code = new.produit_code)) ) \n\n"
                    + "WHERE code = new.produit_code OR `Substitution` = new.produit_code;\n\n\n\n\n\n\n\n\n"
                    
                    + "IF (is_pv_f_achat = 0) THEN\n\t\t\n\n"

                    + "\tIF (pv = 'CMP') THEN\n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit \n"
                    + "\t\t\t\tSET `Prix1` = IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`* marge1 )/100 )) \n"
                    + "\t\t\t\t\t,`Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`* marge2 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix3` = IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`* marge3 )/100 ))  \n"
                    + "\t\t\t\t\t, `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`* marge4 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`* marge5 )/100 )) \n"
                    + "\t\t\t\tWHERE code = new.produit_code;\n"
                    + "\t\t\t\t\n\t\t\t\tIF (code_ != '') THEN\n"
                    + "\t\t\t\t\tUPDATE " + db_name + ".lots\n"
                    + "\t\t\t\t\tSET `Prix_1` = IF(Marge1_ = '0', Prix_1, (`CMP_`+(`CMP_`* marge1_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_2` = IF(Marge2_ = '0', Prix_2, (`CMP_`+(`CMP_`* marge2_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_3` = IF(Marge3_ = '0', Prix_3, (`CMP_`+(`CMP_`*  marge3_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_4` = IF(Marge4_ = '0', Prix_4, (`CMP_`+(`CMP_`* marge4_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_5` = IF(Marge5_ = '0', Prix_5, (`CMP_`+(`CMP_`* marge5_ )/100 ))\n"
                    + "\t\t\t\t\tWHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tEND IF;\n\n\n"
                    + "\t\t\tELSE \n"
                    + "\t\t\t\tUPDATE " + db_name + ".produit \n"
                    + "\t\t\t\tSET `Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`* marge1 )/100 )) \n"
                    + "\t\t\t\t\t,`Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`* marge2 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix3` = IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`* marge3 )/100 ))  \n"
                    + "\t\t\t\t\t, `Prix4` = IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`* marge4 )/100 ))  \n"
                    + "\t\t\t\t\t,`Prix5` = IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`* marge5 )/100 )) \n"
                    + "\t\t\t\tWHERE code = new.produit_code;\n"
                    + "\t\t\t\t\n\t\t\t\tIF (code_ != '') THEN\n"
                    + "\t\t\t\t\tUPDATE " + db_name + ".lots\n"
                    + "\t\t\t\t\tSET `Prix_1` = IF(Marge1_ = '0', Prix_1, (`Prix_Ach`+(`Prix_Ach`* marge1_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_2` = IF(Marge2_ = '0', Prix_2, (`Prix_Ach`+(`Prix_Ach`* marge2_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_3` = IF(Marge3_ = '0', Prix_3, (`Prix_Ach`+(`Prix_Ach`*  marge3_ )/100 )) \n"
                    + "\t\t\t\t\t\t, `Prix_4` = IF(Marge4_ = '0', Prix_4, (`Prix_Ach`+(`Prix_Ach`* marge4_ )/100 )) \n"
                    + "\t\t\t\t\t\t,`Prix_5` = IF(Marge5_ = '0', Prix_5, (`Prix_Ach`+(`Prix_Ach`* marge5_ )/100 ))\n"
                    + "\t\t\t\t\tWHERE produit_code = NEW.produit_code AND lot = NEW.lot;\n"
                    + "\t\t\t\tEND IF;\n"
                    + "\t\t\t\t\n\t\t\tEND IF;\t"
                    + "\n\n\t\tEND IF;"
                    
                    + "\n\n\n\n\n\n\n\n\nEND "
            );
            
            // Removes the deleted row's Qte from stock and recomputes cmp and prix_achat. existe
            // is read after the delete, so it tells whether other opening rows remain for the
            // product; with none left, the fallback is 0 instead of an average.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Delete_Inventaire_Debut` \nAFTER DELETE ON " + db_name + ".`inventaire_debut` \n"
                    + "FOR EACH ROW BEGIN\n "
                    + "declare existe boolean default 1 ; \n"
                    + "\n "
                    + "select (select produit_code from  " + db_name + ".inventaire_debut  "
                    + "WHERE `produit_code` = old.produit_code limit 1 ) is not null into existe ; "
                    + "UPDATE " + db_name + ".produit \n"
                    + "SET stock = stock - old.Qte, `Quantite_colis` = (Stock / \n"
                    + "ifnull((SELECT  c.Facture \n"
                    + "FROM " + db_name + ".`produit_conditionnement` as p \n"
                    + "left join " + db_name + ".conditionnement as c \n"
                    + "on p.`Connditionnement_Code`=c.Code \n"
                    + "where  p.`Produit_Code`= old.produit_code   ),1)) "
                    + ", cmp= (SELECT \n"
                    + "IFnull( (SELECT cmp \n"
                    + "FROM " + db_name + ".trensfert \n"
                    + "where `Produit_Code`=old.produit_code \n"
                    + "ORDER BY date DESC, num_entree DESC \n"
                    + "LIMIT 1) , if (existe = 1, (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = old.produit_code), 0) ))\n\n\n\n"
                    + ",prix_achat = (SELECT IFNULL((SELECT prix \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE produit_code = old.produit_code AND type_mouv = 'E'\n"
                    + "ORDER BY date DESC, num_entree DESC\n"
                    + "LIMIT 1), if (existe = 1, (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = old.produit_code), 0)) "
                    + ") WHERE code = old.produit_code OR `Substitution` = old.produit_code; "
                    + "END"
            );
            
            // The body is a single UPDATE, so it needs no BEGIN ... END. Stock moves by new Qte
            // minus old Qte, so 20 changed to 35 adds 15. All lookups use the new product code,
            // and prices are not recomputed. When produit_code itself changes, the new product
            // receives the whole new Qte and the old product's stock is left as it was.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Update_Inventaire_Debut` \n"
                    + "AFTER UPDATE ON " + db_name + ".`inventaire_debut`\n"
                    + "FOR EACH ROW UPDATE " + db_name + ".produit  \n"
                    + "\t\t SET stock = stock - old.Qte + new.qte, `Quantite_colis` = (Stock / \n"
                    + "ifnull((SELECT  c.Facture \n"
                    + "FROM " + db_name + ".`produit_conditionnement` as p \n"
                    + "left join " + db_name + ".conditionnement as c \n"
                    + "on p.`Connditionnement_Code`=c.Code \n"
                    + "where  p.`Produit_Code`= new.produit_code   ),1)), cmp= (SELECT \n"
                    + "IFnull( (SELECT cmp \n"
                    + "FROM " + db_name + ".trensfert \n"
                    + "where `Produit_Code`=new.produit_code \n"
                    + "ORDER BY date DESC, num_entree DESC \n"
                    + "LIMIT 1) , (SELECT IFNULL(AVG(prix),0) FROM " + db_name + ".inventaire_debut WHERE produit_code = new.produit_code)) ) "
                    + ",prix_achat = (SELECT IFNULL((SELECT prix \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE produit_code = new.produit_code AND type_mouv = 'E'\n"
                    + "ORDER BY date DESC, num_entree DESC\n"
                    + "LIMIT 1), (SELECT IFNULL(AVG(prix),0) FROM " + db_name + " .inventaire_debut WHERE produit_code = new.produit_code)) ) \n"
                    + "WHERE code = new.produit_code OR `Substitution` = new.produit_code "
                    + "");
            
            // After a reglement_bon insert, the matching document header gets a payment summary.
            // The summary holds the latest payment date, the mode and bank of the payment made on
            // that date, the code_piece values joined with ' + ', and the sum of Montant_Reg. The
            // payment then lowers the balance of the client ('S') or supplier ('E') named in
            // Code_FC: F and BL payments subtract from Solde_FC or Solde_BL, while FA and BA
            // payments add to them. The surrounding IF admits only those four bon types, so every
            // CASE finds a match and needs no ELSE.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Entete_Regl_Cas_Insert_Regl` AFTER INSERT ON " + db_name + ".`reglement_bon`\n FOR EACH ROW BEGIN "
                    + "UPDATE " + db_name + ".`entete_mvts` AS e\n"
                    + "INNER JOIN \n"
                    + "(SELECT tmp.date_reg, reg.`Mode_Reg`, reg.`Banques_Id_Banque`, TRIM(tmp.`code_piece`)  as code_piece, tmp.somme_reg, tmp.`Entete_mvts_Code`, tmp.type_mvts , tmp.type_bon FROM\n\n"
                    + "(SELECT max(`date`) AS date_reg, if(code_piece!='', GROUP_CONCAT(code_piece SEPARATOR ' + '), '' ) AS code_piece, \n"
                    + "sum(`Montant_Reg`) AS somme_reg, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`\n"
                    + "FROM " + db_name + ".`reglement_bon` \n"
                    + "where `Entete_mvts_Code` = new.Entete_mvts_Code AND `Type_Mvts`=new.Type_Mvts AND `Type_Bon` = new.type_bon) AS tmp\n"
                    + "INNER JOIN (SELECT * FROM " + db_name + ".reglement_bon "
                    + "WHERE `Entete_mvts_Code` = new.Entete_mvts_Code AND `Type_Mvts`=new.type_mvts AND `Type_Bon` = new.type_bon )as reg \n"
                    + "ON tmp.`Entete_mvts_Code` = reg.`Entete_mvts_Code` AND tmp.`Type_Mvts` = reg.type_mvts \n"
                    + "AND tmp.`Type_Bon` = reg.type_bon\n"
                    + "where  tmp.date_reg = reg.date) AS tmp\n\n"
                    + "ON tmp.`Entete_mvts_Code`=e.code AND tmp.`Type_Mvts` =e.type_mvt AND tmp.`Type_Bon`=e.type_bon\n"
                    + "SET e.`date_reg`=tmp.`date_reg`, e.`Mode_Reg_reg` = tmp.mode_reg, e.`Banques_Id_Banque_reg`=tmp.`Banques_Id_Banque`, e.`code_piece_reg`=tmp.`code_piece`, e.`Montant_Reg_reg`=tmp.somme_reg \n"
                    + "WHERE e.code = new.Entete_mvts_Code AND e.type_mvt = new.type_mvts AND e.type_bon = new.type_bon;"
                    + "   IF (NEW.Type_mvts = 'S' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN "
                    + "     CASE "
                    + "         WHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - new.Montant_Reg WHERE `Client_Code` = NEW.`Code_FC`;\n "
                    + "          WHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + new.Montant_Reg WHERE `Client_Code` = NEW.`Code_FC`;\n "
                    + "          WHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - new.Montant_Reg WHERE `Client_Code` = NEW.`Code_FC`;\n "
                    + "          WHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + new.Montant_Reg WHERE `Client_Code` = NEW.`Code_FC`;    "
                    + " END CASE;"
                    + " ELSE "
                    + "     IF (NEW.Type_mvts = 'E' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN"
                    + " CASE          "
                    + "WHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - new.Montant_Reg WHERE `Code` = NEW.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + new.Montant_Reg WHERE `Code` = NEW.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - new.Montant_Reg WHERE `Code` = NEW.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'BA' THEN  UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + new.Montant_Reg WHERE `Code` = NEW.`Code_FC`; END CASE;"
                    + "      END IF;"
                    + "END IF;"
                    + " END ");
            
            // Builds the same summary after a delete, but through LEFT OUTER JOIN. When the last
            // payment of a document is deleted, the derived table has no row, so the header's
            // summary fields become NULL. The balance moves opposite to the insert trigger:
            // deleting an F payment of 50 adds 50 back to Solde_FC.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Entete_Regl_Cas_Delete_Regl` AFTER DELETE ON " + db_name + ".`reglement_bon`\n FOR EACH ROW BEGIN "
                    + "UPDATE " + db_name + ".`entete_mvts` AS e\n"
                    + "left outer JOIN \n"
                    + "(SELECT tmp.date_reg, reg.`Mode_Reg`, reg.`Banques_Id_Banque`, TRIM(tmp.`code_piece`) as code_piece, tmp.somme_reg, tmp.`Entete_mvts_Code`, tmp.type_mvts , tmp.type_bon FROM\n\n"
                    + "(SELECT max(`date`) AS date_reg, if(code_piece!='', GROUP_CONCAT(code_piece SEPARATOR ' + '), '' ) AS code_piece, \n"
                    + "sum(`Montant_Reg`) AS somme_reg, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`\n"
                    + "FROM " + db_name + ".`reglement_bon` \n"
                    + "where `Entete_mvts_Code` = old.Entete_mvts_Code AND `Type_Mvts`=old.Type_Mvts AND `Type_Bon` = old.type_bon) AS tmp\n"
                    + "INNER JOIN (SELECT * FROM " + db_name + ".reglement_bon "
                    + "WHERE `Entete_mvts_Code` = old.Entete_mvts_Code AND `Type_Mvts`=old.type_mvts AND `Type_Bon` = old.type_bon )as reg \n"
                    + "ON tmp.`Entete_mvts_Code` = reg.`Entete_mvts_Code` AND tmp.`Type_Mvts` = reg.type_mvts \n"
                    + "AND tmp.`Type_Bon` = reg.type_bon\n"
                    + "where  tmp.date_reg = reg.date) AS tmp\n\n"
                    + "ON tmp.`Entete_mvts_Code`=e.code AND tmp.`Type_Mvts` =e.type_mvt AND tmp.`Type_Bon`=e.type_bon\n"
                    + "SET e.`date_reg`=tmp.`date_reg`, e.`Mode_Reg_reg` = tmp.mode_reg, e.`Banques_Id_Banque_reg`=tmp.`Banques_Id_Banque`, e.`code_piece_reg`=tmp.`code_piece`, e.`Montant_Reg_reg`=tmp.somme_reg "
                    + "WHERE e.code = old.Entete_mvts_Code AND e.type_mvt = old.type_mvts AND e.type_bon = old.type_bon;"
                    + "  IF (old.Type_mvts = 'S' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN "
                    + "     CASE "
                    + "         WHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + old.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;\n"
                    + "WHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - old.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;\n"
                    + "WHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + old.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;\n"
                    + "WHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - old.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;    "
                    + " END CASE;"
                    + " ELSE "
                    + "     IF (old.Type_mvts = 'E' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN"
                    + " CASE          "
                    + "WHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + old.Montant_Reg WHERE `Code` = old.`Code_FC`;\n"
                    + "WHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - old.Montant_Reg WHERE `Code` = old.`Code_FC`;\n"
                    + "WHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + old.Montant_Reg WHERE `Code` = old.`Code_FC`;\n"
                    + "WHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - old.Montant_Reg WHERE `Code` = old.`Code_FC`;END CASE; "
                    + "    END IF;"
                    + "END IF;"
                    + "  END ");
            
            // Refreshes the summary from the new key values. Then, only when Montant_Reg changes,
            // it moves the balance by the difference on the party named in the old Code_FC,
            // choosing the branch from the new Type_mvts and type_bon. An F payment going from 50
            // to 80 lowers Solde_FC by a further 30. A NULL on either side of the != skips the
            // balance step.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Entete_Regl_Cas_Update_Regl` AFTER UPDATE ON " + db_name + ".`reglement_bon`\n FOR EACH ROW BEGIN "
                    + "UPDATE " + db_name + ".`entete_mvts` AS e\n"
                    + "INNER JOIN \n"
                    + "(SELECT tmp.date_reg, reg.`Mode_Reg`, reg.`Banques_Id_Banque`, TRIM(tmp.`code_piece`) as code_piece, tmp.somme_reg, tmp.`Entete_mvts_Code`, tmp.type_mvts , tmp.type_bon FROM\n\n"
                    + "(SELECT max(`date`) AS date_reg, if(code_piece!='', GROUP_CONCAT(code_piece SEPARATOR ' + '), '' )  AS code_piece, \n"
                    + "sum(`Montant_Reg`) AS somme_reg, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`\n"
                    + "FROM " + db_name + ".`reglement_bon` \n"
                    + "where `Entete_mvts_Code` = new.Entete_mvts_Code AND `Type_Mvts`=new.Type_Mvts AND `Type_Bon` = new.type_bon) AS tmp\n"
                    + "INNER JOIN (SELECT * FROM " + db_name + ".reglement_bon "
                    + "WHERE `Entete_mvts_Code` = new.Entete_mvts_Code AND `Type_Mvts`=new.type_mvts AND `Type_Bon` = new.type_bon )as reg \n"
                    + "ON tmp.`Entete_mvts_Code` = reg.`Entete_mvts_Code` AND tmp.`Type_Mvts` = reg.type_mvts \n"
                    + "AND tmp.`Type_Bon` = reg.type_bon\n"
                    + "where  tmp.date_reg = reg.date) AS tmp\n\n"
                    + "ON tmp.`Entete_mvts_Code`=e.code AND tmp.`Type_Mvts` =e.type_mvt AND tmp.`Type_Bon`=e.type_bon\n"
                    + "SET e.`date_reg`=tmp.`date_reg`, e.`Mode_Reg_reg` = tmp.mode_reg, e.`Banques_Id_Banque_reg`=tmp.`Banques_Id_Banque`, e.`code_piece_reg`=tmp.`code_piece`, e.`Montant_Reg_reg`=tmp.somme_reg "
                    + "WHERE e.code = new.Entete_mvts_Code AND e.type_mvt = new.type_mvts AND e.type_bon = new.type_bon;"
                    + "  IF(new.Montant_Reg != old.Montant_Reg) THEN "
                    + " \n"
                    + "IF (new.Type_mvts = 'S' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN "
                    + "     CASE "
                    + "          WHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + old.Montant_Reg - new.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - old.Montant_Reg + new.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + old.Montant_Reg - new.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'BA' THEN    UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - old.Montant_Reg + new.Montant_Reg WHERE `Client_Code` = old.`Code_FC`;     "
                    + "END CASE;"
                    + " ELSE "
                    + "     IF (new.Type_mvts = 'E' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN"
                    + "          CASE "
                    + "WHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + old.Montant_Reg - new.Montant_Reg WHERE `Code` = old.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - old.Montant_Reg + new.Montant_Reg WHERE `Code` = old.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + old.Montant_Reg - new.Montant_Reg WHERE `Code` = old.`Code_FC`;\n"
                    + "WHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - old.Montant_Reg + new.Montant_Reg WHERE `Code` = old.`Code_FC`; "
                    + "        END CASE;"
                    + "      END IF;"
                    + "END IF;"
                    + "  "
                    + "END IF; "
                    + "END ");
            
            // Applies the same balance rule to reglement rows, using Montant and FC_Code. An F or
            // BL row lowers the matching balance of the client ('S') or supplier ('E'), and an FA
            // or BA row raises it. Document headers are not touched here. The body is a single IF
            // statement, so it needs no BEGIN ... END.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`CF_Regl_Cas_Insert` \n"
                    + "AFTER INSERT ON " + db_name + ".`reglement`\n FOR EACH ROW \n"
                    + "IF (NEW.Type_mvts = 'S' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN "
                    + "CASE "
                    + "     WHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - new.Montant WHERE `Client_Code` = NEW.`FC_Code`;\n"
                    + "WHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + new.Montant WHERE `Client_Code` = NEW.`FC_Code`;\n"
                    + "WHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - new.Montant WHERE `Client_Code` = NEW.`FC_Code`;\n"
                    + "WHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + new.Montant WHERE `Client_Code` = NEW.`FC_Code`;"
                    + "END CASE;"
                    + " ELSE "
                    + "     IF (NEW.Type_mvts = 'E' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN "
                    + "CASE "
                    + "             WHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - new.Montant WHERE `Code` = NEW.`FC_Code`;\n"
                    + "WHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + new.Montant WHERE `Code` = NEW.`FC_Code`;\n"
                    + "WHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - new.Montant WHERE `Code` = NEW.`FC_Code`;\n"
                    + "WHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + new.Montant WHERE `Code` = NEW.`FC_Code`; "
                    + "END CASE;"
                    + "    END IF;"
                    + "END IF;");
            
            // Reverses the insert trigger from the old row, so inserting and then deleting a
            // reglement row leaves the balance unchanged.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`CF_Regl_Cas_DELETE` \n"
                    + "AFTER DELETE ON " + db_name + ".`reglement`\n FOR EACH ROW \n"
                    + "IF (old.Type_mvts = 'S' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN "
                    + "     CASE "
                    + " WHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + old.Montant WHERE `Client_Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - old.Montant WHERE `Client_Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + old.Montant WHERE `Client_Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - old.Montant WHERE `Client_Code` = old.`FC_Code`;    "
                    + " END CASE;"
                    + "ELSE "
                    + "     IF (old.Type_mvts = 'E' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN    "
                    + "     CASE "
                    + "             WHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + old.Montant WHERE `Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - old.Montant WHERE `Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + old.Montant WHERE `Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - old.Montant WHERE `Code` = old.`FC_Code`; "
                    + "        END CASE;"
                    + "     END IF;"
                    + "END IF;");
            
            
            // Runs only when Montant changes. It moves the balance by old minus new on the party
            // named in the old FC_Code, choosing the branch from the old Type_mvts and type_bon:
            // an 'S' F row going from 100 to 60 raises Solde_FC by 40. A change of FC_Code alone
            // moves no balance.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`CF_Regl_Cas_UPDATE` AFTER UPDATE ON " + db_name + ".`reglement`\n "
                    + "FOR EACH ROW \n "
                    + "\n"
                    + " IF(new.Montant != old.Montant) THEN\n"
                    + "IF (old.Type_mvts = 'S' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN "
                    + " CASE "
                    + "    WHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + old.Montant - new.Montant WHERE `Client_Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - old.Montant + new.Montant WHERE `Client_Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + old.Montant - new.Montant WHERE `Client_Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - old.Montant + new.Montant WHERE `Client_Code` = old.`FC_Code`;"
                    + "END CASE;"
                    + "ELSE"
                    + "     IF (old.Type_mvts = 'E' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN"
                    + "          CASE  "
                    + "WHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + old.Montant - new.Montant WHERE `Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - old.Montant + new.Montant WHERE `Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + old.Montant - new.Montant WHERE `Code` = old.`FC_Code`;\n"
                    + "WHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - old.Montant + new.Montant WHERE `Code` = old.`FC_Code`;"
                    + "         END CASE;"
                    + "     END IF;"
                    + "END IF; "
                    + "END IF "
                    + "");
            // A new document header raises the party's balance by its TTC for F and BL, and lowers
            // it for FA and BA; the party is a client for 'S' and a supplier for 'E'. The
            // reglement triggers then lower the balance as payments arrive, so an F of 1000 paid
            // 400 leaves Solde_FC up 600 in total.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`FC_Sold_Cas_Insert_Bon` \n"
                            + "AFTER INSERT ON " + db_name + ".`entete_mvts`\n "
                            + "FOR EACH ROW \n "
                            + "IF (new.type_mvt = 'S' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN\n"
                            + "\tCASE\n"
                            + "\t\tWHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + new.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                            + "\t\tWHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - new.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                            + "\t\tWHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + new.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                            + "\t\tWHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - new.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                            + "\tEND CASE;\n"
                            + "ELSE\n"
                            + "\tIF (new.type_mvt = 'E' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA'  )) THEN\n"
                            + "\t\tCASE\n"
                            + "\t\t\tWHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + new.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                            + "\t\t\tWHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - new.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                            + "\t\t\tWHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + new.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                            + "\t\t\tWHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - new.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                            + "\t\tEND CASE;\n"
                            + "    END IF;\n"
                            + "END IF");
            
            // Takes the header's TTC back off, the exact reverse of the insert trigger, using the
            // deleted row's Code_FC.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`FC_Sold_Cas_Delete_Bon` \n"
                    + "AFTER DELETE ON " + db_name + ".`entete_mvts`\n "
                    + "FOR EACH ROW \n "
                    + "IF (old.type_mvt = 'S' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN\n"
                            + "\tCASE\n"
                            + "\t\tWHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - old.TTC WHERE `Client_Code` = old.`Code_FC`;\n"
                            + "\t\tWHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + old.TTC WHERE `Client_Code` = old.`Code_FC`;\n"
                            + "\t\tWHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - old.TTC WHERE `Client_Code` = old.`Code_FC`;\n"
                            + "\t\tWHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + old.TTC WHERE `Client_Code` = old.`Code_FC`;\n"
                            + "\tEND CASE;\n"
                            + "ELSE\n"
                            + "\tIF (old.type_mvt = 'E' and (old.type_bon = 'F' OR old.type_bon = 'FA' OR old.type_bon = 'BL' OR old.type_bon = 'BA' )) THEN\n"
                            + "\t\tCASE\n"
                            + "\t\t\tWHEN old.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - old.TTC WHERE `Code` = old.`Code_FC`;\n"
                            + "\t\t\tWHEN old.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + old.TTC WHERE `Code` = old.`Code_FC`;\n"
                            + "\t\t\tWHEN old.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - old.TTC WHERE `Code` = old.`Code_FC`;\n"
                            + "\t\t\tWHEN old.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + old.TTC WHERE `Code` = old.`Code_FC`;\n"
                            + "\t\tEND CASE;\n"
                            + "    END IF;\n"
                            + "END IF");
            
            // The TTC block is skipped when code_fc also changes, so then only the code_fc block
            // runs. A TTC change moves only the difference onto the party in NEW.Code_FC: an
            // 'F' going from 1000 to 1200 adds 200 to Solde_FC, and an 'FA' with the same change
            // removes 200. A code_fc change takes the old TTC off the old party and puts the new
            // TTC on the new one. Each of those branches holds two statements, so each is wrapped
            // in BEGIN ... END. The branch is picked from the new type_mvt and type_bon. A NULL on
            // either side of != makes the test NULL, so a change to or from a NULL TTC or code_fc
            // adjusts nothing. This body needs BEGIN ... END because it holds two IF statements,
            // while the insert and delete triggers on this table are single statements.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`FC_Sold_Cas_Update_Bon` \n"
                    + "AFTER UPDATE ON " + db_name + ".`entete_mvts`\n "
                    + "FOR EACH ROW  \n"
                    + "BEGIN\n"
                    + "\n"
                    + "if (old.TTC != new.TTC AND (old.code_fc != new.code_fc) IS NOT TRUE) THEN \n"
                    + "\tIF (new.type_mvt = 'S' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN\n"
                    + "\t\tCASE\n"
                    + "\t\t\tWHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + new.TTC - old.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                    + "\t\t\tWHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - new.TTC + old.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                    + "\t\t\tWHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + new.TTC - old.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                    + "\t\t\tWHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - new.TTC + old.TTC WHERE `Client_Code` = NEW.`Code_FC`;\n"
                    + "\t\tEND CASE;\n"
                    + "\t\n"
                    + "\tELSE\n"
                    + "\t\tIF (new.type_mvt = 'E' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN\n"
                    + "\t\t\tCASE\n"
                    + "\t\t\t\tWHEN new.type_bon = 'F' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + new.TTC - old.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                    + "\t\t\t\tWHEN new.type_bon = 'FA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - new.TTC + old.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                    + "\t\t\t\tWHEN new.type_bon = 'BL' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + new.TTC - old.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                    + "\t\t\t\tWHEN new.type_bon = 'BA' THEN UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - new.TTC + old.TTC WHERE `Code` = NEW.`Code_FC`;\n"
                    + "\t\t\tEND CASE;\n"
                    + "\t\tEND IF;\n"
                    + "\tEND IF;\n"
                    + "END IF;\n"
                    + "\n"
                    + "if(old.code_fc != new.code_fc)THEN\n"
                    + "\tIF (new.type_mvt = 'S' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN\n"
                    + "\t\tCASE\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'F' THEN   begin "
                                    + " UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - old.TTC WHERE `Client_Code` = old.`Code_FC`;\n\t\t\t"
                                    + " UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + new.TTC WHERE `Client_Code` = new.`Code_FC`;end  ; \n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'FA' THEN Begin  UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` + old.TTC WHERE `Client_Code` = old.`Code_FC`;\n\t\t\t"
                    + " UPDATE " + db_name + ".`client` SET `Solde_FC` = `Solde_FC` - new.TTC WHERE `Client_Code` = new.`Code_FC`; end  ; \n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'BL' THEN begin UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - old.TTC WHERE `Client_Code` = old.`Code_FC`;\n\t\t\t"
                    + " UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + new.TTC WHERE `Client_Code` = new.`Code_FC`; end; \n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'BA' THEN begin UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` + old.TTC WHERE `Client_Code` = old.`Code_FC`;\n\t\t\t"
                    + " UPDATE " + db_name + ".`client` SET `Solde_BL` = `Solde_BL` - new.TTC WHERE `Client_Code` = new.`Code_FC`;  end; \n"
                    + "\t\t\t\n"
                    + "\t\tEND CASE;\n"
                    + "\t\n"
                    + "\tELSE\n"
                    + "\t\tIF (new.type_mvt = 'E' and (new.type_bon = 'F' OR new.type_bon = 'FA' OR new.type_bon = 'BL' OR new.type_bon = 'BA' )) THEN\n"
                    + "\t\t\tCASE\n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'F' THEN begin UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - old.TTC WHERE `Code` = old.`Code_FC`;\n\t\t\t"
                                                                    + " UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + new.TTC WHERE `Code` = new.`Code_FC`; end ; \n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'FA' THEN begin UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` + old.TTC WHERE `Code` = old.`Code_FC`;\n\t\t\t"
                                                                    + " UPDATE " + db_name + ".`fournisseur` SET `Solde_FC` = `Solde_FC` - new.TTC WHERE `Code` = new.`Code_FC`; end ; \n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'BL' THEN begin UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - old.TTC WHERE `Code` = old.`Code_FC`;\n\t\t\t"
                                                                    + " UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + new.TTC WHERE `Code` = new.`Code_FC`; end  ; \n"
                    + "\t\t\t\n"
                    + "\t\t\tWHEN new.type_bon = 'BA' THEN begin  UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` + old.TTC WHERE `Code` = old.`Code_FC`;\n\t\t\t"
                                                                    + " UPDATE " + db_name + ".`fournisseur` SET `Solde_BL` = `Solde_BL` - new.TTC WHERE `Code` = new.`Code_FC`; end  ; \n"
                    + "\t\t\t\n"
                    + "\t\t\n"
                    + "\t\t\t\n"
                    + "\t\t\tEND CASE;\n"
                    + "\t\tEND IF;\n"
                    + "\tEND IF;\n"
                    + "END IF;\n"
                    + "\n"
                    + "END; ");

            
            // Reached only when every DROP and CREATE call ran without throwing.
            return 1;
        }catch (Exception e) {
            // The first failing statement lands here. Triggers created before it remain in the
            // schema, so -1 means the set may be incomplete.
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        }finally{
            // Runs on every path, including when the caller passed st in, so a supplied statement
            // always comes back closed.
            if (st != null) {
            try {
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        }
        
    }

    /**
     * Rewrites uc, colis and vrac of every detail_mvts line from its product's packing factor,
     * which is the Facture of the conditionnement reached through produit_conditionnement; a
     * missing or '0' factor counts as 1. colis is the whole number of packs and vrac the
     * remainder, both signed like Quantite: -25 with a factor of 12 gives colis -2 and vrac -1.
     * Returns the number of rows changed, or -1 after an error.
     */
    @Override
	public int Recalcuer_Quantite(String machine, String db_name) throws RemoteException {

		// rep changes only when executeUpdate returns, so any earlier failure leaves -1 as the
		// result.
		int rep = -1;
		Statement st = null;
		try {
			db_name = quoteIdentifier(db_name);
			st = stub.getCnx2(machine).createStatement();
			// The left outer join keeps lines whose product has no packing entry. For them tmp.uc
			// is NULL and the IFNULL chains yield 1, so colis equals the truncated quantity and
			// vrac is 0 for a whole quantity.
			rep = st.executeUpdate("update " + db_name + ". detail_mvts as d\n"
					+ "left outer  join (SELECT `Connditionnement_Code` as code ,`Produit_Code` , ifnull(if(facture='0','1',facture),'1') as uc\n"
					+ "FROM " + db_name + ". `produit_conditionnement` as p \n" + "inner join  " + db_name
					+ ".  conditionnement as c on c.code = p.`Connditionnement_Code` ) as tmp\n"
					+ "on tmp.`Produit_Code` = d.`Produit_Code`\n" + "set d.uc= ifnull(if(tmp.uc='0','1',tmp.uc),'1') ,\n"
					+ "d.colis= if(d.quantite<0,-TRUNCATE((abs(d.quantite) / ifnull(if(tmp.uc='0','1',tmp.uc),'1') ) ,0 ) ,\n"
					+ "TRUNCATE((abs(d.quantite) / ifnull(if(tmp.uc='0','1',tmp.uc),'1') ) ,0 )) ,  vrac =if(d.quantite<0, -(abs(d.quantite)%ifnull(if(tmp.uc='0','1',tmp.uc),'1'))"
					+ ",(abs(d.quantite)%ifnull(if(tmp.uc='0','1',tmp.uc),'1'))) ");

		} catch (Exception e) {
			// The error is reported and swallowed; the caller sees only rep.
			this.outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					this.outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return rep;

	}

    /**
     * Runs the SQL text in req exactly as the caller sent it, with no schema quoting, and returns
     * its update count, or -1 when it fails. JDBC rejects through executeUpdate a statement that
     * produces a result set, so req must be a data change or DDL statement.
     */
    @Override
	public int Recalcul_Prix_Promo(String machine, String req) throws RemoteException {

		int res = -1;
		Statement st = null;

		try {

			st = stub.getCnx2(machine).createStatement();
			res = st.executeUpdate(req);

		} catch (Exception e) {
			this.outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					this.outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return res;

	}

    /**
     * Creates the product and lot rows that movements refer to but the master tables lack. rep
     * holds the count of the last insert that succeeded, or -1 if none did.
     */
    @Override
	public int ADD_Prod_Lot(String machine, String db_name) throws RemoteException {
		int rep = -1;
		Statement st = null;
		try {
			db_name = quoteIdentifier(db_name);
			st = stub.getCnx2(machine).createStatement();
			// Collects product codes found in detail_mvts, trensfert or inventaire_debut that have
			// no produit row. UNION removes repeated (code, lot) pairs across the three sources,
			// and GROUP BY prod leaves one row per code, so a code seen with two lots is inserted
			// once. lot is 1 when the kept row's lot is not empty.
			rep = st.executeUpdate("insert into " + db_name + ".produit(code, lot )\n" + "\n"
					+ "SELECT tmp.prod as prod, if(tmp.lot!='',1,0) as lot   FROM\n" + "(SELECT distinct (produit_code) as prod , d.lot as lot\n"
					+ "FROM " + db_name + ".`detail_mvts` as d\n" + "left  outer join " + db_name
					+ ".produit as p on d.produit_code= p.code\n" + "WHERE p.code is null\n" + "union \n"
					+ "SELECT distinct (produit_code) as prod , t.lot as lot\n" + "FROM " + db_name
					+ ".`trensfert` as t\n" + "left  outer join " + db_name + ".produit as p on t.produit_code= p.code\n"
					+ "WHERE p.code is null\n" + "union\n" + "SELECT DISTINCT (produit_code )as prod, t.lot as lot\n"
					+ "FROM  " + db_name + ".`inventaire_debut` AS t\n" + "LEFT OUTER JOIN " + db_name
					+ ".produit AS p ON t.produit_code = p.code\n" + "WHERE p.code IS NULL ) AS tmp\n" + "group by prod");
			// Adds each (product, lot) pair with a non-empty lot that lots lacks; the IS NULL
			// tests on the left joins keep only pairs not yet present. A second run of the method
			// therefore inserts nothing in either table.
			rep = st.executeUpdate("INSERT INTO " + db_name + ".`lots`(`Produit_Code`, `Lot`) \n" + "\n" + "SELECT tmp.prod, tmp.lot FROM(\n"
					+ "SELECT distinct(d.produit_code) as prod, d.lot as lot\n" + "FROM " + db_name + ".`detail_mvts` as d\n"
					+ "left  outer join " + db_name + ".lots as l on d.produit_code= l.produit_code and d.lot = l.lot\n"
					+ "WHERE l.produit_code  is null and l.lot is null and d.lot != ''\n" + "\n" + "UNION\n" + "\n"
					+ "SELECT distinct(t.produit_code) as prod, t.lot as lot\n" + "FROM " + db_name + ".`trensfert` as t\n"
					+ "left  outer join " + db_name + ".lots as l on t.produit_code=l.produit_code and l.lot = t.lot\n"
					+ "WHERE l.produit_code  is null and l.lot is null and t.lot != ''\n" + "\n" + "UNION \n" + "\n"
					+ "SELECT distinct(i.produit_code) as prod, i.lot as lot\n" + "FROM " + db_name + ".`inventaire_debut` AS i\n"
					+ "left  outer join " + db_name + ".lots as l on i.produit_code=l.produit_code and l.lot = i.lot\n"
					+ "WHERE l.produit_code  is null and l.lot is null and i.lot != ''\n" + ") AS tmp\n" + "Group BY prod, lot");
		} catch (Exception e) {
			this.outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					this.outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return rep;
	}

       	// *************** Recalculer produit**********//
    @Override
    public int Recalculer(String machine, String BD, Objet_Parametrage para) throws RemoteException {

        // Rebuilds the cost history. trensfert rows other than 'T' are deleted and recreated from
        // detail_mvts in date order. Each run of consecutive lines sharing document, type, bon,
        // product and lot becomes one row carrying the group's quantity, its average price and a
        // running weighted cost kept per product and lot in lis. The cost is also written back
        // onto the detail lines, 'T' rows then take the latest entry cost, and setValeurDetailMvts
        // recomputes valeur. res stays 1 unless something throws.
        int res = 1;
        // Used only for the batched trensfert inserts, so the inserts do not disturb the cursor of
        // st_2's result sets.
        Statement st_1 = null;
        // Scrollable and updatable, because the main loop steps back with previous and absolute
        // and writes Cmp, prix and valeur into the current row through updateRow.
        Statement st_2 = null;
        List<DetailMouvement> lis = null;
        PreparedStatement preparedStatement = null;
      
        try {

            st_1 = stub.getCnx2(machine).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY );
            st_2 = stub.getCnx2(machine).createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE );
           
            System.err.println("=== start " + new Date().toLocaleString()+ "=====" +Calendar.getInstance().get(Calendar.MILLISECOND)  );
              // Read once for the run. When true, stock-out lines of bon 'BS' get their price
              // replaced by the cost.
              boolean update_prix = para.getParametrage().isUpdate_prix_cmp_reclcule();
              // The unquoted name is kept for get_inventaire and setValeurDetailMvts, which quote
              // it themselves; handing them BD would double the backticks.
              String rawBD = BD;
              BD = quoteIdentifier(BD);
              // Clears the rows this run regenerates but keeps rows of type 'T', which the second
              // phase reprices. When Produit_Cas_Delete_Trensfert is installed, each deleted row
              // also moves product stock.
              st_2.executeUpdate("DELETE FROM " + BD + ".trensfert WHERE Type_mouv != 'T' ");

            // detail des mvms
            String Sql = "select *    \n"
                    + "from  " + BD + ".detail_mvts as d  where type_mvt !='A'  and type_mvt !='V' \n"
                    + "order by  D.date asc ,d. Type_mvt  asc ,d. type_bon  asc ,D.Entete_mvts_Code asc, D.Produit_Code asc ,D.lot ";

            System.err.println(" sql " + Sql);

            //  preparedStatement
            String select = " select magasin_code from " + BD + " .entete_mvts where code = ?  and type_mvt= ?  and type_bon= ?   ";
            // Looks up a document header's store from its three key parts; a group whose header is
            // not found is booked to store '01' further down.
            preparedStatement = stub.getCnx2(machine).prepareStatement(select);

            // Starts the running cost and stock of each product and lot from the opening
            // inventory. Later groups read from this list and write back into it.
            lis = get_inventaire(machine, rawBD);
           
            
            // Keys of the form 'document bon' for the entry documents met so far; their count
            // gives num_entree.
            List<String> list = new ArrayList<String>();
            // The order by date, then type, bon, document, product and lot puts all lines that
            // merge into one trensfert row next to each other, which the grouping loop depends on.
            ResultSet rs = st_2.executeQuery(Sql);
            
            ResultSet rs_s = null ;
            
            
            // One-based number of the row under the cursor, kept in step with it so that
            // rs.absolute(i) can return to the last row of a group.
            int i= 0 ;
             // Running totals of the current group: quntite is the summed quantity and somme the
             // summed quantity times price.
             double quntite = 0.0;
            double somme  =0.0;
              String insert_trensfert = "";
						// Each pass handles one group starting at the current row and leaves the
						// cursor on the group's last row, so rs.next() moves to the first line of
						// the next group.
						while (rs.next()) {
                                                    i++;
                                                  DetailMouvement d = new DetailMouvement();
                                                    d.setCodeMvt(rs.getString("Entete_mvts_Code"));
                                                    d.setTypeM(rs.getString("Type_mvt"));
                                                    d.setTypeB(rs.getString("type_bon"));
                                                    d.setQuantite(rs.getDouble("quantite"));
                                                    d.setDate(rs.getString("date"));
                                                    d.setPrix(rs.getDouble("prix"));
                                                    // Product code and lot are lowercased, as
                                                    // get_inventaire does with its entries, so both
                                                    // sides are compared in the same case.
                                                    d.setCodeProduit(rs.getString("produit_code").toLowerCase().trim());
                                                   
                                                    d.setLot(outil.getString(rs.getString("lot")).toLowerCase().trim());
                                                    d.setTypeMvtRef(outil.getString(rs.getString("Type_Mvt_ref")));
                                                    d.setTaxeProduit(rs.getString("Taxe_produit"));
                                                    d.setValeur(rs.getDouble("valeur"));
                                                    
                                                    // liste des mvmts
                                                    int num_entree  = 0 ;
                                                    
                                                    // recuperer le numero d'entree 
                                                     if (rs.getString("Type_mvt").equals("E"))
                                                   {
                                                       // si existe
                                                   	if(!list.contains(rs.getString("Entete_mvts_Code") + " " + rs.getString("type_bon")))
                                                   		{
                                                           // Lines of one document sit together in the order,
                                                           // and list.size() does not grow between them. Later
                                                           // groups of the same entry document therefore reuse
                                                           // its number, and the first entry document gets 1.
                                                           // Lines that are not 'E' keep num_entree 0.
                                                           list.add(rs.getString("Entete_mvts_Code") + " " + rs.getString("type_bon"));
                                                   		}
                                                          num_entree=list.size();
                                                   
                                                   }  
                                                    
                                                    // EXISTE DANS LA LISTE
                                                   double cmp  =0.0;
                                                   double stock = 0 ;
                                                   // indexOf relies on DetailMouvement.equals to find
                                                   // the running entry for this line. A result of -1
                                                   // means no opening stock or earlier group was
                                                   // recorded, so cmp and stock start from 0.
                                                   int index  = lis.indexOf(d);
                                                   if (index != -1)
                                                   {
                                                         cmp = lis.get(index).getCmp();
                                                         stock = lis.get(index).getStock();
                                                   
                                                   }
                                                   
                                                    // The group's totals start from this row; the inner
                                                    // loop adds the following rows for as long as all
                                                    // five keys match.
                                                    quntite = d.getQuantite();
                                                    somme = d.getQuantite() * d.getPrix();
                                                    int pos = 0;
                                                    // Reading ahead moves the cursor off this row. It is
                                                    // brought back with previous before any column is
                                                    // updated.
                                                    if (rs.next()) {
                                                        boolean has_next = true;
                                                        // Keys are compared with the row now under the
                                                        // cursor. has_next stops the loop at the end of rs,
                                                        // where reading columns would fail.
                                                        while (has_next && d.getCodeMvt().equals(rs.getString("Entete_mvts_Code")) && d.getTypeM().equals(rs.getString("type_mvt")) && d.getTypeB().equals(rs.getString("type_bon"))
                                                                && d.getCodeProduit().equals(outil.getString(rs.getString("produit_code")).toLowerCase())
                                                                && d.getLot().equals(outil.getString(rs.getString("lot")).toLowerCase())) {

                                                            // Example: lines of 10 at 5 and 30 at 7 give quntite
                                                            // 40 and somme 260, so the group price set below is
                                                            // 6.5.
                                                            quntite += rs.getDouble("Quantite");
                                                            somme += rs.getDouble("Quantite") * rs.getDouble("prix");
                                                            has_next = rs.next();
                                                            pos++;
                                                        }

                                                        // pos counts the rows read after the first. A group
                                                        // of three ends the loop with pos 2, and this step
                                                        // makes it 3, the full group size. A single row
                                                        // keeps pos 0 and is written by the pos == 0 branch.
                                                        if (pos != 0) {
                                                            pos++;
                                                        }
                                                    }
                                                    
                                                    
                                                    
                                                    
                                                    // tester si la facture non destocke
                                                    boolean fact_non_destock_pas = false;
                                                    // Invoice types F, FA and FAI can be left out of the
                                                    // recomputation by settings: Fact_Non_Destock_S for
                                                    // entries and Fact_Non_Destock for stock-outs, each
                                                    // when set to "Oui".
                                                    if (d.getTypeB().equals("F") || d.getTypeB().equals("FA") || d.getTypeB().equals("FAI") ) {
													if (d.getTypeM().equals("E")) {
                            //                     factuer fournisseur
                                                                            if (para.getParametrage().getFact_Non_Destock_S().equals("Oui")) {
                                                                                fact_non_destock_pas = true;
                                                                            }
														
													} else if (d.getTypeM().equals("S")) {
                                    //                                factuer client
														
														if (para.getParametrage().getFact_Non_Destock().equals("Oui"))// non destocke
														{
                                                                                    fact_non_destock_pas = true;
														}
													}
                                                    }

                                                  // recalcule le prix moyen
												boolean insert = false;
										
												// BL ESCANS OU INV
												// ,F,FA.FAI
												// !,A,V

												if (d.getTypeB().equalsIgnoreCase("F") || d.getTypeB().equalsIgnoreCase("FA") || d.getTypeB().equalsIgnoreCase("FAI") ) {
							// facture reçu
													if (!fact_non_destock_pas) {
														// non cliquer

														if (d.getTypeMvtRef().trim().equalsIgnoreCase("A")
																|| d.getTypeMvtRef().trim().equalsIgnoreCase("V")
																|| d.getTypeMvtRef().trim().equals(""))
														{
															// ************************** RECALCUL ***************************************************// 
                                                                            
															insert = true;

														}

													}

												} else {

                                                
													// Outside the invoice types, a group is recomputed
													// when its Type_Mvt_ref is 'A', 'V' or empty, in any
													// letter case. Invoices pass the same test only when
													// the settings above did not exclude them.
													if (d.getTypeMvtRef().trim().equalsIgnoreCase("A")
															|| d.getTypeMvtRef().trim().equalsIgnoreCase("V")
															|| d.getTypeMvtRef().trim().equalsIgnoreCase("")) {
														insert = true;
													}

												}

												// facture et bl escan il ne doit pas etre non stocke  --
												if (insert) {

                                                                                // Feeds the whole group to calculer_cmp at once: an
                                                                                // entry blends the group's amount into the running
                                                                                // cost, and a stock-out only lowers the stock.
                                                                                Objet oo = calculer_cmp(d.getTypeM(), quntite, somme, cmp, stock);
                                                                                d.setCmp(oo.getMont1());

                                                                                d.setStock(oo.getMont3());

      
                                                } else {
                                                                // Groups left out keep the running values unchanged.
                                                                // insert stays false for them, so no trensfert row
                                                                // is made.
                                                                d.setCmp(cmp);
                                                                d.setStock(stock);

                                                }
               
// cal prix
                if (quntite != 0) {
                    // Average price of the group. With a total quantity of zero, somme itself is
                    // kept as the price.
                    d.setPrix(somme / quntite);
                } else {
                    d.setPrix(somme);
                }   

                // prix =  cmp / prix_manuel 
                if (update_prix )
                                  {
                // Uses cmp, the running cost from before this group, for 'BS' stock-out lines.
                if (d.getTypeM().equals("S") && d.getTypeB().equals("BS")) {

                      d.setPrix(cmp);

                }

                 }
                 // Margin pricing for sale invoices applies when the setting is on, marge1 is not
                 // zero and Prix_Vente is 'CMP'. The price becomes cost plus marge1 percent, so
                 // cost 80 at 25 gives 100. This price replaces the averaged one both in the
                 // detail rows and in the trensfert row.
                 if (d.getTypeM().equals("S") && d.getTypeB().equals("F")  && para.getParametrage().isRecalculerPrixDeVenteSelonMarge() &&  outil.Conversion(para.getParametrage().getMarge1()) != 0 && para.getParametrage().getPrix_Vente().equalsIgnoreCase("CMP"))
                                  {
                                                      d.setPrix(cmp + ((cmp  *outil.Conversion(para.getParametrage().getMarge1())) / 100)  ) ;
                                  
                                  }
       
                 // le dernier element

                                        rs.previous();

                                        // rs.previous() above put the cursor back on the group's
                                        // last row, whether the look-ahead had landed on the next
                                        // group or past the end of rs. A single-row group is
                                        // written here in place.
                                        if (pos == 0) {
                    // Cmp is written on every line, whether or not its group was recomputed.
                    rs.updateDouble("Cmp", d.getCmp());
                    if (update_prix )
                                  {
                    if (d.getTypeM().equals("S") && d.getTypeB().equals("BS")) {

                           
                                    // Uses d.getCmp(), the value calculer_cmp returned. For an 'S'
                                    // line, that value keeps the earlier cost.
                                    rs.updateDouble("prix", d.getCmp());
                    
                   }
                   
                    } 
                    
                     if (d.getTypeM().equals("S") && d.getTypeB().equals("F")  && para.getParametrage().isRecalculerPrixDeVenteSelonMarge() &&  outil.Conversion(para.getParametrage().getMarge1()) != 0 && para.getParametrage().getPrix_Vente().equalsIgnoreCase("CMP"))
                                  {
                                                                  
                           
                                    rs.updateDouble("prix", d.getPrix());
                   
                                  
                    }
                    
                    // ma3roufa taw
                    rs.updateDouble("valeur",  Math.abs(d.getValeur())     );
                    // updateRow sends the changed columns to detail_mvts at once. prix changes
                    // only under the 'BS' and margin rules; otherwise the stored price stays.
                    rs.updateRow();
                } else {
                    // Walks the group backwards from its last row, writing the same values on each
                    // row and stepping back except after the final write, so the cursor ends on
                    // the group's first row.
                    for (int j = 0; j < pos; j++) {
                        rs.updateDouble("Cmp", d.getCmp());
                        if (update_prix )
                                  {
                    if (d.getTypeM().equals("S") && d.getTypeB().equals("BS")) {

                           
                                    rs.updateDouble("prix", d.getCmp());
                    
                   }
                   
                    }
                   if (d.getTypeM().equals("S") && d.getTypeB().equals("F")  && para.getParametrage().isRecalculerPrixDeVenteSelonMarge() &&  outil.Conversion(para.getParametrage().getMarge1()) != 0 && para.getParametrage().getPrix_Vente().equalsIgnoreCase("CMP"))
                                  {
                                                                  
                           
                                    rs.updateDouble("prix", d.getPrix());
                   
                                  
                    }
				
						
	// mise a jour prix modifie avec cmp
						// mise a jour
						// ma3roufa taw
						rs.updateDouble("valeur", Math.abs(d.getValeur()));

						// Each row of the group receives the valeur of the group's first line,
						// made positive. setValeurDetailMvts later recomputes valeur when
						// CalculerPrixAPartirValeur is off.
						rs.updateRow();
						if (j != pos - 1)
							rs.previous();
					} // end for

					// Moves i from the first row's number to the last row's number. A first row of
					// 5 with pos 3 gives 7, and absolute(7) lets the outer rs.next() reach row 8,
					// the first row of the next group.
					i = i + pos - 1;

					rs.absolute(i);
				}

			
				System.out.println("insert " + insert + " d.getCodeMvt() " + d.getCodeMvt() + " d.getTypeM() " + d.getTypeM() + " d.getTypeB() " + d.getTypeB() ) ;
								// Each recomputed group becomes exactly one trensfert row.
								if (insert) {

									preparedStatement.setString(1, d.getCodeMvt());
									preparedStatement.setString(2, d.getTypeM());
									preparedStatement.setString(3, d.getTypeB());

									// One lookup is made per group. Executing the statement again
									// closes its previous result set, as JDBC does for any
									// statement.
									rs_s = preparedStatement.executeQuery();

									String maga = "01";
									// Several headers with the same key would still give a single
									// store, since only the first row is read.
									if (rs_s.next()) {
										maga = rs_s.getString("magasin_code");

									}
									
                                                        if (!insert_trensfert.equals("")) {
                                                            insert_trensfert = insert_trensfert + ", ";
                                                        }
                                                        // Every value is a quoted literal in column order.
                                                        // Id_Trensfert takes the document code, followed by
                                                        // type, bon, the lowercased product and lot, an
                                                        // empty source store, the destination store and the
                                                        // group quantity. Then come the cost, the date, two
                                                        // zero quantities, an empty Ref, the averaged price
                                                        // and num_entree.
                                                        insert_trensfert = insert_trensfert + "('" + d.getCodeMvt() + "' ,'" + d.getTypeM() + "','" + d.getTypeB()
                                                                + "' ,'" + d.getCodeProduit() + "','" + d.getLot() + "' ,'' ,'" + maga + "' ,'" + quntite + "' ,'" + d.getCmp() + "'  ,'"
                                                                + d.getDate() + "' ,'0' ,'0', '', '" + d.getPrix() + "', '" + num_entree  + "' )";

								}

												// Carries the new cost and stock forward, so the
												// next group of this product and lot starts from
												// them. A pair met for the first time is added with
												// this group's values.
												if (index != -1) {

													lis.get(index).setCmp(d.getCmp());
													lis.get(index).setStock(d.getStock());
												} else {

													lis.add(d);
												}
												
                                                                                                // Sends the pending values as one multi-row INSERT
                                                                                                // when i is a multiple of 1000. Because i jumps by a
                                                                                                // whole group, a multiple can be passed over; the
                                                                                                // pending text then keeps growing until a later hit
                                                                                                // or the final flush.
                                                                                                if (i % 1000 == 0 && !insert_trensfert.trim().equals("")) {
												System.out.println("INSERT INTO " + BD
																+ ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																+ insert_trensfert);
												// When Produit_Cas_Insert_Trensfert is installed,
												// each inserted row also updates stock, cost and
												// possibly prices of its product.
												st_1.executeUpdate(
														"INSERT INTO " + BD + ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																+ insert_trensfert);
                                                                                                insert_trensfert = "";																
											}					
										
                                                }
												
												// Inserts whatever is left after the loop. An empty
												// buffer means every group was already flushed, or
												// none qualified.
												if (!insert_trensfert.trim().equals("")) {

													System.out.println(
															"INSERT INTO " + BD + ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																	+ insert_trensfert);
													st_1.executeUpdate(
															"INSERT INTO " + BD + ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																	+ insert_trensfert);
												}
                                            
                // The first phase's result sets are closed before rs is reused for the 'T' rows.
                if (rs != null ) rs.close() ;
                 if (rs_s != null ) rs_s.close() ;
                 
                   // Second phase: transfer rows, oldest first, are repriced now that the rebuilt
                   // entry rows exist.
                   String sql = " select * from  " + BD + " .trensfert WHERE Type_mouv = 'T' order by  date asc ,id_trensfert asc, Produit_Code asc ,lot ";
               rs = st_2.executeQuery(sql);
                String code_produit = "";
                String lot = "";
                String date = "";
                double cmp = 0;
				// The cost of a transfer is the cmp of the latest 'E' row of the same product and
				// lot dated on or before it, with ties broken by the highest Id_Trensfert. Failing
				// that, it is the average opening price of that pair, else 0.
				select  = "select ifnull(ifnull((select cmp from " + BD + ".trensfert where `Type_mouv`='E' and `Produit_Code`=? and `lot`= ? and date <= ?  order by date desc , Id_Trensfert desc limit 1 ) ,(select  avg(prix) from "
									+ BD + ".inventaire_debut where `Produit_Code`=? and `lot`=? \n"
									+ "group by `Produit_Code`,`lot`)),0) as cmp ";
				// The header lookup is no longer needed. Closing it before the reassignment leaves
				// one prepared statement open, which finally closes.
				preparedStatement.close();
				preparedStatement = stub.getCnx2(machine).prepareStatement(select);

                while (rs.next()) {
                    
                    
                    code_produit = rs.getString("produit_code");
                    lot = rs.getString("lot");
                    date = rs.getString("date");
                    
									// Parameters 1 to 3 serve the 'E' lookup and parameters 4 and
									// 5 serve the inventory fallback, so product and lot are bound
									// twice.
									preparedStatement.setString(1, code_produit);
									preparedStatement.setString(2, lot);
									preparedStatement.setString(3, date);
									preparedStatement.setString(4, code_produit);
									preparedStatement.setString(5, lot);

                    rs_s = preparedStatement.executeQuery();

                   
                    // Reset for each row, so a transfer without any match gets 0 and not the
                    // previous row's cost.
                    cmp = 0;
                    if (rs_s.next()) {
                       
                        cmp = rs_s.getDouble("cmp");

                    }
                     // Both cmp and prix of the transfer row take the cost. When
                     // Produit_Cas_Update_Trensfert is installed, a changed cmp fires it for the
                     // product.
                     rs.updateDouble("cmp", cmp);
                    rs.updateDouble("prix", cmp);
                   
                    rs.updateRow();

                }
                
                
        // Receives the raw schema name. It recomputes valeur from the stored quantity and price,
        // overwriting what the first phase wrote, unless CalculerPrixAPartirValeur is set.
        setValeurDetailMvts(machine, rawBD, para.getParametrage() );
                 if (rs != null ) rs.close() ;
                 if (rs_s != null ) rs_s.close() ;

            System.err.println("=== fin 1111 === " + new Date().toLocaleString() + "=====" + Calendar.getInstance().get(Calendar.MILLISECOND));

        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            // Any exception abandons the run at the point reached. Statements already executed are
            // not undone, as this method issues no rollback.
            res = -1;
        } finally {
            try {
                if (st_1 != null) {
                    st_1.close();
                }
                if (st_2 != null) {
                    st_2.close();
                }
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }
	/**
	 * Used by Regler_Solde to write the recomputed balances of a client or supplier; it is created
	 * once per instance of this class.
	 */
	Achat_Vente_Impl stub_achat=new Achat_Vente_Impl();
/***************************************************************************************************/	
	@Override
	public int Recalculer_produit(String machine,String Code,String Lot,String NB,Objet_Parametrage parametrage)throws RemoteException
	{
		// Recomputes one product and lot through SaveBonOptimiser. getCmp returns an InfoCmp for
		// Code and Lot under NB with type "I", that InfoCmp is wrapped as the only element of the
		// list, and recalculerCmpAnterieur runs over it. true gives 1, while false or an exception
		// gives -1.
		try{
			
			SaveBonOptimiser   saveBonOptimiser=new SaveBonOptimiser();
			InfoCmp     infoCmp=saveBonOptimiser.getCmp(machine,NB,"","I","","",Code, Lot, 0.0, 0.0, 0);
			List<ObjectForRecalculCmp>  listInitialForRecalculCmp=new ArrayList<>();
			ObjectForRecalculCmp objectForRecalculCmp=new ObjectForRecalculCmp();
			objectForRecalculCmp.setCodeBon("");
			objectForRecalculCmp.setTypeMvt("I");
			objectForRecalculCmp.setTypeBon("");
			objectForRecalculCmp.setDate("");
			objectForRecalculCmp.setProduitCode(Code);
			objectForRecalculCmp.setLot(Lot);
			objectForRecalculCmp.setInfoCmp(infoCmp);
			
			listInitialForRecalculCmp.add(objectForRecalculCmp);
			
			if(saveBonOptimiser.recalculerCmpAnterieur(stub.getCnx2(machine),machine,NB,parametrage,"","","I","",0,listInitialForRecalculCmp,"recalculer produit")==true) {
				return 1;
			}else {
				return -1;
			}
			
		}catch (Exception e) 
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		// Reached only after an exception was reported.
		return -1;
	}
/***************************************************************************************************/
	@Override
	public int Regler_Solde(String machine,String db_name)throws RemoteException  
	{
		// res keeps the result of the last stub_achat.Update call, or 0 when no party was found. A
		// failure partway leaves the balances already written in place.
		int res=0;
		List<Entete_Mouvement> list= new ArrayList<Entete_Mouvement>();
		Statement st=null;
		
	        try 
	        {
	        	  // Uses quoteSchema rather than quoteIdentifier, so a null name becomes `null`
	        	  // instead of throwing. Get_Solde and stub_achat still receive the raw name.
	        	  String schema=quoteSchema(db_name);
	        	  st=stub.getCnx2(machine).createStatement();
	        	  // Returns one row per party to recompute: every code and type pair used by 'E'
	        	  // or 'S' headers, clients with no 'S' header as 'S', and suppliers with no 'E'
	        	  // header as 'E'. Parties without documents are therefore rebuilt too. DISTINCT
	        	  // applies to the code and type pair, and UNION ALL joins the three sets as they
	        	  // are.
	        	  ResultSet rs=st.executeQuery("SELECT distinct(`Code_FC`) as code,`Type_mvt` as type \n"
	        	  		+ "FROM "+schema+".`entete_mvts`  \n"
	        	  		+ "where (Type_mvt='E'  OR   Type_mvt='S') \n"
	        	  		+ "union ALL \n"
	        	  		+ "SELECT `Client_Code` as code ,'S' as type FROM  "+schema+".`client`\n"
	        	  		+ "left outer join "+schema+".`entete_mvts` on `Code_FC`=`Client_Code` and Type_mvt='S'\n"
	        	  		+ "where `Code_FC` is null \n"
	        	  		+ "union ALL \n"
	        	  		+ "SELECT f.`Code` as code ,'E'as type  FROM  "+schema+".`fournisseur` as f\n"
	        	  		+ "left outer join "+schema+".`entete_mvts` as e on e.`Code_FC`=f.`Code` and Type_mvt='E'\n"
	        	  		+ "where e.`Code_FC` is null ");
	        	  while(rs.next()) 
	        	  {
	        		  Entete_Mouvement obj= new Entete_Mouvement();
	        		  obj.setCode_fc(rs.getString("code"));
	        		  obj.setType_mvt(rs.getString("type"));
	        		  list.add(obj);
	        	  }
	        	  // The balances are computed and written one party at a time, with three or four
	        	  // queries per party in Get_Solde.
	        	  for(int i=0;i<list.size();i++)
	        	  { 
	        		  Entete_Achat_vente obj= Get_Solde(machine,db_name,list.get(i).getCode_fc(),list.get(i).getType_mvt());
	        		  // Invoice balance equals the opening balance, minus advances, plus invoices,
	        		  // minus payments on invoices, minus credit notes, plus payments on credit
	        		  // notes. Example: 100 - 20 + 500 - 300 - 50 + 10 = 240. The BL balance on
	        		  // the next line follows the same pattern.
	        		  double somme_F=obj.getA_solde_F()-obj.getAvance_F()+obj.getFacture()-obj.getRegl_facture_F()-obj.getAvoir_facture_F()+obj.getRegle_avoir_F();
	        		  double somme_BL=obj.getA_solde_BL()-obj.getAvance_BL()+obj.getBL()-obj.getRegl_facture_BL()-obj.getAvoir_facture_BL()+obj.getRegle_avoir_BL();
	        		  // A Client object carries the two balances for clients and suppliers alike;
	        		  // the type passed to Update goes with it.
	        		  Client obj_cl=new Client();
	        		  obj_cl.setCode(list.get(i).getCode_fc());
	        		  obj_cl.setSB(somme_BL);
	        		  obj_cl.setSF(somme_F);
	        		  res=stub_achat.Update(machine,db_name,list.get(i).getType_mvt(),obj_cl);
	        	  }
	        	  //update date avant reglement avec valeur par defaut 1200-01-01
	        	  st.executeUpdate("UPDATE "+schema+".`entete_mvts` SET `date_reg`='1200-01-01', `Mode_Reg_reg` = '', `Banques_Id_Banque_reg`='', `code_piece_reg`='', `Montant_Reg_reg`='0' WHERE Mode_Reg_reg != 'TAT' ");
	        	  //update date apres reglement avec derniere date de reglement
	        	  st.executeUpdate("UPDATE "+schema+".`entete_mvts` AS e\n"
	        	  		+ "INNER JOIN \n"
	        	  		+ "(SELECT tmp.date_reg, reg.`Mode_Reg`, reg.`Banques_Id_Banque`, TRIM(tmp.`code_piece`) AS code_piece, tmp.somme_reg, tmp.`Entete_mvts_Code`, tmp.type_mvts , tmp.type_bon FROM\n"
	        	  		+ "\n"
	        	  		+ "(SELECT max(`date`) AS date_reg, if(code_piece!='', GROUP_CONCAT(code_piece SEPARATOR ' + '), '' )  AS code_piece, \n"
	        	  		+ "sum(`Montant_Reg`) AS somme_reg, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`\n"
	        	  		+ "FROM "+schema+".`reglement_bon` \n"
	        	  		+ "GROUP BY `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`) AS tmp\n"
	        	  		+ "\n"
	        	  		+ "INNER JOIN "+schema+".reglement_bon as reg \n"
	        	  		+ "ON tmp.`Entete_mvts_Code` = reg.`Entete_mvts_Code` AND tmp.`Type_Mvts` = reg.type_mvts \n"
	        	  		+ "AND tmp.`Type_Bon` = reg.type_bon\n"
	        	  		+ "\n"
	        	  		+ "where  tmp.date_reg = reg.date) AS tmp\n"
	        	  		+ "\n"
	        	  		+ "ON tmp.`Entete_mvts_Code`=e.code AND tmp.`Type_Mvts` =e.type_mvt AND tmp.`Type_Bon`=e.type_bon\n"
	        	  		+ "\n"
	        	  		+ "SET e.`date_reg`=tmp.`date_reg`, e.`Mode_Reg_reg` = tmp.mode_reg, e.`Banques_Id_Banque_reg`=tmp.`Banques_Id_Banque`, e.`code_piece_reg`=tmp.`code_piece`, e.`Montant_Reg_reg`=tmp.somme_reg WHERE e.Mode_Reg_reg != 'TAT' ");
	        	  
	        } 
	        catch (Exception e) 
			{
				// Errors stop the run. The header summaries are reset and refilled only after the
				// balance loop, so a failure in the loop leaves them as they were. Neither UPDATE
				// touches TTC or Code_FC, so FC_Sold_Cas_Update_Bon moves no balance here.
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}
			finally
			{
				if(st!=null){ try { st.close(); } catch (Exception e2) {outil.Rapport_Erreur(e2); e2.printStackTrace();  } } 
			}
		return res;
	}
/***************************************************************************************************/
	private static String quoteSchema(String name)
	{
		// String.valueOf turns null into "null", giving `null`. Backticks inside the name are
		// doubled, as in quoteIdentifier.
		return "`"+String.valueOf(name).replace("`","``")+"`";
	}

    /**
     * Recomputes line values and the totals, discounts, VAT split, stamp duty and TTC of document
     * headers through a fixed sequence of set-based updates on one connection. Most header steps
     * touch only headers with calculer 0 and a Mode_Reg_reg other than 'TAT'; the VAT split, TTC,
     * Net_HT and Garantie steps reach the other headers too. Later steps read columns that earlier
     * ones wrote, so the order of steps matters. Returns 1, or -1 after the first failure.
     */
    @Override
    public int Recalculer_TTC(String machine, String dbName, boolean mode_Global, String code, String type_mvt,
            String type_bon, boolean Calcul_cal, boolean type_cal, double aroun, Partie_parametrage parametrage,
            boolean generer_entete) throws RemoteException {
        Connection connection;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
				///////////////////MISE A JOUR/////////////////
                connection = stub.getCnx2(machine);
                // Quoted once here, so every statement below can place dbName before its table
                // names.
                dbName = quoteIdentifier(dbName);

                // Quantities of the credit types BA and FA are forced negative in two passes,
                // absolute value first and negation second. Both 5 and -5 end as -5, so another
                // run keeps them negative.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` \nSET `Quantite`=ABS(Quantite)\n"
                        + "WHERE  (type_bon='BA' or type_bon='FA')");
                pstm.executeUpdate();

                pstm.close();
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` \nSET `Quantite`=-Quantite\n"
                        + "WHERE  (type_bon='BA' or type_bon='FA')");
                pstm.executeUpdate();

                /// Calcul valeur DB
                if (!parametrage.isCalculerPrixAPartirValeur()) {
                    pstm.close();
                    // valeur is quantity times price, made positive: -5 at 12 gives 60.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts`"
                            + " SET valeur = ABS(Quantite * prix ); ");
                    pstm.executeUpdate();
                } else {
                    pstm.close();
                    // In this mode the unit price including VAT is refreshed too, rounded to 2
                    // decimals, so price 10 at T_TVA 19 gives 11.90. valeur then counts qte_plus
                    // along with the quantity.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts`"
                            + " SET `prix_ttc` = ROUND(prix+(prix*(T_TVA/100)),2), valeur = ABS((quantite + qte_plus )*prix) ;");
                    pstm.executeUpdate();
                }

                /// Calcul de la Taxe sur 1
                if (parametrage.isTaux_1()) {
                    pstm.close();
                    // Adds 2% to the valeur of products with Taxe_produit '1'. valeur was
                    // recomputed just before, so the surcharge does not build up over repeated
                    // runs: 200 becomes 204.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` AS tmp1\n"
                            + "INNER JOIN (SELECT code FROM " + dbName + ".`produit` where Taxe_produit = '1') AS tmp2\n"
                            + "ON tmp1.produit_code = tmp2.code\n"
                            + "SET tmp1.valeur = tmp1.valeur + (tmp1.valeur * 0.02); ");
                    pstm.executeUpdate();
                }

                ///////recalcule la TVA detail mvt sachant que la remise est exprimé en pourcentage
                pstm.close();
                // Line VAT for documents that carry a percentage discount and calculer 0. The
                // discount comes off valeur before the rate, so valeur 1000 with TX_Remise 10 and
                // T_TVA 19 gives 900 * 0.19 = 171. The join back matches product, lot, quantity,
                // price and rate as well as the document key.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".detail_mvts AS res \n"
                        + "INNER JOIN\n"
                        + "(SELECT code, e.type_mvt, e.type_bon, d.Produit_Code, d.Lot, d.Quantite, d.prix, \n\n"
                        + "valeur, T_TVA , TX_Remise, (valeur-(valeur*TX_Remise/100))*T_TVA/100 AS TVA FROM \n"
                        + "(SELECT * FROM " + dbName + ".`entete_mvts` WHERE TX_Remise != '0' and calculer= 0) AS e\n"
                        + "INNER JOIN " + dbName + ".`detail_mvts` AS d \n"
                        + "ON d.`Entete_mvts_Code` = e.`Code` and d.type_mvt = e.`Type_mvt` and d.type_bon = e.Type_bon ) AS tmp2\n\n"
                        + "ON res.Entete_mvts_Code = tmp2.code AND res.type_mvt = tmp2.type_mvt AND res.type_bon = tmp2.type_bon\n"
                        + "AND res.`Produit_Code`=tmp2.`Produit_Code` AND res.`Lot` = tmp2.`Lot` AND res.`Quantite` = tmp2.`Quantite` and res.`Prix` = tmp2.`Prix` and res.`T_TVA` = tmp2.`T_TVA`\n\n"
                        + "SET res.tva = tmp2.tva");
                pstm.executeUpdate();

                /// insert table emtete 
                pstm.close();
                // Creates a header for each document that has detail lines but no entete_mvts row,
                // with store '01', Code_FC '999999999' and zero amounts, so the total steps below
                // have a row to fill. One header is proposed per distinct code, type, bon and
                // date.
                pstm = connection.prepareStatement("INSERT INTO " + dbName + ".`entete_mvts`(\n"
                        + "`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Objet`, `Obs`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, \n"
                        + "`Date_BC`, `Num_Ref`, `Total`, `TVA`, `Timbre`, `TTC`, `Reference` , `total_march`, `total_prod`\n"
                        + ") \n\n\n"
                        + "SELECT\n"
                        + "tmp1.code AS code, '01' AS mag, '999999999' AS code_fc, tmp1.`Type_mvt`, tmp1.`Type_bon`, tmp1.`Date`, '' AS obj, '' AS obs, '0' AS s_tva, \n"
                        + "'0' AS remise, '0' AS tx_remise, '0' AS garant, '' As bc, \n"
                        + "'1200-01-01' AS date_bc, '' As num_ref, '0' As total, '0' AS tva, '0' AS timbre, '0' As ttc, '0' as ref, '0' as total_march, '0' as total_prod\n"
                        + "\n FROM\n\n\n(SELECT Distinct(`Entete_mvts_Code`) AS code, `Type_mvt`, `Type_bon`, date\n"
                        + "FROM " + dbName + ". `detail_mvts`) AS tmp1\n\n"
                        + "LEFT OUTER JOIN (SELECT code,type_mvt, `Type_bon` FROM " + dbName + ". `entete_mvts` ) AS tmp2\n\n"
                        + "ON tmp1.code=tmp2.code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.`Type_bon`= tmp2.type_bon\n\n"
                        + "WHERE tmp2.code IS NULL");
                pstm.executeUpdate();

                ////////////////////rommer les remises des nv bon livraisons ayant un rabais au niveau produits
                pstm.close();
                // Runs before the reset below because it reads total_fix and Net_HT as stored. A
                // BL entry with total_fix 1000 and Net_HT 900 has rabais 10.00, a whole
                // percentage, so every line of that document gets rabais 10. Fractional
                // percentages are handled by the Remise step instead.
                pstm = connection.prepareStatement("UPDATE  " + dbName + ".detail_mvts as d inner join \n\n"
                        + "(select tmp.code, tmp.type_mvt, tmp.type_bon, tmp.rabais  from \n\n"
                        + "(SELECT `Code`, `Type_mvt`, `Type_bon`,  ROUND(((total_fix - Net_HT)/total_fix) *100 , 2)  AS rabais\n"
                        + "FROM " + dbName + ".`entete_mvts` \n"
                        + "WHERE type_mvt = 'E' and type_bon = 'BL'\n"
                        + "and (total_fix - Net_HT) > 0 and(ROUND(((total_fix - Net_HT)/total_fix) *100 , 2) MOD 1) = 0 ) AS tmp\n\n"
                        + "INNER JOIN ( SELECT `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, `RABAIS` from " + dbName + ". detail_mvts where type_mvt= 'E' and type_bon = 'BL' )AS d\n"
                        + "ON tmp.code =d.`Entete_mvts_Code` and tmp.`Type_mvt` = d.type_mvt and tmp.`Type_bon` = d.type_bon) AS tmp\n\n"
                        + "ON d.`Entete_mvts_Code` = tmp.code and d.type_mvt = tmp.type_mvt and d.type_bon = tmp.type_bon\n\n"
                        + "set  d.rabais = tmp.rabais\n");
                pstm.executeUpdate();

                pstm.close();
                // Zeroes the header figures that are about to be rebuilt, only for headers with
                // calculer 0 and not 'TAT'; other headers keep their stored figures.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".entete_mvts \n"
                        + "SET total = '0', total_fix = '0', tva = '0', tva_fix='0', ttc='0', ttc_fix ='0', `Remise` ='0', `Timbre` = '0',  tva1 ='0', tva2 = '0', tva3 = '0', tva4 = '0', Net_HT ='0', HT_stock='0', TVA_stock = '0', HT_tva2 = '0', HT_tva3 = '0' WHERE Mode_Reg_reg != 'TAT' and calculer =0  ");
                pstm.executeUpdate();

                ////////////////////remises non rabais des nv bon de livraisons
                pstm.close();
                // Writes a fractional discount percentage into Remise for BL entries: total_fix
                // 1000 against Net_HT 875.5 gives 12.45.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".entete_mvts AS e INNER JOIN\n\n\n"
                        + "(SELECT `Code`, `Type_mvt`, `Type_bon`,  ROUND(((total_fix - Net_HT)/total_fix) *100 , 2)  AS mont_remise\n"
                        + "FROM " + dbName + ".`entete_mvts` \n"
                        + "WHERE type_mvt = 'E' and type_bon = 'BL'\n"
                        + "and (total_fix - Net_HT) > 0 and(ROUND(((total_fix - Net_HT)/total_fix) *100 , 2) MOD 1) != 0) AS tmp\n\n"
                        + "ON e.code = tmp.code and e.type_mvt=tmp.type_mvt and e.type_bon = tmp.type_bon\n\n"
                        + "SET e.Remise = ROUND(tmp.mont_remise, 2) ");
                pstm.executeUpdate();
                /////////Calcul du total et de la remise ////////
                pstm.close();
                // For each document, a line's net is taken from valeur less the free units (ug
                // times prix) in three cuts: the line rabais, then its share of the header
                // Montant_Remise in proportion to valeur, then TX_Remise. Total and total_fix
                // become the summed valeur, and remise becomes that sum less the summed nets.
                // Example: one line with valeur 1000, ug 0, rabais 10, no Montant_Remise and
                // TX_Remise 5 nets 1000 * 0.9 * 0.95 = 855, so remise is 145.
                pstm = connection.prepareStatement("update   " + dbName + ". entete_mvts as entet\n"
                        + "inner join (select code, `Type_mvt` , `Type_bon` , ifnull( sum( if (t_tva != '0', ((val_remise_fix*`T_TVA`)/100) ,0)) ,0)   as  total_tva_fix , ifnull( sum( if(ref is not null,if (t_tva != '0', ((val_remise*`T_TVA`)/100) ,0),0)) ,0) , total_fix , total , total_fix-sum(val_remise_fix) as total_remise_fix , total-sum(val_remise) as total_remise\n"
                        + "from (select  code ,e.`Type_mvt`  as type_mvt, e.`Type_bon`  as type_bon ,  tmp.valeur as total_fix  ,\n"
                        + "(((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100)  as val_remise_fix , \n"
                        + "tmp.valeur_ref as total  ,if( d.ref is not null, (((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -   (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100),0)  as val_remise , ref , t_tva\n"
                        + "from \n"
                        + "(SELECT  `Entete_mvts_Code` as code_m , `Type_mvt`,`Type_bon`, sum(`Valeur`) as valeur , sum( if( `Ref` is not null, Valeur,0)) as valeur_ref\n"
                        + "FROM  " + dbName + ".`detail_mvts` \n"
                        + "group by  `Entete_mvts_Code`, `Type_mvt`,`Type_bon` ) as tmp \n"
                        + "inner join    " + dbName + ".`detail_mvts` as d  on  tmp.`code_m`=  d.Entete_mvts_Code and  d.`Type_mvt`=tmp.`Type_mvt` and d.`Type_bon`=tmp.`Type_bon`\n"
                        + "inner join  " + dbName + ".`entete_mvts` as e on `Entete_mvts_Code`=code  and  d.`Type_mvt`=e.`Type_mvt` and d.`Type_bon`=e.`Type_bon`    \n"
                        + "  ) as tmp2\n"
                        + "group by code , `Type_mvt` , `Type_bon` ) as t  \n"
                        + "set      \n"
                        + "entet.`Total`= ROUND(ifnull(T. total_fix,0), 2)   ,   entet.`total_fix`=ROUND(ifnull(T.total_fix,0), 2), \n"
                        + "entet .remise =  ROUND(ifnull(total_remise_fix,0), 2)    \n"
                        + "where entet.code=T.code and entet.Type_mvt =T.Type_mvt and entet.Type_bon=T.Type_bon AND entet.Mode_Reg_reg != 'TAT'  and entet.calculer =0");
                pstm.executeUpdate();
                String reqTva = "";
                // Number of decimals kept on every VAT figure below and in the TTC step.
                int IntValue = parametrage.getNombre_dicimal_calcul_tva();
                // 'ARROUNDI' rounds through a CAST to DECIMAL, and any other setting truncates:
                // 12.345 with 2 decimals gives 12.35 against 12.34. tva and tva_fix are the sum of
                // the three rounded parts, not the rounded sum.
                if (parametrage.getCalcul_TVA().equals("ARROUNDI")) {
                    reqTva = " e.tva1 = cast(ifnull(tmp.tva1,0)as DECIMAL(16, " + IntValue + ")) , "
                            + " e.tva2 =  cast(ifnull(tmp .tva2,0)as DECIMAL(16, " + IntValue + ")) , "
                            + " e.tva3 =  cast(ifnull(tmp .tva3,0)as DECIMAL(16, " + IntValue + ")) ,"
                            + " e.HT_tva2 = cast(ifnull(tmp.HT_tva2,0)as DECIMAL(16," + IntValue + ")) "
                            + " ,  "
                            + "e.HT_tva3 = cast(ifnull(tmp.HT_tva3,0)as DECIMAL(16, " + IntValue + "))"
                            + "       , "
                            + "e.tva = cast(ifnull(tmp.tva1   ,0)as DECIMAL(16," + IntValue + "))"
                            + "           +  cast(ifnull(tmp .tva2  ,0)as DECIMAL(16, " + IntValue + "))"
                            + " +    "
                            + "        cast(ifnull(tmp .tva3  ,0)as DECIMAL(16," + IntValue + ")) ,"
                            + " e.tva_fix = cast(ifnull(tmp.tva1,0)as DECIMAL(16, " + IntValue + "))"
                            + " + cast(ifnull(tmp .tva2,0)as DECIMAL(16, " + IntValue + "))"
                            + "+  cast(ifnull(tmp .tva3,0)as DECIMAL(16, " + IntValue + "))  ";

                } else {
                    reqTva = " e.tva1 = truncate(ifnull(tmp.tva1,0) ," + IntValue + ") , "
                            + " e.tva2 =  truncate(ifnull(tmp .tva2,0), " + IntValue + ") , "
                            + " e.tva3 =  truncate(ifnull(tmp .tva3,0)," + IntValue + ") ,"
                            + " e.HT_tva2 = truncate(ifnull(tmp.HT_tva2,0)," + IntValue + ") "
                            + " ,  "
                            + "e.HT_tva3 = truncate(ifnull(tmp.HT_tva3,0), " + IntValue + ")"
                            + "     , "
                            + "e.tva =   truncate(ifnull(tmp.tva1,0) ," + IntValue + ") +"
                            + "truncate(ifnull(tmp .tva2,0), " + IntValue + ")"
                            + "+  truncate(ifnull(tmp .tva3,0)," + IntValue + ") ,"
                            + " e.tva_fix = truncate(ifnull(tmp.tva1,0) ," + IntValue + ") +"
                            + "truncate(ifnull(tmp .tva2,0), " + IntValue + ")"
                            + "+  truncate(ifnull(tmp .tva3,0)," + IntValue + ") ";
                }
                pstm.close();
                // Splits VAT by rate from the same per-line net, here dividing Montant_Remise by
                // the header total written in the previous step. Rates 17 and 19 go to tva3 and
                // HT_tva3, 7 and 9 go to tva2 and HT_tva2, and any other rate goes to tva1. This
                // step has no calculer or 'TAT' filter and reaches every header that has detail
                // lines.
                pstm = connection.prepareStatement("update " + dbName + ".`entete_mvts` as e \n"
                        + " inner join (\n"
                        + "  select E.`Code` as code ,E.`Type_bon`as type_bon,E.type_mvt as  type_mvt ,  \n"
                        + "  sum(if((D.`T_TVA`='17' or D.`T_TVA`='19'),(((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - "
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) )) "
                        + "*e.TX_Remise/100))*`T_TVA`/100),0)) as tva3, \n"
                        + "sum(if((D.`T_TVA`='7' or D.`T_TVA`='9'),(((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - "
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) )) "
                        + "*e.TX_Remise/100))*`T_TVA`/100),0))  as tva2,\n"
                        + "sum(if((D.T_TVA!='7'  and D.T_TVA!='9' ) and (D.T_TVA!='17'  and D.T_TVA!='19' ),(((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -"
                        + "(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - "
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) "
                        + "* (e.Montant_Remise / e.total) )) * e.TX_Remise/100))*`T_TVA`/100),0))  as tva1  , "
                        + "sum(if((D.`T_TVA`='17' or D.`T_TVA`='19'),(((((d.valeur -(d.ug* d.prix)) -\n"
                        + " (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * \n"
                        + " (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -\n"
                        + " (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) )) "
                        + "*e.TX_Remise/100))),0)) as HT_tva3,\n"
                        + "sum(if((D.`T_TVA`='7' or D.`T_TVA`='9'),(((((d.valeur -(d.ug* d.prix)) - \n"
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-\n"
                        + "((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) -\n"
                        + " (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "- (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * \n"
                        + " (e.Montant_Remise / e.total) )) *e.TX_Remise/100))),0))  as HT_tva2\n"
                        + "from " + dbName + ".`entete_mvts`  as E   \n"
                        + "inner join " + dbName + ".`detail_mvts` as D on  E. `Code`= D.`Entete_mvts_Code`   and  E. `Type_mvt` =D. `Type_mvt` and E.`Type_bon` =D.`Type_bon`\n"
                        + " group by  E.`Code`,E.`Type_mvt`,E.`Type_bon` \n"
                        + " )as tmp on  E. `Code`= tmp.code   and  E. `Type_mvt` =tmp. `Type_mvt` and E.`Type_bon` =tmp.`Type_bon`\n"
                        + " set " + reqTva);
                pstm.executeUpdate();

                //traitement du calcul du timbre
                if (!parametrage.isArround_Timbre()) {
                    pstm.close();
                    // Stamp duty for documents with a payment in mode 'EAT' is (total + tva -
                    // remise) / 100, raised to the next whole number when the amount is not a
                    // multiple of 100, and capped at 2500. 12345 gives 123.45 and then 124, while
                    // 300000 gives 3000 and then 2500.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` as e \n"
                            + "inner join (SELECT tmp.Entete_mvts_Code, tmp.type_mvts, tmp.type_bon, tmp.ttc, tmp.total, tmp.tva, tmp.remise, \n"
                            + "if (\n"
                            + "(if (cast(((tmp.total+tmp.tva-tmp.remise) MOD 100)AS UNSIGNED) = 0 ,\n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) , \n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) + 1\n"
                            + ") )> '2500'\n"
                            + ", '2500' , (if (cast(((tmp.total+tmp.tva-tmp.remise) MOD 100)AS UNSIGNED) = 0 ,\n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) , \n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) + 1\n"
                            + ") )) as timbre FROM\n"
                            + "(SELECT distinct(b.`Entete_mvts_Code`), b.type_mvts, b.type_bon, a.ttc, a.total, a.tva, a.remise \n"
                            + "FROM " + dbName + ".reglement_bon as b\n"
                            + "inner join " + dbName + ".entete_mvts as a  \n"
                            + "on a.code =b.`Entete_mvts_Code` and a.type_mvt =b.`Type_Mvts` and a.type_bon =b.`Type_Bon`\n"
                            + "where `Mode_Reg` = 'EAT' and calculer =0 ) as tmp) as res\n\n"
                            + "SET e.timbre = res.timbre\n"
                            + "Where res.Entete_mvts_Code = e.code and res.type_mvts = e.type_mvt and res.type_bon=e.type_bon AND e.Mode_Reg_reg != 'TAT' and e.calculer =0  ");
                    pstm.executeUpdate();
                } else {
                    pstm.close();
                    // With Arround_Timbre set, the quotient is kept without rounding up, so 12345
                    // gives 123.45; the same 2500 cap applies.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` as e \n"
                            + "inner join (SELECT tmp.Entete_mvts_Code, tmp.type_mvts, tmp.type_bon, tmp.ttc, tmp.total, tmp.tva, tmp.remise, \n"
                            + "if (\n"
                            + " ((tmp.total+tmp.tva-tmp.remise) /100) > '2500'\n"
                            + ", '2500' , ((tmp.total+tmp.tva-tmp.remise) / 100)) as timbre FROM\n"
                            + "(SELECT distinct(b.`Entete_mvts_Code`), b.type_mvts, b.type_bon, a.ttc, a.total, a.tva, a.remise \n"
                            + "FROM " + dbName + ".reglement_bon as b\n"
                            + "inner join " + dbName + ".entete_mvts as a  \n"
                            + "on a.code =b.`Entete_mvts_Code` and a.type_mvt =b.`Type_Mvts` and a.type_bon =b.`Type_Bon`\n"
                            + "where `Mode_Reg` = 'EAT' and a.calculer= 0) as tmp) as res\n\n"
                            + "SET e.timbre = res.timbre\n"
                            + "Where res.Entete_mvts_Code = e.code and res.type_mvts = e.type_mvt and res.type_bon=e.type_bon AND Mode_Reg_reg != 'TAT' and e.calculer=0 ");
                    pstm.executeUpdate();
                }

                String tva = "";
                // type_cal picks rounding or truncation of tva for the TTC step only,
                // independently of the Calcul_TVA setting used for the stored parts.
                if (type_cal) {
                    tva = "cast(ifnull(tva,0)as DECIMAL(16, " + IntValue + "))";
                } else {
                    tva = "truncate(ifnull(tva,0)," + IntValue + ")";
                }
                //calcul du TTC et du Net HT
                pstm.close();
                // TTC is total + tva - remise + the three taxes + timbre, rounded to 2 decimals;
                // ttc_fix = ttc reads the new TTC because MySQL applies single-table SET items
                // from left to right. Example: 1000 + 171 - 100 + 0 + 11 = 1082. Every header is
                // updated, and when FC_Sold_Cas_Update_Bon is installed, a changed TTC moves the
                // party's balance by the difference.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` \n"
                        + "SET `TTC`= ROUND(total + " + tva + " - ifnull(remise,0)  "
                        + "+taxe1+taxe2+taxe3 + timbre, 2)  , ttc_fix = ttc  \n"
                        + ",Net_HT=ROUND((`total` - `Remise`), 2)");
                pstm.executeUpdate();
                pstm.close();
                // Withholds the Garantie percentage from both TTC figures, so 1082 with Garantie
                // 10 gives 973.8. The step before rebuilt TTC, so the cut does not compound across
                // runs.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` \n"
                        + "SET TTC = TTC - (TTC * Garantie / 100), TTC_FIX = TTC_FIX - (TTC_FIX * Garantie / 100)\n"
                        + "WHERE Garantie != 0  ");
                pstm.executeUpdate();
                //////////Calcul HT_stock
                pstm.close();
                // Uses the same three-cut net as the total step, but the per-document valeur
                // behind total_fix, and behind the share of Montant_Remise, counts only lines
                // whose product exists in produit. TVA_stock is the VAT on the nets, cast to the
                // configured decimals. ht_stock is total_fix less total_remise, where total_remise
                // is the valeur of lines with a non-NULL Ref less their nets.
                pstm = connection.prepareStatement(" update   " + dbName + ". entete_mvts as entet\n"
                        + "inner join (select code, `Type_mvt` , `Type_bon` , \n"
                        + "ifnull( sum( if (t_tva != '0', ((val_remise_fix*`T_TVA`)/100) ,0)) ,0)   as  total_tva_fix , \n"
                        + "ifnull( sum( if(ref is not null,if (t_tva != '0', ((val_remise*`T_TVA`)/100) ,0),0)) ,0) ,\n"
                        + " total_fix , \n"
                        + " total , \n"
                        + " total_fix-sum(val_remise_fix) as total_remise_fix , \n"
                        + " total-sum(val_remise) as total_remise \n"
                        + "from (select  code ,e.`Type_mvt`  as type_mvt, e.`Type_bon`  as type_bon ,  tmp.valeur as total_fix  ,\n"
                        + "(((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100)  as val_remise_fix , \n"
                        + "tmp.valeur_ref as total  ,\n"
                        + "if( d.ref is not null, (((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -   (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100),0)  as val_remise , ref , t_tva \n"
                        + "from \n"
                        + "(SELECT  `Entete_mvts_Code` as code_m , `Type_mvt`,`Type_bon`, sum(`Valeur`) as valeur , sum( if( `Ref` is not null, Valeur,0)) as valeur_ref\n"
                        + "FROM  " + dbName + ".`detail_mvts` \n"
                        + "inner join " + dbName + ".produit as p on p .code  = produit_code group by  `Entete_mvts_Code`, `Type_mvt`,`Type_bon` ) as tmp \n"
                        + "inner join    " + dbName + ".`detail_mvts` as d  on  tmp.`code_m`=  d.Entete_mvts_Code and  d.`Type_mvt`=tmp.`Type_mvt` and d.`Type_bon`=tmp.`Type_bon`\n"
                        + "inner join  " + dbName + ".`entete_mvts` as e on `Entete_mvts_Code`=code  and  d.`Type_mvt`=e.`Type_mvt` and d.`Type_bon`=e.`Type_bon`    \n"
                        + "  ) as tmp2\n"
                        + "group by code , `Type_mvt` , `Type_bon`) as t  \n"
                        + "set    \n"
                        + "  \n\n"
                        + "entet.`TVA_stock`= cast(ifnull(total_tva_fix,0)as DECIMAL(16, " + IntValue + ")), \n"
                        + "entet.`ht_stock`=ifnull(T.total_fix,0) - ifnull(total_remise,0)\n"
                        + " \n"
                        + "where entet.code=T.code and entet.Type_mvt =T.Type_mvt and entet.Type_bon=T.Type_bon   and entet.calculer =0");
                pstm.executeUpdate();
                // Reached only when every step above ran without throwing.
                return 1;
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
                return -1;
            } finally {
                try {
                    if (pstm != null) {
                        pstm.close();
                    }
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                    // A return inside finally replaces the result of the try, so a failure while
                    // closing turns a 1 into -1.
                    return -1;
                }
            }
    }

    /**
     * Rebuilds cmp, prix_achat, stock and Quantite_colis of every product from trensfert and
     * inventaire_debut after zeroing all four. A product with no movement and no opening stock
     * ends at 0. Returns 1 after all four updates, or -1 at the first failure, which leaves the
     * columns not yet rebuilt at 0.
     */
    @Override
    public int recalculer_stock(String machine, String db_name) throws RemoteException {
        int res = -1;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("update " + db_name + ".produit SET cmp = '0', prix_achat ='0', stock = '0', Quantite_colis = '0' ");
            // cmp comes from the trensfert row at the product's latest date, or from the opening
            // price when the product has no trensfert row. Values are matched to products on code
            // or Substitution, and GROUP BY keeps one value where several rows share that date.
            res = st.executeUpdate("update " + db_name + ".produit as pro \n"
                    + "inner join \n"
                    + "(select p.Code , ifnull(t.cmp , 0) as cmp \n"
                    + "from  " + db_name + ". produit as p\n"
                    + "left outer  join (select  produit_code , cmp from \n"
                    + " (\n"
                    + " \n"
                    + " select f.produit_code, f.cmp as cmp\n"
                    + "from (\n"
                    + "   select produit_code, max(date) as minprice \n"
                    + "   from  " + db_name + ".trensfert \n"
                    + "   group by produit_code \n"
                    + ") as x inner join " + db_name + ". trensfert as f on f.produit_code = x.produit_code and f.date = x.minprice\n"
                    + "\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "\n"
                    + "select   b.produit_code ,b.prix  as cmp\n"
                    + "from " + db_name + ". inventaire_debut as b\n"
                    + "left outer join (select f.produit_code, f.cmp \n"
                    + "from (\n"
                    + "   select produit_code, max(date) as minprice \n"
                    + "   from  " + db_name + ".trensfert \n"
                    + "   group by produit_code  \n"
                    + ") as x inner join " + db_name + ". trensfert as f on f.produit_code = x.produit_code and f.date = x.minprice) as tmp   \n"
                    + "on tmp.produit_code =  b.produit_code  \n"
                    + "where tmp.produit_code is null  ) as tmp \n"
                    + "group by produit_code ) as t  on (p.code=t.produit_code  or  `Substitution`=t.produit_code) ) as req \n"
                    + "on pro.code=req.code\n"
                    + "set pro.cmp=req.cmp");
            // prix_achat averages, over the product's lots, the price of each lot's latest 'E'
            // row, with the opening price standing in for lots that have no 'E' row. A lot last
            // bought at 10 and a lot held only in inventory at 14 give 12.
            res = st.executeUpdate("update " + db_name + ". produit as pro\n"
                    + "                    inner join  \n"
                    + "                    (SELECT produit_code as code  , avg(prix_ach) as prix_ach  from (select f.produit_code,f.lot ,   f.prix  as  prix_ach\n"
                    + "from (select produit_code,lot , max(date) as minprice  from " + db_name + ". trensfert   \n"
                    + "where  type_mouv = 'E' \n"
                    + "group by produit_code , lot \n"
                    + ") as x inner join  " + db_name + ".trensfert as f on f.produit_code = x.produit_code and f.date = x.minprice and f.lot = x.lot \n"
                    + "\n"
                    + "union all \n"
                    + "select  i.Produit_Code , i.lot ,i. prix  from \n"
                    + " " + db_name + ". inventaire_debut as i \n"
                    + "left outer join (\n"
                    + "select f.produit_code,f.lot ,   f.prix  as  prix_ach\n"
                    + "from (select produit_code,lot , max(date) as minprice  from " + db_name + ". trensfert   \n"
                    + "where  type_mouv = 'E' \n"
                    + "group by produit_code , lot \n"
                    + ") as x inner join " + db_name + ". trensfert as f on f.produit_code = x.produit_code and f.date = x.minprice and f.lot = x.lot ) as tmp on i.Produit_Code = tmp.produit_code and i.lot = tmp.lot\n"
                    + "where tmp.produit_code is null or tmp.lot is null ) as tmp \n"
                    + "group by Produit_Code)as req \n"
                    + "                     on pro.code=req.code\n"
                    + "                     set pro.prix_achat=ifnull(prix_ach,0)");
            // Stock per product is opening quantity plus 'E' quantities minus 'S' quantities,
            // summed over lot and destination store; 'T' rows count in neither. The join repeats
            // an opening row once per matching trensfert row, so the opening sum is divided by
            // that count: 50 met by 3 rows sums to 150 and returns to 50. Quantite_colis divides
            // by the packing factor, with 0 or NULL counted as 1.
            res = st.executeUpdate(" update " + db_name + ". produit as pro \n"
                    + " left outer join (select code , stock , uc  from \n"
                    + "(SELECT tmp .code as code , ifnull(sum(tmp.somme_inven),0)   \n"
                    + "+ifnull(sum(somme_qte),0) -\n"
                    + " ifnull(sum(somme_qteS),0) as stock\n"
                    + " From  ( select  d.`Produit_Code` as code, \n"
                    + "if (count(d.Produit_Code) !=0,sum(I.Qte)/count(d.Produit_Code), \n"
                    + "sum(I.Qte) )as somme_inven, \n"
                    + "sum(if(d.`Type_mouv`='E', `Quantite`,0)) as somme_qte , \n"
                    + "sum(if(d.`Type_mouv`='S', `Quantite`,0)) as somme_qteS \n"
                    + "from   " + db_name + ".  trensfert as d \n"
                    + "left outer join  " + db_name + ". `inventaire_debut` as I on d.`Produit_Code`= I.`Produit_Code`   and   I.lot = D.lot  and d.Magasin_dest= I.Magasin_code   \n"
                    + "group by D.produit_code ,I.produit_code ,D.Lot ,d.Magasin_dest, I.Magasin_code  \n"
                    + "union all \n"
                    + "select  I.`Produit_Code` as code,\n"
                    + "if (count(d.Produit_Code) !=0,sum(I.Qte)/count(d.Produit_Code), sum(I.Qte) )as somme_inven,\n"
                    + "sum(if(d.`Type_mouv`='E', `Quantite`,0)) as somme_qte ,\n"
                    + "sum(if(d.`Type_mouv`='S', `Quantite`,0)) as somme_qteS \n"
                    + "from  " + db_name + ".trensfert as d\n"
                    + "right  outer join " + db_name + ".`inventaire_debut` as I on d.`Produit_Code`= I.`Produit_Code` and I.lot = D.lot and  d.Magasin_dest= I.Magasin_code  \n"
                    + "where D.Produit_Code is null or D.lot is null   group by I.produit_code ,D.produit_code ,I.Lot, d.Magasin_dest, I.Magasin_code ) as tmp  \n"
                    + "left outer join " + db_name + ". Produit as p on p.Code =tmp.Code  \n"
                    + "group by  tmp.code)\n"
                    + " as t \n"
                    + " left outer join (SELECT p. `Connditionnement_Code` as code_condi,p.`Produit_Code` as code_pro ,c. facture as uc \n"
                    + "FROM " + db_name + ".`produit_conditionnement` as p  \n"
                    + "inner join " + db_name + ".conditionnement as c on c.code = p.Connditionnement_Code ) as tmp on tmp.code_pro= t.code) as t \n"
                    + "on t.code = pro.code \n"
                    + "set pro.stock = ifnull(t.stock,0) , `Quantite_colis` = ifnull(t.stock,0)/ifnull(if(uc=0,1,uc),1)");
            // Set only after all four updates succeed; the earlier assignments only carried row
            // counts.
            res = 1;

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            res = -1;
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }

        return res;

    }

    /**
     * Replaces inventaire_fin with one row per product, lot and store whose closing quantity is
     * not zero. res ends as the row count of the insert.
     */
    @Override
    public int recalculer_Inventaire_Fin(String machine, String db_name, boolean insertQuantitePhysqueWithValuesZero) throws RemoteException {
        int res = -1;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).createStatement();
            // Every row is deleted first, so after a successful run the table holds only this
            // computation.
            res = st.executeUpdate("DELETE FROM " + db_name + ".`inventaire_fin` ");
            // Sums four sources per product, lot and store: movements without a source store ('E'
            // adds at prix, 'S' removes at CMP), opening stock at its price, transfers into the
            // destination store and transfers out of the source store at CMP. Example: 100 in at 5
            // and 40 out at CMP 5 give qte 60 and val 300, so Prix_Theo is 5. The boolean flag is
            // written into the SQL as true or false, making Qte_Phys 0 or the theoretical
            // quantity.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`inventaire_fin`(`Magasin_Code`, `Produit_Code`, `Lot`, `Qte_Theo`, `Qte_Phys`, `Prix_Theo`, \n"
                    + "`Prix_Phys`, `Date_inv`) \n"
                    + "\n"
                    + "SELECT tmp.mag AS mag, tmp.code AS code, tmp.lot AS lot, tmp.qte AS qte, if("+insertQuantitePhysqueWithValuesZero+" , 0 ,tmp.qte ) AS qte_phys, (tmp.val/tmp.qte) AS prix, ABS(tmp.val/tmp.qte) AS prix_phys, tmp.date AS date FROM\n"
                    + "\n"
                    + "(SELECT tmp.code AS code, tmp.lot AS lot, tmp.mag AS mag, IFNULL(SUM(tmp.qte),0) AS qte, IFNULL(SUM(tmp.val),0) AS val, \n"
                    + "\n"
                    + "IFNULL(tmp.date, CURDATE()) AS date FROM\n"
                    + "\n"
                    + "(SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                    + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte ,\n"
                    + "(SUM(IF(Type_mouv = 'E', `Quantite` * `Prix`, 0)) - SUM(IF(Type_mouv = 'S', `Quantite` * `CMP`, 0))) AS val, date  \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE Magasin_source = ''\n"
                    + "GROUP BY produit_code, lot, Magasin_dest\n"
                    + "\n"
                    + "UNION All\n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, `Magasin_Code` AS mag, SUM(`Qte`) AS qte, SUM(`Qte`*`Prix`) AS val, null AS date\n"
                    + "FROM " + db_name + ".`inventaire_debut` \n"
                    + "GROUP BY `Produit_Code`, `Lot`, `Magasin_Code` \n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                    + "SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte ,\n"
                    + "(SUM(IF(Type_mouv = 'T', `Quantite` * `CMP`, 0)) ) AS val, date  \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE Magasin_source !=''\n"
                    + "GROUP BY produit_code, lot, Magasin_dest\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, Magasin_source as mag , \n"
                    + "-SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte ,\n"
                    + "-(SUM(IF(Type_mouv = 'T', `Quantite` * `CMP`, 0)) ) AS val, date  \n"
                    + "FROM " + db_name + ".`trensfert` \n"
                    + "WHERE Magasin_source !=''\n"
                    + "GROUP BY produit_code, lot, Magasin_source) AS tmp\n"
                    + "\n"
                    + "GROUP BY tmp.code, tmp.lot, tmp.mag\n"
                    + "HAVING qte != 0 ) AS tmp");

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Aligns the five sale prices of products that share a non-empty Reference. For each price
     * slot, GROUP BY picks one product of the reference with a non-zero value there, and every
     * product of the reference takes that value. A slot that no product fills keeps each product's
     * own price, and products with an empty Reference never match. Returns the update count, or
     * -1.
     */
    @Override
    public int Recalcule_Prix_Produit_Ref(String machine, String BD) throws RemoteException {

        int res = -1;
        Statement st = null;
        try {
            BD = quoteIdentifier(BD);
            st = stub.getCnx2(machine).createStatement();

            // t1 to t5 are joined on Reference alone, so each slot picks its row independently;
            // Prix1 may come from one product and Prix2 from another.
            res = st.executeUpdate("update  " + BD + ".produit as p\n"
                    + "left outer  join  \n"
                    + "(select `Reference`,`Prix1` ,`Prix2`,`Prix3`,`Prix4`,`Prix5`\n"
                    + "from  " + BD + ".  produit  \n"
                    + "where  `Prix1` != 0 and reference !='' \n"
                    + "group by reference )\n"
                    + "as t1  on  t1.`Reference` = p.`Reference`\n"
                    + "left outer join \n"
                    + "(select `Reference`,`Prix1` ,`Prix2`,`Prix3`,`Prix4`,`Prix5`\n"
                    + "from  " + BD + ". produit  \n"
                    + "where  `Prix2` != 0 and reference !='' \n"
                    + "group by reference )\n"
                    + "as t2  on  t2.`Reference` = p.`Reference`\n"
                    + "left outer join \n"
                    + "(select `Reference`,`Prix1` ,`Prix2`,`Prix3`,`Prix4`,`Prix5`\n"
                    + "from  " + BD + ". produit  \n"
                    + "where  `Prix3` != 0 and reference !='' \n"
                    + "group by reference )\n"
                    + "as t3  on  t3.`Reference` = p.`Reference`\n"
                    + "left outer join\n"
                    + "(select `Reference`,`Prix1` ,`Prix2`,`Prix3`,`Prix4`,`Prix5`\n"
                    + "from " + BD + ". produit  \n"
                    + "where  `Prix4` != 0 and reference !='' \n"
                    + "group by reference )\n"
                    + "as t4  on  t4.`Reference` = p.`Reference`\n"
                    + "left outer join (select `Reference`,`Prix1` ,`Prix2`,`Prix3`,`Prix4`,`Prix5`\n"
                    + "from  " + BD + ". produit  \n"
                    + "where  `Prix5` != 0  and reference !='' \n"
                    + "group by reference )\n"
                    + "as t5  on  t5.`Reference` = p.`Reference`\n"
                    + "set p.`Prix1` = if(t1.`Prix1`!=0, t1.`Prix1`, p.`Prix1`),\n"
                    + "p.`Prix2` = if(t2.`Prix2`!=0, t2.`Prix2`, p.`Prix2`),\n"
                    + "p.`Prix3`=  if(t3.`Prix3`!=0, t3.`Prix3`, p.`Prix3`),\n"
                    + "p.`Prix4` = if(t4.`Prix4`!=0, t4.`Prix4`, p.`Prix4`),\n"
                    + "p.`Prix5` =if(t5.`Prix5`!=0, t5.`Prix5`, p.`Prix5`) ");

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            res = -1;
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Rebuilds the 'BRS' reservations from detail_mvts. Existing 'BRS' rows are deleted, then one
     * row per document, product and lot is inserted with the summed Quantite of its type_mvt 'V'
     * lines. Reservations of other types are kept. The method is declared to throw Exception, yet
     * every failure is caught and returned as -1.
     */
    @Override
    public int genererLesReservationAPartirDetailMvts(String machine, String dbName) throws Exception {
        PreparedStatement pstm = null;
        try {
            dbName = quoteIdentifier(dbName);
            // The delete runs first and this method issues no rollback, so a failing insert leaves
            // no 'BRS' rows at all.
            pstm = stub.getCnx2(machine).prepareStatement("DELETE FROM " + dbName + ".reservation WHERE type_bon = 'BRS' ");
            pstm.executeUpdate();
            pstm.close();
            pstm = stub.getCnx2(machine).prepareStatement("INSERT INTO " + dbName + ".`reservation`(`Code`, type_bon, `code_produit`, `lot`, `qte`) \n"
                    + "SELECT `Entete_mvts_Code`, 'BRS', `Produit_Code`, `Lot`, SUM(`Quantite`) FROM " + dbName + ".`detail_mvts` WHERE type_bon = 'BRS' and type_mvt = 'V' GROUP BY `Entete_mvts_Code`, `Produit_Code`, `Lot` ;");
            pstm.executeUpdate();
            return 1;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops every trigger name that Triggers_Alone creates, plus further names it does not create,
     * so none of the listed names survives before the creates. IF EXISTS makes a missing trigger
     * no error. The first drop that throws returns -1 and skips the rest. The caller owns st, and
     * it is not closed here.
     */
    public int Delete_Triggers(String db_name, Statement st) throws RemoteException {
        try {
            // Quoted here, so callers pass the raw schema name.
            db_name = quoteIdentifier(db_name);

            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Insert_Trensfert`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Delete_Trensfert`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Update_Trensfert`;");

            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_Cas_Delete_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_CMP_Cas_Delete_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_CMP_Cas_Delete_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_Cas_Delete_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_CMP_Cas_Insert_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_CMP_Cas_Delete_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_CMP_Cas_Update_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_CMP_Cas_Insert_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_CMP_Cas_Delete_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Stock_CMP_Cas_Update_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Insert_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Delete_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Update_Detail`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Insert_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Delete_Inventaire_Debut`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Produit_Cas_Update_Inventaire_Debut`;");

            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Entete_Regl_Cas_Insert_Regl`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Entete_Regl_Cas_Delete_Regl`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Entete_Regl_Cas_Update_Regl`;");

            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Client_Sold_Cas_UPDATE`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`Fournisseur_Sold_Cas_UPDATE`;");

            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`CF_Regl_Cas_Insert`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`CF_Regl_Cas_DELETE`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`CF_Regl_Cas_UPDATE`;");

            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`FC_Sold_Cas_Insert_Bon`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`FC_Sold_Cas_Delete_Bon`;");
            st.executeUpdate("DROP TRIGGER IF EXISTS " + db_name + ".`FC_Sold_Cas_Update_Bon`;");

            return 1;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Builds the opening position per product and lot from inventaire_debut: the summed quantity
     * becomes the stock and the average price becomes the cost. The product code is lowercased and
     * trimmed, and the lot is lowercased. Recalculer starts its running costs from this list and
     * adds to it. After an error, the entries read so far are returned, possibly none.
     */
    List get_inventaire(String machine, String BD) {
        Statement st_1 = null;
        List<DetailMouvement> lis = new ArrayList<DetailMouvement>();
        try {
            // scroll-insensitive, read-only result set
            BD = quoteIdentifier(BD);
            st_1 = stub.getCnx2(machine).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The cost is the plain average of the rows' prices: rows of 10 at 4 and 30 at 8 give
            // stock 40 and cost 6.
            ResultSet set = st_1.executeQuery("select Magasin_Code,Produit_Code,Lot,sum(Qte) as qte , avg(Prix ) as prix FROM " + BD + ".inventaire_debut group by Produit_Code,Lot ");
            DetailMouvement obj = null;
            while (set.next()) {
                obj = new DetailMouvement();
                obj.setCodeProduit(set.getString("Produit_Code").toLowerCase().trim());
                obj.setLot(Format.getString(set.getString("Lot")).toLowerCase());
                obj.setCmp(set.getDouble("prix"));
                obj.setStock(set.getDouble("qte"));
                lis.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st_1 != null) {
                    st_1.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;
    }

    /**
     * Computes the weighted average cost after one movement. For 'E', the new cost is (cmp*stock +
     * somme)/(stock + qte), so cost 10 on stock 100 plus 50 units for 600 gives 1600/150 = 10.67,
     * with stock 150. If stock + qte is 0, the entry's own price somme/qte is used, and with qte
     * also 0 the cost is 0. 'S' keeps the cost and lowers the stock, 'A' and 'V' keep both, and
     * any other type keeps the cost with stock 0. The cost is made positive and returned in mont1,
     * with the stock in mont3.
     */
    public synchronized Objet calculer_cmp(String type_m, double qte, double somme, double cmp,
            double Stock) {
        double N_cmp = 0, N_Stock = 0;
        if (type_m.equals("E")) {
            if ((Stock + qte) != 0) {
                N_cmp = (((cmp) * Stock + somme) / (Stock + qte));
            } else if (qte != 0) {
                N_cmp = (somme / qte);
            }
            N_Stock = Stock + qte;
        } else {
            N_cmp = cmp;
            if (type_m.equals("S")) {
                N_Stock = Stock - qte;
            } else if (type_m.equals("A") || type_m.equals("V")) {
                N_Stock = Stock;
            }
        }
        // Makes the returned cost positive in every branch, including the 'S' case where the cost
        // is carried over unchanged.
        N_cmp = Math.abs(N_cmp);
        Objet obj = new Objet();
        obj.setMont1(N_cmp);
        obj.setMont3(N_Stock);
        return obj;
    }

    /**
     * Recomputes valeur of every detail line as |Quantite * prix|, so -3 at 20 gives 60, unless
     * CalculerPrixAPartirValeur is set, in which case valeur stays as stored. Errors are reported
     * and not passed on to the caller.
     */
    void setValeurDetailMvts(String machine, String dbName, Partie_parametrage parametrage) {
        Statement st = null;
        try {
            String base = quoteIdentifier(dbName);
            st = stub.getCnx2(machine).createStatement();
            if (parametrage.isCalculerPrixAPartirValeur() == false) {
                st.executeUpdate(
                        "UPDATE " + base + ".`detail_mvts` SET valeur = abs(Quantite * prix ); "
                );
            }

            // Runs only after valeur is recomputed, so the 2% is added to the fresh valeur and does
            // not compound. Valeur 100 becomes 102, and only products with Taxe_produit '1' are affected.
            if (parametrage.isTaux_1() == true && parametrage.isCalculerPrixAPartirValeur() == false) {
                st.executeUpdate(
                        "UPDATE " + base + ".`detail_mvts` AS tmp1\n"
                        + "INNER JOIN (SELECT code FROM " + base + ".`produit` where Taxe_produit = '1') AS tmp2\n"
                        + "ON tmp1.produit_code = tmp2.code\n"
                        + "SET tmp1.valeur = tmp1.valeur + (tmp1.valeur * 0.02); "
                );
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gathers one party's figures for Regler_Solde: the opening balances, header TTC sums by bon
     * type, reglement_bon payments by bon type and reglement advances for F and BL, each sum
     * rounded to 2 decimals. A sum over no rows is SQL NULL, which getDouble reads as 0. Errors
     * are reported, and the object comes back with whatever was set before the failure.
     */
    Entete_Achat_vente Get_Solde(String machine, String db_name,
            String Code_FC, String Type_Mouv) throws RemoteException {
        //##########################DEBUT ENTETE########################
        Entete_Achat_vente Entet = new Entete_Achat_vente();
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            String base = quoteIdentifier(db_name);
            // Stays empty for a Type_Mouv other than 'E' or 'S'. The empty query then fails and is
            // reported, and no figure is read.
            String req = "";
            //###################DEBUT Y AN SOLDE  ################
            if (Type_Mouv.equals("E")) {
                req = "SELECT `An_Solde_Bl` as sold_bl,`An_Solde_F` as sold_f,`Raison` as desig"
                        + " FROM " + base + ".`fournisseur`"
                        + " WHERE `Code`=?";
            }
            if (Type_Mouv.equals("S")) {
                req = "SELECT `Raison` as desig,`An_Solde_Bl` as sold_bl,`An_Solde_F` as sold_f"
                        + " FROM " + base + ".`client`"
                        + " WHERE `Client_Code`=?";
            }
            st = cnx.prepareStatement(req);
            st.setString(1, Code_FC);
            ResultSet rsSolde = st.executeQuery();
            if (rsSolde.next()) {
                Entet.setA_solde_F(rsSolde.getDouble("sold_f"));
                Entet.setA_solde_BL(rsSolde.getDouble("sold_bl"));
            }
            // Each statement is closed before the next one is prepared. Closing a statement also
            // closes its result set, so the ResultSets are not closed one by one.
            st.close();

            // Header totals are filtered by the party's movement type as well as by code, so a
            // code used both as client and as supplier is counted separately on each side.
            req = ("SELECT  round(sum(if((b.`Type_bon`='F')  ,b.`TTC`,0)),2) as facture "
                    + ",round(sum(if((b.`Type_bon`='FA') ,b.`TTC`,0)),2) as FA "
                    + ",round(sum(if((b.`Type_bon`='BL')  ,b.`TTC`,0)),2) as BL "
                    + ",round(sum(if((b.`Type_bon`='BA') ,b.`TTC`,0)),2) as BA "
                    + "FROM " + base + ".entete_mvts as b "
                    + " where(b.Type_mvt=? and b.Code_FC=?)");

            st = cnx.prepareStatement(req);
            st.setString(1, Type_Mouv);
            st.setString(2, Code_FC);
            ResultSet rsFacture = st.executeQuery();
            if (rsFacture.next()) {
                Entet.setFacture(rsFacture.getDouble("facture"));
                Entet.setAvoir_facture_F(rsFacture.getDouble("FA"));
                Entet.setBL(rsFacture.getDouble("BL"));
                Entet.setAvoir_facture_BL(rsFacture.getDouble("BA"));
            }
            st.close();
            // Payments are summed per bon type for the same party and movement type. The balance
            // formula subtracts the F and BL payments and adds back the FA and BA payments.
            req = ("SELECT round(sum(if((a.Type_Bon='F') ,a.`Montant_Reg`,0)),2) as reg_facture "
                    + ",round(sum(if((a.Type_Bon='FA')   ,a.`Montant_Reg`,0)),2) as reg_FA "
                    + ",round(sum(if((a.`Type_Bon`='BL') ,a.`Montant_Reg`,0)),2) as reg_BL "
                    + ",round(sum(if((a.`Type_Bon`='BA') ,a.`Montant_Reg`,0)),2) as reg_BA "
                    + " from " + base + ".reglement_bon as a "
                    + "where (a.Type_Mvts=?"
                    + " and a.Code_FC=?)");

            st = cnx.prepareStatement(req);
            st.setString(1, Type_Mouv);
            st.setString(2, Code_FC);
            ResultSet rsReglement = st.executeQuery();
            if (rsReglement.next()) {
                Entet.setRegl_facture_F(rsReglement.getDouble("reg_facture"));
                Entet.setRegle_avoir_F(rsReglement.getDouble("reg_FA"));
                Entet.setRegl_facture_BL(rsReglement.getDouble("reg_BL"));
                Entet.setRegle_avoir_BL(rsReglement.getDouble("reg_BA"));
            }
            st.close();
            // Advances come from reglement, for F and BL only; FA and BA rows in that table are
            // not counted here.
            req = ("SELECT round(sum(if((a.`type_bon`='F')   ,a.`Montant`,0)),2) as avance_facture "
                    + ",round(sum(if((a.`type_bon`='BL') ,a.`Montant`,0)),2) as avance_BL  "
                    + " from " + base + ".reglement as a "
                    + "where (a.`Type_mvts`=?"
                    + " and a.`FC_Code`=?)");
            st = cnx.prepareStatement(req);
            st.setString(1, Type_Mouv);
            st.setString(2, Code_FC);
            ResultSet rsAvance = st.executeQuery();
            if (rsAvance.next()) {
                Entet.setAvance_F(rsAvance.getDouble("avance_facture"));
                Entet.setAvance_BL(rsAvance.getDouble("avance_BL"));
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            // Closes the last statement, or the one that was open when an error struck.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        //############################FIN EN-TETE##################################
        return Entet;
    }
}
