package Service;

import Connexion.Connexion_Imp;
import QuaroRo.DetailEtat_Stock;
import QuaroRo.EditionInventaire;
import QuaroRo.Famille;
import QuaroRo.Inventaire;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote{
    /**
     * The Stub.
     */
    Connexion_Imp stub=new Connexion_Imp();
    /**
     * The Outil.
     */ 
    Format outil=new Format();
    @Override
    public synchronized List<EditionInventaire> Get_Etat_Inventaire(String machine, String req) throws RemoteException {
        Statement st = null;
        EditionInventaire obj = null;
        List<EditionInventaire> l = new ArrayList<>();
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery(req);
           
            Famille obj_mag = null;
              Famille obj_famille = null;
                Famille obj_compte = null;
                Famille obj_model = null;
                 Famille objSousFamille = null;
            while (rs.next()) {
                obj = new EditionInventaire();
                obj.setCode_Produit(rs.getString("code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                obj.setEmplacement(outil.getChaineWithCharSpecial(rs.getString("emp")));
                obj.setQte_theo(rs.getDouble("qte")); 
                obj.setQte_phy(rs.getDouble("qte_phys"));
                obj.setPrix_theo(rs.getDouble("prix_theo")); 
                obj.setPrix_phy(rs.getDouble("prix_phys"));
                obj.setQte_ecart(rs.getDouble("qte_ecart")); 
                obj.setValeur_theo(rs.getDouble("prix_theo")*rs.getDouble("qte"));
                obj.setValeur_phys(rs.getDouble("prix_phys")*rs.getDouble("qte_phys"));
                obj.setVal_ecart_theo(rs.getDouble("val_ecart_theo"));
                obj.setVal_ecart_phy(rs.getDouble("val_ecart_phys"));
                
                if(req.contains("tmp2.mag AS mag") || req.contains("tmp10.mag AS mag")){
                       
                      obj_mag=new Famille();
                    obj_mag.setCode(rs.getString("mag"));
                    obj_mag.setLibelle(rs.getString("lib_mag"));
                    obj.setObj_mag(obj_mag);
                    if(req.contains("produit_famille")){
                              obj_famille=new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                         obj.setObj_famille(obj_famille);
                    }
                    else if(req.contains("produit_Compte3")){
                                 obj_compte=new Famille();
                        obj_compte.setCode(rs.getString("Compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte"));
                         obj.setObj_compte(obj_compte);
                    }
                    else if(req.contains("produit_Model")){
                              obj_model=new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                         obj.setObj_model(obj_model);
                    }
                    else if(req.contains("produit_sousfammille")){
                      objSousFamille=new Famille();
                        objSousFamille.setCode(rs.getString("SousFamille_Code"));
                        objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                         obj.setObjSousFamille(objSousFamille);
                    }
                }
                else{ 
                     if(req.contains("produit_famille")){
                      obj_famille=new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                         obj.setObj_famille(obj_famille);
                          if(req.contains("produit_Compte3")){
                                   obj_compte=new Famille();
                        obj_compte.setCode(rs.getString("Compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte"));
                         obj.setObj_compte(obj_compte);
                    }
                    else if(req.contains("produit_Model")){
                              obj_model=new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                         obj.setObj_model(obj_model);
                    }
                    else if(req.contains("produit_sousfammille")){
                              objSousFamille=new Famille();
                        objSousFamille.setCode(rs.getString("SousFamille_Code"));
                        objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                         obj.setObjSousFamille(objSousFamille);
                    }
                     }
                       else if(req.contains("produit_Compte3")){
                              obj_compte=new Famille();
                        obj_compte.setCode(rs.getString("Compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte"));
                         obj.setObj_compte(obj_compte);
                          if(req.contains("produit_famille")){
                              obj_famille=new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                         obj.setObj_famille(obj_famille);
                    }
                    else if(req.contains("produit_Model")){
                              obj_model=new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                         obj.setObj_model(obj_model);
                    }
                    else if(req.contains("produit_sousfammille")){
                              objSousFamille=new Famille();
                        objSousFamille.setCode(rs.getString("SousFamille_Code"));
                        objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                          obj.setObjSousFamille(objSousFamille);
                    }
                    }                     
                    else if(req.contains("produit_Model")){
                            obj_model=new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                         obj.setObj_model(obj_model);
                             if(req.contains("produit_famille")){
                                  obj_famille=new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                         obj.setObj_famille(obj_famille);
                    }
                    else if(req.contains("produit_Compte3")){
                              obj_compte=new Famille();
                        obj_compte.setCode(rs.getString("compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte")); 
                         obj.setObj_compte(obj_compte);
                    }
                    else if(req.contains("produit_sousfammille")){
                     objSousFamille=new Famille();
                        objSousFamille.setCode(rs.getString("SousFamille_Code"));
                        objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                         obj.setObjSousFamille(objSousFamille);
                    }
                    } 
                    else if(req.contains("produit_sousfammille")){
                      objSousFamille=new Famille();
                        objSousFamille.setCode(rs.getString("SousFamille_Code"));
                        objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                         obj.setObjSousFamille(objSousFamille);
                    }
                    else if(req.contains("produit_Model")){
                              obj_model=new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                         obj.setObj_model(obj_model);
                                  if(req.contains("produit_Compte3")){
                                       obj_compte=new Famille();
                        obj_compte.setCode(rs.getString("compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte")); 
                         obj.setObj_compte(obj_compte);
                    }
                    }
                }
                l.add(obj);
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
        return l;
    }
    @Override
    public synchronized List<DetailEtat_Stock> getDetailFact(String machine, String requete,String typeMvt,boolean masquerPrixVente) throws RemoteException {
        Statement st = null;
        DetailEtat_Stock Etat;
        List<DetailEtat_Stock> lis = new ArrayList<>();
        try {
            st = stub.getCnx2(machine).createStatement();
             System.out.println("\n\n\n"+requete+"\n\n\n");
            ResultSet rs = st.executeQuery(requete);
            while (rs.next()) {
                Etat = new DetailEtat_Stock();
                Etat.setCode_Mvt(rs.getString("code"));
                Etat.setType_Bon(rs.getString("type_bon"));
                 Etat.setCode_produit(rs.getString("prod"));
                Etat.setDate(outil.format_bd(rs.getString("date")));
                Etat.setLibelle_Produit(outil.getChaineWithCharSpecial(rs.getString("lib_P")));
                 if(typeMvt.equals("S") && masquerPrixVente) {
                     Etat.setValeur(0.0);
                     Etat.setPrix(0.0);
                 }
                 else{
                         Etat.setValeur(rs.getDouble("valeur"));
                     Etat.setPrix(rs.getDouble("tmp.prix"));
                 }
               
                Etat.setQte(rs.getDouble("Qte"));
                 if(requete.contains("Magasin_Code")){
                     Etat.setLabel1("Magasin");
                     Etat.setCode1(outil.getString_Etat(rs.getString("Magasin_Code")));
                     Etat.setLibelle1("");
                 } 
                 if(requete.contains("Famille_Code")){
                     Etat.setLabel2("Famille");
                     Etat.setCode2(outil.getString_Etat(rs.getString("ID")));
                     Etat.setLibelle2(outil.getChaineWithCharSpecial(rs.getString("lib")));
                 }
                 if(requete.contains("fournisseur")){
                     Etat.setLabel2("fournisseur");
                     Etat.setCode2(outil.getString_Etat(rs.getString("tier")));
                     Etat.setLibelle2(outil.getChaineWithCharSpecial(rs.getString("raison")));
                 }
                 if(requete.contains("model_Code")){
                     Etat.setLabel2("Model");
                     Etat.setCode2(outil.getString_Etat(rs.getString("ID")));
                     Etat.setLibelle2(outil.getChaineWithCharSpecial(rs.getString("lib")));
                 }
                  if(requete.contains("client")){
                      Etat.setLabel2("client");
                     Etat.setCode2(outil.getString_Etat(rs.getString("tier")));
                     Etat.setLibelle2(outil.getChaineWithCharSpecial(rs.getString("raison")));
                 }
                 lis.add(Etat);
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
        return lis;
    }
    @Override
    public synchronized List<DetailEtat_Stock> getDetailEtat(String machine, String requete,String type_mouv,boolean prix_achat,boolean masquerPrixVente) throws RemoteException {
        DetailEtat_Stock Etat;
        List<DetailEtat_Stock> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(requete);
            while (res.next()) {
                Etat = new DetailEtat_Stock();
                Etat.setCode_produit(res.getString("D.Produit_Code"));
                Etat.setLibelle_Produit(outil.getChaineWithCharSpecial(res.getString("P.Libelle")));
                Etat.setCode_Mvt(res.getString("Entete_mvts_Code"));
                Etat.setQte(res.getDouble("D.Quantite"));
                if (res.getString("D.Prix") == null) {
                    Etat.setPrix(res.getDouble("A.CMP"));
                    Etat.setValeur(Etat.getPrix() * Etat.getQte());
                } else {
                    Etat.setPrix(res.getDouble("D.Prix"));
                    Etat.setValeur(res.getDouble("Valeur")); 
                }
                 if(requete.contains("UG")){
                    Etat.setUG(res.getDouble("D.UG"));
                   
                     double valeur=Etat.getValeur()-(Etat.getUG()*Etat.getPrix());
                     Etat.setPrix_UG(valeur/Etat.getQte());
                     Etat.setValeur(valeur);
                 }
                Etat.setDate(outil.format_Null_bd(res.getString("D.Date")));
                Etat.setType_Bon(outil.Get_NomType_Bon(res.getString("D.Type_Bon")));
                if(requete.contains("Magasin_Code")){
                    if(Etat.getLabel1().isEmpty()) {
                          Etat.setLabel1("Magasin");
                     Etat.setCode1(outil.getString_Etat(res.getString("Magasin_Code")));
                     Etat.setLibelle1("");
                       
                    }
                     else {
                         Etat.setLabel2("Magasin");
                     Etat.setCode2(outil.getString_Etat(res.getString("Magasin_Code")));
                     Etat.setLibelle2("");
                     }
                    
                }
                 if(requete.contains("produit_famille")){
                       if(Etat.getLabel1().isEmpty()) {
                             Etat.setLabel1("Famille");
                     Etat.setCode1(outil.getString_Etat(res.getString("Famille_Code")));
                     Etat.setLibelle1("");
                      Etat.setLabel2("Famille");
                     Etat.setCode2(outil.getString_Etat(res.getString("Famille_Code")));
                       }
                       else{
                            Etat.setLabel2("Famille");
                             Etat.setCode2(outil.getString_Etat(res.getString("Famille_Code")));
                             Etat.setLibelle2("");
                       }
                     
                 }
                 if(requete.contains("produit_sousfammille")){
                     if(Etat.getLabel1().isEmpty()) {
                            Etat.setLabel1("Sous Famille");
                     Etat.setCode1(outil.getString_Etat(res.getString("SousFamille_Code")));
                     Etat.setLibelle1("");
                      Etat.setLabel2("Sous Famille");
                     Etat.setCode2(outil.getString_Etat(res.getString("SousFamille_Code")));
                     }
                  
                     else{
                      Etat.setLabel2("Sous Famille");
                             Etat.setCode2(outil.getString_Etat(res.getString("SousFamille_Code")));
                             Etat.setLibelle2("");
                     }
                 }
                  if(requete.contains("Model_Code")){
                      if(Etat.getLabel1().isEmpty()) { 
                             Etat.setLabel1("Model");
                             Etat.setCode1(outil.getString_Etat(res.getString("Model_Code")));
                             Etat.setLabel1("Model");
                             Etat.setCode1(outil.getString_Etat(res.getString("Model_Code")));
                             Etat.setLibelle1("");
                      } 
                      else{
                             Etat.setLabel2("Model");
                             Etat.setCode2(outil.getString_Etat(res.getString("Model_Code")));
                             Etat.setLibelle2("");
                      }
                      
                 }
                   if(requete.contains("Compte")){
                     if(Etat.getLabel1().isEmpty()) {
                            Etat.setLabel1("Compte");
                     Etat.setCode1(outil.getString_Etat(res.getString("Compte.Code")));
                     Etat.setLibelle1("");
                     }
                      else{
                          Etat.setLabel2("Compte");
                     Etat.setCode2(outil.getString_Etat(res.getString("Compte.Code")));
                     Etat.setLibelle2("");
                      }
                    
                 }
                    if(requete.contains("code_cl_2")){
                         if(Etat.getLabel1().isEmpty()) {
                           Etat.setLabel1("CL2");
                     Etat.setCode1(outil.getString_Etat(res.getString("code_cl_2")));
                     Etat.setLibelle1("");
                         }
                         else{
                             Etat.setLabel2("CL2");
                     Etat.setCode2(outil.getString_Etat(res.getString("code_cl_2")));
                     Etat.setLibelle2("");
                         }
                    
                 }
                      if(requete.contains("Code_FC")){
                          if(Etat.getLabel1().isEmpty()) {
                           Etat.setLabel1("FC");
                     Etat.setCode1(outil.getString_Etat(res.getString("code_FC")));
                     Etat.setLibelle1("");
                          }
                          else{
                               Etat.setLabel2("FC");
                     Etat.setCode2(outil.getString_Etat(res.getString("code_FC")));
                     Etat.setLibelle2("");
                          }
                 } 
                      
                if(type_mouv.equals("E")){
                if(prix_achat){
                    Etat.setPrix(0.0);
                    Etat.setValeur(0.0);
                }
                      }
                else if(type_mouv.equals("S")&& masquerPrixVente){
                    Etat.setPrix(0.0);
                    Etat.setValeur(0.0);
                    Etat.setPrix_UG(0.0);
                }
                lis.add(Etat);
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
        return lis;
    }
     @Override
     public synchronized Produit getProduit(String machine,String requete) throws RemoteException { 
        Produit pro = null;
       
        Statement st = null;
        try {
            st  = stub.getCnx2(machine).createStatement();
        ResultSet res=st.executeQuery(requete);
        while(res.next()){
            pro=new Produit();
            pro.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
             pro.setEmplacement(outil.getChaineWithCharSpecial(res.getString("Emplacement")));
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
        return pro;
        
    }
        
        @Override
        public synchronized Inventaire getInventaireFinGlobale(String machine,String NB,String codepro) throws RemoteException {
        Inventaire invet=null;
        String req="";
        Statement st = null;
        try {
             req="SELECT sum(`Qte_Theo`) as Qte_Theo,sum(`Qte_Phys`) as Qte_Phys ,sum(`Qte_Theo`*`Prix_Theo`)/ Qte_Theo as prix_Theo ,sum(`Qte_Phys`*`Prix_Phys`)/ Qte_Phys  as prix_Phys FROM "+NB+".`inventaire_fin` WHERE `Produit_Code`=?";
             PreparedStatement ps = stub.getCnx2(machine).prepareStatement(req);
             st = ps;
             ps.setString(1, codepro);
             ResultSet res=ps.executeQuery();
             if(res.next()){
                 invet=new Inventaire();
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
        return  invet;
    }
}
