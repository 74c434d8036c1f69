package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Objet;
import QuaroRo.Partie_parametrage;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Recalculer_BD_Imp extends UnicastRemoteObject implements Recalculer_BD_Remote {

    Connexion_Imp stub = new Connexion_Imp();

    Format outil = new Format();

    /**
     * Returns the new average cost in Mont1 and the new stock in Mont3.
     */
    public synchronized Objet calculer_cmp(String type_m, double qte, double somme, double cmp,
            double Stock) {
        double N_cmp = 0, N_Stock = 0;
        if (type_m.equals("E")) {
            if ((Stock + qte) != 0) {
                // Weighted average cost, where somme is the total value of the entry and not a
                // unit price: cmp 10, Stock 5, qte 5, somme 40 gives (50 + 40) / 10 = 9.
                N_cmp = (((cmp) * Stock + somme) / (Stock + qte));
            } else if (qte != 0) {
                // Stock + qte is 0 here, so only the entry's own unit cost is used. If qte is also
                // 0, the cost stays 0.
                N_cmp = (somme / qte);
            }
            N_Stock = Stock + qte;
        } else {
            // Movements other than "E" never change the average cost.
            N_cmp = cmp;
            // Any type other than E, S, A or V leaves N_Stock at 0.
            if (type_m.equals("S")) {
                N_Stock = Stock - qte;
            } else if (type_m.equals("A") || type_m.equals("V")) {
                N_Stock = Stock;
            }
        }
        // The cost is never negative. This matters when a negative stock drives the division above
        // below zero.
        N_cmp = Math.abs(N_cmp);
        Objet obj = new Objet();
        obj.setMont1(N_cmp);
        obj.setMont3(N_Stock);
        return obj;
    }

    /**
     * Doubles embedded backticks so the name cannot end the quoted identifier early: a`b becomes
     * `a``b`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    void setValeurDetailMvts(String machine, String dbName, Partie_parametrage parametrage) {
        Statement st = null;
        try {
            String base = quoteIdentifier(dbName);
            st = stub.getCnx2(machine).createStatement();
            if (parametrage.isCalculerPrixAPartirValeur() == false) {
                st.executeUpdate(
                        "UPDATE " + base + ".`detail_mvts` SET valeur = abs(Quantite * prix ); "
                );
            }

            // Runs after valeur is recomputed, so prix is based on the fresh valeur. Valeur 100
            // gives prix 102, and only products with Taxe_produit '1' are affected.
            if (parametrage.isTaux_1() == true) {
                st.executeUpdate(
                        "UPDATE " + base + ".`detail_mvts` AS tmp1\n"
                        + "INNER JOIN (SELECT code FROM " + base + ".`produit` where Taxe_produit = '1') AS tmp2\n"
                        + "ON tmp1.produit_code = tmp2.code\n"
                        + "SET tmp1.prix = tmp1.valeur + (tmp1.valeur * 0.02); "
                );
            }
        } catch (Exception e) {
            // Errors are reported and swallowed, and the caller is not told.
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    Entete_Achat_vente Get_Solde(String machine, String db_name,
            String Code_FC, String Type_Mouv) throws RemoteException {
        //##########################DEBUT ENTETE########################
        Entete_Achat_vente Entet = new Entete_Achat_vente();
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            String base = quoteIdentifier(db_name);
            // Only "E" (fournisseur) and "S" (client) select a query. Any other value leaves req
            // empty.
            String req = "";
            //###################DEBUT Y AN SOLDE  ################
            if (Type_Mouv.equals("E")) {
                req = "SELECT `An_Solde_Bl` as sold_bl,`An_Solde_F` as sold_f,`Raison` as desig"
                        + " FROM " + base + ".`fournisseur`"
                        + " WHERE `Code`=?";
            }
            if (Type_Mouv.equals("S")) {
                req = "SELECT `Raison` as desig,`An_Solde_Bl` as sold_bl,`An_Solde_F` as sold_f"
                        + " FROM " + base + ".`client`"
                        + " WHERE `Client_Code`=?";
            }
            st = cnx.prepareStatement(req);
            st.setString(1, Code_FC);
            ResultSet rsSolde = st.executeQuery();
            // If no row matches, the opening balances keep the defaults of Entete_Achat_vente.
            if (rsSolde.next()) {
                Entet.setA_solde_F(rsSolde.getDouble("sold_f"));
                Entet.setA_solde_BL(rsSolde.getDouble("sold_bl"));
            }
            // Each statement is closed before st is reassigned. The finally block closes only the
            // last one.
            st.close();

            // An aggregate without GROUP BY always returns one row. A SUM over no rows is NULL,
            // which getDouble reads as 0.
            req = ("SELECT  round(sum(if((b.`Type_bon`='F')  ,b.`TTC`,0)),2) as facture "
                    + ",round(sum(if((b.`Type_bon`='FA') ,b.`TTC`,0)),2) as FA "
                    + ",round(sum(if((b.`Type_bon`='BL')  ,b.`TTC`,0)),2) as BL "
                    + ",round(sum(if((b.`Type_bon`='BA') ,b.`TTC`,0)),2) as BA "
                    + "FROM " + base + ".entete_mvts as b "
                    + " where(b.Type_mvt=? and b.Code_FC=?)");

            st = cnx.prepareStatement(req);
            st.setString(1, Type_Mouv);
            st.setString(2, Code_FC);
            ResultSet rsFacture = st.executeQuery();
            if (rsFacture.next()) {
                Entet.setFacture(rsFacture.getDouble("facture"));
                Entet.setAvoir_facture_F(rsFacture.getDouble("FA"));
                Entet.setBL(rsFacture.getDouble("BL"));
                Entet.setAvoir_facture_BL(rsFacture.getDouble("BA"));
            }
            st.close();
            req = ("SELECT round(sum(if((a.Type_Bon='F') ,a.`Montant_Reg`,0)),2) as reg_facture "
                    + ",round(sum(if((a.Type_Bon='FA')   ,a.`Montant_Reg`,0)),2) as reg_FA "
                    + ",round(sum(if((a.`Type_Bon`='BL') ,a.`Montant_Reg`,0)),2) as reg_BL "
                    + ",round(sum(if((a.`Type_Bon`='BA') ,a.`Montant_Reg`,0)),2) as reg_BA "
                    + " from " + base + ".reglement_bon as a "
                    + "where (a.Type_Mvts=?"
                    + " and a.Code_FC=?)");

            st = cnx.prepareStatement(req);
            st.setString(1, Type_Mouv);
            st.setString(2, Code_FC);
            ResultSet rsReglement = st.executeQuery();
            if (rsReglement.next()) {
                Entet.setRegl_facture_F(rsReglement.getDouble("reg_facture"));
                Entet.setRegle_avoir_F(rsReglement.getDouble("reg_FA"));
                Entet.setRegl_facture_BL(rsReglement.getDouble("reg_BL"));
                Entet.setRegle_avoir_BL(rsReglement.getDouble("reg_BA"));
            }
            st.close();
            req = ("SELECT round(sum(if((a.`type_bon`='F')   ,a.`Montant`,0)),2) as avance_facture "
                    + ",round(sum(if((a.`type_bon`='BL') ,a.`Montant`,0)),2) as avance_BL  "
                    + " from " + base + ".reglement as a "
                    + "where (a.`Type_mvts`=?"
                    + " and a.`FC_Code`=?)");
            st = cnx.prepareStatement(req);
            st.setString(1, Type_Mouv);
            st.setString(2, Code_FC);
            ResultSet rsAvance = st.executeQuery();
            if (rsAvance.next()) {
                Entet.setAvance_F(rsAvance.getDouble("avance_facture"));
                Entet.setAvance_BL(rsAvance.getDouble("avance_BL"));
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        //############################FIN EN-TETE##################################
        return Entet;
    }
}
