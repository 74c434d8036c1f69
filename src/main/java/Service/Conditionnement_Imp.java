/*
 * Manages packaging units (`conditionnement`, with Code, Libelle and a Facture factor) and their
 * assignment to products through `produit_conditionnement`, for RMI clients. Read methods map rows
 * into Famille and Produit objects, a product's packaging code travelling inside a Famille set as
 * its family. Ajouter and both Affecter_Conditionnement methods first try an insert guarded by NOT
 * EXISTS and fall back to an update when nothing was inserted, so they add no second row for the
 * same Code or product. Supprimer removes a packaging and then its assignments, and
 * get_Facteur_Condi joins both tables to give a product's factor. All methods are synchronized on
 * this instance, report errors through outil and return fallbacks rather than throwing.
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

/**
 * cette classe Implimente les methodes definites par "Cond_Remote"
 *
 */
public class Conditionnement_Imp extends UnicastRemoteObject implements Cond_Remote {

    /**
     * Each method asks this for a connection for the given machine; only the statements made from
     * it are closed here.
     */
    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Conditionnement_Imp() throws RemoteException {
        super();
    }

    /**
     * Backtick-quotes the schema name and doubles inner backticks so the name cannot end the
     * identifier.
     */
    private static String schema(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public synchronized List<Famille> get_Conditionnement(String machine, String NB) throws RemoteException {
        List<Famille> resultat = new ArrayList<>();
        Famille obj = null;
        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT * FROM " + schema(NB) + ".`conditionnement`");

            // An error part-way leaves the rows read so far in resultat, so the client may receive
            // a partial list.
            while (res.next()) {
                obj = new Famille();
                obj.setCode(res.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                // Ajouter binds Facture as a String, and it is read back here as a double.
                obj.setFacture(res.getDouble("Facture"));

                resultat.add(obj);
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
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

        return resultat;
    }

    @Override
    public synchronized Famille get_Condi(String machine, String CodeCon, String NB) throws RemoteException {
        // Stays null when no packaging has this Code or the query fails, so callers must check for
        // null.
        Famille obj = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `Code`, `Libelle`, `Facture` FROM " + schema(NB) + ".`conditionnement` WHERE `Code`=?");
            st.setString(1, CodeCon);

            ResultSet resultat = st.executeQuery();
            if (resultat.next()) {
                obj = new Famille();
                obj.setCode(resultat.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
                obj.setFacture(resultat.getDouble("Facture"));
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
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

        return obj;
    }

    /**
     * cette Methode envoi la liste de tous les produits avec le code de leur conditionnement
     * @return  Liste de  Produit 
     */
    @Override
    public synchronized List<Produit> get_produit_Condi(String machine, String NB) throws RemoteException {
        List<Produit> l = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            Produit obj;
            // The LEFT OUTER JOIN keeps products that have no assignment; for them
            // Connditionnement_Code is null, so the attached Famille carries a null code. A
            // product with several assignment rows would appear once per row.
            ResultSet res1 = st.executeQuery("SELECT `Code`, `Libelle` , `Produit_Code`,`Connditionnement_Code`  FROM " + schema(NB) + ".`produit` LEFT OUTER JOIN  " + schema(NB) + ".`produit_conditionnement` ON `Code`= `Produit_Code`");

            while (res1.next()) {
                obj = new Produit();
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                // Only the code is filled in this Famille; Libelle and Facture stay unset.
                Famille obj_fam = new Famille();
                obj_fam.setCode(res1.getString("Connditionnement_Code"));
                obj.setFamily(obj_fam);

                l.add(obj);
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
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

        return l;
    }
    /**
     * cette methode sert à ajouter un conditionnement, ou à le mettre à jour s'il existe déjà
     * @return le nombre de lignes modifiées, -1 en cas d'erreur
     */

    @Override
    public synchronized int Ajouter(String machine, String Code, String Libelle, String Facture, String NB) throws RemoteException {
        PreparedStatement st = null;
        PreparedStatement st_maj = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            // The inner SELECT yields one row of the three values, dropped by NOT EXISTS when the
            // Code is already present, so executeUpdate returns 1 for a new Code and 0 for an
            // existing one; parameter 4 repeats Code for that check.
            st = cnx.prepareStatement("INSERT INTO " + schema(NB) + ".`conditionnement`(`Code`,  `Libelle`,`Facture`) SELECT * FROM (select ? AS a,? AS b,? AS c) AS tmp WHERE NOT EXISTS(SELECT * FROM " + schema(NB) + ".`conditionnement` WHERE `Code`=? ) ");
            st.setString(1, Code);
            // Libelle is stored through getChaineWithoutCharSpecial; the read methods here pass it
            // back through getChaineWithCharSpecial.
            st.setString(2, outil.getChaineWithoutCharSpecial(Libelle));
            st.setString(3, Facture);
            st.setString(4, Code);
            rs = st.executeUpdate();
            // Zero inserted rows means the Code already exists, so its Libelle and Facture are
            // updated instead and the result becomes the update's row count.
            if (rs == 0) {
                st_maj = cnx.prepareStatement("UPDATE " + schema(NB) + ".`conditionnement` SET `Libelle`= ?,`Facture`=? WHERE `Code`=?");
                st_maj.setString(1, outil.getChaineWithoutCharSpecial(Libelle));
                st_maj.setString(2, Facture);
                st_maj.setString(3, Code);
                rs = st_maj.executeUpdate();
            }

        } catch (Exception ex) {
            // -1 covers any failure, including one in the update after the guarded insert ran.
            rs = -1;
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (st_maj != null) {
                    st_maj.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return rs;

    }

    /**
     * cette methode sert à affecter un produit à un conditionnement
     * @return le nombre de lignes modifiées, -1 en cas d'erreur
     */
    @Override
    public synchronized int Affecter_Conditionnement(String machine, String CodeProduit, String CodeCon, String NB) throws RemoteException {
        PreparedStatement st = null;
        PreparedStatement st_maj = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            // Same guarded insert keyed on Produit_Code: a product without an assignment gets a
            // new row, otherwise 0 rows are inserted; the packaging code binds first to match the
            // column list.
            st = cnx.prepareStatement("INSERT INTO " + schema(NB) + ".`produit_conditionnement`(`Connditionnement_Code`, `Produit_Code`) select * from  (select ? AS a,? AS b) as tmp where not exists(SELECT `Produit_Code` FROM " + schema(NB) + ".`produit_conditionnement` WHERE `Produit_Code`=?)");
            st.setString(1, CodeCon);
            st.setString(2, CodeProduit);
            st.setString(3, CodeProduit);
            rs = st.executeUpdate();
            // The product already has an assignment, so it is moved to CodeCon instead of
            // receiving a second row.
            if (rs == 0) {
                st_maj = cnx.prepareStatement("UPDATE " + schema(NB) + ".`produit_conditionnement` SET `Connditionnement_Code`=? WHERE `Produit_Code`=?");
                st_maj.setString(1, CodeCon);
                st_maj.setString(2, CodeProduit);
                rs = st_maj.executeUpdate();

            }
        } catch (Exception e) {
            rs = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (st_maj != null) {
                    st_maj.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return rs;
    }

    /**
     * Cette methode affecte plusieur produits à un seul conditionnement
      * @return le nombre de lignes modifiées pour le dernier produit, -1 en cas d'erreur
     */
    @Override
    public synchronized int Affecter_Conditionnement(String machine, List<String> lis, String CodeCon, String NB) throws RemoteException {
        PreparedStatement st = null;
        PreparedStatement st_maj = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("INSERT INTO " + schema(NB) + ".`produit_conditionnement`(`Connditionnement_Code`, `Produit_Code`) select * from  (select ? AS a,? AS b) as tmp where not exists(SELECT `Produit_Code` FROM " + schema(NB) + ".`produit_conditionnement` WHERE `Produit_Code`=?)");
            // Both statements are prepared once and re-bound for each product in the loop.
            st_maj = cnx.prepareStatement("UPDATE " + schema(NB) + ".`produit_conditionnement` SET `Connditionnement_Code`=? WHERE `Produit_Code`=?");

            // rs is overwritten per product, so an empty list returns 0 and the result reflects
            // only the last product; for ["P1","P2"] with P1 new and P2 already assigned, rs is 1
            // after P1 and then P2's update count. A failure sets -1 and skips the remaining
            // products, and no rollback is issued for those already handled.
            for (int i = 0; i < lis.size(); i++) {
                st.setString(1, CodeCon);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                rs = st.executeUpdate();
                if (rs == 0) {
                    st_maj.setString(1, CodeCon);
                    st_maj.setString(2, lis.get(i));
                    rs = st_maj.executeUpdate();

                }
            }
        } catch (Exception e) {
            rs = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (st_maj != null) {
                    st_maj.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return rs;
    }
    
    /**
     * cette methode sert à supprimer un conditionnement et ses affectations aux produits
     * @return le nombre d'affectations supprimées, -1 en cas d'erreur
     */

    @Override
    public synchronized int Supprimer(String machine, String CodeCon, String NB) throws RemoteException {

        PreparedStatement st = null;
        PreparedStatement st_aff = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("DELETE FROM " + schema(NB) + ".`conditionnement` WHERE `Code`=?");
            st.setString(1, CodeCon);
            rs = st.executeUpdate();
            // executeUpdate returns zero or more here, so assignments are deleted even when no
            // packaging row matched CodeCon; rs then holds only the number of assignments removed.
            if (rs >= 0) {
                st_aff = cnx.prepareStatement("DELETE FROM " + schema(NB) + ".`produit_conditionnement` WHERE `Connditionnement_Code`=?");
                st_aff.setString(1, CodeCon);
                rs = st_aff.executeUpdate();
            }

        } catch (Exception ex) {
            rs = -1;
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (st_aff != null) {
                    st_aff.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return rs;
    }
    
    /**
     * cette methode envoi le facteur du conditionnement associe au produit choisi
     * @return le facteur, 1.0 si aucun conditionnement n'est trouvé ou en cas d'erreur
     */
    @Override
    public synchronized double get_Facteur_Condi(String machine,String BD ,String Code_Pr) throws RemoteException {
        PreparedStatement st = null;
        // Default returned when the product has no packaging or the query fails.
        double Facteur=1.0;
        try {
            // The inner join reaches the packaging assigned to the product through
            // Connditionnement_Code; only the first matching row is read below.
            st = stub.getCnx2(machine).prepareStatement("SELECT `Facture` FROM "+schema(BD)+".`conditionnement` as c\n" +
                                            "inner join "+schema(BD)+".`produit_conditionnement` as p on c.`Code`=`Connditionnement_Code`\n" +
                                            "where `Produit_Code`=?");
            st.setString(1, Code_Pr);
            ResultSet set = st.executeQuery();
        if(set.next()){
            Facteur= set.getDouble("Facture");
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

        return Facteur;
    }
}
