package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Partie_parametrage;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Produit_Imp extends UnicastRemoteObject  implements Produit_Remote {

  Connexion_Imp stub = new  Connexion_Imp();
    Format outil=new Format();

    private static String schema(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
     @Override
    public String SearchCode_Bar(String  machine ,String code,String BD) throws RemoteException{
        PreparedStatement st =null ; String libelle ="";
         try {
              st = stub.getCnx2(machine).prepareStatement("SELECT Libelle FROM "+  schema(BD) +".`produit` where  `Code` =? ");
              st.setString(1, code);
              ResultSet res1 = st.executeQuery();
              while(res1.next()){ libelle = res1.getString("Libelle");   }        
              res1.close();        
         } catch ( Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace();
         } finally  {           
              try { if(st!=null)st.close();
              } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();  } 
            } return libelle;
     }
    @Override
    public Famille Search_produit(String  machine , String db_name ,String code) throws RemoteException{
        PreparedStatement st =null ;  Famille obj = null;
          try {
              st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+  schema(db_name) +".`produit` where  `Code` =? ");
              st.setString(1, code);
              ResultSet res1 = st.executeQuery();
              while(res1.next()){
                  obj = new Famille();
                  obj.setCode(res1.getString("Code"));
                  obj.setLibelle(res1.getString("Libelle"));
                
              }
      } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace(); } 
        finally  {           
              try { if(st!=null)st.close();
              }  catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();  } 
            } return obj;
    }
    @Override
    public synchronized int AjouterLot(String machine,Lot lot, String NB) throws RemoteException {
// Insère le lot s'il n'existe pas encore, sinon met à jour ses dates et ses prix
        PreparedStatement st = null; int i = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            NB = schema(NB);
            if(!lot.getNumLot().isEmpty())
            { Object[] prix = {lot.getPrixAch(), lot.getPrix1(), lot.getPrix2(), lot.getPrix3(), lot.getPrix4(), lot.getPrix5(),
                               lot.getPrixGros(), lot.getPrixDetail(), lot.getPpa(), lot.getSpg()};
              st = cnx.prepareStatement( "INSERT INTO "+NB+".`lots`"
                            + "(`Produit_Code`, `Lot`, `Date_Fab`, `Date_Per`, `Prix_Ach`, `Prix_1`, `Prix_2`, `Prix_3`, `Prix_4`, `Prix_5`, `Prix_gros`, `Prix_det`, `PPA`, `SGP`) "
                            + "select * from (select ? as a,? as b,"
                            + outil.format(lot.getDateFabrication())+" as c,"
                            + outil.format(lot.getDatePrem())+" as d,"
                            + "? as e,"       +"? as f,"+"? as i,"+"? as g,"     
                            + "? as k,"         +"? as h,"
                            + "? as l,"      +"? as m,"
                            + "? as n,"           +"? as o) as tmp where not exists(select * from "+NB+".lots where Produit_Code=?"
                            + " and Lot=?)" ); 
              st.setString(1, lot.getCodeProduit()); st.setString(2, lot.getNumLot());
              for (int k = 0; k < prix.length; k++) st.setString(k + 3, String.valueOf(prix[k]));
              st.setString(13, lot.getCodeProduit()); st.setString(14, lot.getNumLot());
              i=st.executeUpdate();
              if ( i == 0 ){
                  st.close();
                  st = cnx.prepareStatement( "UPDATE  "+ NB +".`lots` SET `Date_Fab`="+outil.format(lot.getDateFabrication())+",`Date_Per`="+outil.format(lot.getDatePrem())+",`Prix_Ach`=?,`Prix_1`="+
                          "?,`Prix_2`=?,`Prix_3`=?,`Prix_4`=?,`Prix_5`=?,`Prix_gros`=?"+
                          ",`Prix_det`=?,`PPA`=?,`SGP`=? WHERE `Produit_Code`=?" +
                          " and  `Lot`=?" ); 
                  for (int k = 0; k < prix.length; k++) st.setString(k + 1, String.valueOf(prix[k]));
                  st.setString(11, lot.getCodeProduit()); st.setString(12, lot.getNumLot());
                  i=st.executeUpdate();
                } }
      } catch (Exception ex) {  i=-1;outil.Rapport_Erreur(ex);ex.printStackTrace();
      } finally {           
            try { if(st!=null)st.close();    
            } catch (Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace();
            }  
        }return i;

    }

    @Override
    public synchronized Lot getLot( String machine,String CodeProduit, String CodeLot,String NB) throws RemoteException {
        PreparedStatement st = null;Lot lot=null;
        try {
            st = stub.getCnx2( machine).prepareStatement("SELECT * FROM "+schema(NB)+".`lots` WHERE `Lot`=? and `Produit_Code`=?"  );
            st.setString(1, CodeLot); st.setString(2, CodeProduit);
            ResultSet res = st.executeQuery();
            while(res.next()){ 
               lot=new Lot(CodeProduit, CodeLot,outil.format_bd( res.getString("Date_Fab")),outil.format_bd( res.getString("Date_Per")));
                        lot.setPrix1(res.getDouble("Prix_1"));             lot.setPrix2(res.getDouble("Prix_2"));
                        lot.setPrix3(res.getDouble("Prix_3"));             lot.setPrix4(res.getDouble("Prix_4"));
                        lot.setPrix5(res.getDouble("Prix_5"));             lot.setPpa(res.getDouble("PPA"));
                        lot.setSpg(res.getDouble("SGP"));                  lot.setPrixAch(res.getDouble("Prix_Ach"));
                        lot.setPrixDetail(res.getDouble("Prix_det"));      lot.setPrixGros(res.getDouble("Prix_gros"));                
            } 
      } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();
      } finally {           
            try { if(st!=null)st.close();              
            } catch (Exception ex) {  outil.Rapport_Erreur(ex); ex.printStackTrace();
             }  
        }return lot; 
    }
    @Override
    public synchronized Lot getLot_wiht_Inventaire( String machine,String CodeProduit, String CodeLot, String code_maga , String NB) throws RemoteException {
        PreparedStatement st = null;Lot lot=null;
        try {
            st = stub.getCnx2( machine).prepareStatement("SELECT * FROM "+schema(NB)+".`lots` as l\n" +
"left outer join "+schema(NB)+".`inventaire_debut` as I on l.`Produit_Code`=I.`Produit_Code` and l.`Lot`=I.`Lot`  and    `Magasin_Code` =?"+
"\nWHERE l.`Lot`=? and l.`Produit_Code`=?"  );
            st.setString(1, code_maga); st.setString(2, CodeLot); st.setString(3, CodeProduit);
            ResultSet res = st.executeQuery();
            
            while(res.next()){ 
               lot=new Lot(CodeProduit, CodeLot,outil.format_bd( res.getString("Date_Fab")),outil.format_bd( res.getString("Date_Per")));
                        lot.setPrix1(res.getDouble("Prix_1"));             lot.setPrix2(res.getDouble("Prix_2"));
                        lot.setPrix3(res.getDouble("Prix_3"));             lot.setPrix4(res.getDouble("Prix_4"));
                        lot.setPrix5(res.getDouble("Prix_5"));             lot.setPpa(res.getDouble("PPA"));
                        lot.setSpg(res.getDouble("SGP"));                  lot.setPrixAch(res.getDouble("Prix_Ach"));
                        lot.setPrixDetail(res.getDouble("Prix_det"));      lot.setPrixGros(res.getDouble("Prix_gros"));    
                        lot.setQte_Stock(res.getDouble("Qte")+"");         lot.setPrix_in(res.getDouble("Prix"));
            } 
      } catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace();
      } finally {           
            try { if(st!=null)st.close();              
            } catch (Exception ex) {  outil.Rapport_Erreur(ex); ex.printStackTrace();
             }  
        }return lot; 
    }
