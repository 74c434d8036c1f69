/*
 * Reads and writes opening stock (`inventaire_debut`) and closing stock (`inventaire_fin`) for a
 * remote client, in a database schema named on each call and over the connection that `stub`
 * returns for the given account. Most methods build SQL by concatenating the schema name and the
 * values, run it on a statement kept in the shared field `st`, map the rows into Detail_mouvement
 * or Inventaire objects, and close the statement in a finally block. Every method that uses `st`
 * is synchronized, so calls on one instance run one at a time and `st` is not replaced while a
 * call is still using it. Errors go to `outil.Rapport_Erreur` and are printed; reads then return
 * null, a partly filled object or a partial list, and most writes return -1.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_mouvement;
import QuaroRo.Inventaire;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Extending UnicastRemoteObject exports each instance for RMI when it is constructed, which is why
 * the constructor declares RemoteException.
 */
public class Inventaire_Implements extends UnicastRemoteObject implements Inventaire_Remote {
    
     /**
      * Each method asks this object for a connection with the account id it received as `compte`.
      * Only statements are closed here, never the connection.
      */
     Connexion_Imp stub = new Connexion_Imp();
     /**
      * Shared by all statement-based methods: each one assigns it, uses it and closes it in
      * finally. Only the method-level synchronization keeps two calls from overwriting it at the
      * same time.
      */
     Statement st;
    /**
     * Helper used to normalise lot strings, to turn dates into SQL text and to report errors.
     */
    Format outil = new Format();

    public Inventaire_Implements() throws RemoteException {

    }
     
