package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;

/*
 * Stock, last-price and reservation lookups that run SQL against a machine's database.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {
    
    Connexion_Imp stub=new Connexion_Imp();
    
    Format outil=new Format();

    @Override
    public synchronized double getStock_Max_Recalculer(String machine, String db_name, String code, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        double Stock =0;
        double some_e=0;
        double somme_s=0;
        String sql="";
       
       
        Statement st=null;
        try {
            st=stub.getCnx2(machine).createStatement();
            
            if(outil.getString(lot).equals("")){
        
                sql="select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,"
                        + "sum(if(`Type_mouv`='S' and `Date` < "+date+"  ,`Quantite`,0)) as some_s "
                        + "FROM "+db_name+".`trensfert` "
                        + "WHERE `Produit_Code`='"+code+"'  and `Date` <="+date+" and !(`Id_Trensfert`= '"+id+"'  and `Type_mouv`='"+type_m+"'  and  `Type_bon`='"+type_b+"') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
          
        } else {
               
                sql="select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,"
                        + "sum(if(`Type_mouv`='S' and `Date` < "+date+",`Quantite`,0)) as some_s "
                        + "FROM "+db_name+".`trensfert` "
                        + "WHERE `Produit_Code`='"+code+"' and lot='"+lot+"'  and `Date` <="+date+" and !(`Id_Trensfert`= '"+id+"'  and `Type_mouv`='"+type_m+"'  and  `Type_bon`='"+type_b+"') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            
        }
         
            ResultSet rs =st.executeQuery(sql);

            if (rs.next()) {
                some_e=rs.getDouble("some_e");
                somme_s=rs.getDouble("some_s");
            }
            
            // opening inventory counts as an entry
            rs =st.executeQuery("SELECT Sum(qte)  as qte   FROM "+db_name+".`inventaire_debut` WHERE `Produit_Code`='"+code+"'  and  `Lot`='"+lot+"' ");
            
            if(rs.next()){
                
                some_e+=rs.getDouble("qte");
                            }
            
          Stock=some_e-somme_s;
          
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
         
        
        
        return Stock;
    }

    public synchronized double getStock_Max_Globale_REF(String machine,String db_name, String code, String date, String lot,String code_maga) throws RemoteException{
        double Stock =0;
       
       
       String sql="";
        Statement st=null;
        try {
            st=stub.getCnx2(machine).createStatement();
            
        if(code_maga.equals("")){
             if(outil.getString(lot).equals("")){
                         
                            sql= "select Stock  FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"'  and `Date` =(select Max(`Date`) from "+db_name+".`detail_mvts` "
                        + "where `Produit_Code`='"+code+"' and  `Date`<="+outil.format(date)+")"
                        + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2') ";
                        
                     
                       
        } else {
            
                           sql= "select Stock  FROM "+db_name+".`detail_mvts` "
                        + "WHERE `Produit_Code`='"+code+"' and lot='"+lot+"' and `Date` =(select Max(`Date`) from "+db_name+".`detail_mvts` "
                                    + "where `Produit_Code`='"+code+"' and lot='"+lot+"' and  `Date`<="+outil.format(date)+")"
                        + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            
        }
        } else {
              if(outil.getString(lot).equals("")){
                         
                            sql="select \n"
                        + "(if (`Magasin_Source`='"+code_maga+"'  ,`Quantite_Source`,null)) as S , \n(if (`Magasin_dest`='"+code_maga+"' ,`Quantite_Dest`,null)) as D "
                        + "FROM "+db_name+".`trensfert` WHERE (`Magasin_dest`='"+code_maga+"' or `Magasin_Source`='"+code_maga+"')"
                        + "and `Produit_Code`='"+code+"' and \n`Date` =(select Max(`Date`) from "+db_name+".trensfert "
                        + "where `Produit_Code`='"+code+"' and\n`Date` <="+outil.format(date)+" )\n"
                    + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
                } else {
       
              
                    sql="select \n(if (`Magasin_Source`='"+code_maga+"'  ,`Quantite_Source`,null)) as S , \n(if (`Magasin_dest`='"+code_maga+"' ,`Quantite_Dest`,null)) as D "
                        + "FROM "+db_name+".`trensfert` WHERE (`Magasin_dest`='"+code_maga+"' or `Magasin_Source`='"+code_maga+"')"
                        + "and `Produit_Code`='"+code+"' and lot='"+lot+"'  and \n`Date` =(select Max(`Date`) from "+db_name+".trensfert "
                        + "where `Produit_Code`='"+code+"' and\n`Date` <="+outil.format(date)+" )\n"
                    + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
        }
                    
        }            
           
     
            ResultSet rs =st.executeQuery(sql);

            if (rs.next()) {
                if(code_maga.equals("")){
                Stock=rs.getDouble("Stock");
            } else {
                
                      if( rs.getDouble("S")!=0)
                        Stock=rs.getDouble("S");
                      else
                        Stock=rs.getDouble("D");
                      
                            
            }
            }
          
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
         
        return Stock;
    }

    
     @Override
    public double Dernier_Prix_R(String machine,String db_name, String code_produit, String code_fc) throws RemoteException {
        Statement st=null;
       
        double prix=0;
        
        try {
            st=stub.getCnx2(machine).createStatement();
            

            ResultSet rs = st.executeQuery("SELECT prix , t.date ,t.`Type_mvt`,t.`Type_bon` , e.code_fc FROM "+db_name+".detail_mvts as t inner join \n" +
                    "(SELECT max(tmp.date)  as max , produit_code , code_fc \n" +
                    "FROM "+db_name+".`detail_mvts`  as tmp  \n" +
                    "inner join "+db_name+".entete_mvts as d  on tmp.`Entete_mvts_Code` =d.`code`  and d.`Type_mvt` = tmp.`Type_mvt` and d.`Type_bon` = tmp .`Type_bon`\n" +
                    "WHERE  (d.`Type_mvt`='S' or d.`Type_mvt`='V') and \n" +
                    "tmp.`Produit_Code`='"+code_produit+"'  and  d.code_FC= '"+code_fc+"') "
                            + " as tmp1 on tmp1.max = t.date and tmp1.produit_code = t.produit_code \n" +
                    "inner join "+db_name+".entete_mvts as e on t.`Entete_mvts_Code` =e.`code`  and e.`Type_mvt` = t.`Type_mvt` and e.`Type_bon` = t .`Type_bon` and tmp1.code_fc= e.code_fc \n" +
                    "where prix !=0 ");
            while (rs.next()) {                
                prix=rs.getDouble("Prix");
                
            }
            
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                    st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        
        return prix;
   }

    @Override
    public synchronized double Get_DernierPrix(String machine,String db_name, Detail_mouvement obj, String code_fc) {
        double prix=0;
        Statement st=null;
        
        try {
            st=stub.getCnx2(machine).createStatement();
            
            String req="";
            String type_mouv="";
            
            if(obj.getType_M().equals("A") || obj.getType_M().equals("E"))
                type_mouv="E";
            else if(obj.getType_M().equals("S") || obj.getType_M().equals("V"))
                type_mouv="S";
           // leave the current movement out of the search
           if(!obj.getCode_mouv().equals(""))
               req="and !(a.`Code`='"+obj.getCode_mouv()+"' and a.`Type_mvt`='"+obj.getType_M()+"' and a.`Type_bon`='"+obj.getType_B()+"')";
         
            ResultSet rs =st.executeQuery("SELECT b.prix FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "left outer join (SELECT Max(b.date) as max , a.`Type_mvt`,a.`Type_bon` ,a.`Code` FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"'  "
                        + "and a.`Type_mvt`='"+type_mouv+"'  "+req+") as tmp on tmp.max =b.date \n" +
                        " left outer join (SELECT Max(a.`Heure`) as heure  FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"'  "
                        + "and a.`Type_mvt`='"+type_mouv+"'  "+req+" "
                                + "and a.date = (SELECT Max(b.date) as max \n" +
                        "FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b \n" +
                        "on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"'  "
                        + "and a.`Type_mvt`='"+type_mouv+"'  \n" +
                        "and !(a.`Code`='"+obj.getCode_mouv()+"' and a.`Type_mvt`='"+obj.getType_M()+"' and a.`Type_bon`='"+obj.getType_B()+"')) )"
                      + "as tmp1 on a.`Heure`=tmp1.`Heure` \n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"' "
                                + "and b.date = tmp.max "+req+" and a.heure=tmp1.heure ");

            if (rs.next()) {
                prix=rs.getDouble("prix");
            }
                

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return prix;
    }
   

  public double GetQte_Ref(String machine,String db_name, Detail_mouvement obj){
        double somme=0;
        Statement st=null;
          try {
              st=stub.getCnx2(machine).createStatement();
              ResultSet rs = st.executeQuery("SELECT ifnull(sum(Quantite),0) as qte FROM "+db_name+".`detail_mvts`" +
                      " WHERE `Type_mvt` = 'S' and ref = '"+obj.getCode_mouv()+"/"+obj.getType_B()+"' and Produit_Code = '"+obj.getCode_produit()+"' and `Lot` = '"+obj.getLot()+"' and `Prix` = '"+obj.getPrix()+"' ");
            if (rs.next()) {                
                somme=rs.getDouble("qte");
                
            }
          } catch (Exception e) {
              outil.Rapport_Erreur(e);
              e.printStackTrace();
          }finally{
              try {
                  if(st!=null)
                  st.close();
              } catch (Exception ex) {
                  outil.Rapport_Erreur(ex);
                  ex.printStackTrace();
              }
          }
        
        return somme;
  
  }
    public int Add_Reservation(String machine,String db_name, Detail_mouvement obj,String type_bon){
        int res=0;
        Statement st=null;
          try {
              st=stub.getCnx2(machine).createStatement();
              res = st.executeUpdate("INSERT INTO "+db_name+".`reservation`(`Code`,`type_bon`, `code_produit`, `lot`, `qte`) " +
                              " select * from  (select '"+obj.getCode_mouv()+"' AS a, '"+type_bon+"' AS t, '"+obj.getCode_produit()+"' AS b,'"+obj.getLot()+"' AS c,'"+obj.getQuantite()+"' AS d)as tmp " +
                            "where not exists(select * from "+db_name+".reservation where `Code`='"+obj.getCode_mouv()+"'  and `code_produit`='"+obj.getCode_produit()+"' " +
                    "and `type_bon`='"+type_bon+"' and `lot` ='"+obj.getLot()+"')");
            
            // reservation already exists: update it with the quantity not yet delivered
            if(res==0){
                double somme=obj.getQuantite()-GetQte_Ref(machine,db_name, obj);
                
                res=st.executeUpdate("UPDATE "+db_name+".`reservation` SET `qte`='"+somme+"' WHERE `Code` ='"+obj.getCode_mouv()+"'  and `code_produit` ='"+obj.getCode_produit()+"' and `lot` ='"+obj.getLot()+"'");
                
            }
            
          } catch (Exception e) {
            outil.Rapport_Erreur(e);
              e.printStackTrace();
          }finally{
              try {
                  if(st!=null)
                  st.close();
              } catch (Exception ex) {
                  outil.Rapport_Erreur(ex);
                  ex.printStackTrace();
              }
          }
        
        return res;
  
  }
  
    
}
