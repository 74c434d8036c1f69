package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Etat_Facture;
import QuaroRo.Etat_vente_client;
import QuaroRo.Reglement;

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

    @Override
    public synchronized List<Object[]> getChiffre_Consommation(String machine, String Sql, boolean bool) throws RemoteException {
        List<Object[]> lis = new ArrayList<>();
        Statement st = null;
        double consoma = 0, chiffre = 0, remise = 0, chiffre_ = 0, remiseAchat = 0;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            if (bool) {
                String code = "---", libelle = "---";
                while (res.next()) {

                    consoma = res.getDouble("some_consoma");
                    chiffre = res.getDouble("some");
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

                if (res.getDouble("qte") != 0) {
                    prix = res.getDouble("valeur") / res.getDouble("qte");
                }

                double qte_ug = 0, Prix_ug = 0;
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

                if (typeMvt.equals("S")) {
                    if (masquerPrixDeVente) {
                        prix = 0;
                        Beni_unitaire = 0;
                        valeur = 0;
                    }
                }

                if (bol) {
                    String id = "", lib = "";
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

                etat.setTVA3(outil.Format_Nombre(set.getDouble("tva1")));
                etat.setTVA2(outil.Format_Nombre(set.getDouble("tva2")));
                etat.setTVA1(outil.Format_Nombre(set.getDouble("tva3")));
                etat.setNet_ht(outil.Format_Nombre(set.getDouble("net_ht")));
                etat.setMagasin(set.getString("code_maga"));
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

                double mnt = outil.Conversion(etat.getMont_production()) + outil.Conversion(etat.getMont_marchandise())
                        + outil.Conversion(etat.getTVA1()) + outil.Conversion(etat.getTVA2()) + outil.Conversion(etat.getTVA3());
                etat.setMontant(outil.Format_Nombre(mnt));

                double transfert = mnt - (outil.Conversion(etat.getMont_espece()) + outil.Conversion(etat.getMont_cheque()));
                etat.setTransfert_credit(outil.Format_Nombre(transfert));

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

}
