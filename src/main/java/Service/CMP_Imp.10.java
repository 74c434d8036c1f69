package Service;

import Connexion.Connexion_Imp;

import Outils.Format;

import Service.Bon.SaveBonOptimiser;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote{

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

  @Override
     public synchronized double getStockSansInventaire(String machine,String db_name, String code, String code_mag, String lot,String type,double nbreDecimal) throws RemoteException {
        double Stock = 0;
          PreparedStatement prepar = null;
        try {

            lot=outil.getString(lot);
            String SQL="";
            System.out.println(" type "+type);
            // FIFO and LIFO products are counted over all lots, the others for the given lot only
            boolean parLot = !type.equals("FIFO")&&!type.equals("LIFO");
            if(parLot)
            {
             SQL =" SELECT ROUND(IFNULL(SUM(tmp.qte) ,  0),"+nbreDecimal+") AS somme FROM\n" +
                     "\n" +
                     "(SELECT \n" +
                     "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                     "AND Produit_Code = ?  and  `Lot`=?\n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                     "AND Produit_Code = ?  and  `Lot`=?\n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source =?\n" +
                     "AND Produit_Code = ?  and  `Lot`=?\n" +
                     "\n" +
                     "GROUP BY produit_code, lot) AS tmp ";
            }
            else SQL=" SELECT ROUND(IFNULL(SUM(tmp.qte) ,  0),"+nbreDecimal+") AS somme FROM\n" +
                     "\n" +
                     "(SELECT \n" +
                     "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                     "AND Produit_Code = ? \n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                     "AND Produit_Code = ?  \n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source =?\n" +
                     "AND Produit_Code = ?  \n" +
                     "\n" +
                     "GROUP BY produit_code, lot) AS tmp ";

            prepar = stub.getCnx2(machine).prepareStatement(SQL);
            // each of the three sub-queries takes the store, the product and, if filtered, the lot
            int index = 1;
            for (int i = 0; i < 3; i++) {
                prepar.setString(index++, code_mag);
                prepar.setString(index++, code);
                if (parLot) {
                    prepar.setString(index++, lot);
                }
            }
            ResultSet rs = prepar.executeQuery();

            if (rs.next()) {
                Stock = rs.getDouble("somme");
            }
        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (prepar != null) {
                try {
                    prepar.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }

        return Stock;
    }
 
  
   public synchronized double getStock_Max_Globale_Wrong(String machine,String db_name,String code, String date, String lot, String id, String type_m, String type_b,String type_gestion,boolean recalcul) throws RemoteException {
        
        double Stock = 0;
        PreparedStatement st =null;
        String sql="";
        List<String> params = new ArrayList<String>();
        
        
        try {
            lot=outil.getString(lot).trim();
            date= outil.format(date);
            String Sql_E ="";
            String Sql_Diff_S = "";
            String lot_req = "";
            boolean parLot = !type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO");
            
            if(parLot)
            {
                lot_req = " AND Lot = ?";
            } 
            
            if(!id.trim().equals("")&&!type_m.equals("S")&&!type_m.equals("V")){
                if(recalcul){
                             Sql_Diff_S = "AND  d.num_entree < (  SELECT  distinct num_entree   from "+db_name+".detail_mvts where `Produit_Code`=?  "+lot_req+" and `Date` = "+ date +" \n" +
                                "and (`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? ) ) ";
                 }
             if(type_m.equals("E")){
              Sql_E = "and num_entree != '0'";
             }
            }
            
            params.add(code);
            if(parLot) params.add(lot);
            params.add(code);
            if(parLot) params.add(lot);
            params.add(id);
            params.add(type_m);
            params.add(type_b);
            if(!Sql_Diff_S.isEmpty())
            {
                params.add(code);
                if(parLot) params.add(lot);
                params.add(id);
                params.add(type_m);
                params.add(type_b);
            }
            sql = "select sum(qte) as stock from (SELECT ifnull(sum(`Qte` ),0) as qte \n" +
                    "FROM "+db_name+".`inventaire_debut`  WHERE `Produit_Code`=? "+lot_req+"\n" +
                    "union all\n" +
                    "select ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0) as qtte \n"
                    + "from "+db_name+". detail_mvts  as d \n"
                    + "where `Produit_Code`=? "+lot_req+"  and `Date` <= "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )  "+Sql_Diff_S+" "+Sql_E+" \n"
                    + ")as tmp";
            
            st=stub.getCnx2(machine).prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                st.setString(i + 1, params.get(i));
            }
            ResultSet set= st.executeQuery();
            if(set.next())
              {
                  Stock=set.getDouble("stock");
              }
            
        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally{
            if(st!=null)
            {
                try {
                    st.close();
                } catch (Exception ex) {
                      outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
            
        }
        return Stock;
        
    }
      @Override
     public synchronized double getStock_Max_Globale(String machine, String db_name, String code, String date, String lot, String id, String type_m, String type_b, String type_gestion, boolean recalcul, int num_entree) throws RemoteException {
         try {
             
             return new SaveBonOptimiser().getStockMaxDate(machine, db_name, id, type_m, type_b, date, code, lot, num_entree);
         } catch (Exception e) {
             outil.Rapport_Erreur(e);
             e.printStackTrace();
         }
         return 0;
     }
    
    public synchronized double getStock_Max_Globale_before(String machine,String db_name,String code, String date, String lot, String id, String type_m, String type_b,String type_gestion,boolean recalcul) throws RemoteException {
        
        double Stock = 0;
        String sql="";
        PreparedStatement st =null;
        List<String> params = new ArrayList<String>();
        List<String> diffParams = new ArrayList<String>();
        try {
            lot=outil.getString(lot).trim();
            date= outil.format(date);
            String Sql_E ="";
            String Sql_Diff_S = "";
            String lot_req = "";
            
            if(!type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO"))
            {
                lot_req = " AND Lot = ?";
            }
            if(!id.trim().equals("")&&!type_m.equals("S")&&!type_m.equals("V")){
                if(recalcul)
                {
             Sql_Diff_S = "AND  d.num_entree < (  SELECT  distinct num_entree from "+db_name+".detail_mvts where `Produit_Code`=?  "+lot_req+" and `Date` = "+ date +" \n" +
                                "and (`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? ) ) ";
             diffParams.add(code);
             if(!lot_req.isEmpty()) diffParams.add(lot);
             diffParams.add(id);
             diffParams.add(type_m);
             diffParams.add(type_b);
             if(type_m.equals("E")){
              Sql_E = "and num_entree != '0'";
               }
                }
            }
             // stock per lot, except for FIFO and LIFO products which are counted over all lots
             if(!type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO"))
            {
            sql ="select sum(stock) as stock from\n" +
                    "(SELECT ifnull(sum(i.qte),0) + ifnull(sum(qtte),0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+". detail_mvts  as d \n" +
                    "where `Produit_Code`=? AND Lot = ? and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
            "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +" "+Sql_Diff_S+" "+Sql_E+" and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    " and d.produit_code = ? AND d.lot = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp \n" +
                    "\n" +
                    "right outer join "+db_name+". inventaire_debut  as i on  tmp.code = i.produit_code and tmp.lot = i.lot\n" +
                    "WHERE tmp.code is null and i.`Produit_Code`=? and i.lot = ? \n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
                    "\n" +
                    "SELECT  ifnull(sum(qtte),0)+ ifnull(i.qte,0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+" . detail_mvts  as d \n" +
                    "where `Produit_Code`=? AND Lot = ? and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
                    "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +" "+Sql_Diff_S+" "+Sql_E+"  and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    "and d.produit_code = ? and d.lot = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp2 LEFT OUTER JOIN "+db_name+". inventaire_debut  as i on  tmp2.code = i.produit_code and tmp2.lot = i.lot\n" +
                    "WHERE tmp2.code=? and tmp2.lot = ? \n" +
                    " )  as tmp1  ";
            }
            else
            {
                
                
            sql ="select sum(stock) as stock from\n" +
                    "(SELECT ifnull(sum(i.qte),0) + ifnull(sum(qtte),0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+". detail_mvts  as d \n" +
                    "where `Produit_Code`=?    and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
           "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +"  "+Sql_Diff_S+"  "+Sql_E+" and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    "and d.produit_code = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp \n" +
                    "\n" +
                    "right outer join "+db_name+". inventaire_debut  as i on  tmp.code = i.produit_code \n" +
                    "WHERE tmp.code is null and i.`Produit_Code`=? \n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
                    "\n" +
                    "SELECT  ifnull(sum(qtte),0)+ ifnull(i.qte,0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+" . detail_mvts  as d \n" +
                    "where `Produit_Code`=?    and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union ALL\n" +
                    "\n" +
           "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +" "+Sql_Diff_S+"  "+Sql_E+"  and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    " and d.produit_code = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp2 LEFT OUTER JOIN "+db_name+". inventaire_debut  as i on  tmp2.code = i.produit_code \n" +
                    "WHERE tmp2.code=? \n" +
                    " )  as tmp1  ";
            }
             boolean parLot = !type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO");
             // both halves of the union take the same values in the same order
             for (int k = 0; k < 2; k++) {
                 params.add(code);
                 if(parLot) params.add(lot);
                 params.add(id);
                 params.add(type_m);
                 params.add(type_b);
                 params.addAll(diffParams);
                 params.add(id);
                 params.add(type_m);
                 params.add(type_b);
                 params.add(code);
                 if(parLot) params.add(lot);
                 params.add(code);
                 if(parLot) params.add(lot);
             }
             st=stub.getCnx2(machine).prepareStatement(sql);
             for (int i = 0; i < params.size(); i++) {
                 st.setString(i + 1, params.get(i));
             }
             ResultSet set= st.executeQuery();
              if(set.next())
              {
                  Stock=set.getDouble("stock");
              }
              
            

        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally{
            if(st!=null)
            {
                try {
                    st.close();
                } catch (Exception ex) {
                      outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
      return Stock;
    }
   
}
