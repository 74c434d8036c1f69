package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Achat_Vente;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Achat_vente;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

Connexion_Imp stub  = new Connexion_Imp() ;
 Format help  = new Format();

    // date as written by the client, without surrounding SQL quotes
    private static String date_Param(String date) {
        String d = date.trim();
        if (d.length() >= 2 && ((d.startsWith("'") && d.endsWith("'")) || (d.startsWith("\"") && d.endsWith("\""))))
            d = d.substring(1, d.length() - 1);
        return d;
    }

    /// liste detail achat_Vente 
     
    @Override
    public synchronized Achat_Vente Get_List_Detail(String machine ,String db_name , String code_FC, String type_mouv,  String type_bon,  String date1, 
               String date2)throws java.rmi.RemoteException{
        
       Achat_Vente obj =  new Achat_Vente() ;
       new Entete_Achat_vente() ;
       
       List<Detail_Achat_Vente> list  = new ArrayList<>();
       String req = "";
       PreparedStatement st = null ;
       try {
           
           // values bound to the "?" placeholders, in query order
           List<String> params = new ArrayList<>();
           
           String req1 ="";
           String req2="";
            if(type_bon.equals("Tout")){
           
            req1 +=" SELECT b.`Code` as code ,if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme,b.`Date` as date , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`Total`, b.`Total` )as T_HT , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` )as TTC   ,b.`Type_bon` as type, 'bon' as bon , d.produit_code as produit, sum(d.quantite) as qte ,if(sum(d.quantite) != 0,sum( d.quantite*d.prix )/sum(d.quantite),sum(d.prix)) as prix  , sum(if(  d.`Type_bon` ='FA' or  d.Type_bon='BA',-d.valeur,d.valeur) ) as val , sum(( d.Quantite * d.prix_ttc ))as val_TTC  , d.t_tva as t_tva , p.Libelle as libelle  , p.Description as Description  FROM "+db_name+".entete_mvts as b " +
                     " left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code " +
                       "   inner join "+db_name+".detail_mvts   as d  on d.Type_mvt= b.Type_mvt and b.Type_bon=d.Type_Bon and b.Code=d.Entete_mvts_Code " +
                     " " +
                     " left outer join "+db_name+".produit   as p  on d.produit_code = p.code " +
                     " where ( b.Code_FC=? and b.Type_mvt=? and (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  ) )" ;
            params.add(code_FC);
            params.add(type_mouv);
            
          req2 = " group by b.`Code`  ,b.Type_mvt,\n b.Type_Bon , produit_code";
           
           if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req1+="and b.Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req1+="and b.Date <= ? " ; params.add(date_Param(date2)); }
            }
           
            else if(type_bon.equals("F")) {
            req1 += " SELECT if( b.Type_bon='FA', -sum(a.`Montant_Reg`), sum(a.`Montant_Reg`)  )as somme,b.`Code` as code ,b.`Date`,  if( b.`Type_bon` ='FA',- b.`Total`, b.`Total` )as T_HT ,if(b.Type_bon='FA',-b.`TTC`,b.`TTC`) as TTC, b.`Type_bon`  as type, 'bon' as bon  , d.produit_code as produit,  sum(d.quantite) as qte  , if(sum(d.quantite) != 0,sum( d.quantite*d.prix )/sum(d.quantite),sum(d.prix)) as prix  ,  sum(if(  d.`Type_bon` ='FA',-d.valeur,d.valeur)) as val  ,  sum(( d.Quantite * d.prix_ttc ))as val_TTC   , d.t_tva as t_tva, p.Libelle as libelle  , p.Description as Description FROM "+db_name+".entete_mvts as b " +
                      " left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code " +
                       "   inner join "+db_name+".detail_mvts   as d  on d.Type_mvt= b.Type_mvt and b.Type_bon=d.Type_Bon and b.Code=d.Entete_mvts_Code " +
                     " " +
                      " left outer join "+db_name+".produit   as p  on d.produit_code = p.code " +
                      " where ( b.Code_FC=? and b.Type_mvt=? and ( b.Type_bon='F' OR b.Type_bon='FST' or b.Type_bon='FA' ) ) " ;
            params.add(code_FC);
            params.add(type_mouv);
            
          req2 = "group by b.`Code`  ,b.Type_mvt,\n b.Type_Bon , produit_code";
          
          if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req1+="and b.Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req1+="and b.Date <= ? " ; params.add(date_Param(date2)); }
          
           }
           
           else if( type_bon.equals("BL")){
            req1 +="SELECT if( b.Type_bon='BA',-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`)   )as somme,b.`Code` as code ,b.`Date`,  if(  b.Type_bon='BA',- b.`Total`, b.`Total` )as T_HT  ,if(b.Type_bon='BA',-b.`TTC`,b.`TTC`) as TTC,  b.`Type_bon`  as type,'bon' as bon , d.produit_code as produit , sum(d.quantite) as qte  ,  if(sum(d.quantite) != 0,sum( d.quantite*d.prix )/sum(d.quantite),sum(d.prix)) as prix ,  sum(if(   d.Type_bon='BA',-d.valeur,d.valeur)) as val ,  sum(( d.Quantite * d.prix_ttc ))as val_TTC  , d.t_tva as t_tva, p.Libelle as libelle   , p.Description as Description FROM "+db_name+".entete_mvts as b " +
                    "left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code " +
                     "   inner join "+db_name+".detail_mvts   as d  on d.Type_mvt= b.Type_mvt and b.Type_bon=d.Type_Bon and b.Code=d.Entete_mvts_Code " +
                     " " +
                     " left outer join "+db_name+".produit   as p  on d.produit_code = p.code where ( b.Code_FC=? and b.Type_mvt=? and (b.Type_bon='BL'  or b.Type_bon='BA' ) ) " ;
            params.add(code_FC);
            params.add(type_mouv);
           
              req2 = "group by b.`Code`  ,b.Type_mvt,\n b.Type_Bon , produit_code ";
              
              if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req1+="and b.Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req1+="and b.Date <= ? " ; params.add(date_Param(date2)); }
              
           }
           
           
          
     req = req1+req2 ;
     req+=
            " union all \n SELECT b.Id_Reg as code , b.Montant as somme,b.date as date , 0 as t_ht ,0 as TTC, concat('avance ', b.type_bon)  as type ,\n 'avance' as bon  ,  '' as produit, 0 as qte, 0 as prix, 0 as val, 0 as val_ttc, 0 as t_tva, '' as libelle  ,  '' as Description   \n" +
"FROM "+db_name+".reglement as b  \n" +
"where ( b.FC_Code=? and b.Type_mvts=? and (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  ) )   " ;
     params.add(code_FC);
     params.add(type_mouv);
     
              if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req+="and Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req+="and Date <= ? " ; params.add(date_Param(date2)); }

           
           
         req+=" order by date ASC , type DESC, code ASC  ";
           
          
               System.out.println(req+"\n\n\n");                                                     
           st = stub.getCnx2(machine).prepareStatement(req) ;
           for (int i = 0; i < params.size(); i++) {
               st.setString(i + 1, params.get(i));
           }
           ResultSet rs3 = st.executeQuery() ;
            
            List <String> list_Fcature =  new ArrayList <>( ) ;
            
            List <Detail_mouvement > detail =  new ArrayList <>() ;
            
            List <Detail_Achat_Vente > achat =  new ArrayList <>() ;
            
            while (rs3.next()){ 
              
            if( list_Fcature.contains(rs3.getString("code")+"|"+rs3.getString("type")) == true  ){
            
                       Detail_mouvement d = new Detail_mouvement();
                       d.setCode_mouv(rs3.getString("code"));
                        d.setCode_produit(rs3.getString("produit"));
                         d.setLibelle(rs3.getString("Libelle"));
                         d.setDescription_produit(rs3.getString("Description"));
                         d.setDate(""+rs3.getDate("date"));
                         d.setQuantite(rs3.getDouble("qte"));
                         d.setPrix(rs3.getDouble("prix"));
                         d.setT_tva(rs3.getDouble("t_tva"));
                         d.setValeur(rs3.getDouble("val"));
                         d.setPrix_ttc(rs3.getDouble("val_ttc"));
                         detail.add(d);   
            }
            
            else {
                if(list_Fcature.size() != 0 ){
                Detail_Achat_Vente obj2  =  new Detail_Achat_Vente();
             
                obj2.setCode_facture(achat.get(achat.size()-1).getCode_facture());
                obj2.setDate(achat.get(achat.size()-1).getDate());
                obj2.setMontant(achat.get(achat.size()-1).getMontant());
                obj2.setMontant_ttc(achat.get(achat.size()-1).getMontant_ttc());
                obj2.setType(achat.get(achat.size()-1).getType());
                 obj2.setMon_reg(achat.get(achat.size()-1).getMon_reg());
                List <Detail_mouvement > detail_ =  new ArrayList <>( ) ;
                detail_.addAll(detail);
                obj2.setD(detail_);
                
                list.add(obj2);
                }
                 detail.clear();   
                   Detail_mouvement d = new Detail_mouvement();
                       d.setCode_mouv(rs3.getString("code"));
                        d.setCode_produit(rs3.getString("produit"));
                         d.setLibelle(rs3.getString("Libelle"));
                         d.setDescription_produit(rs3.getString("Description"));
                         d.setDate(""+rs3.getDate("date"));
                         d.setQuantite(rs3.getDouble("qte"));
                         d.setPrix(rs3.getDouble("prix"));
                         d.setT_tva(rs3.getDouble("t_tva"));
                         d.setValeur(rs3.getDouble("val"));
                         d.setPrix_ttc(rs3.getDouble("val_ttc"));
                    detail.add(d);
                         
                         Detail_Achat_Vente obj2  =  new Detail_Achat_Vente();
           
            obj2.setCode_facture(rs3.getString("code"));
           
            obj2.setDate(""+rs3.getDate("date"));
            
             obj2.setMontant_ttc(rs3.getDouble("TTC"));
            obj2.setMontant(rs3.getDouble("T_HT"));
           obj2.setType(rs3.getString("type"));
            obj2.setMon_reg(rs3.getDouble("somme"));
        
                achat.add(obj2);
                list_Fcature.add(rs3.getString("code")+"|"+rs3.getString("type"));
                
                }
                if(rs3.isLast()){
                if( detail.size() != 0 ){
                Detail_Achat_Vente obj2  =  new Detail_Achat_Vente();
           
               // code
               obj2.setCode_facture(achat.get(achat.size()-1).getCode_facture());
                //date
                obj2.setDate(achat.get(achat.size()-1).getDate());
                //mon
                obj2.setMontant(achat.get(achat.size()-1).getMontant());
                obj2.setMontant_ttc(achat.get(achat.size()-1).getMontant_ttc());
                //type
                 obj2.setType(achat.get(achat.size()-1).getType());
            //montant_reg
                
                    obj2.setMon_reg(achat.get(achat.size()-1).getMon_reg());
                List <Detail_mouvement > detail_ =  new ArrayList <>( ) ;
                detail_.addAll(detail);
                obj2.setD(detail_);
                
                list.add(obj2);
                 
                } 
                } 
 
    }
            
              obj.setL(list);   
        
        } 
       catch(Exception e) {    
           help.Rapport_Erreur(e) ;
           e.printStackTrace() ;
        
       } finally {
           try {
           if(st!=null)st.close()  ;
          } catch (Exception e) { help.Rapport_Erreur(e) ;e.printStackTrace();} 
       }
      return(obj);
    }
   //
    // Determiner  tiers   
