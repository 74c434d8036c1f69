package Service;

import Connexion.Connexion_Imp;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Statement;

/**
 * RMI service that recreates the MySQL triggers of one schema. The triggers keep stock, cmp,
 * prix_achat, the Prix levels and client and fournisseur balances in step with the movement,
 * transfer, inventory and payment tables. Each instance is exported for remote calls by the
 * UnicastRemoteObject constructor.
 */
public class Recalculer_BD_Imp extends UnicastRemoteObject implements Recalculer_BD_Remote {

    /**
     * Used only to obtain a connection when Triggers_Alone receives no statement.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Receives every exception caught in Triggers_Alone before its stack trace is printed.
     */
    Format outil = new Format();

    /**
     * Wraps a MySQL identifier in backticks and doubles any backtick inside it, so the name stays
     * a single identifier: my`db becomes `my``db`. Only the schema name goes through here; the
     * table and trigger names below are backticked literals.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Rebuilds the trigger set of schema db_name on host machine. Delete_Triggers runs first, then
     * eighteen triggers are created one at a time. Returns 1 when all were created and -1 on the
     * first failure. st may be null, in which case a statement is opened here. Either way it is
     * closed before returning, so a caller must not use a statement it passed in afterwards.
     */
    @Override
    public int Triggers_Alone(String machine, String db_name, Statement st) throws RemoteException {
        try {
            // Only a statement is opened here. The connection returned by getCnx2 is not closed by
            // this method.
            if (st == null) {
                st = stub.getCnx2(machine).createStatement();
            }
            //Delete Triggers
            Delete_Triggers(db_name, st);
            // Quoting comes after Delete_Triggers, which receives the raw name, and before every
            // CREATE TRIGGER. Each of those prefixes the schema to the trigger name and to every
            // table it names. Quoting a second time would wrap the name twice.
            db_name = quoteIdentifier(db_name);

            // Each inserted detail of type 'E' or 'S' overwrites poids and volume, on the product
            // and on products whose Substitution equals its code, with this row's per-unit
            // figures. TRUNCATE cuts them to six decimals: poid 12.5 for Quantite 4 gives 3.125. A
            // Quantite of 0 makes the division NULL in MySQL, and IFNULL turns that into 0. For an
            // 'S' line of a 'BS' bon whose Ref ends in '/BSN', qte_livre on the matching
            // bon_besoin line grows by Quantite. That bon is matched through client.SPLIT_STRING,
            // which is always called in the client schema, whatever db_name is.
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

            // After a delete, poids and volume are set from the deleted row's own ratio, using the
            // same formula as on insert, not from any remaining row. The bon_besoin branch
            // reverses the insert one and subtracts old.Quantite.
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
            // ratios written are computed from OLD values, and the type and product tests also use
            // OLD.
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Update_Detail` AFTER UPDATE ON " + db_name + ".`detail_mvts`\n "
                    + "FOR EACH ROW BEGIN "
                    + "IF( NEW.poid != OLD.poid OR NEW.volume != OLD.volume ) THEN "
                    + "UPDATE " + db_name + ".produit SET poids = (ifnull(TRUNCATE((old.poid/old.Quantite),6) ,0)) , volume = ifnull(TRUNCATE((old.volume/old.Quantite),6) ,0)  \n"
                    + "WHERE (code = old.produit_code OR `Substitution` = old.produit_code) AND (old.type_mvt = 'E' or old.type_mvt = 'S');\n"
                    + "END IF; END ");
            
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
            
            // existe is read after the row is gone, so it reflects only the inventaire_debut rows
            // that remain. Stock moves the opposite way to the insert trigger: a deleted 'E'
            // removes its quantity, and a deleted 'S' adds it back. cmp and prix_achat are
            // recomputed from the newest remaining trensfert rows. When there are none, the
            // average inventaire_debut prix is used if existe is set, and 0 otherwise. Prix1 to
            // Prix5 and the lots prices are not recomputed on delete.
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
            
            // Fires only when cmp changes. Stock and prices are left alone, and a NULL on either
            // side of != skips the row. The body is one IF statement, so it needs no BEGIN ...
            // END. The fallback skips the existe test and still gives the same result, because
            // with no inventaire_debut row IFNULL(AVG(prix),0) is already 0. The closing quote of
            // 'S' sits at the start of the next Java literal, and the two join into 'S').
            st.executeUpdate("CREATE TRIGGER " + db_name + ".`Produit_Cas_Update_Trensfert` AFTER UPDATE ON " + db_name + ".`trensfert`\n "
                    + "FOR EACH ROW  IF( NEW.cmp != OLD.cmp ) THEN UPDATE " + db_name + ".produit "
                    + "SET cmp = (SELECT \n"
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
            
            // Stock always grows by new.Qte, with no movement-type test, and the WHERE also
            // reaches products whose Substitution equals the code. The average used as the cmp and
            // prix_achat fallback already counts the new row: prix 10 and 14 average to 12. Prices
            // are recomputed only when is_pv_f_achat is 0, with the same choice between CMP and
            // Prix_Achat as on trensfert insert. A nonzero or NULL setting leaves prices as they
            // are, because this trigger has no per-level branch.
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
            
            // existe is read after the delete. Removing the last inventaire_debut row of a product
            // sets it to 0, and the fallback for cmp and prix_achat becomes 0 instead of an
            // average. Stock drops by old.Qte, on the product and on products whose Substitution
            // equals its code.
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
            
            // The body is a single UPDATE, so it needs no BEGIN ... END. Stock moves by new.qte
            // minus old.Qte: 40 changed to 55 adds 15. Both halves apply to the product in
            // new.produit_code, so when produit_code changes, the old product's stock is not
            // touched.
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
            
            // After each reglement_bon insert, the entete_mvts header of the same bon, matched on
            // code, movement type and bon type, receives a summary of all its payments. The
            // summary holds the latest date, the mode and bank of the payment made on that date,
            // every code_piece joined with ' + ', and the sum of Montant_Reg. Payments of 300 with
            // piece A1 and 200 with piece B2 give code_piece 'A1 + B2' and 500. When several
            // payments share the latest date, the join yields several rows and only one of them
            // supplies the mode and bank. Then the balance moves. Type 'S' updates client by
            // Client_Code and type 'E' updates fournisseur by Code, both taken from NEW.Code_FC.
            // 'F' and 'BL' payments lower Solde_FC or Solde_BL, and 'FA' and 'BA' payments raise
            // them. The outer type test lets only the four listed bon types reach the CASE, so it
            // never meets an unlisted value.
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
            
            // Mirror of the insert trigger for deleted payments. The outer join keeps the header
            // in the update when the deleted payment was the last one. tmp then has no row, so
            // date_reg, mode, bank, code_piece and Montant_Reg_reg on the header become NULL
            // instead of keeping the removed values. The balance change undoes the insert: 'F' and
            // 'BL' add old.Montant_Reg back, and 'FA' and 'BA' take it off.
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
            
            // Refreshes the header summary exactly as the insert trigger does, keyed on the new
            // values, so only the header named by the new keys is refreshed. The balance moves
            // only when Montant_Reg changes, and only by the difference. It is applied to the
            // party in old.Code_FC, with the branch picked from the new types: an 'F' payment cut
            // from 300 to 250 raises Solde_FC by 50. A change of Code_FC alone moves no balance.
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
            
            // Same balance rule as reglement_bon, driven by Montant and FC_Code. 'F' and 'BL'
            // lower the balance, and 'FA' and 'BA' raise it. Type 'S' goes to client by
            // Client_Code and type 'E' to fournisseur by Code. The body is a single IF statement,
            // so no BEGIN ... END is needed.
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
            
            // Undoes the insert: 'F' and 'BL' add old.Montant back, and 'FA' and 'BA' take it off.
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
            
            
            // Acts only when Montant changes. It moves the balance by the difference on the party
            // in old.FC_Code, with the branch picked from the old types: a 'BL' of 500 changed to
            // 450 raises Solde_BL by 50. A change of FC_Code or of the types alone moves nothing.
            // A NULL Montant on either side makes the test NULL and skips the adjustment.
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
            // Headers carry the opposite sign to payments, so an invoice and its payments net out.
            // An 'F' header with TTC 1000 raises Solde_FC by 1000, and a 400 payment on it brings
            // the net rise down to 600. 'FA' and 'BA' subtract TTC. Type 'S' feeds client by
            // Client_Code, type 'E' feeds fournisseur by Code, and other bon types change no
            // balance.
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
            
            // Undoes the insert: 'F' and 'BL' take old.TTC off, and 'FA' and 'BA' put it back.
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
            
            // The two IF blocks are independent, and both run when TTC and code_fc change
            // together. A TTC change moves only the difference onto the party in NEW.Code_FC: an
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
                    + "if (old.TTC != new.TTC) THEN \n"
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

            
            // Reached only when all eighteen CREATE TRIGGER statements succeeded.
            return 1;
        }catch (Exception e) {
            // Any failure ends the run here, including a RemoteException from the connection or an
            // SQL error in one trigger. CREATE TRIGGER commits implicitly in MySQL. The triggers
            // created before the failing one stay in place, and the later ones are never created.
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        }finally{
            // Closes the statement whether it came from the caller or from getCnx2, on success and
            // on failure alike.
            if (st != null) {
            try {
                st.close();
            } catch (Exception ex) {
                // A failure to close is reported but not rethrown, so the value returned by the
                // try or the catch stands.
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        }
        
    }
    
    
}
