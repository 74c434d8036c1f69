/*
 * Copies reference and movement data from a source MySQL database (db_name1) into a consolidation
 * database (db_name), and exposes these copies as remote RMI calls. Every method quotes the
 * database names with quoteIdentifier, reaches both databases through one connection for the given
 * machine, and runs INSERT ... SELECT statements that read from db_name1 and write into db_name.
 * Master tables such as products, clients and suppliers are merged by key with ON DUPLICATE KEY
 * UPDATE. Per-store data is tagged with the store code unite: document and payment codes get a '_'
 * + unite suffix, and the matching target rows are deleted before the copy runs again. Each method
 * returns the update count of its last statement, or -1 after reporting an exception through
 * outil.
 */
package Service;

import Connexion.Connexion_Imp;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Statement;

/**
 * Each remote call stands on its own; the only state shared between calls is the two helper fields
 * below.
 */
public class Consolidation_Imp extends UnicastRemoteObject implements Consolidation_Remote {

    /**
     * Supplies the database access: getCnx2(machine) gives the JDBC connection used for
     * Statements, and executerRequete(machine, sql, values...) runs SQL whose ? markers line up in
     * order with the trailing values, returning the int that becomes res.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Error reporter; every catch block hands the exception to Rapport_Erreur before printing the
     * stack trace.
     */
    Format outil = new Format();

    /**
     * The object is exported for RMI in the UnicastRemoteObject constructor, which is why
     * construction can throw RemoteException.
     */
    public Consolidation_Imp() throws RemoteException {
        super();

    }

