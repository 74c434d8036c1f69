package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject  implements  CMP_Remote
{
     Connexion_Imp stub = new Connexion_Imp();
     Format outil = new Format();
     
     public int Insert_Importer_BL_Autre_Dossier_Entete( String machine ,  String db_name , String db_name_Select , Entete_Mouvement obj , String code_Select)  throws RemoteException
     {
         int  rep  = -1 ;
         Statement st = null ; 
         try 
         {
            st = stub.getCnx2(machine).createStatement() ; 
            String  req = "INSERT INTO "+db_name+".`entete_mvts`(`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`,`Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`,`TTC`, `Reference`,`Facture_`, `code_D`, `Code_Marche`,`Colla_Code`,`Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`,`Montant_Remise`, `total_fix`, `tva_fix` , `Total_devise`, `Taux_Change`, `Remise_impo`,  `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`) select * from ("
                    + "select'"+obj.getCode()+"' as `Code`,'"+obj.getCode_magasin()+"'as `Magasin_Code`,'"
                         + ""+obj.getCode_fc()+"'as `Code_FC`,'"+obj.getType_mvt()+"' as `Type_mvt`,'"+obj.getType_bon()+"' as `Type_bon`"
                         + ","+outil.format(obj.getDate())+" as `Date`,"+obj.getHeure()+" as `Heure`,'"+obj.getObs().getObjet()+"' as `Objet`"
                          + ",'"+obj.getObs().getObser()+"' as `Obs`,"+outil.format(obj.getRef().getDate_echeance())+" as `Echeance`,"+obj.getMon().getS_TVA()+" as `S_TVA`,"
                          + "'"+obj.getMon().getRemise()+"' as `Remise`,'"+obj.getMon().getTX_remise()+"' as `TX_Remise`,"
                             + "'"+obj.getMon().getGarantie()+"' as `Garantie`,'"+obj.getRef().getBC()+"' as `BC`,'"+obj.getRef().getDate_BC()+"' as `Date_BC`,"
                                + "'"+obj.getRef().getNum_ref()+"' as `Num_Ref`,"+outil.format(obj.getRef().getDate_ref())+" as `Date_Ref`,"
                                   + "'"+obj.getMon().getTotal_fix()+"' as `Total`,'"+obj.getMon().getTva_fix()+"' as `TVA`,"
                                      + "'"+obj.getMon().getTimbre()+"' as `Timbre`,'"+obj.getMon().getTTC_FIX()+"' as `TTC`,"
                                         + "'"+obj.getMon().getTTC_FIX()+"' as `TT`,"
                                          + "'"+obj.getRef().getRef()+"' as `Reference`,"
                                          + "'"+obj.getCodeMvtR()+"' as `Facture_`,  "
                                          + "'"+obj.getCode_D()+"' as `code_D`, "
                                          + "'"+obj.getCode_Marche()+"' as `Code_Marche` , "
                                          + "'"+obj.getCol().getCode()+"' as `Colla_Code` , "
                                          + "'"+outil.getChaineWithoutCharSpecial(obj.getCli().getRaison())+"' as `Libelle_Client`, "
                                          + "'"+obj.getMon().getTaxe1()+"' As Taxe1, "
                                          + "'"+obj.getMon().getTaxe2()+"' As Taxe2, "
                                          + "'"+obj.getMon().getTaxe3()+"' As Taxe3, "
                                          + "'"+obj.getMon().getMontant_remise()+"' As montant_remise , "
                                          + "'"+obj.getMon().getTotal_fix()+"' AS total_ref,  "
                                          + "'"+obj.getMon().getTva_fix()+"' AS tva_ref ,  "
                                          + "'"+obj.getImpo().getTotal_devise()+"' as total_dev ,"
                                          + "'"+obj.getImpo().getTaux_change()+"' as taux_change, "
                                          + "'"+obj.getImpo().getRemise()+"' as remise_D,"
                                          + "'"+obj.getImpo().getFret()+"' as Fret, "
                                          + "'"+obj.getImpo().getVal_Douan()+"' as val_douane , "
                                          + "'"+obj.getImpo().getDroit_douan()+"' as droit_D, "
                                          + "'"+obj.getImpo().getFrais_approche()+"' as frais_ap"
                                          + ")"
                               + "as tmp "
                    + "where not exists (select `Code`,`Type_mvt`,`Type_bon` from "+db_name_Select+".`entete_mvts` where "
                                    + "code ='"+obj.getCode()+"'  and `Type_mvt`='"+obj.getType_mvt()+"' and `Type_bon`='"+obj.getType_bon()+"' )";
            rep = st.executeUpdate(req) ;
            // Nothing inserted: the header already exists, so update it instead
            if (rep == 0)
            {
             req = "UPDATE "+db_name+".`entete_mvts` SET `Magasin_Code`='"+obj.getCode_magasin()+"',`Code_FC`='"+obj.getCode_fc()+"',"
                                   + "`Date`="+outil.format(obj.getDate())+","
                                 + "`Heure`="+obj.getHeure()+","
                                   + "`Objet`='"+obj.getObs().getObjet()+"',`Obs`='"+obj.getObs().getObser()+"',"
                                      + "`Echeance`="+outil.format(obj.getRef().getDate_echeance())+","
                                         + "`S_TVA`="+obj.getMon().getS_TVA()+",`Remise`='"+obj.getMon().getRemise()+"',"
                                            + "`TX_Remise`='"+obj.getMon().getTX_remise()+"',`Garantie`='"+obj.getMon().getGarantie()+"',"
                                                + "`BC`='"+obj.getRef().getBC()+"',`Date_BC`='"+obj.getRef().getDate_BC()+"',"
                                                    + "`Num_Ref`='"+obj.getRef().getNum_ref()+"',"
                                                      + "`Date_Ref`="+outil.format(obj.getRef().getDate_ref())+","
                                                        + "`Total_FIX`='"+obj.getMon().getTotal_fix()+"',`TVA_FIX`='"+obj.getMon().getTva_fix()+"',"
                                                           + "`Timbre`='"+obj.getMon().getTimbre()+"',`TTC_FIX`='"+obj.getMon().getTTC_FIX()+"',"
                                                              + "`Reference`='"+obj.getRef().getRef()+"',`Facture_`='"+obj.getCodeMvtR()+"',  "
                                                                 + "code_D = '"+obj.getCode_D()+"',"
                                                                    + " Code_Marche = '"+obj.getCode_Marche()+"'    ,"
                                                                       + " Libelle_Client = '"+outil.getChaineWithoutCharSpecial(obj.getCli().getRaison())+"'"
                                                                    + " , Taxe1 = '"+obj.getMon().getTaxe1()+"', Taxe2 = '"+obj.getMon().getTaxe2()+"' "
                                                                        + ", Taxe3 =  '"+obj.getMon().getTaxe3()+"',"
                                                                            + "`TTC`='"+obj.getMon().getTTC_FIX()+"',"
                                                                                + "`total` = '"+obj.getMon().getTotal_fix()+"' , "
                                                                                + "`tva` = '"+obj.getMon().getTva_fix()+"' ,  "
                                                                                + "`Montant_Remise` = '"+obj.getMon().getMontant_remise()+"' "
                                                                                + ", `Total_devise`='"+obj.getImpo().getTotal_devise()+"',"
                                                                                    + "`Taux_Change`='"+obj.getImpo().getTaux_change()+"',"
                                                                                    + "`Remise_impo`='"+obj.getImpo().getRemise()+"',"
                                                                                       + "`Fret`='"+obj.getImpo().getFret()+"',"
                                                                                       + "`Valeur_SD`='"+obj.getImpo().getVal_Douan()+"',"
                                                                                       + "`Drois_Douane`='"+obj.getImpo().getDroit_douan()+"',"
                                                                                       + "`Frais_apprcohe`='"+obj.getImpo().getFrais_approche()+"'"
                                                                                + "WHERE `Code`='"+obj.getCode()+"' and  `Type_mvt`='"+obj.getType_mvt()+"' and `Type_bon`='"+obj.getType_bon()+"' ";
                        rep = st.executeUpdate(req) ;
           }
           
           // Totals of the invoice are the sums of the selected delivery notes
           req = "UPDATE "+db_name+".`entete_mvts` AS e\n"
                    + "INNER JOIN\n"
                    + "(SELECT  '"+obj.getCode()+"' AS code, '"+obj.getType_mvt()+"' AS type_mvt, 'F' AS type_bon, SUM(`Total`) AS total, SUM(`TVA`) As tva, SUM(`Timbre`) AS timbre, \n"
                    + "SUM(`TTC_FIX`) AS ttc_fix, SUM(`TTC`) AS ttc, \n"
                    + "SUM(`Taxe1`) As taxe1, SUM(`Taxe2`) AS taxe2, SUM(`Taxe3`) As taxe3, \n"
                    + "SUM(`Montant_Remise`) AS mont_remise, SUM(`total_fix`) as total_fix, SUM(`tva_fix`) as tva_fix, \n"
                    + "SUM(`Total_devise`)as total_devis, SUM(`Taux_Change`) as taux_echange, SUM(`Remise_impo`) as remise_impo, \n"
                    + "SUM(`Fret`) as fret, SUM(`Valeur_SD`) as val_dd, SUM(`Drois_Douane`) as dd, SUM(`Frais_apprcohe`) as frais\n"
                    + "\n"
                    + "FROM "+db_name_Select+".`entete_mvts` \n"
                    + "\n"
                    + "WHERE type_mvt = '"+obj.getType_mvt()+"' AND type_bon = 'BL'\n"
                    + "AND ("+code_Select+" )) AS tmp\n"
                    + "\n"
                    + "ON e.code = tmp.code AND e.type_mvt = tmp.type_mvt AND e.type_bon = tmp.type_bon\n"
                    + "\n"
                    + "SET e.Total = tmp.Total, e.tva = tmp.tva, e.timbre = tmp.timbre, \n"
                    + "e.ttc_fix = tmp.ttc_fix, e.ttc = tmp.ttc,\n"
                    + "e.taxe1 = tmp.taxe1, e.taxe2 = tmp.taxe2, e.taxe3 = tmp.taxe3,\n"
                    + "e.`Montant_Remise` = tmp.mont_remise, e.`total_fix` = tmp.total_fix, e.`tva_fix` = tmp.tva_fix, \n"
                    + "e.`Total_devise`=tmp.total_devis, e.`Taux_Change`=tmp.taux_echange, e.`Remise_impo`=tmp.remise_impo, \n"
                    + "e.`Fret`=tmp.fret, e.`Valeur_SD`=tmp.val_dd, e.`Drois_Douane`=tmp.dd, e.Frais_apprcohe=tmp.frais ";
        
           st.executeUpdate(req) ;
         }
         catch (Exception e) 
         {
             outil.Rapport_Erreur(e);
            e.printStackTrace(System.err) ;
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return rep ;
     }
     public int Insert_Importer_BL_Autre_Dossier_Detail( String machine ,  String db_name , String db_name_Select  , 
                                                         String type_mvt , String code_Select , String code_entete , String date )  throws RemoteException
     {
         int  rep  = -1 ;
         Statement st = null ; 
         
         try 
         {
            st = stub.getCnx2(machine).createStatement() ; 
            String req =  "DELETE FROM "+db_name+".`detail_mvts` WHERE `Entete_mvts_Code` = '"+code_entete+"' AND `Type_mvt` = '"+type_mvt+"' AND `Type_bon` = 'F' ";
            
            rep = st.executeUpdate(req);
            
            req =  "INSERT INTO "+db_name+".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch`, `poid`, `volume`) "
                    + "SELECT '"+code_entete+"', `Produit_Code`, '"+type_mvt+"', 'F', "+outil.format(date)+", `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch`, `poid`, `volume` "
                    + "FROM "+db_name_Select+".`detail_mvts` WHERE `Type_mvt` = '"+type_mvt+"' AND `Type_bon` = 'BL' AND ("+code_Select.replace("code", "Entete_mvts_Code")+") ";
            
            rep = st.executeUpdate(req);
            
            req = "UPDATE "+db_name_Select+".`entete_mvts` \n"
                        + "SET `Ref_Code` = '"+code_entete+"'\n"
                        + "WHERE type_mvt = '"+type_mvt+"' AND type_bon = 'BL'\n"
                        + "AND ("+code_Select+") ";
            
            st.executeUpdate(req); 
            
         }
         catch (Exception e) 
         {
             outil.Rapport_Erreur(e);
            e.printStackTrace(System.err) ;
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return rep ;
     }
    @Override
     public boolean Is_Stock_Qte_Ini_Qte_Ref(String machine , String db_name , String code_mag , String date , String code , String type_mvt
                                                        , String type_bon , String ref , String type_mvt_ref
                                                        , String code_prod  , String lot , double qte)    throws RemoteException
     {
         Statement st = null ; 
         
         try 
         {
            st = stub.getCnx2(machine).createStatement() ; 
            
            // ref has the form "code/type_bon" of the originating movement
            String  req = "SELECT ifnull(SUM(`Quantite`), 0) AS qte FROM "+db_name+".`detail_mvts` as d \n"
                    + "INNER JOIN "+db_name+".`entete_mvts` AS e \n"
                    + "ON e.`Code` = d.`Entete_mvts_Code` AND e.`Type_mvt` = d.type_mvt AND e.`Type_bon` = d.type_bon \n"
                    + "WHERE `Produit_Code` = '"+code_prod+"' AND lot = '"+lot+"' AND `Entete_mvts_Code` = '"+ref.split("\\/")[0]+"' AND "
                    + "d.type_mvt = '"+type_mvt_ref+"' AND d.type_bon = '"+ref.split("\\/")[1]+"' AND Magasin_Code = '"+code_mag+"' AND d.date <= "+outil.format(date)+" ";
            
            ResultSet rs = st.executeQuery(req);
            double qte_ini ;
            qte_ini = 0;
            if(rs.next())
                qte_ini = rs.getDouble("qte");            
                    
           req = "SELECT ifnull(SUM(`Quantite`), 0) AS qte_ref FROM "+db_name+".`detail_mvts` as d\n"
                    + "INNER JOIN "+db_name+".`entete_mvts` AS e\n"
                    + "ON e.`Code` = d.`Entete_mvts_Code` AND e.`Type_mvt` = d.type_mvt AND e.`Type_bon` = d.type_bon \n"
                    + "WHERE `Produit_Code` = '"+code_prod+"' AND lot = '"+lot+"' AND ref = '"+ref+"' AND "
                    + "d.type_mvt = '"+type_mvt+"' AND Magasin_Code = '"+code_mag+"' AND d.date <= "+outil.format(date)+" AND !(Entete_mvts_Code = '"+code+"' AND d.type_mvt = '"+type_mvt+"' AND d.type_bon = '"+type_bon+"') ";
            
            rs = st.executeQuery(req);
            double qte_ref ;
            qte_ref = 0;
            
            if(rs.next())
                 qte_ref = rs.getDouble("qte_ref");  
            
            if(qte_ini - qte_ref - qte < 0)
            {
                return true;
            }
            
         }
         catch (Exception e) 
         {
             outil.Rapport_Erreur(e);
            e.printStackTrace(System.err) ;
            return true;
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return false ;
     }
    @Override
     public  synchronized   List<Detail_mouvement> Get_Histo_Detail(String machine , String req )  throws RemoteException
     {
         List<Detail_mouvement> list =  new ArrayList<>() ;
         Statement st = null ; 
         ResultSet rs;
         try 
         {
             st = stub.getCnx2(machine).createStatement();
             rs = st.executeQuery(req) ;
            
             while(rs.next())
             {
                 Detail_mouvement obj = new Detail_mouvement() ; 
                 obj.setCode_mouv(rs.getString("Entete_mvts_Code")); 
                 obj.setType_M(rs.getString("Type_mvt")); 
                 obj.setType_B(rs.getString("Type_bon"));
                 obj.setCode_produit(rs.getString("Produit_Code"));
                 obj.setLot(rs.getString("Lot"));
                 obj.setDate(""+rs.getDate("Date"));
                 obj.setQuantite(rs.getInt("Quantite"));
                 obj.setPrix(rs.getDouble("Prix"));
                 obj.setDate_Saisie(""+rs.getTimestamp("date_saisie"));
                 obj.setUser(rs.getString("user"));
                 obj.setMachine(outil.getChaineWithCharSpecial(rs.getString("Machine")));
                 obj.setMAJ(rs.getString("MAJ"));
                 list.add(obj) ; 
             }
         }
         catch (Exception ex)
         {
             
             outil.Rapport_Erreur(ex); 
             ex.printStackTrace();
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return  list ;
     }
    @Override
  public synchronized int  Insert_Detail_Qte_Poids(String machine , String  BD  , List<Detail_mouvement> lis ) throws RemoteException
  {
       Statement st = null ;
      try 
        { 
            st = stub.getCnx2( machine ).createStatement();
            String req_supp  ; 
            
            if (!lis.isEmpty() )
            {
                req_supp  = " delete from "+ BD +". detail_qte_tmp where "
                        + " code='"+lis.get(0).getCode_mouv()+"'"
                           + " and "
                           + " type_mvt ='"+lis.get(0).getType_M()+"' "
                              + "and type_bon ='"+lis.get(0).getType_B()+"'"
                                 + " and   produit_code ='"+lis.get(0).getCode_produit()+"'"
                                    + " and   lot='"+lis.get(0).getLot()+"' "   ;
                 st.executeUpdate(req_supp);   
            }
            
            String req = " INSERT INTO "+ BD +".`detail_qte_tmp`(`code`, `type_mvt`, `type_bon`, `Num`, `produit_code`, `lot`, `Qte`)  VALUES " ;
            
            for (int i = 0; i < lis.size(); i++) 
            {
                
               if (i!=0)
                   req+=" ," ;
               
               req+= "  ('"+lis.get(i).getCode_mouv()+"','"+lis.get(i).getType_M()+"','"+lis.get(i).getType_B()+"'"
                       + ",'"+lis.get(i).getNum_entre()+"','"+lis.get(i).getCode_produit()+"','"+lis.get(i).getLot()+"','"+lis.get(i).getQuantite()+"') " ; 
                
             }
             
             if (!lis.isEmpty() )
             {
                 st.executeUpdate(req) ;
             }
        } 
        catch (Exception ex)
        {
            outil.Rapport_Erreur(ex); 
            ex.printStackTrace();
            return -1;
        }
        finally 
        {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
       return  1;  
   }
}
