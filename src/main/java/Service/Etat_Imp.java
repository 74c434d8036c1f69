/*
 * Answers report requests over RMI: each remote method takes a machine key, gets that machine's
 * JDBC connection from stub.getCnx2, runs SQL and maps the rows into report objects or Object[]
 * rows. Most methods execute SQL text supplied by the caller and choose which columns to read by
 * testing that text for substrings, so caller and method must agree on column labels. A few stock,
 * price and production methods build their own SQL from parameters. The only shared state is the
 * fields stub and outil, and most methods are synchronized on this instance, so those calls run
 * one at a time.
 */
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
import QuaroRo.DetailEtat_Stock;
import QuaroRo.Inventaire;
import java.sql.PreparedStatement;
import QuaroRo.Comptage;
import java.sql.Connection;
import java.sql.SQLException;
import QuaroRo.Etat_Facture;
import QuaroRo.Etat_vente_client;
import QuaroRo.Reglement;
import QuaroRo.Etat_Creance;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_reg;
import QuaroRo.Etat_Trensfert;
import QuaroRo.Lot;
import QuaroRo.Objet;
import QuaroRo.Recap_Client;
import QuaroRo.Type;
import QuaroRo.TypeClient;
import QuaroRo.BonBesoin;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.EtatProductionGlobal;
import QuaroRo.ProductionObjectForEtatProductionGlobal;



/**
 * Exported as an RMI remote object: extending UnicastRemoteObject makes construction export the
 * instance, which is why the constructor declares RemoteException. Each query method closes the
 * Statement it creates in a finally block, and under JDBC rules that also closes the ResultSet
 * obtained from it. No method here closes the Connection returned by stub.getCnx2, so the
 * connection's lifetime belongs to Connexion_Imp. On failure a method reports the exception
 * through outil.Rapport_Erreur, prints the trace and returns what it had built, so callers get a
 * partial list, null or 0 rather than an exception.
 */