    /**
     * Wraps a database name in MySQL backticks and doubles any backtick inside it, so the name
     * cannot close the quoting early: sales`x becomes `sales``x`. Callers place the result
     * directly in front of .table names.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Merges the product catalogue and its lookup and link tables from db_name1 into db_name, with
     * one INSERT ... SELECT ... ON DUPLICATE KEY UPDATE per table: rows with a new key are added,
     * and rows with an existing key take the source values. The seventeen statements run in the
     * order shown on one Statement. An exception stops the remaining statements and returns -1,
     * and this method does not undo the statements already run. On success the result is the count
     * of the last copy, produit_unite, because each call overwrites res.
     */
    @Override
    public int Produits(String machine , String db_name, String db_name1) throws RemoteException {

        int res = 0;
        Statement st = null;
        try {
            // Both names are quoted before any SQL is built, and the quoted forms replace the
            // parameters for the rest of the method.
            db_name = quoteIdentifier(db_name);
            db_name1 = quoteIdentifier(db_name1);
            // One Statement serves all seventeen updates, so both databases must be reachable from
            // the single connection that getCnx2 returns for machine.
            st = stub.getCnx2(machine).createStatement();
            // Every column except Code is in the update clause, so an existing product is fully
            // overwritten by the source row, Stock and CMP included. Aliasing the subquery as tmp
            // is what lets the update clause refer to the source values as tmp.column.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit`(`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids` , volume, `Composant`, `Emplacement`, `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, `Stock`, `Lib_Ar`, `description_AR`, `Quantite_colis` , concate, `prix1_par_colis`, `prix2_par_colis`, `prix3_par_colis`, `prix4_par_colis`, `prix5_par_colis`) "
                    + "select * from\n"
                    + "(SELECT `Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`,volume, `Composant`, `Emplacement`, `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, `Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, `Stock`, `Lib_Ar`, `description_AR`, `Quantite_colis` , concate , `prix1_par_colis`, `prix2_par_colis`, `prix3_par_colis`, `prix4_par_colis`, `prix5_par_colis` FROM " + db_name1 + ".produit ) as tmp \n"
                    + "ON DUPLICATE KEY \n"
                    + "UPDATE \n"
                    + " `Libelle` = tmp.`Libelle` ,"
                    + " `Description` = tmp.`Description` , `Reference` = tmp.`Reference` , TVA = tmp.TVA , alerte = tmp.alerte , poids = tmp.poids ,  volume = tmp.volume , `Composant` = tmp.`Composant` , `Emplacement` = tmp.`Emplacement` , `Type_art` = tmp.`Type_art` , `Gestion_Stock`= tmp.`Gestion_Stock` , `Substitution` = tmp.`Substitution` , `Facteur` = tmp.`Facteur` , `DD` = tmp.`DD` , `Prix1` = tmp.`Prix1` , `Prix2` = tmp.`Prix2` , `Prix3` = tmp.`Prix3` , `Prix4` = tmp.`Prix4` ,`Prix5` = tmp.`Prix5` , `Unite_Gratuit` = tmp.`Unite_Gratuit`  , `Prix_Promo` = tmp.`Prix_Promo`, "
                    + "`Quantite_promo` = tmp.`Quantite_promo` , `Date_Promo` = tmp.`Date_Promo` , `Qte_min` = tmp.`Qte_min` , `Lot` = tmp.`Lot` , `Marge1` = tmp.`Marge1` , `Marge2` = tmp.`Marge2`,`Marge3` = tmp.`Marge3`, `Marge4`= tmp.`Marge4` , `Marge5`= tmp.`Marge5`, CMP = tmp.CMP ,`Prix_Achat`= tmp.`Prix_Achat` , Stock = tmp.Stock ,"
                    + " `Lib_Ar` = tmp.`Lib_Ar` , `description_AR` = tmp.`description_AR` ,`Quantite_colis` = tmp.`Quantite_colis`  , concate = tmp.concate, `prix1_par_colis` = tmp.prix1_par_colis, `prix2_par_colis` = tmp.prix2_par_colis, `prix3_par_colis` = tmp.prix3_par_colis, `prix4_par_colis` = tmp.prix4_par_colis, `prix5_par_colis` =  tmp.prix5_par_colis ");

            // On a key collision the update leaves Produit_Code and Lot alone and refreshes both
            // dates and every price column.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`lots`(`Produit_Code`, `Lot`, `Date_Fab`, `Date_Per`, `Prix_Ach`, `Prix_1`, `Prix_2`, `Prix_3`, `Prix_4`, `Prix_5`, `Prix_gros`, `Prix_det`, `PPA`, `SGP`) "
                    + "select * from  (SELECT `Produit_Code`, `Lot`, `Date_Fab`, `Date_Per`, `Prix_Ach`, `Prix_1`, `Prix_2`, `Prix_3`, `Prix_4`, `Prix_5`, `Prix_gros`, `Prix_det`, `PPA`, `SGP` FROM " + db_name1 + ".`lots`) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Date_Fab` = tmp.Date_Fab, `Date_Per` = tmp.Date_Per, `Prix_Ach` = tmp.Prix_Ach, `Prix_1` = tmp.`Prix_1`, `Prix_2` = tmp.`Prix_2`, `Prix_3` = tmp.`Prix_3`, `Prix_4` = tmp.`Prix_4`, `Prix_5` = tmp.`Prix_5`, `Prix_gros` = tmp.`Prix_gros`, `Prix_det` = tmp.`Prix_det`, `PPA` = tmp.`PPA`, `SGP` = tmp.`SGP`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`conditionnement`(`Code`, `Libelle`, `Facture`) \n"
                    + "select * from (select `Code` , `Libelle` , `Facture` from " + db_name1 + ".conditionnement) as tmp\n"
                    + "ON DUPLICATE KEY \n"
                    + "update `Libelle` = tmp.`Libelle` , `Facture` = tmp.`Facture`");

