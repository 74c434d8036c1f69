/*
 * Stores, looks up, searches and deletes rows of a per-database magasin table over RMI, and reads
 * which magasin a movement header points to. Each method gets a connection from the shared
 * Connexion_Imp for the given machine and puts the database name NB into the SQL through schema().
 * Rows travel as Famille objects: Code, Libelle, and the caisse and banque columns in Famille_code
 * and Type_Filtre. Errors never reach the caller; they are reported through Format, and the method
 * returns its default: an empty list, null, "" or -1.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Magasin_Imp extends UnicastRemoteObject implements Magasin_Remote {

    /**
     * Both helpers are shared by every call on this remote object. All public methods are
     * synchronized, so calls on one instance run one at a time.
     */
    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Magasin_Imp() throws RemoteException {

    }

    /**
     * Quotes a database name as a backtick identifier and doubles any backtick inside it, so ab`c
     * becomes `ab``c`. A null name throws NullPointerException, which each caller's catch block
     * turns into its default result.
     */
    private static String schema(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

    /**
     * Lists every magasin row of database NB in the order the server returns them. Libelle is
     * decoded with getChaineWithCharSpecial, the read-side partner of the
     * getChaineWithoutCharSpecial used by Ajouter. If anything fails, the rows read so far are
     * still returned.
     */
    @Override
    public synchronized List<Famille> get_liste_Magasin(String machine,String NB) throws RemoteException {
        List<Famille> resultat = new ArrayList<>();
        Famille maga = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            // Runs on every listing, before the SELECT. If it throws, the catch below skips the
            // query and returns the empty list.
            new Base_Donnees_Implements().Add_Columns_Magasin(NB);
            ResultSet res = st.executeQuery("SELECT * FROM " + schema(NB) + ".`magasin`");
            while (res.next()) {
                maga = new Famille();
                maga.setCode(res.getString("Code"));
                maga.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                // The caisse column is kept in Famille_code and banque in Type_Filtre. The other
                // methods in this file use the same mapping.
                maga.setFamille_code(res.getString("caisse"));
                maga.setType_Filtre(res.getString("banque"));
                resultat.add(maga);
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
     * Returns null when no row has this Code or when the query fails. The Code set on the result
     * is the argument itself, not the value read from the column.
     */
    @Override
    public synchronized Famille get_Magasin(String machine, String CodeMa , String NB) throws RemoteException {
        Famille res = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + schema(NB) + ".`magasin` WHERE `Code`=?");
            st.setString(1, CodeMa);
            ResultSet resultat = st.executeQuery();
            if (resultat.next()) {
                res = new Famille();
                res.setCode(CodeMa);
                res.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
                res.setFamille_code(resultat.getString("caisse"));
                res.setType_Filtre(resultat.getString("banque"));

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
     * Inserts or updates a magasin row. The INSERT selects the four values from a derived table
     * and keeps them only when no row already has this Code. Parameter 5 repeats Code for that NOT
     * EXISTS check. When the insert reports 0 rows, the UPDATE runs on the same connection. The
     * result is the insert count, or else the update count, or -1 on any exception. Libelle is
     * encoded before it is stored in either statement.
     */
    @Override
    public synchronized int Ajouter(String machine, String Code, String Libelle , String caisse, String banque, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        PreparedStatement maj = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + schema(NB) + ".`magasin`(`Code`, " +
                    " `Libelle`,caisse , banque) select * from  (select ? as code ," +
                    "? as libelle ," +
                    "? as c, ? as d) as tmp where not exists " +
                    "(select * from   " + schema(NB) + ".`magasin`  where  `Code`=? )");
            System.out.println("NB===" + NB);
            st.setString(1, Code);
            st.setString(2, outil.getChaineWithoutCharSpecial(Libelle));
            st.setString(3, caisse);
            st.setString(4, banque);
            st.setString(5, Code);
            rs = st.executeUpdate();
            if (rs == 0) {
                // Already present: update the existing row instead
                maj = st.getConnection().prepareStatement("UPDATE " + schema(NB) + ".`magasin` SET `Libelle`= ?" +
                        " , caisse = ? , banque=? WHERE `Code`=?");
                maj.setString(1, outil.getChaineWithoutCharSpecial(Libelle));
                maj.setString(2, caisse);
                maj.setString(3, banque);
                maj.setString(4, Code);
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
     * Returns the number of rows deleted: 0 when the code is unknown, -1 on failure.
     */
    @Override
    public synchronized int Supprimer(String machine, String CodeMagasin, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("DELETE FROM " + schema(NB) + ".`magasin` WHERE `Code`=?");
            st.setString(1, CodeMagasin);
            rs = st.executeUpdate();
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
        }
        return rs;
    }

    @Override
    public synchronized List<Famille> Search_Magasin(String machine, String Mot , String NB) throws RemoteException {
        List<Famille> ResultaList = new ArrayList<>();
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + schema(NB) + ".`magasin` " +
                    "where  `Code` LIKE ? OR `Libelle` LIKE ?");
            st.setString(1, "%" + Mot + "%");
            // Libelle is compared in the encoded form that saving applies, while Code is
            // compared to Mot unchanged.
            st.setString(2, "%" + outil.getChaineWithoutCharSpecial(Mot) + "%");
            ResultSet res1 = st.executeQuery();
            Famille fami = null;
            while (res1.next()) {
                fami = new Famille();
                fami.setCode(res1.getString("Code"));
                fami.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                fami.setFamille_code(res1.getString("caisse"));
                fami.setType_Filtre(res1.getString("banque"));
                ResultaList.add(fami);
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
        return ResultaList;
    }

    /**
     * Looks up the Magasin_Code of the entete_mvts row that matches the bon code, movement type
     * and bon type. If several rows match, the loop keeps the last one read. With no match or on
     * error it returns the empty string.
     */
    @Override
    public synchronized String get_Maga(String machine, String NB, String Code_Bon, String Type_Mvt, String Type_Bon)
            throws RemoteException {
        String code = "";
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `Magasin_Code` FROM " + schema(NB) + ".`entete_mvts` WHERE `Code`= ? and `Type_mvt`= ? and `Type_bon` =?");
            st.setString(1, Code_Bon);
            st.setString(2, Type_Mvt);
            st.setString(3, Type_Bon);
            ResultSet res1 = st.executeQuery();
            while (res1.next()) {
                code = res1.getString("Magasin_Code");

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
        return code;

    }

}
