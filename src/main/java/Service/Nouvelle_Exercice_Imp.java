/*
 * Prepares a new accounting base (BD1) from a previous one (BD) on the server picked by a machine
 * name, and offers two helpers that reset balances or empty the opening inventory.
 * Nouvelle_Exercice runs the copy steps in a fixed order: counters, treasury tables, customers and
 * suppliers, reference tables, products and lots, opening inventory, an optional carry-over of
 * unsettled documents, then reports and settings. Each step quotes the base names with nomBase,
 * splices them into its SQL, opens its own Statement from stub.getCnx2(machine), and turns any
 * exception into -1 after logging it through help. Most copies add only rows whose key BD1 lacks,
 * so running them again does not duplicate those rows.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Objet_Parametrage;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Extending UnicastRemoteObject makes each instance an RMI remote object. Every public method is
 * synchronized on the instance, so concurrent remote calls on one instance run one at a time.
 * Nouvelle_Exercice can still call the other step methods, because Java monitors are reentrant.
 */
public class Nouvelle_Exercice_Imp extends UnicastRemoteObject implements Nouvelle_Exercice_Remote {

    /**
     * Source of connections: each method asks it for the connection tied to its machine argument
     * and creates a fresh Statement on it. The finally blocks close only that Statement; this
     * class never closes the connection itself.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Only Rapport_Erreur is called through this instance, in every catch block; the static
     * Format.getString is called on the class.
     */
    Format help = new Format();

    /**
     * The implicit super() call exports the object for remote calls, which is why this constructor
     * declares RemoteException.
     */
    public Nouvelle_Exercice_Imp() throws RemoteException {

    }

    /**
     * Turns a base name into one quoted SQL identifier by wrapping it in backticks and doubling
     * any backtick inside. Example: sales`old becomes `sales``old`, so the whole string stays one
     * name. Every method applies it before splicing a name into SQL. A null name makes replace
     * throw NullPointerException, and the caller's catch turns that into -1.
     */
    private static String nomBase(String nom) {
        return "`" + nom.replace("`", "``") + "`";
    }

