/*
 * Reads and writes sub-families, and the links that tie each product to a sub-family, in a
 * database whose name is given as NB on the connection that stub.getCnx2 returns for the given
 * machine. Each method builds its statement, runs it and closes it in a finally block; errors go
 * to outil.Rapport_Erreur and the stack trace, and the method then returns its default (an empty
 * list, null or 0). Every method but the constructor is synchronized, so calls on one instance run
 * one at a time. Labels are written through getChaineWithoutCharSpecial and read back through
 * getChaineWithCharSpecial.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Sousfamille_Imp extends UnicastRemoteObject implements SousF_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Sousfamille_Imp() throws RemoteException {

    }

    /**
     * Wraps the database name in backticks and doubles any backtick inside it, so the name stays
     * one quoted identifier when it is pasted into SQL text; for example a`b becomes `a``b`.
     */
    private static String base(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

    @Override
    synchronized public List<Famille> get_SousFamille(String machine, String NB) throws RemoteException {

        // Every row of sous_famille becomes a Famille with code, label and parent family code; on
        // error, the rows read so far are returned.
        List<Famille> resultat = new ArrayList<>();
        Famille obj = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT * FROM " + base(NB) + ".`sous_famille`");
            while (res.next()) {
                obj = new Famille();
                obj.setCode(res.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                obj.setFamille_code(res.getString("Famille_Code"));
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

    @Override
    synchronized public List<Produit> get_produit_SousFamille(String machine, String NB) throws RemoteException {
        List<Produit> resultat = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            // The left outer join keeps products that have no sub-family link; for those,
            // SousFamille_Code is null, so the attached Famille has a null code.
            ResultSet res1 = st.executeQuery("SELECT `Code`, `Libelle` , `Produit_Code`,`SousFamille_Code`  FROM " + base(NB) + ".`produit` LEFT OUTER JOIN  " + base(NB) + ".`produit_sousfammille` ON `Code`= `Produit_Code`");
            while (res1.next()) {
                Produit obj = new Produit();
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                Famille obj_fam = new Famille();
                obj_fam.setCode(res1.getString("SousFamille_Code"));
                obj.setFamily(obj_fam);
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

    @Override
    synchronized public Famille get_SousFamille(String machine, String Code, String NB) throws RemoteException {
        // Stays null when no row has this code or the query fails, so callers must check for null.
        Famille res = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `Code`, `Famille_Code`, `Libelle` FROM " + base(NB) + ".`sous_famille` WHERE `Code`=?");
            st.setString(1, Code);
            ResultSet resultat = st.executeQuery();
            if (resultat.next()) {
                res = new Famille();
                // Only the label and parent family code are filled from the row.
                res.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
                res.setFamille_code(resultat.getString("Famille_Code"));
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

    @Override
    synchronized public int Ajouter(String machine, String Code, String CodeF, String Libelle, String NB) throws RemoteException {
        PreparedStatement st = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            // insert only when the code is absent, otherwise update the existing row
            st = cnx.prepareStatement("INSERT INTO " + base(NB) + ".`sous_famille`(`Code`, `Famille_Code`, `Libelle`) SELECT * FROM (select ? AS a, ? AS b, ? AS c) AS tmp  WHERE NOT EXISTS (SELECT * FROM " + base(NB) + ".`sous_famille` WHERE `Code`=? )");
            st.setString(1, Code);
            // Only the text before the first space is stored as the parent code; for example "F01
            // Boissons" gives "F01".
            st.setString(2, CodeF.split(" ")[0]);
            st.setString(3, outil.getChaineWithoutCharSpecial(Libelle));
            st.setString(4, Code);
            rs = st.executeUpdate();

            // A count of 0 means the code already exists; the first statement is closed before st
            // is reused, and the update count becomes the return value.
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + base(NB) + ".`sous_famille` SET `Famille_Code`=?,`Libelle`= ? WHERE `Code`=?");
                st.setString(1, CodeF.split(" ")[0]);
                st.setString(2, outil.getChaineWithoutCharSpecial(Libelle));
                st.setString(3, Code);
                rs = st.executeUpdate();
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
        return rs;
    }

    @Override
    synchronized public int Supprimer(String machine, String CodeSousFamille, String NB) throws RemoteException {
        PreparedStatement st = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            // The sub-family row is deleted first, and its count is what the method returns.
            st = cnx.prepareStatement("DELETE FROM " + base(NB) + ".`sous_famille` WHERE `Code`=?");
            st.setString(1, CodeSousFamille);
            rs = st.executeUpdate();
            st.close();
            // Product links that point at the removed code are then deleted, whether or not a
            // sub-family row was found, so no product keeps a link to a missing code; this count
            // is not returned.
            st = cnx.prepareStatement("DELETE FROM " + base(NB) + ".`produit_sousfammille` WHERE `SousFamille_Code`=?");
            st.setString(1, CodeSousFamille);
            st.executeUpdate();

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
        return rs;
    }

    @Override
    synchronized public int Affecter_Sous_Famille(String machine, String CodeProduit, String Code, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // NOT EXISTS checks Produit_Code only, so the insert adds a link only for a product
            // that has none yet; a product already linked gets 0 here and falls through to the
            // update, which keeps one sub-family per product through this method.
            st = cnx.prepareStatement("INSERT INTO " + base(NB) + ".`produit_sousfammille`(`SousFamille_Code`, `Produit_Code`) "
                    + "SELECT * FROM (select ? AS a, ? AS b) AS tmp "
                    + "WHERE NOT EXISTS (SELECT * FROM " + base(NB) + ".`produit_sousfammille` WHERE `Produit_Code`=?)");
            st.setString(1, Code);
            st.setString(2, CodeProduit);
            st.setString(3, CodeProduit);
            rs = st.executeUpdate();

            // On 0, the product's existing link is moved to the new sub-family; the return value
            // is the update count.
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + base(NB) + ".`produit_sousfammille` SET `SousFamille_Code`=? WHERE `Produit_Code`=?");
                st.setString(1, Code);
                st.setString(2, CodeProduit);
                rs = st.executeUpdate();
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
        return rs;
    }

    @Override
    synchronized public int Affecter_Sous_Famille(String machine, List<String> lis, String Code_sous_famille, String BD) throws RemoteException {
        PreparedStatement st = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            for (int i = 0; i < lis.size(); i++) {
                // rs is reset for each product, so the value returned is the count of the last
                // product's statement only; an empty list returns 0.
                rs = 0;
                st = cnx.prepareStatement("INSERT INTO " + base(BD) + ".`produit_sousfammille`(`SousFamille_Code`, `Produit_Code`) "
                        + "SELECT * FROM (select ? AS a, ? AS b) AS tmp "
                        + "WHERE NOT EXISTS (SELECT * FROM " + base(BD) + ".`produit_sousfammille` WHERE `Produit_Code`=?)");
                st.setString(1, Code_sous_famille);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                rs = st.executeUpdate();
                // Each statement is closed inside the loop; the finally block closes st again,
                // which has no effect on a closed statement.
                st.close();

                if (rs == 0) {
                    st = cnx.prepareStatement("UPDATE " + base(BD) + ".`produit_sousfammille` SET `SousFamille_Code`=? WHERE `Produit_Code`=?");
                    st.setString(1, Code_sous_famille);
                    st.setString(2, lis.get(i));
                    rs = st.executeUpdate();
                    st.close();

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
        return rs;
    }

}
