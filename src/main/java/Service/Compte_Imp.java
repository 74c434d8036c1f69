/*
 * Serves account records (code and label) and product-to-account links to remote callers over RMI.
 * It reads and writes a database schema chosen on each call, using a connection obtained for a
 * named machine. Every method takes the machine name and the schema name, quotes the schema with
 * quoteIdentifier, and builds its SQL against that schema's compte, produit and four
 * produit_compte link tables. Every method closes its statement in a finally block. Reads return
 * lists, a single record or a flag; writes return row counts. Exceptions go to Rapport_Erreur and
 * are printed, never rethrown to the remote caller.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;
import QuaroRo.Produit;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * All public methods except Get_compte38 are synchronized. Calls through one instance therefore
 * run one at a time, so one call's insert and its follow-up update cannot interleave with another
 * call's. They also share the stub and outil fields safely within this object.
 */
public class Compte_Imp extends UnicastRemoteObject implements Compte_Remote{
    /**
     * Every query gets its JDBC Connection from getCnx2(machine). Methods here close only their
     * statements, never the connection.
     */
    Connexion_Imp stub= new Connexion_Imp();   
    /**
     * Converts labels when they are read and written, and receives every caught exception for
     * reporting.
     */
    Outils.Format outil= new Outils.Format();
    
    /**
     * The constructor is declared because the UnicastRemoteObject superclass constructor exports
     * this object for RMI and can throw RemoteException. The fields are initialized before this
     * empty body runs.
     */
    public Compte_Imp() throws RemoteException {
    }