    /**
     * Sets An_Solde_Bl, An_Solde_F, Solde_BL and Solde_FC to '0' on one table of db_name: FC "C"
     * picks Client and "F" picks Fournisseur. Returns the row count that executeUpdate reports, or
     * -1 on failure.
     */
    @Override
    public synchronized int Update_Soldes_Zero(String machine, String db_name, String FC) throws RemoteException {
        Statement st = null;
        int res = 0;
        try {
            db_name = nomBase(db_name);

            st = stub.getCnx2(machine).createStatement();
            String table = "";
            // FC.equals throws on a null FC, which the catch turns into -1. Any value other than
            // "C" or "F" leaves table empty, so the statement has nothing after the dot, the
            // database rejects it, and the result is again -1.
            if (FC.equals("C")) {
                table = "Client";
            } else if (FC.equals("F")) {
                table = "Fournisseur";
            }
            // There is no WHERE clause, so every row of the chosen table is reset.
            res = st.executeUpdate("UPDATE " + db_name + "." + table + " SET `An_Solde_Bl` = '0', `An_Solde_F` = '0', `Solde_BL` = '0', `Solde_FC` = '0' ");
        } catch (Exception ex) {
            // Errors are reported and res becomes -1, so a failure differs from an update that
            // matched no rows.
            help.Rapport_Erreur(ex);
            res = -1;
            ex.printStackTrace();
        } finally {
            // The Statement is closed whether or not the update worked. A failure while closing is
            // only logged and leaves res unchanged.
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        // Returns 0 when the table has no rows, the changed-row count otherwise, or -1 on any
        // failure.
        return res;
    }


    /**
     * Empties inventaire_debut in the named base and returns the number of deleted rows. As in
     * Update_Soldes_Zero, a failure returns -1.
     */
    @Override
    public synchronized int Delete_All_Inventaires(String machine, String db_name) throws RemoteException {
        Statement st = null;
        int res = 0;
        try {
            db_name = nomBase(db_name);

            st = stub.getCnx2(machine).createStatement();

            // There is no WHERE clause, so every row is removed; Inventaire empties the same table
            // in the target base before refilling it.
            res = st.executeUpdate("DELETE FROM " + db_name + ".inventaire_debut ");
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            res = -1;
            ex.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /////////////////////////// Nouvelle_Exercice///////////////////////

    @Override
    public synchronized int Nouvelle_Exercice(String BD, String BD1, String machine, Objet_Parametrage para) throws RemoteException {

        // BD is the base copied from and BD1 the base being filled. The step methods take
        // (machine, BD, BD1), while Transfert_Reglement and REPORT take (BD, BD1, machine), so the
        // argument order differs between calls. Every step runs even when an earlier one returned
        // -1, because the results are checked only at the end.
        int res1 = Insert_Autonum(machine, BD, BD1);
        int res2 = Insert_Tresor(machine, BD, BD1);
        // The carry-over of unsettled documents follows the Transfert_detail setting. The same
        // flag goes to Insert_Client_Fournisseur, which then starts opening balances at 0 so that
        // Transfert_Reglement can recompute them.
        boolean transfert_reglement = false;
        if (para.getParametrage().isTransfert_detail()) {
            transfert_reglement = true;
        }
        // Customers and suppliers must exist in BD1 before Transfert_Reglement runs, because its
        // balance updates join BD1's client and fournisseur rows.
        int res3 = Insert_Client_Fournisseur(machine, BD, BD1, transfert_reglement);
        int res4 = Insert_table_Compl(machine, BD, BD1);
        // Its return value is counted, so a failure here makes Nouvelle_Exercice return -1.
        int res5 = Insert_Produit(machine, BD, BD1);
        // The prefix labels the documents that Transfert_Reglement carries over. It is the Suffixe
        // setting when that is not blank (used without trimming), else the trimmed Exercice from
        // the general info, else the BD name as passed in, before any quoting. Example: Suffixe ""
        // and Exercice " E1 " give "E1", so an old document coded F12 becomes E1_F12.
        String prefix = "";

        if (Format.getString(para.getParametrage().getSuffixe()).trim().equals("")) {
            if (Format.getString(para.getInfo_General().getExercice()).trim().equals("")) {
                prefix = BD;
            } else {
                prefix = para.getInfo_General().getExercice().trim();

            }

        } else {
            prefix = para.getParametrage().getSuffixe();
        }
        // Inventaire rebuilds BD1's opening inventory from BD's closing inventory. It writes only
        // inventaire_debut in BD1, which none of the earlier steps touch.
        int res8 = Inventaire(machine, BD, BD1);
        // res9 starts at 1, so skipping the carry-over counts as success in the final check.
        int res9 = 1;
        if (transfert_reglement) {
            res9 = Transfert_Reglement(BD, BD1, machine, para, prefix);

        }

        // REPORT runs last; it adds the missing report rows and replaces BD1's parametre table
        // with BD's.
        int res10 = REPORT(BD, BD1, machine);
        // Each step returns a row count, where 0 is a valid result, or -1; Transfert_Reglement and
        // REPORT return 1 or -1. Success is therefore tested as >= 0. Example: if every copy step
        // returns 0, the method still returns 1.
        if (res1 >= 0 && res2 >= 0 && res3 >= 0 && res4 >= 0 && res5 >= 0 && res8 >= 0 && res9 >= 0 && res10 >= 0) {
            return 1;

        } else {
            return -1;
        }

    }

    /**
     * Rebuilds BD1's autonum table. It clears the table, copies BD's rows with Last_M reset to 0,
     * and seeds a fixed default set only when BD had no rows. Returns the count of whichever
     * insert ran last, or -1.
     */
    public synchronized int Insert_Autonum(String machine, String db_name, String db_name1) throws RemoteException {
        int res = 0;

        Statement st = null;
        try {
            db_name = nomBase(db_name);
            db_name1 = nomBase(db_name1);
            st = stub.getCnx2(machine).createStatement();
            // This delete runs first, so the NOT EXISTS filter below finds no BD1 row and every
            // source row is copied. The delete's own count is discarded.
            st.executeUpdate("DELETE FROM " + db_name1 + ".`autonum` ");
            // Every column is copied as it is except Last_M, which becomes 0. The outer SELECT *
            // works because the derived table yields exactly the seven columns in the insert list,
            // in the same order.
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`autonum`(`Type_M`, `Type_B`, `Auto`, `Last_M`, `N_C`, `prefix`, `sufix`) select * from (SELECT `Type_M`, `Type_B`, `Auto`, 0, `N_C`, `prefix`, `sufix` from " + db_name + ".autonum)\n"
                    + "as old where not exists(select * from " + db_name1 + ".autonum where `Type_M` = old.`Type_M` and `Type_B` = old.`Type_B`)");
            // A count of 0 means BD's autonum was empty. In that case the defaults below are
            // inserted instead. If even one row was copied, the defaults are skipped entirely,
            // including keys that BD lacked.
            if (res == 0) {
                // Inserts 51 default rows, all with Last_M 0; on success res becomes 51.
                res = st.executeUpdate("INSERT INTO " + db_name1 + " .autonum (Type_M, Type_B, Auto, Last_M, N_C, prefix, sufix) VALUES\n"
                        + "('A', '#', 0, 0, 0, '', ''),\n"
                        + "('A', 'BB', 0, 0, 0, '', ''),\n"
                        + "('A', 'BCM', 0, 0, 0, '', ''),\n"
                        + "('A', 'DF', 0, 0, 0, '', ''),\n"
                        + "('A', 'DP', 0, 0, 0, '', ''),\n"
                        + "('A', 'FP', 0, 0, 0, '', ''),\n"
                        + "('Charge', '', 0, 0, 0, '', ''),\n"
                        + "('Client', '', 0, 0, 0, '', ''),\n"
                        + "('Collaborateur', '', 0, 0, 0, '', ''),\n"
                        + "('E', '#', 0, 0, 0, '', ''),\n"
                        + "('E', 'BA', 0, 0, 0, '', ''),\n"
                        + "('E', 'BL', 0, 0, 0, '', ''),\n"
                        + "('E', 'BPR', 0, 0, 0, '', ''),\n"
                        + "('E', 'BR', 0, 0, 0, '', ''),\n"
                        + "('E', 'F', 0, 0, 0, '', ''),\n"
                        + "('E', 'FA', 0, 0, 0, '', ''),\n"
                        + "('E', 'FAI', 0, 0, 0, '', ''),\n"
                        + "('E', 'FI', 0, 0, 0, '', ''),\n"
                        + "('E', 'FP', 0, 0, 0, '', ''),\n"
                        + "('Fournisseur', '', 0, 0, 0, '', ''),\n"
                        + "('Modele', '', 0, 0, 0, '', ''),\n"
                        + "('Produit', '', 0, 0, 0, '', ''),\n"
                        + "('R', '#', 1, 0, 8, '', ''),\n"
                        + "('S', '#', 0, 0, 0, '', ''),\n"
                        + "('S', 'BA', 0, 0, 0, '', ''),\n"
                        + "('S', 'BAV', 0, 0, 0, '', ''),\n"
                        + "('S', 'BC', 1, 0, 0, '', ''),\n"
                        + "('S', 'BCM', 0, 0, 0, '', ''),\n"
                        + "('S', 'BL', 0, 0, 0, '', ''),\n"
                        + "('S', 'BPR', 0, 0, 0, '', ''),\n"
                        + "('S', 'BRG', 0, 0, 0, '', ''),\n"
                        + "('S', 'BS', 0, 0, 0, '', ''),\n"
                        + "('S', 'BT', 0, 0, 0, '', ''),\n"
                        + "('S', 'F', 0, 0, 0, '', ''),\n"
                        + "('S', 'FA', 0, 0, 0, '', ''),\n"
                        + "('S', 'FP', 0, 0, 0, '', ''),\n"
                        + "('S', 'FR', 0, 0, 0, '', ''),\n"
                        + "('S', 'FS', 0, 0, 0, '', ''),\n"
                        + "('S', 'P1', 0, 0, 0, '', ''),\n"
                        + "('S', 'P2', 0, 0, 0, '', ''),\n"
                        + "('S', 'P3', 0, 0, 0, '', ''),\n"
                        + "('S', 'P4', 0, 0, 0, '', ''),\n"
                        + "('S', 'RS', 0, 0, 0, '', ''),\n"
                        + "('Sous_F', '', 0, 0, 0, '', ''),\n"
                        + "('V', '#', 0, 0, 0, '', ''),\n"
                        + "('V', 'BCM', 0, 0, 0, '', ''),\n"
                        + "('V', 'BRS', 0, 0, 0, '', ''),\n"
                        + "('V', 'BS1', 0, 0, 0, '', ''),\n"
                        + "('V', 'BS2', 0, 0, 0, '', ''),\n"
                        + "('V', 'FP', 0, 0, 0, '', ''),\n"
                        + "('V', 'FR', 0, 0, 0, '', '')");

            }

        } catch (Exception e) {
            // A failure in the delete, the copy or the seed gives -1, so the caller cannot tell
            // which statement failed.
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Copies banques, caisses and charge from BD into BD1, adding a row only when BD1 has no row
     * with the same id. res is overwritten by each statement, so the returned count belongs to the
     * charge insert; a failure in any of the three gives -1.
     */
    public synchronized int Insert_Tresor(String machine, String db_name, String db_name1) throws RemoteException {
        int res = 0;

        Statement st = null;
        try {
            db_name = nomBase(db_name);
            db_name1 = nomBase(db_name1);
            // These inserts have no column list and use SELECT *, so they depend on each table
            // having the same columns in the same order in both bases.
            st = stub.getCnx2(machine).createStatement();
            //banques
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`banques`\n"
                    + "select  * from  (select * from " + db_name + ".banques) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".banques where tmp.`Id_Banque` = `Id_Banque`)");
            //caisses
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`caisses`\n"
                    + "select  * from  (select * from " + db_name + ".caisses) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".caisses where tmp.`id_caisse` = `id_caisse`)");
            //charge
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`charge`\n"
                    + "select  * from  (select * from " + db_name + ".charge) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".charge where tmp.`Id_Chage` = `Id_Chage`)");

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Copies customers and suppliers into BD1 as upserts, then adds the magasin, collaborateur,
     * collaborateur_client and client__2 rows that BD1 lacks. transfert_reglement changes only
     * what goes into the opening balances An_Solde_Bl and An_Solde_F. The result is the client__2
     * insert's count, or -1.
     */
    public synchronized int Insert_Client_Fournisseur(String machine, String db_name, String db_name1, boolean transfert_reglement) throws RemoteException {
        int res = 0;

        Statement st = null;
        try {
            db_name = nomBase(db_name);
            db_name1 = nomBase(db_name1);
            st = stub.getCnx2(machine).createStatement();
            // Unlike the other tables, client and fournisseur use ON DUPLICATE KEY UPDATE, so
            // existing BD1 rows are overwritten from BD instead of skipped. With the carry-over
            // on, opening balances start at 0 because Transfert_Reglement recomputes them.
            // Solde_BL and Solde_FC are copied as they are in both branches.
            if (transfert_reglement) {
                //client
                res = st.executeUpdate("INSERT INTO " + db_name1 + ".`client`(`Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, `Code_F`, `blocage`) select `Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, 0, 0, "
                        + "                       `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, `Code_F`, `blocage`  from  (select * from " + db_name + ".client) as tmp ON DUPLICATE KEY update "
                        + "  `Client_Code` = VALUES(`Client_Code`), `Raison`= VALUES(`Raison`), `Description`= VALUES(`Description`), `Adresse`= VALUES(`Adresse`), `Telephone`= VALUES(`Telephone`), `Fax`= VALUES(`Fax`), `Email`= VALUES(`Email`), `Wilaya`= VALUES(`Wilaya`), `Iden_Fic`= VALUES(`Iden_Fic`), `Art_imp`= VALUES(`Art_imp`), `Reg_Com`= VALUES(`Reg_Com`), `Nis`= VALUES(`Nis`), `C_Prix`= VALUES(`C_Prix`), `Prix`= VALUES( `Prix`), `Remise`= VALUES(`Remise`), `An_Solde_Bl`= VALUES(`An_Solde_Bl`), `An_Solde_F`= VALUES(`An_Solde_F`), `TVA`= VALUES(`TVA`), `Plafond_Credit_F`= VALUES(`Plafond_Credit_F`), `Plafond_Credit_BL`= VALUES(`Plafond_Credit_BL`), `Delais`= VALUES(`Delais`), `Solde_BL`= VALUES(`Solde_BL`), `Solde_FC`= VALUES(`Solde_FC`), `Raison_AR`= VALUES(`Raison_AR`), `Adresse_AR`= VALUES(`Adresse_AR`), `Code_F`= VALUES(`Code_F`), `blocage`= VALUES(`blocage`) ");

            } else {
                // Without the carry-over, each customer's closing balances become its opening
                // balances: Solde_BL goes into An_Solde_Bl and Solde_FC into An_Solde_F. Example:
                // Solde_BL 1500 and Solde_FC 200 in BD give An_Solde_Bl 1500 and An_Solde_F 200 in
                // BD1. On a duplicate key, every listed column except Client_Code is replaced with
                // the BD value.
                res = st.executeUpdate("INSERT INTO " + db_name1 + ".`client`( `Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, `Code_F`, `blocage`) select `Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, `Solde_BL`, `Solde_FC`,      `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, `Code_F`, `blocage` from  (select * from " + db_name + ".client) as tmp"
                        + " ON DUPLICATE KEY update "
                        + "  `Raison`= VALUES(`Raison`), `Description`= VALUES(`Description`), `Adresse`= VALUES(`Adresse`), `Telephone`= VALUES(`Telephone`), `Fax`= VALUES(`Fax`), `Email`= VALUES(`Email`), `Wilaya`= VALUES(`Wilaya`), `Iden_Fic`= VALUES(`Iden_Fic`), `Art_imp`= VALUES(`Art_imp`), `Reg_Com`= VALUES(`Reg_Com`), `Nis`= VALUES(`Nis`), `C_Prix`= VALUES(`C_Prix`), `Prix`= VALUES( `Prix`), `Remise`= VALUES(`Remise`), `An_Solde_Bl`= VALUES(`An_Solde_Bl`), `An_Solde_F`= VALUES(`An_Solde_F`), `TVA`= VALUES(`TVA`), `Plafond_Credit_F`= VALUES(`Plafond_Credit_F`), `Plafond_Credit_BL`= VALUES(`Plafond_Credit_BL`), `Delais`= VALUES(`Delais`), `Solde_BL`= VALUES(`Solde_BL`), `Solde_FC`= VALUES(`Solde_FC`), `Raison_AR`= VALUES(`Raison_AR`), `Adresse_AR`= VALUES(`Adresse_AR`), `Code_F`= VALUES(`Code_F`), `blocage`= VALUES(`blocage`) ");
            }
            //fournisseur

            if (transfert_reglement) {
                // Suppliers follow the customer rule. With the carry-over on, An_Solde_Bl and
                // An_Solde_F are inserted as 0, and an existing BD1 supplier has all listed
                // columns replaced from BD.
                res = st.executeUpdate("INSERT INTO " + db_name1 + ".`fournisseur`(`Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC` ) select  `Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, 0, 0, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC` from  (select * from " + db_name + ".fournisseur) as tmp ON DUPLICATE KEY update  `Raison`= VALUES(`Raison`), `Description`= VALUES(`Description`), `Adresse`= VALUES(`Adresse`), `Telephone`= VALUES(`Telephone`), `Fax`= VALUES(`Fax`), `Email`= VALUES(`Email`), `Wilaya`= VALUES(`Wilaya`), `Iden_Fic`= VALUES(`Iden_Fic`), `Art_imp`= VALUES(`Art_imp`), `Reg_Com`= VALUES(`Reg_Com`), `Nis`= VALUES(`Nis`), `An_Solde_Bl`= VALUES(`An_Solde_Bl`), `An_Solde_F`= VALUES(`An_Solde_F`), `TVA`= VALUES(`TVA`), `Plafond_Credit_F`= VALUES(`Plafond_Credit_F`), `Plafond_Credit_BL`= VALUES(`Plafond_Credit_BL`), `Delais`= VALUES(`Delais`), `Solde_BL`= VALUES(`Solde_BL`), `Solde_FC`= VALUES(`Solde_FC`)  ");

            } else {
                // Without the carry-over, the supplier's Solde_BL and Solde_FC also become its
                // opening balances, as for customers.
                res = st.executeUpdate("INSERT INTO " + db_name1 + ".`fournisseur`(`Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC` ) select `Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `Solde_BL`, `Solde_FC`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`  from  (select * from " + db_name + ".fournisseur) as tmp ON DUPLICATE KEY update  `Raison`= VALUES(`Raison`), `Description`= VALUES(`Description`), `Adresse`= VALUES(`Adresse`), `Telephone`= VALUES(`Telephone`), `Fax`= VALUES(`Fax`), `Email`= VALUES(`Email`), `Wilaya`= VALUES(`Wilaya`), `Iden_Fic`= VALUES(`Iden_Fic`), `Art_imp`= VALUES(`Art_imp`), `Reg_Com`= VALUES(`Reg_Com`), `Nis`= VALUES(`Nis`), `An_Solde_Bl`= VALUES(`An_Solde_Bl`), `An_Solde_F`= VALUES(`An_Solde_F`), `TVA`= VALUES(`TVA`), `Plafond_Credit_F`= VALUES(`Plafond_Credit_F`), `Plafond_Credit_BL`= VALUES(`Plafond_Credit_BL`), `Delais`= VALUES(`Delais`), `Solde_BL`= VALUES(`Solde_BL`), `Solde_FC`= VALUES(`Solde_FC`)  ");
            }

            //magasin
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`magasin` select * from  (select * from " + db_name + ".magasin) as tmp "
                    + "where not exists (select * from " + db_name1 + ".magasin where tmp.`Code` = code)");
            // Collaborators are matched on Code only; a BD row is skipped when BD1 already has
            // that code, even if its other columns differ.
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`collaborateur`\n"
                    + "SELECT * FROM (SELECT * FROM " + db_name + ".collaborateur) as tmp WHERE NOT EXISTS\n"
                    + "(SELECT * FROM " + db_name1 + ".collaborateur WHERE tmp.`Code` = code)");
            // collaborateur_client is matched on Client_Code alone. A source row is skipped
            // whenever BD1 has any row for that client, whatever the other columns hold.
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`collaborateur_client`\n"
                    + "SELECT * FROM (SELECT * FROM " + db_name + ".collaborateur_client) as tmp WHERE NOT EXISTS\n"
                    + "(SELECT * FROM " + db_name1 + ".collaborateur_client WHERE tmp.`Client_Code` = `Client_Code`)");

            // client__2 rows are matched on code; this is the last statement, so its count is what
            // the method returns on success.
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`client__2`\n"
                    + "SELECT * FROM (SELECT * FROM " + db_name + ".client__2) as tmp WHERE NOT EXISTS\n"
                    + "(SELECT * FROM " + db_name1 + ".client__2 WHERE tmp.`code` = `code`)");
        } catch (Exception e) {
            // res may hold an earlier statement's count; the catch replaces it with -1.
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Adds to BD1 the rows of nine BD tables (compte, conditionnement, famille, model,
     * sous_famille, type, type_client, unite_mesure, racourccis) whose keys BD1 lacks; existing
     * BD1 rows stay unchanged. The result is the racourccis insert's count, or -1.
     */
    public synchronized int Insert_table_Compl(String machine, String db_name, String db_name1) throws RemoteException {
        int res = 0;
        Statement st = null;
        try {
            db_name = nomBase(db_name);
            db_name1 = nomBase(db_name1);
            // sous_famille is matched on Code plus Famille_Code, and racourccis on coordonne plus
            // code_produit. A code reused under another parent or product is therefore still
            // copied. The other tables match on a single code column.
            st = stub.getCnx2(machine).createStatement();
            //compte
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`compte`\n"
                    + "select * from (\n"
                    + "select * from " + db_name + ".compte) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".compte where tmp.code = code)");
            //conditionnement
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`conditionnement` \n"
                    + "select * from  (\n"
                    + "select * from " + db_name + ".conditionnement) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".conditionnement where tmp.`Code` = code)");
            //famille
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`famille` select * from\n"
                    + "(select * from " + db_name + ".famille) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".famille where `Code` = tmp.`Code`)");
            //model
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`model` select * from (select * from " + db_name + ".model) as tmp\n"
                    + "where not exists (select  * from " + db_name1 + ".model where tmp.code = code)");
            //sous_Famille
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`sous_famille` select * from  \n"
                    + "(select * from " + db_name + ".sous_famille)as tmp where not exists (select * from " + db_name1
                    + ".sous_famille where tmp.`Code` = `Code`\n"
                    + "and tmp.`Famille_Code` = `Famille_Code`)");
            //type_art
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`type` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".type) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".type where tmp.`Code_Type` = `Code_Type`)");
            //type_client
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`type_client` \n"
                    + "select * from\n"
                    + "(select * from " + db_name + ".type_client ) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".type_client where tmp.`Code_Client` = `Code_Client`)");
            //unite_mesure
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`unite_mesure` \n"
                    + "select * from\n"
                    + "(select * from " + db_name + ".unite_mesure) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".unite_mesure where tmp.code = code)");
            //intituler racourci***************************************************
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`racourccis`\n"
                    + "SELECT * FROM  (SELECT * FROM " + db_name + ".racourccis)as tmp where not exists\n"
                    + "(SELECT * FROM " + db_name1 + ".racourccis where tmp.`coordonne`  = `coordonne` and tmp.`code_produit` = `code_produit`)");

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Copies products and their link tables into BD1, adding only codes that BD1 lacks.
     * Nouvelle_Exercice treats a -1 return as a failed step.
     */
    public synchronized int Insert_Produit(String machine, String db_name, String db_name1) throws RemoteException {
        // res ends as the count of the final nomenclature insert, or -1.
        int res = 0;
        Statement st = null;
        // The statements run in order, and the first exception skips every statement after it.
        try {
            // Every link table from produit_compte3 to produit_unite is matched on Produit_Code
            // alone. If BD1 already has any row for a product, none of that product's other BD
            // rows are added.
            db_name = nomBase(db_name);
            // Products are copied with Stock and Quantite_colis forced to 0; quantities enter the
            // new base through inventaire_debut, which Inventaire fills. Products that BD1 already
            // has are not touched.
            db_name1 = nomBase(db_name1);
            // Only lots with a nonzero net stock in BD are carried. For each product and lot, the
            // inventaire_debut Qte total is added to the trensfert entries ('E') minus the exits
            // ('S'). Lots that net to 0 are dropped before the join with BD's lots, which supplies
            // their details. Example: opening 10, entries 5 and exits 15 give 0, so the lot is
            // skipped; opening 10 and exits 4 give 6, so it is copied.
            st = stub.getCnx2(machine).createStatement();
            //produit
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit` (`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`, `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, `Stock`, `Lib_Ar`, `description_AR`, `Quantite_colis`, `concate`, `nature_prod`, `produit_bloque`, `taxe_prix`, `Taxe_produit`, `Ancienne_Annee`, `Annee_Edition`, `taxe_prix2`, `perissable`, `prix1_par_colis`, `prix2_par_colis`, `prix3_par_colis`, `prix4_par_colis`, `prix5_par_colis`)SELECT * FROM\n"
                    + "(SELECT `Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`, `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, 0 as stock, `Lib_Ar`, `description_AR`, 0 as Quantite_colis , `concate`, `nature_prod`, `produit_bloque`, `taxe_prix`, Taxe_produit, `Ancienne_Annee`, `Annee_Edition` , `taxe_prix2` ,perissable, `prix1_par_colis`, `prix2_par_colis`, `prix3_par_colis`, `prix4_par_colis`, `prix5_par_colis` from " + db_name + ".produit) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit where tmp.code =code)");
            //***********************LOT******************************
            res = st.executeUpdate("insert into " + db_name1 + ".lots \n"
                    + "select * from\n"
                    + "( \n"
                    + "select tmp.produit_code ,tmp.lot ,  `Date_Fab`, `Date_Per`, `Prix_Ach`, `Prix_1`, `Prix_2`, `Prix_3`, `Prix_4`, `Prix_5`, `Prix_gros`, `Prix_det`, `PPA`, `SGP`, `bloquer` from \n"
                    + "(select produit_code ,lot , sum(stock) as stock from (select produit_code , lot , sum(qte) as stock \n"
                    + "from " + db_name + ".inventaire_debut \n"
                    + "group by produit_code , lot\n"
                    + "union all \n"
                    + "select produit_code , lot , sum(if(type_mouv  ='E' , quantite, 0)) -  sum(if(type_mouv  ='S' , quantite, 0))  as stock \n"
                    + "from " + db_name + ".trensfert\n"
                    + "group by produit_code, lot  ) as tmp \n"
                    + "group by produit_code , lot having stock !=0) as tmp \n"
                    + "inner join " + db_name + ".lots as l on l.produit_code = tmp.produit_code and l.lot =tmp.lot ) as tmp1 where not exists\n"
                    + "(select produit_code , lot from " + db_name1 + ".lots where tmp1.`Produit_Code` = `Produit_Code`  and tmp1.`Lot` = lot)");
            //produit_compte3
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_compte3`\n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_compte3) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_compte3 where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_compte6
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_compte6` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_compte6) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_compte6 where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_compte7
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_compte7` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_compte7) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_compte7 where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_compte38
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_compte38` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_compte38) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_compte38 where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_conditionnement
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_conditionnement`\n"
                    + "select * from\n"
                    + "(select * from " + db_name + ".produit_conditionnement) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_conditionnement where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_famile
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_famille`\n"
                    + "select * from (select * from " + db_name + ".produit_famille)as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_famille where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_model
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_model` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_model) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_model where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_sousfamille
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_sousfammille` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_sousfammille)as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_sousfammille where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_unite
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_unite`\n"
                    + "select * from\n"
                    + "(select * from " + db_name + ".produit_unite) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_unite where tmp.`Produit_Code` = `Produit_Code`)");
            //nomenclature_Sub
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`nomenclature_sub`(`code_Pere`, `code_fils`, `code`, `quantite`) \n"
                    + " select * from (SELECT `code_Pere`, `code_fils`, `code`, `quantite` FROM " + db_name + ".`nomenclature_sub` ) as tmp  where not exists \n"
                    + " \n"
                    + " (select * from " + db_name1 + ".nomenclature_sub where tmp.`code_Pere` =`code_Pere` and tmp.`code_fils` = `code_fils` and tmp.`code`=`code`)");
            //Nomenclature
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`nomenclature`(`Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire` , typeProduit) select * from (select `Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire`, `typeProduit` from " + db_name + ".nomenclature ) as tmp  where not EXISTS (select * from  " + db_name1 + ".nomenclature where tmp.`Produit_mere`=`Produit_mere` and tmp.`Produit_Fils` = `Produit_Fils`)");

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Runs the same product, lot and link-table copies as Insert_Produit, with two differences: it
     * skips produit_compte7 and produit_compte38, and it copies nomenclature without typeProduit,
     * leaving that column to BD1's default. Nouvelle_Exercice does not call it. The result is the
     * nomenclature insert's count, or -1.
     */
    public synchronized int Insert_Nomenclature(String machine, String db_name, String db_name1) throws RemoteException {
        int res = 0;
        Statement st = null;
        try {
            db_name = nomBase(db_name);
            db_name1 = nomBase(db_name1);
            // The lots statement here matches Insert_Produit's, so the same nonzero-net-stock rule
            // decides which lots are copied.
            st = stub.getCnx2(machine).createStatement();
            //produit
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit` (`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`, `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, `Stock`, `Lib_Ar`, `description_AR`, `Quantite_colis`, `concate`, `nature_prod`, `produit_bloque`, `taxe_prix`, `Taxe_produit`, `Ancienne_Annee`, `Annee_Edition`, `taxe_prix2`, `perissable`, `prix1_par_colis`, `prix2_par_colis`, `prix3_par_colis`, `prix4_par_colis`, `prix5_par_colis`)SELECT * FROM\n"
                    + "(SELECT `Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`, `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, 0 as stock, `Lib_Ar`, `description_AR`, 0 as Quantite_colis , `concate`, `nature_prod`, `produit_bloque`, `taxe_prix`, Taxe_produit, `Ancienne_Annee`, `Annee_Edition` , `taxe_prix2` ,perissable, `prix1_par_colis`, `prix2_par_colis`, `prix3_par_colis`, `prix4_par_colis`, `prix5_par_colis` from " + db_name + ".produit) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit where tmp.code =code)");
            //***********************LOT******************************
            res = st.executeUpdate("insert into " + db_name1 + ".lots \n"
                    + "select * from\n"
                    + "( \n"
                    + "select tmp.produit_code ,tmp.lot ,  `Date_Fab`, `Date_Per`, `Prix_Ach`, `Prix_1`, `Prix_2`, `Prix_3`, `Prix_4`, `Prix_5`, `Prix_gros`, `Prix_det`, `PPA`, `SGP`, `bloquer` from \n"
                    + "(select produit_code ,lot , sum(stock) as stock from (select produit_code , lot , sum(qte) as stock \n"
                    + "from " + db_name + ".inventaire_debut \n"
                    + "group by produit_code , lot\n"
                    + "union all \n"
                    + "select produit_code , lot , sum(if(type_mouv  ='E' , quantite, 0)) -  sum(if(type_mouv  ='S' , quantite, 0))  as stock \n"
                    + "from " + db_name + ".trensfert\n"
                    + "group by produit_code, lot  ) as tmp \n"
                    + "group by produit_code , lot having stock !=0) as tmp \n"
                    + "inner join " + db_name + ".lots as l on l.produit_code = tmp.produit_code and l.lot =tmp.lot ) as tmp1 where not exists\n"
                    + "(select produit_code , lot from " + db_name1 + ".lots where tmp1.`Produit_Code` = `Produit_Code`  and tmp1.`Lot` = lot)");
            //produit_compte3
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_compte3`\n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_compte3) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_compte3 where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_compte6
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_compte6` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_compte6) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_compte6 where tmp.`Produit_Code` = `Produit_Code`)");

            //produit_conditionnement
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_conditionnement`\n"
                    + "select * from\n"
                    + "(select * from " + db_name + ".produit_conditionnement) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_conditionnement where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_famile
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_famille`\n"
                    + "select * from (select * from " + db_name + ".produit_famille)as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_famille where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_model
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_model` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_model) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_model where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_sousfamille
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_sousfammille` \n"
                    + "select * from \n"
                    + "(select * from " + db_name + ".produit_sousfammille)as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_sousfammille where tmp.`Produit_Code` = `Produit_Code`)");
            //produit_unite
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`produit_unite`\n"
                    + "select * from\n"
                    + "(select * from " + db_name + ".produit_unite) as tmp where not exists\n"
                    + "(select * from " + db_name1 + ".produit_unite where tmp.`Produit_Code` = `Produit_Code`)");
            //nomenclature_Sub
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`nomenclature_sub`(`code_Pere`, `code_fils`, `code`, `quantite`) \n"
                    + " select * from (SELECT `code_Pere`, `code_fils`, `code`, `quantite` FROM " + db_name + ".`nomenclature_sub` ) as tmp  where not exists \n"
                    + " \n"
                    + " (select * from " + db_name1 + ".nomenclature_sub where tmp.`code_Pere` =`code_Pere` and tmp.`code_fils` = `code_fils` and tmp.`code`=`code`)");
            //Nomenclature
            res = st.executeUpdate("INSERT INTO " + db_name1 + ".`nomenclature`(`Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire`) select * from (select `Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire` from " + db_name + ".nomenclature ) as tmp  where not EXISTS (select * from  " + db_name1 + ".nomenclature where tmp.`Produit_mere`=`Produit_mere` and tmp.`Produit_Fils` = `Produit_Fils`)");
        } catch (Exception e) {
            // A failure at any statement gives -1, and the statements after it do not run.
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Replaces BD1's inventaire_debut with quantities from BD's inventaire_fin and returns the
     * inserted row count, or -1.
     */
    public synchronized int Inventaire(String machine, String db_name, String db_name1) throws RemoteException {
        int res = 0;
        Statement st = null;
        try {
            db_name = nomBase(db_name);
            db_name1 = nomBase(db_name1);
            // The delete's count goes into res but is overwritten by the insert's count.
            st = stub.getCnx2(machine).createStatement();
            // the closing inventory of the old year becomes the opening inventory of the new one
            res = st.executeUpdate("DELETE FROM " + db_name1 + ".inventaire_debut");

            // Qte takes the first nonzero value of Qte_theo2 and then Qte_theo1, with NULL read as
            // 0, and falls back to Qte_Phys even when that is 0 or NULL. Example: Qte_theo2 NULL,
            // Qte_theo1 7 and Qte_Phys 9 give 7; both theoretical values 0 give 9. Prix comes from
            // Prix_Phys. In the NOT EXISTS test, a NULL lot never compares equal, so rows with a
            // NULL Lot are never filtered out by it.
            res = st.executeUpdate("insert into " + db_name1 + ".inventaire_debut (`Magasin_Code`, `Produit_Code`, `Lot`, `Qte`, `Prix`) "
                    + "select * from (select  `Magasin_Code`, `Produit_Code`, `Lot`, \n"
                    + "if(ifnull(Qte_theo2, 0)!= 0 , Qte_theo2, if(ifnull(Qte_theo1, 0)!= 0 , Qte_theo1, Qte_Phys)) as qte ,   `Prix_Phys` from " + db_name + ".inventaire_fin ) "
                    + " as tmp1 where not exists \n"
                    + "(select * from " + db_name1 + ".inventaire_debut where tmp1.Magasin_Code= `Magasin_Code` and tmp1.lot = lot and tmp1.Produit_Code =`Produit_Code`)\n"
            );

        } catch (Exception e) {
            // res becomes -1 whether the delete or the insert failed.
            help.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Carries BD's unsettled documents into BD1 as new documents that hold only their unpaid
     * remainder, then recomputes BD1 balances from them. Documents with Type_Mvt V or S update
     * client, and those with A or E update fournisseur; both passes use Type_bon F, FA, BL or BA.
     * Returns 1 when all four statements succeed, else -1; this method undoes none of the
     * statements that already ran.
     */
    public synchronized int Transfert_Reglement(String BD, String BD1, String machine, Objet_Parametrage para, String prefix) throws RemoteException {
        Statement st = null;
        try {
            BD = nomBase(BD);
            BD1 = nomBase(BD1);
            st = stub.getCnx2(machine).createStatement();

            // Shared SET clause for both balance updates, using ttc_f and ttc_bl from the joined
            // totals. ifnull makes an entity with no counted documents subtract 0. Example: a
            // customer with no such documents keeps its Solde_FC, and An_Solde_F is set to that
            // same value.
            String SQL_Ancien_Solde = " `Solde_FC` = `Solde_FC`- ifnull(ttc_f, 0 )  , `Solde_BL`= `Solde_BL` - ifnull(ttc_bl, 0 ) , `An_Solde_F` =  `Solde_FC`- (ifnull(ttc_f, 0 )*2) , `An_Solde_Bl`= `Solde_BL` - (ifnull(ttc_bl, 0 )*2) ";

            // Restricts the documents to Type_bon F, FA, BL and BA. The text starts with 'and', so
            // it is appended straight after the Type_Mvt test.
            String SQL_Type_BON = " and ( `Type_bon`='F' or  `Type_bon`='FA' or   `Type_bon`='BL'  or `Type_bon`='BA'   )   ";

            // Reassigned to A or E before the supplier pass, so the customer insert and update
            // must run first.
            String SQL_Type_MVT = "   (Type_Mvt='V' or Type_Mvt='S')  ";

            // Each copied document gets code prefix + '_' + old code, with Total and TTC set to
            // TTC minus Montant_Reg_reg, rounded to 2 decimals. Tax, discount and stock totals
            // become 0, payment fields become blanks or '0', and calculer becomes 1. Example: TTC
            // 1000.00, Montant_Reg_reg 400.00, prefix E1 and code F12 give code E1_F12 with TTC
            // 600.00. Documents whose remainder rounds to 0 are skipped, as are codes BD1 already
            // has with the same Type_mvt and Type_bon.
            try (PreparedStatement ps = st.getConnection().prepareStatement("insert into " + BD1 + ".`entete_mvts` (`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Ref_Code`, `tva1`, `tva2`, `tva3`, `Net_HT`, `HT_stock`, `TVA_stock`, `Remise_Stock`, `HT_tva2`, `HT_tva3`, `taux_qte`, `total_march`, `total_prod`, `tva4`, `libelle_colla`, `date_reg`, `Mode_Reg_reg`, `Banques_Id_Banque_reg`, `code_piece_reg`, `Montant_Reg_reg`, `code_cl_2`, `lib_cl_2` , calculer )\n"
                    + "select * from (select concat(?,'_',code) as code, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, \n"
                    + "`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, round((`TTC`-ifnull(`Montant_Reg_reg`,0)) , 2) as Total, 0 as `TVA`, 0 as `Timbre`, 0 as"
                    + "`TTC_FIX`, round((`TTC`-ifnull(`Montant_Reg_reg`,0)) , 2)  as `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, 0 as"
                    + "`Montant_Remise`, 0 as"
                    + "`total_fix`, 0 as `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Ref_Code`, 0 as `tva1`, 0 as `tva2`, 0 as"
                    + "`tva3`, 0 as `Net_HT`, 0 as `HT_stock`, 0 as `TVA_stock`, 0 as `Remise_Stock`,0 as `HT_tva2`, 0 as `HT_tva3`,0 as  `taux_qte`,0 as  `total_march`, 0 as `total_prod`, 0 as `tva4`, `libelle_colla`, '1200-01-01' as date_reg, '' as Mode_Reg_reg , '' as Banques_Id_Banque_reg , ''as code_piece_reg, '0' as Montant_Reg_reg , `code_cl_2`, `lib_cl_2`, 1 as `calculer` FROM " + BD + ".`entete_mvts` \n"
                    + "WHERE round((`TTC`- ifnull(`Montant_Reg_reg`, 0)) , 2) !=0 and (   " + SQL_Type_MVT + "     " + SQL_Type_BON + "     ) ) as tmp \n"
                    + "where not exists ( select `Code`,`Type_mvt`,`Type_bon` from " + BD1 + ".`entete_mvts`  \n"
                    + "where  tmp.code = `Code` and tmp.`Type_mvt` = `Type_mvt` and  tmp.`Type_bon`= `Type_bon` )")) {
                // The prefix is bound as the single parameter, the ? in concat, rather than
                // spliced into the text like the base names. The try-with-resources closes ps
                // after this one execution.
                ps.setString(1, prefix);
                ps.executeUpdate();
            }
            // Totals are computed per customer over every BD1 document with calculer = 1, not only
            // the ones just inserted. ttc_F adds F and subtracts FA; ttc_BL adds BL and subtracts
            // BA. Example: an F of 600 and an FA of 100 give ttc_F 500, so Solde_FC drops by 500.
            // The left join keeps every client row, including customers with no documents.
            st.executeUpdate("update " + BD1 + " .client as c \n"
                    + "left outer join (select b.Code_fc  as client  ,\n"
                    + "round(sum(if((b.type_bon ='F'  OR b.type_bon='FA'  ) ,  if( b.type_Bon='FA',-b.`TTC`,b.`TTC`) , 0)),2) as ttc_F ,\n"
                    + "round(sum(if((b.type_bon ='BL'  OR b.type_bon='BA'  ) ,  if( b.type_Bon='BA',-b.`TTC`,b.`TTC`) , 0) ) , 2) as ttc_BL \n"
                    + "from    " + BD1 + " . entete_mvts as b\n"
                    + "where (      " + SQL_Type_MVT + "   " + SQL_Type_BON + "   )  and  `calculer`=1   group by b.Code_fc ) as tmp on tmp .client = c.client_code \n"
                    + "set " + SQL_Ancien_Solde + " "
                    + "\n");
            SQL_Type_MVT = "   (Type_Mvt='A' or Type_Mvt='E')  ";
            // Same column mapping and same prefix rule as the first insert; only the Type_Mvt
            // filter differs.
            try (PreparedStatement ps = st.getConnection().prepareStatement("insert into " + BD1 + ".`entete_mvts` (`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Ref_Code`, `tva1`, `tva2`, `tva3`, `Net_HT`, `HT_stock`, `TVA_stock`, `Remise_Stock`, `HT_tva2`, `HT_tva3`, `taux_qte`, `total_march`, `total_prod`, `tva4`, `libelle_colla`, `date_reg`, `Mode_Reg_reg`, `Banques_Id_Banque_reg`, `code_piece_reg`, `Montant_Reg_reg`, `code_cl_2`, `lib_cl_2` , calculer )\n"
                    + "select * from (select concat(?,'_',code) as code, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, \n"
                    + "`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, round((`TTC`-ifnull(`Montant_Reg_reg`,0)) , 2) as Total, 0 as `TVA`, 0 as `Timbre`, 0 as`TTC_FIX`, round((`TTC`-ifnull(`Montant_Reg_reg`,0)) , 2)  as `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, 0 as`Montant_Remise`, 0 as`total_fix`, 0 as `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Ref_Code`, 0 as `tva1`, 0 as `tva2`, 0 as`tva3`, 0 as `Net_HT`, 0 as `HT_stock`, 0 as `TVA_stock`, 0 as `Remise_Stock`,0 as `HT_tva2`, 0 as `HT_tva3`,0 as  `taux_qte`,0 as  `total_march`, 0 as `total_prod`, 0 as `tva4`, `libelle_colla`, '1200-01-01' as date_reg, '' as Mode_Reg_reg , '' as Banques_Id_Banque_reg , ''as code_piece_reg, '0' as Montant_Reg_reg , `code_cl_2`, `lib_cl_2`, 1 as `calculer` FROM " + BD + ".`entete_mvts` \n"
                    + "WHERE round((`TTC`- ifnull(`Montant_Reg_reg`,0)) , 2) !=0 and (   " + SQL_Type_MVT + "     " + SQL_Type_BON + "     ) ) as tmp \n"
                    + "where not exists ( select `Code`,`Type_mvt`,`Type_bon` from " + BD1 + ".`entete_mvts`  \n"
                    + "where  tmp.code = `Code` and tmp.`Type_mvt` = `Type_mvt` and  tmp.`Type_bon`= `Type_bon` )")) {
                ps.setString(1, prefix);
                ps.executeUpdate();
            }
            // Supplier rows are joined on fournisseur.code; the alias client here holds the
            // supplier's Code_fc, and the same SET clause applies.
            st.executeUpdate("update " + BD1 + " .fournisseur as c \n"
                    + "left outer join (select b.Code_fc  as client  ,\n"
                    + "round(sum(if((b.type_bon ='F'  OR b.type_bon='FA' ) ,  if( b.type_Bon='FA',-b.`TTC`,b.`TTC`) , 0)),2) as ttc_F ,\n"
                    + "round(sum(if((b.type_bon ='BL'  OR b.type_bon='BA'  ) ,  if( b.type_Bon='BA',-b.`TTC`,b.`TTC`) , 0) ) , 2) as ttc_BL \n"
                    + "from    " + BD1 + " . entete_mvts as b\n"
                    + "where (      " + SQL_Type_MVT + "   " + SQL_Type_BON + "   )  and  `calculer`=1   group by b.Code_fc ) as tmp on tmp .client = c.code \n"
                    + "set " + SQL_Ancien_Solde + " "
                    + "\n");

            // 1 is returned only after both inserts and both updates have succeeded; their row
            // counts are not reported.
            return 1;
        } catch (Exception e) {
            // Unlike the copy steps, this method returns straight from the catch; the finally
            // block still closes st.
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

    }

//REPORT***************************************************REPORT
    public synchronized int REPORT(String BD, String BD1, String machine) throws RemoteException {

        // Copies the report rows that BD1 lacks, matched on type_mvt, type_bon, nom and fichier.
        // It then replaces BD1's parametre table with a full copy of BD's.
        Statement st = null;
        try {
            BD = nomBase(BD);
            BD1 = nomBase(BD1);

            st = stub.getCnx2(machine).createStatement();
            //report
            st.executeUpdate("INSERT INTO " + BD1 + ". `report` select * from (select * from " + BD + ".`report`) as tmp "
                    + " where not exists ( select *  from " + BD1 + ". `report` where `type_mvt` = tmp . type_mvt and  `type_bon` = tmp . type_bon  and  `nom` = tmp.nom and  `fichier` = tmp.fichier )");
            //parametre
            st.executeUpdate("delete from " + BD1 + ". `parametre` ");
            // The delete must run first; without it the copy would either add BD's rows beside
            // BD1's or fail on existing keys. There is no column list, so both parametre tables
            // need the same column order.
            st.executeUpdate("INSERT INTO " + BD1 + ". `parametre` select * from " + BD + ".`parametre`");

            // Returns 1 rather than a row count, which Nouvelle_Exercice accepts as success.
            return 1;
        } catch (Exception e) {
            // A failure in any of the three statements gives -1, and the statements after it do
            // not run.
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

    }

}
