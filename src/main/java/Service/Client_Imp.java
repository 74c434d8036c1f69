/*
 * Serves client records over RMI. Each method takes a machine name, used to get a JDBC connection
 * from stub, and a database name, which is validated and then written into the SQL as the schema
 * prefix. Reads turn client rows into Client objects (for one client, joined with collaborator,
 * type and account data), or into Famille objects used as code and label pairs for search lists.
 * Ajouter inserts or updates a client and then writes its type and third-party code, while
 * Supprimer refuses to delete a client that has exit movements. Errors are reported and swallowed,
 * so callers get empty lists, null or negative codes instead of exceptions.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.Famille;
import QuaroRo.Type;
import QuaroRo.TypeClient;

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
 * Every public method is synchronized on this one exported instance, so remote calls run one at a
 * time and share stub and outil.
 */
public class Client_Imp extends UnicastRemoteObject implements Client_Remote {

    /**
     * Supplies a connection per machine name through getCnx2. This class never closes those
     * connections, only the statements built on them.
     */
    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    /**
     * The UnicastRemoteObject constructor exports the object, which is why construction can throw
     * RemoteException.
     */
    public Client_Imp() throws RemoteException {
        super();
    }

    /**
     * Recherche des clients par raison sociale ou par code (50 au plus).
     * bol : le mot peut se trouver n'importe ou dans le champ, sinon en debut
     * de champ. nom table : nom table client.
     */
    @Override
    public synchronized List<Famille> SearchCode_Or_Raison(String machine, String Mot, String NB, boolean bol) throws RemoteException {
        List<Famille> ResultaList = new ArrayList();
        Famille obj = null;
        PreparedStatement st = null;
        try {
            // NB is checked before any connection is fetched, because it is spliced into the SQL
            // text rather than bound. An invalid name throws, and the catch below then returns an
            // empty list.
            verifierNomBase(NB);
            Connection cnx = stub.getCnx2(machine);
            // There is no ORDER BY, so LIMIT 0 , 50 keeps the first 50 matches in whatever order
            // the database returns them.
            String sql = "SELECT Client_Code, Raison ,Code_f FROM " + NB + ".`client` where `Raison` LIKE ?"
                    + " OR `Client_Code` LIKE ? LIMIT 0 , 50";
            // With bol false the patterns anchor only at the start: Mot "AB" gives "AB%". With bol
            // true the leading % makes it "%AB%", which matches anywhere.
            String debut = "";
            if (bol == true) {
                debut = "%";
            }
            st = cnx.prepareStatement(sql);
            // The name pattern uses the getChaineWithoutCharSpecial form, the same conversion
            // Ajouter applies before storing Raison. The code pattern uses Mot as given.
            st.setString(1, debut + outil.getChaineWithoutCharSpecial(Mot) + "%");
            st.setString(2, debut + Mot + "%");
            ResultSet res = st.executeQuery();
            while (res.next()) {
                obj = new Famille();
                obj.setCode(res.getString("Client_Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(res.getString("Raison")));
                // Famille carries the client code, the name converted back with
                // getChaineWithCharSpecial, and Code_f in its magasin_code slot.
                obj.setMagasin_code(res.getString("Code_f"));
                ResultaList.add(obj);
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            // Only the statement is closed. Under JDBC rules, closing a statement also closes its
            // current result set.
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        // The list is never null. It is empty when nothing matched or when the query failed before
        // the first row.
        return ResultaList;
    }

    /**
     * nom table : nom table client.
     */
    @Override
    public synchronized List<Client> Affichage_Liste_Client(String machine, String NB) throws RemoteException {
        List<Client> l = new ArrayList();
        Statement st = null;
        try {
            verifierNomBase(NB);
            st = stub.getCnx2(machine).createStatement();
            // There is no limit here, so every client row is loaded. The column mapping matches
            // Search, except that Code_F and Code_tiers are not read and stay unset.
            ResultSet res = st.executeQuery("SELECT * FROM " + NB + ".`client`");
            while (res.next()) {
                Client obj = new Client();
                obj.setCode(res.getString("Client_Code"));
                // Free-text columns pass through getChaineWithCharSpecial. Raison_AR, Adresse_AR,
                // phone, fax and the identifier numbers are returned as stored.
                obj.setRaison(outil.getChaineWithCharSpecial(res.getString("Raison")));
                obj.setRaison_AR(res.getString("Raison_AR"));
                obj.setDesc(outil.getChaineWithCharSpecial(res.getString("Description")));
                obj.setAdress(outil.getChaineWithCharSpecial(res.getString("Adresse")));
                obj.setAdresse_AR(res.getString("Adresse_AR"));
                obj.setTel(res.getString("Telephone"));
                obj.setFax(res.getString("Fax"));
                obj.setEmail(outil.getChaineWithCharSpecial(res.getString("Email")));
                obj.setWillaya(outil.getChaineWithCharSpecial(res.getString("Wilaya")));
                obj.setIden(res.getString("Iden_Fic"));
                obj.setArt(res.getString("Art_imp"));
                obj.setReg(outil.getChaineWithCharSpecial(res.getString("Reg_Com")));
                obj.setNis(res.getString("Nis"));
                obj.setCp(res.getString("C_Prix"));
                obj.setPrix(res.getDouble("Prix"));
                obj.setRemise(outil.getChaineWithCharSpecial(res.getString("Remise")));
                obj.setAsb(res.getDouble("An_Solde_Bl"));
                obj.setAsf(res.getDouble("An_Solde_F"));
                obj.setTva(res.getBoolean("TVA"));
                obj.setPCF(res.getDouble("Plafond_Credit_F"));
                obj.setPCB(res.getDouble("Plafond_Credit_BL"));
                obj.setSF(res.getDouble("Solde_FC"));
                obj.setSB(res.getDouble("Solde_BL"));
                obj.setDl(res.getDouble("Delais"));
                obj.setBlocage(res.getBoolean("blocage"));
                obj.setActivite(outil.getChaineWithCharSpecial(res.getString("activite")));
                obj.setMemo(outil.getChaineWithCharSpecial(res.getString("memo")));
                obj.setPossibiliteDeModifierLibelle(res.getBoolean("possibiliteDeModifierLibelle"));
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
     * nom table : nom table client, type_client, entete_mvts. Insere le client
     * s'il n'existe pas, sinon met a jour sa fiche (les soldes sont recalcules
     * avec les nouveaux anciens soldes), puis enregistre son type s'il existe
     * et le code tiers de ses mouvements de sortie. Renvoie -1 en cas d'erreur.
     * Les valeurs sont passees sous la forme texte qu'elles auraient dans la
     * requete (null devient "null").
     */
    @Override
    public synchronized int Ajouter(String machine, Client client, String NB) throws RemoteException {
        // Holds the row count of the last statement run. On success the value returned is the
        // count from the entete_mvts update; after any error it is -1.
        int rs = 0;
        PreparedStatement st = null;
        try {
            verifierNomBase(NB);
            Connection cnx = stub.getCnx2(machine);

            // INSERT ... SELECT from a one-row derived table, guarded by NOT EXISTS, inserts only
            // when no row has this Client_Code, so it yields 1 on insert and 0 when the client
            // already exists. Values bind by position against the column list, so the aliases are
            // irrelevant, but the 31 placeholders must follow the column order. Placeholder 32 is
            // the code for the existence test.
            String sql = "INSERT INTO " + NB + ".`client`(`Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`,"
                    + " `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`,"
                    + " `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, Code_F "
                    + ", blocage "
                    + ", `Code_tiers`"
                    + ", activite "
                    + ", memo "
                    + ", possibiliteDeModifierLibelle "
                    + " )"
                    + " select * from (select ? as a,"
                    + " ? as b,"
                    + " ? as c,"
                    + " ? as d,"
                    + " ?,"
                    + " ? as e,"
                    + " ? as f,"
                    + " ? as j, ? as h,"
                    + " ? as I,"
                    + " ? as K,"
                    + " ? as L,"
                    + " ? as M,"
                    + " ? as prix,"
                    + " ? as remise,"
                    + " ? as asb,"
                    + " ? as asf,"
                    + " ? as tva,"
                    + " ? as pcb,"
                    + " ? as pcf,"
                    + " ? as dl,"
                    + " ? as sb,"
                    + " ? as sf,"
                    + " ? AS rar,"
                    + " ? AS aar ,"
                    + " ? AS code_f,"
                    + " ? as bloc ,"
                    + " ? as code_t ,"
                    + " ? as act ,"
                    + " ? as memo  ,"
                    + " ? as possibiliteDeModifierLibelle "
                    + ") as tmp where not exists (select * from " + NB + ".`client` where Client_Code=?)";
            st = cnx.prepareStatement(sql);
            st.setString(1, String.valueOf(client.getCode()));
            st.setString(2, String.valueOf(outil.getChaineWithoutCharSpecial(client.getRaison())));
            st.setString(3, String.valueOf(outil.getChaineWithoutCharSpecial(client.getDesc())));
            st.setString(4, String.valueOf(outil.getChaineWithoutCharSpecial(client.getAdress())));
            // A null phone is sent as an empty string here, while the other plain fields go
            // through String.valueOf.
            st.setString(5, client.getTel() != null ? client.getTel() : "");
            st.setString(6, String.valueOf(client.getFax()));
            st.setString(7, String.valueOf(outil.getChaineWithoutCharSpecial(client.getEmail())));
            st.setString(8, String.valueOf(outil.getChaineWithoutCharSpecial(client.getWillaya())));
            st.setString(9, String.valueOf(client.getIden()));
            st.setString(10, String.valueOf(client.getArt()));
            st.setString(11, String.valueOf(outil.getChaineWithoutCharSpecial(client.getReg())));
            st.setString(12, String.valueOf(client.getNis()));
            st.setString(13, String.valueOf(client.getCp()));
            st.setString(14, String.valueOf(client.getPrix()));
            st.setString(15, String.valueOf(outil.getChaineWithoutCharSpecial(client.getRemise())));
            st.setString(16, String.valueOf(client.getAsb()));
            st.setString(17, String.valueOf(client.getAsf()));
            // Booleans are bound as booleans. Prix, the balances, the credit ceilings and Delais
            // are sent as their String.valueOf text, and the database converts them.
            st.setBoolean(18, client.isTva());
            st.setString(19, String.valueOf(client.getPCF()));
            st.setString(20, String.valueOf(client.getPCB()));
            st.setString(21, String.valueOf(client.getDl()));
            st.setString(22, String.valueOf(client.getSB()));
            st.setString(23, String.valueOf(client.getSF()));
            st.setString(24, String.valueOf(client.getRaison_AR()));
            st.setString(25, String.valueOf(client.getAdresse_AR()));
            st.setString(26, String.valueOf(client.getCode_F()));
            st.setBoolean(27, client.isBlocage());
            st.setString(28, String.valueOf(client.getCode_tiers()));
            st.setString(29, String.valueOf(outil.getChaineWithoutCharSpecial(client.getActivite())));
            st.setString(30, String.valueOf(outil.getChaineWithoutCharSpecial(client.getMemo())));
            st.setBoolean(31, client.isPossibiliteDeModifierLibelle());
            // The same code again, used only by the NOT EXISTS test.
            st.setString(32, String.valueOf(client.getCode()));
            rs = st.executeUpdate();
            // Zero rows inserted means the code already exists, so the existing row is updated
            // instead.
            if (rs == 0) {
                // MySQL applies single-table SET assignments left to right, each using values
                // already updated, and this statement relies on that. Solde_BL first drops the old
                // An_Solde_Bl, An_Solde_Bl then takes the new value, and Solde_BL finally adds it
                // back. For Solde_BL 500, old An_Solde_Bl 100 and new 150: 500 - 100 = 400, then
                // 400 + 150 = 550. Moving the An_Solde assignments ahead of the subtractions would
                // cancel the change. Solde_FC follows the same steps with An_Solde_F.
                sql = "UPDATE " + NB + ".`client` SET `Raison`=? "
                        + ",`Description`=?,`Adresse`=?"
                        + ",`Telephone`=?,`Fax`=?"
                        + ",`Email`=?,`Wilaya`=?"
                        + ",`Iden_Fic`=?,`Art_imp`=?,`Reg_Com`=?"
                        + ",`Nis`=?"
                        + ",`C_Prix`=?,`Prix`=?"
                        + ",`Remise`=?,"
                        + "`Solde_BL` =  `Solde_BL`  -  `An_Solde_Bl` , "
                        + "  `Solde_FC` = `Solde_FC` -  `An_Solde_F`, `An_Solde_Bl`=?"
                        + ",`An_Solde_F`=?,"
                        + "`TVA`=?,`Plafond_Credit_F`=?"
                        + ",`Plafond_Credit_BL`=?"
                        + ",`Delais`=?"
                        + ",`Solde_BL`= `Solde_BL` + `An_Solde_Bl`  "
                        + ",`Solde_FC`= `Solde_FC` +`An_Solde_F`, "
                        + "Raison_AR = ?, "
                        + "Adresse_AR = ? , "
                        + "Code_F = ? "
                        + " , "
                        + " blocage = ? "
                        + " ,  `Code_tiers` = ? , activite =? "
                        + " ,  memo = ? "
                        + "  ,  possibiliteDeModifierLibelle =  ? "
                        + "WHERE `Client_Code`=?";
                // The insert statement is closed before st is reassigned, so the finally block
                // only has to close whichever statement is current.
                st.close();
                st = cnx.prepareStatement(sql);
                // The 29 placeholders follow the SET order and end with the code for the WHERE
                // clause. Client_Code itself is never changed.
                st.setString(1, String.valueOf(outil.getChaineWithoutCharSpecial(client.getRaison())));
                st.setString(2, String.valueOf(outil.getChaineWithoutCharSpecial(client.getDesc())));
                st.setString(3, String.valueOf(outil.getChaineWithoutCharSpecial(client.getAdress())));
                st.setString(4, String.valueOf(client.getTel()));
                st.setString(5, String.valueOf(client.getFax()));
                st.setString(6, String.valueOf(outil.getChaineWithoutCharSpecial(client.getEmail())));
                st.setString(7, String.valueOf(outil.getChaineWithoutCharSpecial(client.getWillaya())));
                st.setString(8, String.valueOf(client.getIden()));
                st.setString(9, String.valueOf(client.getArt()));
                st.setString(10, String.valueOf(outil.getChaineWithoutCharSpecial(client.getReg())));
                st.setString(11, String.valueOf(client.getNis()));
                st.setString(12, String.valueOf(client.getCp()));
                st.setString(13, String.valueOf(client.getPrix()));
                st.setString(14, String.valueOf(outil.getChaineWithoutCharSpecial(client.getRemise())));
                st.setString(15, String.valueOf(client.getAsb()));
                st.setString(16, String.valueOf(client.getAsf()));
                st.setBoolean(17, client.isTva());
                st.setString(18, String.valueOf(client.getPCF()));
                st.setString(19, String.valueOf(client.getPCB()));
                st.setString(20, String.valueOf(client.getDl()));
                st.setString(21, String.valueOf(client.getRaison_AR()));
                st.setString(22, String.valueOf(client.getAdresse_AR()));
                st.setString(23, String.valueOf(client.getCode_F()));
                st.setBoolean(24, client.isBlocage());
                st.setString(25, String.valueOf(client.getCode_tiers()));
                st.setString(26, String.valueOf(outil.getChaineWithoutCharSpecial(client.getActivite())));
                st.setString(27, String.valueOf(outil.getChaineWithoutCharSpecial(client.getMemo())));
                st.setBoolean(28, client.isPossibiliteDeModifierLibelle());
                st.setString(29, String.valueOf(client.getCode()));
                rs = st.executeUpdate();
            }
            // This branch is reached after both the insert path and the update path, since row
            // counts are zero or more.
            if (rs >= 0) {
                // The type link is written only when the client carries a TypeClient. Its client
                // code comes from that TypeClient, not from client.getCode().
                if (client.getTypeClient() != null) {
                    st.close();
                    // If the insert hits a primary or unique key, ON DUPLICATE KEY UPDATE replaces
                    // Code_Type on the existing row instead.
                    st = cnx.prepareStatement("INSERT INTO " + NB + ".`type_client`(`Code_Client`, `Code_Type`) "
                            + "SELECT * FROM(SELECT   ? as c_client,"
                            + "? as c_type )AS tmp "
                            + "ON DUPLICATE KEY UPDATE Code_Type = ? ");
                    st.setString(1, String.valueOf(client.getTypeClient().getCodeClient()));
                    st.setString(2, String.valueOf(client.getTypeClient().getCodeType()));
                    // The type code is bound twice: once as the inserted value and once for the
                    // duplicate-key update.
                    st.setString(3, String.valueOf(client.getTypeClient().getCodeType()));
                    st.executeUpdate();
                }
                st.close();
                // Copies the client's Code_tiers onto every exit movement (Type_mvt 'S') recorded
                // under this client code. Its row count becomes the method's result, so a client
                // with no such movements returns 0 even after a successful save.
                st = cnx.prepareStatement(" update " + NB + ". entete_mvts  "
                        + "set  code_tiers =? "
                        + "where code_fc =? and  Type_mvt ='S'");
                st.setString(1, String.valueOf(client.getCode_tiers()));
                st.setString(2, String.valueOf(client.getCode()));
                rs = st.executeUpdate();
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            rs = -1;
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
        return rs;
    }

    /**
     * nom table : nom table entete_mvts, client, collaborateur_client. Renvoie
     * -2 si le client a des mouvements de sortie, -1 en cas d'erreur.
     */
    @Override
    public synchronized int Supprimer(String machine, String code, String NB) throws RemoteException {
        // Starts at 1 but is overwritten by each delete. On success the value returned is the
        // number of collaborator links removed, so 0 is possible even after the client row is
        // gone.
        int rs = 1;
        PreparedStatement st = null;
        try {
            verifierNomBase(NB);
            Connection cnx = stub.getCnx2(machine);
            // A single exit movement that references the code is enough to block the delete.
            st = cnx.prepareStatement("SELECT Code_FC FROM " + NB + ".`entete_mvts` WHERE `Code_FC` = ? AND `Type_mvt` = 'S' ");
            st.setString(1, String.valueOf(code));
            ResultSet set = st.executeQuery();
            if (set.next()) {
                // Returning from inside try still runs finally, which closes the statement of this
                // check.
                return -2;
            }

            st.close();
            // Deleting an unknown code affects 0 rows and still goes on to remove that code's
            // collaborator links.
            st = cnx.prepareStatement("DELETE FROM " + NB + ".`client` WHERE `Client_Code`=?");
            st.setString(1, String.valueOf(code));
            rs = st.executeUpdate();
            if (rs >= 0) {
                st.close();
                st = cnx.prepareStatement("DELETE FROM " + NB + ".`collaborateur_client` WHERE `Client_Code`=?");
                st.setString(1, String.valueOf(code));
                rs = st.executeUpdate();

            } else {
                rs = -1;
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            rs = -1;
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
        return rs;
    }

    /**
     * nom table : nom table client, collaborateur_client, type_client, type.
     * Renvoie le client avec son collaborateur (sans code s'il n'en a pas) et
     * son type avec le compte client, ou null si le client n'existe pas.
     */
    @Override
    public synchronized Client Affichage_Client(String machine, String Code, String NB) throws RemoteException {
        Client obj = null;
        PreparedStatement st = null;
        try {
            verifierNomBase(NB);
            // The inner query left-joins the client to its collaborator link, and the outer one
            // joins the type and that type's account. IFNULL turns a missing type or account into
            // '', while a missing collaborator stays null. Only the first row is read, so if the
            // joins give several rows for one code, the rest are ignored.
            st = stub.getCnx2(machine).prepareStatement("SELECT tmp1.*, IFNULL(tmp2.Code_Type, '') AS c_type, "
                    + "IFNULL(compte_c, '') as compte_c "
                    + "FROM(SELECT `client`.`Client_Code`,`Raison`, `Description`, `Adresse`, `Telephone`, `Fax`,"
                    + " `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`,"
                    + "`Prix`, `Remise`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`,"
                    + " `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`"
                    + ", Code_F "
                    + ", blocage "
                    + ", Code_tiers "
                    + ",`Collaborateur_Code` "
                    + " , activite  "
                    + ", memo  "
                    + ", possibiliteDeModifierLibelle FROM " + NB
                    + ".`client` LEFT OUTER JOIN " + NB + ".`collaborateur_client` ON `client`.`Client_Code`= `collaborateur_client`."
                    + "`Client_Code`  WHERE `client`.`Client_Code`=?) AS tmp1 "
                    + "LEFT OUTER JOIN (SELECT `Code_Client`, `Code_Type` FROM " + NB
                    + ".`type_client`) AS tmp2 ON tmp1.Client_Code = tmp2."
                    + "Code_Client LEFT OUTER JOIN (SELECT `Code_Type`, `Libelle`, `Compte_c` FROM " + NB + ".`type`) AS tmp3 "
                    + "ON tmp2.Code_Type = tmp3.Code_Type  ");
            // String.valueOf turns a null Code into the text "null", which matches only a client
            // stored under that code.
            st.setString(1, String.valueOf(Code));
            ResultSet res = st.executeQuery();
            if (res.next()) {
                obj = new Client();
                // The code is taken from the argument, not from the row.
                obj.setCode(Code);
                obj.setRaison(outil.getChaineWithCharSpecial(res.getString("Raison")));
                obj.setRaison_AR(res.getString("Raison_AR"));
                obj.setDesc(outil.getChaineWithCharSpecial(res.getString("Description")));
                obj.setAdress(outil.getChaineWithCharSpecial(res.getString("Adresse")));
                obj.setAdresse_AR(res.getString("Adresse_AR"));
                obj.setTel(res.getString("Telephone"));
                obj.setFax(res.getString("Fax"));
                obj.setEmail(outil.getChaineWithCharSpecial(res.getString("Email")));
                obj.setWillaya(outil.getChaineWithCharSpecial(res.getString("Wilaya")));
                obj.setIden(res.getString("Iden_Fic"));
                obj.setArt(res.getString("Art_imp"));
                obj.setReg(outil.getChaineWithCharSpecial(res.getString("Reg_Com")));
                obj.setNis(res.getString("Nis"));
                obj.setCp(res.getString("C_Prix"));
                obj.setPrix(res.getDouble("Prix"));
                obj.setRemise(outil.getChaineWithCharSpecial(res.getString("Remise")));
                obj.setAsb(res.getDouble("An_Solde_Bl"));
                obj.setAsf(res.getDouble("An_Solde_F"));
                obj.setTva(res.getBoolean("TVA"));
                obj.setPCF(res.getDouble("Plafond_Credit_F"));
                obj.setPCB(res.getDouble("Plafond_Credit_BL"));
                obj.setSF(res.getDouble("Solde_FC"));
                obj.setSB(res.getDouble("Solde_BL"));
                obj.setDl(res.getDouble("Delais"));
                obj.setBlocage(res.getBoolean("blocage"));
                obj.setCode_tiers(res.getString("Code_tiers"));
                // A Collaborateur is always attached, with a null code when the client has no
                // link.
                Collaborateur collaborateur = new Collaborateur();
                collaborateur.setCode(res.getString("Collaborateur_Code"));
                obj.setColla(collaborateur);
                obj.setCode_F(res.getString("Code_F"));
                obj.setActivite(outil.getChaineWithCharSpecial(res.getString("activite")));
                // TypeClient and Type are always built. When no type is stored, both carry the
                // type code '' and the account ''.
                TypeClient typeClient = new TypeClient();
                typeClient.setCodeClient(obj.getCode());
                typeClient.setCodeType(res.getString("c_type"));
                Type type = new Type();
                type.setCodeType(res.getString("c_type"));
                type.setCompteClient(res.getString("compte_c"));
                typeClient.setType(type);
                obj.setTypeClient(typeClient);
                obj.setMemo(outil.getChaineWithCharSpecial(res.getString("memo")));
                obj.setPossibiliteDeModifierLibelle(res.getBoolean("possibiliteDeModifierLibelle"));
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
        // Returns null when no row matched or when an error occurred.
        return obj;
    }

    /**
     * Recherche des clients dont la raison sociale ou le code contient le mot
     * (50 au plus). nom table : nom table client.
     */
    @Override
    public synchronized List<Client> Search(String machine, String Mot, String NB) throws RemoteException {
        List<Client> l = new ArrayList();
        PreparedStatement st = null;
        try {
            verifierNomBase(NB);
            Connection cnx = stub.getCnx2(machine);

            st = cnx.prepareStatement("SELECT * FROM " + NB + ".`client` "
                    + "where  `Raison` LIKE ?"
                    + " or  `Client_Code` LIKE ? LIMIT 0 , 50");
            // Both patterns are wrapped in %, so this always matches anywhere, like
            // SearchCode_Or_Raison with bol true, but it returns full Client objects. For example,
            // Mot "12" gives "%12%" for the code.
            st.setString(1, "%" + outil.getChaineWithoutCharSpecial(Mot) + "%");
            st.setString(2, "%" + Mot + "%");
            ResultSet res = st.executeQuery();
            while (res.next()) {
                Client obj = new Client();
                obj.setCode(res.getString("Client_Code"));
                obj.setRaison(outil.getChaineWithCharSpecial(res.getString("Raison")));
                obj.setRaison_AR(res.getString("Raison_AR"));
                obj.setDesc(outil.getChaineWithCharSpecial(res.getString("Description")));
                obj.setAdress(outil.getChaineWithCharSpecial(res.getString("Adresse")));
                obj.setAdresse_AR(res.getString("Adresse_AR"));
                obj.setTel(res.getString("Telephone"));
                obj.setFax(res.getString("Fax"));
                obj.setEmail(outil.getChaineWithCharSpecial(res.getString("Email")));
                obj.setWillaya(outil.getChaineWithCharSpecial(res.getString("Wilaya")));
                obj.setIden(res.getString("Iden_Fic"));
                obj.setArt(res.getString("Art_imp"));
                obj.setReg(outil.getChaineWithCharSpecial(res.getString("Reg_Com")));
                obj.setNis(res.getString("Nis"));
                obj.setCp(res.getString("C_Prix"));
                obj.setPrix(res.getDouble("Prix"));
                obj.setRemise(outil.getChaineWithCharSpecial(res.getString("Remise")));
                obj.setAsb(res.getDouble("An_Solde_Bl"));
                obj.setAsf(res.getDouble("An_Solde_F"));
                obj.setTva(res.getBoolean("TVA"));
                obj.setPCF(res.getDouble("Plafond_Credit_F"));
                obj.setPCB(res.getDouble("Plafond_Credit_BL"));
                obj.setSF(res.getDouble("Solde_FC"));
                obj.setSB(res.getDouble("Solde_BL"));
                obj.setDl(res.getDouble("Delais"));
                obj.setBlocage(res.getBoolean("blocage"));
                obj.setCode_F(res.getString("Code_F"));
                obj.setCode_tiers(res.getString("Code_tiers"));
                obj.setActivite(outil.getChaineWithCharSpecial(res.getString("activite")));
                obj.setMemo(outil.getChaineWithCharSpecial(res.getString("memo")));
                obj.setPossibiliteDeModifierLibelle(res.getBoolean("possibiliteDeModifierLibelle"));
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
        // The list is never null. Like the other searches, it holds at most 50 clients in database
        // order.
        return l;
    }

    /**
     * Recherche par code ou libelle dans la table client, fournisseur ou
     * collaborateur selon type, triee selon champs et Trier (50 au plus).
     */
    @Override
    public synchronized List<Famille> SearchCode_Or_RaisonCF(String machine, String Mot, String NB, String type, String Trier, String champs) throws RemoteException {
        List<Famille> l = new ArrayList();
        PreparedStatement st = null;
        try {
            verifierNomBase(NB);
            // The sort direction is checked before the connection is fetched. An invalid direction
            // throws, and the method returns an empty list.
            String sensTri = sensDeTri(Trier);
            Connection cnx = stub.getCnx2(machine);
            String sql = "";
            String valeur = "";
            String motLibelle = "";
            // type picks the table and champs picks the sort column: "C" sorts by code (or "D" for
            // Demandeur), anything else sorts by name. For example, type "Code Fournisseur",
            // champs "R" and Trier " desc " give "... order by `Raison` desc LIMIT 0 , 50".
            if (type.equals("Code Client")) {
                if (champs.equals("C")) {
                    valeur = "`Client_Code`";
                } else {
                    valeur = "`Raison`";
                }

                sql = "SELECT `Client_Code`, `Raison` FROM " + NB + ".`client` where `Raison` LIKE ?"
                        + " or  `Client_Code` LIKE ? order by  " + valeur + " " + sensTri + "  ";
                motLibelle = "%" + outil.getChaineWithoutCharSpecial(Mot) + "%";
            } else if (type.equals("Code Fournisseur")) {
                if (champs.equals("C")) {
                    valeur = "`Code`";
                } else {
                    valeur = "`Raison`";
                }
                sql = "SELECT `Code`,`Raison` FROM " + NB + ".`fournisseur` where `Raison` LIKE ?"
                        + " OR `Code` LIKE ? order by  " + valeur + " " + sensTri + "";
                motLibelle = "%" + outil.getChaineWithoutCharSpecial(Mot) + "%";
            } else if (type.equals("Code Demandeur")) {
                if (champs.equals("D")) {
                    valeur = "`Code`";
                } else {
                    valeur = "`Libelle`";
                }
                // The collaborator table is read with SELECT * and matched on Libelle instead of
                // Raison.
                sql = "SELECT * FROM " + NB + ".`collaborateur` WHERE `Libelle` LIKE ?"
                        + " OR `Code` LIKE ? order by  " + valeur + " " + sensTri + "";
                motLibelle = "%" + outil.getChaineWithoutCharSpecial(Mot) + "%";
            }
            // For an unrecognised type, sql is still empty, so the statement is just the LIMIT
            // clause. It fails, and the caught error yields an empty list. A null type fails
            // earlier, on equals, with the same outcome.
            sql = sql + " LIMIT 0 , 50";
            st = cnx.prepareStatement(sql);
            st.setString(1, motLibelle);
            st.setString(2, "%" + Mot + "%");
            ResultSet res1 = st.executeQuery();
            // Each row maps to a code and a label according to the same type: Client_Code for
            // clients and Code otherwise, Libelle for collaborators and Raison otherwise.
            while (res1.next()) {
                Famille obj = new Famille();
                if (type.equals("Code Client")) {
                    obj.setCode(res1.getString("Client_Code"));
                } else {
                    obj.setCode(res1.getString("Code"));
                }
                if (type.equals("Code Demandeur")) {
                    obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
                } else {
                    obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Raison")));
                }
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
     * nom table : nom table client.
     */
    @Override
    public synchronized List<Famille> Get_ListClient_Famille(String machine, String db_name) {
        // Returns every client as a pair of code and converted name, with no limit and no
        // ordering. db_name is validated the same way as NB elsewhere.
        List<Famille> list = new ArrayList();
        Statement st = null;
        try {
            verifierNomBase(db_name);
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT Client_Code, Raison FROM " + db_name + ".`client` ");
            while (rs.next()) {
                Famille obj = new Famille();
                obj.setCode(rs.getString("Client_Code"));
                obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Raison")));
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
     * Accepts either a bare identifier made of digits, ASCII letters, $, _ and characters from
     * U+0080 to U+FFFF, or a backtick-quoted name whose inner backticks are doubled. For example,
     * "sales_2" and "`my base`" pass, "base.x" fails on the dot, and null or "" throws
     * IllegalArgumentException. matches tests the whole string, so a valid name followed by other
     * text fails.
     */
    private static void verifierNomBase(String nb) {
        if (nb == null || !nb.matches("[0-9A-Za-z$_\\u0080-\\uFFFF]+|`(?:[^`]|``)+`")) {
            throw new IllegalArgumentException("Nom de base invalide : " + nb);
        }
    }

    /**
     * Returns the trimmed direction with its case kept, so " desc " gives "desc". An empty or
     * blank value gives "", which leaves the SQL default ascending order. null or any word other
     * than ASC or DESC throws IllegalArgumentException, so no other text reaches the ORDER BY
     * clause.
     */
    private static String sensDeTri(String trier) {
        if (trier == null) {
            throw new IllegalArgumentException("Sens de tri invalide");
        }
        String sens = trier.trim();
        if (sens.isEmpty() || sens.equalsIgnoreCase("ASC") || sens.equalsIgnoreCase("DESC")) {
            return sens;
        }
        throw new IllegalArgumentException("Sens de tri invalide : " + trier);
    }

}
