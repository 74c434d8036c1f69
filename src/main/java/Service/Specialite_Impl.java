/*
 * Adds, updates, reads and deletes specialities in the database named NB, on the connection that
 * stub.getCnx2 gives for the machine, and on deletion removes the deleted code from the product
 * tables. Each method closes its statement in a finally block and reports errors through
 * outil.Rapport_Erreur; Ajouter and Supprimer return -1 on error, and the readers return null or
 * an empty list.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;
import QuaroRo.Specialite;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Specialite_Impl extends UnicastRemoteObject implements Specialite_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Specialite_Impl() throws RemoteException {

    }

    /**
     * Quotes the database name as one identifier by wrapping it in backticks and doubling any
     * backtick inside; for example a`b becomes `a``b`.
     */
    private static String base(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

    @Override
    synchronized public int Supprimer(String machine, String CodeCL, String NB) throws RemoteException {

        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("DELETE FROM " + base(NB) + ".`Specialite` WHERE `Code`=?");
            st.setString(1, CodeCL);
            rs = st.executeUpdate();
            // The steps run in order: the speciality row, then exact matches in produit_special,
            // then the code inside '#'-separated lists, then the code inside ';'-separated lists
            // in produit_famille.
            if (rs >= 0) {
                st.close();
                // Removes product entries whose whole Famille_Code is exactly this code.
                st = cnx.prepareStatement("DELETE FROM " + base(NB) + ".`produit_special` WHERE `Famille_Code`=?");
                st.setString(1, CodeCL);
                st.executeUpdate();
                st.close();
                // Wraps the list in '#' so the code can be matched whole at either end, replaces
                // "#code#" with "#", then strips the added first and last '#'; for example,
                // removing B from "A#B#C" gives "#A#B#C#", then "#A#C#", then "A#C".
                st = cnx.prepareStatement("UPDATE " + base(NB) + ".`produit_special` SET Famille_Code = SUBSTRING(REPLACE(CONCAT('#', Famille_Code, '#'), ?, '#'), 2, CHAR_LENGTH(REPLACE(CONCAT('#', Famille_Code, '#'), ?, '#')) - 2) WHERE CONCAT('#', `Famille_Code`, '#') LIKE ?");
                st.setString(1, "#" + CodeCL + "#");
                st.setString(2, "#" + CodeCL + "#");
                st.setString(3, "%#" + CodeCL + "#%");
                st.executeUpdate();
                st.close();
                st = cnx.prepareStatement("UPDATE " + base(NB) + ".`produit_famille` SET Famille_Code = REPLACE(Famille_Code, ?, '') WHERE `Famille_Code` LIKE ?");
                // Removes "code;" wherever the column contains ";code"; for example, removing B
                // from "X;B;Y" gives "X;Y".
                st.setString(1, CodeCL + ";");
                st.setString(2, "%;" + CodeCL + "%");
                // The value returned is the count of specialities deleted above.
                st.executeUpdate();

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
        }
        return rs;
    }

    @Override
    synchronized public int Ajouter(String machine, Specialite obj, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // insert only when the code is absent, otherwise update the existing row
            st = cnx.prepareStatement("INSERT INTO " + base(NB) + ".`Specialite`(`code`, `libelle`)  select *from  (select ? as code , ? as lib )"
                    + " as tmp where not exists (select * from  " + base(NB) + ".`Specialite`  where  `Code`=? )");
            st.setString(1, obj.getCode());
            st.setString(2, outil.getChaineWithoutCharSpecial(obj.getLibelle()));
            st.setString(3, obj.getCode());
            rs = st.executeUpdate();
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + base(NB) + ".`Specialite` SET `libelle`= ? WHERE `Code`=?");
                st.setString(1, outil.getChaineWithoutCharSpecial(obj.getLibelle()));
                st.setString(2, obj.getCode());
                rs = st.executeUpdate();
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
        }
        return rs;
    }

    @Override
    public Specialite get_Specialite(String machine, String Code, String NB) throws RemoteException {
        Specialite fami = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `code`, `libelle` FROM " + base(NB) + ".`Specialite` WHERE `Code`=?");
            st.setString(1, Code);
            ResultSet resultat = st.executeQuery();
            if (resultat.next()) {
                fami = new Specialite();
                // The code comes from the parameter, not from the row, and only the label is read
                // from the result.
                fami.setCode((Code));
                fami.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("libelle")));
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
        return fami;
    }

    @Override
    synchronized public List<Famille> get_Specialite(String machine, String NB) throws RemoteException {
        // Specialities are returned as Famille objects that carry only a code and a label.
        List<Famille> resultat = new ArrayList<>();
        Famille obj = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT `code`, `libelle` FROM " + base(NB) + ".`Specialite` ");
            while (res.next()) {
                obj = new Famille();
                obj.setCode(res.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("libelle")));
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

}