            // An existing famille keeps its Code and takes Magasin_Code and Libelle from the
            // source.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`famille`(`Code`, `Magasin_Code`, `Libelle`) \n"
                    + "SELECT * FROM\n"
                    + "(SELECT `Code` , `Magasin_Code`, `Libelle` from " + db_name1 + ".famille) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Magasin_Code` = tmp.`Magasin_Code` , `Libelle` = tmp.`Libelle`");

            // model, compte and unite_mesure are code and label pairs: a Code already present only
            // gets its Libelle refreshed.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`model`(`Code`, `Libelle`) \n"
                    + "SELECT * FROM  \n"
                    + "(SELECT `Code` , `Libelle`  from " + db_name1 + ".model ) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Libelle` = tmp.`Libelle`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`compte`(`Code`, `Libelle`) \n"
                    + "SELECT * FROM  \n"
                    + "(SELECT `Code` , `Libelle`  from " + db_name1 + ".compte ) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Libelle` = tmp.`Libelle`");

            // Only the label is refreshed, so an existing sous_famille keeps its current
            // Famille_Code even when the source row has a different one.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`sous_famille`(`Code`, `Famille_Code`, `Libelle`) \n"
                    + "SELECT * FROM (SELECT `Code` ,`Famille_Code` ,`Libelle` from " + db_name1 + ".sous_famille) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update libelle = tmp.`Libelle`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`unite_mesure`(`Code`, `Libelle`) \n"
                    + "SELECT * FROM  \n"
                    + "(SELECT `Code` , `Libelle`  from " + db_name1 + ".unite_mesure ) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Libelle` = tmp.`Libelle`");

            // The link tables from here on hold only two code columns; when a key collides, the
            // update rewrites the code that is not Produit_Code with the source value.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_compte3`(`Compte_Code`, `Produit_Code`) \n"
                    + "SELECT * FROM \n"
                    + "(SELECT `Compte_Code` ,`Produit_Code` from " + db_name1 + ".produit_compte3)as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Compte_Code` = tmp.`Compte_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_compte6`(`Compte_Code`, `Produit_Code`) \n"
                    + "SELECT * FROM \n"
                    + "(SELECT `Compte_Code` ,`Produit_Code` from " + db_name1 + ".produit_compte6)as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Compte_Code` = tmp.`Compte_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_compte7`(`Compte_Code`, `Produit_Code`) \n"
                    + "SELECT * FROM \n"
                    + "(SELECT `Compte_Code` ,`Produit_Code` from " + db_name1 + ".produit_compte7)as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Compte_Code` = tmp.`Compte_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_compte38`(`Compte_Code`, `Produit_Code`) \n"
                    + "SELECT * FROM \n"
                    + "(SELECT `Compte_Code` ,`Produit_Code` from " + db_name1 + ".produit_compte38)as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Compte_Code` = tmp.`Compte_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_conditionnement`(`Connditionnement_Code`, `Produit_Code`)\n"
                    + "SELECT * FROM  (SELECT `Connditionnement_Code` ,`Produit_Code` from " + db_name1 + ".produit_conditionnement) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Connditionnement_Code` = tmp.`Connditionnement_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_famille`(`Produit_Code`, `Famille_Code`) \n"
                    + "SELECT * FROM  (SELECT `Produit_Code` , `Famille_Code` from " + db_name1 + ".produit_famille) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Famille_Code` = tmp.`Famille_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_model`(`Model_Code`, `Produit_Code`) \n"
                    + "SELECT * FROM  (SELECT `Model_Code` , `Produit_Code`  from " + db_name1 + ".produit_model) as tmp\n"
                    + "ON DUPLICATE KEY \n"
                    + "update `Model_Code` = tmp.`Model_Code`");

            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_sousfammille`(`SousFamille_Code`, `Produit_Code`) \n"
                    + "SELECT * FROM (SELECT `SousFamille_Code` , `Produit_Code` from " + db_name1 + ".produit_sousfammille) as tmp\n"
                    + "ON DUPLICATE KEY \n"
                    + "update `SousFamille_Code` = tmp.`SousFamille_Code`");

            // This is the last statement, so its update count is what the caller receives on
            // success.
            res = st.executeUpdate("INSERT INTO " + db_name + ".`produit_unite`(`Unite_Mesure_Code`, `Produit_Code`)\n"
                    + "SELECT * FROM (SELECT `Unite_Mesure_Code` ,`Produit_Code` from " + db_name1 + ".produit_unite )as tmp\n"
                    + "ON DUPLICATE KEY \n"
                    + "update `Unite_Mesure_Code` = tmp.`Unite_Mesure_Code`");

        } catch (Exception e) {
            // Any failure lands here, including a failed connection or an unknown database; res
            // becomes -1 whatever the earlier statements returned.
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            // The Statement is closed on both the success and the failure path. A failure to close
            // is reported but does not change res.
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Merges the client table from db_name1 into db_name by key: new clients are inserted, and
     * existing ones get every listed column except Client_Code from the source, balances and
     * credit limits included. MySQL counts 1 for each inserted row and 2 for each row changed by
     * the update clause, so 3 new clients plus 1 changed client return 5. A failure returns -1.
     */
    @Override
    public int Clients(String machine ,String db_name, String db_name1) throws RemoteException {

        int res = 0;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            db_name1 = quoteIdentifier(db_name1);
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("INSERT INTO " + db_name + ".`client`(`Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, `Code_F` , blocage) \n"
                    + "SELECT * FROM\n"
                    + "(SELECT `Client_Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `C_Prix`, `Prix`, `Remise`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`, `Raison_AR`, `Adresse_AR`, `Code_F` ,blocage FROM " + db_name1 + ".`client`) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Raison` = tmp.Raison, `Description` = tmp.`Description`, `Adresse` = tmp.`Adresse`, \n"
                    + "`Telephone` = tmp.`Telephone`, `Fax` = tmp.`Fax`, `Email` = tmp.`Email`, `Wilaya` = tmp.`Wilaya`, `Iden_Fic` = tmp.`Iden_Fic`, `Art_imp` = tmp.`Art_imp`, `Reg_Com` = tmp.`Reg_Com`, `Nis` = tmp.`Nis`, `C_Prix` = tmp.`C_Prix`, `Prix` = tmp.`Prix`, `Remise` = tmp.`Remise`, `An_Solde_Bl` = tmp.`An_Solde_Bl`, `An_Solde_F` = tmp.`An_Solde_F`, `TVA` = tmp.`TVA`, `Plafond_Credit_F` = tmp.`Plafond_Credit_F`, `Plafond_Credit_BL` = tmp.`Plafond_Credit_BL`, `Delais` = tmp.`Delais`, `Solde_BL` = tmp.`Solde_BL`, `Solde_FC` = tmp.`Solde_FC`, `Raison_AR` = tmp.`Raison_AR`, `Adresse_AR` = tmp.`Adresse_AR`, \n"
                    + "`Code_F`  = tmp.`Code_F` , blocage = tmp.blocage");
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

    /**
     * Runs the same merge as Clients for the fournisseur table, keyed on Code. It copies only the
     * twenty listed columns, so C_Prix, Prix, Remise, Raison_AR, Adresse_AR, Code_F and blocage
     * have no counterpart here.
     */
    @Override
    public int Fournisseurs(String machine ,String db_name, String db_name1) throws RemoteException {

        int res = 0;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            db_name1 = quoteIdentifier(db_name1);
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("INSERT INTO " + db_name + ".`fournisseur`(`Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`) \n"
                    + "SELECT * FROM \n"
                    + "(SELECT `Code`, `Raison`, `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`, `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`, `An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`, `Plafond_Credit_BL`, `Delais`, `Solde_BL`, `Solde_FC`  from " + db_name1 + ".fournisseur) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Raison` = tmp.`Raison`, `Description` = tmp.`Description`, `Adresse` = tmp.`Adresse`, `Telephone` = tmp.`Telephone`, `Fax` = tmp.`Fax`, `Email` = tmp.`Email`, `Wilaya` = tmp.`Wilaya`, `Iden_Fic` = tmp.`Iden_Fic`, `Art_imp` = tmp.`Art_imp`, `Reg_Com` = tmp.`Reg_Com`, `Nis` = tmp.`Nis`,\n"
                    + "`An_Solde_Bl` = tmp.`An_Solde_Bl` , `An_Solde_F` = tmp.`An_Solde_F`, `TVA` = tmp.`TVA`, \n"
                    + "`Plafond_Credit_F` = tmp.`Plafond_Credit_F`, `Plafond_Credit_BL` = tmp.`Plafond_Credit_BL`, `Delais` = tmp.`Delais`, `Solde_BL` = tmp.`Solde_BL`, `Solde_FC` = tmp.`Solde_FC`");
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

    /**
     * Replaces the opening inventory of store unite in db_name with the whole inventaire_debut
     * table of db_name1, stamping unite as Magasin_Code on every copied row. The source rows are
     * not filtered by store, so each source row becomes one row of store unite. Returns the insert
     * count from executerRequete, or -1 on failure.
     */
    @Override
    public int inventaire_debut(String machine ,String db_name, String db_name1, String unite) throws RemoteException {
        int res = 0;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            db_name1 = quoteIdentifier(db_name1);
            st = stub.getCnx2(machine).createStatement();
            // Clearing this store's rows first makes a rerun replace the earlier copy instead of
            // adding to it. Rows of other stores are untouched.
            stub.executerRequete(machine, "DELETE FROM " + db_name + ".inventaire_debut WHERE Magasin_Code = ? ", unite);

            // The leading ? in the select list puts the constant unite into Magasin_Code for every
            // row, whatever store the source row belonged to.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`inventaire_debut`(`Magasin_Code`, `Produit_Code`, `Lot`, `Qte`, `Prix`) "
                    + "select * from\n"
                    + "(select ?, `Produit_Code` , `Lot`,`Qte`,`Prix` from " + db_name1 + ".inventaire_debut) as tmp", unite);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

    /**
     * Copies the closing inventory of db_name1 into db_name under store unite, and unlike
     * inventaire_debut it deletes nothing first. Rows whose key already exists get their
     * quantities, prices, Date_inv, Qte_theo1 and Qte_theo2 overwritten. Rows of the store that
     * the source no longer has stay as they are.
     */
    @Override
    public int inventaire_Fin(String machine ,String db_name, String db_name1, String unite) throws RemoteException {

        int res = 0;
        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            db_name1 = quoteIdentifier(db_name1);
            st = stub.getCnx2(machine).createStatement();
            // Magasin_Code, Produit_Code and Lot are not in the update clause, and the ? sets
            // Magasin_Code to unite on each copied row.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`inventaire_fin`(`Magasin_Code`, `Produit_Code`, `Lot`, `Qte_Theo`, `Qte_Phys`, `Prix_Theo`, `Prix_Phys`, `Date_inv`, `Qte_theo1`, `Qte_theo2`) "
                    + "select * from  (select ?, `Produit_Code`, `Lot`, `Qte_Theo`, `Qte_Phys`, `Prix_Theo`, `Prix_Phys`, `Date_inv`, `Qte_theo1`, `Qte_theo2`  from " + db_name1 + ".inventaire_fin ) as tmp \n"
                    + " ON DUPLICATE KEY \n"
                    + "update `Qte_Theo`= tmp.Qte_Theo,"
                    + "`Qte_Phys`= tmp.Qte_Phys,"
                    + "`Prix_Theo`=tmp.Prix_Theo,"
                    + "`Prix_Phys`=tmp.Prix_Phys,"
                    + "`Date_inv`=tmp.Date_inv,"
                    + "`Qte_theo1`= tmp.Qte_theo1,"
                    + "`Qte_theo2`= tmp.Qte_theo2", unite);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

    /**
     * Reloads the documents of Type_bon F, FA and FAI for store unite over a date range. It
     * registers the store, deletes the target's lines and headers for that store, type and range,
     * then copies the source headers and lines with their codes suffixed by '_' + unite. When bol
     * is true the lines are merged per product and price; otherwise they are copied one to one.
     * Returns the line insert count, or -1 on failure, in which case any deletes already run stay
     * in effect.
     */
    @Override
    public int Mouvement(String machine ,String db_name, String db_name1, String unite, String Date1, String Date2 , boolean bol) throws RemoteException {
        int res = 0;

        Statement st = null;
        // Holds the line copy SQL that bol selects.
        String req = "";
        try {
            // Only the target name is reassigned. db_name1 stays raw because it is also bound
            // below as a plain value, and it is quoted inline wherever it serves as a database
            // name.
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).createStatement();

            // Adds store unite, or relabels it, with the raw source database name as its Libelle;
            // unite, db_name1 and db_name1 fill the three ? markers in order. The select yields
            // one identical row per source magasin row, so an empty source magasin table inserts
            // nothing.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`magasin`(`Code`, `Libelle`) \n"
                    + "SELECT * FROM  (SELECT ? , ? from " + quoteIdentifier(db_name1) + ".magasin) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Libelle` = ? ", unite, db_name1, db_name1);

            //suprimer direct!!
            stub.executerRequete(machine, "delete FROM " + db_name + ".detail_mvts " + " USING  " + db_name + ".detail_mvts " + "   inner join  (SELECT code, `Magasin_Code` as mag , type_mvt, type_bon\n"
                    + "FROM " + db_name + ".entete_mvts \n"
                    + "WHERE `Magasin_Code` = ? AND (Type_bon='F' OR Type_bon='FA' or type_bon = 'FAI') \n"
                    + "and Date between " + Date1 + " and " + Date2 + ") as tmp "
                    + "   on tmp.code = detail_mvts.Entete_mvts_Code AND tmp.type_mvt = detail_mvts.type_mvt and tmp.type_bon=detail_mvts.type_bon   ", unite);

            // Headers are deleted only after their lines, because the line delete above finds its
            // rows by joining on these headers through code, type_mvt and type_bon; the reverse
            // order would leave those lines in place. Date1 and Date2 are spliced in as written,
            // so they must already be valid SQL date expressions, quotes included.
            stub.executerRequete(machine, "DELETE FROM " + db_name + ".`entete_mvts` WHERE\n"
                    + "(Type_bon='F' OR Type_bon='FA'  or type_bon = 'FAI') and Date between " + Date1 + " and " + Date2 + " and Magasin_Code = ? ", unite);

            // Each header keeps its source fields, but Code becomes code + '_' + unite and
            // Magasin_Code becomes unite: with code FA12 and unite 3 the new code is FA12_3.
            // Source headers are taken for the whole range, whatever their Magasin_Code.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`entete_mvts`(`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`,`HT_tva2`, `HT_tva3`, `total_march`, `total_prod`) \n"
                    + "SELECT * from  \n"
                    + "(SELECT concat(code ,'_' , ?), ?, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`,`HT_tva2`, `HT_tva3`, `total_march`, `total_prod` from " + quoteIdentifier(db_name1) + ".`entete_mvts`  where (Type_bon='F' OR Type_bon='FA'  or type_bon = 'FAI') and Date between " + Date1 + " and " + Date2 + "  )as tmp", unite, unite);

            // With bol, lines that share header, Type_mvt, Type_bon, product code and Prix are
            // merged into one, with Quantite, Valeur and TVA summed. The product code is
            // Ref_produit when that is not empty, otherwise Produit_Code, and it also fills
            // ID_Produit. For example, two lines of header A1 for Ref_produit R9 at Prix 10 with
            // quantities 2 and 3 become one line of A1_unite with Quantite 5.
            if (bol) {
                req = "INSERT INTO " + db_name + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`,`Mont_DD`, `Valeur_apres_D`, `Fais_Approch` , `poid`, `volume`, `Ref_produit`, `UC`, `Colis`, `Vrac`, `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis`, um) \n"
                        + "SELECT * FROM  (select concat(Entete_mvts_Code ,'_' , ?) , if(`Ref_produit` !='' ,Ref_produit , Produit_Code) as code_pro, `Type_mvt`, `Type_bon`, `Date`, sum(`Quantite`), `Lot`, `Prix`, sum(`Valeur`), `T_TVA`, sum(`TVA`), `Cmp`,  '' AS ref, `UG`, `RABAIS`, if(`Ref_produit` !='' ,Ref_produit , Produit_Code), `Facteur`, `indice_auto`, '' as type_ref, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch` ,`poid`, `volume`, `Ref_produit` as ref_pro, `UC`, `Colis`, `Vrac` , `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis`, um  from " + quoteIdentifier(db_name1) + ".detail_mvts where (Type_bon='F' OR Type_bon='FA'  or type_bon = 'FAI') and Date between " + Date1 + " and " + Date2 + " group by `Entete_mvts_Code`,`Type_mvt`,`Type_bon`,code_pro,`Prix` ) as tmp";
            } else {
                // Without bol, every source line is copied apart from the suffixed header code. In
                // both branches Ref and Type_Mvt_ref are written as empty strings.
                req = "INSERT INTO " + db_name + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`,`Mont_DD`, `Valeur_apres_D`, `Fais_Approch` , `poid`, `volume`, `Ref_produit`, `UC`, `Colis`, `Vrac`, `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis`, um) \n"
                        + "SELECT * FROM  (select concat(Entete_mvts_Code ,'_' , ?) , Produit_Code, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`,  '' AS ref, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, '' AS type_ref, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch` ,`poid`, `volume`, `Ref_produit` as ref_pro, `UC`, `Colis`, `Vrac` , `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis`, um from " + quoteIdentifier(db_name1) + ".detail_mvts where (Type_bon='F' OR Type_bon='FA' or type_bon = 'FAI') and Date between " + Date1 + " and " + Date2 + "  ) as tmp";
            }
            // Prints the chosen line copy SQL to standard output before it runs.
            System.out.println(req + "\n\n\n");
            // The single ? supplies the header code suffix, so the copied lines point at the
            // renamed headers inserted above.
            res = stub.executerRequete(machine, req, unite);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

    /**
     * Runs the same reload as Mouvement for the ten Type_bon values BL, BR, BA, BPE1, BPE2, BS,
     * BAV, BRG, BPS1 and BPS2, with the same steps, suffixing and bol merge. Its line copies do
     * not write the um column that Mouvement writes. The two methods use the same '_' + unite
     * suffix but filter on disjoint Type_bon sets, so neither method's deletes reach the other's
     * rows.
     */
    @Override
    public int Mouvement_Bons(String machine ,String db_name, String db_name1, String unite, String Date1, String Date2, boolean bol) throws RemoteException {
        int res = 0;

        Statement st = null;
        String req = "";
        try {
            // As in Mouvement, db_name1 stays unquoted so it can also be bound as the store label.
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).createStatement();

            // Registers store unite with the raw source database name as its label, just as
            // Mouvement does.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`magasin`(`Code`, `Libelle`) \n"
                    + "SELECT * FROM  (SELECT ? , ? from " + quoteIdentifier(db_name1) + ".magasin) as tmp\n"
                    + "ON DUPLICATE KEY\n"
                    + "update `Libelle` = ? ", unite, db_name1, db_name1);

            // suprimer le mvt directemant!!
            stub.executerRequete(machine, "delete FROM " + db_name + ".detail_mvts " + " USING  " + db_name + ".detail_mvts " + "   inner join  (SELECT code, `Magasin_Code` as mag , type_mvt, type_bon\n"
                    + "FROM " + db_name + ".entete_mvts \n"
                    + "WHERE `Magasin_Code` = ? AND (Type_bon='BL' OR Type_bon='BR' or type_bon = 'BA' or  type_bon = 'BPE1'  or type_bon ='BPE2' or type_bon='BS' or type_bon='BAV' or type_bon='BRG'  or type_bon ='BPS1' or type_bon ='BPS2') \n"
                    + "and Date between " + Date1 + " and " + Date2 + ") as tmp "
                    + "   on tmp.code = detail_mvts.Entete_mvts_Code AND tmp.type_mvt = detail_mvts.type_mvt and tmp.type_bon=detail_mvts.type_bon   ", unite);

            // The lines were deleted just above through a join on these headers, so the headers
            // have to be deleted second.
            stub.executerRequete(machine, "DELETE FROM " + db_name + ".`entete_mvts` WHERE\n"
                    + " (Type_bon='BL' OR Type_bon='BR' or type_bon = 'BA' or  type_bon = 'BPE1'  or type_bon ='BPE2' or type_bon='BS' or type_bon='BAV' or type_bon='BRG'  or type_bon ='BPS1' or type_bon ='BPS2') and Date between " + Date1 + " and " + Date2 + " and Magasin_Code = ? ", unite);

            // Copies the source headers of the ten types within the range, with Code suffixed by
            // '_' + unite and Magasin_Code set to unite.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`entete_mvts`(`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`,`HT_tva2`, `HT_tva3`, `total_march`, `total_prod`) \n"
                    + "SELECT * from  \n"
                    + "(SELECT concat(code ,'_' , ?), ?, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`, `Clot`, `Clot_D`, `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`,`HT_tva2`, `HT_tva3`, `total_march`, `total_prod` from " + quoteIdentifier(db_name1) + ".`entete_mvts`  where  (Type_bon='BL' OR Type_bon='BR' or type_bon = 'BA' or  type_bon = 'BPE1'  or type_bon ='BPE2' or type_bon='BS' or type_bon='BAV' or type_bon='BRG'  or type_bon ='BPS1' or type_bon ='BPS2') and Date between " + Date1 + " and " + Date2 + "  )as tmp", unite, unite);

            // This is the merged copy. It groups by header, Type_mvt, Type_bon, the
            // Ref_produit-or-Produit_Code value and Prix, and sums Quantite, Valeur and TVA.
            if (bol) {
                req = "INSERT INTO " + db_name + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`,`Mont_DD`, `Valeur_apres_D`, `Fais_Approch` , `poid`, `volume`, `Ref_produit`, `UC`, `Colis`, `Vrac` , `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis`) \n"
                        + "SELECT * FROM  (select concat(Entete_mvts_Code ,'_' , ?) , if(`Ref_produit` !='' ,Ref_produit , Produit_Code) as code_pro, `Type_mvt`, `Type_bon`, `Date`, sum(`Quantite`), `Lot`, `Prix`, sum(`Valeur`), `T_TVA`, sum(`TVA`), `Cmp`,  '' AS ref, `UG`, `RABAIS`, if(`Ref_produit` !='' ,Ref_produit , Produit_Code), `Facteur`, `indice_auto`, '' as type_ref, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch` ,`poid`, `volume`, `Ref_produit` as ref_pro, `UC`, `Colis`, `Vrac` , `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis` from " + quoteIdentifier(db_name1) + ".detail_mvts where  (Type_bon='BL' OR Type_bon='BR' or type_bon = 'BA' or  type_bon = 'BPE1'  or type_bon ='BPE2' or type_bon='BS' or type_bon='BAV' or type_bon='BRG'  or type_bon ='BPS1' or type_bon ='BPS2') and Date between " + Date1 + " and " + Date2 + " group by `Entete_mvts_Code`,`Type_mvt`,`Type_bon`,code_pro,`Prix` ) as tmp";
            } else {
                // This is the one-to-one copy. Only Entete_mvts_Code is rewritten, and Ref and
                // Type_Mvt_ref become empty strings.
                req = "INSERT INTO " + db_name + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`,`Mont_DD`, `Valeur_apres_D`, `Fais_Approch` , `poid`, `volume`, `Ref_produit`, `UC`, `Colis`, `Vrac` , `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis`) \n"
                        + "SELECT * FROM  (select concat(Entete_mvts_Code ,'_' , ?) , Produit_Code, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`,  '' AS ref, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, '' AS type_ref, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch` ,`poid`, `volume`, `Ref_produit` as ref_pro, `UC`, `Colis`, `Vrac` , `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`, `Taxe_produit`, `taxe2_prix`, `perissable`, `codeEnteteProduction`, `prix_par_colis` from " + quoteIdentifier(db_name1) + ".detail_mvts where  (Type_bon='BL' OR Type_bon='BR' or type_bon = 'BA' or  type_bon = 'BPE1'  or type_bon ='BPE2' or type_bon='BS' or type_bon='BAV' or type_bon='BRG'  or type_bon ='BPS1' or type_bon ='BPS2')and Date between " + Date1 + " and " + Date2 + "  ) as tmp";
            }
            System.out.println(req + "\n\n\n");
            // The ? is the header code suffix, matching the header codes written just above.
            res = stub.executerRequete(machine, req, unite);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

    /**
     * Reloads the payments of store unite for a date range. It deletes the target's reglement rows
     * in the range whose Id_Reg ends with '_' + unite, reinserts the source rows with Id_Reg
     * suffixed the same way, then does the same for reglement_bon using Entete_mvts_Code. Because
     * the suffix matches the header codes written by Mouvement and Mouvement_Bons, the copied
     * payment links point at the renamed documents. Returns the reglement_bon insert count, or -1
     * on failure.
     */
    @Override
    public int reglement(String machine ,String db_name, String db_name1, String unite, String Date1, String Date2) throws RemoteException {
        int res = 0;

        Statement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            db_name1 = quoteIdentifier(db_name1);
            st = stub.getCnx2(machine).createStatement();

            // The Java literal reaches MySQL as the string '%\\_', which is read as the LIKE
            // pattern %\_ with unite appended, where \_ matches a literal underscore. With unite 3
            // the pattern is %\_3, which keeps P7_3 and skips P73.
            stub.executerRequete(machine, "DELETE FROM " + db_name + ".`reglement` WHERE\n"
                    + "Date between " + Date1 + " and " + Date2 + " and Id_Reg like  CONCAT('%\\\\_', ?) ", unite);

            // Source payments in the range are copied without any store filter, and each Id_Reg
            // gets the '_' + unite suffix so that the delete above finds it on the next run.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`reglement`(Id_Reg , `Banques_Id_Banque`, `FC_Code`, `Montant`, `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`, `Heure`, `Type_Reg`, `code_piece`)"
                    + " select * from (select concat(Id_Reg ,'_' , ?), Banques_Id_Banque, `FC_Code`, `Montant`, `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`, `Heure`, `Type_Reg`, `code_piece` from " + db_name1 + ".reglement where  Date between " + Date1 + " and " + Date2 + " ) as tmp", unite);

            // Runs the same delete for the links between payments and documents, matched on the
            // suffixed Entete_mvts_Code.
            stub.executerRequete(machine, "DELETE FROM " + db_name + ".`reglement_bon` WHERE\n"
                    + "Date between " + Date1 + " and " + Date2 + " and Entete_mvts_Code like  CONCAT('%\\\\_', ?) ", unite);

            // The document code is suffixed as in Mouvement, so BL5 with unite 3 becomes BL5_3.
            // The count of this last insert is the method's result.
            res = stub.executerRequete(machine, "INSERT INTO " + db_name + ".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`, `date`, `Heure`, `monnaie`, `code_piece`) "
                    + "select * from\n"
                    + "(select `Banques_Id_Banque`, `Code_FC`, concat(`Entete_mvts_Code` , '_' , ?), `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`, `date`, `Heure`, `monnaie`, `code_piece` from " + db_name1 + ".reglement_bon where  Date between " + Date1 + " and " + Date2 + " ) as tmp", unite);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
        }finally {
            if(st!=null)
            try {
                st.close();
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;

    }

}
