/*
 * Serves remote RMI callers with search, lookup, listing, deletion and insert-or-update of rows in
 * the client__2 table, in a database whose name NB is spliced into each query. Each query runs on
 * the connection that Connexion_Imp returns for the given machine. Ajouter stores Raison through
 * getChaineWithoutCharSpecial, and every read converts it back with getChaineWithCharSpecial.
 * Every method is synchronized on the instance, so remote calls on one object run one at a time
 * and share the stub and outil fields. Errors are passed to Rapport_Erreur and printed, then
 * turned into a partial list, null or -1 instead of being thrown.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Client__2;
import QuaroRo.Famille;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Client__2_Imp extends UnicastRemoteObject implements Client__2_Remote {

    /**
     * Supplies a connection per machine name through getCnx2; it is shared by all methods of this
     * instance.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Helper used for special-character conversion of Raison and for error reporting.
     */
    Format outil = new Format();

    public Client__2_Imp() throws RemoteException {

    }

    @Override
    public synchronized List<Client__2> SearchCode_Or_Raison(String machine, String Mot, String NB) throws RemoteException {
        List<Client__2> ResultaList = new ArrayList<Client__2>();
        Client__2 obj = null;
        PreparedStatement st = null;
        try {
            String sql = "";
            sql = "SELECT * FROM " + NB + ".`client__2` where `Raison` LIKE ? OR `code` LIKE ? LIMIT 0 , 50";
            st = stub.getCnx2(machine).prepareStatement(sql);
            // Mot is converted with the same method Ajouter applies before storing Raison, so the
            // term is compared in the stored form; the code pattern on the next line uses Mot
            // unchanged.
            st.setString(1, "%" + outil.getChaineWithoutCharSpecial(Mot) + "%");
            st.setString(2, "%" + Mot + "%");
            ResultSet res1 = st.executeQuery();
            while (res1.next()) {
                obj = new Client__2();
                obj.setCode(res1.getString("code"));
                // Converts Raison back from its stored form before handing it to the caller.
                obj.setRaison(outil.getChaineWithCharSpecial(res1.getString("Raison")));
                ResultaList.add(obj);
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

    @Override
    public synchronized Client__2 get_Client__2(String machine, String Code, String NB) throws RemoteException {
        Client__2 fami = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `code`, `Raison` FROM " + NB + ".`Client__2` WHERE `Code`=?");
            st.setString(1, Code);
            ResultSet resultat = st.executeQuery();
            if (resultat.next()) {
                fami = new Client__2();
                // Code is taken from the argument, not from the row, so the returned value keeps
                // the caller's spelling.
                fami.setCode(Code);
                fami.setRaison(outil.getChaineWithCharSpecial(resultat.getString("Raison")));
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
    public synchronized List<Famille> get_Client__2(String machine, String NB) throws RemoteException {
        List<Famille> resultat = new ArrayList<Famille>();
        Famille obj = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `code`, `Raison` FROM " + NB + ".`Client__2` ");
            ResultSet res = st.executeQuery();
            while (res.next()) {
                obj = new Famille();
                // The label "Code" reads the `code` column because JDBC treats column labels
                // case-insensitively.
                obj.setCode(res.getString("Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Raison")));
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
    public synchronized int Supprimer(String machine, String CodeCL, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            st = cnx.prepareStatement("SELECT code_cl_2 FROM " + NB + ".`entete_mvts` WHERE `code_cl_2` = ? ");
            st.setString(1, CodeCL);
            ResultSet rss = st.executeQuery();
            // the client is only deleted when no movement refers to it
            if (!rss.next()) {
                // Closes the lookup statement before st is reassigned, because the finally block
                // only closes the statement st points to last.
                st.close();
                st = cnx.prepareStatement("DELETE FROM " + NB + ".`Client__2` WHERE `Code`=?");
                st.setString(1, CodeCL);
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
    public synchronized int Ajouter(String machine, Client__2 obj, String NB) throws RemoteException {
        int rs = 0;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // The INSERT ... SELECT adds the one-row derived table only when no row has the code,
            // so an existing code inserts 0 rows instead of raising a duplicate error; the code is
            // bound twice, as the value and in the NOT EXISTS check.
            st = cnx.prepareStatement("INSERT INTO " + NB + ".`client__2`(`code`, `Raison`)  select *from "
                    + " (select ? as code , ? as raison ) as tmp "
                    + "where not exists (select * from  " + NB + ".`client__2`  where  `Code`=? )");
            st.setString(1, obj.getCode());
            st.setString(2, outil.getChaineWithoutCharSpecial(obj.getRaison()));
            st.setString(3, obj.getCode());
            rs = st.executeUpdate();
            // nothing inserted: the client already exists, so update it instead
            if (rs == 0) {
                // Closes the INSERT statement before st is reused for the UPDATE.
                st.close();
                st = cnx.prepareStatement("UPDATE " + NB + ".`client__2` SET `Raison`= ? WHERE `Code`=?");
                st.setString(1, outil.getChaineWithoutCharSpecial(obj.getRaison()));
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

}