    /**
     * Wraps a schema name in MySQL backticks and doubles any backtick inside it, so the whole name
     * is read as one identifier: my`db becomes `my``db`. Placeholders cannot stand for
     * identifiers, so names are quoted and concatenated instead. A null name throws
     * NullPointerException, which each caller's catch block absorbs.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Lists accounts whose code starts with a prefix. For compte "6" the pattern is 6%, matching
     * 6, 601 and so on. When compte is exactly "3", codes beginning with 38 are dropped, so 3%
     * returns 31x but not 38x. A null compte fails on equals and yields an empty list.
     */
    @Override
    public synchronized List<Famille> Get_List_Compte(String machine, String db_name, String compte) throws RemoteException {
        List<Famille> resultat = new ArrayList<>();
        PreparedStatement st = null;
        try {
            // The placeholder comes first so the optional NOT LIKE condition can be appended after
            // it. The prefix itself is bound later, after the statement is prepared.
            String req = "? ";
            if (compte.equals("3")) {
                req += "AND Code NOT LIKE '38%' ";
            }
            st = stub.getCnx2(machine).prepareStatement("SELECT `Code`, `Libelle` FROM "
                    + quoteIdentifier(db_name) + ".`compte` where Code like "+ req + " ");
            // The % is appended to the bound value, so "41" becomes "41%". Any % or _ inside
            // compte also acts as a LIKE wildcard.
            st.setString(1, compte + "%");
            ResultSet res = st.executeQuery();
            while (res.next()) {
                Famille obj = new Famille();
                obj.setCode(res.getString("Code"));
                // Labels read from the database pass through getChaineWithCharSpecial. Writes in
                // this class use getChaineWithoutCharSpecial, so reads and writes go through a
                // matching pair of helpers.
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                resultat.add(obj);
            }
        } catch (Exception ex) {
            // If a failure happens mid-iteration, the list is still returned with the rows read
            // before it. A failure before the query returns an empty list.
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    // Closing the statement also closes its open ResultSet under JDBC rules, which
                    // is why the result set is never closed separately.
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
      * Returns every account in the schema's compte table with no filter and no ORDER BY, so row
      * order is whatever the database yields. On error the list holds only what was read before
      * the failure.
      */
     @Override
     public synchronized List<Famille> get_Compte(String machine,String NB)        throws RemoteException{
        List<Famille> resultat = new ArrayList<>();
        Famille obj = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT `Code`, `Libelle` FROM "
                    + quoteIdentifier(NB) + ".`compte`");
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
     * Builds one Produit per result row, carrying its code, its label and the account code from
     * each of the four link tables. A link the product lacks leaves that field null.
     */
    @Override
    public synchronized List<Produit> get_produit_Compte(String machine,String NB)        throws RemoteException{
        List<Produit> l = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            // Left outer joins keep every product even when it has no link rows. When each link
            // table holds at most one row per product, as the Affecter methods arrange, each
            // product appears once. Extra link rows for the same product would repeat it.
            ResultSet res1 = st.executeQuery("SELECT `Code` , `Libelle` , `produit_compte3`.`Compte_Code` , `produit_compte3`.`Produit_Code` , `produit_compte38`.`Compte_Code` , `produit_compte38`.`Produit_Code` , `produit_compte6`.`Compte_Code` , `produit_compte6`.`Produit_Code` , `produit_compte7`.`Compte_Code` , `produit_compte7`.`Produit_Code`\n"
                    + "FROM " + quoteIdentifier(NB) + ".`produit`\n"
                    + "LEFT OUTER JOIN " + quoteIdentifier(NB) + ".`produit_compte3` ON `produit_compte3`.`Produit_Code` = `Code`\n"
                    + "LEFT OUTER JOIN " + quoteIdentifier(NB) + ".`produit_compte38` ON `Code` = `produit_compte38`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + quoteIdentifier(NB) + ".`produit_compte6` ON `Code` = `produit_compte6`.`Produit_Code`\n"
                    + "LEFT OUTER JOIN " + quoteIdentifier(NB) + ".`produit_compte7` ON `Code` = `produit_compte7`.`Produit_Code`");
            while (res1.next()) {
                Produit obj = new Produit();
                obj.setCode(res1.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                // The four Compte_Code columns share one name, so each is read by a
                // table-qualified label to pick the right join. The Produit_Code columns are
                // selected but not read.
                obj.setCodec3(res1.getString("produit_compte3.Compte_Code"));
                obj.setCodec38(res1.getString("produit_compte38.Compte_Code"));
                obj.setCodec6(res1.getString("produit_compte6.Compte_Code"));
                obj.setCodec7(res1.getString("produit_compte7.Compte_Code"));
                l.add(obj);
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
        return l;
    }

    /**
     * Looks up a single account by exact code. Returns null both when no row matches and when the
     * query fails, so callers cannot tell the two apart from the result.
     */
    @Override
    public synchronized Famille get_Compte(String machine,String Code, String NB)
            throws RemoteException {
        Famille obj = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `Code`, `Libelle`"
                    + "FROM " + quoteIdentifier(NB) + ".`compte` WHERE `Code`=?");
            st.setString(1, Code);
            ResultSet resultat = st.executeQuery();
            // Only the first matching row is read; any further rows with the same code are
            // ignored.
            if (resultat.next()) {
                obj = new Famille();
                obj.setCode(resultat.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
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
        return obj;
    }

    /**
     * Saves an account as an upsert. A new code is inserted and returns 1. An existing code keeps
     * its row and has its label replaced, returning the UPDATE count. Any failure returns -1.
     */
    @Override
    public synchronized int Ajouter(String machine,String Code, String Libelle, String NB)
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // inserts only when the code is absent; otherwise the existing row is updated
            st = cnx.prepareStatement("INSERT INTO " + quoteIdentifier(NB) + ".`compte`(`Code`"
                    + ",  `Libelle`) select * from (select ? as a, ?"
                    + " as b) as tmp where not exists "
                    + "(select * from " + quoteIdentifier(NB) + ".`compte` where Code=?)");
            // The code is bound twice: first as the value to insert, then as the key of the NOT
            // EXISTS check. Both uses must match for the existence test to be correct.
            st.setString(1, Code);
            // The label is bound with getChaineWithoutCharSpecial, the counterpart of the
            // conversion applied when labels are read back.
            st.setString(2, outil.getChaineWithoutCharSpecial(Libelle));
            st.setString(3, Code);
            // The derived one-row table yields a row only when the code is absent. So this count
            // is 1 when the code is new and 0 when it already exists, and 0 is the signal to fall
            // through to the update.
            rs = st.executeUpdate();
            if (rs == 0) {
                // The insert statement is closed before st is reassigned, because the finally
                // block closes only the statement st last held.
                st.close();
                st = cnx.prepareStatement("UPDATE "
                        + quoteIdentifier(NB) + ".`compte` SET `Libelle`= ?"
                        + " WHERE `Code`=?");
                st.setString(1, outil.getChaineWithoutCharSpecial(Libelle));
                st.setString(2, Code);
                rs = st.executeUpdate();
            }
        } catch (Exception ex) {
            // Any exception, from either the insert or the update, makes the method return -1.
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

    /**
     * Deletes an account and then every link row that points to it in the four product tables. The
     * return value is the row count of the account delete, or -1 on error.
     */
    @Override
    public synchronized int Supprimer(String machine,String Code, String NB) throws RemoteException {
        PreparedStatement st = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("DELETE FROM "
                    + quoteIdentifier(NB) + ".`compte` WHERE `Code`=?");
            st.setString(1, Code);
            rs = st.executeUpdate();
            // executeUpdate never returns a negative count, so this guard and the three after it
            // pass even when the account delete removed 0 rows. Link rows for that code are then
            // still deleted.
            if (rs >= 0) {
                // Each step closes the previous statement before preparing the next, since finally
                // closes only the last one.
                st.close();
                st = cnx.prepareStatement("DELETE FROM " + quoteIdentifier(NB) + ".`produit_compte3` WHERE `Compte_Code`=?");
                st.setString(1, Code);
                st.executeUpdate();
            }
            if (rs >= 0) {
                st.close();
                st = cnx.prepareStatement("DELETE FROM " + quoteIdentifier(NB) + ".`produit_compte38` WHERE `Compte_Code`=?");
                st.setString(1, Code);
                st.executeUpdate();
            }
            if (rs >= 0) {
                st.close();
                st = cnx.prepareStatement("DELETE FROM " + quoteIdentifier(NB) + ".`produit_compte6` WHERE `Compte_Code`=?");
                st.setString(1, Code);
                st.executeUpdate();
            }
            if (rs >= 0) {
                st.close();
                st = cnx.prepareStatement("DELETE FROM " + quoteIdentifier(NB) + ".`produit_compte7` WHERE `Compte_Code`=?");
                st.setString(1, Code);
                st.executeUpdate();
            }
        } catch (Exception ex) {
            // A failure in any of the link deletes also returns -1, even if the account row was
            // already removed. No rollback is issued here.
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

    /**
     * Links one product to an account in produit_compte3. The pair is inserted when the product
     * has no row there; otherwise the existing row is repointed to CodeCompte. Through this method
     * a product keeps a single row in that table, and it returns 1 after an insert or the UPDATE
     * count otherwise.
     */
    @Override
    public synchronized int Affecter_Compte3(String machine,String Codeproduit, String CodeCompte, String NB) 
            throws RemoteException {
        PreparedStatement st = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("INSERT INTO " + quoteIdentifier(NB) + ".`produit_compte3`(`Compte_Code`"
                    + ", `Produit_Code`) select * from  (select ? as a, ?"
                    + " as b)  as tmp where not exists (select * from "
                    + quoteIdentifier(NB) + ".`produit_compte3` where `Produit_Code`=?)");
            // The bind order follows the insert column list, Compte_Code then Produit_Code; the
            // third value is the product code for the NOT EXISTS check. Swapping the first two
            // would store the codes in the wrong columns.
            st.setString(1, CodeCompte);
            st.setString(2, Codeproduit);
            st.setString(3, Codeproduit);
            rs = st.executeUpdate();
            // A count of 0 means the product already had a link row, so that row is updated
            // instead of adding a duplicate.
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + quoteIdentifier(NB) + ".`produit_compte3` SET `Compte_Code`=?"
                        + " WHERE `Produit_Code`=?");
                st.setString(1, CodeCompte);
                st.setString(2, Codeproduit);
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

    /**
     * Performs the same insert-or-repoint as Affecter_Compte3, but on produit_compte38. It returns
     * 1 after an insert, the UPDATE count after a repoint, and -1 on any exception.
     */
    @Override
    public synchronized int Affecter_Compte38(String machine,String Codeproduit, String CodeCompte, String NB)
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("INSERT INTO "
                    + quoteIdentifier(NB) + ".`produit_compte38`(`Compte_Code`"
                    + ", `Produit_Code`) select * from "
                    + "(select ? as a, ? as b) as tmp where not exists"
                    + "(select * from " + quoteIdentifier(NB) + ".`produit_compte38` where `Produit_Code`=?)");
            st.setString(1, CodeCompte);
            st.setString(2, Codeproduit);
            st.setString(3, Codeproduit);
            rs = st.executeUpdate();
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + quoteIdentifier(NB) + ".`produit_compte38` SET `Compte_Code`=?"
                        + " WHERE `Produit_Code`=?");
                st.setString(1, CodeCompte);
                st.setString(2, Codeproduit);
                rs = st.executeUpdate();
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
        }
        return rs;
    }

    /**
     * Performs the same insert-or-repoint on produit_compte6. It returns 1 for a new link, the
     * UPDATE count for an existing one, and -1 on error.
     */
    @Override
    public synchronized int Affecter_Compte6(String machine,String Codeproduit, String CodeCompte, String NB)
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("INSERT INTO " + quoteIdentifier(NB) + ".`produit_compte6`(`Compte_Code`"
                    + ", `Produit_Code`) select * from (select ? as a, ? as b) as tmp where not exists"
                    + " (select * from " + quoteIdentifier(NB) + ".`produit_compte6` where `Produit_Code`=?)");
            st.setString(1, CodeCompte);
            st.setString(2, Codeproduit);
            st.setString(3, Codeproduit);
            rs = st.executeUpdate();
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + quoteIdentifier(NB) + ".`produit_compte6` SET `Compte_Code`=?"
                        + " WHERE `Produit_Code`=?");
                st.setString(1, CodeCompte);
                st.setString(2, Codeproduit);
                rs = st.executeUpdate();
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
        }
        return rs;
    }

