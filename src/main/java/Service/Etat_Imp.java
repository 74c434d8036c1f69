package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Detail_Charge;
import QuaroRo.EditionInventaire;
import QuaroRo.Entete_Charge;
import QuaroRo.EtatProduitFC;
import QuaroRo.Famille;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote{
    Connexion_Imp stub=new Connexion_Imp();
    Format outil=new Format();
    
    public Etat_Imp() throws RemoteException{}

    @Override
    public synchronized List<Detail_Charge> getListDetailChargeParCollaborateur(String machine,String req) throws RemoteException {
           Statement st=null;
           List<Detail_Charge>list=new ArrayList<Detail_Charge>();
           try{
                st=stub.getCnx2(machine).createStatement();
                ResultSet rs=st.executeQuery(req);
                while(rs.next()){
                    Detail_Charge obj=new Detail_Charge();
                    obj.setDate(outil.format_bd(rs.getString("Date")));
                    obj.setId_charge(rs.getString("Charge_Id_Charge"));
                    obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                    obj.setMont(rs.getDouble("mont"));
                    list.add(obj);
                }
           }catch(Exception e){
              outil.Rapport_Erreur(e); 
              e.printStackTrace();
           }return list;
    } 

    @Override
    public synchronized List<Famille> getListCollaborateur(String machine,String req) throws RemoteException{
        Statement st=null;
        List<Famille> list = new ArrayList();
        try{
            st=stub.getCnx2(machine).createStatement();
            ResultSet rs=st.executeQuery(req);
            while(rs.next()){
                Famille obj=new Famille();
                obj.setCode(rs.getString("codeColla"));
                obj.setLibelle(rs.getString("libColla"));
                list.add(obj);
            }
            
        }catch(Exception e){
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return list;
    }
    
    @Override
    public synchronized String getDateAcquisition(String machine,String req) throws RemoteException{
        Statement st=null;
        String date="";
        try{
            st=stub.getCnx2(machine).createStatement();
            ResultSet rs=st.executeQuery(req);
            if(rs.next()){
              date=rs.getString("date");
            }
        }catch(Exception e){
              outil.Rapport_Erreur(e);
              e.printStackTrace();
        }
        return date;
    }
    
    @Override
    public synchronized List<EtatProduitFC> getListProduitAvecFC(String machine,String req) throws RemoteException{
        Statement st=null;
        List<EtatProduitFC>l=new ArrayList<EtatProduitFC>();
        try{
              st=stub.getCnx2(machine).createStatement();
              ResultSet rs=st.executeQuery(req);
              while(rs.next()){
                  EtatProduitFC obj=new EtatProduitFC();
                  Produit objProduit=new Produit();
                  objProduit.setCode(rs.getString("produit_code"));
                  objProduit.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                  objProduit.setRef(rs.getString("Reference"));
                  obj.setObjProduit(objProduit);
                  
                  Client objFC=new Client();
                  objFC.setCode(rs.getString("code_FC"));
                  objFC.setRaison(rs.getString("raison"));
                  obj.setObjFC(objFC);
                  obj.setQuantite(rs.getDouble("qte"));
                  obj.setPrix(rs.getDouble("prix"));
                  l.add(obj);
              }
    }catch(Exception e){
            outil.Rapport_Erreur(e);
            e.printStackTrace();
    }return l;
}

    @Override
    public synchronized double getSommeCharges(String machine,String req) throws RemoteException{
        Statement st=null;
        double mont=0;
        try{
         st=stub.getCnx2(machine).createStatement();     
         ResultSet rs=st.executeQuery(req);
         if(rs.next()){
            mont=rs.getDouble("montant");
         }
        }catch(Exception e){
         outil.Rapport_Erreur(e); 
         e.printStackTrace();
        }
        return mont;
    }
    
        @Override
    public synchronized List<Entete_Charge> Etat_Charge(String machine,String req) throws RemoteException{
        List<Entete_Charge>list=new ArrayList<Entete_Charge>();
            Statement st=null;
            try{
                st=stub.getCnx2(machine).createStatement();
                ResultSet rs=st.executeQuery(req);
                while(rs.next()){
                  Entete_Charge obj=new Entete_Charge();
                  obj.setCode(rs.getString("Charge_Id_Charge"));
                  obj.setCode_FC(rs.getString("Code_FC"));
                  obj.setDate(outil.format_bd(rs.getString("date")));
                  obj.setMont(rs.getDouble("Montant"));
                  obj.setLib_Code_FC(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                  list.add(obj);
                }
            }catch(Exception e){
               outil.Rapport_Erreur(e);
               e.printStackTrace();
            }finally{
               if(st!=null)
               try{st.close();}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
            }return list;    
    }
    
     @Override
     public synchronized List<LesEtat_Entree_Sortie> Etat_CMD_Fournis_Optimiser(String machine, String req) throws RemoteException{
            List<LesEtat_Entree_Sortie> l=new ArrayList<LesEtat_Entree_Sortie>();
            Statement st=null;
            try{
                st=stub.getCnx2(machine).createStatement();
                ResultSet rs=st.executeQuery(req);
                while(rs.next()){
                    LesEtat_Entree_Sortie obj=new LesEtat_Entree_Sortie();
                    obj.setCode1(rs.getString("code_fc"));
                    obj.setLibelle1(rs.getString("raison"));
                    obj.setCode2(rs.getString("code_mvt"));
                    obj.setCode_Produit(rs.getString("code_prod"));
                    obj.setLibelle_Produit(rs.getString("lib_prod"));
                    obj.setQte(rs.getDouble("qte"));
                    obj.setPrix(rs.getDouble("QteSortie"));
                    obj.setValeur(rs.getDouble("diff"));
                    l.add(obj);
                }
              
            } catch (Exception ex) {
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
            return l;
    }
     
     
    @Override
    public synchronized List<LesEtat_Entree_Sortie> Etat_CMD_Fournis(String machine,String req) throws RemoteException{
            List<LesEtat_Entree_Sortie> l=new ArrayList<LesEtat_Entree_Sortie>();
            Statement st=null;
            try{ 
                st=stub.getCnx2(machine).createStatement();
                ResultSet rs=st.executeQuery(req);
                while(rs.next()){
                    LesEtat_Entree_Sortie obj=new LesEtat_Entree_Sortie();
                    obj.setLabel1(rs.getString("e.Code_FC"));
                    obj.setCode1(rs.getString("d.Entete_mvts_Code"));
                    obj.setLibelle1(rs.getString("d.type_mvt"));
                    obj.setLabel2(rs.getString("d.type_bon"));
                    obj.setCode2(rs.getString("d.Ref"));
                    obj.setLibelle2(rs.getString("d.Produit_Code"));
                    obj.setCode_Produit(rs.getString("p.Libelle"));
                    obj.setLibelle_Produit(rs.getString("f.raison"));
                    obj.setQte(rs.getDouble("bcm"));
                    obj.setPrix(rs.getDouble("e"));
                    obj.setValeur(obj.getQte()-obj.getPrix());
                    l.add(obj);
                }
            }catch(Exception ex){
               outil.Rapport_Erreur(ex);
               ex.printStackTrace(); 
            }finally{
                if(st!=null)
                try{
                    st.close();
                }catch(Exception ex){
                 outil.Rapport_Erreur(ex);
                 ex.printStackTrace();
                }
            }return l;   
    }
     
       @Override
       public List<EditionInventaire> GetEtat_Stock_Prix_Vente(String machine,String req) throws RemoteException{
        List<EditionInventaire> l = new ArrayList<EditionInventaire>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery(req);
            Famille obj_mag = null;
            Famille obj_famille = null;
            Famille obj_compte = null;
            Famille obj_model = null;
            while (rs.next()) {
                EditionInventaire obj = new EditionInventaire();
                obj.setCode_Produit(rs.getString("code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                obj.setEmplacement(outil.getChaineWithCharSpecial(rs.getString("emp")));
                obj.setQte_theo(rs.getDouble("qte"));
                obj.setPrix_theo(rs.getDouble("p1"));
                obj.setValeur_theo(obj.getQte_theo() * obj.getPrix_theo());
                if (req.contains("tmp2.mag AS mag")) {
                    obj_mag = new Famille();
                    obj_mag.setCode(rs.getString("mag"));
                    obj_mag.setLibelle(rs.getString("lib_mag"));
                    obj.setObj_mag(obj_mag);
                    if (req.contains("produit_famille")) {
                        obj_famille = new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                        obj.setObj_famille(obj_famille);
                    } else if (req.contains("produit_Compte3")) {
                        obj_compte = new Famille();
                        obj_compte.setCode(rs.getString("Compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte"));
                        obj.setObj_compte(obj_compte);
                    } else if (req.contains("produit_Model")) {
                        obj_model = new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                        obj.setObj_model(obj_model);
                    }
                } else if (req.contains("produit_famille")) {
                    obj_famille = new Famille();
                    obj_famille.setCode(rs.getString("Famille_Code"));
                    obj_famille.setLibelle(rs.getString("lib_famille"));
                    obj.setObj_famille(obj_famille);
                    if (req.contains("produit_Compte3")) {
                        obj_compte = new Famille();
                        obj_compte.setCode(rs.getString("Compte_Code"));
                        obj_compte.setLibelle(rs.getString("lib_compte"));
                        obj.setObj_compte(obj_compte);
                    } else if (req.contains("produit_Model")) {
                        obj_model = new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                        obj.setObj_model(obj_model);
                    }
                } else if (req.contains("produit_Compte3")) {
                    obj_compte = new Famille();
                    obj_compte.setCode(rs.getString("Famille_Code"));
                    obj_compte.setLibelle(rs.getString("lib_famille"));
                    obj.setObj_compte(obj_compte);
                    if (req.contains("produit_famille")) {
                        obj_famille = new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                        obj.setObj_famille(obj_famille);
                    } else if (req.contains("produit_Model")) {
                        obj_model = new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                        obj.setObj_model(obj_model);
                    }
                } else if (req.contains("produit_Model")) {
                    obj_model = new Famille();
                    obj_model.setCode(rs.getString("Model_Code"));
                    obj_model.setLibelle(rs.getString("lib_model"));
                    obj.setObj_model(obj_model);
                    if (req.contains("produit_famille")) {
                        obj_famille = new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                        obj.setObj_famille(obj_famille);
                    } else if (req.contains("produit_Compte3")) {
                        obj_compte = new Famille();
                        obj_compte.setCode(rs.getString("Famille_Code"));
                        obj_compte.setLibelle(rs.getString("lib_famille"));
                        obj.setObj_compte(obj_compte);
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
    public synchronized List<EditionInventaire> Get_Etat_Inventaire_Recap(String machine,String req) throws RemoteException{
            List<EditionInventaire> l = new ArrayList<EditionInventaire>();
            Statement st = null;
            try {
                st = stub.getCnx2(machine).createStatement();
                ResultSet rs = st.executeQuery(req);
                Famille obj_mag = null;
                Famille obj_famille = null;
                Famille obj_compte = null;
                Famille obj_model = null;
                Famille objSousFamille=null;
                while (rs.next()) {
                    EditionInventaire obj = new EditionInventaire();
                    obj.setNbr_produit(rs.getInt("nbr"));
                    obj.setVal_ecart_phy(rs.getDouble("val_phys"));
                    obj.setVal_ecart_theo(rs.getDouble("val"));
                    if (req.contains("tmp2.mag AS mag")) {
                        obj_mag = new Famille();
                        obj_mag.setCode(rs.getString("mag"));
                        obj_mag.setLibelle(rs.getString("lib_mag"));
                        obj.setObj_mag(obj_mag);
                        if (req.contains("produit_famille")) {
                            obj_famille = new Famille();
                            obj_famille.setCode(rs.getString("Famille_Code"));
                            obj_famille.setLibelle(rs.getString("lib_famille"));
                            obj.setObj_famille(obj_famille);
                        } else if (req.contains("produit_Compte3")) {
                            obj_compte = new Famille();
                            obj_compte.setCode(rs.getString("Compte_Code"));
                            obj_compte.setLibelle(rs.getString("lib_compte"));
                            obj.setObj_compte(obj_compte);
                        } else if (req.contains("produit_Model")) {
                            obj_model = new Famille();
                            obj_model.setCode(rs.getString("Model_Code"));
                            obj_model.setLibelle(rs.getString("lib_model"));
                            obj.setObj_model(obj_model);
                        }else if (req.contains("produit_sousfammille")) {
                            objSousFamille= new Famille();
                            objSousFamille.setCode(rs.getString("SousFamille_Code"));
                            objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                            obj.setObjSousFamille(objSousFamille);
                        }
                    } else if (req.contains("produit_famille")) {
                        obj_famille = new Famille();
                        obj_famille.setCode(rs.getString("Famille_Code"));
                        obj_famille.setLibelle(rs.getString("lib_famille"));
                        obj.setObj_famille(obj_famille);
                        if (req.contains("produit_Compte3")) {
                            obj_compte = new Famille();
                            obj_compte.setCode(rs.getString("Compte_Code"));
                            obj_compte.setLibelle(rs.getString("lib_compte"));
                            obj.setObj_compte(obj_compte);
                        } else if (req.contains("produit_Model")) {
                            obj_model = new Famille();
                            obj_model.setCode(rs.getString("Model_Code"));
                            obj_model.setLibelle(rs.getString("lib_model"));
                            obj.setObj_model(obj_model);
                        } else if (req.contains("produit_sousfammille")) {
                            objSousFamille= new Famille();
                            objSousFamille.setCode(rs.getString("SousFamille_Code"));
                            objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                            obj.setObjSousFamille(objSousFamille);
                        }
                    } else if (req.contains("produit_Compte3")) {
                        obj_compte = new Famille();
                        obj_compte.setCode(rs.getString("Famille_Code"));
                        obj_compte.setLibelle(rs.getString("lib_famille"));
                        obj.setObj_compte(obj_compte);
                        if (req.contains("produit_famille")) {
                            obj_famille = new Famille();
                            obj_famille.setCode(rs.getString("Famille_Code"));
                            obj_famille.setLibelle(rs.getString("lib_famille"));
                            obj.setObj_famille(obj_famille);
                        } else if (req.contains("produit_Model")) {
                            obj_model = new Famille();
                            obj_model.setCode(rs.getString("Model_Code"));
                            obj_model.setLibelle(rs.getString("lib_model"));
                            obj.setObj_model(obj_model);
                        }
                        else if (req.contains("produit_sousfammille")) {
                            objSousFamille= new Famille();
                            objSousFamille.setCode(rs.getString("SousFamille_Code"));
                            objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                            obj.setObjSousFamille(objSousFamille);
                        }
                    } else if (req.contains("produit_Model")) {
                        obj_model = new Famille();
                        obj_model.setCode(rs.getString("Model_Code"));
                        obj_model.setLibelle(rs.getString("lib_model"));
                        obj.setObj_model(obj_model);
                        if (req.contains("produit_famille")) {
                            obj_famille = new Famille();
                            obj_famille.setCode(rs.getString("Famille_Code"));
                            obj_famille.setLibelle(rs.getString("lib_famille"));
                            obj.setObj_famille(obj_famille);
                        } else if (req.contains("produit_Compte3")) {
                            obj_compte = new Famille();
                            obj_compte.setCode(rs.getString("compte_Code"));
                            obj_compte.setLibelle(rs.getString("lib_compte"));
                            obj.setObj_compte(obj_compte);
                        }else if (req.contains("produit_sousfammille")) {
                            objSousFamille= new Famille();
                            System.out.println(" rs.getString(\"SousFamille_Code\")"+rs.getString("SousFamille_Code"));
                            objSousFamille.setCode(rs.getString("SousFamille_Code"));
                            objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                            obj.setObjSousFamille(objSousFamille);
                        }
                    }else if (req.contains("produit_sousfammille")) {
                            objSousFamille= new Famille();
                            objSousFamille.setCode(rs.getString("SousFamille_Code"));
                            objSousFamille.setLibelle(rs.getString("lib_SousFamille"));
                            obj.setObjSousFamille(objSousFamille);
                            System.out.println(" je suis la  "+obj.getObjSousFamille().getCode()+" "+obj.getObjSousFamille().getLibelle());
                            if (req.contains("produit_Model")) {
                                obj_model = new Famille();
                                obj_model.setCode(rs.getString("Model_Code"));
                                obj_model.setLibelle(rs.getString("lib_model"));
                                obj.setObj_model(obj_model);
                        } else if (req.contains("produit_Compte3")) {
                                obj_compte = new Famille();
                                obj_compte.setCode(rs.getString("compte_Code"));
                                obj_compte.setLibelle(rs.getString("lib_compte"));
                                obj.setObj_compte(obj_compte);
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

 
}
