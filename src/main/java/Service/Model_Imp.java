/*
 * Manages models and their link to products in one database, whose name is passed per call and
 * quoted by schema(). The model table holds Code and Libelle; produit_model links each
 * Produit_Code to a Model_Code. The read methods return models as Famille objects and products as
 * Produit objects. The write methods return a row count, or -1 after an error is reported through
 * Format. Each method uses the connection that Connexion_Imp gives for the machine, and the
 * synchronized methods of one instance run one at a time.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Model_Imp extends UnicastRemoteObject implements Model_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Model_Imp() throws RemoteException {

    }

    /**
     * Backtick-quotes a database name and doubles any backtick inside it, so NB cannot end the
     * identifier early.
     */
    private static String schema(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

    /**
     * Returns every model, with Libelle decoded. On error it returns the rows gathered before the
     * failure.
     */
    @Override
    public synchronized List<Famille> get_Model(String machine,String NB) throws RemoteException {
        List<Famille> resultat = new ArrayList<>();
        Famille obj = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT * FROM " + schema(NB) + ".`model`");
            while (res.next()) {
                obj = new Famille();
                obj.setCode(res.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                resultat.add(obj);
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
        return resultat;
    }

    /**
     * Links one product to a model. An insert is tried first; if it adds no row, the product's
     * existing link is rewritten to the new model. The result is the count from whichever
     * statement ran last, or -1 on error.
     */
    @Override
    public synchronized int Affecter_Model(String machine, String CodeProduit, String Code, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        PreparedStatement maj = null;
        try {
            // The NOT EXISTS test checks only Produit_Code, so a product that already has any
            // model blocks the insert. This is what sends the call to the UPDATE, and it keeps at
            // most one link per product on this path.
            st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + schema(NB) + ".`produit_model`(`Model_Code`, `Produit_Code`) " +
                    "select * from (select ?,?)as tmp where not exists" +
                    "(select * from  " + schema(NB) + ".`produit_model` where`Produit_Code`=?)");
            st.setString(1, Code);
            st.setString(2, CodeProduit);
            st.setString(3, CodeProduit);
            rs = st.executeUpdate();
            if (rs == 0) {
                // Product already linked: change its model
                maj = st.getConnection().prepareStatement("UPDATE " + schema(NB) + ".`produit_model` SET `Model_Code`=?" +
                        "WHERE `Produit_Code`=?");
                maj.setString(1, Code);
                maj.setString(2, CodeProduit);
                rs = maj.executeUpdate();
            }
        } catch (Exception e) {
            rs = -1;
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
            if (maj != null) {
                try {
                    maj.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }

    /**
     * Links every product code in lis to model Code. Both statements are prepared once and
     * re-bound for each element. The result is the count from the last element only, 0 for an
     * empty list, and -1 if any element fails. Elements processed before a failure are not undone
     * here.
     */
    @Override
    public synchronized int Affecter_Model(String machine, List<String> lis, String Code, String BD) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        PreparedStatement maj = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + schema(BD) + ".`produit_model`(`Model_Code`, `Produit_Code`) " +
                    "select * from (select ?,?)as tmp where not exists" +
                    "(select * from  " + schema(BD) + ".`produit_model` where`Produit_Code`=?)");
            // The UPDATE is prepared before the loop and runs only for products whose insert
            // reported 0 rows.
            maj = st.getConnection().prepareStatement("UPDATE " + schema(BD) + ".`produit_model` SET `Model_Code`=?" +
                    "WHERE `Produit_Code`=?");
            for (int i = 0; i < lis.size(); i++) {
                st.setString(1, Code);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                rs = st.executeUpdate();
                if (rs == 0) {
                    maj.setString(1, Code);
                    maj.setString(2, lis.get(i));
                    rs = maj.executeUpdate();
                }
            }
        } catch (Exception e) {
            rs = -1;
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
            if (maj != null) {
                try {
                    maj.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }

    /**
     * Returns the model with this code, with Libelle decoded. It returns null when the code is
     * unknown or the query fails.
     */
    @Override
    public synchronized Famille get_Model(String machine, String CodeModel, String NB) throws RemoteException {
        Famille res = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + schema(NB) + ".`model` WHERE `Code`=?");
            st.setString(1, CodeModel);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                res = new Famille();
                res.setCode(rs.getString("Code"));
                res.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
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
        return res;

    }

    /**
     * Insert-or-update for a model, with the same pattern as the link methods: insert when Code is
     * absent, otherwise rewrite Libelle. The label is encoded with getChaineWithoutCharSpecial in
     * both statements, to match the decoding done on read.
     */
    @Override
    public synchronized int Ajouter(String machine, String CodeM, String Libelle, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        PreparedStatement maj = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + schema(NB) + ".`model`(`Code`," +
                    "`Libelle`) select * from  (select ?,?)as " +
                    "tmp where not exists(select * from " + schema(NB) + ". model where Code=? )");
            st.setString(1, CodeM);
            st.setString(2, outil.getChaineWithoutCharSpecial(Libelle));
            st.setString(3, CodeM);
            rs = st.executeUpdate();
            if (rs == 0) {
                // Already present: update the label instead
                maj = st.getConnection().prepareStatement("UPDATE " + schema(NB) + ".`model` SET `Libelle`= ?" +
                        "WHERE `Code`=?");
                maj.setString(1, outil.getChaineWithoutCharSpecial(Libelle));
                maj.setString(2, CodeM);
                rs = maj.executeUpdate();
            }
        } catch (Exception ex) {
            rs = -1;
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
            if (maj != null) {
                try {
                    maj.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;

    }

    /**
     * Deletes a model, then deletes every produit_model row that points to it. The result is the
     * number of model rows deleted, or -1 if either delete throws. The link delete's count is not
     * returned.
     */
    @Override
    public synchronized int Supprimer(String machine, String CodeModel, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        PreparedStatement liens = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("DELETE FROM " + schema(NB) + ".`model` WHERE `Code`=?");
            st.setString(1, CodeModel);
            rs = st.executeUpdate();
            // executeUpdate never returns a negative count, so the link cleanup runs after every
            // delete that does not throw, even when no model row was removed.
            if (rs >= 0) {
                // Also remove the product links of the deleted model
                liens = st.getConnection().prepareStatement("DELETE FROM " + schema(NB) + ".`produit_model` WHERE `Model_Code`=?");
                liens.setString(1, CodeModel);
                liens.executeUpdate();
            }
        } catch (Exception ex) {
            rs = -1;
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
            if (liens != null) {
                try {
                    liens.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }

    /**
     * Lists every product with its model code. The left outer join keeps products that have no
     * link, and their Code_Model is null. Code and Libelle are read from the joined row by their
     * unqualified column names.
     */
    @Override
    public synchronized List<Produit> get_Produit_Model(String machine, String NB) throws RemoteException {
        List<Produit> res = new ArrayList<>();
        Produit obj = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res1 = st.executeQuery("SELECT * "
                    + " FROM " + schema(NB) + ".`produit` LEFT OUTER JOIN  " + schema(NB) + ".`produit_model` ON `Code`= `Produit_Code`");
            while (res1.next()) {
                obj = new Produit();
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                obj.setCode_Model(res1.getString("Model_Code"));
                res.add(obj);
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
        return res;
    }
}
