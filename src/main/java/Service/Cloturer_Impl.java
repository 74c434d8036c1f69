/*
 * Reads invoice headers and sets or reads their closure flags in the entete_mvts table for remote
 * RMI callers, using the connection Connexion_Imp returns for a machine. getFacture and
 * getFacture_D build Etat_Facture objects from caller-written queries, formatting dates and
 * amounts through the Format helper. isCloturer reads one closure column, and Cloturer and
 * Cloturer_Bons write one, either for a single voucher or for every voucher older than a number of
 * days. Every method is synchronized on the instance and shares the stub and outil fields. Errors
 * are passed to Rapport_Erreur and turned into a partial list, false or -1.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Etat_Facture;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Cloturer_Impl extends UnicastRemoteObject implements Cloturer_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Cloturer_Impl() throws RemoteException {

    }

    @Override
    public synchronized List<Etat_Facture> getFacture(String machine, String Req) throws RemoteException {
        List<Etat_Facture> lis = new ArrayList<Etat_Facture>();
        Etat_Facture etat = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet ligne = st.executeQuery(Req);
            while (ligne.next()) {
                String num = ligne.getString("Code");
                // The date goes through format_bd and the amounts through Format_Nombre, so the
                // returned values are display strings, not numbers.
                String date = outil.format_bd(ligne.getString("E.Date"));
                String type = ligne.getString("E.Type_bon");
                String code_a = ligne.getString("E.Code_FC");
                String nom = outil.getChaineWithCharSpecial(ligne.getString("C.Raison"));
                String mnt_ht = outil.Format_Nombre(ligne.getString("E.Total"));
                String mnt_tva = outil.Format_Nombre(ligne.getString("E.TVA"));
                String mnt_timb = outil.Format_Nombre(ligne.getString("Timbre"));
                String mnt_ttc = outil.Format_Nombre(ligne.getString("TTC"));
                boolean etat_clot = ligne.getBoolean("Clot");
                etat = new Etat_Facture(num, date, type, code_a, nom, mnt_ht, mnt_tva, mnt_timb, mnt_ttc, etat_clot);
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
    public synchronized List<Etat_Facture> getFacture_D(String machine, String Req) throws RemoteException {
        List<Etat_Facture> lis = new ArrayList<Etat_Facture>();
        Etat_Facture etat = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet ligne = st.executeQuery(Req);
            while (ligne.next()) {
                String num = ligne.getString("Code");
                String date = outil.format_bd(ligne.getString("E.Date"));
                String type = ligne.getString("E.Type_bon");
                String code_a = ligne.getString("E.Code_FC");
                String nom = outil.getChaineWithCharSpecial(ligne.getString("C.Raison"));
                String mnt_ht = outil.Format_Nombre(ligne.getString("E.Total"));
                String mnt_tva = outil.Format_Nombre(ligne.getString("E.TVA"));
                String mnt_timb = outil.Format_Nombre(ligne.getString("Timbre"));
                String mnt_ttc = outil.Format_Nombre(ligne.getString("TTC"));
                boolean etat_clot = ligne.getBoolean("Clot_D");
                etat = new Etat_Facture(num, date, type, code_a, nom, mnt_ht, mnt_tva, mnt_timb, mnt_ttc, etat_clot, "");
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
    public synchronized boolean isCloturer(String machine, String BD, String colonne, String Code, String TypeMvts, String TypeBon) throws RemoteException {
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `Clot`, `Clot_D` FROM " + BD + ".`entete_mvts` WHERE `Code`=? and `Type_mvt`=? and `Type_bon`=?");
            st.setString(1, Code);
            st.setString(2, TypeMvts);
            st.setString(3, TypeBon);
            ResultSet ligne = st.executeQuery();
            if (ligne.next()) {
                return ligne.getBoolean(colonne);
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
        return false;
    }

    @Override
    public synchronized int Cloturer(String machine, String BD, String colonne, String Code, String type_m, String type_b, boolean isclo) throws RemoteException {
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`entete_mvts` SET " + colonne + "= "+isclo+" WHERE `Code`=? and `Type_mvt`=? and `Type_bon`=?");
            // Prints the statement with its key values inlined to standard error; the text is
            // built separately and does not affect what runs.
            System.err.println("clot==="+"UPDATE " + BD + ".`entete_mvts` SET " + colonne + "= "+isclo+" WHERE `Code`='" + Code + "' and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "'");
            st.setString(1, Code);
            st.setString(2, type_m);
            st.setString(3, type_b);
            st.executeUpdate();
            // Returns 1 whenever the update runs, even if no row matched, so 1 does not confirm
            // that a header changed.
            return 1;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);

            e.printStackTrace();
            return -1;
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
    }

    @Override
    public synchronized int Cloturer_Bons(String machine, String db_name, String colonne, int jours) throws RemoteException {

        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();
            // closes every voucher older than the given number of days
            st.executeUpdate("UPDATE  " + db_name + ".entete_mvts set " + colonne + "='1' where (select  ADDDATE((date), INTERVAL '" + jours + "' DAY) ) <= CURDATE() ");
            return 1;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);

            e.printStackTrace();
            return -1;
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

    }
}
