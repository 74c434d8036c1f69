/*
 * Saves, reloads and deletes stock movement vouchers as a remote service: a header row in
 * entete_mvts, line rows in detail_mvts, and an audit copy of each written header and line in the
 * historique tables. saveBon runs the chain: supplier check, existence test or automatic
 * numbering, header history, header insert or update, Num_Entree, then saveDetail. saveDetail
 * creates missing products and lots, writes lines and rolls the weighted average cost and stock
 * forward through later lines. All statements use the connection from stub.getCnx2(machine);
 * saveBon and suppressionBon switch off autocommit first and commit last. Helpers report
 * exceptions through Rapport_Erreur and signal failure by null or false, which callers test to
 * stop.
 */
package Service.Bon;

import Connexion.Connexion_Imp;

import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.DetailBon;
import QuaroRo.DetailCmpStock;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Importation;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.IsNegative;
import QuaroRo.Lot;
import QuaroRo.Numerotation;
import QuaroRo.Objet;
import QuaroRo.Produit;
import QuaroRo.Reglement;

import Outils.Format;

import Service.NumerotationAutomatique;
import Service.Recalculer_BD_Imp;
import Service.Reglement.ReglementImp;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each instance is an RMI remote object. Most of its methods are synchronized on the instance, so
 * calls that reach one instance run one at a time. Within that instance, this keeps the
 * read-then-write sequences (numbering, Num_Entree, cost recalculation) from interleaving.
 */
public class SaveBon extends UnicastRemoteObject implements ISaveBon {
    /**
     * Source of JDBC connections keyed by machine name. Every query here asks it again for the
     * machine's connection. The transaction opened in saveBon and suppressionBon covers the nested
     * calls only if getCnx2 hands back the same connection each time.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Shared helper for date formatting, string cleanup and error reporting; Rapport_Erreur
     * receives every exception caught in this class.
     */
    Format outil = new Format();
    NumerotationAutomatique numerotationAutomatique = new NumerotationAutomatique();
    Recalculer_BD_Imp recalculer_BD_Imp = new Recalculer_BD_Imp();
    /**
     * Payment service used by suppressionBon to decide whether payment rows are removed with the
     * voucher, and to call reglementAutomatique for the voucher's Code_FC afterwards.
     */
    ReglementImp reglementImp = new ReglementImp();

    /**
     * Exporting happens in the UnicastRemoteObject constructor, so a failure to export surfaces
     * here as RemoteException.
     */
    public SaveBon() throws RemoteException {
    }

    /**
     * Turns a database name into a backtick-quoted identifier for splicing into SQL, since
     * identifiers cannot be bound as parameters. Embedded backticks are doubled, so "stock" gives
     * `stock` and "a`b" gives `a``b`. Null or blank yields an empty string, which leaves the table
     * reference starting at the dot.
     */
    private String nomBase(String nameBase) {
        if (nameBase == null || nameBase.trim().isEmpty()) {
            return "";
        }
        return "`" + nameBase.trim().replace("`", "``") + "`";
    }

    /**
     * Tells whether a header with this code, movement type and voucher type exists in the given
     * database. An exception is reported and also answers false, so saveBon then treats the
     * voucher as new.
     */
    @Override
    public synchronized boolean existeBon(String machine, String nameBase, String code
            , String typeMvt, String typeBon) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            String sql = "select code from  " + nomBase(nameBase) + " .entete_mvts " +
                    " where  code = ? " +
                    " and  Type_mvt = ? " +
                    "  and    Type_bon = ? ";
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            pstm.setString(1, code);
            pstm.setString(2, typeMvt);
            pstm.setString(3, typeBon);
            rs = pstm.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Finds the next free code for automatic numbering. It increments Last_M on the given object
     * and builds the code from prefix, suffix, Last_M and N_c. If the code is empty, Last_M is
     * reset to the highest numeric part stored; if it is already used, Last_M is raised to that
     * value when it is higher. Either way the method recurses, which
     * tries the following number. Example: Last_M 41 becomes 42; if that code exists and the
     * highest stored number is 57, the next attempt uses 58. Recursion ends only on a non-empty,
     * unused code. The existence check uses nameBasePharma, and the caller must persist the
     * changed Last_M.
     */
    String getCodeCasNumerotationAutomatique(String machine, String nameBaseCommercial,
                                             String nameBasePharma, Numerotation numerotation
            , String TypeMvt, String TypeBon) throws RemoteException {
        String codeBon = "";
        numerotation.setLast_M(numerotation.getLast_M() + 1);
        codeBon = this.outil.generCode(this.outil.getString(numerotation.getPrefix())
                , this.outil.getString(numerotation.getSufix())
                , numerotation.getLast_M(), numerotation.getN_c());
        if (!this.outil.getString(codeBon).equals("")) {
            if (!existeBon(machine, nameBasePharma, codeBon, TypeMvt, TypeBon)) {
                return codeBon;
            } else {
                int max = 0;
                max = (int) getMaxCodeBon(nameBasePharma, machine, TypeMvt, TypeBon,
                        numerotation.getPrefix(), numerotation.getSufix());
                numerotation.setLast_M(Math.max(max, numerotation.getLast_M()));
                codeBon = getCodeCasNumerotationAutomatique(machine, nameBaseCommercial, nameBasePharma
                        , numerotation, TypeMvt, TypeBon);
            }
        } else {
            int max = 0;
            max = (int) getMaxCodeBon(nameBasePharma, machine, TypeMvt, TypeBon,
                    numerotation.getPrefix(), numerotation.getSufix());
            numerotation.setLast_M(max);
            codeBon = getCodeCasNumerotationAutomatique(machine, nameBaseCommercial, nameBasePharma
                    , numerotation, TypeMvt, TypeBon);
        }
        return codeBon;
    }