     @Override
    public synchronized Detail_mouvement Get_val_inv(String compte,String maga,String codepro, String lot ) throws RemoteException {
        Detail_mouvement obj=null;
        try {    
                String sql="";
                // The lot counts as absent when `outil.getString(lot)` gives an empty string; the
                // same test decides below whether parameter 2 is bound, so both checks have to
                // stay identical.
                if(outil.getString(lot).equals(""))
                    sql = "SELECT * FROM " + maga + ".`inventaire_debut` WHERE `Produit_Code`=? ";
                 else
                    sql = "SELECT *  FROM " + maga + ".`inventaire_debut` WHERE `Produit_Code`=?  and  `Lot`=?  ";
                PreparedStatement ps = stub.getCnx2(compte).prepareStatement(sql);
                // Stored in `st` only so that the shared finally block closes this prepared
                // statement.
                st = ps;
                ps.setString(1, codepro);
                if(!outil.getString(lot).equals(""))
                    ps.setString(2, lot);
                  ResultSet rs = ps.executeQuery();
             
                // Only the first row is read. When the product has several stores or lots, which
                // row that is depends on the order the database returns them in.
                if (rs.next()) {
                        obj= new Detail_mouvement();
                        obj.setQuantite(rs.getDouble("Qte"));
                        obj.setPrix(rs.getDouble("Prix"));
                }                   
                
           
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }
    
    @Override
   public synchronized Detail_mouvement getInven_AvecMAGA(String compte,String nombase,String codepro,String lot,String codemaga)throws RemoteException{
       Detail_mouvement obj = null;
       String sql ="";
        try {
          st = stub.getCnx2(compte).createStatement();
           if(outil.getString(lot).equals(""))
                sql = "SELECT * FROM " + nombase + ".`inventaire_debut` WHERE `Produit_Code`='" + codepro +"'   and `Magasin_Code`='" +codemaga+ "' " ;
            else
                sql = "SELECT *  FROM " + nombase + ".`inventaire_debut` WHERE `Produit_Code`='" + codepro +"'   and `Magasin_Code`='" +codemaga+ "'  and  `Lot`='"+lot+"'  ";
            ResultSet res =st.executeQuery(sql);
            // Each row replaces `obj`, so the last row returned wins. With an empty lot and
            // several lots in the store, only one lot's values come back.
            while(res.next()){
                obj= new Detail_mouvement();
                obj.setLot(res.getString("lot"));
                obj.setQuantite(res.getDouble("Qte"));
                obj.setPrix(res.getDouble("Prix"));
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
   }
    
    @Override
  public synchronized List<Detail_mouvement> Get_List_InventaireFin(String compte,String Nombase) throws RemoteException {
      List<Detail_mouvement> list= new ArrayList<>();
      try {
          String req="SELECT a.code , a.libelle , ifnull(sum(`Qte_Theo`) ,0) as qte , ifnull(sum(`Qte_Theo`*`Prix_Theo`)/sum(`Qte_Theo`),0) as prix FROM "+Nombase+".produit as a\n" +
        "left outer join "+Nombase+".`inventaire_fin` as b on a.code = b.`Produit_Code`\n"+"group by a.code";       
          st = stub.getCnx2(compte).createStatement();
          ResultSet res=st.executeQuery(req);
          while(res.next()){
              Detail_mouvement obj= new Detail_mouvement();
              obj.setCode_produit(res.getString("code"));
              obj.setLibelle(res.getString("libelle"));
              // The aliases are lower case (`qte`, `prix`); JDBC matches column labels without
              // regard to case, so "Qte" and "Prix" still find them.
              obj.setQuantite(res.getDouble("Qte"));
              obj.setPrix(res.getDouble("Prix"));
              list.add(obj);
          }
          
      } catch (Exception e) {
          outil.Rapport_Erreur(e);
          e.printStackTrace();
      }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
      return list;
  }
    
      @Override
   public synchronized List<Detail_mouvement> Get_List_Inventaire(String compte,String Nombase) throws RemoteException{
        List<Detail_mouvement> list= new ArrayList<>();
      try {
          String req="SELECT a.code , a.libelle , ifnull(sum(`Qte`) ,0) as qte , ifnull(sum(`Qte`*`Prix`)/ifnull(sum(`Qte`) ,0),0) as prix FROM "+Nombase+".produit as a\n" +
        "left outer join "+Nombase+".`inventaire_debut` as b on a.code = b.`Produit_Code`\n"+"group by a.code";
          st = stub.getCnx2(compte).createStatement();
          ResultSet res=st.executeQuery(req);
          while(res.next()){
              Detail_mouvement obj= new Detail_mouvement();
              obj.setCode_produit(res.getString("code"));
              obj.setLibelle(res.getString("libelle"));
              obj.setQuantite(res.getDouble("Qte"));
              obj.setPrix(res.getDouble("Prix"));
              list.add(obj);
          }
          
      } catch (Exception e) {
          outil.Rapport_Erreur(e);
          e.printStackTrace();
      }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
      return list;
  }
   
   @Override
   public synchronized Detail_mouvement getInven(String compte,String Nombase,String codpro,String magasin)throws RemoteException{
       Detail_mouvement obj= new Detail_mouvement();
        try {
          st = stub.getCnx2(compte).createStatement();
          // Grouping by product and then keeping, through HAVING, only the requested code leaves
          // at most one row for the loop.
          ResultSet  res= st.executeQuery("SELECT sum(`Qte`) as Qte ,sum(`Qte`*`Prix`)/sum(`Qte`) as Prix  FROM " + Nombase + ".`inventaire_debut` WHERE `Magasin_Code`='" + magasin + "' group by `Produit_Code`having `Produit_Code`='" + codpro + "'");
          while(res.next()){
              obj.setQuantite(res.getDouble("Qte"));
              obj.setPrix(res.getDouble("Prix"));         
          }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
   }
   
   @Override
    public synchronized  Detail_mouvement getInvensansMaga(String compte,String Nombase,String codpro)throws RemoteException{
        Detail_mouvement obj= new Detail_mouvement();
        try {
          st = stub.getCnx2(compte).createStatement();
          ResultSet  res= st.executeQuery("SELECT sum(`Qte`) as Qte ,sum(`Qte`*`Prix`)/sum(`Qte`) as Prix FROM " + Nombase + ".`inventaire_debut` group by `Produit_Code` having `Produit_Code`='" + codpro + "'");
          while(res.next()){
              obj.setQuantite(res.getDouble("Qte"));
              obj.setPrix(res.getDouble("Prix"));         
          }
          
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }
    
    @Override
    public synchronized int Update_InventaireFin(String compte,String NB,Inventaire inven)throws RemoteException{
         int rs=-1;
        String req = "";
        try {
            st = stub.getCnx2(compte).createStatement();
              
             // The values are selected as a one-row derived table so that the NOT EXISTS check can
             // guard the insert. The date text from `outil.format` is placed without quotes, so it
             // must already be a complete SQL expression.
             rs = st.executeUpdate("INSERT INTO " + NB + ".`inventaire_fin`(`Magasin_Code`,`Produit_Code`, `Lot`, `Qte_Theo`, `Qte_Phys`, `Prix_Theo`, `Prix_Phys`, `Date_inv` , `Qte_theo1`, `Qte_theo2` ) select * from (select '" + inven.getCodeMagasin() + "' AS a,'" + inven.getCodepro() + "' AS b,'" + inven.getLot() + "' AS c,'" + inven.getQte_Theo() + "' AS d,'" + inven.getQte_Phys() + "' AS e,'" + inven.getPrix_Theo() + "' AS f,'" + inven.getPrix_Phys() + "' AS g," + outil.format(inven.getDate_inv()) + " AS h , '"+inven.getQte_Phys1() +"' as i ,'"+ inven.getQte_Phys2() +"' as k ) as tmp "
                    + "where not exists (SELECT `Magasin_Code` ,`Produit_Code`,`Lot`  FROM " + NB + ".`inventaire_fin` WHERE `Magasin_Code`='" + inven.getCodeMagasin() + "'  and `Produit_Code`='" + inven.getCodepro() + "' and  `Lot`='" + inven.getLot() + "' )");
            // An insert count of 0 means a row with this key already existed, so it is updated
            // instead.
            if (rs == 0) {
             System.err.println(" inven.getQte_Phys1() "+inven.getQte_Phys1());
            // The printed text repeats the UPDATE run below; change both together, or the log will
            // not match what ran.
            System.out.println("UPDATE " + NB + ".`inventaire_fin` SET `Qte_Theo`='" + inven.getQte_Theo() + "',`Qte_Phys`='" + inven.getQte_Phys() + "',`Prix_Theo`='" + inven.getPrix_Theo() + "',`Prix_Phys`='" + inven.getPrix_Phys() + "',`Date_inv`=" + outil.format(inven.getDate_inv()) +" , `Qte_theo1`='" + inven.getQte_Phys1()+ "',`Qte_theo2`='"+ inven.getQte_Phys2()  + "' WHERE `Magasin_Code`='" + inven.getCodeMagasin() + "'and `Produit_Code`='" + inven.getCodepro() + "' and `Lot`='" + inven.getLot() + "' ");

                rs = st.executeUpdate("UPDATE " + NB + ".`inventaire_fin` SET `Qte_Theo`='" + inven.getQte_Theo() + "',`Qte_Phys`='" + inven.getQte_Phys() + "',`Prix_Theo`='" + inven.getPrix_Theo() + "',`Prix_Phys`='" + inven.getPrix_Phys() + "',`Date_inv`=" + outil.format(inven.getDate_inv()) +" , `Qte_theo1`='" + inven.getQte_Phys1()+ "',`Qte_theo2`='"+ inven.getQte_Phys2()  + "' WHERE `Magasin_Code`='" + inven.getCodeMagasin() + "'and `Produit_Code`='" + inven.getCodepro() + "' and `Lot`='" + inven.getLot() + "' ");

            }

        } catch (Exception e) {
            rs=-1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    
    @Override
     public synchronized int Update_InventaireFin_Optimiser(String Compte, String Nomb,String Codemaga,String code_mvt,String type_mvt,String type_bon)throws RemoteException{
         // Starts at 0, not -1, so a call that ends without error and inserts nothing also returns
         // 0.
         int rs=0;
         try {
              st = stub.getCnx2(Compte).createStatement();
            // supprimer les lignes de inventaire_fin liées au mouvement, puis les recalculer
              rs= st.executeUpdate("DELETE FROM " + Nomb + ".inventaire_fin using "+ Nomb + ".inventaire_fin \n" +
"INNER JOIN\n" +
"(SELECT * FROM " + Nomb + ".`trensfert` WHERE \n" +
"`Id_Trensfert` = '"+code_mvt+"' AND `Type_mouv` = '"+type_mvt+"' and type_bon = '"+type_bon+"' AND `Magasin_dest` = '"+Codemaga+"' ) AS tmp\n" +
"WHERE inventaire_fin.`Magasin_Code` = tmp.`Magasin_dest` AND inventaire_fin.`Produit_Code`=tmp.`Produit_Code` AND inventaire_fin.`Lot` = tmp.lot ");
              
              // The balance for each product, lot and store adds up four sources: entries minus
              // exits with no source store (entries valued at Prix, exits at CMP), opening stock,
              // transfers in at the destination and transfers out as negatives at the source (both
              // at CMP). Example: opening 10 worth 50, entry of 4 at 8 (32), exit of 2 at CMP 6
              // (12) give qte 12, val 70 and prix 70/12 ≈ 5.83. Balances of zero are dropped by
              // HAVING, so removing all stock leaves no row. Prix_Phys is the absolute value of
              // prix, and Qte_Phys copies the computed quantity.
              rs= st.executeUpdate("INSERT INTO " + Nomb + ".`inventaire_fin`(`Magasin_Code`, `Produit_Code`, `Lot`, `Qte_Theo`, `Qte_Phys`, `Prix_Theo`, \n" +
"`Prix_Phys`, `Date_inv`) \n"
+ "SELECT tmp.mag AS mag, tmp.code AS code, tmp.lot AS lot, tmp.qte AS qte, tmp.qte AS qte_phys, \n" +
"(tmp.val/tmp.qte) AS prix, ABS(tmp.val/tmp.qte) AS prix_phys, tmp.date AS date FROM\n" +
"(SELECT rs1.code, rs1.lot, rs1.mag AS mag, rs1.qte AS qte, rs1.val AS val, rs1.date AS date FROM \n" +

"(SELECT tmp.code AS code, tmp.lot AS lot, tmp.mag AS mag, IFNULL(SUM(tmp.qte),0) AS qte, IFNULL(SUM(tmp.val),0) AS val, \n" +
"IFNULL(tmp.date, CURDATE()) AS date FROM\n" +
"(SELECT Produit_Code AS code, lot, IFNULL(Magasin_dest, '') AS mag, \n" +
"(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte ,\n" +
"(SUM(IF(Type_mouv = 'E', `Quantite` * `Prix`, 0)) - SUM(IF(Type_mouv = 'S', `Quantite` * `CMP`, 0))) AS val, date  \n" +
"FROM " + Nomb + ".`trensfert` \n" +
"WHERE Magasin_source = ''\nGROUP BY produit_code, lot, Magasin_dest, type_mouv\n\n" +

"UNION All\n\n" +
"SELECT Produit_Code AS code, lot, `Magasin_Code` AS mag, SUM(`Qte`) AS qte, SUM(`Qte`*`Prix`) AS val, null AS date\n" +
"FROM " + Nomb + ".`inventaire_debut` \n" +
"GROUP BY `Produit_Code`, `Lot`, `Magasin_Code`\n\n" +

"UNION All\n\n" +
"SELECT Produit_Code AS code, lot, Magasin_dest AS mag, SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0)) AS qte, SUM(IF(Type_mouv = 'T', `Quantite` * `CMP`, 0)) AS val, date\n" +
"FROM " + Nomb + ".`trensfert` \n" +
"WHERE Magasin_source != ''\nGROUP BY produit_code, lot, Magasin_dest\n\n" +

"UNION All\n\n" +
"SELECT Produit_Code AS code, lot, Magasin_source AS mag, -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0)) AS qte, -SUM(IF(Type_mouv = 'T', `Quantite` * `CMP`, 0)) AS val, date\n" +
"FROM " + Nomb + ".`trensfert` \n" +
"WHERE Magasin_source != ''\nGROUP BY produit_code, lot, Magasin_source ) AS tmp\n\n" +

"GROUP BY tmp.code, tmp.lot, tmp.mag\n" +
"HAVING qte != 0 ) AS rs1\n\n" +

"INNER JOIN (SELECT * FROM " + Nomb + ".`trensfert` WHERE \n" +
"`Id_Trensfert` = '"+code_mvt+"' AND `Type_mouv` = '"+type_mvt+"' and type_bon = '"+type_bon+"' AND `Magasin_dest` = '"+Codemaga+"' ) AS rs2\n" +
"ON rs1.mag = rs2.Magasin_dest AND rs1.code = rs2.produit_code AND rs1.lot = rs2.lot) AS tmp\n");

         } catch (Exception e) {
              rs=-1;
             outil.Rapport_Erreur(e);
             e.printStackTrace();
         } finally {
             if (st != null) {
                 try {
                     st.close();

                 } catch (Exception ex) {
                     outil.Rapport_Erreur(ex);
                     ex.printStackTrace();
                 }
             }
         }
         return rs;
     }
    
    
     @Override
    public synchronized int Suppression_Inventaire(String compte,String Nombase,Inventaire inve)throws RemoteException{
        int rs=0;
        String req="";
        try {
            st = stub.getCnx2(compte).createStatement();
            req="DELETE FROM "+Nombase+".`inventaire_fin` WHERE `Magasin_Code`= '"+inve.getCodeMagasin()+"' and `Produit_Code`='"+inve.getCodepro()+"' and `Lot`='"+inve.getLot()+"'";
            rs=st.executeUpdate(req);
            
        } catch (Exception e) {
            rs=-1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    
    @Override
    public synchronized int Supprimer_Invet_Debut(String compte,String Code_Produit,String maga,boolean lot,String Numlot,String NB , String type_Gestion) throws RemoteException {
           int rs=0;
        try {
            st = stub.getCnx2(compte).createStatement();
            String sql="";
            if(type_Gestion.trim().equals("FIFO")  || type_Gestion.trim().equals("LIFO")  ) 
                sql="DELETE FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code` ='" + Code_Produit+"'"+"  and `Magasin_Code` ='" + maga+"'";
            else {
                System.out.println("lottttttttt====="+lot);
                if(lot)
                   sql="DELETE FROM "+NB+".`inventaire_debut` WHERE `Magasin_Code`='"+maga+"'and `Produit_Code`= '"+Code_Produit+"'and `Lot` ='"+Numlot+"'";
                 else
                    sql="DELETE FROM "+NB+".`inventaire_debut` WHERE `Magasin_Code`='"+maga+"'and `Produit_Code`= '"+Code_Produit+"'and `Lot` =''";
            }
            System.out.println("sql======="+sql);
            rs=st.executeUpdate(sql);
            
           // After a lot's opening row is gone, the lot is also removed from `lots` when neither
           // `detail_mvts` nor a 'T' row in `trensfert` still refers to that product and lot.
           // Running a new query on the same statement closes the previous result set, which is
           // why `resultSet` is reassigned rather than kept.
           if(lot){
                ResultSet resultSet = st.executeQuery("SELECT auto FROM "+NB+".detail_mvts WHERE produit_code = '"+Code_Produit+"' AND lot = '"+Numlot+"' LIMIT 1 ");
                if(!resultSet.next()){
                    resultSet = st.executeQuery("SELECT Id_Trensfert FROM " + NB  + ".trensfert WHERE produit_code = '"+Code_Produit+"' AND lot = '"+Numlot+"' AND Type_mouv = 'T' LIMIT 1 ");
                    if(!resultSet.next()) st.executeUpdate("DELETE FROM " + NB  + ".lots WHERE produit_code = '"+Code_Produit+"' AND lot = '"+Numlot+"' ");
                }
            }
            
        
        }catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }    
    
    @Override
    public synchronized int Debut_inventaire(String compte,String Code,double Qte,double Prix,String NumLot,String NB,String maga)throws RemoteException{
        int rs=0;
        try {
            st = stub.getCnx2(compte).createStatement();
            if(Qte == 0 && Prix == 0){
                // The product code goes through `getChaineWithoutCharSpecial` in each statement,
                // but the store and lot are used as given; a changed code has to be passed the
                // same way everywhere, or the statements will match different rows.
                st.executeUpdate("DELETE FROM "+NB+".`inventaire_debut` WHERE `Produit_Code`='"+outil.getChaineWithoutCharSpecial(Code)+"' and `Magasin_Code` ='"+maga+"' and  `Lot`='"+NumLot+"' ");
                 
            ResultSet resultSet = st.executeQuery("SELECT auto FROM "+NB+".detail_mvts WHERE produit_code = '"+outil.getChaineWithoutCharSpecial(Code)+"' AND lot = '"+NumLot+"' LIMIT 1 ");
            if(!resultSet.next()){
                resultSet = st.executeQuery("SELECT Id_Trensfert FROM " + NB  + ".trensfert WHERE produit_code = '"+outil.getChaineWithoutCharSpecial(Code)+"' AND lot = '"+NumLot+"' AND Type_mouv = 'T' LIMIT 1 ");
                if(!resultSet.next()) st.executeUpdate("DELETE FROM " + NB  + ".lots WHERE produit_code = '"+outil.getChaineWithoutCharSpecial(Code)+"' AND lot = '"+NumLot+"' ");
            }
            }
            else{
                // Qte and Prix are written as quoted Java decimal text (for example '2.5'), which
                // MySQL converts to the column type. The NOT EXISTS guard makes the count 0 when
                // the row already exists.
                rs=st.executeUpdate("INSERT INTO  "+NB+".`inventaire_debut`(`Magasin_Code`, `Produit_Code`, `Lot`, `Qte`, `Prix`) select *from  (select '"+maga+"' as a,'"+outil.getChaineWithoutCharSpecial(Code)+"' as b, '"+NumLot+"'as c,'"+Qte+"' as d,'"+Prix+"' as e) as temp where not exists "
                        + " (select `Magasin_Code`,`Produit_Code`,`Lot`,`Qte`,`Prix` from "+NB+".inventaire_debut "
                        + " where `Magasin_Code`='"+maga+"' and `Produit_Code`='"+outil.getChaineWithoutCharSpecial(Code)+"' and `Lot`='"+NumLot+"')");
                if(rs==0 ){
                    rs=st.executeUpdate("UPDATE "+NB+".`inventaire_debut` SET `Qte`='"+Qte+"' WHERE `Produit_Code`='"+outil.getChaineWithoutCharSpecial(Code)+"' and `Magasin_Code`='"+maga+"'and `Lot`='"+NumLot+"'");
                    // This update has no store condition on purpose to the code's effect: one
                    // product and lot keeps one opening price across stores.
                    rs=st.executeUpdate("UPDATE "+NB+".`inventaire_debut` SET `Prix`='"+Prix+"' WHERE `Produit_Code`='"+outil.getChaineWithoutCharSpecial(Code)+"' and `Lot`='"+NumLot+"'");  
                }
            }
            
        } catch (Exception e) {
            rs=-1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    
      @Override
      public synchronized Inventaire getInventaireFin(String compte,String Code_Produit,String Code_Maga,boolean lot,String Numlot,String NB ) throws RemoteException {
        Inventaire obj = null;
        String sql = "";
        try {
            st = stub.getCnx2(compte).createStatement();
            if (lot && !Numlot.trim().equalsIgnoreCase("")) {
                sql = "SELECT * FROM " + NB + ".`inventaire_fin` WHERE  `Magasin_Code`='" + Code_Maga + "' and `Produit_Code`= '" + Code_Produit + "'and `Lot`='" + Numlot + "'";
            } else {
                sql = "SELECT * FROM " + NB + ".`inventaire_fin` WHERE  `Magasin_Code`='" + Code_Maga + "' and  `Produit_Code`= '" + Code_Produit + "'";
            }
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                obj=new Inventaire();
                obj.setCodepro(rs.getString("Produit_Code"));
                obj.setCodeMagasin(rs.getString("Magasin_Code"));
                obj.setQte_Theo(rs.getDouble("Qte_Theo"));
                obj.setPrix_Theo(rs.getDouble("Prix_Theo"));
                obj.setQte_Phys(rs.getDouble("Qte_Phys"));
                obj.setQte_Phys1(rs.getDouble("Qte_theo1"));
                obj.setQte_Phys2(rs.getDouble("Qte_theo2"));
                obj.setPrix_Phys(rs.getDouble("Prix_Phys"));
                obj.setLot(rs.getString("Lot"));
                // Concatenating with "" turns a NULL date into the text "null" instead of a null
                // reference.
                obj.setDate_inv(""+rs.getString("Date_inv"));
               
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }

  
  @Override
   public synchronized List<Inventaire> Fiche_Controle(String compte,String req) throws RemoteException{
     List<Inventaire> list= new ArrayList<>();
     try {
         st = stub.getCnx2(compte).createStatement();
         ResultSet rs= st.executeQuery(req);
         while(rs.next()){
             Inventaire obj= new Inventaire();
             obj.setCodeMagasin(rs.getString("Magasin_Code"));
             obj.setLib_maga(rs.getString("lib_maga"));
             obj.setCodepro(rs.getString("Produit_Code"));
             obj.setQte_Phys(rs.getDouble("qte1"));
             obj.setQte_Phys1(rs.getDouble("qte2"));
             obj.setQte_Phys2(rs.getDouble("qte3"));
             // Every line gets Depose 3 and Non_utili 0. Annule is 3 only when all three
             // quantities are exactly 0, and 0 otherwise.
             obj.setDepose(3);
             if(obj.getQte_Phys() == 0 && obj.getQte_Phys1() == 0 && obj.getQte_Phys2() == 0  )
               obj.setAnnule(3);
             else obj.setAnnule(0);
             obj.setNon_utili(0);
             // The test is on the SQL text, not on the result columns, so any occurrence of
             // "code1" in the query, even inside a longer name, makes the code read columns code1
             // and lib1.
             if(req.contains("code1")){
                obj.setFiltre(outil.getString_Etat(rs.getString("code1")));
                obj.setLib_filtre(rs.getString("lib1"));
              }  
             list.add(obj);
         }
         
     } catch (Exception e) {
         outil.Rapport_Erreur(e);
         e.printStackTrace();
     }finally {

            if (st != null) {
                try {
                     st.close();

                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
     return list;
   }
   

   @Override
            public synchronized boolean insertInventaire(String compte, String bd, List<Inventaire> lst) throws RemoteException {
                 PreparedStatement pstm = null;

                 try {
                    Recalculer_BD_Imp stubRecalculerBD = new Recalculer_BD_Imp();
                   int succe = stubRecalculerBD.recalculer_Inventaire_Fin(compte, bd, true);
                   if (succe < 0) return false;
                    String sql = "INSERT INTO "+bd+". `inventaire_fin`  (`Magasin_Code`, `Produit_Code`, `Lot`, `Qte_Theo`, `Qte_Phys`, `Prix_Theo`, `Prix_Phys`, `Date_inv`, `Qte_theo1`, `Qte_theo2`) VALUES (?, ?, ?, ?,?, ?, ?,?, ?, ?)"
                                + "  ON DUPLICATE KEY update Qte_Phys= VALUES(Qte_Phys) ";
                    pstm = stub.getCnx2(compte).prepareStatement(sql);
                     int i;
                       for (i = 0; i < lst.size(); ++i) {
                            pstm.setString(1, lst.get(i).getCodeMagasin());
                            pstm.setString(2, lst.get(i).getCodepro());
                            pstm.setString(3, lst.get(i).getLot());
                            pstm.setDouble(4, lst.get(i).getQte_Theo());
                            pstm.setDouble(5, lst.get(i).getQte_Phys());
                            pstm.setDouble(6, lst.get(i).getPrix_Theo());
                            pstm.setDouble(7, lst.get(i).getPrix_Phys());
                            // The date is bound as the string held by the Inventaire object, so it
                            // must already be in a form the column accepts.
                            pstm.setString(8, lst.get(i).getDate_inv());
                            // Columns Qte_theo1 and Qte_theo2 receive getQte_Phys1 and
                            // getQte_Phys2, the same pairing used by Update_InventaireFin and
                            // getInventaireFin.
                            pstm.setDouble(9, lst.get(i).getQte_Phys1());
                            pstm.setDouble(10, lst.get(i).getQte_Phys2());
                            pstm.addBatch();
                        }
                        pstm.executeBatch();
                 
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                    return false;
                } finally {
                    if (pstm != null) {
                        try {
                            pstm.close();
                        } catch (Exception ex) {
                            outil.Rapport_Erreur(ex);
                            ex.printStackTrace();
                        }
                        
                    }
                }
                 return true;
            }
}
