package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Etat_Creance;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_reg;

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
    public synchronized List<Object[]> getEtat_Vente_Sortie(String machine, String Sql, boolean bol) throws RemoteException {
        List<Object[]> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery(Sql);
            while (res.next()) {
                double qte = res.getDouble("qte");
                double Sum_cmp = res.getDouble("valeur");
                double prix = Sum_cmp * qte / qte;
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

    @Override
    public synchronized List<Etat_Stock_N> getEtat_Stock_N(String machine, String requete, boolean prix_achat) throws RemoteException {
        Etat_Stock_N Etat = null;
        List<Etat_Stock_N> lis = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if (!requete.trim().equals("")) {
                ResultSet res = st.executeQuery(requete);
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
                        Etat.setValeurE(res.getDouble("Val_E"));
                        Etat.setValeurS(res.getDouble("Val_S"));
                        Etat.setQteI(res.getDouble("qtei"));

                        Etat.setValeurI(res.getDouble("val_i"));
                        if (prix_achat) {
                            Etat.setValeurI(0);
                            Etat.setValeurE(0);
                        }
                        Etat.setProduit(res.getString("p.code"));
                        Etat.setLibelle(outil.getChaineWithCharSpecial(res.getString("p.Libelle")));
                        Etat.setQteF(Etat.getQteE() + Etat.getQteI() - Etat.getQteS());
                        String ch = outil.Format_Nombre(Etat.getQteF());
                        if (ch.equals("-0,00") || ch.equals("0,00")) {
                            Etat.setQteF(0);
                        }
                        if (requete.contains("tmp.lot")) {
                            Etat.setLot(res.getString("lot"));
                            Etat.setDate_premption(outil.format_bd(outil.getString(res.getString("date"))));
                        }
                        if (requete.contains("produit_unite")) {
                            Etat.setUnite(res.getString("Unite_Mesure_Code"));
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
                        double qte_i;
                        double qte_e;
                        double val_e;
                        double qte_s;
                        double val_s;
                        double Somme_i;
                        double val_i;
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

}