    /**
     * Returns the highest numeric part among the stored codes of one movement/voucher type pair.
     * It cuts away prefix and suffix with SUBSTRING_INDEX, then casts the rest to UNSIGNED.
     * Example: prefix "BL" and suffix "X" turn "BL57X" into "57X" and then "57". No matching row
     * gives 0, as does any error, including a null prefix or suffix, since trim is called on both.
     */
    public synchronized long getMaxCodeBon(String nameBase, String machine, String typeMvt
            , String typeBon, String prefix, String suffix) throws RemoteException {
        long max = 0;
        ResultSet rs = null;
        PreparedStatement pstm = null;
        try {
            // Without prefix or suffix, the whole code is cast as it is.
            String req = " code ";
            if (!prefix.trim().equals("") && !suffix.trim().equals("")) {
                // With both given, the inner call keeps what follows the last prefix occurrence
                // and the outer call keeps what precedes the first suffix occurrence.
                req =  "substring_index(substring_index(code,?,-1),?,1)";
            } else if (!prefix.trim().equals("")) {
                req =  "substring_index( `code`,?,-1)";
            } else if (!suffix.trim().equals("")) {
                req =  "substring_index(`code`,?,1)";
            }
            String sql = "SELECT code , max(CAST(" + req + " AS UNSIGNED)) AS max\n" +
                    "FROM " + nomBase(nameBase) + ".entete_mvts\n" +
                    "WHERE  type_mvt =?   and   type_bon = ? ";
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            // Placeholders in the SELECT expression come before those in WHERE, so prefix and
            // suffix are bound first and the two type values after. These branches must mirror the
            // ones that built req, or the indexes shift.
            int i = 1;
            if (!prefix.trim().equals("") && !suffix.trim().equals("")) {
                pstm.setString(i, prefix);
                i++;
                pstm.setString(i, suffix);
                i++;
            } else if (!prefix.trim().equals("")) {
                pstm.setString(i, prefix);
                i++;
            } else if (!suffix.trim().equals("")) {
                pstm.setString(i, suffix);
                i++;
            }
            pstm.setString(i, typeMvt);
            i++;
            pstm.setString(i, typeBon);
            i++;
            rs = pstm.executeQuery();
            if (rs.next()) {
                // MAX over no rows is NULL, which getLong reads as 0, so a type with no vouchers
                // yet starts numbering from 0.
                max = rs.getLong("max");
            }
            System.err.println(" max " + max);
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return max;
    }

    /**
     * Loads the numbering settings row from autoNum for a movement/voucher type pair. Returns null
     * when no row exists or the query fails. saveBon passes the result straight to
     * getCodeCasNumerotationAutomatique, so a missing row makes the save end in its catch and
     * return null.
     */
    public synchronized Numerotation getNumerotation(String BD, String machine, String typeMvt, String typeBon) throws RemoteException {
        Numerotation Inf = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            // autoNum is keyed by movement type and voucher type. Last_M, N_C, prefix and sufix
            // are the inputs that generCode turns into a code.
            String sql = "select Auto , Last_M ,N_C , prefix , sufix " +
                    "  from " + nomBase(BD) + ".autoNum where `Type_M` =? " +
                    " and `Type_B`= ? ";
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            pstm.setString(1, typeMvt);
            pstm.setString(2, typeBon);
            rs = pstm.executeQuery();
            // Only the first matching row is read. Type_M and Type_B are copied from the arguments
            // so that updateLastNumero can locate the same row later.
            if (rs.next()) {
                Inf = new Numerotation();
                Inf.setType_M(typeMvt);
                Inf.setType_B(typeBon);
                Inf.setAuto(rs.getBoolean("Auto"));
                Inf.setLast_M(rs.getInt("Last_M"));
                Inf.setN_c(rs.getInt("N_C"));
                Inf.setPrefix(rs.getString("prefix"));
                Inf.setSufix(rs.getString("sufix"));
            }
        } catch (Exception ex) {
            this.outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return Inf;
    }

    /**
     * Writes the counter held in numerotation back to autoNum, keyed by its Type_M and Type_B. The
     * affected-row count is not checked: true means the statement ran, not that a row changed.
     * False means an exception was reported.
     */
    public synchronized boolean updateLastNumero(String BD, String machine, Numerotation numerotation) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            String sql = "Update " + nomBase(BD) + ".autoNum  set `Last_M`=? " +
                    "  where `Type_M` =? and `Type_B` =?";
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            pstm.setLong(1, numerotation.getLast_M());
            pstm.setString(2, numerotation.getType_M());
            pstm.setString(3, numerotation.getType_B());
            pstm.executeUpdate();
            return true;
        } catch (Exception ex) {
            this.outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Saves one voucher and all its lines in a single transaction and returns the saved header, or
     * null when any step fails. The returned header has its final code, and its lines carry
     * database ids and computed cost and stock. A voucher already present is updated (maj "M"),
     * otherwise inserted (maj "C"). Automatic numbering applies only to new vouchers, and only
     * when isNumerotation is set.
     */
    @Override
    public synchronized Entete_Mouvement saveBon(String machine, String nameBaseCommercial, String nameBasePharma, Entete_Mouvement entete_Mouvement, boolean isNumerotation) throws RemoteException {
        // "C" marks creation and "M" modification. The value goes into the header history row and,
        // with a suffix, into each line history row.
        String maj = "C";
        // Entry timestamp for the header history row, taken once per save in dd/MM/yyyy HH:mm:ss
        // form.
        String dateSaisie = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        try {
            // From here, the nested inserts, updates and recalculations stay uncommitted until the
            // commit below; any early return leaves them to the finally block.
            this.stub.getCnx2(machine).setAutoCommit(false);
            // Makes sure the supplier exists, creating it if needed, and takes back its stored
            // name, which is later written as Libelle_Client.
            Client client = saveFournisseurIfNotExiste(machine, nameBasePharma, entete_Mouvement.getCli());
            entete_Mouvement.setCli(client);
            // Existence is checked with the code as sent by the client. An existing voucher keeps
            // that code and is updated in place, so numbering is skipped for it.
            if (existeBon(machine, nameBasePharma, entete_Mouvement.getCode()
                    , entete_Mouvement.getType_mvt(), entete_Mouvement.getType_bon())) {
                maj = "M";
            } else {
                if (isNumerotation) {
                    // Numbering settings are read and written in the commercial database, while
                    // code uniqueness is checked in the pharma database.
                    Numerotation numerotation = getNumerotation(nameBaseCommercial, machine, entete_Mouvement.getType_mvt()
                            , entete_Mouvement.getType_bon());
                    String code = getCodeCasNumerotationAutomatique(machine, nameBaseCommercial, nameBasePharma, numerotation
                            , entete_Mouvement.getType_mvt(), entete_Mouvement.getType_bon());
                    // The raised counter is stored before the header is written, so the next
                    // getNumerotation call starts after the code just taken.
                    updateLastNumero(nameBaseCommercial, machine, numerotation);
                    entete_Mouvement.setCode(code);
                }
            }
            // maj and dateSaisie are set on the header before the history insert reads them.
            entete_Mouvement.setMaj(maj);
            entete_Mouvement.setDateSaisie(dateSaisie);
            // The history row is written before the header itself, for both creation and
            // modification; if it fails, nothing else is attempted.
            if (!insertHistoriqueEntetMvt(machine, nameBasePharma, entete_Mouvement)) {
                return null;
            }
            if (maj.equals("M")) {
                // Both helpers return the same object on success and null on error, so a null here
                // ends the save before any line is touched.
                entete_Mouvement = updateEntetMvt(machine, nameBasePharma, entete_Mouvement);
            } else {
                entete_Mouvement = insertEntetMvt(machine, nameBasePharma, entete_Mouvement);
            }
            if (entete_Mouvement == null) {
                return null;
            }

            // Num_Entree must be known before the lines are written. insertDetail and updateDetail
            // copy it onto every line, and the cost and stock queries use it to order entries.
            entete_Mouvement = getNumEntree(machine, nameBasePharma, entete_Mouvement);
            List<DetailBon> result = saveDetail(machine, nameBasePharma, entete_Mouvement.getListDetailBon()
                    , entete_Mouvement, maj.equals("C"));
            if (result == null) {
                return null;
            }
            // The header returned to the caller carries the lines as saveDetail left them, with
            // ids and cost fields filled in.
            entete_Mouvement.setListDetailBon(result);
            // Commit and restore autocommit only on full success; the finally block runs on this
            // path too.
            this.stub.getCnx2(machine).commit();
            this.stub.getCnx2(machine).setAutoCommit(true);
            return entete_Mouvement;
        } catch (Exception ex) {
            this.outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            // a refused or failed save leaves the session's connection as it found it
            SaveBonOptimiser.rendreConnexion(this.stub.getCnx2(machine), this.outil);
        }
        // Reached only after an exception, which has already been reported.
        return null;
    }

    /**
     * Inserts the header row with 51 values bound in column order. The importation,
     * discount-amount, payment-mode and region columns get zeros or empty strings, and Date_mvts
     * gets a fixed date, whatever the header holds. Returns the same object on success. Returns
     * null on any exception, including a null Obs, Ref, Mon, Col or Cli part.
     */
    public synchronized Entete_Mouvement insertEntetMvt(String machine, String nameBase, Entete_Mouvement obj) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            String sql = "INSERT INTO " + nomBase(nameBase) + ".`entete_mvts`(" +
                    " `Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, " +
                    "`Type_bon`, `Date`, `Heure`, `Objet`, `Obs`," +
                    " `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`," +
                    " `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`," +
                    " `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, " +
                    "`Reference`, `Facture_`, " +
                    "`code_D`, `Code_Marche`,`Colla_Code`, `Libelle_Client`, " +
                    "`Taxe1`, `Taxe2`, `Taxe3`, " +
                    "`tva1`, `tva2`, `tva3`, " +
                    " `Montant_Remise`, " +
                    "`Total_devise`, `Taux_Change`, `Remise_impo`," +
                    " `Fret`, `Valeur_SD`, `Drois_Douane`," +
                    " `Frais_apprcohe`, `mode_paiement`, `Libelle_Colla`," +
                    " `libelle_region`, " +
                    " `Date_mvts`, `calculer`, `ancien_base_FA`, `UgMega`, `isAvecTimbre` " +
                    " ) VALUES " +
                    " (? ,? ,?, ? ,? ,? ,? ,? ,? ,? ,?,? ,? ,? ,? , ? ,? ,? ,? ,? ,? ,? ,? ,? ,? , ? , ? , ? , ? , ?," +
                    " ? , ? , ? , ? , ? ,? , ? ,? ,? ,? ,? ,? , " +
                    " ? , ?, " +
                    " ? , ? , ? , " +
                    " ? , ? , ? , ? " +
                    " ) ";

            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            // The running index i must advance in the exact order of the column list, so adding a
            // column means adding it in both the list and this sequence.
            int i = 1;
            pstm.setString(i, obj.getCode());
            i++;
            pstm.setString(i, obj.getCode_magasin());
            i++;
            pstm.setString(i, obj.getCode_fc());
            i++;
            pstm.setString(i, obj.getType_mvt());
            i++;
            pstm.setString(i, obj.getType_bon());
            i++;
            // Dates go through Format.format and have single quotes stripped, so the bound string
            // carries no quoting of its own.
            pstm.setString(i, this.outil.format(obj.getDate()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getHeure().replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getObs().getObjet());
            i++;
            pstm.setString(i, obj.getObs().getObser());
            i++;
            // Echeance, Date_BC and Date_Ref come from the Ref part and are formatted the same way
            // as the voucher date.
            pstm.setString(i, this.outil.format(obj.getRef().getDate_echeance()).replaceAll("'", ""));
            i++;
            pstm.setBoolean(i, obj.getMon().getS_TVA());
            i++;
            pstm.setDouble(i, obj.getMon().getRemise());
            i++;
            pstm.setDouble(i, obj.getMon().getTX_remise());
            i++;
            pstm.setDouble(i, obj.getMon().getGarantie());
            i++;
            pstm.setString(i, obj.getRef().getBC());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_BC()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getRef().getNum_ref());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_ref()).replaceAll("'", ""));
            i++;
            pstm.setDouble(i, obj.getMon().getTotal());
            i++;
            pstm.setDouble(i, obj.getMon().getTVA());
            i++;
            pstm.setDouble(i, obj.getMon().getTimbre());
            i++;
            pstm.setDouble(i, obj.getMon().getTTC_FIX());
            i++;
            pstm.setDouble(i, obj.getMon().getTTC());
            i++;
            pstm.setDouble(i, obj.getRef().getRef());
            i++;
            pstm.setString(i, obj.getCodeMvtR());
            i++;
            pstm.setString(i, obj.getCode_D());
            i++;
            pstm.setString(i, obj.getCode_Marche());
            i++;
            pstm.setString(i, obj.getCol().getCode());
            i++;
            // Libelle_Client takes the supplier name resolved by saveFournisseurIfNotExiste, not
            // the name the client typed.
            pstm.setString(i, obj.getCli().getRaison());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe1());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe2());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe3());
            i++;
            pstm.setDouble(i, obj.getMon().getTva1());
            i++;
            pstm.setDouble(i, obj.getMon().getTva2());
            i++;
            pstm.setDouble(i, obj.getMon().getTva3());
            i++;
            // Eight zeros fill Montant_Remise through Frais_apprcohe, then an empty mode_paiement
            // follows.
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setString(i, "");
            i++;
            // The collaborator label is cleaned by getChaineWithoutCharSpecial; getBonPharma
            // reverses this with getChaineWithCharSpecial when reading Libelle_colla.
            pstm.setString(i, this.outil.getChaineWithoutCharSpecial(obj.getCol().getLibelle()));
            i++;
            pstm.setString(i, "");
            i++;
            // Every insert writes this fixed date to Date_mvts and false to calculer.
            pstm.setString(i, "1200-01-01");
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.setString(i, obj.getAncien_base_FA());
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.executeUpdate();
            return obj;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rewrites the header identified by code, movement type and voucher type. Code_FC, Colla_Code,
     * Libelle_Client, Libelle_Colla and calculer are not in the SET list, so the supplier and
     * collaborator of an existing voucher stay as first saved. As in insertEntetMvt, importation
     * and payment columns are reset to zero or empty. Returns obj even when no row matched.
     */
    public synchronized Entete_Mouvement updateEntetMvt(String machine, String nameBase, Entete_Mouvement obj) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            String updateCollaborateurSql = "";
            String sql = " update " + nomBase(nameBase) + ".`entete_mvts` " +
                    " set `Magasin_Code` = ? , `Date`= ?," +
                    "`Heure`= ? ,`Objet`= ? ,`Obs`= ?," +
                    " `Echeance`= ? ,`S_TVA`= ? ,`Remise`=? ,`TX_Remise`=? " +
                    " ,`Garantie`= ? ,`BC`=  ?," +
                    "`Date_BC`= ? ,`Num_Ref`= ? ," +
                    "`Date_Ref`= ? ,`Total`= ? ,`TVA`= ? ," +
                    "`Timbre`= ? ,`TTC_FIX`= ? ,`TTC`= ?," +
                    "`Reference`= ? ,`Facture_`=  ? ," +
                    "  code_D =   ?  , Code_Marche =  ?  " +
                    "  ," +
                    " Taxe1 =  ? , Taxe2 =  ?, " +
                    " Taxe3 = ? ," +
                    " " +
                    " Montant_Remise =  ? ," +
                    "   tva1 =  ? ,tva2 =  ? ,tva3 = ?  " +
                    "," +
                    " `Total_devise`=  ? ,`Taux_Change`=  ? ," +
                    " `Remise_impo`=  ? ,`Fret`= ?," +
                    "`Valeur_SD`= ?,`Drois_Douane`=  ? " +
                    ",`Frais_apprcohe`=  ?  ," +
                    " mode_paiement =  ? , " +
                    "  libelle_region =  ? , date_mvts =  ? " +
                    ", ancien_base_FA =  ?, " +
                    "UgMega=  ?  " +
                    ", isAvecTimbre=  ? "  +
                    "" + updateCollaborateurSql + "" +
                    " where code  = ? " +
                    " and type_mvt = ? " +
                    " and type_bon = ? ";
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            // The binding order differs from the insert: here Montant_Remise comes right after
            // Taxe3, before tva1 to tva3, and the three key values close the list.
            int i = 1;
            pstm.setString(i, obj.getCode_magasin());
            i++;
            pstm.setString(i, this.outil.format(obj.getDate()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getHeure().replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getObs().getObjet());
            i++;
            pstm.setString(i, obj.getObs().getObser());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_echeance()).replaceAll("'", ""));
            i++;
            pstm.setBoolean(i, obj.getMon().getS_TVA());
            i++;
            pstm.setDouble(i, obj.getMon().getRemise());
            i++;
            pstm.setDouble(i, obj.getMon().getTX_remise());
            i++;
            pstm.setDouble(i, obj.getMon().getGarantie());
            i++;
            pstm.setString(i, obj.getRef().getBC());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_BC()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getRef().getNum_ref());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_ref()).replaceAll("'", ""));
            i++;
            pstm.setDouble(i, obj.getMon().getTotal());
            i++;
            pstm.setDouble(i, obj.getMon().getTVA());
            i++;
            pstm.setDouble(i, obj.getMon().getTimbre());
            i++;
            pstm.setDouble(i, obj.getMon().getTTC_FIX());
            i++;
            pstm.setDouble(i, obj.getMon().getTTC());
            i++;
            pstm.setDouble(i, obj.getRef().getRef());
            i++;
            pstm.setString(i, obj.getCodeMvtR());
            i++;
            pstm.setString(i, obj.getCode_D());
            i++;
            pstm.setString(i, obj.getCode_Marche());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe1());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe2());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe3());
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, obj.getMon().getTva1());
            i++;
            pstm.setDouble(i, obj.getMon().getTva2());
            i++;
            pstm.setDouble(i, obj.getMon().getTva3());
            i++;
            // Seven zeros cover Total_devise through Frais_apprcohe.
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "1200-01-01");
            i++;
            pstm.setString(i, obj.getAncien_base_FA());
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.setBoolean(i, false);
            i++;
            // The key columns are bound last, matching the WHERE clause.
            pstm.setString(i, obj.getCode());
            i++;
            pstm.setString(i, obj.getType_mvt());
            i++;
            pstm.setString(i, obj.getType_bon());
            i++;
            pstm.executeUpdate();
            return obj;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends an audit copy of the header to historique_entete: the same 51 values as
     * insertEntetMvt, followed by date_saisie, user, machine and maj. It is called for creation
     * and modification from saveBon, and for deletion from suppressionBon with maj "S". Returns
     * false on any exception.
     */
    public synchronized boolean insertHistoriqueEntetMvt(String machine, String nameBase, Entete_Mouvement obj) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            String sql = "INSERT INTO " + nomBase(nameBase) + ".`historique_entete`(" +
                    " `Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, " +
                    "`Type_bon`, `Date`, `Heure`, `Objet`, `Obs`," +
                    " `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`," +
                    " `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`," +
                    " `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, " +
                    "`Reference`, `Facture_`, " +
                    "`code_D`, `Code_Marche`,`Colla_Code`, `Libelle_Client`, " +
                    "`Taxe1`, `Taxe2`, `Taxe3`, " +
                    "`tva1`, `tva2`, `tva3`, " +
                    " `Montant_Remise`, " +
                    "`Total_devise`, `Taux_Change`, `Remise_impo`," +
                    " `Fret`, `Valeur_SD`, `Drois_Douane`," +
                    " `Frais_apprcohe`, `mode_paiement`, `Libelle_Colla`," +
                    " `libelle_region`, " +
                    " `Date_mvts`, `calculer`, `ancien_base_FA`, `UgMega`, `isAvecTimbre`, " +
                    "`date_saisie`, `user`, `machine`, `maj`" +
                    " ) VALUES " +
                    " ( ? ,? ,?, ? ,? ,? ,? ,? ,? ,? ,?,? ,? ,? ,? , ? ,? ,? ,? ,? ,? ,? ,? ,? ,? , ? , ? , ? , ? , ?," +
                    " ? , ? , ? , ? , ? ,? , ? ,? ,? ,? ,? ,? , " +
                    " ? , ?, " +
                    " ? , ? , ? , ? , ? , ? , ?   , " +
                    " ?  , ?  , ? ,? " +
                    " )   ";

            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            int i = 1;
            pstm.setString(i, obj.getCode());
            i++;
            pstm.setString(i, obj.getCode_magasin());
            i++;
            pstm.setString(i, obj.getCode_fc());
            i++;
            pstm.setString(i, obj.getType_mvt());
            i++;
            pstm.setString(i, obj.getType_bon());
            i++;
            pstm.setString(i, this.outil.format(obj.getDate()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getHeure().replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getObs().getObjet());
            i++;
            pstm.setString(i, obj.getObs().getObser());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_echeance()).replaceAll("'", ""));
            i++;
            pstm.setBoolean(i, obj.getMon().getS_TVA());
            i++;
            pstm.setDouble(i, obj.getMon().getRemise());
            i++;
            pstm.setDouble(i, obj.getMon().getTX_remise());
            i++;
            pstm.setDouble(i, obj.getMon().getGarantie());
            i++;
            pstm.setString(i, obj.getRef().getBC());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_BC()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getRef().getNum_ref());
            i++;
            pstm.setString(i, this.outil.format(obj.getRef().getDate_ref()).replaceAll("'", ""));
            i++;
            pstm.setDouble(i, obj.getMon().getTotal());
            i++;
            pstm.setDouble(i, obj.getMon().getTVA());
            i++;
            pstm.setDouble(i, obj.getMon().getTimbre());
            i++;
            pstm.setDouble(i, obj.getMon().getTTC_FIX());
            i++;
            pstm.setDouble(i, obj.getMon().getTTC());
            i++;
            pstm.setDouble(i, obj.getRef().getRef());
            i++;
            pstm.setString(i, obj.getCodeMvtR());
            i++;
            pstm.setString(i, obj.getCode_D());
            i++;
            pstm.setString(i, obj.getCode_Marche());
            i++;
            pstm.setString(i, obj.getCol().getCode());
            i++;
            pstm.setString(i, obj.getCli().getRaison());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe1());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe2());
            i++;
            pstm.setDouble(i, obj.getMon().getTaxe3());
            i++;
            pstm.setDouble(i, obj.getMon().getTva1());
            i++;
            pstm.setDouble(i, obj.getMon().getTva2());
            i++;
            pstm.setDouble(i, obj.getMon().getTva3());
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, this.outil.getChaineWithoutCharSpecial(obj.getCol().getLibelle()));
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "1200-01-01");
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.setString(i, obj.getAncien_base_FA());
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.setBoolean(i, false);
            i++;
            // dateSaisie holds dd/MM/yyyy HH:mm:ss text; add_date_bd converts it for the database
            // and quotes are stripped before binding.
            pstm.setString(i, this.outil.add_date_bd(obj.getDateSaisie()).replaceAll("'", ""));
            i++;
            pstm.setString(i, obj.getUser());
            i++;
            pstm.setString(i, obj.getMachine());
            i++;
            // maj is "C" or "M" from saveBon and "S" from suppressionBon.
            pstm.setString(i, obj.getMaj());
            i++;
            pstm.executeUpdate();
            return true;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Writes the lines of a saved header and returns the lines that now exist, with ids and
     * computed cost and stock; null makes saveBon abandon. A null list is skipped and gives an
     * empty result. For a new voucher every line is inserted. Otherwise lines with Auto 0 are
     * inserted, stored lines whose Auto is absent from the list are deleted, and the rest are
     * updated. The method is not synchronized itself, but each helper it calls is.
     */
    public List<DetailBon> saveDetail(String machine, String nameBase, List<DetailBon> listDetailBon
            , Entete_Mouvement entete_Mouvement, boolean isNew) throws RemoteException {
        List<DetailBon> listDetailMouvement = new ArrayList<>();
        if (listDetailBon != null) {
            // Creates any unknown product and attaches to each line a Lot whose selling prices are
            // derived from the line price and the product margins; compareLot then stores the lots
            // that are new or differ.
            listDetailBon = saveProduitIfNotExiste(machine, nameBase, listDetailBon);
            // Lot storage applies only to movement type "E"; a false result means lot storage
            // failed, and the save stops.
            boolean save = compareLot(machine, nameBase, listDetailBon, entete_Mouvement.getType_mvt());
            if (!save) {
                return null;
            }
            if (isNew) {
                listDetailMouvement = insertDetail(machine, nameBase, entete_Mouvement, listDetailBon);
                if (listDetailMouvement == null) {
                    return null;
                }
                // Each inserted line rolls its cost and stock forward into later lines of the same
                // product and lot, in the order of the submitted list.
                for (DetailBon x : listDetailMouvement) {
                    if (!recalculerCmp(machine, nameBase, x, false, false)) {
                        return null;
                    }
                }
            } else {
                // The stored lines as they were before any change. They feed the delete set and
                // carry the old values used for deletion history and recalculation.
                List<DetailBon> listancien = getDetail(machine, nameBase,entete_Mouvement);
                // Auto 0 marks a line not yet in the database; any other value is the detail_mvts
                // id the line was loaded with.
                List<DetailBon> ListDetailInsert = listDetailBon.stream()
                        .filter(detailBonObj -> detailBonObj.getAuto() == 0)
                        .collect(Collectors.toList());
                List<DetailBon> ListDetailDeleteOrUpdate = listDetailBon.stream()
                        .filter(detailBonObj -> detailBonObj.getAuto() != 0)
                        .collect(Collectors.toList());
                ListDetailInsert = insertDetail(machine, nameBase, entete_Mouvement, ListDetailInsert);
                System.out.println("  ListDetailInsert  ----  "+ListDetailInsert.size());
                if (ListDetailInsert == null) {
                    return null;
                }
                List<Long> lis = ListDetailDeleteOrUpdate.stream().map(DetailBon::getAuto)
                        .collect(Collectors.toList());
               // Example: stored ids 10, 11 and 12, and submitted lines with Auto 11, 12 and 0.
               // The line with Auto 0 is inserted, id 10 lands in listDelete, and 11 and 12 remain
               // candidates for update.
               List<DetailBon> listDelete= listancien.stream().
                        filter(detailBonObj -> !lis.contains(detailBonObj.getAuto()))
                        .collect(Collectors.toList());
                System.out.println("  listDelete  ----  "+listDelete.size());
                listDelete = deleteDetail(machine, nameBase, entete_Mouvement, listDelete);
                if (listDelete == null) {
                    return null;
                }
                System.out.println(" ListDetailDeleteOrUpdate " + ListDetailDeleteOrUpdate.toString());
                System.out.println(" listancien " + listancien.toString());

                // Both removeAll calls depend on DetailBon.equals. A submitted line equal to a
                // stored one is dropped, so only lines that differ from their stored version under
                // that equality are rewritten and recalculated.
                ListDetailDeleteOrUpdate.removeAll(listDelete);
                ListDetailDeleteOrUpdate.removeAll(listancien);
                System.out.println("  ListDetailDeleteOrUpdate size  ----  "+ListDetailDeleteOrUpdate.size());
                System.out.println("  ListDetailDeleteOrUpdate  ----  "+ListDetailDeleteOrUpdate.toString());
                List<DetailBon> ListDetailUpdate = updateDetail(machine, nameBase, entete_Mouvement, ListDetailDeleteOrUpdate);
                if (ListDetailUpdate == null) {
                    return null;
                }
                // The returned list holds the updated lines first, then the inserted ones; deleted
                // lines are not part of it.
                listDetailMouvement.clear();
                listDetailMouvement.addAll(ListDetailUpdate);
                listDetailMouvement.addAll(ListDetailInsert);
                listDetailMouvement.stream().sorted();
                // Forward recalculation runs for inserted lines first, then updated ones, then
                // deleted ones. A failure for an inserted or updated line abandons the save.
                for (DetailBon x : ListDetailInsert) {
                    if (!recalculerCmp(machine, nameBase, x, false, false)) {
                        return null;
                    }
                }
                for (DetailBon x : ListDetailUpdate) {
                    if (!recalculerCmp(machine, nameBase, x, false, false)) {
                        return null;
                    }
                }
                // Deleted lines are recalculated with isDelete set, so the starting cost and stock
                // are looked up afresh instead of taken from the line. An exception here is
                // printed but does not stop the save.
                listDelete.stream().forEach(x -> {
                    try {
                        recalculerCmp(machine, nameBase, x, false, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            }
        }

        return listDetailMouvement;
    }

    /**
     * Inserts lines into detail_mvts in one batch and mirrors each one into historique_detail.
     * Before that, each line gets the header code and Num_Entree and has its cost and stock
     * computed. Returns the list with Auto set from the generated keys, or null on any exception.
     */
    public synchronized List<DetailBon> insertDetail(String machine, String nameBase, Entete_Mouvement entete_Mouvement
            , List<DetailBon> listDetail) throws RemoteException {
        PreparedStatement pstmDetail = null;
        PreparedStatement pstmHistorique = null;
        ResultSet rs = null;
        try {
            String sqlHistorique = "INSERT INTO " + nomBase(nameBase) + ".`historique_detail`" +
                    "(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`," +
                    " `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, " +
                    "`Stock`, `Num_Entree`, `Ref`,  Type_Mvt_ref , `UG`, `RABAIS`, `ID_Produit`, `Facteur`," +
                    " `cmp_ug`, `prix_ug`, `date_saisie`, `user`, `machine`, `MAJ`) VALUES " +
                    "(?, ?, ?,?, ?, ?, ?,?,?,?,?, ?, ?,? , ?,?, ?, ?, ?, ?, ?, ?,?, ?,?,? )";
            String sqlDetail = "INSERT INTO " + nomBase(nameBase) + ".`detail_mvts`" +
                    "(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`," +
                    " `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, " +
                    "`Stock`, `Num_Entree`, `Ref`, Type_Mvt_ref , `UG`, `RABAIS`, `ID_Produit`, `Facteur`, " +
                    "`cmp_ug`, `prix_ug` , `order` , uc , colis , vrac, `Taux_UG` , etat , motif ," +
                    "colla_code ,colla_libelle," +
                    "type_stockage_produit) VALUES " +
                    " (?,?,?,?, ?,?,?,?,?,?,?,?, ?,?, ?, ?,?, ?, ?, ?, ? , ? , ?,?,?,?,  ?  ,? , ?, " +
                    "?,?,? ) ";
            // RETURN_GENERATED_KEYS is needed to read the new auto ids after the batch.
            pstmDetail = this.stub.getCnx2(machine).prepareStatement(sqlDetail, Statement.RETURN_GENERATED_KEYS);
            pstmHistorique = this.stub.getCnx2(machine).prepareStatement(sqlHistorique);
            for (int i = 0; i < listDetail.size(); i++) {
                // Code and Num_Entree are stamped before calculerCmpStock, whose queries exclude
                // this voucher by code and cap entries by Num_Entree.
                listDetail.get(i).setCodeBon(entete_Mouvement.getCode());
                listDetail.get(i).setNumEntree(entete_Mouvement.getNumEntree());
                // Cost and stock come from rows already stored. getStock and getCmp leave out this
                // voucher's own rows, so lines of the same voucher do not see one another here;
                // recalculerCmp later pushes the values forward.
                DetailCmpStock detailCmpStock = calculerCmpStock(machine, nameBase, listDetail.get(i));
                listDetail.get(i).setDetailCmpStock(detailCmpStock);

                int jDetail = 1;
                pstmDetail.setString(jDetail, entete_Mouvement.getCode());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getCodeProduit());
                jDetail++;
                pstmDetail.setString(jDetail, entete_Mouvement.getType_mvt());
                jDetail++;
                pstmDetail.setString(jDetail, entete_Mouvement.getType_bon());
                jDetail++;
                pstmDetail.setString(jDetail, this.outil.format(listDetail.get(i).getDate()).replaceAll("'", ""));
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getQuantite());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getLot());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getPrix());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getValeur());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getTauxTva());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getTva());
                jDetail++;
                // Cmp, Stock and cmp_ug are the values just computed, not the ones the client
                // sent.
                pstmDetail.setDouble(jDetail, listDetail.get(i).getDetailCmpStock().getCmp());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getDetailCmpStock().getStock());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getNumEntree());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getRef());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getTypeMvtRef());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getRabais());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getIdProduit());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getFacteur());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getDetailCmpStock().getCmpUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getPrixUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getOrder());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getUc());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getColis());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getVrac());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getTauxUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getEtat());
                jDetail++;
                pstmDetail.setString(jDetail, "");
                jDetail++;
                // The collaborator code and label of every line come from the header, not from the
                // line.
                pstmDetail.setString(jDetail, entete_Mouvement.getCol().getCode());
                jDetail++;
                pstmDetail.setString(jDetail,
                        this.outil.getChaineWithoutCharSpecial(entete_Mouvement.getCol().getLibelle()));
                jDetail++;
                pstmDetail.setString(jDetail, this.outil.getChaineWithoutCharSpecial(listDetail.get(i).getTypeStockge()));
                jDetail++;
                pstmDetail.addBatch();

                int jHistorique = 1;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getCode());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getCodeProduit());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getType_mvt());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getType_bon());
                jHistorique++;
                pstmHistorique.setString(jHistorique, this.outil.format(listDetail.get(i).getDate()).replaceAll("'", ""));
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getQuantite());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getLot());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getPrix());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getValeur());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getTauxTva());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getTva());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getCmp());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getStock());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getNumEntree());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getRef());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getTypeMvtRef());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getUg());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getRabais());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getIdProduit());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getFacteur());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getCmpUg());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getPrixUg());
                jHistorique++;
                // The history timestamp, user and machine come from the line itself. The date is
                // concatenated with "", so a null value reaches add_date_bd as the text "null".
                pstmHistorique.setString(jHistorique, this.outil.add_date_bd("" + listDetail.get(i).getDateSaisie()).replaceAll("'", ""));
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getUser());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getMachine());
                jHistorique++;
                // MAJ combines the header state with the line action: for example "C C" for a line
                // of a new voucher and "M C" for a line added while editing one.
                pstmHistorique.setString(jHistorique, entete_Mouvement.getMaj() + " C");
                jHistorique++;
                pstmHistorique.addBatch();

            }
            pstmDetail.executeBatch();
            pstmHistorique.executeBatch();
            // Generated keys are matched to the list by position, so the i-th key is taken as the
            // id of the i-th line added to the batch.
            rs = pstmDetail.getGeneratedKeys();
            int i = 0;
            while (rs.next()) {
                listDetail.get(i).setAuto(rs.getInt(1));
                i++;
            }
            return listDetail;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstmDetail != null) {
                    pstmDetail.close();
                }
                if (pstmHistorique != null) {
                    pstmHistorique.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads the stored lines of a voucher, including their saved cost, stock and Auto id. User,
     * entry date and machine are copied from the header, so history rows written later for these
     * lines carry the current session's values. Returns an empty list for a voucher without lines
     * and null on error.
     */
    public synchronized List<DetailBon> getDetail(String machine, String nameBase,
                                                  Entete_Mouvement entete_Mouvement) throws RemoteException {
        PreparedStatement pstmDetail = null;
        PreparedStatement pstmHistorique = null;
        ResultSet rs = null;
        List<DetailBon> listDetail = new ArrayList<>();
        DetailBon detailBon;
        try {
            String sql = "SELECT " +
                    "`Auto`,Entete_mvts_Code ,Type_mvt , Type_bon ,   `Produit_Code`,  `Date`," +
                    " `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`," +
                    " `Type_Mvt_ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `cmp_ug`, `prix_ug`," +
                    " `order`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`," +
                    " `Valeur_apres_D`, `Fais_Approch`, `Prix1`, `Prix2`, `Prix3`, `uc`, `colis`," +
                    " `vrac`, `Taux_ug`, `etat`, `Motif`,  `colla_code`, `colla_libelle`, `type_stockage_produit`" +
                    " FROM " + nomBase(nameBase) + " .`detail_mvts`  " +
                    "WHERE  Entete_mvts_Code = ?  and Type_mvt = ? " +
                    " and  Type_bon  = ?  ";
            pstmDetail = this.stub.getCnx2(machine).prepareStatement(sql);
            pstmDetail.setString(1, entete_Mouvement.getCode());
            pstmDetail.setString(2, entete_Mouvement.getType_mvt());
            pstmDetail.setString(3, entete_Mouvement.getType_bon());
            System.out.println(" base name " + nameBase);
            rs = pstmDetail.executeQuery();
            while (rs.next()) {
                detailBon = new DetailBon();
                detailBon.setAuto(rs.getLong("auto"));
                detailBon.setCodeBon(rs.getString("Entete_mvts_Code"));
                detailBon.setTypeMvt(rs.getString("Type_mvt"));
                detailBon.setTypeBon(rs.getString("Type_bon"));
                detailBon.setCodeProduit(rs.getString("Produit_Code"));
                detailBon.setDate(this.outil.format_bd(rs.getString("date")));
                // Quantite is read as an integer here, while insertDetail and updateDetail bind it
                // as a double.
                detailBon.setQuantite(rs.getInt("Quantite"));
                detailBon.setLot(rs.getString("Lot"));
                detailBon.setPrix(rs.getDouble("Prix"));
                detailBon.setValeur(rs.getDouble("Valeur"));
                detailBon.setTauxTva(rs.getDouble("T_TVA"));
                detailBon.setTva(rs.getDouble("TVA"));
                // Relies on a new DetailBon already holding a DetailCmpStock to fill in.
                detailBon.getDetailCmpStock().setCmp(rs.getDouble("cmp"));
                detailBon.getDetailCmpStock().setStock(rs.getDouble("Stock"));
                detailBon.setNumEntree(rs.getInt("Num_Entree"));
                detailBon.setRef(rs.getString("Ref"));
                detailBon.setTypeMvtRef(rs.getString("Type_Mvt_ref"));
                detailBon.setUg(rs.getDouble("UG"));
                detailBon.setRabais(rs.getDouble("RABAIS"));
                detailBon.setIdProduit(rs.getString("ID_Produit"));
                detailBon.setFacteur(rs.getInt("Facteur"));
                detailBon.getDetailCmpStock().setCmpUg(rs.getDouble("cmp_ug"));
                detailBon.setPrixUg(rs.getDouble("prix_ug"));
                detailBon.setOrder(rs.getInt("order"));
                detailBon.setUc(rs.getDouble("uc"));
                detailBon.setColis(rs.getDouble("colis"));
                detailBon.setVrac(rs.getDouble("vrac"));
                detailBon.setTauxUg(rs.getDouble("Taux_ug"));
                detailBon.setEtat(rs.getInt("etat"));
                // type_stockage_produit is stored after getChaineWithoutCharSpecial and restored
                // here with getChaineWithCharSpecial.
                detailBon.setTypeStockge(this.outil.getChaineWithCharSpecial(rs.getString("type_stockage_produit")));
                detailBon.setUser(entete_Mouvement.getUser());
                detailBon.setDateSaisie(entete_Mouvement.getDateSaisie());
                detailBon.setMachine(entete_Mouvement.getMachine());
                listDetail.add(detailBon);
            }

            return listDetail;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstmDetail != null) {
                    pstmDetail.close();
                }
                if (pstmHistorique != null) {
                    pstmHistorique.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes lines by Auto id in one batch and writes a history row for each, with MAJ set to the
     * header state plus " S". The lines keep the values they were loaded with, which recalculerCmp
     * needs to know the product, lot and date to restart from. Returns the same list, or null on
     * error.
     */
    public synchronized List<DetailBon> deleteDetail(String machine, String nameBase, Entete_Mouvement entete_Mouvement
            , List<DetailBon> listDetail) throws RemoteException {
        PreparedStatement pstmDetail = null;
        PreparedStatement pstmHistorique = null;
        ResultSet rs = null;
        try {
            String sqlHistorique = "INSERT INTO " + nomBase(nameBase) + ".`historique_detail`" +
                    "(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`," +
                    " `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, " +
                    "`Stock`, `Num_Entree`, `Ref`,  Type_Mvt_ref , `UG`, `RABAIS`, `ID_Produit`, `Facteur`," +
                    " `cmp_ug`, `prix_ug`, `date_saisie`, `user`, `machine`, `MAJ`) VALUES " +
                    "(?, ?, ?,?, ?, ?, ?,?,?,?,?, ?, ?,? , ?,?, ?, ?, ?, ?, ?, ?,?, ?,?,? )";
            // The detail id alone identifies the row to delete; the line's code and type fields
            // are not checked.
            String sqlDetail = " delete from " + nomBase(nameBase) + ".`detail_mvts`  where auto  =  ?   ";
            pstmDetail = this.stub.getCnx2(machine).prepareStatement(sqlDetail);
            pstmHistorique = this.stub.getCnx2(machine).prepareStatement(sqlHistorique);
            for (int i = 0; i < listDetail.size(); i++) {
                int jDetail = 1;
                pstmDetail.setLong(jDetail, listDetail.get(i).getAuto());
                jDetail++;
                pstmDetail.addBatch();

                int jHistorique = 1;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getCode());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getCodeProduit());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getType_mvt());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getType_bon());
                jHistorique++;
                pstmHistorique.setString(jHistorique, this.outil.format(listDetail.get(i).getDate()).replaceAll("'", ""));
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getQuantite());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getLot());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getPrix());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getValeur());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getTauxTva());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getTva());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getCmp());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getStock());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getNumEntree());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getRef());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getTypeMvtRef());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getUg());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getRabais());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getIdProduit());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getFacteur());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getCmpUg());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getPrixUg());
                jHistorique++;
                pstmHistorique.setString(jHistorique, this.outil.add_date_bd("" + listDetail.get(i).getDateSaisie()).replaceAll("'", ""));
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getUser());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getMachine());
                jHistorique++;
                // With suppressionBon the header maj is "S", so these rows read "S S"; from
                // saveDetail on an edit they read "M S".
                pstmHistorique.setString(jHistorique, entete_Mouvement.getMaj() + " S");
                jHistorique++;
                pstmHistorique.addBatch();

            }
            pstmDetail.executeBatch();
            pstmHistorique.executeBatch();
            return listDetail;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstmDetail != null) {
                    pstmDetail.close();
                }
                if (pstmHistorique != null) {
                    pstmHistorique.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rewrites existing lines by Auto id after recomputing their cost and stock against the rows
     * stored before them, and logs each with MAJ set to the header state plus " M". A line's
     * voucher code, movement type and voucher type columns are not changed. Returns the list with
     * a new DetailCmpStock on each line, or null on error.
     */
    public synchronized List<DetailBon> updateDetail(String machine, String nameBase, Entete_Mouvement entete_Mouvement
            , List<DetailBon> listDetail) throws RemoteException {
        PreparedStatement pstmDetail = null;
        PreparedStatement pstmHistorique = null;
        ResultSet rs = null;
        try {
            String sqlHistorique = "INSERT INTO " + nomBase(nameBase) + ".`historique_detail`" +
                    "(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`," +
                    " `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, " +
                    "`Stock`, `Num_Entree`, `Ref`,  Type_Mvt_ref , `UG`, `RABAIS`, `ID_Produit`, `Facteur`," +
                    " `cmp_ug`, `prix_ug`, `date_saisie`, `user`, `machine`, `MAJ`) VALUES " +
                    "(?, ?, ?,?, ?, ?, ?,?,?,?,?, ?, ?,? , ?,?, ?, ?, ?, ?, ?, ?,?, ?,?,? )";
            String sqlDetail = " update " + nomBase(nameBase) + ".`detail_mvts`" +
                    " set   `Produit_Code` =? ,  `Date` =? , `Quantite` = ? , `Lot` = ? , " +
                    " `Prix` = ? , `Valeur` = ? , `T_TVA` = ? , `TVA` = ? , `Cmp` = ? , `Stock`= ? , " +
                    "`Num_Entree` = ?  , `Ref` = ? , Type_Mvt_ref = ?  , " +
                    " `UG` = ? , `RABAIS` = ? , `ID_Produit` = ? , `Facteur` = ? ," +
                    " `cmp_ug` = ? , `prix_ug` = ?   ," +
                    " `order`  = ? , uc = ?  , colis = ?  , vrac = ? , " +
                    " `Taux_UG` = ?  , etat = ?  , motif = ?  ,colla_code = ?  ,colla_libelle = ? ," +
                    "type_stockage_produit = ?  where auto = ?  ";
            pstmDetail = this.stub.getCnx2(machine).prepareStatement(sqlDetail);
            pstmHistorique = this.stub.getCnx2(machine).prepareStatement(sqlHistorique);
            for (int i = 0; i < listDetail.size(); i++) {
                // Restamping uses the header's current Num_Entree, which getNumEntree keeps
                // unchanged for an existing "E" voucher that still has lines.
                listDetail.get(i).setCodeBon(entete_Mouvement.getCode());
                listDetail.get(i).setNumEntree(entete_Mouvement.getNumEntree());
                // Cost and stock are recomputed from the database state rather than taken from the
                // client, since the line's date, quantity or price may have changed.
                DetailCmpStock detailCmpStock = calculerCmpStock(machine, nameBase, listDetail.get(i));
                listDetail.get(i).setDetailCmpStock(detailCmpStock);
                if(listDetail.get(i).getCodeProduit().equals("CISO") && listDetail.get(i).getLot().equals("C02 F20"))  {
                    System.out.println("listDetail.get(i) " + listDetail.get(i).getDetailCmpStock().getCmp()+" cmpUg" + listDetail.get(i).getDetailCmpStock().getCmpUg());
                    System.out.println("entete_Mouvement.getNumEntree() " + entete_Mouvement.getNumEntree());
                }

                int jDetail = 1;
                pstmDetail.setString(jDetail, listDetail.get(i).getCodeProduit());
                jDetail++;
                pstmDetail.setString(jDetail, this.outil.format(listDetail.get(i).getDate()).replaceAll("'", ""));
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getQuantite());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getLot());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getPrix());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getValeur());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getTauxTva());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getTva());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getDetailCmpStock().getCmp());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getDetailCmpStock().getStock());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getNumEntree());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getRef());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getTypeMvtRef());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getRabais());
                jDetail++;
                pstmDetail.setString(jDetail, listDetail.get(i).getIdProduit());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getFacteur());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getDetailCmpStock().getCmpUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getPrixUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getOrder());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getUc());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getColis());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getVrac());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getTauxUg());
                jDetail++;
                pstmDetail.setDouble(jDetail, listDetail.get(i).getEtat());
                jDetail++;
                pstmDetail.setString(jDetail, "");
                jDetail++;
                pstmDetail.setString(jDetail, entete_Mouvement.getCol().getCode());
                jDetail++;
                pstmDetail.setString(jDetail,
                        this.outil.getChaineWithoutCharSpecial(entete_Mouvement.getCol().getLibelle()));
                jDetail++;
                pstmDetail.setString(jDetail, this.outil.getChaineWithoutCharSpecial(listDetail.get(i).getTypeStockge()));
                jDetail++;
                // Auto is the last parameter, matching WHERE auto = ?.
                pstmDetail.setLong(jDetail, listDetail.get(i).getAuto());
                jDetail++;
                pstmDetail.addBatch();

                int jHistorique = 1;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getCode());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getCodeProduit());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getType_mvt());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getType_bon());
                jHistorique++;
                pstmHistorique.setString(jHistorique, this.outil.format(listDetail.get(i).getDate()).replaceAll("'", ""));
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getQuantite());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getLot());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getPrix());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getValeur());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getTauxTva());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getTva());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getCmp());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getStock());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getNumEntree());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getRef());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getTypeMvtRef());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getUg());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getRabais());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getIdProduit());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getFacteur());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getDetailCmpStock().getCmpUg());
                jHistorique++;
                pstmHistorique.setDouble(jHistorique, listDetail.get(i).getPrixUg());
                jHistorique++;
                pstmHistorique.setString(jHistorique, this.outil.add_date_bd("" + listDetail.get(i).getDateSaisie()).replaceAll("'", ""));
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getUser());
                jHistorique++;
                pstmHistorique.setString(jHistorique, listDetail.get(i).getMachine());
                jHistorique++;
                pstmHistorique.setString(jHistorique, entete_Mouvement.getMaj() + " M");
                jHistorique++;
                pstmHistorique.addBatch();

            }
            pstmDetail.executeBatch();
            pstmHistorique.executeBatch();
            return listDetail;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstmDetail != null) {
                    pstmDetail.close();
                }
                if (pstmHistorique != null) {
                    pstmHistorique.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Assigns the header's Num_Entree. Movement type "E" reuses the number found on any stored
     * line of the same voucher, so an edited voucher keeps its place. A voucher without lines gets
     * the highest number among all "E" lines plus one: 120 gives 121, and no "E" lines gives 1, as
     * MAX of no rows reads as 0. Every other type gets 0. On error the header keeps the value it
     * had.
     */
    public synchronized Entete_Mouvement getNumEntree(String machine, String nameBase, Entete_Mouvement entete_Mouvement) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            // Any line of this voucher will do, since insertDetail and updateDetail give all its
            // lines the header's number.
            String sql = "SELECT `Num_Entree` AS num FROM " + nomBase(nameBase) + ".`detail_mvts` WHERE Entete_mvts_Code = ? AND type_mvt = ? AND type_bon = ? ";
            if (entete_Mouvement.getType_mvt().equals("E")) {
                pstm = this.stub.getCnx2(machine).prepareStatement(sql);
                pstm.setString(1, entete_Mouvement.getCode());
                pstm.setString(2, entete_Mouvement.getType_mvt());
                pstm.setString(3, entete_Mouvement.getType_bon());
                rs = pstm.executeQuery();
                if (rs.next()) {
                    entete_Mouvement.setNumEntree(rs.getInt("num"));
                } else {
                    // The first statement and result set are closed before their variables are
                    // reused, since the finally block only sees the last ones.
                    rs.close();
                    pstm.close();
                    // MAX runs over every "E" line of all vouchers, so numbers grow across the
                    // whole table, not per voucher type.
                    sql = "SELECT MAX(`Num_Entree`) AS num FROM " +
                            nomBase(nameBase) + ".`detail_mvts` WHERE type_mvt = ?  ";
                    pstm = this.stub.getCnx2(machine).prepareStatement(sql);
                    pstm.setString(1, entete_Mouvement.getType_mvt());
                    rs = pstm.executeQuery();
                    if (rs.next()) {
                        entete_Mouvement.setNumEntree(rs.getInt("num") + 1);
                    }
                }
            } else {
                entete_Mouvement.setNumEntree(0);
            }
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return entete_Mouvement;
    }

    /**
     * Computes the cost price, the cost with free units and the resulting stock of one line, from
     * the stock and last cost stored before it. For type "E" the cost is the weighted average:
     * stock 10 at 5.00 plus 30 received at 7.00 gives (50 + 210) / 40 = 6.50 and stock 40. Type
     * "S" keeps the cost and lowers the stock; "A" and "V" keep both. Any other type leaves stock
     * at 0.
     */
    public synchronized DetailCmpStock calculerCmpStock(String machine, String nameBase, DetailBon detailBon) throws RemoteException {
        double cmp = 0;
        double cmp_ug = 0;
        double stock = 0;
        detailBon.getDate();
        final double somme_qt = detailBon.getQuantite();
        final double sommeqt_pris = detailBon.getPrix() * detailBon.getQuantite();
        final double somme_ug_prix = detailBon.getPrixUg() * detailBon.getQuantite();
        // Stock is capped at the line's date (isCalculerCmp true) and, for numbered entries, at
        // earlier Num_Entree values.
        final double stockmaxdate = getStock(machine, nameBase, detailBon, true)
                .getStock();
        DetailCmpStock detailCmpStock = getCmp(machine, nameBase, detailBon);
        final double CMPmaxdate = detailCmpStock.getCmp();
        final double CMP_UG_maxdate = detailCmpStock.getCmpUg();
        if (detailBon.getTypeMvt().equals("E")) {
            // When previous stock plus the quantity is zero, for example stock -5 and an entry of
            // 5, the average would divide by zero. The cost then becomes the line's own price, or
            // stays 0 when the quantity is also 0.
            if (stockmaxdate + somme_qt != 0) {
                cmp = ((CMPmaxdate * stockmaxdate) + sommeqt_pris) / (stockmaxdate + somme_qt);
                System.out.println(" -------------- cmp ---------------------- " + cmp);
            } else {
                if (somme_qt != 0) {
                    cmp = sommeqt_pris / somme_qt;
                }
            }
            if (stockmaxdate + somme_qt != 0) {
                // The free-unit cost averages prixUg the same way, weighted by quantity against
                // the previous stock.
                cmp_ug = ((CMP_UG_maxdate * stockmaxdate) + somme_ug_prix) / (stockmaxdate + somme_qt);
            } else {
                if (somme_qt != 0) {
                    cmp_ug = somme_ug_prix / somme_qt;
                }
            }
            stock = stockmaxdate + somme_qt;
        } else {
            cmp = CMPmaxdate;
            cmp_ug = CMP_UG_maxdate;
            if (detailBon.getTypeMvt().equals("S")) {
                stock = stockmaxdate - somme_qt;
            } else if (detailBon.getTypeMvt().equals("A") || detailBon.getTypeMvt().equals("V")) {
                stock = stockmaxdate;
            }
        }

        // Both costs are made positive and rounded to cents, so 6.4967 becomes 6.5; calculer_cmp,
        // used by recalculerCmp, does not round.
        cmp = Math.abs(cmp);
        cmp = Math.round(cmp * 100.0) / 100.0;
        cmp_ug = Math.abs(cmp_ug);
        cmp_ug = Math.round(cmp_ug * 100.0) / 100.0;

        DetailCmpStock cmpStock = new DetailCmpStock();
        cmpStock.setCodeProduit(detailBon.getCodeProduit());
        cmpStock.setLot(detailBon.getLot());
        cmpStock.setCmp(cmp);
        cmpStock.setCmpUg(cmp_ug);
        cmpStock.setStock(stock);
        System.out.println(" -------------- cmp ---------------------->>>>>> " + cmpStock.getCmp());

        return cmpStock;
    }

    /**
     * Computes the stock of a product, and of one lot when given. It adds the opening inventory to
     * the "E" quantities, subtracts the "S" quantities in detail_mvts, and leaves out the rows of
     * the line's own voucher; "A" and "V" rows add nothing. As a side effect, the line's lot and
     * date are overwritten with their normalised forms. An exception is reported and gives a stock
     * of 0.
     */
    @Override
    public synchronized DetailCmpStock getStock(String machine, String nameBase, DetailBon detailBon
            , boolean isCalculerCmp) throws RemoteException {
        double stock = 0;
        String sql = "";
        PreparedStatement pstm = null;
        ResultSet rs = null;
        DetailCmpStock detailCmpStock = new DetailCmpStock();
        try {
            detailBon.setLot(this.outil.getString(detailBon.getLot()));
            detailBon.setDate(this.outil.format(detailBon.getDate()));
            String sqlEntree = "";
            String casEntree = "";
            // For an "E" line whose Num_Entree is known (neither 0 nor -1), only rows numbered
            // below it are counted, and rows numbered 0 are left out.
            if (detailBon.getTypeMvt().equals("E") && detailBon.getNumEntree() != -1
                    && detailBon.getNumEntree() != 0) {
                casEntree = "  and `Num_Entree` < ?  and  `Num_Entree` != 0";
            }
            String conditionDate = " ";
            // With isCalculerCmp the movements are limited to dates up to the line's date; the
            // opening inventory is never date-limited.
            if (isCalculerCmp) {
                conditionDate = " and `Date` <= ?   ";
            }
            // An empty lot drops the lot filter, so the stock of every lot of the product is
            // summed.
            String conditionLot = " AND Lot = ? ";
            if (this.outil.getString(detailBon.getLot()).equals("")) {
                conditionLot = " ";
            }
            // The two parts are combined with UNION ALL and summed; ifnull turns an empty part
            // into 0, so both values reaching the outer sum are numbers.
            sql = " select sum(qte) as stock from (" +
                    "SELECT ifnull(sum(`Qte` ),0) as qte \n" +
                    "FROM " + nomBase(nameBase) + ".`inventaire_debut`  " +
                    "WHERE `Produit_Code`= ?   \n" +
                    conditionLot +
                    "union all\n" +
                    "select ifnull(sum(if(d.`Type_mvt`='E' , `Quantite`,0)) ,0) " +
                    " - ifnull (sum(if(d.`Type_mvt`='S', `Quantite`,0)),0)  as qte \n" +
                    "from " + nomBase(nameBase) + ". detail_mvts  as d \n" +
                    "where `Produit_Code`= ?   " + conditionLot + " " + conditionDate + "  " + casEntree +
                    " and !(`Entete_mvts_Code`= ?   and `Type_mvt`= ?   and `Type_bon`= ?  )\n" +
                    ")as tmp";

            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            // Binding follows the placeholder order: product and lot for the inventory part,
            // product and lot again, then the date, then Num_Entree, then the excluded voucher's
            // code and types. Each optional value is bound only when its condition was added.
            int j = 1;
            pstm.setString(j, detailBon.getCodeProduit());
            j++;
            if (!this.outil.getString(detailBon.getLot()).equals("")) {
                pstm.setString(j, detailBon.getLot());
                j++;
            }
            pstm.setString(j, detailBon.getCodeProduit());
            j++;
            if (!this.outil.getString(detailBon.getLot()).equals("")) {
                pstm.setString(j, detailBon.getLot());
                j++;
            }
            if (isCalculerCmp) {
                pstm.setString(j, this.outil.format(detailBon.getDate()).replaceAll("'", ""));
                j++;
            }
            if (detailBon.getTypeMvt().equals("E") && detailBon.getNumEntree() != -1
                    && detailBon.getNumEntree() != 0) {
                pstm.setInt(j, detailBon.getNumEntree());
                j++;
            }
            pstm.setString(j, detailBon.getCodeBon());
            j++;
            pstm.setString(j, detailBon.getTypeMvt());
            j++;
            pstm.setString(j, detailBon.getTypeBon());
            j++;
            rs = pstm.executeQuery();
            if (rs.next()) {
                stock = rs.getDouble("stock");
            }

            detailCmpStock.setCodeProduit(detailBon.getCodeProduit());
            detailCmpStock.setLot(detailBon.getLot());
            detailCmpStock.setStock(stock);
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return detailCmpStock;
    }

    /**
     * Returns the last cost and free-unit cost of a product lot before a line. It takes the most
     * recent "E" row dated on or before the line, latest date first and then highest Num_Entree,
     * excluding the line's own voucher. Without such a row it falls back to the opening inventory
     * price for that lot, and to 0 when that is missing too.
     */
    @Override
    public synchronized DetailCmpStock getCmp(String machine, String nameBase, DetailBon detailBon)
            throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        DetailCmpStock detailCmpStock = new DetailCmpStock();
        try {
            detailBon.setLot(this.outil.getString(detailBon.getLot()));
            String conditionNumEntree = "";
            // The same Num_Entree cap as in getStock keeps entries numbered at or after this line
            // out of the search.
            if (detailBon.getTypeMvt().equals("E") && detailBon.getNumEntree() != -1
                    && detailBon.getNumEntree() != 0) {
                conditionNumEntree = "  and `Num_Entree`<  ?  and num_entree != '0'  ";
            }
            String sql = "select cmp , cmp_ug \n" +
                    "from " + nomBase(nameBase) + ".`detail_mvts`\n" +
                    "where `Produit_Code`= ?  and  `lot`= ? and  `Date`<= ?   and type_mvt='E' " +
                    conditionNumEntree +
                    " and \n" +
                    "!(`Entete_mvts_Code`= ?  and `Type_mvt`=?  and `Type_bon`=? ) \n" +
                    "order by date desc , Num_Entree desc\n" +
                    "limit 1 ";

            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            int i = 1;
            pstm.setString(i, detailBon.getCodeProduit());
            i++;
            // Unlike getStock, an empty lot is matched literally as lot = '', not dropped from the
            // filter.
            pstm.setString(i, detailBon.getLot());
            i++;
            pstm.setString(i, this.outil.format(detailBon.getDate()).replaceAll("'", ""));
            i++;
            if (detailBon.getTypeMvt().equals("E") && detailBon.getNumEntree() != -1
                    && detailBon.getNumEntree() != 0) {
                pstm.setInt(i, detailBon.getNumEntree());
                i++;
            }
            pstm.setString(i, detailBon.getCodeBon());
            i++;
            pstm.setString(i, detailBon.getTypeMvt());
            i++;
            pstm.setString(i, detailBon.getTypeBon());
            i++;
            System.out.println(" pstm +++ " + pstm.toString());
            rs = pstm.executeQuery();
            detailCmpStock.setCodeProduit(detailBon.getCodeProduit());
            detailCmpStock.setLot(detailBon.getLot());
            if (rs.next()) {
                detailCmpStock.setCmp(rs.getDouble("Cmp"));
                detailCmpStock.setCmpUg(rs.getDouble("cmp_ug"));
            } else {
                // The first statement is closed before the fallback query reuses the variable.
                rs.close();
                pstm.close();
                sql = "SELECT Prix , prix_ug FROM " + nomBase(nameBase) + ".`inventaire_debut` " +
                        "WHERE `Produit_Code`= ?   and  `Lot`= ?  ";
                pstm = this.stub.getCnx2(machine).prepareStatement(sql);
                pstm.setString(1, detailBon.getCodeProduit());
                pstm.setString(2, detailBon.getLot());
                rs = pstm.executeQuery();
                if (rs.next()) {
                    detailCmpStock.setCmp(rs.getDouble("Prix"));
                    detailCmpStock.setCmpUg(rs.getDouble("prix_ug"));
                }
            }
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return detailCmpStock;
    }

    /**
     * Upserts lots in one batch. A new product/lot pair is inserted; an existing one, by the
     * table's unique key, has every other listed column replaced with the values sent. Returns
     * true after the batch runs and false on error.
     */
    public synchronized boolean insertLot(String machine, String nameBase, List<Lot> detailBonLot) {
        PreparedStatement pstm = null;
        try {
            String sql = "INSERT INTO " + nomBase(nameBase) + ".`lots`" +
                    "(`Produit_Code`, `Lot`, `Date_Fab`, `Date_Per`," +
                    " `Prix_Ach`, marge, `Prix_gros`, `Marge1`, `Prix_det`," +
                    " `Marge2`, `PPA`, `SGP`, `UG`, `bloque` , date_achat," +
                    " ug_achat, taux_ug_achat  , ugMega) " +
                    "VALUES (? , ? , ? ,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?)   ON DUPLICATE KEY UPDATE " +
                    " `Date_Fab`=  values(Date_Fab),`Date_Per`= values(Date_Per) " +
                    ",`Prix_Ach`=values(Prix_Ach),   marge =values(marge) " +
                    ",`Prix_gros`=values(Prix_gros), Marge1= values(Marge1)" +
                    " , `Prix_det`= values( Prix_det) ,  Marge2  = values(Marge2)" +
                    " ,`PPA`= values(PPA) ,`SGP`= values(SGP ), UG=  values( UG )," +
                    "  Bloque= values(Bloque) , date_achat= values(date_achat) ," +
                    "  ug_achat = values(ug_achat) ," +
                    "  Taux_ug_achat = values(Taux_ug_achat) , ugMega = values( ugMega ) ";
            // One statement is reused for every lot; each set of values is queued with addBatch
            // and all are sent by executeBatch.
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            for (int i = 0; i < detailBonLot.size(); i++) {
                int j = 1;
                pstm.setString(j, detailBonLot.get(i).getCodeProduit());
                j++;
                pstm.setString(j, detailBonLot.get(i).getNumLot());
                j++;
                pstm.setString(j, this.outil.format(detailBonLot.get(i).getDateFabrication()).replaceAll("'", ""));
                j++;
                pstm.setString(j, this.outil.format(detailBonLot.get(i).getDatePrem()).replaceAll("'", ""));
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getPrixAch());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getMarge());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getPrixGros());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getMarge1());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getPrixDetail());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getMarge2());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getPpa());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getSpg());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getUG());
                j++;
                pstm.setBoolean(j, detailBonLot.get(i).isBloquer());
                j++;
                pstm.setString(j, this.outil.format(detailBonLot.get(i).getDate_Achat()).replaceAll("'", ""));
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getUg_achat());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getTaux_ug_achat());
                j++;
                pstm.setDouble(j, detailBonLot.get(i).getUgMega());
                j++;
                pstm.addBatch();
            }
            pstm.executeBatch();
            return true;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores the lots of movement type "E" lines that are not already stored in the same form;
     * other types return true without touching lots. The comparison uses Lot.equals through
     * removeAll, so a stored lot whose fields differ is upserted again with the new prices.
     * Returns the insert result, or true when nothing is new. Returns false on error, including
     * when getListLots returns null.
     */
    public synchronized boolean compareLot(String machine, String nameBase, List<DetailBon> listDetailBon
            , String typeMvt) {
        List<Lot> listLotAncien;
        try {
            if (!typeMvt.equals("E")) {
                return true;
            }
            // Each line's lot is the one built by saveProduitIfNotExiste.
            List<Lot> listLot = listDetailBon.stream().
                    map(x -> x.getDetailLot()).
                    collect(Collectors.toList());
            listLotAncien = getListLots(machine, nameBase, listLot);
            listLot.removeAll(listLotAncien);
            if (listLot.isEmpty()) {// PAS DE NOUVEAU LOT
                return true;
            }
            return insertLot(machine, nameBase, listLot);
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the stored lots matching any of the given product/lot pairs in one query. Example:
     * two lots give WHERE (produit_code = ? and lot = ?) or (produit_code = ? and lot = ?), bound
     * product then lot for each. An empty input skips the query, since the joined clause would be
     * a bare WHERE, and returns an empty list. Errors give null.
     */
    public synchronized List<Lot> getListLots(String machine, String nameBase, List<Lot> listLot) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        List<Lot> listLotAncien = new ArrayList<>();
        Lot l;
        try {
            String whereCondition = " " + listLot.stream()
                    .map(number -> " (produit_code = ? and lot = ? )")
                    .collect(Collectors.joining(" or ", " where ", ""));
            if (!listLot.isEmpty()) {
                String sql = " select produit_code ,lot ,  Date_Fab , Date_Per ,PPA ," +
                        " SGP ,Prix_Ach , Prix_det , Prix_gros , Marge1 ,   Marge2 ,Marge ," +
                        "  UG , UG_Achat ,Taux_ug_achat ,bloque , Date_achat ,ugMega  from " + nomBase(nameBase) + " . lots  "
                        + whereCondition;
                pstm = this.stub.getCnx2(machine).prepareStatement(sql);
                int i = 1;
                for (Lot lot : listLot) {
                    pstm.setString(i, lot.getCodeProduit());
                    i++;
                    pstm.setString(i, lot.getNumLot());
                    i++;
                }
                System.out.println(" pstm  ------  " + pstm.toString());
                rs = pstm.executeQuery();
                while (rs.next()) {
                    l = new Lot();
                    l.setCodeProduit(rs.getString("produit_code"));
                    l.setNumLot(rs.getString("lot"));
                    l.setDateFabrication(this.outil.format_bd(rs.getString("Date_Fab")));
                    l.setDatePrem(this.outil.format_bd(rs.getString("Date_Per")));
                    l.setPpa(rs.getDouble("PPA"));
                    l.setSpg(rs.getDouble("SGP"));
                    l.setPrixAch(rs.getDouble("Prix_Ach"));
                    l.setPrixDetail(rs.getDouble("Prix_det"));
                    l.setPrixGros(rs.getDouble("Prix_gros"));
                    l.setMarge1(rs.getDouble("Marge1"));
                    l.setMarge2(rs.getDouble("Marge2"));
                    l.setMarge(rs.getDouble("Marge"));
                    l.setUG(rs.getDouble("UG"));
                    l.setUg_achat(rs.getDouble("UG_Achat"));
                    l.setTaux_ug_achat(rs.getDouble("Taux_ug_achat"));
                    l.setBloquer(rs.getBoolean("bloque"));
                    l.setDate_Achat(this.outil.format_bd(rs.getString("Date_achat")));
                    l.setUgMega(rs.getDouble("ugMega"));
                    listLotAncien.add(l);
                }
            }
            return listLotAncien;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rolls cost and stock forward through every later line of the same product, and of the lot
     * when set, from the line's date onward, excluding the line's own voucher. Each row is
     * rewritten in place through an updatable result set. The starting point is the line's own
     * computed values, or, for a deleted line, the cost and stock looked up at its date. Returns
     * false when an exception is reported, true otherwise.
     */
    public synchronized boolean recalculerCmp(String machine, String nameBase, DetailBon detailBon, boolean israbais
            , boolean isDelete) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            String sql = "";
            String conditionLot = "";
            // An empty lot drops the filter, so the whole product is recalculated across lots; a
            // null lot throws here, and the method returns false.
            if (!detailBon.getLot().equals("")) {
                conditionLot = " and lot = ? ";
            }
            // Date >= includes other vouchers on the same date, and these are recomputed as if
            // they followed this line. Rows of one date are taken by movement type, then voucher
            // code, product and lot.
            sql = "select auto , Entete_mvts_Code, Type_mvt , type_bon , Date , produit_code" +
                    " ,lot ,quantite ,  valeur ,UG , `order`   , Taux_ug  , rabais , Num_Entree ,Cmp , " +
                    "Cmp_ug ,prix , prix_ug ,   Stock  from  " + nomBase(nameBase) + ".detail_mvts as d \n" +
                    " where produit_code= ?  \n" +
                    "" + conditionLot + "" +
                    " and " +
                    " `Date`>= ?  and !(`Entete_mvts_Code`= ? and `Type_mvt`=? and `Type_bon`=?  )" +
                    "  order by  D.date asc ,d. Type_mvt  asc , D.Entete_mvts_Code asc, D.Produit_Code asc ,D.lot ";
            double cmp = 0;
            double cmpUg = 0;
            double stock = 0;
            // A deleted line is no longer stored, so its own cost and stock no longer apply. The
            // state at its date is read instead, with getStock capped by date.
            if (isDelete) {
                DetailCmpStock detailCmpStock = getCmp(machine, nameBase, detailBon);
                cmp = detailCmpStock.getCmp();
                cmpUg = detailCmpStock.getCmpUg();
                stock = getStock(machine, nameBase, detailBon, true).getStock();
            } else {
                cmp = detailBon.getDetailCmpStock().getCmp();
                cmpUg = detailBon.getDetailCmpStock().getCmpUg();
                stock = detailBon.getDetailCmpStock().getStock();
                if(detailBon.getCodeProduit().equals("CISO") && detailBon.getLot().equals("C02 F20"))  {
                    System.out.println("cmp " + cmp+" cmpUg" + cmpUg);
                }
            }
            // The result set must be scrollable and updatable so each row can be rewritten with
            // updateRow while it is being read.
            pstm = this.stub.getCnx2(machine).
                    prepareStatement(sql,
                            ResultSet.TYPE_SCROLL_SENSITIVE,
                            ResultSet.CONCUR_UPDATABLE);
            int i = 1;
            pstm.setString(i, detailBon.getCodeProduit());
            i++;
            if (!detailBon.getLot().equals("")) {
                pstm.setString(i, detailBon.getLot());
                i++;
            }
            pstm.setString(i, this.outil.format(detailBon.getDate()).replaceAll("'", ""));
            i++;
            pstm.setString(i, detailBon.getCodeBon());
            i++;
            pstm.setString(i, detailBon.getTypeMvt());
            i++;
            pstm.setString(i, detailBon.getTypeBon());
            i++;
            System.out.println(" --- --- ---- ----  pstm " + pstm.toString());
            rs = pstm.executeQuery();
            while (rs.next()) {
                Detail_mouvement d = new Detail_mouvement();
                d.setAuto(rs.getLong("auto"));
                d.setCode_mouv(rs.getString("Entete_mvts_Code"));
                d.setType_M(rs.getString("Type_mvt"));
                d.setType_B(rs.getString("type_bon"));
                d.setQuantite(rs.getInt("quantite"));
                // Quantity is read as an integer, so it is whole-numbered in the cost step.
                d.setDate(this.outil.format_bd("" + rs.getDate("D.Date")));
                d.setPrix(rs.getDouble("prix"));
                d.setCode_produit(rs.getString("produit_code"));
                d.setLot(rs.getString("lot"));
                d.setValeur(rs.getDouble("valeur"));
                // valeur is recomputed as the absolute quantity times the price, rounded to cents:
                // -3 at 4.125 gives 12.38.
                double valeur = Math.abs(d.getQuantite()) * d.getPrix();
                d.setValeur(Math.round(valeur * 100.0) / 100.0);
                d.setUG(rs.getDouble("UG"));
                d.setOrder(rs.getInt("order"));
                d.setTaux_ug(rs.getDouble("Taux_ug"));
                d.setRabais(rs.getDouble("rabais"));
                d.setNum_entre(rs.getInt("Num_Entree"));
                // prix_ug is set to the row's price, and calculer_cmp then uses that as the
                // free-unit price.
                d.setPrix_ug(d.getPrix());
                d.setCmp(rs.getDouble("Cmp"));
                d.setCmp_ug(rs.getDouble("Cmp_ug"));
                d.setStock(rs.getDouble("Stock"));
                // calculer_cmp gets the running cost and stock, not the values stored on the row,
                // so the stored ones are overwritten with the chained result.
                Objet oo = calculer_cmp(d.getType_M(), d.getQuantite(), d.getPrix(), d.getPrix_ug(), cmp, cmpUg, stock);
                rs.updateDouble("Cmp", oo.getMont1());
                rs.updateDouble("cmp_ug", oo.getMont2());
                rs.updateDouble("Stock", oo.getMont3());
                rs.updateDouble("prix_ug", d.getPrix_ug());
                rs.updateDouble("valeur", d.getValeur());
                // Non-"E" rows get Num_Entree 0, which keeps them out of the Num_Entree-limited
                // stock sum in getStock.
                if (!d.getType_M().equals("E")) {

                    rs.updateDouble("Num_Entree", 0);
                }
                if (d.getType_M().equals("E") || d.getType_M().equals("A")) {
                    // Discount and free-unit columns are written back only when israbais is set;
                    // every caller in this class passes false.
                    if (israbais) {
                        rs.updateDouble("rabais", d.getRabais());
                        rs.updateDouble("ug", d.getUG());
                        rs.updateDouble("taux_ug", d.getTaux_ug());
                    }
                }
                rs.updateRow();
                // The new values become the starting point for the next row. Example: start at
                // cost 6.50 and stock 40. An "S" of 15 gives stock 25 at 6.50. Then an "E" of 25
                // at 8.00 gives (162.5 + 200) / 50 = 7.25 and stock 50.
                cmp = oo.getMont1();
                cmpUg = oo.getMont2();
                stock = oo.getMont3();
            }

        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Pure form of the cost step that recalculerCmp applies to each row, returning the cost in
     * mont1, the free-unit cost in mont2 and the stock in mont3. It matches calculerCmpStock with
     * two differences. It does not round, and the cost uses the absolute quantity in the numerator
     * while the free-unit cost uses the signed one. A type other than E, S, A or V keeps both
     * costs and returns stock 0.
     */
    public Objet calculer_cmp(String type_m, double qte, double prix, double prix_ug, double cmp, double cmp_ug,
                              double Stock) {

        double N_cmp = 0;
        double N_cmp_ug = 0;
        double N_Stock = 0;

        if (type_m.equals("E")) {
            if (Stock + qte != 0) {
                N_cmp = ((cmp * Stock) + (prix * Math.abs(qte))) / (Stock + qte);
            } else if (qte != 0) {
                // (qte * prix) / qte equals prix; it is used when stock and quantity cancel out.
                N_cmp = (qte * prix) / qte;
            }
            if (Stock + qte != 0) {
                N_cmp_ug = ((cmp_ug * Stock) + (qte * prix_ug)) / (Stock + qte);
            } else if (qte != 0) {
                N_cmp_ug = (qte * prix_ug) / qte;
            }
            N_Stock = Stock + qte;
        } else {
            N_cmp = cmp;
            N_cmp_ug = cmp_ug;
            if (type_m.equals("S")) {
                N_Stock = Stock - qte;
            } else if (type_m.equals("A") || type_m.equals("V")) {
                N_Stock = Stock;
            }
        }
        N_cmp = Math.abs(N_cmp);
        N_cmp_ug = Math.abs(N_cmp_ug);

        Objet obj = new Objet();
        obj.setMont1(N_cmp);
        obj.setMont2(N_cmp_ug);
        obj.setMont3(N_Stock);
        return obj;
    }

    /**
     * Deletes a voucher's lines in one transaction, optionally with its payments and header, and
     * recalculates the cost and stock of later lines. Payments go when reglementImp says so. With
     * neGarderPasLaTrace the lines, a header history row with maj "S" and the header itself are
     * removed; without it only the lines go and the header stays. Returns true after the commit,
     * false when any step fails.
     */
    @Override
    public synchronized boolean suppressionBon(String machine, String nameBase
            , Entete_Mouvement obj, boolean neGarderPasLaTrace) throws RemoteException {
        PreparedStatement pstm = null;
        PreparedStatement pstm1 = null;
        String dateSaisie = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        try {
            this.stub.getCnx2(machine).setAutoCommit(false);
            // maj "S" and the entry date are set before getDetail, which copies the date onto the
            // lines for their history rows.
            obj.setMaj("S");
            obj.setDateSaisie(dateSaisie);
            List<DetailBon> listARecalculerCmp = null;
            // The payment rows are matched on voucher code, movement type and voucher type.
            if(reglementImp.casDeleteReglementParSuppressionBon(machine,nameBase,obj)) {
                pstm = this.stub.getCnx2(machine).prepareStatement("DELETE FROM " + nomBase(nameBase) + ".`reglement_bon`  " +
                        "WHERE `Entete_mvts_Code` = ?  and `Type_Mvts` = ?  and type_bon = ? ");
                pstm.setString(1, obj.getCode());
                pstm.setString(2, obj.getType_mvt());
                pstm.setString(3, obj.getType_bon());
                pstm.executeUpdate();
            }
            if (neGarderPasLaTrace) {
                // Lines are read before deletion so that their product, lot and date remain
                // available for the recalculation below.
                List<DetailBon> detailBons = getDetail(machine,nameBase,obj);
                listARecalculerCmp = deleteDetail(machine, nameBase, obj,detailBons);
                // The header history row is written before the header is deleted; a failed history
                // insert returns false and skips the deletion.
                if (insertHistoriqueEntetMvt(machine, nameBase, obj)) {
                    pstm1 = this.stub.getCnx2(machine).prepareStatement("DELETE FROM " + nomBase(nameBase) + ".`entete_mvts`  " +
                            "WHERE `code` = ?  and `Type_Mvt` = ?  and type_bon = ? ");
                    pstm1.setString(1, obj.getCode());
                    pstm1.setString(2, obj.getType_mvt());
                    pstm1.setString(3, obj.getType_bon());
                    pstm1.executeUpdate();
                } else {
                    return false;
                }
            } else {
                List<DetailBon> detailBons = getDetail(machine,nameBase,obj);
                listARecalculerCmp = deleteDetail(machine, nameBase, obj, detailBons);
            }
            // reglementAutomatique runs after the payment rows and lines are gone, for the
            // voucher's Code_FC and movement type.
            reglementImp.reglementAutomatique(machine, nameBase, obj.getCode_fc(), obj.getType_mvt());
            // A null list means deleteDetail failed, and the method returns before the commit.
            if (listARecalculerCmp != null) {
                listARecalculerCmp.stream().forEach(x -> {
                    try {
                        recalculerCmp(machine, nameBase, x, false, true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                });
            } else {
                return false;
            }
            // Commit only after the lines, optional header and recalculation have all run.
            this.stub.getCnx2(machine).commit();
            this.stub.getCnx2(machine).setAutoCommit(true);
            return true;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (pstm1 != null) {
                    pstm1.close();
                }
                // A failed or refused deletion is rolled back and autocommit restored here.
                SaveBonOptimiser.rendreConnexion(this.stub.getCnx2(machine), this.outil);
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks up the supplier by code in fournisseur. If it is found, the client's name is replaced
     * with the stored one; if not, a minimal supplier row is inserted. Returns the client, or null
     * when the lookup or the insert fails.
     */
    public synchronized Client saveFournisseurIfNotExiste(String machine, String nameBase
            , Client client) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            pstm = this.stub.getCnx2(machine).
                    prepareStatement(" select code  , raison  from  " + nomBase(nameBase) + ".fournisseur  where code =? ");
            pstm.setString(1, client.getCode());
            rs = pstm.executeQuery();
            if (rs.next()) {
                // The name stored in the database takes precedence over the one sent with the
                // voucher.
                client.setRaison(rs.getString(this.outil.getChaineWithCharSpecial("raison")));
                return client;
            } else {
                return insertFournisseur(machine, nameBase, client);
            }


        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Inserts a supplier row with only code and name filled; the other eighteen columns get empty
     * strings, zeros or false. Returns the client on success and null on error.
     */
    public synchronized Client insertFournisseur(String machine, String nameBase
            , Client client) {
        PreparedStatement pstm = null;
        try {
            String sql = "INSERT INTO " + nomBase(nameBase) + ".`fournisseur`(`Code`, `Raison`," +
                    " `Description`, `Adresse`, `Telephone`, `Fax`, `Email`, `Wilaya`," +
                    " `Iden_Fic`, `Art_imp`, `Reg_Com`, `Nis`,  " +
                    "`An_Solde_Bl`, `An_Solde_F`, `TVA`, `Plafond_Credit_F`," +
                    " `Plafond_Credit_BL`, `Delais`,`Solde_BL`,`Solde_FC`)" +
                    " values ( ?, ?,? ,?, ?  , ? ,?, ?" +
                    " ,?,? , ? , ?  , ? , " +
                    "? ,?  ," +
                    " ? ,? , ? , ? ,?  )";
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            int i = 1;
            pstm.setString(i, client.getCode());
            i++;
            pstm.setString(i, this.outil.getChaineWithoutCharSpecial(client.getRaison()));
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setString(i, "");
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setBoolean(i, false);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setInt(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.setDouble(i, 0);
            i++;
            pstm.executeUpdate();
            return client;
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * For each line, reads the product's three margins or, when the product is missing, inserts a
     * minimal product row, then attaches a Lot built from the line. The lot's purchase price is
     * the line price, and each selling price adds a margin to the previous one. Price 100 with
     * margins 10, 20 and 5 gives Prix_gros 110, Prix_det 132 and PPA 138.6. On error the list is
     * returned with the lines processed so far.
     */
    public synchronized List<DetailBon> saveProduitIfNotExiste(String machine, String nameBasse
            , List<DetailBon> detailBons) {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            Produit produit = null;
            pstm = this.stub.getCnx2(machine).
                    prepareStatement("select code , libelle , marge1 ,  marge2  ,marge3   " +
                            "from  " + nomBase(nameBasse) + ".produit where code = ?  ");
            for (int i = 0; i < detailBons.size(); i++) {
                pstm.setString(1, detailBons.get(i).getCodeProduit());
                // The previous result set is closed before the statement is executed again for the
                // next line.
                if (rs != null) {
                    rs.close();
                }
                rs = pstm.executeQuery();
                if (rs.next()) {
                    produit = new Produit();
                    produit.setCode(detailBons.get(i).getCodeProduit());
                    produit.setMarge1(rs.getDouble("marge1"));
                    produit.setMarge2(rs.getDouble("marge2"));
                    produit.setMarge3(rs.getDouble("marge3"));
                } else {
                    // A new product uses its code as both code and concate, takes the line's label
                    // and has lot management switched on. Its margins are whatever a new Produit
                    // holds, so its lot prices come from those.
                    produit = new Produit();
                    produit.setCode(detailBons.get(i).getCodeProduit());
                    produit.setLibelle(detailBons.get(i).getLibelleProduit());
                    produit.setConcate(detailBons.get(i).getCodeProduit());
                    produit.setLot(true);
                    insert(nameBasse, machine, produit);
                }
                if (produit != null) {
                    Lot lot = new Lot();
                    lot.setCodeProduit(detailBons.get(i).getCodeProduit());
                    lot.setNumLot(detailBons.get(i).getLot());
                    // Fabrication and expiry dates are kept from the lot the client sent; every
                    // other lot field is rebuilt here.
                    if (detailBons.get(i).getDetailLot() != null) {
                        lot.setDateFabrication(detailBons.get(i).getDetailLot().getDateFabrication());
                        lot.setDatePrem(detailBons.get(i).getDetailLot().getDatePrem());
                    }
                    // The margins shift by one: the lot's Marge takes product marge1, Marge1 takes
                    // marge2, and Marge2 takes marge3.
                    lot.setMarge(produit.getMarge1());
                    lot.setMarge1(produit.getMarge2());
                    lot.setMarge2(produit.getMarge3());
                    lot.setPrixAch(detailBons.get(i).getPrix());
                    // Each price is the previous one raised by its margin percent, so the chain
                    // must be computed in this order.
                    lot.setPrixGros(lot.getPrixAch() +
                            lot.getPrixAch() * lot.getMarge() / 100.0);
                    lot.setPrixDetail(lot.getPrixGros() +
                            lot.getPrixGros() * lot.getMarge1() / 100.0);
                    lot.setPpa(lot.getPrixDetail() + lot.getPrixDetail() * lot.getMarge2() / 100.0);
                    detailBons.get(i).setDetailLot(lot);
                }
            }
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return detailBons;
    }

    /**
     * Inserts a product with 40 columns bound in order from the Produit, several of them fixed.
     * obligatoire, Quotation and pro_importation are false, taux_rabais and ug_achat are 0,
     * colisage is empty and type_stockage is a constant. The generated key is stored as the
     * product id. Exceptions are not caught here; the caller's catch reports them.
     */
    public synchronized Produit insert(String nameBase, String machine, Produit produit) throws Exception {
        String sql = " INSERT INTO " + nomBase(nameBase) + ".`produit`(`Code`, `Libelle`, `Description`," +
                " `Reference`, `TVA`, `Alerte`, `Poids`, `Composant`, `Emplacement`, `Type_art`," +
                " `Gestion_Stock`, `Substitution`, `Facteur`, `DD`,  `marge2`, `prix_phar`, `marge3`," +
                " `prix_ppa`, `prix_shp`, `Unite_Gratuit`, `prix_grossite`, `Quantite_promo`, `Date_Promo`," +
                " `Qte_min`, `Lot`, `marge1`, `CMP`,  `Prix_Achat`, `Stock`, `Lib_Ar`, `description_AR`," +
                " `obligatoire`, `Quotation`,   `pro_importation`, taux_rabais ,`concate` , type_stockage , " +
                "ug_achat , colisage , produit_bloque ) VALUES " +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        ResultSet rs = null;
        PreparedStatement prepar = null;
        try {
            prepar = this.stub.getCnx2(machine).prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int i = 1;
            prepar.setString(i, produit.getCode());
            i++;
            prepar.setString(i, this.outil.getChaineWithoutCharSpecial(produit.getLibelle()));
            i++;
            prepar.setString(i, this.outil.getChaineWithoutCharSpecial(produit.getDes()));
            i++;
            prepar.setString(i, this.outil.getChaineWithoutCharSpecial(produit.getRef()));
            i++;
            prepar.setInt(i, produit.getTva());
            i++;
            prepar.setDouble(i, produit.getAlert());
            i++;
            prepar.setDouble(i, produit.getPoid());
            i++;
            prepar.setDouble(i, produit.getComposant());
            i++;
            prepar.setString(i, produit.getEmplacement());
            i++;
            prepar.setString(i, produit.getType());
            i++;
            prepar.setBoolean(i, produit.isGest());
            i++;
            prepar.setString(i, produit.getSub());
            i++;
            prepar.setInt(i, produit.getFacteur());
            i++;
            prepar.setDouble(i, produit.getDD());
            i++;
            prepar.setDouble(i, produit.getMarge_2());
            i++;
            prepar.setDouble(i, produit.getPrix_phar());
            i++;
            prepar.setDouble(i, produit.getMarge_3());
            i++;
            prepar.setDouble(i, produit.getPrix_ppa());
            i++;
            prepar.setDouble(i, produit.getPrix_shp());
            i++;
            prepar.setDouble(i, produit.getUG());
            i++;
            prepar.setDouble(i, produit.getPrix_grossite());
            i++;
            prepar.setDouble(i, produit.getQteP());
            i++;
            prepar.setString(i, this.outil.format(produit.getDate_promo()).replaceAll("'", ""));
            i++;
            prepar.setDouble(i, produit.getQteMin());
            i++;
            prepar.setBoolean(i, produit.isLot());
            i++;
            prepar.setDouble(i, produit.getMarge_1());
            i++;
            prepar.setDouble(i, produit.getCmp());
            i++;
            prepar.setDouble(i, produit.getPrix_achat());
            i++;
            prepar.setDouble(i, produit.getStock());
            i++;
            prepar.setString(i, produit.getLibelle_AR());
            i++;
            prepar.setString(i, produit.getDescription_AR());
            i++;
            prepar.setBoolean(i, false);
            i++;
            prepar.setBoolean(i, false);
            i++;
            prepar.setBoolean(i, false);
            i++;
            prepar.setDouble(i, 0);
            i++;
            prepar.setString(i, this.outil.getChaineWithoutCharSpecial(produit.getConcate()));
            i++;
            prepar.setString(i, "ge#ne#ral");
            i++;
            prepar.setDouble(i, 0);
            i++;
            prepar.setString(i, "");
            i++;
            prepar.setBoolean(i, produit.isProduit_bloque());
            i++;
            System.out.println("prepar " + prepar.toString());
            prepar.executeUpdate();
            // The generated key becomes the product id on the returned object.
            rs = prepar.getGeneratedKeys();
            if (rs.next()) {
                produit.setId(rs.getLong(1));
            }
            return produit;
        } finally {
            if (prepar != null) {
                prepar.close();
            }
        }
    }

    /**
     * Loads one voucher for display: the header with its summed payment, then every line with
     * product and lot data. Returns null when no header matches.
     */
    @Override
    public synchronized Entete_Mouvement getBonPharma(String machine, String BD, String code, String Type_M
            , String Type_bon) throws RemoteException {
        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement pstm = null;
        PreparedStatement pstm1 = null;
        ResultSet set = null;
        try {
            String sql = "";
            sql = "SELECT   a.Montant_Remise , a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`," +
                    "a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, " +
                    "a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, " +
                    "`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, " +
                    " a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, " +
                    "`Facture_` , date_mvts ,`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`," +
                    " `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, sum(`Montant_Reg`) as somme, " +
                    "b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, Colla_code , " +
                    "libelle_colla , code_bon_reference , mode_paiement , libelle_region  ," +
                    "b.`Banque_Client`,b.`Date_Echeance_Cheque`  , UgMega , isAvecTimbre " + sql;
            // Payments are linked on code, Code_FC and both types. somme totals all linked payment
            // rows, while the other b. columns come from one of them under GROUP BY Code.
            sql = sql + "   FROM " + nomBase(BD) + ".`entete_mvts` as a left outer join " + nomBase(BD) + ". " +
                    "`reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and " +
                    "a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   " +
                    "   WHERE a.Code =  ? AND a.`Type_mvt`=? and a.`Type_bon`=?  " +
                    "group by `Code` order by a.Date ASC  ";

            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            pstm.setString(1, code);
            pstm.setString(2, Type_M);
            pstm.setString(3, Type_bon);
            res = pstm.executeQuery();
            // With GROUP BY Code, at most one row per code comes back; the loop keeps the last one
            // read.
            while (res.next()) {
                obj = new Entete_Mouvement();
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                Client cl = new Client();
                obj.setCode_fc(res.getString("a.Code_FC"));
                cl.setRaison(res.getString("lib"));
                obj.setCli(cl);
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                obj.setDate(this.outil.format_bd("" + res.getDate("a.Date")));
                obj.setHeure(res.getString("a.Heure"));
                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);
                Entete_Ref ref = new Entete_Ref();
                // Null dates become empty strings rather than formatted text.
                if (res.getDate("Echeance") == null) {
                    ref.setDate_echeance("");
                } else {
                    ref.setDate_echeance(this.outil.format_bd("" + res.getDate("Echeance")));
                }
                ref.setBC(res.getString("BC"));
                if (res.getDate("Date_BC") == null) {
                    ref.setDate_BC("");
                } else {
                    ref.setDate_BC(this.outil.format_bd("" + res.getDate("Date_BC")));
                }
                ref.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") == null) {
                    ref.setDate_ref("");
                } else {
                    ref.setDate_ref(this.outil.format_bd("" + res.getDate("Date_Ref")));
                }
                ref.setRef(res.getInt("Reference"));
                obj.setRef(ref);
                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("a.Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTTC(res.getDouble("a.TTC"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));
                if ((Type_bon.equals("FA")) || (Type_bon.equals("BA")) || (Type_bon.equals("RS"))) {
                    obj.setAncien_base_FA(this.outil.getString(res.getString("a.ancien_base_FA"))
                            .trim());
                }
                // Mode_Reg goes through Set_Mode_Saisie before being stored in the Reglement.
                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(this.outil.Set_Mode_Saisie(res.getString("b.Mode_Reg")));
                if (res.getDate("b.date") == null) {
                    reg.setDate_reg("");
                } else {
                    reg.setDate_reg(this.outil.format_bd("" + res.getDate("b.date")));
                }
                reg.setCode_piece(res.getString("b.code_piece"));
                if (res.getString("b.Banques_Id_Banque") == null) {
                    reg.setId_Bnk("");
                } else {
                    reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                }
                reg.setBanque_client(res.getString("b.Banque_Client"));
                if (res.getDate("b.Date_Echeance_Cheque") == null) {
                    reg.setDate_echeance_date("");
                } else {
                    reg.setDate_echeance_date(this.outil.format_bd("" + res.getDate("b.Date_Echeance_Cheque")));
                }
                Collaborateur colla = new Collaborateur();
                colla.setCode(res.getString("colla_code"));
                colla.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("Libelle_colla")));
                obj.setCol(colla);
                obj.setReg(reg);
                Entete_Importation importation = new Entete_Importation();
                importation.setTotal_devise(res.getDouble("Total_devise"));
                importation.setTaux_change(res.getDouble("Taux_Change"));
                importation.setRemise(res.getDouble("Remise_impo"));
                importation.setFret(res.getDouble("Fret"));
                importation.setVal_Douan(res.getDouble("Valeur_SD"));
                importation.setDroit_douan(res.getDouble("Drois_Douane"));
                importation.setFrais_approche(res.getDouble("Frais_apprcohe"));
                obj.setImpo(importation);
            }
            if (obj != null) {
                if (obj == null) {
                    obj = new Entete_Mouvement();
                }
                List<Detail_mouvement> l = new ArrayList<>();
                List<Detail_mouvement> l_2 = new ArrayList<>();
                String req_motif = "";
                String Select = "";
                // Vouchers of type "BRA" also join Motif to fetch its Description.
                if (Type_bon.equals("BRA")) {
                    Select = ", f.Description ";
                    req_motif = " left outer join " + nomBase(BD) + ".Motif as f on a.motif=f.code";
                }
                String Order_by = " a.order asc ";
                // Lines follow their stored order column.
                String requette = "SELECT * " + Select + " FROM " + nomBase(BD) + ".`detail_mvts`" +
                        " AS a \n" +
                        "left outer join " + nomBase(BD) + ".produit AS b  on " +
                        " a.`Produit_Code` =b.Code \n" +
                        "left outer join " + nomBase(BD) + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n " +
                        req_motif + " WHERE   `Entete_mvts_Code` = ? AND `Type_mvt` =?  " +
                        "AND `Type_bon` =?  order by " + Order_by + "";
                pstm1 = this.stub.getCnx2(machine).prepareStatement(requette);
                pstm1.setString(1, code);
                pstm1.setString(2, Type_M);
                pstm1.setString(3, Type_bon);
                set = pstm1.executeQuery();
                double montant_ppa = 0;
                double montant_shp = 0;
                double montant_pharmacie = 0;
                double montant_gros = 0;
                double montantCmpUg = 0;
                while (set.next()) {
                    Detail_mouvement obj_detail = new Detail_mouvement();
                    Lot pro = new Lot();
                    obj_detail.setAuto(set.getInt("auto"));
                    obj_detail.setCode_mouv(set.getString("Entete_mvts_Code"));
                    obj_detail.setCode_produit(set.getString("Produit_Code"));
                    obj_detail.setLibelle(this.outil.getChaineWithCharSpecial(set.getString("Libelle")));
                    obj_detail.setDescription_produit(this.outil.getChaineWithCharSpecial(set.getString("Description")));
                    obj_detail.setLibelle_AR(set.getString("Lib_Ar"));
                    obj_detail.setDescription_AR(set.getString("description_AR"));
                    obj_detail.setType_M(set.getString("Type_mvt"));
                    obj_detail.setType_B(set.getString("Type_bon"));
                    obj_detail.setDate(this.outil.format_bd("" + set.getDate("Date")));
                    obj_detail.setQuantite(set.getInt("Quantite"));
                    obj_detail.setLot(set.getString("Lot"));
                    obj_detail.setPrix(set.getDouble("Prix"));
                    obj_detail.setValeur(set.getDouble("Valeur"));
                    obj_detail.setT_tva(set.getDouble("T_TVA"));
                    obj_detail.setTva(set.getDouble("TVA"));
                    obj_detail.setCmp(set.getDouble("Cmp"));
                    obj_detail.setCmp_ug(set.getDouble("Cmp_ug"));
                    obj_detail.setStock(set.getDouble("Stock"));
                    obj_detail.setNum_entre(set.getInt("Num_Entree"));
                    obj_detail.setRef(set.getString("Ref"));
                    obj_detail.setUG(set.getDouble("UG"));
                    obj_detail.setRabais(set.getDouble("RABAIS"));
                    obj_detail.setID_Produit(set.getString("ID_Produit"));
                    obj_detail.setFacteur(1);
                    obj_detail.setType_Mvt_Ref(set.getString("Type_Mvt_ref"));
                    pro.setNumLot(set.getString("Lot"));
                    if (set.getDate("Date_Fab") != null) {
                        pro.setDateFabrication(this.outil.format_bd("" + set.getDate("Date_Fab")));
                    } else {
                        // Missing lot dates are shown as a blank date mask.
                        pro.setDateFabrication("  /  /    ");
                    }
                    if (set.getDate("Date_Per") != null) {
                        pro.setDatePrem(this.outil.format_bd("" + set.getDate("Date_Per")));
                    } else {
                        pro.setDatePrem("  /  /    ");
                    }
                    pro.setPpa(set.getDouble("PPA"));
                    pro.setSpg(set.getDouble("SGP"));
                    pro.setPrixDetail(set.getDouble("Prix_det"));
                    pro.setPrixAch(set.getDouble("Prix_Ach"));
                    pro.setPrixGros(set.getDouble("Prix_gros"));
                    pro.setMarge1(set.getDouble("l.Marge1"));
                    pro.setMarge2(set.getDouble("l.Marge2"));
                    pro.setMarge(set.getDouble("l.Marge"));
                    pro.setUG(set.getDouble("l.ug"));
                    pro.setUgMega(set.getDouble("l.ugMega"));
                    // Facteur defaults to 1 and is taken from the row only when present and
                    // non-zero. It is the divisor for quantity, colis and vrac, and the multiplier
                    // for price. Example: 24 stored with Facteur 12 shows as 2, and a stored price
                    // of 5 shows as 60.
                    if (!this.outil.getString(set.getString("Facteur")).equals("")
                            && set.getInt("Facteur") != 0) {
                        obj_detail.setFacteur(set.getInt("Facteur"));
                    }
                    obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                    obj_detail.setUC(set.getInt("uc"));
                    obj_detail.setColis(set.getInt("colis") / obj_detail.getFacteur());
                    obj_detail.setVrac(set.getInt("vrac") / obj_detail.getFacteur());
                    obj_detail.setPrix_devise(set.getDouble("prix_devise"));
                    obj_detail.setCoef(set.getDouble("coef"));
                    obj_detail.setDroit_douan(set.getDouble("droit_douan"));
                    obj_detail.setMon_dd(set.getDouble("Mont_DD"));
                    //  bonretour/avoir
                    if ((Type_bon.equals("RS")) || (Type_bon.equals("BA"))
                            || (Type_bon.equals("FA")) || (Type_bon.equals("BRT"))) {
                        obj_detail.setQuantite(obj_detail.getQuantite() * -1.0);
                        // Colis and vrac flip sign only when Facteur is 1.
                        if (obj_detail.getFacteur() == 1) {
                            obj_detail.setColis(obj_detail.getColis() * -1.0);
                            obj_detail.setVrac(obj_detail.getVrac() * -1.0);
                        }
                        obj_detail.setUG(obj_detail.getUG() * -1.0);
                    }
                    // Since the quantity was divided by the same factor, quantity times price
                    // still equals the stored value.
                    obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());

                    obj_detail.setOrder(set.getInt("order"));
                    obj_detail.setPrix_ug(set.getDouble("prix_ug"));
                    obj_detail.setTaux_ug(set.getDouble("Taux_UG"));
                    obj_detail.setPro(pro);


                    montant_ppa = montant_ppa + (obj_detail.getQuantite() * obj_detail.getPro().getPpa());
                    montant_pharmacie = montant_pharmacie + (obj_detail.getQuantite() * obj_detail.getPro().
                            getPrixDetail());
                    montant_gros = montant_gros + (obj_detail.getQuantite() * obj_detail.getPro().getPrixGros());
                    montant_shp = montant_shp + (obj_detail.getQuantite() * obj_detail.getPro().getSpg());
                    montantCmpUg += obj_detail.getQuantite() * obj_detail.getCmp_ug();

                    Produit obj_produit = new Produit();
                    obj_produit.setCode(set.getString("Produit_Code"));
                    obj_produit.setCode(set.getString("Code"));
                    obj_produit.setLibelle(this.outil.getChaineWithCharSpecial(set.getString("Libelle")));
                    obj_produit.setDes(this.outil.getChaineWithCharSpecial(set.getString("Description")));
                    obj_produit.setRef(set.getString("Reference"));
                    obj_produit.setTva(set.getInt("TVA"));
                    obj_produit.setSub(set.getString("Substitution"));
                    obj_produit.setFacteur(set.getInt("Facteur"));
                    l.add(obj_detail);
                    if (l_2.contains(obj_detail)) {
                        int index = l_2.indexOf(obj_detail);
                        Detail_mouvement oo = (Detail_mouvement) l_2.get(index).clone();
                        oo.setQuantite(oo.getQuantite() + obj_detail.getQuantite());
                        l_2.remove(index);
                        l_2.add(index, oo);
                    } else {
                        l_2.add(obj_detail);
                    }
                }
                // Only l is attached to the header.
                obj.setL(l);
            }
        } catch (Exception ex) {
            this.outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (pstm1 != null) {
                    pstm1.close();
                }
                if (res != null) {
                    res.close();
                }
                if (set != null) {
                    set.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Lists the headers of one movement/voucher type with totals and the paid amount. It can
     * filter by Code_FC (Ch4) and by a date range from Date_1 to Date_2, inclusive. Payments are
     * summed per voucher in a derived table before the join, so each header appears once. On error
     * the headers read so far are returned.
     */
    @Override
    public synchronized List<Entete_Mouvement> getListBon(String machine, String BD, String Type_Mvt
            , String Type_Bon, Objet obj_) throws RemoteException {
        List<Entete_Mouvement> CodeMvt = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement pstm = null;
        try {
            String where = "";
            String sql = "";
            List<String> whereParams = new ArrayList<>();
            // A null obj_ means no filters. Each filter is added only when its fields are
            // non-empty, and its values are queued in whereParams in the same order.
            if (obj_ != null) {
                if (!obj_.getCh4().equals("")) {
                    where = where + "  and  a.`Code_FC`  = ? ";
                    whereParams.add(obj_.getCh4());
                }
                if (!obj_.getDate_1().equals("") && !obj_.getDate_2().equals("")) {
                    where = where + " and  a.date between   ?  and   ? ";
                    whereParams.add(this.outil.format(obj_.getDate_1()).replaceAll("'", ""));
                    whereParams.add(this.outil.format(obj_.getDate_2()).replaceAll("'", ""));
                }
            }
            if (Type_Mvt.equals("E") || Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
                // Only movement types E, S and V get a query. Rows are ordered by date and then by
                // code as a number, so code "9" comes before "10".
                sql = "SELECT  a.`Code`, a.colla_code , a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`," +
                        " a.`Date`,a.`Total`, a.`TVA`, `remise`,a. `TTC_FIX`,somme, code_bon_reference , code_reservation  " +
                        "\nFROM " + nomBase(BD) + ".`entete_mvts` as a \n" +
                        "left outer join (SELECT  b.`Entete_mvts_Code` , b.`Type_Mvts` , b.`Type_Bon`," +
                        "b.`Code_FC`, sum(`Montant_Reg`) as somme\nFROM  " + nomBase(BD) + ". `reglement_bon` as b \n" +
                        "WHERE b.`Type_Mvts`= ? and b.`Type_bon`= ?                       " +
                        "\ngroup by b.`Entete_mvts_Code` , b.`Type_Mvts` , b.`Type_Bon`) as b \n" +
                        "on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts`and a.`Type_bon`=b.`Type_Bon`  \n" +
                        "WHERE a.`Type_mvt`= ? and a.`Type_bon`= ? " +
                        where + "  \n" +
                        "order by a.Date ASC  ,cast(a.`Code` as UNSIGNED) ASC ";
            }
            pstm = this.stub.getCnx2(machine).prepareStatement(sql);
            // The derived table's two placeholders come first in the text, then the outer type
            // filters, then the optional filters in the order they were added.
            int i = 1;
            pstm.setString(i, Type_Mvt);
            i++;
            pstm.setString(i, Type_Bon);
            i++;
            pstm.setString(i, Type_Mvt);
            i++;
            pstm.setString(i, Type_Bon);
            i++;
            for (String param : whereParams) {
                pstm.setString(i, param);
                i++;
            }
            rs = pstm.executeQuery();
            while (rs.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setCode(rs.getString("a.Code"));
                obj.setCode_fc(rs.getString("a.Code_FC"));
                Client cl = new Client();
                cl.setRaison(rs.getString("lib"));
                obj.setCli(cl);
                obj.setType_mvt(rs.getString("a.Type_mvt"));
                obj.setType_bon(rs.getString("a.Type_bon"));
                // A null date becomes an empty string instead of being formatted.
                if (rs.getString("a.Date") != null) {
                    obj.setDate(this.outil.format_bd("" + rs.getString("a.Date")));
                } else {
                    obj.setDate("");
                }
                Entete_Montant mon = new Entete_Montant();
                mon.setTotal(rs.getDouble("a.Total"));
                mon.setTVA(rs.getDouble("a.TVA"));
                mon.setRemise(rs.getDouble("remise"));
                mon.setTTC_FIX(rs.getDouble("a.TTC_FIX"));
                obj.setMon(mon);
                Reglement reg = new Reglement();
                reg.setMontant_reg(rs.getDouble("somme"));
                obj.setReg(reg);
                CodeMvt.add(obj);
            }
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return CodeMvt;
    }

    /**
     * Checks whether a quantity would make a product's stock negative. Stock is the opening
     * inventory plus "E" minus "S" quantities of other vouchers, minus reserved quantities, by lot
     * when given. For type "E" the quantity is added instead of removed. Example: stock 12 with 5
     * reserved gives 7; an "S" of 10 leaves -3, so both flags are set.
     */
    @Override
    public synchronized IsNegative isNegative_Stock(String BD, String machine, String code, double qte
            , String date, String lot, String id, String type_m, String type_b, String code_reservation) throws RemoteException {
        IsNegative isstock = new IsNegative();
        boolean bol = false;
        double stock = 0;
        PreparedStatement pstm = null;
        double Qte_Stock = 0;
        ResultSet rs = null;
        try {
            String SQL = "";
            String req_lot = "";
            if (!this.outil.getString(lot).equals("")) {
                req_lot = " and  `lot`= ?";
            }
            String SQl_reservation = "SELECT - ifnull(sum(`qte`),0) as stock FROM " + nomBase(BD) + ".`reservation` " +
                    "WHERE `code_produit`= ? " + req_lot + " ";
            // For "V" the reservation whose code equals the voucher id is excluded. For "S" with
            // voucher type F or BCM, the reservation named by code_reservation is excluded when
            // one is given.
            if (type_m.equals("V")) {
                SQl_reservation += " and Code != ?";
            } else if (type_m.equals("S")) {
                if ((type_b.equals("F")) || (type_b.equals("BCM"))) {
                    if (!code_reservation.trim().equals("")) {
                        SQl_reservation += " and Code != ? ";
                    }
                }
            }
            SQL = " select ifnull(sum(stock),0) as stock from  (" +
                    "SELECT ifnull(Sum(qte),0) as stock " +
                    "FROM " + nomBase(BD) + ".`inventaire_debut` " +
                    "WHERE   `Produit_Code`= ? " + req_lot + "  " +
                    "union all " +
                    "SELECT ifnull(sum(if(`Type_mvt`='E', `Quantite`,0)),0)" +
                    "- ifnull(sum(if(`Type_mvt`='S', `Quantite`,0)),0) as stock \n" +
                    "FROM " + nomBase(BD) + ". `detail_mvts` \nWHERE `Produit_Code`= ?   " + req_lot +
                    "" + " and !(`Entete_mvts_Code`= ?  and `Type_mvt`=? and `Type_bon`= ? )" +
                    "union all " + SQl_reservation + ") as tmp";

            // Binding follows the three parts in order: inventory, then movements with the
            // excluded voucher, then reservations. Each lot value is bound only when a lot was
            // given.
            pstm = this.stub.getCnx2(machine).prepareStatement(SQL);
            int i = 1;
            pstm.setString(i, code);
            i++;
            if (!this.outil.getString(lot).equals("")) {
                pstm.setString(i, this.outil.getString(lot));
                i++;
            }
            pstm.setString(i, code);
            i++;
            if (!this.outil.getString(lot).equals("")) {
                pstm.setString(i, this.outil.getString(lot));
                i++;
            }
            pstm.setString(i, id);
            i++;
            pstm.setString(i, type_m);
            i++;
            pstm.setString(i, type_b);
            i++;
            pstm.setString(i, code);
            i++;
            if (!this.outil.getString(lot).equals("")) {
                pstm.setString(i, this.outil.getString(lot));
                i++;
            }
            if (type_m.equals("V")) {
                pstm.setString(i, id);
                i++;
            } else if (type_m.equals("S")) {
                if ((type_b.equals("F")) || (type_b.equals("BCM"))) {
                    if (!code_reservation.trim().equals("")) {
                        pstm.setString(i, code_reservation);
                        i++;
                    }
                }
            }
            System.out.println("===" + pstm.toString());
            rs = pstm.executeQuery();
            if (rs.next()) {
                stock = rs.getDouble("stock");
            }
            // Negating qte turns stock - qte into stock + qte for entries.
            if (type_m.equals("E")) {
                qte = -qte;
            }
            // Stock_globle keeps the available stock before the quantity; Stock holds what would
            // remain after it.
            isstock.setStock_globle(stock);
            Qte_Stock = stock - qte;
            if (Qte_Stock < 0) {
                bol = true;
            }
            isstock.setStock(Qte_Stock);
            isstock.setIsNegative_Golobal(bol);
            isstock.setIsNegative(bol);
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return isstock;
    }

    /**
     * Returns the total quantity already on this voucher for a product, by lot when one is given.
     * Rows with Facteur 0, 1 or null are matched on Produit_Code, and the others on ID_Produit,
     * which is why code_pro is bound twice. No matching rows or an error give 0.
     */
    @Override
    public synchronized double getQtepre(String BD, String machine, String codeE, String type_m
            , String type_b, String code_pro, String lot) throws RemoteException {
        double qte = 0;
        String req = "";
        PreparedStatement st_1 = null;
        try {
            // The lot branch only adds the Lot filter, bound as the sixth parameter.
            if (this.outil.getString(lot).equals("")) {
                req = "SELECT sum(`Quantite`) as Quantite FROM " + nomBase(BD) + ".`detail_mvts`" +
                        " WHERE `Entete_mvts_Code`= ? and `Type_mvt`= ? and " +
                        "`Type_bon`= ? and if(Facteur=0   or   Facteur =1    or Facteur is null  " +
                        ",  `Produit_Code`= ?,`ID_Produit` = ?)";
            } else {
                req = "SELECT sum(`Quantite`) as  Quantite  FROM   " + nomBase(BD) + ".`detail_mvts`" +
                        " WHERE `Entete_mvts_Code`= ? and `Type_mvt`= ? and " +
                        "`Type_bon`= ? and if(Facteur=0 or   Facteur =1   or Facteur is null" +
                        "   ,  `Produit_Code`= ?,`ID_Produit` = ?)" +
                        "and `Lot`= ?";
            }
            st_1 = this.stub.getCnx2(machine).
                    prepareStatement(req, ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
            st_1.setString(1, codeE);
            st_1.setString(2, type_m);
            st_1.setString(3, type_b);
            st_1.setString(4, code_pro);
            st_1.setString(5, code_pro);
            if (!this.outil.getString(lot).equals("")) {
                st_1.setString(6, lot);
            }
            System.out.println("==>>>>" + req);
            ResultSet res = st_1.executeQuery();
            // The aggregate returns a single row; SUM of no rows is NULL and reads as 0.
            while (res.next()) {
                qte = res.getDouble("Quantite");
            }
            System.out.println("+++>>> QTE " + qte);
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st_1 != null) {
                    st_1.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return qte;
    }
}