public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote{
    /**
     * Source of database connections: every query method calls getCnx2(machine) on it, so the
     * machine string each client passes selects which connection the report reads from.
     */
    Connexion_Imp stub=new Connexion_Imp();
    /**
     * Shared helper: each query method sends its failures to outil.Rapport_Erreur, and most pass
     * text columns through getChaineWithCharSpecial and date columns through format_bd or
     * format_Null_bd before storing them.
     */
    Format outil=new Format();
    
    /**
     * Empty body: exporting happens in the UnicastRemoteObject super constructor, and a failure
     * there surfaces as the declared RemoteException.
     */
    public Etat_Imp() throws RemoteException{}

    /**
     * Runs the caller's query and turns each row into a Detail_Charge, reading the labels Date,
     * Charge_Id_Charge, libelle and mont, so the SELECT must expose exactly those. An empty result
     * gives an empty list; a failure part way through returns the rows mapped before it.
     */
    @Override
    public synchronized List<Detail_Charge> getListDetailChargeParCollaborateur(String machine,String req) throws RemoteException {
           Statement st=null;
           List<Detail_Charge>list=new ArrayList<Detail_Charge>();
           try{
                st=stub.getCnx2(machine).createStatement();
                ResultSet rs=st.executeQuery(req);
                while(rs.next()){
                    Detail_Charge obj=new Detail_Charge();
                    // The date passes through outil.format_bd and the label through
                    // getChaineWithCharSpecial; the amount is read with getDouble, so a NULL mont
                    // becomes 0.
                    obj.setDate(outil.format_bd(rs.getString("Date")));
                    obj.setId_charge(rs.getString("Charge_Id_Charge"));
                    obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("libelle")));
                    obj.setMont(rs.getDouble("mont"));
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

    /**
     * Uses Famille as a plain code/label pair: codeColla becomes the code and libColla the label.
     * Unlike most mappings in this class, no text conversion is applied to the label.
     */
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
        }finally{
            if(st!=null)
            try{st.close();}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
        }
        return list;
    }
    
    /**
     * Returns the date column of the first row only, as the raw driver string; later rows are
     * ignored. With no row, or on failure, the empty string set here is returned, while a NULL
     * date column yields null.
     */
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
        }finally{
              if(st!=null)
              try{st.close();}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
        }
        return date;
    }
    
    /**
     * Builds one EtatProduitFC per row, nesting a Produit made from produit_code, libelle and
     * Reference and a Client made from code_FC and raison. qte and prix are copied as they come;
     * nothing is computed here.
     */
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
    }finally{
            if(st!=null)
            try{st.close();}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
    }return l;
}

    /**
     * Reads the montant column of the first row only. No row, a NULL montant or a failure all give
     * 0, so the caller cannot tell an empty result from an error.
     */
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
        }finally{
         if(st!=null)
         try{st.close();}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
        }
        return mont;
    }
    
        /**
         * Maps each row to an Entete_Charge: Charge_Id_Charge becomes the code, Code_FC the
         * third-party code, and the converted libelle is stored as Lib_Code_FC, the label of that
         * code, rather than as a label of the charge.
         */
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
    
     /**
      * Fills LesEtat_Entree_Sortie through its generic slots: code_fc and raison go to Code1 and
      * Libelle1, code_mvt to Code2, the QteSortie column into Prix and the precomputed diff column
      * into Valeur. Readers of this list must treat Prix as a quantity.
      */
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
     
     
    /**
     * Reads table-qualified labels such as e.Code_FC, d.Entete_mvts_Code and d.Ref, so the
     * caller's SELECT must produce those exact labels. The slots are shifted against their names:
     * Label1 gets the Code_FC, Code_Produit receives p.Libelle and Libelle_Produit receives
     * f.raison.
     */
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
                    // The difference is computed here instead of in SQL: Valeur = Qte - Prix,
                    // where Qte came from bcm and Prix from e; for example bcm 10 and e 6 give 4.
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
     
       /**
        * Produces one inventory line per row with code, label, location, quantity and the p1
        * price, then attaches grouping objects whose choice depends on substrings of the query
        * text. An empty result gives an empty list.
        */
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
                // The value is derived locally rather than read: qte 4 and p1 2.5 give 10.
                obj.setValeur_theo(obj.getQte_theo() * obj.getPrix_theo());
                // The branch tree picks a primary grouping by the first marker found, in the order
                // tmp2.mag AS mag, produit_famille, produit_Compte3, produit_Model, and then at
                // most one further grouping from the other markers. Markers are matched
                // case-sensitively against the whole SQL text, so an occurrence anywhere, even
                // inside a join, counts. A query with none of them yields lines without grouping
                // objects.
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
                    // In this branch the account grouping is filled from the Famille_Code and
                    // lib_famille columns, so a query taking this path must return those labels.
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
                // Each row is added whether or not any grouping matched.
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
      
    /**
     * Summary variant of the inventory listing: each row carries only a product count nbr,
     * val_phys stored as Val_ecart_phy and val stored as Val_ecart_theo, plus grouping objects
     * chosen from the query text with the same precedence as the detailed listings.
     * produit_sousfammille is a fourth possible grouping here, read from SousFamille_Code and
     * lib_SousFamille.
     */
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
                    // With the store marker present, the store grouping comes first and at most
                    // one of famille, Compte3, Model or sousfammille is attached after it, checked
                    // in that order.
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
                        // As in the price listing, the Compte3-led branch fills the account object
                        // from Famille_Code and lib_famille, while the Model-led branches read
                        // compte_Code and lib_compte.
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
    /**
     * Detailed inventory listing: per product row it copies theoretical and physical quantities
     * and prices, the quantity gap and both value gaps as SQL supplies them, and derives the two
     * stock values itself. Grouping objects are then attached from markers in the query text; the
     * store marker may be either tmp2.mag AS mag or tmp10.mag AS mag.
     */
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
                // Values are recomputed as price times quantity instead of being read: prix_theo 3
                // with qte 5 gives 15, prix_phys 3 with qte_phys 4 gives 12, while the gap values
                // come straight from val_ecart_theo and val_ecart_phys.
                obj.setValeur_theo(rs.getDouble("prix_theo")*rs.getDouble("qte"));
                obj.setValeur_phys(rs.getDouble("prix_phys")*rs.getDouble("qte_phys"));
                obj.setVal_ecart_theo(rs.getDouble("val_ecart_theo"));
                obj.setVal_ecart_phy(rs.getDouble("val_ecart_phys"));
                
                // With a store grouping, only one extra grouping is attached: the first of
                // famille, Compte3, Model and sousfammille found in the text.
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
    /**
     * Lists movement lines from the caller's query, printing the SQL to standard output first.
     * Grouping labels come from substring tests on the query: Magasin_Code fills the first slot,
     * and Famille_Code, fournisseur, model_Code and client each write the second slot, so when
     * several match, the last one checked wins.
     */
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
                 // typeMvt is compared with equals, so only an upper-case S hides prices; in that
                 // case valeur and tmp.prix are not even read and both are stored as 0. A null
                 // typeMvt throws on the first row and the catch returns an empty list.
                 if(typeMvt.equals("S") && masquerPrixVente) {
                     Etat.setValeur(0.0);
                     Etat.setPrix(0.0);
                 }
                 else{
                         Etat.setValeur(rs.getDouble("valeur"));
                     Etat.setPrix(rs.getDouble("tmp.prix"));
                 }
               
                Etat.setQte(rs.getDouble("Qte"));
                 // String.contains is case-sensitive, so the lower-case model_Code tested below is
                 // a different marker from the Model_Code tested in other methods of this class.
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
    /**
     * Movement detail lines with a price fallback, a UG adjustment, up to two grouping slots and
     * final price masking. Each grouping check fills the first slot while its label is still empty
     * and the second slot otherwise, so the order of the checks below decides which grouping is
     * primary, and a third match overwrites the second slot.
     */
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
                // A NULL D.Prix means the line has no price of its own: it is priced at A.CMP and
                // valued at CMP times quantity, e.g. CMP 4 for 5 units gives 20. Otherwise the
                // line price and the SQL-computed Valeur are used as they are.
                if (res.getString("D.Prix") == null) {
                    Etat.setPrix(res.getDouble("A.CMP"));
                    Etat.setValeur(Etat.getPrix() * Etat.getQte());
                } else {
                    Etat.setPrix(res.getDouble("D.Prix"));
                    Etat.setValeur(res.getDouble("Valeur")); 
                }
                 // When the query mentions UG, the UG quantity is taken out of the value at the
                 // line price and what remains is spread over the full quantity: quantity 10,
                 // price 5, value 50 and UG 2 give value 40 and Prix_UG 4. A zero quantity gives
                 // Prix_UG 0 instead of a division by zero.
                 if(requete.contains("UG")){
                    Etat.setUG(res.getDouble("D.UG"));
                   
                     double valeur=Etat.getValeur()-(Etat.getUG()*Etat.getPrix());
                     Etat.setPrix_UG(Etat.getQte()!=0 ? valeur/Etat.getQte() : 0);
                     Etat.setValeur(valeur);
                 }
                Etat.setDate(outil.format_Null_bd(res.getString("D.Date")));
                Etat.setType_Bon(outil.Get_NomType_Bon(res.getString("D.Type_Bon")));
                // Magasin_Code is checked first, so when present it takes the first slot and every
                // later grouping goes to the second.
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
                 // When famille takes the first slot it also writes its code into the second slot,
                 // so a later grouping only replaces it there; with no later grouping both slots
                 // show the famille code.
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
                 // Sous famille follows the same rule as famille: as primary it fills both slots,
                 // otherwise it writes the second slot.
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
                   // The bare substring Compte also matches any longer text containing it, such as
                   // produit_Compte3, and the value is read from the Compte.Code label.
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
                      
                // Masking runs last so it overrides every price set above: for E movements
                // prix_achat zeroes price and value; for S movements masquerPrixVente zeroes
                // price, value and Prix_UG. Quantities and grouping codes are never masked.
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
     /**
      * Returns a Produit holding only Libelle and Emplacement. If several rows come back, each
      * replaces the previous object so the last row wins; with no row, or on failure, the result
      * is null.
      */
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
        
        /**
         * Aggregates every inventaire_fin line of one product in the schema named NB into one
         * Inventaire: summed quantities plus quantity-weighted average prices. The product code is
         * bound as a parameter while NB is concatenated into the table name. An aggregate without
         * GROUP BY returns one row even when nothing matches, so an unknown product yields an
         * Inventaire of zeros and null comes back only on failure.
         */
        @Override
        public synchronized Inventaire getInventaireFinGlobale(String machine,String NB,String codepro) throws RemoteException {
        Inventaire invet=null;
        String req="";
        Statement st = null;
        try {
             // Weighted average example: lines of 2 at 10 and 3 at 20 give prix_Theo (20 + 60) / 5
             // = 16. When the quantity sum is 0 the division yields NULL in MySQL, which getDouble
             // returns as 0.
             req="SELECT sum(`Qte_Theo`) as Qte_Theo,sum(`Qte_Phys`) as Qte_Phys ,sum(`Qte_Theo`*`Prix_Theo`)/ sum(`Qte_Theo`) as prix_Theo ,sum(`Qte_Phys`*`Prix_Phys`)/ sum(`Qte_Phys`)  as prix_Phys FROM "+NB+".`inventaire_fin` WHERE `Produit_Code`=?";
             PreparedStatement ps = stub.getCnx2(machine).prepareStatement(req);
             // The PreparedStatement is kept in st so the shared finally block closes it.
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

    /**
     * Binds each value as a string to the placeholders in order, starting at index 1, so the
     * varargs must follow the order of the ? marks in the SQL; a value is repeated when the same
     * parameter occurs several times, as in the CMP and stock queries. Fewer values leave later
     * placeholders unset and execution fails; more values than placeholders make setString throw.
     * SQLException propagates to the caller's catch.
     */
    private static void bind(PreparedStatement ps, String... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
    }
        
    
    
    /**
     * Same weighted totals as the global version but for one store: rows are grouped by
     * Magasin_Code and the HAVING clause keeps only the group equal to maga. Because of the
     * grouping, a product with no line in that store gives no row at all, so the method returns
     * null.
     */
    @Override
    public synchronized Inventaire getInventaireFin_Magasin(String machine,String NB,String codepro,String maga)throws RemoteException
    {
     
     Inventaire  invet=null;
        PreparedStatement st=null;
        String req="";
        try {
            
              req="SELECT sum(`Qte_Theo`) as Qte_Theo,sum(`Qte_Phys`) as Qte_Phys ," +
                "sum(`Qte_Theo`*`Prix_Theo`)/ sum(`Qte_Theo`) as prix_Theo ,sum(`Qte_Phys`*`Prix_Phys`)/ sum(`Qte_Phys`)  as prix_Phys " +
                "FROM "+NB+".`inventaire_fin` WHERE `Produit_Code`=? group by `Magasin_Code` having  `Magasin_Code`=?  ";
              
                st = stub.getCnx2(machine).prepareStatement(req);
                // Binding order follows the placeholders: the product code for Produit_Code, then
                // maga for the HAVING test.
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

    
    
     /**
      * Builds one Comptage per row from Code, Libelle and Emplacement, trimming the code and
      * converting the two texts. A NULL Code throws at trim, and the catch then returns the
      * entries built before that row.
      */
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
        // Finds the Cmp in force for a product just before a date, leaving out any trensfert row
        // that matches all three of code_entet, type_m and type_b. Only if the trensfert query
        // returns no row does it fall back to the opening price in inventaire_debut. When
        // outil.getString(lot) is empty the product-wide queries run, otherwise every condition is
        // narrowed to that lot. The date is inserted as text through outil.format while the other
        // values are bound.
        String req="";
        double cmp=0;
        PreparedStatement st=null;
        try {
            // One connection is fetched once and serves both the trensfert query and the fallback
            // query.
            Connection cnx = stub.getCnx2(machine);
            if (outil.getString(lot).equals("")) {
              // The row picked must have the latest Date strictly before the given date and also
              // the highest Num_Entree among rows dated up to and including that date; both
              // subqueries apply the same exclusion. If these two conditions point at different
              // rows nothing matches and the fallback runs; if several rows share that Date and
              // Num_Entree, the first returned supplies the Cmp.
              req = "SELECT `Cmp` FROM " + NB + ".`trensfert` WHERE `Produit_Code`=?  " +
                      "and `Date`=(select Max(`Date`) from " + NB + ".`trensfert` where `Produit_Code`=? and  `Date`<" + outil.format(date) + " and !(`id_trensfert`=? and `Type_mouv`=? and `Type_bon`=?)" +
                              " and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`trensfert` where `Produit_Code`=? and  `Date`<=" + outil.format(date) + " and !(`Id_Trensfert`=? and `Type_mouv`=? and `Type_bon`=?))" +
                                      ")   ";
              st = cnx.prepareStatement(req);
              // Nine placeholders: the product, then the product and the exclusion triple for the
              // date subquery, then the same four for the Num_Entree subquery.
              bind(st, Code_Produit, Code_Produit, code_entet, type_m, type_b, Code_Produit, code_entet, type_m, type_b);

            } else {
              req = "SELECT `Cmp` FROM " + NB + ".`trensfert` WHERE `Produit_Code`=? and  `lot`=? and `Date`=(select Max(`Date`) from " + NB + ".`trensfert` where `Produit_Code`=? and  `lot`=? and  `Date`<" + outil.format(date) + "and !(`id_trensfert`=? and `Type_mouv`=? and `Type_bon`=?) " +
                              "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`trensfert` where `Produit_Code`=? and  `lot`=? and  `Date`<=" + outil.format(date) + " and !(`Id_Trensfert`=? and `Type_mouv`=? and `Type_bon`=?))" +
                                      ")";
              st = cnx.prepareStatement(req);
              // Twelve placeholders: the lot follows every product code, so product and lot appear
              // three times, with the exclusion triple after the second and third pairs.
              bind(st, Code_Produit, lot, Code_Produit, lot, code_entet, type_m, type_b, Code_Produit, lot, code_entet, type_m, type_b);
            }
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
              cmp = rs.getDouble("Cmp");

            } else {
              // no movement found: fall back to the opening inventory price
              String sql = "";
              // The first statement is closed before st is reassigned, because the finally block
              // only closes whatever st refers to at the end.
              st.close();
              if (outil.getString(lot).equals("")) {
                // Without a lot the fallback is the quantity-weighted price of all opening lines,
                // e.g. 4 at 10 and 6 at 15 give 130 / 10 = 13; an aggregate returns a row even
                // when nothing matches, and its NULL reads as 0. With a lot the Prix of the first
                // matching line is used, and when no line matches cmp stays 0.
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
        // Sums, in one pass over trensfert, the four movement kinds for one product in one store
        // before the date, then adds opening inventory to the entry total. The document matching
        // the id, type_m and type_b triple is excluded, and rows whose Type_bon is FP or FR are
        // ignored. Only rows where the store is source or destination are read, which also limits
        // the E and S totals to movements touching that store.
        double Stock=0;
        double some_e=0;
        double somme_s=0;
        double some_TS=0;
        double Some_TD=0;
        String sql;
         PreparedStatement st=null;
         try {
             Connection cnx = stub.getCnx2(machine);
            // With IS_Prod_Or_Ref the match is on p.reference through a LEFT OUTER JOIN to produit
            // instead of on Produit_Code, so every product sharing that reference is counted
            // together.
            String Prod_Or_Ref="Produit_Code ", Left_Outer_Join=" ";
            if(IS_Prod_Or_Ref) {Left_Outer_Join="LEFT OUTER JOIN "+db_name+".produit AS p\n" +
                    "ON p.code = T.produit_code  "; Prod_Or_Ref="p.reference ";}

         // The lot test decides both queries: without a lot the sums cover all lots of the product
         // in the store; with one, each query adds a lot condition so the result is that lot's
         // stock.
         if(outil.getString(lot).equals(""))
         {
              
                // The transfer sums use NULL rather than 0 for non-matching rows, so with no
                // transfer they are NULL; getDouble turns that into 0 and the final formula still
                // holds.
                sql = "select " +
                "sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ," +
                "sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s ," +
                "sum(if (`Magasin_Source`=?  and  `Type_mouv`='T' ,`Quantite`,null)) as some_TS , " +
                "sum(if (`Magasin_dest`=?  and `Type_mouv`='T',`Quantite`,null)) as some_TD " +
                "FROM "+db_name+".`trensfert` AS t "+Left_Outer_Join+" WHERE (`Magasin_dest`=? or `Magasin_Source`=?) and "+Prod_Or_Ref+"=?" +
                "  and `Date` <"+ outil.format(date) +" and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?) and (`Type_bon`!='FP'  &&  `Type_bon`!='FR'  )"; 
                
             st = cnx.prepareStatement(sql);
             // Eight placeholders: the store code four times (the source and destination tests
             // inside the sums, then the two WHERE conditions), the product or reference, then the
             // exclusion triple.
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
               // Nine placeholders: the same order as the lot-free query with the lot inserted
               // after the product or reference.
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
             
                // Opening inventory is added into some_e, so the formula below treats it like an
                // entry; it is filtered by the same store, product or reference and, in the other
                // branch, lot.
                sql = "SELECT Sum(qte)  as some FROM "+db_name+".`inventaire_debut` AS t "+Left_Outer_Join+" WHERE Magasin_Code=? and "+Prod_Or_Ref+"=? ";
              
                // Closed before reassignment so only the inventory statement is left for the
                // finally block to close.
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
    

         // Example: opening 10 plus E 5 gives 15 in some_e; with S 3, transfers out 2 and in 4 the
         // stock is 15 - 3 - 2 + 4 = 14. A failure before this line leaves Stock at 0, which is
         // what is returned.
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
        // Company-wide counterpart of the store stock: opening inventory plus E minus S before the
        // date, with no store filter; T rows are neither added nor subtracted. The same reference
        // join option, document exclusion and FP/FR exclusion apply.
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
                // Four placeholders here, five in the lot query: product or reference, the lot
                // when present, then the exclusion triple.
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
             
              // Opening inventory is summed for the product or reference over every store and
              // added to the entry total.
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
    

         // Example: opening 20, E 8 and S 5 give 23. A failure before this line leaves Stock at 0.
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
    
    
    
      /**
       * Returns untyped rows in one of two shapes chosen by type: six cells (Code_FC, converted
       * Raison, an empty third cell, sommeTotal, sommeTimbre, sommeTTC) or four cells (Code_FC,
       * Raison, detail.T_TVA, sommeTotal). Callers index the arrays by position, so this order is
       * the contract with them.
       */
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
                // Rounds to two decimals with Math.round(x * 100) / 100.0: 12.346 becomes 1234.6,
                // rounds to 1235 and gives 12.35. sommeTotal is not rounded.
                ob[4] = Math.round(res.getDouble("sommeTimbre")*100)/100.0;
                ob[5] = Math.round(res.getDouble("sommeTTC")*100)/100.0;
                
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
    
    /**
     * Two row shapes chosen by type: five cells per product when true (detail.Produit_Code,
     * converted Pro.Libelle, qte, valeur, T_TVA), or seven when false, with a grouping code and
     * libelle placed before the same product cells.
     */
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

    /**
     * Maps each row into a Reglement from columns qualified by the tmp alias. caisse selects one
     * extra column, tmp.Heure when true and tmp.code_piece otherwise, so the caller's SQL must
     * provide the matching one. The tmp.obs column is stored through setType_Reg, while Obs
     * receives the converted raison; each row is also printed to standard output.
     */
    @Override
    public synchronized List<Reglement> getListEtat_Caisse(String machine, String Sql, boolean caisse) throws RemoteException {

        List<Reglement> lis = new ArrayList<Reglement>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                Reglement reg = new Reglement();
                reg.setCode_facture(res.getString("tmp.nbon"));
                reg.setFc_code(res.getString("tmp.code"));
                reg.setObs(outil.getChaineWithCharSpecial(res.getString("raison")));

                reg.setMontant_reg(res.getDouble("tmp.montant"));
                reg.setDate_reg(res.getString("tmp.date"));
                reg.setType_mvt(res.getString("tmp.Type_Mvts"));
                reg.setType_bon(res.getString("tmp.Type_Bon"));
                reg.setMod_reg(res.getString("tmp.Mode_Reg"));
                if (caisse) {
                    reg.setHeure(res.getString("tmp.Heure"));
                } else {
                    reg.setCode_piece(res.getString("tmp.code_piece"));
                }
                reg.setType_Reg(res.getString("tmp.obs"));// obs
                reg.setType(res.getString("tmp.type"));

                System.out.println("MI >>>>>>> " + reg.getType_bon() + "\t" + reg.getMod_reg());
                lis.add(reg);
            }

        } catch (Exception e) {

            outil.Rapport_Erreur(e);

            e.printStackTrace();

        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                 outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;
    }

    @Override
    public synchronized List<Reglement> getEtat_Depense(String machine, String Sql) throws RemoteException {
        List<Reglement> lis = new ArrayList<Reglement>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                Reglement reg = new Reglement();

                reg.setCode_facture(res.getString("monnaie"));
                reg.setMontant_reg(res.getDouble("montant"));
                reg.setDate_reg(res.getString("date"));
                reg.setHeure(res.getString("Heure"));
                reg.setType_mvt(res.getString("Type_Mvts"));
                reg.setType_bon(res.getString("Type_Bon"));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setObs(res.getString("OBS"));// obs

                lis.add(reg);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;

    }

    /**
     * Returns value arrays in three shapes. With bool true each row becomes {code, libelle, some,
     * some_consoma}. With bool false, SQL text containing consomation gives {chiffre, conso,
     * remise, chiffre_, remiseAchat} per row, and any other SQL gives a single-cell {some_s}.
     */
    @Override
    public synchronized List<Object[]> getChiffre_Consommation(String machine, String Sql, boolean bool) throws RemoteException {
        List<Object[]> lis = new ArrayList<>();
        Statement st = null;
        double consoma = 0, chiffre = 0, remise = 0, chiffre_ = 0, remiseAchat = 0;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            if (bool) {
                while (res.next()) {
                String code = "---", libelle = "---";

                    consoma = res.getDouble("some_consoma");
                    chiffre = res.getDouble("some");
                    // A NULL code keeps both texts at '---', so a row without grouping shows that
                    // placeholder instead of null.
                    if (res.getString("code") != null) {
                        code = res.getString("code");
                        libelle = outil.getChaineWithCharSpecial(res.getString("Libelle"));
                    }

                    lis.add(new Object[]{code, libelle, chiffre, consoma});

                }

            } else {
                while (res.next()) {
                    if (Sql.contains("consomation")) {
                        chiffre = res.getDouble("chiffre");
                        consoma = res.getDouble("conso");
                        remise = res.getDouble("remise");
                        chiffre_ = res.getDouble("chiffre_");
                        remiseAchat = res.getDouble("remiseAchat");
                        lis.add(new Object[]{chiffre, consoma, remise, chiffre_, remiseAchat});


                    } else {
                        chiffre = res.getDouble("some_s");
                        lis.add(new Object[]{chiffre});
                    }


                }
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;

    } //RequÃªte pour la selection des vente

    /**
     * Computes per-product sales figures from qte and valeur and, when the SQL selects somme_UG,
     * from the UG quantity and v_cmp. Each row becomes an 11-cell array: grouping id and label,
     * product code and label, quantity, then price, cmp, unit margin, rate, global margin and
     * value, each of the last six formatted by outil.Format_Nombre. The SQL is printed to standard
     * output first.
     */
    @Override
    public synchronized List<Object[]> getEtat_Vente(String machine, String Sql, boolean bol, String typeMvt, boolean masquerPrixDeVente) throws RemoteException {

        List<Object[]> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            System.out.println(Sql);
            ResultSet res = st.executeQuery(Sql);

            while (res.next()) {

                double qte = res.getDouble("qte"), valeur = res.getDouble("valeur");
                double prix = 0, cmp = 0, Taux = 0, Beni_unitaire = 0, beni_globale = 0;

                // Average price is value over quantity: valeur 1000 for qte 10 gives 100; a zero
                // quantity leaves prix at 0.
                if (res.getDouble("qte") != 0) {
                    prix = res.getDouble("valeur") / res.getDouble("qte");
                }

                double qte_ug = 0, Prix_ug = 0;
                // Without somme_UG in the SQL, cmp, rate and margins stay 0. Worked example with
                // qte 10, valeur 1000, somme_UG 2 and v_cmp 600: value becomes 1000 - 2 * 100 =
                // 800, Prix_ug 80, cmp 60, Taux (800 - 600) * 100 / 600 = 33.33, unit margin 100 -
                // 60 = 40 and global margin 400. The rate is based on Prix_ug, the margins on
                // prix.
                if (Sql.contains("somme_UG")) {
                    qte_ug = res.getDouble("somme_UG");
                    double v_valeur = valeur - (qte_ug * prix);

                    if (qte != 0) {
                        Prix_ug = v_valeur / qte;
                    }

                    valeur = v_valeur;

                    if (qte != 0) {
                        cmp = res.getDouble("v_cmp") / qte;
                    }

                    if ((cmp * qte) != 0) {
                        Taux = ((Prix_ug * qte) - (cmp * qte)) * 100 / (cmp * qte);
                    }

                    Beni_unitaire = prix - cmp;
                    beni_globale = Beni_unitaire * qte;
                }

                // Masking for S movements clears price, unit margin and value only; cmp, rate and
                // global margin are still returned as computed from the real price.
                if (typeMvt.equals("S")) {
                    if (masquerPrixDeVente) {
                        prix = 0;
                        Beni_unitaire = 0;
                        valeur = 0;
                    }
                }

                // bol decides whether the first two cells carry the grouping; when false they are
                // empty strings so the array keeps its 11 positions.
                if (bol) {
                    String id = "", lib = "";
                    // A blank or NULL ID, after outil.getString and trim, shows as '---' for both
                    // id and label.
                    if (outil.getString(res.getString("ID")).trim().equals("")) {
                        id = "---";
                        lib = "---";
                    } else {
                        id = res.getString("ID").trim();
                        lib = outil.getString(outil.getChaineWithCharSpecial(res.getString("Lib")));
                    }

                    Object[] os = {id, lib,
                        res.getString("prod"),
                        outil.getString(outil.getChaineWithCharSpecial(res.getString("lib_P"))),
                        qte, outil.Format_Nombre(prix), outil.Format_Nombre(cmp),
                        outil.Format_Nombre(Beni_unitaire), outil.Format_Nombre(Taux), outil.Format_Nombre(beni_globale), outil.Format_Nombre(valeur)};
                    

                    lis.add(os);

                } else {
                    Object[] os = {"", "",
                        res.getString("prod"),
                        outil.getString(outil.getChaineWithCharSpecial(res.getString("lib_P"))),
                        qte, outil.Format_Nombre(prix), outil.Format_Nombre(cmp),
                        outil.Format_Nombre(Beni_unitaire), outil.Format_Nombre(Taux), outil.Format_Nombre(beni_globale), outil.Format_Nombre(valeur)};

                    lis.add(os);

                }

            }
        } catch (Exception e) {

            outil.Rapport_Erreur(e);

            e.printStackTrace();

        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                 
                e.printStackTrace();
            }
        }
        return lis;

    }

    /**
     * Builds one Etat_Facture per invoice row. SQL text without mont_espece uses the all-argument
     * constructor; with mont_espece the fields are set one by one and the cash, term and cheque
     * amounts are added. Both paths then share a tail that sets tax, store, total and transfer
     * fields, several of them only when their column name occurs in the SQL.
     */
    @Override
    public synchronized List<Etat_Facture> getFacture(String machine, String Req) throws RemoteException {
        List<Etat_Facture> lis = new ArrayList<>();
        Etat_Facture etat = null;
        String date = "";

        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet set = st.executeQuery(Req);
            while (set.next()) {

                if (!Req.contains("mont_espece")) {
                    etat = new Etat_Facture(set.getString("Code"),
                            outil.format_bd(set.getString("Date")),
                            set.getString("Type_bon"), set.getString("Code_FC"),
                            outil.getChaineWithCharSpecial(set.getString("lib")),
                            outil.Format_Nombre(set.getDouble("Total")),
                            outil.Format_Nombre(set.getDouble("Timbre")),
                            outil.Format_Nombre(set.getDouble("TTC")),
                            outil.Format_Nombre(set.getDouble("Remise")),
                            set.getString("Mode_Reg"), set.getString("code_piece"),
                            set.getString("DD"));

                } else {

                    etat = new Etat_Facture();
                    etat.setCode_Fact(set.getString("Code"));
                    date = outil.format_bd(set.getString("Date"));
                    // For SQL grouped by Month(tmp.date), the first three characters of the
                    // formatted date are dropped before storing it.
                    if (Req.contains("Month(tmp.date)")) {
                        date = date.substring(3);
                    }

                    etat.setDate_F(date);
                    etat.setType_Bon(set.getString("Type_bon"));
                    etat.setCode_Client(set.getString("Code_FC"));
                    etat.setRaison(outil.getChaineWithCharSpecial(set.getString("lib")));
                    System.out.println("Req.contains(\"raison\") " + Req.contains("raison"));
                    etat.setTotal(outil.Format_Nombre(set.getDouble("Total")));
                    etat.setTimbre(outil.Format_Nombre(set.getDouble("Timbre")));
                    etat.setTTC(outil.Format_Nombre(set.getDouble("TTC")));
                    etat.setGrantie(outil.Format_Nombre(set.getDouble("Remise")));
                    etat.setCodepiece(set.getString("code_piece"));
                    etat.setDate_Reg(set.getString("DD"));

                    etat.setMont_espece(outil.Format_Nombre(set.getDouble("mont_espece")));
                    etat.setMont_terme(outil.Format_Nombre(set.getDouble("mont_terme")));
                    etat.setMont_cheque(outil.Format_Nombre(set.getDouble("mont_cheque")));

                }

                // The tax columns are stored crosswise: tva1 goes to TVA3 and tva3 to TVA1, tva2
                // unchanged; the total below adds all three, so the sum is not affected.
                etat.setTVA3(outil.Format_Nombre(set.getDouble("tva1")));
                etat.setTVA2(outil.Format_Nombre(set.getDouble("tva2")));
                etat.setTVA1(outil.Format_Nombre(set.getDouble("tva3")));
                etat.setNet_ht(outil.Format_Nombre(set.getDouble("net_ht")));
                etat.setMagasin(set.getString("code_maga"));
                // lib_maga, hors, total_march and obs are optional columns read only when their
                // name occurs in the SQL; total_march being present also requires a total_prod
                // column.
                if (Req.contains("lib_maga")) {
                    etat.setLibelle_Magasin((outil.getChaineWithCharSpecial(set.getString("lib_maga"))));
                }

                etat.setMont1(set.getDouble("HT_tva2"));
                etat.setMont2(set.getDouble("HT_tva3"));

                if (Req.contains("hors")) {
                    etat.setMont3(set.getDouble("hors"));
                }
                if (Req.contains("total_march")) {
                    etat.setMont_marchandise(outil.Format_Nombre(set.getDouble("total_march")));
                    etat.setMont_production(outil.Format_Nombre(set.getDouble("total_prod")));
                }

                if (Req.contains("obs")) {
                    etat.setPrestation(set.getString("obs"));
                }

                etat.setAutre_tax(outil.Format_Nombre(set.getString("autre_tax")));

                // Amounts already formatted as strings are parsed back with outil.Conversion
                // before adding: production 100, marchandise 50 and taxes 10, 5 and 0 give 165.
                double mnt = outil.Conversion(etat.getMont_production()) + outil.Conversion(etat.getMont_marchandise())
                        + outil.Conversion(etat.getTVA1()) + outil.Conversion(etat.getTVA2()) + outil.Conversion(etat.getTVA3());
                etat.setMontant(outil.Format_Nombre(mnt));

                // Transfer credit is the total less cash and cheque: with 165 total, 60 in cash
                // and 40 by cheque it is 65.
                double transfert = mnt - (outil.Conversion(etat.getMont_espece()) + outil.Conversion(etat.getMont_cheque()));
                etat.setTransfert_credit(outil.Format_Nombre(transfert));

                // Any occurrence of raison in the SQL text triggers reading the raison column;
                // otherwise RaisonSocial is set to an empty string rather than left unset.
                if (Req.contains("raison")) {
                    etat.setRaisonSocial(outil.getChaineWithCharSpecial(set.getString("raison")));
                } else {
                    etat.setRaisonSocial("");
                }

                lis.add(etat);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;
    }

    /**
     * Copies one client-sales line per row: NIS, Reg_Com, Iden_Fic and Art_imp, store code and
     * label, client code, converted name and address, wilaya, and the four totals Net_HT, TVA, Tim
     * and TT. Code_Type and libelle_type are read only when the SQL mentions libelle_type.
     */
    @Override
    public synchronized List<Etat_vente_client> getEtat_Vente_Client(String machine, String Sql) throws RemoteException {
        List<Etat_vente_client> lis = new ArrayList<Etat_vente_client>();
        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                Etat_vente_client obj = new Etat_vente_client();
                obj.setNum_stat(res.getString("NIS"));
                obj.setCode_maga(res.getString("Magasin_Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                obj.setCode_client(res.getString("Code_FC"));
                obj.setRaison((outil.getChaineWithCharSpecial(res.getString("Raison"))));
                obj.setAdr(outil.getChaineWithCharSpecial(res.getString("Adresse")));
                obj.setNregistre(res.getString("Reg_Com"));
                obj.setCode_fiscal(res.getString("Iden_Fic"));
                obj.setArti_Imp(res.getString("Art_imp"));

                obj.setTotal(res.getDouble("Net_HT"));
                obj.setTotal_tva(res.getDouble("TVA"));
                obj.setTotal_Timre(res.getDouble("Tim"));
                obj.setTotal_ttc(res.getDouble("TT"));
                obj.setWilaya(res.getString("wilaya"));

                if (Sql.contains("libelle_type")) {

                    obj.setCode_type(res.getString("Code_Type"));
                    obj.setLibelle_Type(res.getString("libelle_type"));

                }

                lis.add(obj);
            }
        } catch (Exception e) {

            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;
    }

    /**
     * Reads client identity and two totals from the columns t and TVA, printing each row to
     * standard output, and keeps only clients whose total plus tax is non-zero: t 100 with TVA
     * -100 is dropped, t 0 with TVA 5 is kept.
     */
    @Override
    public synchronized List<Etat_vente_client> getEtat_Client_104(String machine, String Sql) throws RemoteException {
        List<Etat_vente_client> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                Etat_vente_client etat = new Etat_vente_client();
                etat.setNregistre(res.getString("Reg_Com"));
                etat.setArti_Imp(res.getString("Art_imp"));
                etat.setCode_fiscal(res.getString("Iden_Fic"));
                etat.setRaison(outil.getChaineWithCharSpecial(res.getString("Raison")));
                etat.setAdr(outil.getChaineWithCharSpecial(res.getString("Adresse")));
                etat.setTotal(res.getDouble("t"));
                etat.setTotal_tva(res.getDouble("TVA"));

                System.out.println(">>" + etat.getRaison() + " >>>> " + etat.getTotal() + " >>>> " + etat.getTotal_tva());
                if (etat.getTotal() + etat.getTotal_tva() != 0) {
                    lis.add(etat);
                }
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return lis;
    }

    /**
     * Produces seven-cell rows: grouping ID and label (blank unless bol is true), product code and
     * label, then quantity, price and value formatted by outil.Format_Nombre. The valeur column is
     * used as the unit price and the value is recomputed as price times quantity, e.g. 2.5 for 4
     * units gives 10. The four inner branches differ only in replacing a NULL Lib or P.Libelle by
     * an empty string.
     */
    @Override
    public synchronized List<Object[]> getEtat_Vente_Sortie(String machine, String Sql, boolean bol) throws RemoteException {
        List<Object[]> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                double qte = res.getDouble("qte");
                double Sum_cmp = res.getDouble("valeur");
                double prix = Sum_cmp;
                double valeur = prix * qte;
                if (bol) {
                    if (res.getString("Lib") != null) {
                        if (res.getString("P.Libelle") != null) {
                            lis.add(new Object[]{
                                res.getString("ID"),
                                outil.getChaineWithCharSpecial(res.getString("Lib")),
                                res.getString("D.Produit_Code"),
                                outil.getChaineWithCharSpecial(res.getString("P.Libelle")),
                                outil.Format_Nombre(qte),
                                outil.Format_Nombre(prix),
                                outil.Format_Nombre(valeur)
                            });
                        } else {
                            lis.add(new Object[]{
                                res.getString("ID"),
                                outil.getChaineWithCharSpecial(res.getString("Lib")),
                                res.getString("D.Produit_Code"),
                                "",
                                outil.Format_Nombre(qte),
                                outil.Format_Nombre(prix),
                                outil.Format_Nombre(valeur)
                            });
                        }
                    } else {
                        if (res.getString("P.Libelle") != null) {
                            lis.add(new Object[]{
                                res.getString("ID"),
                                "",
                                res.getString("D.Produit_Code"),
                                outil.getChaineWithCharSpecial(res.getString("P.Libelle")),
                                outil.Format_Nombre(qte),
                                outil.Format_Nombre(prix),
                                outil.Format_Nombre(valeur)
                            });
                        } else {

                            lis.add(new Object[]{
                                res.getString("ID"),
                                "",
                                res.getString("D.Produit_Code"),
                                "",
                                outil.Format_Nombre(qte),
                                outil.Format_Nombre(prix),
                                outil.Format_Nombre(valeur)
                            });
                        }
                    }
                } else {
                    if (res.getString("P.Libelle") != null) {
                        lis.add(new Object[]{
                            "",
                            "",
                            res.getString("D.Produit_Code"),
                            outil.getChaineWithCharSpecial(res.getString("P.Libelle")),
                            outil.Format_Nombre(qte),
                            outil.Format_Nombre(prix),
                            outil.Format_Nombre(valeur)
                        });
                    } else {
                        lis.add(new Object[]{
                            "",
                            "",
                            res.getString("D.Produit_Code"),
                            "",
                            outil.Format_Nombre(qte),
                            outil.Format_Nombre(prix),
                            outil.Format_Nombre(valeur)
                        });
                    }
                }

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

    /**
     * Builds one Etat_reg per row, passing both dates through outil.format_Null_bd and the mode
     * through outil.Set_Mode_Saisie, then calling the constructor in its fixed argument order.
     */
    @Override
    public synchronized List<Etat_reg> getEtat_Vente_reglement(String machine, String Sql) throws RemoteException {
        List<Etat_reg> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);

            while (res.next()) {
                String client = res.getString("client");
                String lib = outil.getChaineWithCharSpecial(res.getString("lib"));
                String code = res.getString("code");
                String date1 = outil.format_Null_bd(res.getString("date1"));
                double ttc = res.getDouble("TTC");
                String date2 = outil.format_Null_bd(res.getString("date2"));
                String code_piece = res.getString("code_piece");
                String mode = outil.Set_Mode_Saisie(res.getString("mode"));
                double montant_reg = res.getDouble("montant_reg");
                String type = res.getString("Type_bon");
                Etat_reg etat = new Etat_reg(client, lib, code, date1, ttc, date2, code_piece, mode, montant_reg, type);

                lis.add(etat);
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

    /**
     * Returns {somme_Esp, somme_Autre} from the last row read, or null when the query returns no
     * row or fails, so callers must check for null before indexing.
     */
    @Override
    public synchronized Object[] getReg_Esp_Autre(String machine, String SQl) throws RemoteException {
        Object[] somme = null;
        double somme_Esp = 0;
        double somme_Autre = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(SQl);
            while (res.next()) {
                somme_Esp = res.getDouble("somme_Esp");
                somme_Autre = res.getDouble("somme_Autre");
                somme = new Object[]{somme_Esp, somme_Autre};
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

        return somme;
    }

    /**
     * Builds receivable lines. When the SQL mentions Echeance, the paid and remaining amounts come
     * from Echeance_paie and reste_reg; otherwise paid is montant_reg and remaining is TTC minus
     * it, e.g. 500 less 200 gives 300. Solde is TTC minus montant_reg in both cases, so every
     * query must select montant_reg, and age is read with getInt, a NULL giving 0.
     */
    @Override
    public synchronized List<Etat_Creance> getEtat_Creation(String machine, String Sql) throws RemoteException {
        Statement st = null;
        List<Etat_Creance> lis = new ArrayList<>();
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                Etat_Creance etat = new Etat_Creance();
                etat.setCodeClient(res.getString("Client"));
                etat.setCode_Facture(res.getString("Code"));
                etat.setDate(outil.format_Null_bd(res.getString("Date1")));
                etat.setDate_Echeance(outil.format_Null_bd(res.getString("Date2")));
                etat.setMontant(res.getDouble("TTC"));
                if (Sql.contains("Echeance")) {
                    etat.setMontat_Reg(res.getDouble("Echeance_paie"));
                    etat.setReste(res.getDouble("reste_reg"));
                } else {
                    etat.setMontat_Reg(res.getDouble("montant_reg"));
                    etat.setReste(res.getDouble("TTC") - res.getDouble("montant_reg"));
                }
                etat.setSolde(res.getDouble("TTC") - res.getDouble("montant_reg"));
                etat.setType_Bon(res.getString("type"));
                etat.setDiff((res.getInt("age")));
                lis.add(etat);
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

    /**
     * Keeps somme_Montant from the last row; no row or a failure gives 0.
     */
    @Override
    public synchronized double getSomme_Montant(String machine, String Sql) throws RemoteException {
        double somme = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                somme = res.getDouble("somme_Montant");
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

        return somme;
    }

    /**
     * Four-cell rows: Code_FC, converted Raison, then An_Solde_Bl and An_Solde_F as doubles, a
     * NULL becoming 0.
     */
    @Override
    public synchronized List<Object[]> getClient_Mvts(String machine, String Sql) throws RemoteException {
        List<Object[]> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                lis.add(new Object[]{
                    res.getString("Code_FC"),
                    outil.getChaineWithCharSpecial(res.getString("Raison")),
                    res.getDouble("An_Solde_Bl"),
                    res.getDouble("An_Solde_F")
                });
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

    /**
     * Builds stock-state lines from one of two SQL shapes. SQL mentioning trensfert supplies
     * per-product E, S, opening quantity and their values directly; any other SQL supplies somme_*
     * columns from which the opening balance is rebuilt as inventory plus initial entries minus
     * initial exits. Both shapes then compute the final quantity and value the same way and attach
     * store and grouping labels.
     */
    @Override
    public synchronized List<Etat_Stock_N> getEtat_Stock_N(String machine, String requete, boolean prix_achat) throws RemoteException {
        Etat_Stock_N Etat = null;
        List<Etat_Stock_N> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            // A blank request skips execution and returns an empty list, though the Statement is
            // still created and closed.
            if (!requete.trim().equals("")) {
                ResultSet res = st.executeQuery(requete);
                while (res.next()) {
                    Etat = new Etat_Stock_N();
                    // Only SQL containing the text 'as bloquer' has the bloquer flag read; every
                    // other line is reported as not blocked.
                    if (requete.contains("as bloquer")) {
                        Etat.setBloquer(res.getBoolean("bloquer"));
                    } else {
                        Etat.setBloquer(false);
                    }
                    // Any occurrence of trensfert in the SQL text selects this first shape, so a
                    // query of the second shape must not contain that word.
                    if (requete.contains("trensfert")) {
                        Etat.setQteE(res.getDouble("E"));
                        Etat.setQteS(res.getDouble("S"));
                        Etat.setValeurE(res.getDouble("Val_E"));
                        Etat.setValeurS(res.getDouble("Val_S"));
                        Etat.setQteI(res.getDouble("qtei"));

                        Etat.setValeurI(res.getDouble("val_i"));
                        // prix_achat clears the opening and entry values but not the exit value,
                        // so the final value becomes minus Val_S: with Val_S 30 it is -30.
                        if (prix_achat) {
                            Etat.setValeurI(0);
                            Etat.setValeurE(0);
                        }
                        Etat.setProduit(res.getString("p.code"));
                        Etat.setLibelle(outil.getChaineWithCharSpecial(res.getString("p.Libelle")));
                        // Final quantity example: E 12, opening 5, S 7 give 10. A result that
                        // outil.Format_Nombre renders as 0,00 or -0,00 is then stored as an exact
                        // 0, removing float residue and signed zeros from the report.
                        Etat.setQteF(Etat.getQteE() + Etat.getQteI() - Etat.getQteS());
                        String ch = outil.Format_Nombre(Etat.getQteF());
                        if (ch.equals("-0,00") || ch.equals("0,00")) {
                            Etat.setQteF(0);
                        }
                        // Lot columns are read by the short labels lot and date in this shape and
                        // by tmp.lot and tmp.date in the other one; the unit of measure is read
                        // only in this shape.
                        if (requete.contains("tmp.lot")) {
                            Etat.setLot(res.getString("lot"));
                            Etat.setDate_premption(outil.format_bd(outil.getString(res.getString("date"))));
                        }
                        if (requete.contains("produit_unite")) {
                            Etat.setUnite(res.getString("Unite_Mesure_Code"));
                        }
                        // The substring maga selects the store column; the first slot is taken
                        // only if still empty, and an empty store code is shown as '---'.
                        if (requete.contains("maga")) {
                            if (Etat.getLabl1().isEmpty()) {
                                Etat.setCode1(res.getString("maga"));
                                Etat.setLabl1("Magasin");
                                Etat.setLibelle1("");
                            }
                            if (Etat.getCode1().equals("")) {
                                Etat.setCode1("---");
                            }
                        }
                    } else {
                        double qte_i;
                        double qte_e;
                        double val_e;
                        double qte_s;
                        double val_s;
                        double Somme_i;
                        double val_i;
                        // Both sub-branches compute the same figures: opening quantity is
                        // somme_inven + somme_qte_initi_E - somme_qte_initi_S, e.g. 10 + 4 - 3 =
                        // 11, and the opening value combines val_inv and the two initial values
                        // the same way.
                        if (requete.contains("tmp.mag_e")) {
                            Etat.setQteE(res.getDouble("somme_qte"));
                            Etat.setQteS(res.getDouble("somme_qteS"));
                            Etat.setValeurE(res.getDouble("somme_val"));
                            Etat.setValeurS(res.getDouble("somme_valS"));
                            qte_i = res.getDouble("somme_inven");
                            val_i = res.getDouble("val_inv");
                            qte_e = res.getDouble("somme_qte_initi_E");
                            val_e = res.getDouble("somme_val_initi_E");
                            qte_s = res.getDouble("somme_qte_initi_S");
                            val_s = res.getDouble("somme_val_initi_S");
                            Somme_i = qte_i + qte_e - qte_s;
                            double Somme_val_i = val_i + val_e - val_s;
                            Etat.setQteI(Somme_i);
                            Etat.setValeurI(Somme_val_i);
                        } else {

                            Etat.setQteE(res.getDouble("somme_qte"));
                            Etat.setQteS(res.getDouble("somme_qteS"));
                            Etat.setValeurE(res.getDouble("somme_val"));
                            Etat.setValeurS(res.getDouble("somme_valS"));
                            qte_i = res.getDouble("somme_inven");
                            val_i = res.getDouble("val_inv");
                            qte_e = res.getDouble("somme_qte_initi_E");
                            val_e = res.getDouble("somme_val_initi_E");
                            qte_s = res.getDouble("somme_qte_initi_S");
                            val_s = res.getDouble("somme_val_initi_S");
                            Somme_i = qte_i + qte_e - qte_s;
                            val_i = val_i + val_e - val_s;
                            Etat.setQteI(Somme_i);
                            Etat.setValeurI(val_i);

                        }
                        if (prix_achat) {
                            Etat.setValeurI(0);
                            Etat.setValeurE(0);
                        }
                        // In this shape product code and label are read by position, so they must
                        // be the first two columns of the SELECT.
                        Etat.setProduit(res.getString(1));
                        Etat.setLibelle(outil.getChaineWithCharSpecial(res.getString(2)));
                        Etat.setQteF(Etat.getQteE() + Etat.getQteI() - Etat.getQteS());
                        String ch = outil.Format_Nombre(Etat.getQteF());
                        if (ch.equals("-0,00") || ch.equals("0,00")) {
                            Etat.setQteF(0);
                        }
                        if (requete.contains("tmp.lot")) {
                            Etat.setLot(res.getString("tmp.lot"));
                            Etat.setDate_premption(outil.format_bd(outil.getString(res.getString("tmp.date"))));
                        }
                        if (requete.contains("tmp.mag_e")) {
                            if (Etat.getLabl1().isEmpty()) {
                                // Takes the store from tmp.mag_e unless it is NULL, in which case
                                // tmp.mag_i is used.
                                if (res.getString("tmp.mag_e") != null && res.getString("tmp.mag_i") != null) {
                                    Etat.setCode1(res.getString("tmp.mag_e"));
                                } else if (res.getString("tmp.mag_e") == null) {
                                    Etat.setCode1(res.getString("tmp.mag_i"));
                                } else {
                                    Etat.setCode1(res.getString("tmp.mag_e"));
                                }
                                Etat.setLabl1("Magasin");
                                Etat.setLibelle1("");
                            }
                            if (Etat.getCode1().equals("")) {
                                Etat.setCode1("---");
                            }

                        }
                    }

                    // Groupings are tried in the order sousfammille, famille, Model_Code,
                    // Compte_Code; each fills the first slot when it is still empty and the second
                    // otherwise, so a later match overwrites an earlier second-slot grouping.
                    if (requete.contains("produit_sousfammille")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Sous Famille");
                            Etat.setCode1(outil.getString_Etat(res.getString("SousFamille_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Sous Famille");
                            Etat.setCode2(outil.getString_Etat(res.getString("SousFamille_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    if (requete.contains("produit_famille")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Famille");
                            Etat.setCode1(outil.getString_Etat(res.getString("Famille_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Famille");
                            Etat.setCode2(outil.getString_Etat(res.getString("Famille_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    if (requete.contains("Model_Code")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Model");
                            Etat.setCode1(outil.getString_Etat(res.getString("Model_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Model");
                            Etat.setCode2(outil.getString_Etat(res.getString("Model_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    if (requete.contains("Compte_Code")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Compte");
                            Etat.setCode1(outil.getString_Etat(res.getString("Compte_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Compte");
                            Etat.setCode2(outil.getString_Etat(res.getString("Compte_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    // Final value example: entry value 100, opening 40 and exit 60 give 80.
                    double val_F = Etat.getValeurE() + Etat.getValeurI() - Etat.getValeurS();
                    Etat.setValeurF(val_F);
                    lis.add(Etat);
                }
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
    /**
     * Same two SQL shapes as getEtat_Stock_N; in the trensfert shape it also reads SA and SPerso
     * with their values val_SAV and val_Sperso, which are subtracted from the final quantity and
     * value alongside S.
     */
    @Override
    public List<Etat_Stock_N> getEtat_Stock_detaille(String machine, String requete,boolean prix_achat) throws RemoteException {
        Etat_Stock_N Etat = null;
        List<Etat_Stock_N> lis = new ArrayList<Etat_Stock_N>();
        Statement st = null;
        try {
            st=stub.getCnx2(machine).createStatement();
            if (!requete.trim().equals("")) {
                ResultSet res=st.executeQuery(requete);
                while (res.next()) {
                    Etat = new Etat_Stock_N();
                    if (requete.contains("as bloquer")) {
                        Etat.setBloquer(res.getBoolean("bloquer"));
                    } else {
                        Etat.setBloquer(false);
                    }

                    if (requete.contains("trensfert")) {
                        Etat.setQteE(res.getDouble("E"));
                        Etat.setQteS(res.getDouble("S"));
                        Etat.setQteAV(res.getDouble("SA"));
                        Etat.setQteperso(res.getDouble("SPerso"));
                        Etat.setValeurE(res.getDouble("Val_E"));
                        Etat.setValeurS(res.getDouble("Val_S"));
                        Etat.setValeurAV(res.getDouble("val_SAV"));
                        Etat.setValeurperso(res.getDouble("val_Sperso"));
                        Etat.setQteI(res.getDouble("qtei"));
                        Etat.setValeurI(res.getDouble("val_i"));
                        if(prix_achat ) {
                            Etat.setValeurI(0);
                            Etat.setValeurE(0);
                        }
                        Etat.setProduit(res.getString("p.code"));
                        Etat.setLibelle(outil.getChaineWithCharSpecial(res.getString("p.Libelle")));
                        // Example: E 20, opening 5, S 8, SA 2 and SPerso 1 give 20 + 5 - 8 - 2 - 1
                        // = 14.
                        Etat.setQteF((Etat.getQteE() + Etat.getQteI()) - Etat.getQteS() - Etat.getQteAV() - Etat.getQteperso());
                        String ch = outil.Format_Nombre(Etat.getQteF());
                        if (ch.equals("-0,00") || ch.equals("0,00")) {
                            Etat.setQteF(0);
                        }
                        if (requete.contains("tmp.lot")) {
                            Etat.setLot(res.getString("lot"));
                            Etat.setDate_premption(outil.format_bd(outil.getString(res.getString("date"))));
                        }
                        if (requete.contains("maga")) {
                            if (Etat.getLabl1().isEmpty()) {
                                Etat.setCode1(res.getString("maga"));
                                Etat.setLabl1("Magasin");
                                Etat.setLibelle1("");
                            }


                            if (Etat.getCode1().equals("")) {
                                Etat.setCode1("---");
                            }

                        }


                    } else {
                        if (requete.contains("tmp.mag_e")) {
                            Etat.setQteE(res.getDouble("somme_qte"));
                            Etat.setQteS(res.getDouble("somme_qteS"));
                            Etat.setValeurE(res.getDouble("somme_val"));
                            Etat.setValeurS(res.getDouble("somme_valS"));
                            double qte_i = res.getDouble("somme_inven");
                            double val_i = res.getDouble("val_inv");
                            double qte_e = res.getDouble("somme_qte_initi_E");
                            double val_e = res.getDouble("somme_val_initi_E");
                            double qte_s = res.getDouble("somme_qte_initi_S");
                            double val_s = res.getDouble("somme_val_initi_S");
                            double Somme_i = qte_i + qte_e - qte_s;
                            double Somme_val_i = val_i + val_e - val_s;
                            Etat.setQteI(Somme_i);
                            Etat.setValeurI(Somme_val_i);
                        } else {
                            Etat.setQteE(res.getDouble("somme_qte"));
                            Etat.setQteS(res.getDouble("somme_qteS"));
                            Etat.setValeurE(res.getDouble("somme_val"));
                            Etat.setValeurS(res.getDouble("somme_valS"));
                            double qte_i = res.getDouble("somme_inven");
                            double val_i = res.getDouble("val_inv");
                            double qte_e = res.getDouble("somme_qte_initi_E");
                            double val_e = res.getDouble("somme_val_initi_E");
                            double qte_s = res.getDouble("somme_qte_initi_S");
                            double val_s = res.getDouble("somme_val_initi_S");
                            double Somme_i = qte_i + qte_e - qte_s;
                            double Somme_val_i = val_i + val_e - val_s;

                            Etat.setQteI(Somme_i);
                            Etat.setValeurI(Somme_val_i);
                        }

                        if(prix_achat ) {
                            Etat.setValeurI(0);
                            Etat.setValeurE(0);
                        }
                        Etat.setProduit(res.getString(1));
                        Etat.setLibelle(outil.getChaineWithCharSpecial(res.getString(2)));
                        Etat.setQteF((Etat.getQteE() + Etat.getQteI()) - Etat.getQteS() - Etat.getQteAV() - Etat.getQteperso());
                        String ch = outil.Format_Nombre(Etat.getQteF());
                        if (ch.equals("-0,00") || ch.equals("0,00")) {
                            Etat.setQteF(0);
                        }
                        if (requete.contains("tmp.lot")) {
                            Etat.setLot(res.getString("tmp.lot"));
                            Etat.setDate_premption(outil.format_bd(outil.getString(res.getString("tmp.date"))));
                        }
                        // Store choice as in getEtat_Stock_N: tmp.mag_e unless it is NULL, then
                        // tmp.mag_i, with '---' shown for an empty code.
                        if (requete.contains("tmp.mag_e")) {
                            if (Etat.getLabl1().isEmpty()) {
                            	
                            	if(!(res.getString("tmp.mag_e")==null)&&!(res.getString("tmp.mag_i")==null))
                                {Etat.setCode1(res.getString("tmp.mag_e"));}
                                else if(res.getString("tmp.mag_e")==null) {Etat.setCode1(res.getString("tmp.mag_i"));}
                                else {Etat.setCode1(res.getString("tmp.mag_e"));}
                            	
                                Etat.setLabl1("Magasin");
                                Etat.setLibelle1("");
                            }
                         

                            if (Etat.getCode1().equals("")) {
                                Etat.setCode1("---");
                            }

                        }

                    }
                    if (requete.contains("produit_sousfammille")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Sous Famille");
                            Etat.setCode1(outil.getString_Etat(res.getString("SousFamille_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Sous Famille");
                            Etat.setCode2(outil.getString_Etat(res.getString("SousFamille_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    if (requete.contains("produit_famille")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Famille");
                            Etat.setCode1(outil.getString_Etat(res.getString("Famille_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Famille");
                            Etat.setCode2(outil.getString_Etat(res.getString("Famille_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    if (requete.contains("Model_Code")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Model");
                            Etat.setCode1(outil.getString_Etat(res.getString("Model_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Model");
                            Etat.setCode2(outil.getString_Etat(res.getString("Model_Code")));
                            Etat.setLibelle2("");
                        }
                    }
                    if (requete.contains("Compte_Code")) {
                        if (Etat.getLabl1().isEmpty()) {
                            Etat.setLabl1("Compte");
                            Etat.setCode1(outil.getString_Etat(res.getString("Compte_Code")));
                            Etat.setLibelle1("");
                        } else {
                            Etat.setLabl2("Compte");
                            Etat.setCode2(outil.getString_Etat(res.getString("Compte_Code")));
                            Etat.setLibelle2("");
                        }
                    }


                    // Example: entry value 200 plus opening 50, less exits 80, SAV 20 and Sperso
                    // 10, gives 140.
                    double val_F = (Etat.getValeurE() + Etat.getValeurI()) - Etat.getValeurS() - Etat.getValeurAV() - Etat.getValeurperso();
                    Etat.setValeurF(val_F);
                    lis.add(Etat);
                }
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();

        }
        finally {
        	if (st!=null) try { st.close(); }catch (Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace(); }
        }
        return lis;
    }

    /**
     * Aggregated lines per product from Somme_qte and Somme_Valeur. The average price is value
     * over quantity, 0 for zero quantity, and a UG adjustment follows when the SQL mentions UG.
     * Grouping labels fill two slots in the order Magasin_Code, produit_famille,
     * produit_sousfammille, Model_Code, compte_code, Code_FC, code_cl_2, and masking runs last.
     */
    @Override
    public synchronized List<LesEtat_Entree_Sortie> getEtat_(String machine, String requete, String type_Mouv,boolean prix_achat,boolean masquerPrixDeVente) throws RemoteException {

        LesEtat_Entree_Sortie Etat = null;
        List<LesEtat_Entree_Sortie> lis = new ArrayList<LesEtat_Entree_Sortie>();
        Statement st = null;
        try {
            st=stub.getCnx2(machine).createStatement();
            ResultSet res=st.executeQuery(requete);
            while (res.next()) {
                Etat = new LesEtat_Entree_Sortie();
                Etat.setCode_Produit(res.getString("D.Produit_Code"));
                Etat.setLibelle_Produit(outil.getChaineWithCharSpecial(res.getString("P.Libelle")));
                Etat.setQte(res.getDouble("Somme_qte"));
                // For E movements with prix_achat the value is zeroed before the price is derived,
                // so the price comes out 0 as well.
                if (type_Mouv.equals("E")) {
                	if(prix_achat ) {
                		Etat.setValeur(0);
                	}else {
                		Etat.setValeur(res.getDouble("Somme_Valeur"));
                	}
                } else {
                    Etat.setValeur(res.getDouble("Somme_Valeur"));
                }
                if (Etat.getQte()!=0) {
                    Etat.setPrix(Etat.getValeur() / Etat.getQte());
                }else {Etat.setPrix(0);}
              

                // Example: Somme_qte 10 and Somme_Valeur 50 (price 5) with Somme_UG 2 give value
                // 40 and Prix_UG 4.
                if (requete.contains("UG")) {
                    Etat.setUG(res.getDouble("Somme_UG"));
                    double valeur = Etat.getValeur() - (Etat.getUG() * Etat.getPrix());
                    Etat.setPrix_UG(Etat.getQte() != 0 ? valeur / Etat.getQte() : 0);
                    Etat.setValeur(valeur);

                }
                if (requete.contains("Magasin_Code")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("Magasin");
                        Etat.setCode1(outil.getString_Etat(res.getString("Magasin_Code")));
                        Etat.setLibelle1("");
                    } else {
                        Etat.setLabel2("Magasin");
                        Etat.setCode2(outil.getString_Etat(res.getString("Magasin_Code")));
                        Etat.setLibelle2("");
                    }
                }
                if (requete.contains("produit_famille")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("Famille");
                        Etat.setCode1(outil.getString_Etat(res.getString("Famille_Code")));
                        Etat.setLibelle1("");
                    } else {
                        Etat.setLabel2("Famille");
                        Etat.setCode2(outil.getString_Etat(res.getString("Famille_Code")));
                        Etat.setLibelle2("");
                    }
                }
                if (requete.contains("produit_sousfammille")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("Sous Famille");
                        Etat.setCode1(outil.getString_Etat(res.getString("Sous_Famille_Code")));
                        Etat.setLibelle1("");
                    } else {
                        Etat.setLabel2("Sous Famille");
                        Etat.setCode2(outil.getString_Etat(res.getString("Sous_Famille_Code")));
                        Etat.setLibelle2("");
                    }
                }
                // When Model_Code takes the first slot its code is stored without
                // outil.getString_Etat and copied to Code_mod and Libelle_mod; compte_code and
                // Code_FC likewise fill their own extra fields when they are primary.
                if (requete.contains("Model_Code")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("Model");
                        Etat.setCode1(res.getString("Model_Code"));
                        Etat.setLibelle1("");
                        Etat.setLibelle_mod("Model");
                        Etat.setCode_mod(res.getString("Model_Code"));
                    } else {
                        Etat.setLabel2("Model");
                        Etat.setCode2(outil.getString_Etat(res.getString("Model_Code")));
                        Etat.setLibelle2("");
                    }
                }
                if (requete.contains("compte_code")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("Compte");
                        Etat.setCode1(outil.getString_Etat(res.getString("Compte.Code")));
                        Etat.setLibelle1("");
                        Etat.setLibelle_c("Compte");
                        Etat.setCode_c(outil.getString_Etat(res.getString("Compte.Code")));
                    } else {
                        Etat.setLabel2("Compte");
                        Etat.setCode2(outil.getString_Etat(res.getString("Compte.Code")));
                        Etat.setLibelle2("");
                    }
                }
                if (requete.contains("Code_FC")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("FC");
                        Etat.setCode1(outil.getString_Etat(res.getString("Code_FC")));
                        Etat.setLibelle1("");
                        Etat.setLibelle_four("FC");
                        Etat.setCode_four(outil.getString_Etat(res.getString("Code_FC")));
                    } else {
                        Etat.setLabel2("FC");
                        Etat.setCode2(outil.getString_Etat(res.getString("Code_FC")));
                        Etat.setLibelle2("");
                    }
                }
                if (requete.contains("code_cl_2")) {
                    if (Etat.getLabel1().isEmpty()) {
                        Etat.setLabel1("CL2");
                        Etat.setCode1(outil.getString_Etat(res.getString("code_cl_2")));
                        Etat.setLibelle1("");
                    } else {
                        Etat.setLabel2("FC");
                        Etat.setCode2(outil.getString_Etat(res.getString("code_cl_2")));
                        Etat.setLibelle2("");
                    }
                }
                // Hide purchase prices on entries, or sale prices on exits when requested
                if(type_Mouv.equals("E") ) {
                if(prix_achat) {
                	Etat.setPrix(0);
                	Etat.setValeur(0);
                }
                }else {
                	// S is matched here ignoring case, while E above is matched exactly.
                	if(type_Mouv.equalsIgnoreCase("S")) {
                		if(masquerPrixDeVente) {
                			Etat.setPrix(0);
                			Etat.setPrix_UG(0);
                			Etat.setValeur(0);
                		}
                	}
                }
                lis.add(Etat);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();

        }finally {
        	if (st!=null) try { st.close(); }catch (Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace(); }
        }
        return lis;
    }

    /**
     * Maps transfer totals per product with source and destination store. Only one grouping label
     * is kept: if the SQL contains more than one of Famille_Code, Model_Code and Compte_Code, the
     * last one checked overwrites the others. P.Libelle is stored without character conversion.
     */
    @Override
    public synchronized List<Etat_Trensfert> getEtat_Stock_Transfert(String machine, String requete) throws RemoteException {

        Etat_Trensfert Etat = null;
        List<Etat_Trensfert> lis = new ArrayList<Etat_Trensfert>();
        Statement st = null;
        try {
            st=stub.getCnx2(machine).createStatement();
            ResultSet res=st.executeQuery(requete);
            while (res.next()) {
                Etat = new Etat_Trensfert();
                Etat.setQte(res.getDouble("Somme_Qte"));
                Etat.setValeur(res.getDouble("Somme_Valeur"));
                Etat.setCode_Produit(res.getString("A.Produit_Code"));
                Etat.setLibelle_Produit(res.getString("P.Libelle"));
                Etat.setMagasin_Dest(res.getString("Magasin_Dest"));
                Etat.setMagasin_Source(res.getString("Magasin_Source"));
                if (requete.contains("Famille_Code")) {
                    Etat.setLabel("Famille");
                    Etat.setCode(res.getString("Famille_Code"));
                }
                if (requete.contains("Model_Code")) {
                    Etat.setLabel("Model");
                    Etat.setCode(res.getString("Model_Code"));
                }
                if (requete.contains("Compte_Code")) {
                    Etat.setLabel("Compte");
                    Etat.setCode(res.getString("Compte_Code"));
                }
                lis.add(Etat);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();

        }finally {
        	if (st!=null) try { st.close(); }catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace(); }
        }
        return lis;
    }


    /**
     * Lists lots with product code and label, lot number, fabrication and expiry dates passed
     * through outil.format_bd, and stock held as text. The price column is chosen by the first
     * marker found in the SQL among PPA, Prix_det, Prix_gros and Prix_1; if none is present Prix1
     * is not set.
     */
    @Override
    public synchronized List<Lot> Etat_Lot(String machine, String req) throws RemoteException {

    	List<Lot> l = new ArrayList<>();
    	Statement st=null;
		try {

	    	st = stub.getCnx2(machine).createStatement();
			ResultSet rs = st.executeQuery(req);
			
			while (rs.next()) {
				Lot obj = new Lot();
				obj.setCodeProduit(rs.getString("code"));
				obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")) );
				obj.setNumLot(rs.getString("lot"));
				obj.setDateFabrication(outil.format_bd(rs.getString("Date_Fab")));
				obj.setDatePrem(outil.format_bd(rs.getString("Date_Per")));
				// Stock becomes a string by concatenation, so 5 is stored as "5.0" and a NULL
				// stock as "0.0".
				obj.setQte_Stock(rs.getDouble("stock")+"");

				
				if(req.contains("PPA")) {obj.setPrix1(rs.getDouble("PPA"));}
				else if(req.contains("Prix_det")) {obj.setPrix1(rs.getDouble("Prix_det"));}
				else if(req.contains("Prix_gros")) {obj.setPrix1(rs.getDouble("Prix_gros"));}
				else if(req.contains("Prix_1")) {obj.setPrix1(rs.getDouble("Prix_1"));}
	
			    l.add(obj);
			}
		} catch (Exception ex) {outil.Rapport_Erreur(ex);
			ex.printStackTrace();
		}finally {
        	if (st!=null) try { st.close(); }catch (Exception ex) {outil.Rapport_Erreur(ex); ex.printStackTrace(); }
        }
        

		return l;
		
	}
    /**
     * Returns the values of one caller-named column, one string per row in query order, in a raw
     * list that callers must cast. An unknown column name makes getString throw on the first row,
     * and an empty list comes back.
     */
    @Override
    public List getList_Bon_referencie(String machine,String req,String Colum) throws RemoteException{
    List l=new ArrayList();
    Statement st=null;
    try {
    	st=stub.getCnx2(machine).createStatement();
  		ResultSet rs=st.executeQuery(req);
  		while(rs.next()) {
  			l.add(rs.getString(Colum));
  		}
  	} catch (Exception e) {
  outil.Rapport_Erreur(e);
  		e.printStackTrace();
  }finally {
	  if (st!=null) try { st.close(); }catch (Exception ex) { outil.Rapport_Erreur(ex); ex.printStackTrace(); }
  }
	return l;
   
}
    
    /**
     * Uses Etat_Facture as a carrier: Ref goes to Mode_Reg, sum and sum1 to Taux_Qte and Taux_Val,
     * Produit_Code to Codepiece, Entete_mvts_Code to Code_Fact and Lot to Grantie; readers must
     * apply the same mapping.
     */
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
    /**
     * Also uses Etat_Facture as a carrier: code and date, code_f and date_f, client code and
     * converted name, then eight amounts into Mont1 to Mont8 (tva_17, tva_7, tva, t_fix, pres,
     * Timbre, Remise, ttc_fix) and taux1, taux2 into Taux_Qte and Taux_Val.
     */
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
    /**
     * Minimal product lines: code, label without character conversion, the lot stored in Label2,
     * and qte.
     */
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
    /**
     * One Objet per row, holding valeur1, consomation1, valeur2 and consomation2 in Mont1 to Mont4
     * and the mois column as text in Ch1.
     */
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
    /**
     * Reads the closing figures, keeping the last row if several come back, then runs updat_sql on
     * the same statement. The update is issued after the loop because executing on a Statement
     * closes its open ResultSet. It runs even when the select returned no row, and then null is
     * returned; if the select throws, the update is skipped. The creance column is carried in
     * Taux_Qte.
     */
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
    /**
     * Builds Comptage lines whose lot, store and filter columns are read only when the SQL text
     * contains lot, Magasin_Code and filtre; a missing store code or filter code is set to '#'.
     * With lot true, consecutive rows for the same product show code and label only on the first,
     * so the SQL must be ordered by product code for that grouping to hold.
     */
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
                    // These are plain substring tests on the whole SQL, so any occurrence of lot,
                    // even inside another word, makes the lot column required.
                    if(req.contains("lot"))
                        obj.setLot(rs.getString("lot"));
                    if(req.contains("Magasin_Code")){ 
                        // trim on a NULL Magasin_Code or filtre throws, and the catch then returns
                        // the lines built before that row.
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
                    // Example with codes A, A, B: the lines show A, blank, B. code_prod holds the
                    // previous row's code and i marks the first row.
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
    /**
     * Per-client credit recap reading An_Solde_F, An_Solde_Bl, an_solde, montant, reg,
     * montant_avoire and reg_avoire. Solde_Tier and the client type are read only when the SQL
     * mentions them; the type is wrapped as a TypeClient holding the client code and a Type with
     * the same type code and libtypecl as label.
     */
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
    /**
     * Recap lines stored in Etat_Stock_N fields: Vrac_sortie and vrac_avoir go to QteE and QteS,
     * Colis_sortie and Colis_avoir to ValeurE and ValeurS, and the F fields hold their sums rather
     * than a difference, e.g. 12 and 3 give 15. For S movements with masquerPrixVente the price is
     * 0 and the prix column is not read.
     */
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
    /**
     * Per-client recap where final balance = ancienSolde + TTC - reglement, e.g. 100 + 250 - 80 =
     * 270. Columns land in fields with other names: total in Solde_Tiers, remise in Avoirs, TVA in
     * Avoir_Reg, Timbre in Montant and TTC in Nouveaux_Solde.
     */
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
	
	//=====================================================   
	@Override
	public synchronized List<Detail_mouvement> getBons(String machine, String requete, String typeMvt, boolean masquerPrixVente) throws RemoteException 
		{
        // Detail lines of movement documents: store, client, document code, movement and bon
        // types, date, product, quantity, lot, tax rate and a Lot holding fabrication and expiry
        // dates. For S movements, in any case, with masquerPrixVente both prix and prix_ttc are 0
        // and not read; nothing is masked for other types.
        Detail_mouvement detail_mouvement		= null;
        List<Detail_mouvement> lis				= new ArrayList<Detail_mouvement>();
        ResultSet res							= null;
		Statement st							= null;
        
        try					{
			st=stub.getCnx2(machine).createStatement();
			res=st.executeQuery(requete);
			
			while (res.next())
				{
				detail_mouvement			=new  Detail_mouvement();
					
                detail_mouvement.setCodeMagasin(res.getString("Magasin_Code"));
 				detail_mouvement.setCodeClient(res.getString("Code_FC"));
 				detail_mouvement.setLibelleClient(outil.getChaineWithCharSpecial(res.getString("libelle_client")));
 				
 				detail_mouvement.setCode_mouv(res.getString("entete_mvts_code"));    				
                detail_mouvement.setType_M(res.getString("type_mvt"));				
                detail_mouvement.setType_B(res.getString("type_bon"));
                detail_mouvement.setDate(outil.format_Null_bd(res.getString("date")));
                				               				
                detail_mouvement.setCode_produit(res.getString("D.Produit_Code"));   				
                detail_mouvement.setLibelle(outil.getChaineWithCharSpecial(res.getString("P.Libelle")));       	
			               			                
                detail_mouvement.setQuantite(res.getDouble("quantite")); 				
				if(typeMvt.equalsIgnoreCase("S") && masquerPrixVente)
					{
					detail_mouvement.setPrix(0);
	                detail_mouvement.setPrix_ttc(0);
					}
				else
					{
					detail_mouvement.setPrix(res.getDouble("prix")); 					
	                detail_mouvement.setPrix_ttc(res.getDouble("prix_ttc"));
					}
								
                detail_mouvement.setLot(res.getString("lot"));
                detail_mouvement.setT_tva(res.getDouble("t_tva"));	 // taux tva du produit	
                
                // A new Lot is created per line only to carry Date_Fab and Date_Per through
                // format_Null_bd; its other fields are left unset here.
                Lot lot=new Lot();
                lot.setDateFabrication(outil.format_Null_bd(res.getString("Date_Fab"))); // date fabrication
                lot.setDatePrem(outil.format_Null_bd(res.getString("Date_Per"))); // date de peremption
                detail_mouvement.setPro(lot);
				lis.add(detail_mouvement);
    		    }
        	}
        catch(Exception e)
            {   	
        	outil.Rapport_Erreur(e);
            e.printStackTrace();
            }
        finally
	        {
	        if(st != null)
                try
                    {
                    st.close();
                    }
                catch(Exception ex)
                    {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                    }
            }
		return lis;
		}
	//------------------------------------------------------------------------
	
	//======================================================================
	@Override
	public List<EtatProductionGlobal> getEtatProductionGlobal(String machine, String db_name, String dateE, String dateS) throws RemoteException 
		{
		// Builds a production availability report for each product used as Produit_mere in
		// nomenclature. A first query gives each parent its opening and closing stock; then, per
		// parent, a second query gives its Cmp before dateE and a third lists its components with
		// required quantity, stock over unblocked lots and unit cost. The producible quantity is
		// the smallest component stock/quantity ratio, and parents that cannot be produced are
		// removed.
		List<EtatProductionGlobal> listResult				= new ArrayList<EtatProductionGlobal>();
		EtatProductionGlobal obj							= null;		
		Statement st										= null;
		ResultSet rs										= null;
        String req=null;
        double inf											= 0;
        double production									= 0;
        String produit										= "";
        double prixUnitaire									= 0;
        List<ProductionObjectForEtatProductionGlobal> list	= new ArrayList<ProductionObjectForEtatProductionGlobal>();
        ProductionObjectForEtatProductionGlobal production_Obj= null;
        
		try
			{
			// One Statement serves every query of this method, so the finally block closes it
			// once.
			st=stub.getCnx2(machine).createStatement();
			
            // Stocks are opening inventory plus E minus S, before dateE for stock_initial and up
            // to dateS inclusive for stock, counting only trensfert rows with an empty
            // Magasin_Source; IFNULL makes a parent with no inventory or movement show 0.
            req="SELECT tmp2.*, IFNULL(tmp3.stock_initial, 0) AS  stock_initial,  IFNULL(tmp3.stock, 0) AS stock"
            		+ " FROM"
            		+ "  (SELECT DISTINCT(`Produit_mere`) FROM "+db_name+".`nomenclature` ) As tmp1 "
            		+ " LEFT OUTER JOIN ( SELECT tmp.Produit_Code, (SUM(qte_inv) + SUM(ET_Ini) - SUM(ST_Ini)) As stock_initial, (SUM(qte_inv) +  SUM(ET_F) - SUM(ST_F)) AS stock"
            		+ " FROM 	(SELECT `Produit_Code`, SUM(`Qte`) AS qte_inv, '0' as ET_Ini, '0' as ST_Ini, '0' AS ET_F, '0' AS ST_F"
            		+ " FROM "+db_name+".`inventaire_debut`"
            		+ "	GROUP BY `Produit_Code`"
            		+ "	UNION ALL"
            		+ " SELECT `Produit_Code`,   '0' AS qte_inv,   ifnull(sum(if (`Type_mouv`= 'E' and Date < "+outil.format(dateE)+" , `Quantite`, 0)),0) as ET_Ini,"
            		+ "  ifnull(sum(if (`Type_mouv`= 'S' and Date < "+outil.format(dateE)+"  , `Quantite`, 0)),0) as ST_Ini,"
            		+ " ifnull(sum(if (`Type_mouv`= 'E' and Date <= "+outil.format(dateS)+" , `Quantite`, 0)),0) as ET_F,"
            		+ " ifnull(sum(if (`Type_mouv`= 'S' and Date <= "+outil.format(dateS)+"  , `Quantite`, 0)),0) as ST_F"
            		+ " FROM "+db_name+".`trensfert` "
            		+ "	WHERE `Magasin_Source` = ''"
            		+ " GROUP BY `Produit_Code`) AS tmp"
            		+ " 	GROUP BY produit_code  ) AS tmp3 "
            		+ "  ON tmp1.Produit_mere = tmp3.produit_code"
            		+ " INNER JOIN (SELECt Code, libelle, Marge1 FROM "+db_name+".produit) AS tmp2"
            		+ " ON tmp1.`Produit_mere` = tmp2.code ";
		     
			rs = st.executeQuery(req);
    		while (rs.next())
    			{
	        	obj=new EtatProductionGlobal();
	
	        	obj.setCode(rs.getString("code"));
	        	obj.setDesignation(rs.getString("Libelle"));
	        	obj.setStockDebutPeriode(rs.getDouble("stock_initial"));
	        	obj.setMarge(rs.getDouble("marge1")); // revoir la marge;
	        	// les deux cmp sont settés dans la boucle for
	        	obj.setStockFinal(rs.getDouble("stock"));
	        	
	        	listResult.add(obj);
	        	}
    		
    		// The first result set has been read completely into listResult before this loop,
    		// since each executeQuery on the same Statement closes the ResultSet it produced
    		// before.
    		for (int i = 0; i < listResult.size(); i++){
    			produit= listResult.get(i).getCode();
    			
    			// Takes the Cmp of the latest trensfert row before dateE with the highest
    			// Num_Entree, and unions it with the inventaire_debut prices; the outer LIMIT 1
    			// keeps a single row of that union.
    			String req2 = " SELECT produit_code, cmp FROM"
    					+ " (SELECT produit_code, `Cmp` FROM "+db_name+".`trensfert` WHERE `Produit_Code`='"+ produit+"' "
						+ " and `Date`=(select Max(`Date`) from "+db_name+".`trensfert` where `Produit_Code`='"+ produit+"' "
					    + " and  `Date`< "+outil.format(dateE)+" "
						+ " and `Num_Entree`= (select Max(`Num_Entree`) from "+db_name+".`trensfert` "
						+ " where `Produit_Code`='"+ produit+"' and  `Date`< "+outil.format(dateE)+" ))"
						+ " limit 1) AS tmp1 "
						+ " UNION ALL (SELECT produit_code, prix As cmp FROM "+db_name+".inventaire_debut where produit_code = '"+produit+"')"
						+ "  LIMIT 1 ";
    			
    			rs = st.executeQuery(req2); 
    					
    					
						 // Only when a row comes back are CmpDebutPeriode and Cmp set, both to the
						 // same value.
						 if (rs.next()) 
				    		 {
						    listResult.get(i).setCmpDebutPeriode(rs.getDouble("cmp"));
						    listResult.get(i).setCmp(listResult.get(i).getCmpDebutPeriode());
    					 				    	 
				    		 }
						 
						 // For each component of the current parent: nomenclature quantity and
						 // obligatoire flag, unit cost cmp1 (the Cmp, or Prix when Cmp is 0), and
						 // stock summed over lots, where a lot's stock counts opening inventory
						 // plus E minus S up to dateS from detail_mvts, keeping only movements
						 // whose type_mvt_ref is NULL, empty, A for E or V for S. Lots whose
						 // bloquer is neither '0' nor NULL are excluded.
						 req2 = "SELECT tmp.Produit_Fils, tmp.Libelle, tmp.lot,  tmp.quantite, tmp.obligatoire, \n"
							+"tmp.cmp1, SUM(stock) As stock\n"
							+"\n"
							+"FROM \n"
							+"(select nomenclature.`Produit_mere`, nomenclature.`Produit_Fils`, nomenclature.`quantite`, nomenclature.`obligatoire`,t.Entete_mvts_Code,d.lot AS lot, t.lot as nlot, t.produit_code, \n"
							// si le cmp est à 0 on prend le prix de l'entrée
							+"(if(t.cmp=0,t.`Prix`, t.cmp)) as cmp1,\n"
							+"(IFNULL(t.stock, 0) ) as stock, t.date, d.libelle ,l.Date_Per \n"
							+"from\n "+db_name+".nomenclature\n"
							+"left outer join ( select  tmp.Entete_mvts_Code, tmp.lot, tmp.produit_code ,tmp.`Prix`, tmp.cmp,\n"
							+"tmp.date, sum(ifnull(tmp.stock,0)) as stock from  (SELECT tmp1.Entete_mvts_Code, tmp1.lot, tmp1.produit_code ,tmp1.`Prix`, tmp1.cmp,\n"
							+"tmp1.date, tmp2.stock FROM\n"
							+"(select f.Entete_mvts_Code,f.lot, f.produit_code ,f.`Prix`, f.cmp,\n"
							+"x.minprice AS date \n"
							+"from (\n" 
							+"   select produit_code, lot, max(date) as minprice\n"
							+"   from "+db_name+". detail_mvts \n"
							+"   where date <= "+outil.format(dateS) +" \n"
							+"   group by produit_code , lot\n"
							+") as x inner join  "+db_name+".detail_mvts as f \n"
							+"on f.produit_code = x.produit_code and f.lot=x.lot and f.date = x.minprice\n"
							+"GROUP BY f.produit_code, f.lot ) AS tmp1\n"
							+"\n"
							+"INNER JOIN ( SELECT produit_code, lot, SUM(if(type_mvt='E' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'A' ), quantite, 0) \n"
							+"- if(type_mvt='S' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'V' ), quantite, 0) ) AS stock\n"
							+"FROM "+db_name+".detail_mvts\n"
							+"WHERE date <= "+outil.format(dateS) +" \n"
							+"GROUP BY produit_code, lot \n"
							+" ) AS tmp2\n"
							+"\n"
							+"ON tmp1.produit_code=tmp2.produit_code and tmp1.lot = tmp2.lot \n"
							+"\n"
							+"union all \n"
							+"\n"
							+"select '', lot, produit_code ,`Prix`, `Prix`,\n"
							+"'1200-01-01', qte as stock from  "+db_name+". inventaire_debut  \n"
							+"GROUP BY produit_code, lot ) as tmp\n"
							+"GROUP BY produit_code, lot ) as t on Produit_Fils= t.produit_code\n"
							+"left outer join "+db_name+".`entete_mvts` as a on a.Code= t.`Entete_mvts_Code` \n"
							+"left outer join "+db_name+".produit as d on Produit_Fils= d.Code \n"
							+"left outer join "+db_name+".lots as l on Produit_Fils= l.Produit_Code and t.lot= l.Lot \n"
							+"where Produit_mere='"+listResult.get(i).getCode()+"' AND (l.bloquer = '0' OR l.bloquer is null ) \n"
							+"group by Produit_Fils ,d.lot , t.lot \n"
							+" ) AS tmp\n"
							+"\n"
							+"GROUP BY Produit_Fils  \n"
							+"order by Produit_Fils ";

						rs = st.executeQuery(req2);
										 
						 // Per-parent accumulators are reset here so values from the previous
						 // parent do not carry into this one.
						 list=new ArrayList<ProductionObjectForEtatProductionGlobal>();
						 production_Obj = null;
						 inf = 0;
						 prixUnitaire = 0;
						
						 while (rs.next()) 
						 	{
							production_Obj = new ProductionObjectForEtatProductionGlobal();
					    	
							production_Obj.setCode(rs.getString("Produit_Fils"));
							production_Obj.setLibelle(rs.getString("Libelle"));
							production_Obj.setQte_A(rs.getDouble("quantite"));
							production_Obj.setOblig(rs.getBoolean("obligatoire"));
							production_Obj.setPrix_unitaire(rs.getDouble("cmp1"));
							production_Obj.setQte_D(rs.getDouble("stock"));
							// Component value is unit cost times required quantity; Disponible is
							// stock / quantity, set to 0 when either is 0.
							production_Obj.setValeur(production_Obj.getPrix_unitaire() * production_Obj.getQte_A());
							 
							if (production_Obj.getQte_A() != 0 && production_Obj.getQte_D() != 0)
								{
								production_Obj.setDisponible(production_Obj.getQte_D()/production_Obj.getQte_A());
								} 
							else production_Obj.setDisponible(0);
							 
							list.add(production_Obj);
							 
							// inf tracks the producible quantity and prixUnitaire the cost of one
							// parent unit. Example: A needs 2 with stock 10 at cost 3, B needs 1
							// with stock 4 at cost 5; ratios 5 and 4 give inf 4, cost 2 * 3 + 1 *
							// 5 = 11. A first component with quantity 0 starts inf at
							// Double.MAX_VALUE, and later zero-quantity components are skipped in
							// the minimum.
							if (rs.isFirst())
								{
								inf = rs.getDouble("quantite") != 0 ? rs.getDouble("stock")/rs.getDouble("quantite") : Double.MAX_VALUE;
								prixUnitaire = rs.getDouble("cmp1") * rs.getDouble("quantite");
								}
							else
								{
								prixUnitaire = prixUnitaire + (rs.getDouble("cmp1") * rs.getDouble("quantite"));
								
								if (rs.getDouble("quantite") != 0)
									{
									production = rs.getDouble("stock")/rs.getDouble("quantite");
									if (production < inf) inf = production;
									}
								}
						 	}
						// A parent is kept only when inf > 0: with no component row inf stays 0,
						// and a component without stock gives 0. Kept parents receive the
						// quantity, cost, component list, and Prix1 copied from Cmp.
						if (inf > 0)
							{
							listResult.get(i).setQteDisponible(inf);
							listResult.get(i).setPrixRevient(prixUnitaire);
							// on enregistre dans l'objet la liste des produits impliqués dans la production 
							listResult.get(i).setListDesProduitsDeConsommation(list);
							listResult.get(i).setPrix1(listResult.get(i).getCmp());
							}
						// on supprime de la liste listResult tout produit dont la disponibilité n'est pas positive (stock épuisé)
						else 
							{
							// Removing shifts later parents down one index, so i is decremented to
							// visit the parent that moved into this position.
							listResult.remove(i);
							i--;
							}
    			}

    		}
        catch (Exception e)
        	{
        	outil.Rapport_Erreur(e);
            e.printStackTrace();
            }
        finally
        	{
            if (st != null)
        		{
        		try
        			{
        			st.close();
        			}
                catch (Exception ex)
                	{
                	outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                	}
        		}
        	}

		return listResult;
		}
	//----------------------------------------------------------------------------------
		
	//=======================================================================	
	@Override
	public synchronized List<BonBesoin> getEtatBonsBesoin(String machine, String db_name, String dateE, String dateS, String type_ref, String filtreLivraison) throws RemoteException 
		{
        // Builds a flat report of BSN documents dated between dateE and dateS, each followed by
        // its product lines with Qte, stock, qte_diff, QteSortie, qteCommande and QteLivre. The
        // SQL links documents through their ref column: DF details whose ref is the BSN code plus
        // /BSN, BCM details with type_mvt A whose ref is the DF code plus /DF, and E movements
        // whose ref is the BCM code plus /BCM.
        BonBesoin Etat 								= null;
        List<BonBesoin> lis							= new ArrayList<BonBesoin>();
        ResultSet res 								= null;
		Statement st								= null;
        String req=null;
        String code									= null;
		
        req=" select tmp2.CodeBSN, tmp1.codeBCM "
        		+" ,tmp2.date, tmp2.code_demand , tmp2.lib_demand , tmp2.code_produit, tmp2.lib_produit "
        		+" , tmp2.Qte , tmp2.stock , tmp2.qte_diff , tmp2.codeDF , tmp2.QteSortie , tmp2.refDF "
        		+" ,tmp1.qteCommande , tmp1.refBCM , t3.codeBRS, t3.QteLivre "
        		+" from  "
        		+" (select sum(Quantite)as qteCommande , ref as refBCM , Produit_code , entete_mvts_code as codeBCM from "+db_name+".detail_mvts "
        		+" where type_bon = 'BCM' and type_mvt = 'A'  and date between "+ outil.format(dateE) +"  and   "+outil.format(dateS)
        		+" group by Produit_code, Ref) as tmp1 "
        		+" right outer join "
        		+"  ( select tmp1.code as CodeBSN, tmp1.date , tmp1.code_demand , tmp1.lib_demand , tmp1.code_produit , tmp1.libelle as lib_produit "
        		+" , tmp1.Qte, tmp1.stock , tmp1.qte_diff , tmp2.Entete_mvts_Code as codeDF , tmp1.qte_livre as QteSortie, tmp2.ref as refDF "
        		+" from  "
        		+" (select * from "+db_name+".bon_besoin where date between  "+ outil.format(dateE) +"  and   "+outil.format(dateS)+" ";
        // A single space in type_ref means no filter on code_demand; any other value adds a
        // placeholder, bound as parameter 1 before execution.
        if(!type_ref.equals(" "))
        	{
        	// critère de recherche sur code_demand, passé en paramètre
        	req+="  and code_demand = ? ";
            }
        req+=" ) as tmp1 "

        	+" left outer join	"
 			+" (select code , tmp.date, code_demand, lib_demand, code_produit, tmp1.libelle, Qte , tmp1.stock ,  qte_diff , tmp.entete_mvts_code ,Qte_livre, ref  "
 	 		+" from  ( select * from "+db_name+".bon_besoin ) as tmp1 \n"
 	 		+" inner join\n"
 	 		+" (select * from "+db_name+".detail_mvts where type_bon = 'DF') as tmp "
 	 		+" on CONCAT(tmp1.code,'/BSN') = ref  group by code, code_produit )  as tmp2 "
 	 		+" on tmp1.code = tmp2.code   group by tmp1.code_produit , tmp1.code ORDER BY `tmp1`.`code` ASC "
 	 		+"  ) as tmp2"
 	 		+" on tmp1.Produit_code = tmp2.code_produit and CONCAT(tmp2.codeDF,'/DF') = tmp1.refBCM "
 	 		+" left outer join "
 	 		+" (select sum(Quantite) as QteLivre , Entete_mvts_Code as codeBRS, Produit_code , ref from "+db_name+".detail_mvts "
 	 		+" where type_mvt = 'E' and ref like '%/BCM' "
 	 		+" group by Produit_code , ref ) "
 	 		+"    as t3 "
 	 		+" on t3.Produit_code = tmp2.code_produit and t3.ref = CONCAT(tmp1.codeBCM,'/BCM') ";
		
		// filtreLivraison is appended as raw SQL unless it is exactly ' where 0 '; that value
		// leaves the query without a delivery filter. Results are then sorted by CodeBSN.
		if(!filtreLivraison.equals(" where 0 ")) req+=filtreLivraison; 
 	
		// tri par code bon de besoin
        req+=" ORDER BY `tmp2`.`CodeBSN` ASC ";
		
		// Holds the last CodeBSN that received a header; starting empty makes the first row
		// produce one.
		String codeBSN = "";
        try
        	{
			// The statement is prepared in every case; setString is called only when type_ref
			// added a placeholder.
			PreparedStatement ps=stub.getCnx2(machine).prepareStatement(req);
			st=ps;
			if(!type_ref.equals(" ")) ps.setString(1, type_ref);
			if (!req.trim().equals(""))
				{
				res=ps.executeQuery();
				while (res.next()) 
					{ 
					Etat = new BonBesoin();
					
					// ligne d'en-tête à chaque nouveau bon de besoin
					if( ! codeBSN.equals( res.getString("CodeBSN")))
						{
						// Header row: document, requester and date are written as labelled text
						// into the code, product and date fields, and every quantity is 0. Rows
						// arrive ordered by CodeBSN, so each document gets one header: CodeBSN X,
						// X, Y give header X, two lines, header Y, one line.
						code = res.getString("CodeBSN");					
						Etat.setCodeBSN("Bon de besoin : "+res.getString("CodeBSN"));
				 		Etat.setCodeProduit("Code demandeur : "+res.getString("code_demand"));
		                Etat.setLibelle(res.getString("lib_demand"));
		                
					    Etat.setDate("Date : "+outil.format_bd(res.getString("date")));
					    Etat.setQte(0);
					    Etat.setQteDemandée(0);
					    Etat.setQteCommandée(0);
					    Etat.setQteLivrée(0);
					    Etat.setQteSortie(0);

					    lis.add(Etat);
				 			
				 		codeBSN= res.getString("CodeBSN") ; 
						}
					
					Etat = new BonBesoin();
					Collaborateur coll=new Collaborateur();
					// Detail rows carry '#' as CodeBSN, distinguishing them from headers, and the
					// requester is also stored in a Collaborateur.
					Etat.setCodeBSN("#");
					Etat.setCodeProduit(res.getString("code_produit"));
		 			Etat.setLibelle(res.getString("lib_produit"));

		 			Etat.setQteStock(res.getDouble("stock"));
		 			Etat.setQte(res.getDouble("Qte"));
		 			// qte_diff is stored as QteDemandée; NULL quantities produced by the outer
		 			// joins when no matching BCM or E row exists read as 0 through getDouble.
		 			Etat.setQteDemandée(res.getDouble("qte_diff"));
		 			Etat.setQteCommandée(res.getDouble("qteCommande"));
		 			Etat.setQteLivrée(res.getDouble("QteLivre"));
		 			
					Etat.setDate("");
					Etat.setCollab(coll);
					Etat.getCollab().setCode(res.getString("code_demand"));
					Etat.getCollab().setLibelle(res.getString("lib_demand"));
					Etat.setEntete_mvts_code(res.getString("codeDF"));					
		 			Etat.setQteSortie(res.getDouble("QteSortie"));
					
					lis.add(Etat);
    		    	}
				}
        	}
        catch(Exception e)
            {   	
        	outil.Rapport_Erreur(e);
            e.printStackTrace();
            }
        finally
	         {
	         if(st != null)
                 try
                     {
                     st.close();
                     }
                 catch(Exception ex)
                     {
                 	outil.Rapport_Erreur(ex);
                     ex.printStackTrace();
                     }
             }
		return lis;
		}
}