    /**
     * Performs the same insert-or-repoint on produit_compte7. Its NOT EXISTS subquery selects
     * Produit_Code instead of *, which makes no difference, because EXISTS only tests whether any
     * row matches.
     */
    @Override
    public synchronized int Affecter_Compte7(String machine,String Codeproduit, String CodeCompte, String NB)
            throws RemoteException {
        PreparedStatement st = null;
        int rs = 0;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("INSERT INTO " + quoteIdentifier(NB) + ".`produit_compte7`(`Compte_Code`"
                    + ", `Produit_Code`) select * from (select ? as a, ? as b) as tmp where not exists"
                    + "(select Produit_Code from " + quoteIdentifier(NB) + ".`produit_compte7` where `Produit_Code`=?)");
            st.setString(1, CodeCompte);
            st.setString(2, Codeproduit);
            st.setString(3, Codeproduit);
            rs = st.executeUpdate();
            if (rs == 0) {
                st.close();
                st = cnx.prepareStatement("UPDATE " + quoteIdentifier(NB) + ".`produit_compte7` SET `Compte_Code`=?"
                        + " WHERE `Produit_Code`=?");
                st.setString(1, CodeCompte);
                st.setString(2, Codeproduit);
                rs = st.executeUpdate();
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
        }
        return rs;
    }

