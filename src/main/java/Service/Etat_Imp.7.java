package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Comptage;
import QuaroRo.Etat_Facture;
import QuaroRo.Etat_Stock_N;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Objet;
import QuaroRo.Recap_Client;
import QuaroRo.Type;
import QuaroRo.TypeClient;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote {
    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    
    @Override
    public synchronized List<Etat_Facture> getBon_referencie(String machine, String req)throws RemoteException{
        List<Etat_Facture> l = new ArrayList();
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.createStatement();
            ResultSet rs = st.executeQuery(req);
            while(rs.next()){
                Etat_Facture obj = new Etat_Facture();
                obj.setMode_Reg(rs.getString("Ref"));
                obj.setTaux_Qte(rs.getDouble("sum"));
                obj.setTaux_Val(rs.getDouble("sum1"));
                obj.setCodepiece(rs.getString("Produit_Code"));
                obj.setCode_Fact(rs.getString("Entete_mvts_Code"));
                obj.setGrantie(rs.getString("Lot"));
                l.add(obj);
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized List<Etat_Facture> getBon_Detail(String machine, String req)throws RemoteException{
        List<Etat_Facture> l = new ArrayList();
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.createStatement();
            ResultSet rs = st.executeQuery(req);
            while(rs.next()){
                Etat_Facture obj = new Etat_Facture();
                obj.setCode_Fact(rs.getString("code"));
                obj.setDate_B(outil.format_Null_bd(rs.getString("date")));
                obj.setCode_f(rs.getString("code_f"));
                obj.setDate_F(outil.format_Null_bd(rs.getString("date_f")));
                obj.setCode_Client(rs.getString("cl"));
                obj.setRaison(outil.getChaineWithCharSpecial(rs.getString("lib_cl")));
                obj.setMont1(rs.getDouble("tva_17"));
                obj.setMont2(rs.getDouble("tva_7"));
                obj.setMont3(rs.getDouble("tva"));
                obj.setMont4(rs.getDouble("t_fix"));
                obj.setMont5(rs.getDouble("pres"));
                obj.setMont6(rs.getDouble("Timbre"));
                obj.setMont7(rs.getDouble("Remise"));
                obj.setMont8(rs.getDouble("ttc_fix"));
                obj.setTaux_Qte(rs.getDouble("taux1"));
                obj.setTaux_Val((rs.getDouble("taux2")));
                l.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public List<LesEtat_Entree_Sortie> Etat_bon_ref_detaille(String machine,String req)throws RemoteException{
        List<LesEtat_Entree_Sortie> l = new ArrayList();
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.createStatement();
            ResultSet rs = st.executeQuery(req);
            while(rs.next()){
                LesEtat_Entree_Sortie obj = new LesEtat_Entree_Sortie();
                obj.setCode_Produit(rs.getString("Produit_Code"));
                obj.setLibelle_Produit(rs.getString("Libelle"));
                obj.setLabel2(rs.getString("Lot"));
                obj.setQte(rs.getDouble("qte"));
                l.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized List<Objet> Etat_chiffre_Affaire(String machine,String sql)throws RemoteException{
        List<Objet> lis = new ArrayList<>();
        Statement st = null;
        try {
           Connection cnx = stub.getCnx2(machine);
           st = cnx.createStatement();
            ResultSet set = st.executeQuery(sql);
           while(set.next()){
               Objet obj = new Objet();
               obj.setMont1(set.getDouble("valeur1"));
               obj.setMont2(set.getDouble("consomation1"));
               obj.setMont3(set.getDouble("valeur2"));
               obj.setMont4(set.getDouble("consomation2"));
               obj.setCh1(set.getString("mois"));
               lis.add(obj);
           }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized Etat_Facture Arret_Caisse(String machine,String sql,String updat_sql)throws RemoteException{
        Etat_Facture obj = null;
        Statement st = null;
        try {
           Connection cnx = stub.getCnx2(machine);
           st = cnx.createStatement();
           ResultSet set = st.executeQuery(sql);
           while(set.next()){
               obj = new Etat_Facture();
               obj.setMont1(set.getDouble("nbre"));
               obj.setMont2(set.getDouble("vente"));
               obj.setMont3(set.getDouble("retour"));
               obj.setMont4(set.getDouble("chiffre"));
               obj.setMont5(set.getDouble("reg"));
               obj.setMont6(set.getDouble("reg_retour"));
               obj.setMont7(set.getDouble("ecart"));
               obj.setMont8(set.getDouble("sold_caisse"));
               obj.setTaux_Qte(set.getDouble("creance"));    
           }
           st.executeUpdate(updat_sql);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized List<Comptage> Get_Comptage(String machine,String req,boolean lot)throws RemoteException{
        
        Statement st = null;
        List<Comptage> list = new ArrayList<>();
        try {
           Connection cnx = stub.getCnx2(machine);
           st = cnx.createStatement();
           ResultSet rs = st.executeQuery(req);
           if(lot==false){
                while(rs.next()){
                    Comptage obj = new Comptage();
                    obj.setCode_Produit(rs.getString("code"));
                    obj.setLibelle(rs.getString("libelle"));
                    obj.setEmplacemet(rs.getString("empl"));
                    if(req.contains("lot"))
                        obj.setLot(rs.getString("lot"));
                    if(req.contains("Magasin_Code")){ 
                        obj.setCode1(rs.getString("Magasin_Code").trim());
                        obj.setFiltre1(rs.getString("lib_maga"));
                    }
                    else{
                        obj.setCode1("#");
                        obj.setFiltre1("");
                    } 
                    if(req.contains("filtre")){ 
                        obj.setCode2(rs.getString("filtre").trim());
                        obj.setFiltre2(rs.getString("lib"));
                    }
                    else{
                        obj.setCode2("#");
                        obj.setFiltre2("#");
                    } 
                    list.add(obj);
                }
           }
           else{
               int i = 0;
               String code_prod = "";
                while(rs.next()){
                    Comptage obj = new Comptage();
                    if(i==0){
                        obj.setCode_Produit(rs.getString("code"));
                        obj.setLibelle(rs.getString("libelle"));
                    }else{
                        if(!code_prod.equals(rs.getString("code"))){ 
                            obj.setCode_Produit(rs.getString("code"));
                            obj.setLibelle(rs.getString("libelle"));
                        }else{
                            obj.setCode_Produit("");
                            obj.setLibelle("");
                        }
                        
                    }
                    
                    obj.setEmplacemet(rs.getString("empl"));
                    if(req.contains("lot"))
                        obj.setLot(rs.getString("lot"));
                    if(req.contains("Magasin_Code")){ 
                        obj.setCode1(rs.getString("Magasin_Code").trim());
                        obj.setFiltre1(rs.getString("lib_maga"));
                    }
                    else{
                        obj.setCode1("#");
                        obj.setFiltre1("");
                    } 
                    if(req.contains("filtre")){ 
                        obj.setCode2(rs.getString("filtre").trim());
                        obj.setFiltre2(rs.getString("lib"));
                    }
                    else{
                        obj.setCode2("#");
                        obj.setFiltre2("#");
                    } 
                    code_prod = rs.getString("code");
                    list.add(obj);
                    i++;
                }
           }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized List<Client> Get_Recap_Credit(String machine,String req)throws RemoteException{
        
        Statement st = null;
        List<Client> list = new ArrayList<>();
        try {
           Connection cnx = stub.getCnx2(machine);
           st = cnx.createStatement();
           ResultSet rs = st.executeQuery(req);
            while(rs.next()){
                Client obj = new Client();
                obj.setCode(rs.getString("code"));
                obj.setRaison(rs.getString("Raison"));
                obj.setAsf(rs.getDouble("An_Solde_F"));
                obj.setAsb(rs.getDouble("An_Solde_Bl"));
                obj.setSF(rs.getDouble("an_solde"));
                obj.setMontant(rs.getDouble("montant"));
                obj.setMon_reg(rs.getDouble("reg"));
                obj.setAvoir(rs.getDouble("montant_avoire"));
                obj.setAvoir_reg(rs.getDouble("reg_avoire"));
                if(req.contains("Solde_Tier"))
                    obj.setSolde_Tiers(rs.getDouble("Solde_Tier"));
                if(req.contains("typecl")){
                    TypeClient typeClient = new TypeClient();
                    typeClient.setCodeClient(obj.getCode());
                    typeClient.setCodeType(rs.getString("typecl"));
                    Type type = new Type();
                    type.setCodeType(typeClient.getCodeType());
                    type.setLibelle(rs.getString("libtypecl"));
                    typeClient.setType(type);
                    obj.setTypeClient(typeClient);
                }
                list.add(obj);
            } 
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized List<Etat_Stock_N> Get_RecapVente(String machine,String req,String typeMvt,boolean masquerPrixVente)throws RemoteException{
        List<Etat_Stock_N> list = new ArrayList<>();
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.createStatement();
            ResultSet rs = st.executeQuery(req);
            while(rs.next()){
                Etat_Stock_N obj = new Etat_Stock_N();
                obj.setProduit(rs.getString("Produit_Code"));
                obj.setLibelle(rs.getString("libelle"));
                //Code Client Fournisseur
                obj.setCode1(rs.getString("code_FC"));
                obj.setLibelle1(rs.getString("raison"));
                //Code Famille
                obj.setCode2(rs.getString("Famille_Code"));
                obj.setLibelle2(rs.getString("lib_famille"));
                obj.setUC(rs.getDouble("UC"));
                if (typeMvt.equals("S") && masquerPrixVente) {
                    obj.setPrix(0);
                } else {
                    obj.setPrix(rs.getDouble("prix"));
                }
                obj.setQteE(rs.getDouble("Vrac_sortie"));
                obj.setQteS(rs.getDouble("vrac_avoir"));
                obj.setValeurE(rs.getDouble("Colis_sortie"));
                obj.setValeurS(rs.getDouble("Colis_avoir"));
                obj.setQteF((obj.getQteE()+obj.getQteS()));
                obj.setValeurF((obj.getValeurE()+obj.getValeurS()));
                obj.setUG(rs.getDouble("UG"));
                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    public synchronized List<Recap_Client> Recap_colla(String machine,String sql)throws RemoteException{
        List<Recap_Client> lis = new ArrayList<>();
        Statement st = null;
        try {
           Connection cnx = stub.getCnx2(machine);
           st = cnx.createStatement();
            ResultSet set = st.executeQuery(sql);
            while(set.next()){
               Recap_Client obj = new Recap_Client();
               obj.setCodeClient(outil.getString_Etat(set.getString("code")));
               obj.setRaison(outil.getString_Etat(outil.getChaineWithCharSpecial(set.getString("libelle"))));
               obj.setAnncien_Solde(set.getDouble("ancienSolde"));
               obj.setSolde_Tiers(set.getDouble("total"));
               obj.setAvoirs(set.getDouble("remise"));
               obj.setAvoir_Reg(set.getDouble("TVA"));
               obj.setMontant(set.getDouble("Timbre"));
               obj.setNouveaux_Solde(set.getDouble("TTC"));
               obj.setMontant_Reg(set.getDouble("reglement"));
               double solde_final = obj.getAnncien_Solde() + obj.getNouveaux_Solde() - obj.getMontant_Reg();
               obj.setSolde_Final(solde_final);
               lis.add(obj);
           }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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

}
