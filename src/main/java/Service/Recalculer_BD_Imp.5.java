package Service;

import Connexion.Connexion_Imp;
import QuaroRo.DetailMouvement;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/*
 * Remote service that rebuilds stock, average purchase cost, inventory end figures,
 * reference prices and reservations by running SQL against a named database.
 */
public class Recalculer_BD_Imp extends UnicastRemoteObject implements Recalculer_BD_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    /**
     * Rebuilds cmp, prix_achat, stock and Quantite_colis for every product, one statement after
     * another in that order.
     */
    @Override
    public int recalculer_stock(String machine, String db_name) throws RemoteException {
        int res = -1;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).createStatement();
            // This reset must run first. The purchase price update below only touches products
            // that have entries or opening inventory, so without the reset the other products
            // would keep their old values.
            res = st.executeUpdate("update " + db_name + ".produit SET cmp = '0', prix_achat ='0', stock = '0', Quantite_colis = '0' ");
            // CMP comes from the latest-dated trensfert row of each product, or from the opening
            // inventory price when the product has no movement at all. Products with neither get
            // 0. A product also takes the figure of the code named in its Substitution column.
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
            // Purchase price is the average, over lots, of the last 'E' price of each lot, with
            // opening inventory prices standing in for lots that have no entry. Lot A last bought
            // at 10 and lot B only in opening inventory at 14 give 12.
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
            // Stock is opening inventory plus 'E' quantities minus 'S' quantities per product, and
            // 'T' rows are not counted here. Each inventaire_debut row is repeated once per
            // matching movement, so its quantity is divided back by that count: 50 units joined to
            // 5 movements sum to 250, and 250 / 5 = 50. The second branch adds inventory lines
            // that have no movement. Quantite_colis divides by the packaging factor, with a factor
            // of 0 or no factor taken as 1: stock 24 with factor 6 gives 4, and with factor 0
            // gives 24.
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
            // Success is reported as 1 rather than as a row count, and any exception yields -1.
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

    @Override
    public int recalculer_Inventaire_Fin(String machine, String db_name, boolean insertQuantitePhysqueWithValuesZero) throws RemoteException {
        int res = -1;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).createStatement();
            // The table is emptied and fully rebuilt, so every earlier row is lost.
            res = st.executeUpdate("DELETE FROM " + db_name + ".`inventaire_fin` ");
            // The Java boolean is written into the SQL as true or false. When it is true, Qte_Phys
            // is inserted as 0; otherwise it equals Qte_Theo. Quantities and values are netted per
            // product, lot and store from four sources: entries and exits with no source store,
            // opening inventory, transfers credited to the destination, and the same transfers
            // debited from the source, both at CMP. HAVING qte != 0 keeps the price division
            // defined: qte 10 and value 120 give Prix_Theo 12. Rows whose kept date is null, as
            // from opening inventory, are dated today.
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

    @Override
    public int Recalcule_Prix_Produit_Ref(String machine, String BD) throws RemoteException {

        int res = -1;
        Statement st = null;
        try {
            BD = quoteIdentifier(BD);
            st = stub.getCnx2(machine).createStatement();

            // Each of Prix1 to Prix5 is filled independently from some product with the same
            // non-empty Reference whose value for that column is non-zero. A zero or missing match
            // leaves the product's own price. Products with an empty Reference are never changed,
            // because the subqueries exclude them.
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

    @Override
    public int genererLesReservationAPartirDetailMvts(String machine, String dbName) throws Exception {
        PreparedStatement pstm = null;
        try {
            dbName = quoteIdentifier(dbName);
            // Only reservations of type BRS are cleared, so other reservation types survive the
            // rebuild.
            pstm = stub.getCnx2(machine).prepareStatement("DELETE FROM " + dbName + ".reservation WHERE type_bon = 'BRS' ");
            pstm.executeUpdate();
            // Writes one reservation row per header, product and lot, holding the summed quantity
            // of BRS sale lines ('V').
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
     * The statement belongs to the caller and is left open. IF EXISTS lets this run against a
     * database that lacks some of these triggers. The first failing drop skips the remaining ones
     * and returns -1.
     */
    public int Delete_Triggers(String db_name, Statement st) throws RemoteException {
        try {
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

    List get_inventaire(String machine, String BD) {
        Statement st_1 = null;
        List<DetailMouvement> lis = new ArrayList<DetailMouvement>();
        try {
            // scroll-insensitive, read-only result set
            BD = quoteIdentifier(BD);
            st_1 = stub.getCnx2(machine).createStatement(1004, 1007);
            // Rows are merged across stores per product and lot, with quantities summed and prices
            // averaged. Magasin_Code is selected but not read.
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
     * Wraps the name in backticks and doubles any backtick inside, so it is read as a single
     * identifier: my`db becomes `my``db`. A null name throws, and each caller's catch block
     * reports it.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

}
