package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Comptage;
import QuaroRo.Inventaire;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote {


    Connexion_Imp stub=new Connexion_Imp();
    Format outil=new Format();

    private static void bind(PreparedStatement ps, String... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
    }
        
    
    
    @Override
    public synchronized Inventaire getInventaireFin_Magasin(String machine,String NB,String codepro,String maga)throws RemoteException
    {
     
     Inventaire  invet=null;
        PreparedStatement st=null;
        String req="";
        try {
            
              req="SELECT sum(`Qte_Theo`) as Qte_Theo,sum(`Qte_Phys`) as Qte_Phys ," +
                "sum(`Qte_Theo`*`Prix_Theo`)/ Qte_Theo as prix_Theo ,sum(`Qte_Phys`*`Prix_Phys`)/ Qte_Phys  as prix_Phys " +
                "FROM "+NB+".`inventaire_fin` WHERE `Produit_Code`=? group by `Magasin_Code` having  `Magasin_Code`=?  ";
              
                st = stub.getCnx2(machine).prepareStatement(req);
                bind(st, codepro, maga);
                ResultSet res=st.executeQuery();
                if(res.next()){
                    invet=new  Inventaire();
                    invet.setQte_Theo(res.getDouble("Qte_Theo"));
                    invet.setQte_Phys(res.getDouble("Qte_Phys"));
                    invet.setPrix_Theo(res.getDouble("prix_Theo"));
                    invet.setPrix_Phys(res.getDouble("prix_Phys")); 
                }
           
        } catch (Exception e) {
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
        
        return invet; 
    
    }

    
    
     @Override
    public synchronized List<Comptage> getListProduit(String machine,String requete) throws RemoteException{
      List<Comptage> lis=new ArrayList<Comptage>();
      Statement st=null;
      
      
      Comptage val=null;
      
        try 
        {
          st=stub.getCnx2(machine).createStatement();
          ResultSet res=st.executeQuery(requete);
          while(res.next())
          {
                 
         val=new Comptage(res.getString("Code").trim(), outil.getChaineWithCharSpecial(res.getString("Libelle")),outil.getChaineWithCharSpecial(res.getString("Emplacement")));
         
          lis.add(val);
          
          }
          
          
        } catch (Exception ex) {
          
               outil.Rapport_Erreur(ex);
             ex.printStackTrace();
        }finally{
        
        if(st!=null) try {
     st.close();
    } catch (Exception e15) {
            outil.Rapport_Erreur(e15);
               e15.printStackTrace();
  
    }
        }
    return lis;
        
    }
    

    
    //get CMP
    //quelle max entre (num_entre)
    @Override
    public  synchronized double getCMP_MaxNum_produit(String machine,String Code_Produit,String lot,String date,String NB,String code_entet,String type_m,String type_b)throws RemoteException 
    {
        String req="";
        double cmp=0;
        PreparedStatement st=null;
        try {
            Connection cnx = stub.getCnx2(machine);
            if (outil.getString(lot).equals("")) {
              req = "SELECT `Cmp` FROM " + NB + ".`trensfert` WHERE `Produit_Code`=?  " +
                      "and `Date`=(select Max(`Date`) from " + NB + ".`detail_mvts` where `Produit_Code`=? and  `Date`<" + outil.format(date) + " and !(`id_trensfert`=? and `Type_mouv`=? and `Type_bon`=?)" +
                              " and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`=? and  `Date`<=" + outil.format(date) + " and !(`Entete_mvts_Code`=? and `Type_mvt`=? and `Type_bon`=?))" +
                                      ")   ";
              st = cnx.prepareStatement(req);
              bind(st, Code_Produit, Code_Produit, code_entet, type_m, type_b, Code_Produit, code_entet, type_m, type_b);

            } else {
              req = "SELECT `Cmp` FROM " + NB + ".`trensfert` WHERE `Produit_Code`=? and  `lot`=? and `Date`=(select Max(`Date`) from " + NB + ".`detail_mvts` where `Produit_Code`=? and  `lot`=? and  `Date`<" + outil.format(date) + "and !(`id_trensfert`=? and `Type_mouv`=? and `Type_bon`=?) " +
                              "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`=? and  `lot`=? and  `Date`<=" + outil.format(date) + " and !(`Entete_mvts_Code`=? and `Type_mvt`=? and `Type_bon`=?))" +
                                      ")";
              st = cnx.prepareStatement(req);
              bind(st, Code_Produit, lot, Code_Produit, lot, code_entet, type_m, type_b, Code_Produit, lot, code_entet, type_m, type_b);
            }
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
              cmp = rs.getDouble("Cmp");

            } else {
              // no movement found: fall back to the opening inventory price
              String sql = "";
              st.close();
              if (outil.getString(lot).equals("")) {
                sql = "SELECT Sum(Prix*Qte)/Sum(Qte)  as Prix  FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code`=?  ";
                st = cnx.prepareStatement(sql);
                bind(st, Code_Produit);
              } else {
                sql = "SELECT Prix  FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code`=?  and  `Lot`=? ";
                st = cnx.prepareStatement(sql);
                bind(st, Code_Produit, lot);
              }
              ResultSet set = st.executeQuery();
              if (set.next()) {
                cmp = set.getDouble("Prix");

              }

            }
          }    catch (Exception e) {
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

        return cmp;

    }


     
    // stock of a store before the given date: opening inventory + entries - exits - transfers out + transfers in
    @Override
    public synchronized double getStock_Max_Magasin(String machine,String db_name,String code,String code_mag,String date,String lot,String id,String type_m,String type_b,boolean IS_Prod_Or_Ref)throws RemoteException {
        double Stock=0;
        double some_e=0;
        double somme_s=0;
        double some_TS=0;
        double Some_TD=0;
        String sql;
         PreparedStatement st=null;
         try {
             Connection cnx = stub.getCnx2(machine);
            String Prod_Or_Ref="Produit_Code ", Left_Outer_Join=" ";
            if(IS_Prod_Or_Ref) {Left_Outer_Join="LEFT OUTER JOIN "+db_name+".produit AS p\n" +
                    "ON p.code = T.produit_code  "; Prod_Or_Ref="p.reference ";}

         if(outil.getString(lot).equals(""))
         {
              
                sql = "select " +
                "sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ," +
                "sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s ," +
                "sum(if (`Magasin_Source`=?  and  `Type_mouv`='T' ,`Quantite`,null)) as some_TS , " +
                "sum(if (`Magasin_dest`=?  and `Type_mouv`='T',`Quantite`,null)) as some_TD " +
                "FROM "+db_name+".`trensfert` AS t "+Left_Outer_Join+" WHERE (`Magasin_dest`=? or `Magasin_Source`=?) and "+Prod_Or_Ref+"=?" +
                "  and `Date` <"+ outil.format(date) +" and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?) and (`Type_bon`!='FP'  &&  `Type_bon`!='FR'  )"; 
                
             st = cnx.prepareStatement(sql);
             bind(st, code_mag, code_mag, code_mag, code_mag, code, id, type_m, type_b);
             ResultSet rs=st.executeQuery();
                if(rs.next())
                {
                    some_e=rs.getDouble("some_e");
                    somme_s=rs.getDouble("some_s");
                    some_TS=rs.getDouble("some_TS");
                    Some_TD=rs.getDouble("some_TD");
                }
         }
         else
         {
             
                sql = "select " +
                "sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ," +
                "sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s ," +
                "sum(if (`Magasin_Source`=?  and  `Type_mouv`='T' ,`Quantite`,null)) as some_TS , " +
                "sum(if (`Magasin_dest`=?  and `Type_mouv`='T',`Quantite`,null)) as some_TD " +
                "FROM "+db_name+".`trensfert` AS t "+Left_Outer_Join+" WHERE (`Magasin_dest`=? or `Magasin_Source`=?) and "+Prod_Or_Ref+"=?" +
                " and lot=?  and `Date` <"+ outil.format(date) +" and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?) and (`Type_bon`!='FP'  &&  `Type_bon`!='FR'  )"; 
                
               st = cnx.prepareStatement(sql);
               bind(st, code_mag, code_mag, code_mag, code_mag, code, lot, id, type_m, type_b);
               ResultSet rs=st.executeQuery();
                if(rs.next())
                {
                    some_e=rs.getDouble("some_e");
                    somme_s=rs.getDouble("some_s");
                    some_TS=rs.getDouble("some_TS");
                    Some_TD=rs.getDouble("some_TD");
                }  
         }
         
         
         if(outil.getString(lot).equals(""))
         {
             
                sql = "SELECT Sum(qte)  as some FROM "+db_name+".`inventaire_debut` AS t "+Left_Outer_Join+" WHERE Magasin_Code=? and "+Prod_Or_Ref+"=? ";
              
                st.close();
                st = cnx.prepareStatement(sql);
                bind(st, code_mag, code);
                ResultSet set=st.executeQuery();
                if(set.next()) {  some_e+=set.getDouble("some"); }
         }
         
         else
         {
              
                sql = "SELECT Sum(qte)  as some FROM "+db_name+".`inventaire_debut` AS t "+Left_Outer_Join+" WHERE Magasin_Code=? and "+Prod_Or_Ref+"=?" +
                        "   and    Lot=? ";
                st.close();
                st = cnx.prepareStatement(sql);
                bind(st, code_mag, code, lot);
                ResultSet set=st.executeQuery();
                if(set.next()){  some_e+=set.getDouble("some"); }     
                
         }
    

         Stock=  (some_e - somme_s - some_TS + Some_TD);
         
          }catch(Exception ex){
          
          outil.Rapport_Erreur(ex);
          ex.printStackTrace();
          }finally{
             if (st != null) { 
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
    public synchronized double getStock_Max_Globale(String machine,String db_name,String code,String date,String lot,String id,String type_m,String type_b,boolean IS_Prod_Or_Ref)throws RemoteException {
        double Stock=0;
        double some_e=0;
        double somme_s=0;
        String sql;
        String Prod_Or_Ref="Produit_Code ", Left_Outer_Join=" ";
         PreparedStatement st=null;
          try {
              Connection cnx = stub.getCnx2(machine);
            if(IS_Prod_Or_Ref) { Left_Outer_Join="LEFT OUTER JOIN "+db_name+".produit AS p\n" +
                    "ON p.code = T.produit_code  "; Prod_Or_Ref="p.reference ";}

         if(outil.getString(lot).equals(""))
         {
             
                  sql = "select " +
                "sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ," +
                "sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s " +
                "FROM "+db_name+".`trensfert` AS t "+Left_Outer_Join+" WHERE "+Prod_Or_Ref+"=?" +
                "  and `Date` <"+ outil.format(date) +" and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?) and (`Type_bon`!='FP'  &&  `Type_bon`!='FR'  ) ";
                
                
                st = cnx.prepareStatement(sql);
                bind(st, code, id, type_m, type_b);
                ResultSet rs=st.executeQuery();
                if(rs.next())
                {
                    some_e=rs.getDouble("some_e");
                    somme_s=rs.getDouble("some_s");
                }
         }
         else
         {   
           
             sql = "select " +
                "sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ," +
                "sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s " +
                "FROM "+db_name+".`trensfert` AS t "+Left_Outer_Join+" WHERE "+Prod_Or_Ref+"=?" +
                " and lot=?  and `Date` <"+ outil.format(date) +" and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?) and (`Type_bon`!='FP'  &&  `Type_bon`!='FR'  )"; 
                    
                
               st = cnx.prepareStatement(sql);
               bind(st, code, lot, id, type_m, type_b);
               ResultSet rs=st.executeQuery();
                if(rs.next())
                {
                    some_e=rs.getDouble("some_e");
                    somme_s=rs.getDouble("some_s");
                }  
         }
         
         
         if(outil.getString(lot).equals(""))
         {
             
              sql = "SELECT Sum(qte)  as some FROM "+db_name+".`inventaire_debut` AS t "+Left_Outer_Join+" WHERE "+Prod_Or_Ref+"=?   ";
              
                st.close();
                st = cnx.prepareStatement(sql);
                bind(st, code);
                ResultSet set=st.executeQuery();
                if(set.next()) {  some_e+=set.getDouble("some");}
         }
         
         else
         {
              
              sql = "SELECT Sum(qte)  as some FROM "+db_name+".`inventaire_debut` AS t "+Left_Outer_Join+" WHERE "+Prod_Or_Ref+"=?  and   lot =?  ";
                
                st.close();
                st = cnx.prepareStatement(sql);
                bind(st, code, lot);
                ResultSet set=st.executeQuery();
                if(set.next()) {   some_e+=set.getDouble("some"); }     
                
         }
    

         Stock=  (some_e - somme_s);
          }catch(Exception ex){
              outil.Rapport_Erreur(ex);
              ex.printStackTrace();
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
      
        return Stock;
    
    }
    
    
    
      @Override
    public synchronized List<Object[]> getListEtat_Client(String machine,String Sql,boolean type)throws RemoteException{
      List<Object[]> lis=new ArrayList<Object[]>();
      Statement st=null;

      
       Object[] ob;
        try {
          st=stub.getCnx2(machine).createStatement();
            ResultSet res= st.executeQuery(Sql);
            if(type==true){ while(res.next()){
            
                ob= new Object[6];
                ob[0] = res.getString("Code_FC");
                ob[1] = outil.getChaineWithCharSpecial(res.getString("Raison"));
                ob[2] = "";
                ob[3] = res.getDouble("sommeTotal");
                ob[4] = Math.round(res.getDouble("sommeTimbre")*100)/100;
                ob[5] = Math.round(res.getDouble("sommeTTC")*100)/100;
                
                 lis.add(ob);
               }
            }else{
            while(res.next()){
                 ob= new Object[4];
                 ob[0] = res.getString("Code_FC");
                 ob[1] = outil.getChaineWithCharSpecial(res.getString("Raison"));
                 ob[2] = res.getDouble("detail.T_TVA");
                 ob[3] = res.getDouble("sommeTotal");
                
                 lis.add(ob);               
            }
            }
        } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
               ex.printStackTrace(); 
        }finally{
            
            if(st!=null) try {
                st.close();
                 } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                     ex.printStackTrace(); 
                 }
        }
        return lis;
    }
    
    @Override
    public synchronized List<Object[]> getListEtat_Article(String machine,String Sql,boolean type)throws RemoteException{
      List<Object[]> lis=new ArrayList<Object[]>();
      Object[] ob;
      Statement st=null;

        try {
          st=stub.getCnx2(machine).createStatement();
            ResultSet res=st.executeQuery(Sql);
           if(type==true)
            { 
                while(res.next())
            {
                 ob= new Object[5];
                 ob[0] = res.getString("detail.Produit_Code");
                 ob[1] = outil.getChaineWithCharSpecial(res.getString("Pro.Libelle"));
                 ob[2] = res.getDouble("qte");
                 ob[3] = res.getDouble("valeur");
                 ob[4] = res.getDouble("T_TVA");
                 lis.add(ob); 
            }
            }
            else{
                while(res.next())
            {
                 ob= new Object[7];
                 ob[0] = res.getString("code");
                 ob[1] = outil.getChaineWithCharSpecial(res.getString("libelle"));
                 ob[2] = res.getString("detail.Produit_Code");
                 ob[3] = outil.getChaineWithCharSpecial(res.getString("Pro.Libelle"));
                 ob[4] = res.getDouble("qte");
                 ob[5] = res.getDouble("valeur");
                 ob[6] = res.getDouble("T_TVA");
                 lis.add(ob); 
            }
            }
        } catch (Exception ex) {
               outil.Rapport_Erreur(ex);
               ex.printStackTrace(); 
        }finally{
            if(st!=null) try {
                st.close();
                 } catch (Exception ex) {
                  outil.Rapport_Erreur(ex);
                   ex.printStackTrace(); 
                 }
        }
        return lis;
    }
    
}