@Override
   public synchronized  Entete_Achat_vente Client_fournisseur (String machine ,String BD,String Code, String Type)throws java.rmi.RemoteException{
        
        Entete_Achat_vente    entet_Client= new  Entete_Achat_vente();
        PreparedStatement st = null ;
        try {
            String req = "";
            
            
            if( Type.equals("S") || Type.equals("V")  ){
                
              req =  "SELECT `Client_Code`,c.`Raison`,`code` , f.raison , c.code_tiers as "
                      + "code_tiers \n"
                      + "FROM "+BD+".`client` as c \n"
                      + "left outer join  "+BD+".fournisseur as f  on code= code_f\n"
                      + "WHERE  client_code =?";
              
                }
                else 
               req=  "SELECT `Client_Code`,c.`Raison`,`code` , f.raison  , f.code_tiers  as code_tiers  \n"
                       + "FROM "+BD+".`fournisseur` as f\n"
                       + "left outer join  "+BD+". client as c on code= code_f\n"
                       + "WHERE  code =?";          
                st = stub.getCnx2(machine).prepareStatement(req) ;
                st.setString(1, Code);
                ResultSet set = st.executeQuery();
                
                if(set.next()) {
            if(Type.equals("S") || Type.equals("V")  ) {
            entet_Client.setCode(set.getString("code"));
                entet_Client.setDesignation(set.getString("f.raison"));
                entet_Client.setCode_tiers(set.getString("code_tiers"));
            }
            else {
                entet_Client.setCode(set.getString("client_code"));
                entet_Client.setDesignation(set.getString("c.raison"));
                entet_Client.setCode_tiers(set.getString("code_tiers"));
             
            }
                }
            
          } catch(Exception e) {
           help.Rapport_Erreur(e) ;
           e.printStackTrace() ;
          } finally{try {
           if(st!=null)st.close()  ;
          } catch (Exception e) { help.Rapport_Erreur(e) ;e.printStackTrace();}}    
              
                            return(entet_Client); 
    }
    }
