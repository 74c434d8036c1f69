package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_Trensfert;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Lot;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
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
              

                if (requete.contains("UG")) {
                    Etat.setUG(res.getDouble("Somme_UG"));
                    double valeur = Etat.getValeur() - (Etat.getUG() * Etat.getPrix());
                    Etat.setPrix_UG(valeur / Etat.getQte());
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

}