/*********************************************** Gestion des Produits  **************************************************/
    @Override
    public synchronized List<Produit> Get_ListProduit_New(String machine,String db_name, String date ,String code_mag ,
            String search, Partie_parametrage parametrage  , boolean produit_bloque,boolean conditionProduitNonVendable , 
            String Filtre1 , String Filtre2) throws java.rmi.RemoteException {
        List<Produit> list = new ArrayList<Produit>();  PreparedStatement st = null;      
 
        try {
            Connection cnx = stub.getCnx2(machine);
            db_name = schema(db_name);
            List<String> params = new ArrayList<String>();
            String req="select " , codeFiltre = "",s= "";int limit = parametrage.getLimit(); 
            if(produit_bloque)s=" where produit_bloque = false " ;
            if(conditionProduitNonVendable)s+="and produitNonVendable =  false ";
            if(Filtre1.equals("Famille"))  req+= " b.famille_code as famille_code, d.libelle as libelle_famille , ";
            else if(Filtre1.equals("Sous Famille"))  req+= " b.sousFamille_code as famille_code , d.libelle as libelle_famille ,  ";             

                // Stock du magasin : entrées/sorties, inventaire initial et transferts reçus ou envoyés
                if(!code_mag.trim().equals("")){     req +=  " p.code , p.TVA , p.Prix1 , p.Prix2 , p.Prix3 , p.Prix4 , p.Prix5 ,p.Reference, p.Libelle , p.Description , p.CMP , p.lot , p.concate  "
                    + ",p.Type_art ,  sum(qte) as qte , produit_bloque , Taxe_produit, p.description_AR, p.Annee_Edition from  "+db_name+".produit as p\n" 
                    + "inner join \n"
                    + "( SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                    + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) \n"
                    + "- SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte\n"
                    + "FROM "+db_name+".`trensfert` \n"
                    + "WHERE Magasin_source = '' \n"
                    + "GROUP BY produit_code, lot, Magasin_dest\n"
                    + "HAVING Magasin_dest = ?\n"
                    + "\n"
                    + "UNION All\n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, `Magasin_Code` AS mag, SUM(`Qte`) AS qte\n"
                    + "FROM "+db_name+".`inventaire_debut` \n"
                    + "GROUP BY `Produit_Code`, `Lot`, `Magasin_Code` \n"
                    + "HAVING Magasin_Code = ?\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, Magasin_dest as mag , \n"
                    + "SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM "+db_name+".`trensfert` \n"
                    + "WHERE Magasin_source !=''\n"
                    + "GROUP BY produit_code, lot, Magasin_dest\n"
                    + "HAVING Magasin_dest = ?\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT Produit_Code AS code, lot, Magasin_source as mag , \n"
                    + "-SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM "+db_name+".`trensfert` \n"
                    + "WHERE Magasin_source !=''\n"
                    + "GROUP BY produit_code, lot, Magasin_source\n"
                    + "HAVING Magasin_source = ? )as tmp \n"
                    + "on tmp.code = p.code\n" ;
                    params.add(code_mag); params.add(code_mag); params.add(code_mag); params.add(code_mag);}
                // Stock global : dernière quantité transférée, sinon quantité de l'inventaire initial
                else {  req +=  " p.code , p.TVA , p.Prix1 , p.Prix2 , p.Prix3 , p.Prix4 ,p.Type_art ,"
                        + " p.Prix5 ,p.Reference, p.Libelle , p.Description , p.CMP , p.lot , p.concate, "
                        + "sum(qte) as qte  , produit_bloque , Taxe_produit, p.description_AR, p.Annee_Edition from  "+db_name+".produit as p\n"
                    + "inner join \n"
                    + "(select tmp.code as code , tmp.lot as lot, tmp1.qte as qte from \n"
                    + "(SELECT `Produit_Code` as code , lot as lot , max(`Date`)as date_ FROM "+db_name+".`trensfert`  \n"
                    + "group by `Produit_Code` , lot )as tmp\n"
                    + "inner join (select `Produit_Code` ,`lot` , date ,`Quantite_Dest` as qte from "+db_name+".trensfert )as tmp1\n"
                    + "on tmp.code  = tmp1.`Produit_Code`  and tmp.lot = tmp1.lot and tmp.date_ =  tmp1.date\n"
                    + "UNION ALL\n"
                    + "SELECT tmp1.code as code, tmp1.lot as lot, tmp1.qte as qte from\n"
                    + "\n"
                    + "(SELECT  `Produit_Code` as code, `Lot` as lot, `Qte` as qte from "+db_name+".inventaire_debut ) as tmp1\n"
                    + "\n"
                    + "left outer join (SELECT `Produit_Code` as code , lot as lot FROM "+db_name+".`trensfert`   \n"
                    + "group by `Produit_Code` , lot )as tmp\n"
                    + "on tmp.code  = tmp1.code and tmp.lot = tmp1.lot \n"
                    + "where tmp.code is null)as tmp \n"
                    + "on tmp.code = p.code\n"; }
            
                if(Filtre1.equals("Famille"))  req+= " left outer join "+db_name+".produit_famille as b on p.Code = b.Produit_Code \n left outer JOIN "+db_name+".famille as d on d.code = Famille_Code  ";
                else if(Filtre1.equals("Sous Famille")) req+= " left outer join "+db_name+".produit_sousfammille as b on p.Code = b.Produit_Code \n left outer JOIN "+db_name+".sous_famille as d on d.code = b.sousFamille_code  ";             
                req+=s;
                if(!search.trim().equals("")) { if(req.contains("where"))req+=" and "; else req+=" where ";
                    req+= " p.concate  like ?  ";
                    params.add(((parametrage.isSearch_pro()) ? "%":"")+search+"%");  }  
                
                if(Filtre1.equals("Famille")){
                    if(!Filtre2.equals("")) { req+=" and famille_code= ? "; params.add(Filtre2.split("\\|")[0]); }
                    req+= " group by tmp.code order by famille_code desc  LIMIT "+limit ;
                }else if(Filtre1.equals("Sous Famille")){
                    if(!Filtre2.equals("")) { req+=" and sousFamille_code= ? "; params.add(Filtre2.split("\\|")[0]); }
                    req+= " group by tmp.code order by sousFamille_code desc  LIMIT "+limit ;
                }else req+= " group by tmp.code \n order by trim(p.Libelle) limit "+limit ; 
                System.out.println("req====== "+req );
                st = cnx.prepareStatement(req);
                for (int k = 0; k < params.size(); k++) st.setString(k + 1, params.get(k));
                ResultSet rs = st.executeQuery();  
                while (rs.next()) {
                    if(req.contains("Famille")){  Produit obj = new Produit();
                        if (!codeFiltre.equals(outil.getString(rs.getString("famille_code")))) { 
                            obj.setCode(Filtre1 + " : " + outil.getString(rs.getString("famille_code")));
                            obj.setLibelle(outil.getString(rs.getString("libelle_famille")));
                            obj.setQte(0.0);  obj.setPrix(0.0); obj.setP1(0.0); obj.setP2(0.0); obj.setP3(0.0);obj.setP4(0.0); obj.setP5(0.0);
                            obj.setLot(false);obj.setTva(0);obj.setType("");obj.setTaxe_1(false);list.add(obj);
                        } codeFiltre = outil.getString(rs.getString("famille_code")); }
                    Produit obj = new Produit(); obj.setCode(rs.getString("Code"));
                    obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                    obj.setRef(rs.getString("Reference")); obj.setDes(rs.getString("Description"));
                    double qte = rs.getDouble("qte");
                    obj.setQte(qte); obj.setPrix(rs.getDouble("CMP"));
                    obj.setP1( rs.getDouble("Prix1"));obj.setP2(rs.getDouble("Prix2")); obj.setP3(rs.getDouble("Prix3"));
                    obj.setP4( rs.getDouble("Prix4"));obj.setP5(rs.getDouble("Prix5"));
                    obj.setLot(rs.getBoolean("Lot"));
                    obj.setTva(rs.getInt("TVA"));
                    obj.setType(rs.getString("Type_art"));
                    obj.setTaxe_1(rs.getBoolean("Taxe_produit"));
                    obj.setDescription_AR(outil.getChaineWithCharSpecial(rs.getString("description_AR")));  
                    obj.setAnnee_edition(rs.getInt("Annee_Edition")); list.add(obj);  } 
        } catch (Exception e) {outil.Rapport_Erreur(e);e.printStackTrace();
        }finally {           
            try { if(st!=null)st.close();              
            } catch (Exception ex) {  outil.Rapport_Erreur(ex); ex.printStackTrace();
             }  
        }return list;      
        
    }
}
