/*
 * Serves the accounting accounts table (`compte_comptable`) to RMI clients, each method taking a
 * machine key to get a connection and a database name used as the schema. Save rewrites the Compte
 * value of rows matched by Nom, afficher lists every row, existe tests whether a Compte value is
 * present and Get_Compte reads a row by ID_compte. Every method reports failures through outil and
 * answers with a fallback (-1, an empty or partial list, false or "") instead of throwing to the
 * client.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Compte_comptable;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Compte_comptable_Imp extends UnicastRemoteObject implements Compte_comptable_remote {

    /**
     * Only statements are closed in this class; connections obtained from stub for a machine are
     * left open.
     */
    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Compte_comptable_Imp() throws RemoteException {
        super();
    }

    /**
     * Quotes a database name as a backtick identifier and doubles any inner backtick, so "a`b"
     * becomes "`a``b`" and cannot close the quote early.
     */
    private static String schema(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public synchronized int Save(String machine, String db_name, List<Compte_comptable> liste) throws RemoteException {
        // Stays -1 when the list is empty, the same value as a failure.
        int res = -1;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("UPDATE " + schema(db_name) + ".`compte_comptable` SET `Compte`=?  WHERE Nom =? ");

            for (int i = 0; i < liste.size(); i++) {
                st.setString(1, liste.get(i).getCompte());
                st.setString(2, liste.get(i).getNom());
                // Each pass overwrites res, so the result is the row count of the last account
                // only; with two accounts where the first matches one row and the second none,
                // Save returns 0.
                res = st.executeUpdate();

            }

        } catch (Exception e) {
            res = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }

            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;

    }

    @Override
    public synchronized List<Compte_comptable> afficher(String machine, String BD_name) throws RemoteException {
        List<Compte_comptable> list = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();

            ResultSet rs = st.executeQuery("SELECT * FROM " + schema(BD_name) + ".`compte_comptable`");

            while (rs.next()) {
                Compte_comptable obj = new Compte_comptable();

                // Nom passes through getChaineWithCharSpecial before reaching the client, while
                // Compte is returned as stored.
                obj.setNom(outil.getChaineWithCharSpecial(rs.getString("Nom")));
                obj.setCompte(rs.getString("Compte"));
                list.add(obj);

            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);

            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return list;
    }

    /**
     * True as soon as one row has this Compte; a failed query also leaves false, so false does not
     * separate absence from error.
     */
    @Override
    public boolean existe(String machine, String db_name, String Compte) throws RemoteException {
        boolean existe = false;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + schema(db_name) + ".`compte_comptable` WHERE `Compte`=?");
            st.setString(1, Compte);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                existe = true;
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return existe;
    }

    @Override
    public String Get_Compte(String machine, String db_name, int id) throws RemoteException {
        String Compte = "";
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            // id is an int, so concatenating it cannot add SQL text to the query.
            ResultSet rs = st.executeQuery("SELECT * FROM " + schema(db_name) + ".compte_comptable  WHERE ID_compte =" + id + " ");
            // If several rows shared this ID the last one read wins; no row or an error returns
            // "".
            while (rs.next()) {
                Compte = rs.getString("Compte");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return Compte;
    }

}