    /**
     * Applies the single-product insert-or-repoint to every code in lis, all with the same
     * account. rs holds only the last product's count, so three products return 1 or the last
     * UPDATE count, not 3. An empty list prepares no statement and returns 0.
     */
    @Override
    public synchronized int Affecter_Compte3(String machine,List<String> lis, String CodeCompte, String NB) 
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // The loop stops at the first failing product. No commit or rollback is issued here,
            // so products handled before the failure stay as the connection's own transaction mode
            // leaves them.
            for (int i = 0; i < lis.size(); i++) {
                // The statement left from the previous iteration, whether insert or update, is
                // closed before a new one is prepared. The last statement is closed in finally.
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("INSERT INTO "
                        + quoteIdentifier(NB) + ".`produit_compte3`(`Compte_Code`, `Produit_Code`) select * from "
                        + " (select ? as a, ? as b)  as tmp where not exists"
                        + " (select * from " + quoteIdentifier(NB) + ".`produit_compte3`"
                        + " where `Produit_Code`=?)");
                st.setString(1, CodeCompte);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                // The per-product test works as in the single version: 0 means the product already
                // has a link row and is updated instead.
                rs = st.executeUpdate();
                if (rs == 0) {
                    st.close();
                    st = cnx.prepareStatement("UPDATE "
                            + quoteIdentifier(NB) + ".`produit_compte3` SET `Compte_Code`=?"
                            + " WHERE `Produit_Code`=?");
                    st.setString(1, CodeCompte);
                    st.setString(2, lis.get(i));
                    rs = st.executeUpdate();
                }
            }
        } catch (Exception e) {
            // Errors are reported and rs is set to -1.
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
        }
        return rs;
    }

    /**
     * This is the list form of Affecter_Compte38. Every product in lis is linked to CodeCompte in
     * produit_compte38 by insert or repoint. rs reports only the last product, and the first
     * exception returns -1.
     */
    @Override
    public synchronized int Affecter_Compte38(String machine,List<String> lis, String CodeCompte, String NB)
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            for (int i = 0; i < lis.size(); i++) {
                if (st != null) {
                    st.close();
                }
                // The statement is re-prepared on each iteration even though its SQL is the same,
                // since only the bound values change between products.
                st = cnx.prepareStatement("INSERT INTO " + quoteIdentifier(NB)
                        + ".`produit_compte38`(`Compte_Code`, `Produit_Code`)"
                        + " select * from (select ? as a, ? as b) as tmp where not exists"
                        + "(select * from " + quoteIdentifier(NB) + ".`produit_compte38`"
                        + " where `Produit_Code`=?)");
                st.setString(1, CodeCompte);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                rs = st.executeUpdate();
                if (rs == 0) {
                    st.close();
                    st = cnx.prepareStatement("UPDATE "
                            + quoteIdentifier(NB) + ".`produit_compte38` SET `Compte_Code`=?"
                            + " WHERE `Produit_Code`=?");
                    st.setString(1, CodeCompte);
                    st.setString(2, lis.get(i));
                    rs = st.executeUpdate();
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
        }
        return rs;
    }

    /**
     * This is the list form of Affecter_Compte6. It follows the same loop and the same return
     * rules as the produit_compte3 version, applied to produit_compte6.
     */
    @Override
    public synchronized int Affecter_Compte6(String machine,List<String> lis, String CodeCompte, String NB)
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            for (int i = 0; i < lis.size(); i++) {
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("INSERT INTO " + quoteIdentifier(NB)
                        + ".`produit_compte6`(`Compte_Code`, `Produit_Code`)"
                        + " select * from (select ? as a, ? as b) as tmp where not exists"
                        + " (select * from " + quoteIdentifier(NB) + ".`produit_compte6` where "
                        + "`Produit_Code`=?)");
                st.setString(1, CodeCompte);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                rs = st.executeUpdate();
                // An existing link for this product is repointed instead of duplicated, which
                // keeps one produit_compte6 row per product.
                if (rs == 0) {
                    st.close();
                    st = cnx.prepareStatement("UPDATE " + quoteIdentifier(NB)
                            + ".`produit_compte6` SET `Compte_Code`=?"
                            + " WHERE `Produit_Code`=?");
                    st.setString(1, CodeCompte);
                    st.setString(2, lis.get(i));
                    rs = st.executeUpdate();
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
        }
        return rs;
    }

    /**
     * This is the list form of Affecter_Compte7. It follows the same loop and return rules, on
     * produit_compte7.
     */
    @Override
    public synchronized int Affecter_Compte7(String machine,List<String> lis, String CodeCompte, String NB)
            throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            for (int i = 0; i < lis.size(); i++) {
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("INSERT INTO "
                        + quoteIdentifier(NB) + ".`produit_compte7`(`Compte_Code`, `Produit_Code`)"
                        + " select * from (select ? as a, ? as b) as tmp where not exists"
                        + "(select Produit_Code from " + quoteIdentifier(NB) + ".`produit_compte7` where `Produit_Code`=?)");
                st.setString(1, CodeCompte);
                st.setString(2, lis.get(i));
                st.setString(3, lis.get(i));
                rs = st.executeUpdate();
                // A count of 0 means a row for this product already exists, so it is updated to
                // the new account.
                if (rs == 0) {
                    st.close();
                    st = cnx.prepareStatement("UPDATE "
                            + quoteIdentifier(NB) + ".`produit_compte7` SET `Compte_Code`=?"
                            + " WHERE `Produit_Code`=?");
                    st.setString(1, CodeCompte);
                    st.setString(2, lis.get(i));
                    rs = st.executeUpdate();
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
        }
        return rs;
    }

    /**
     * Reports whether produit_compte38 holds at least one row. It returns false both for an empty
     * table and for any error, and it is not synchronized, unlike the other methods.
     */
    @Override
    public boolean Get_compte38(String machine,  String NB) throws RemoteException {
        Statement st = null;
        boolean trouv = false;
        try {
            st = stub.getCnx2(machine).createStatement();
            // All rows are selected but only the first is checked. The rest are discarded when the
            // statement closes.
            ResultSet rs = st.executeQuery("SELECT * FROM " + quoteIdentifier(NB) + ".`produit_compte38` ");
            if (rs.next()) {
                trouv = true;
            } else {
                trouv = false;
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
        return trouv;
    }
}
