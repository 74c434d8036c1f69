/*
 * Saves a voucher header and its lines in one transaction on the connection from
 * stub.getCnx2(machine), then recomputes the weighted average cost (cmp) of the products and lots
 * the voucher touches. saveBon reads the stored lines and splits them from the submitted ones into
 * lines to delete, lines to insert and lines to update, and checks stock before writing anything.
 * It then writes the header, the number, the payment, the history, the weight or station rows and
 * the import state, followed by the line changes. Last it computes the cmp after this voucher and
 * replays later movements through recalculerCmpAnterieur. A failed step returns a message string,
 * and rendreConnexion rolls back any work that was not committed. Every instance method is
 * synchronized, so calls on one instance run one at a time.
 */
package Service.Bon;

import Connexion.Connexion_Imp;
import QuaroRo.Client__2;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.IsNegative;
import QuaroRo.Numerotation;
import QuaroRo.Objet_Parametrage;
import QuaroRo.ProduitLot;
import Outils.Format;
import Service.CMP_Imp;
import Service.NumerotationAutomatique;
import Service.Produit_Imp;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;




/**
 * Every instance method is synchronized on this object, and calls between them re-enter the same
 * monitor. Two saves on one shared instance therefore never interleave their statements.
 */
public class SaveBonOptimiser {

    /**
     * Helper for string cleaning, SQL date formatting and error reporting; every catch block here
     * reports through it.
     */
    private Format outil ;
    /**
     * Supplies connections by machine name. The save methods use its connection for the
     * transaction, and the read helpers ask it for their own connection.
     */
    private Connexion_Imp stub ;
    /**
     * Supplies the tiers code, history rows, numbering, import charges, reservations and lot
     * copies to the save flow.
     */
    private CMP_Imp cmpImpl ;
    /**
     * Builds the statement that moves the numbering forward once getCodePourLeBon has taken a
     * number.
     */
    private NumerotationAutomatique numerotationAutomatique ;
    /**
     * Updates sale prices for received lines in
     * insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente, called with machine and dbName
     * rather than the transaction connection.
     */
    private Produit_Imp produit_Imp ;
    /**
     * Runs the negative-stock checks in saveBon before any write, for both the removed lines and
     * the added lines.
     */
    private VerificationStockImpl verificationStock ;

    /**
     * Builds every helper at once. An exception thrown by any of their constructors escapes to the
     * caller, and no instance is created.
     */
    public SaveBonOptimiser()throws Exception{
        outil = new Format();
        stub = new Connexion_Imp();
        cmpImpl = new CMP_Imp();
        numerotationAutomatique = new NumerotationAutomatique();
        produit_Imp = new Produit_Imp();
        verificationStock = new VerificationStockImpl();
    }

    /**
     * Saves a counter voucher with fewer steps than saveBon: no stock checks, no detection of
     * existing lines, and no replay of later movements. The header is always treated as created
     * ("C") and renumbered through getCodePourLeBon. Returns the generated code on success, or an
     * error message.
     */
    public synchronized String saveBonDeComptoir(String machine , String dbName,
                                                 Objet_Parametrage parametrage , Numerotation numerotation,
                                                 Entete_Mouvement objBon)throws Exception {
        /**
         * Use this function to save BONS DE COMPTOIRE
         */
        Connection connection = null ;
        try {
            // Auto-commit is turned off so that the header, the number, the payment, the history
            // and the lines commit together or not at all.
            connection = stub.getCnx2(machine);
            connection.setAutoCommit(false);
            System.err.println("** == ** "+objBon.getClient_2());
            // insertEnteteBon reads getClient_2().getCode() and getRaison(), so an empty Client__2
            // stands in when none was given.
            objBon.setClient_2(objBon.getClient_2() == null ? new Client__2() : objBon.getClient_2());
            // The cleaned code is only provisional. The header is inserted under it and then
            // renamed to the generated number a few steps later.
            objBon.setCode(outil.getChaineWithoutCharSpecial(objBon.getCode()));
            // The tiers code is resolved from the client code and movement type before the insert,
            // because the header row stores it.
            objBon.setCode_tiers(cmpImpl.GetCode_Tiers(machine, dbName, objBon.getCode_fc(), objBon.getType_mvt()));
            // Only -1 (an exception) counts as failure here. A result of 0, meaning the INSERT
            // IGNORE found an existing key, carries on. The early return relies on rendreConnexion
            // in finally to roll back.
            if(insertEnteteBon(connection,machine,dbName,objBon) == -1){
                return "ERREUR LORS DE LA SAUVEGARDE ENTETE";
            }
            // The counter path records its writes as creations. This MAJ value is written into
            // every history row.
            objBon.setMAJ("C");
            // Takes the next number, moves the numbering forward and renames the header, all on
            // this connection, so a later rollback undoes the renaming too. An empty transaction
            // mode is passed.
            objBon.setCode(getCodePourLeBon(connection,machine , dbName , parametrage , numerotation ,objBon.getCode(),objBon.getType_mvt() , objBon.getType_bon(),""));
            if(objBon.getCode().equalsIgnoreCase("ERROR"))
                return "PROBLEM LORS DE GENERATION DU CODE FACTUTE AUTOMATIQUE";
            if(updateEnteteMvtsSetReglementAndDeleteFromReglementBon(connection, machine, dbName , objBon) == -1)
                return "ERREUR LORS DE LA SAUVEGARDE ENTETE REGLEMENT ET LA SUPPRESSION DE REGLEMENT BON";
            if(cmpImpl.insertEnteteBonHistorique(connection, dbName, machine, objBon) == -1)
                return "ERREUR LORS DE LA SAUVEGARDE HISTORIQUE ENTETE";
            // Each line takes the final code before the insert, so the detail, history and
            // transfer rows are keyed on the generated number and not on the provisional one.
            objBon.getL().forEach( d -> d.setCode_mouv(objBon.getCode()));
            // An empty start date for the cmp and a false production-price flag are passed, so no
            // prix1 update happens on this path.
            if(!insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente(connection ,machine , dbName , parametrage , objBon.getL() , objBon.getCode_magasin() , objBon.getCode_fc(),
                    objBon.getUser(), objBon.getMachine(), objBon.getMAJ(), "", false , objBon.getAncien_base_FA())){
                connection.rollback();
                return "ERREUR LORS DE LA SAUVEGARDE DETAIL";
            }
            // One entry per submitted line, not grouped. updateTransfertSetPrixCmp still writes
            // each product/lot only once, because it removes a pair from its map once that pair is
            // matched.
            List<DetailMvtsForRecalculerCmp> listDistinctProduitLotPourRecalculerCmp = new ArrayList<>();
            listDistinctProduitLotPourRecalculerCmp.addAll(convertDetail_MouvementToDetailMvtsForInsertBon(objBon.getL()));
            // Entry number 0 makes getCmpMaxDate skip its entry-number filter. The returned list
            // is not used, and errors inside are swallowed, so a cmp failure does not stop the
            // commit.
            updateTransfertSetPrixCmp(connection , machine ,dbName , objBon.getDate() , objBon.getL() ,listDistinctProduitLotPourRecalculerCmp,0);

            // The commit comes before auto-commit is restored. rendreConnexion then sees
            // auto-commit as true and leaves the connection alone.
            connection.commit();
            connection.setAutoCommit(true);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            // This runs before finally, so the rollback already happened when rendreConnexion
            // checks auto-commit.
            connection.rollback();
            return "ERREUR";
        } finally {
            rendreConnexion(connection, outil);
        }
        // Reached only after a commit. It returns the generated number, not the code the caller
        // sent.
        return objBon.getCode();
    }

    /** A refused or failed save leaves the session's connection as it found it. */
    static void rendreConnexion(Connection connection, Format outil) {
        // A connection that still has auto-commit off never reached its commit, so its pending
        // work is rolled back here before the pool gets it back. Errors in this step are reported
        // and swallowed so they cannot hide the caller's return value.
        try {
            if(connection != null && !connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
        }catch (Exception ex) {
            outil.Rapport_Erreur(ex) ;
            ex.printStackTrace();
        }
    }

    /**
     * Creates or modifies a voucher. Whether the header insert adds a row decides MAJ ("C" when it
     * does, "M" when it does not), and MAJ steers the rest of the flow. With perissable set, the
     * lot of each created line is derived from the code. The production flag lets E/BPR lines
     * update prix1. Returns the final code, or a message after a rollback.
     */
    public synchronized String saveBon(String machine, String dbName, Objet_Parametrage parametrage, Numerotation numerotation, Entete_Mouvement objBon,
                                       boolean perissable, boolean isUpdatePrixProduitApresProductionGlobal)throws Exception {
        Connection connection = null;
        PreparedStatement pstm = null;
        int responseInt = -1;
        String responseString="";
        try {
            connection = stub.getCnx2(machine);
            // Every write below shares this transaction. Each early return before the commit is
            // undone by rendreConnexion in finally, whether or not it calls rollback itself.
            connection.setAutoCommit(false);

            // The store code of each new line is taken from the header, because
            // deleteFromDetailTransfert and the stock checks match on it.
            List<DetailMvtsForRecalculerCmp> listDetail = convertDetail_MouvementToDetailMvtsForInsertBon(objBon.getL());
            listDetail.forEach( d->{
                d.setMagasinCode(objBon.getCode_magasin());
                // On an S/BS voucher, lines whose ref type is S are relabelled A. A is one of the
                // ref types that makes insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente
                // write transfer rows, so these lines then move stock.
                if (objBon.getType_mvt().equalsIgnoreCase("S") &&
                        objBon.getType_bon().equalsIgnoreCase("BS")&&
                        d.getTypeMvtRef().equalsIgnoreCase("S") )
                    d.setTypeMvtRef("A");
            });
            List<DetailMvtsForRecalculerCmp> listAncienDetail = new ArrayList<>();
            // The stored lines of the same code, type and voucher type. The list is empty for a
            // new voucher, or when the read fails, because the helper swallows its errors.
            listAncienDetail = getDetailBonByCodeTypeMvtTypeBon(machine,dbName,objBon.getCode(),objBon.getType_mvt() ,objBon.getType_bon());
            //CONTROLE STOCK
            List<DetailMvtsForRecalculerCmp> listDetailTmpForConrolStock = new ArrayList<>();
            listDetailTmpForConrolStock.addAll(listDetail);
            List<DetailMvtsForRecalculerCmp> listAncienDetailTmpForConrolStock = new ArrayList<>();
            listAncienDetailTmpForConrolStock.addAll(listAncienDetail);
            // Lines found in both lists, as judged by the equals of DetailMvtsForRecalculerCmp.
            // These lines are unchanged and need no stock check.
            List<DetailMvtsForRecalculerCmp> insterSectionBetweenAnceinAndNewForControlStock =
                    listDetailTmpForConrolStock.stream().filter(listAncienDetailTmpForConrolStock::contains)
                            .collect(Collectors.toList());

            //on enleve l'intersection
            System.err.println("listDetailTmpForConrolStock = "+listDetailTmpForConrolStock.toString()+
                    "\n listAncienDetailTmpForConrolStock = "+listAncienDetailTmpForConrolStock.toString()+
                    "\n insterSectionBetweenAnceinAndNewForControlStock = "+insterSectionBetweenAnceinAndNewForControlStock.toString());
            // The stock check works on copies. After both removals, the new copy holds lines to
            // add and the old copy holds lines to remove, while listDetail and listAncienDetail
            // stay whole for the save.
            listDetailTmpForConrolStock.removeAll(insterSectionBetweenAnceinAndNewForControlStock);
            listAncienDetailTmpForConrolStock.removeAll(insterSectionBetweenAnceinAndNewForControlStock);
            System.out.println(listAncienDetailTmpForConrolStock.size()+" ******* "+listAncienDetailTmpForConrolStock.toString());
            IsNegative isNegative = null ;
            //On parcoure la liste des produit qui sont dans l'ancien bon
            for (int i = 0 ; i< listDetailTmpForConrolStock.size() ; i++){
                // For each added line, the first old line with the same product and lot
                // (case-insensitive) leaves the removal list. If the old voucher had P1/L1 with
                // quantity 5 and the new one has P1/L1 with 8, neither is in the intersection;
                // this pairing drops the old 5, so only the INSERT check sees the 8.
                for (int j = 0 ; j < listAncienDetailTmpForConrolStock.size() ; j++){
                    if(listDetailTmpForConrolStock.get(i).getProduitCode().equalsIgnoreCase(listAncienDetailTmpForConrolStock.get(j).getProduitCode()) &&
                            listDetailTmpForConrolStock.get(i).getLot().equalsIgnoreCase(listAncienDetailTmpForConrolStock.get(j).getLot())){
                        listAncienDetailTmpForConrolStock.remove(j);
                        break;
                    }
                }
            }
            System.err.println("-> "+"TO DELETE listAncienDetailTmpForConrolStock.size = "+
                    listAncienDetailTmpForConrolStock.size());
            // The DELETE check sees the lines that leave the voucher. Mode "C" is used when
            // nothing was stored yet and "M" otherwise. The store comes from the first added line,
            // or the literal "01" when no line is added.
            isNegative = verificationStock.isNegatifStockAnterieur(machine,dbName , parametrage , listAncienDetailTmpForConrolStock, "DELETE" ,
                    listAncienDetail.isEmpty() ? "C" : "M"
                    ,listDetailTmpForConrolStock.isEmpty() ? "01" : listDetailTmpForConrolStock.get(0).getMagasinCode());
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT N°  "+isNegative.getCode_Produit()+" (CAS DE SUPPRESSION)";
            System.err.println("-> "+"TO INSERT listDetailTmpForConrolStock.size = "+
                    listDetailTmpForConrolStock.size());
            // The same check for the added lines, with an empty store argument.
            isNegative = verificationStock.isNegatifStockAnterieur(machine ,dbName , parametrage , listDetailTmpForConrolStock , "INSERT",
                    listAncienDetail.isEmpty() ? "C" : "M" , "");
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT "+isNegative.getCode_Produit()+" (CAS D'INSERTION)";

            System.err.println("* "+Format.getString(objBon.getRefAutreDossier()));
            // The ref-based checks repeat the pair above for the removal list and the addition
            // list.
            isNegative = verificationStock.isNegativeStockRef(machine, dbName, "DELETE", listAncienDetailTmpForConrolStock);
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT N°  "+isNegative.getCode_Produit()+" (CAS DE SUPPRESSION REF)";
            isNegative = verificationStock.isNegativeStockRef(machine, dbName, "INSERT", listDetailTmpForConrolStock);
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT N°  "+isNegative.getCode_Produit()+" (CAS D'INSERTION REF)";
            objBon.setClient_2(objBon.getClient_2() == null ? new Client__2() : objBon.getClient_2());
            // The code is cleaned first and then rejected if it still holds "/", because refs
            // throughout this code are split on "/" to get the referenced code.
            if(outil.getChaineWithoutCharSpecial(objBon.getCode()).contains("/"))
                return "ERREUR ; IL FAUT QUE LE CODE NE CONTIENT PAS LE / \"";
            objBon.setCode(outil.getChaineWithoutCharSpecial(objBon.getCode()));
            objBon.setCode_tiers(cmpImpl.GetCode_Tiers(machine, dbName, objBon.getCode_fc(), objBon.getType_mvt()));
            objBon.setCol(objBon.getCol()== null ? new Collaborateur() : objBon.getCol());
            // INSERT IGNORE returns 1 when a row is added and 0 when the key already exists. So 1
            // means creation and 0 means the voucher is being modified.
            responseInt = insertEnteteBon(connection,machine,dbName,objBon); //si le Responseint = 1 , la sauvegarde de l'entete est reussite
            // MAJ is "M" for a result of -1 too, but the next test returns before MAJ is used.
            objBon.setMAJ(responseInt == 1 ?"C" : "M");
            if(responseInt == -1) {
                connection.rollback();
                return "ERREUR LORS DE LA SAUVEGARDE ENTETE";
            }
            // numerotation automatique du code du bon
            if(numerotation != null) {
                // The number is taken whenever a numbering is given, even on modification, and the
                // header row is renamed to it in this transaction. "ERROR" is the failure sentinel
                // of getCodePourLeBon.
                objBon.setCode(getCodePourLeBon(connection,machine , dbName , parametrage , numerotation ,objBon.getCode(),objBon.getType_mvt() , objBon.getType_bon(),""));
                if(objBon.getCode().equalsIgnoreCase("ERROR"))
                {
                    connection.rollback();
                    return "PROBLEM LORS DE GENERATION DU CODE FACTUTE AUTOMATIQUE";
                }
            }
            // On modification the INSERT IGNORE left the old header values, so the full update
            // writes the submitted ones.
            if(objBon.getMAJ().equalsIgnoreCase("M")){
                if(updateEnteteBon(connection,machine, dbName , objBon) == -1) {
                    connection.rollback();
                    return "ERREUR LORS DE LA MODIFICATION ENTETE";
                }
            }
            // Payment rows are reconciled only for F and BL vouchers; saveBonDeComptoir does this
            // step for every voucher.
            if(objBon.getType_bon().equals("F") || objBon.getType_bon().equals("BL")) {
                if(updateEnteteMvtsSetReglementAndDeleteFromReglementBon(connection, machine, dbName , objBon) == -1) {
                    connection.rollback();
                    return "ERREUR LORS DE LA SAUVEGARDE ENTETE REGLEMENT ET LA SUPPRESSION DE REGLEMENT BON";
                }
            }
            // The history row is written after the renaming, so it carries the final code.
            responseInt =cmpImpl.insertEnteteBonHistorique(connection, dbName, machine, objBon);
            if(responseInt == -1){
                connection.rollback();
                return "ERREUR LORS DE LA SAUVEGARDE HISTORIQUE ENTETE";
            }
            // Moves the weight or station rows from their tmp tables. This must come after the
            // renaming, because getCodePourLeBon also renames detail_qte_tmp.
            if (traitementSpecifiqueParametragePoidsStationService(connection, machine, dbName, parametrage, objBon)
                            == -1){
                connection.rollback();
                return "ERREUR DANS LE TRAITEMENT POIDS OR STATION INDEX";
            }

            // Only E/FAI vouchers write anything here. A non-empty message is returned at once,
            // and the rollback happens in finally.
            responseString = traitementFAI(connection, machine, dbName, objBon);
            if(!responseString.equals("")){
                return responseString;
            }

            List<DetailMvtsForRecalculerCmp> listDetailMouvementAInserer = new ArrayList<>();
            List<DetailMvtsForRecalculerCmp> listDetailMouvementAInserer2 = new ArrayList<>();
            String dateDebutCalculCmp = objBon.getDate();
            // For an E voucher this is the entry number already stored for this voucher, or the
            // next free one. For any other type it is -1.
            int numeroEntree = getNumEntree(connection,machine, dbName,  objBon.getCode() , objBon.getType_mvt() , objBon.getType_bon());
            System.out.println("objBon.getMAJ() === "+numeroEntree);
            // Modification: the lines are diffed a second time, now on the real lists, to decide
            // what gets deleted, inserted and updated in place.
            if(objBon.getMAJ().equalsIgnoreCase("M")) {
                List<DetailMvtsForRecalculerCmp> listDetailTmp = new ArrayList<>();
                listDetailTmp.addAll(listDetail);
                List<DetailMvtsForRecalculerCmp> listAncienDetailTmp = new ArrayList<>();
                listAncienDetailTmp.addAll(listAncienDetail);
                // If the stored date is earlier than the new one, the cmp recalculation starts
                // from the stored date, so the movements between the two dates are replayed too. A
                // voucher moved from day 2 to day 10 of a month replays from day 2.
                if(!listAncienDetail.isEmpty()){
                // Both dates must be in dd/MM/yyyy form. A ParseException reaches the outer catch
                // and the method returns "ERREUR".
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    if ((sdf.parse(dateDebutCalculCmp)).after(sdf.parse(listAncienDetail.get(0).getDate()))) {
                        dateDebutCalculCmp = listAncienDetail.get(0).getDate();
                    }
                }
                // Unlike the stock check, there is no pairing by product and lot here. A line
                // whose quantity changed is deleted and then inserted again.
                List<DetailMvtsForRecalculerCmp> insterSectionBetweenAnceinAndNew =
                        listDetail.stream().filter(listAncienDetail::contains)
                                .collect(Collectors.toList());
                // After the removals, listDetail holds the lines to insert and listAncienDetail
                // the lines to delete. The later cmp steps also rely on this.
                listDetail.removeAll(insterSectionBetweenAnceinAndNew);
                listAncienDetail.removeAll(insterSectionBetweenAnceinAndNew);

                // Removal comes before insertion, so that an aggregated transfer row is reduced
                // before a replacement line adds to it again.
                if (!listAncienDetail.isEmpty()
                        && !deleteFromDetailTransfert(connection , machine , dbName, parametrage , listAncienDetail)) {
                    connection.rollback();
                    return "ERREUR LORS DE LA SUPPRESSION DES ANCIENS DETAILS";
                }

                // In the creation branch the whole new list is inserted, and in this branch only
                // what is left after the diff.
                listDetailMouvementAInserer.addAll(listDetail);
                //**** UPDATE AUTRES COLUMNS
                List<DetailMvtsForUpdateDetail> listNewDetailForUpdate = convertDetailMvtsForRecalculerCmpToDetailMvtsForUpdateDetail(listDetailTmp);
                // The update diff works on the full copies taken before the removals, so lines
                // that kept their key can still get new secondary columns.
                List<DetailMvtsForUpdateDetail> listOldDetailForUpdate = convertDetailMvtsForRecalculerCmpToDetailMvtsForUpdateDetail(listAncienDetailTmp);
                List<DetailMvtsForUpdateDetail> listIntersectionUpdate = listNewDetailForUpdate.stream().filter(listOldDetailForUpdate::contains)
                        .collect(Collectors.toList());
                // What remains are new lines that differ from every stored line in some column.
                // updateDetailSetOtherColumns matches them by key, including quantity and price.
                listNewDetailForUpdate.removeAll(listIntersectionUpdate);
                if (!listNewDetailForUpdate.isEmpty()
                        && !updateDetailSetOtherColumns(connection, machine, dbName,listNewDetailForUpdate)) {
                    connection.rollback();
                    return "ERREUR LORS DE LA MODIFICATION DETAIL";
                }
            }else{
               listDetailMouvementAInserer.addAll(listDetail);
            }
            // Created lines take the final code. Perissable vouchers take their lot from the code,
            // an E/BR line of a perissable product takes the code itself as lot, and E lines take
            // the entry number when one was found. In the modification branch below, every
            // inserted line takes the entry number, which is -1 for non-E vouchers.
            if(objBon.getMAJ().equalsIgnoreCase("C")){
                listDetailMouvementAInserer.forEach( d->{
                    d.setEnteteMvtCode(objBon.getCode());
                    if(perissable){
                        // The lot is the text after "BR_" in the code, so a code of "BR_123" gives
                        // lot "123". A code without "BR_" throws ArrayIndexOutOfBoundsException,
                        // which ends in "ERREUR".
                        d.setLot(d.getEnteteMvtCode().split("BR_")[1]);
                    }else if(d.getTypeMvt().equalsIgnoreCase("E")
                            && d.getTypeBon().equalsIgnoreCase("BR")
                            &&d.getPerissable().equals("1")){
                        // This line's own perissable flag, "1", gives it the voucher code as lot
                        // even when the global perissable argument is false.
                        d.setLot(d.getEnteteMvtCode());
                    }
                    // Any lines of type E get the entry number only when one was found, and
                    // otherwise keep the one converted from the submitted line.
                    if(d.getTypeMvt().equals("E")){
                        if(numeroEntree != -1)
                            d.setNumeroEntree(numeroEntree);
                    }
                });
            }else if(objBon.getMAJ().equalsIgnoreCase("M"))
                listDetailMouvementAInserer.forEach( d-> d.setNumeroEntree(numeroEntree));

            // The insert method works on Detail_mouvement, so the diffed list is converted back.
            List<Detail_mouvement> listTmp = convertDetailMvtsForInsertBonToDetail_Mouvement(listDetailMouvementAInserer);
            // The start date for the cmp and the old database name are passed on; the name drives
            // the lot copy for FA and BA lines.
            if (!insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente(connection, machine, dbName, parametrage, listTmp ,
                    objBon.getCode_magasin(), objBon.getCode_fc(),objBon.getUser(), objBon.getMachine(), objBon.getMAJ()
                    ,dateDebutCalculCmp ,isUpdatePrixProduitApresProductionGlobal,
                            objBon.getAncien_base_FA())) {
                connection.rollback();
                return "ERREUR LORS DE LA SAUVEGARDE DETAIL";
            }
           // The product/lot pairs whose cmp is computed for this voucher, from the inserted lines
           // and, on modification, the deleted lines too.
           List<DetailMvtsForRecalculerCmp> listDistinctProduitLotPourRecalculerCmp = new ArrayList<>();
            // Modification: one entry per distinct product/lot across the inserted and deleted
            // lines, carrying the header code and types. Deleting P1/L1 with 5 and inserting P1/L1
            // with 8 gives a single P1/L1 entry.
            if(objBon.getMAJ().equalsIgnoreCase("M")) {
                List<DetailMvtsForRecalculerCmp> listToRecalculCmp = new ArrayList<>();
                listToRecalculCmp.addAll(listDetailMouvementAInserer);
                listToRecalculCmp.addAll(listAncienDetail);
                // Grouping relies on the equals and hashCode of ProduitLot to merge pairs.
                Map<ProduitLot,List<DetailMvtsForRecalculerCmp>> listPourCalculerCmp =
                        listToRecalculCmp.stream()
                                .collect(Collectors.groupingBy(
                                        p-> new ProduitLot(p.getProduitCode(),p.getLot())
                                ));
                DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
                // Each entry carries only the code, the types, the product and the lot. Quantities
                // and prices come from objBon.getL() inside updateTransfertSetPrixCmp.
                for (Map.Entry<ProduitLot, List<DetailMvtsForRecalculerCmp>> e : listPourCalculerCmp.entrySet()) {
                    detailMvtsForInsertBon = new DetailMvtsForRecalculerCmp();
                    detailMvtsForInsertBon.setEnteteMvtCode(objBon.getCode());
                    detailMvtsForInsertBon.setTypeMvt(objBon.getType_mvt());
                    detailMvtsForInsertBon.setTypeBon(objBon.getType_bon());
                    detailMvtsForInsertBon.setProduitCode(e.getKey().getProduitCode());
                    detailMvtsForInsertBon.setLot(e.getKey().getLot());
                    listDistinctProduitLotPourRecalculerCmp.add(detailMvtsForInsertBon);
                }
            }else
                listDistinctProduitLotPourRecalculerCmp.addAll(listDetailMouvementAInserer);

            // Sums quantity times price over the full submitted lines of each pair, not the diffed
            // ones. It writes the price and cmp onto this voucher's transfer and detail rows, and
            // returns the state after this voucher for each pair.
            List<ObjectForRecalculCmp> listInitialForRecalculCmp =
                    updateTransfertSetPrixCmp(connection , machine ,dbName , dateDebutCalculCmp , objBon.getL() ,listDistinctProduitLotPourRecalculerCmp,
                            numeroEntree);

            // Replays every later movement of those pairs from the start date, carrying the cmp
            // and stock forward.
            if (!recalculerCmpAnterieur(connection, machine, dbName, parametrage,dateDebutCalculCmp, objBon.getCode(),
                    objBon.getType_mvt(),
                    objBon.getType_bon(), numeroEntree, listInitialForRecalculCmp, "insert")){
                connection.rollback();
                return "ERREUR DANS LE RECALCUL CMP ANTERIEUR";
            }

            //DELETE
            System.err.println(listAncienDetail.size() + " ****** "+listAncienDetail.toString());
            // For each deleted line, the state before that line is built with the deleted line's
            // quantity and price.
            List<ObjectForRecalculCmp> listDetailDejaSupprimer =
                    convertDetailMvtsForRecalculerCmpToObjectForRecalculCmp(machine, dbName, listAncienDetail);
           // Pairs already replayed by the "insert" pass are dropped, as judged by the equals of
           // ObjectForRecalculCmp, so a pair is not replayed twice.
           List<ObjectForRecalculCmp> listIntersectionDelete = listInitialForRecalculCmp.stream().filter(listDetailDejaSupprimer::contains)
                    .collect(Collectors.toList());
            listDetailDejaSupprimer.removeAll(listIntersectionDelete);
           // Replays the pairs that only left the voucher, so their later movements lose the
           // effect of the removed quantities.
           if (!recalculerCmpAnterieur(connection, machine, dbName, parametrage,dateDebutCalculCmp, objBon.getCode(),
                    objBon.getType_mvt(),
                    objBon.getType_bon(), numeroEntree, listDetailDejaSupprimer, "supprimer")){
                connection.rollback();
                return "ERREUR DANS LE RECALCUL CMP ANTERIEUR (PRODUIT SUPPRIMEE)";
            }

            // Only A/BCM vouchers are changed. Other types return true.
            if(!traitementSpecialBCM(connection, machine , dbName, objBon.getCode(), objBon.getType_mvt(),objBon.getType_bon())){
                connection.rollback();
                return "ERREUR TRAITEMENT BCM";
            }


            // Refreshes the is_all_ref flags when a line of this voucher carries a ref.
            if(!traitementSpecialRef(connection, machine, dbName, objBon.getCode(), objBon.getType_mvt() , objBon.getType_bon())){
                connection.rollback();
                return "ERREUR TRAITEMENT REFERENCE";
            }
            // The commit comes after every step, then auto-commit is restored so that
            // rendreConnexion finds nothing to undo.
            connection.commit();
            connection.setAutoCommit(true);

            return objBon.getCode();
        }catch (Exception ex) {
            outil.Rapport_Erreur(ex) ;
            ex.printStackTrace();
            // After the rollback, control falls through finally to return "ERREUR".
            connection.rollback();
        }finally {
            try {
                if(pstm!= null)
                    pstm.close();
                // Rolls back whatever is still pending after an early return that did not roll
                // back itself, such as the traitementFAI messages.
                rendreConnexion(connection, outil);
            }catch (Exception ex) {
                outil.Rapport_Erreur(ex) ;
                ex.printStackTrace();
            }
        }
        // Reached only through the catch block. Every successful path returns the code earlier.
        return "ERREUR";
    }

    /**
     * Inserts the header row with INSERT IGNORE and returns the row count: 1 when added, 0 when
     * the key exists, and -1 on any exception. Numeric and code fields go into the statement text;
     * five free-text fields are bound as parameters.
     */
    synchronized int insertEnteteBon(Connection con, String machine, String dbName, Entete_Mouvement objBon) throws Exception {
        PreparedStatement pstm = null;
        try {
            // Reference to the other folder, prefixed by the first detail's reference
            String ref = "/";
            // refAutreDossier stays "/" unless some line is flagged as a ref. Then it becomes the
            // voucher's refAutreDossier, "/", and the part before "/" of the first line's ref,
            // whichever line is flagged. With "D2" and a first-line ref of "BL9/BL" this gives
            // "D2/BL9".
            for (Detail_mouvement mouvement : objBon.getL()) {
                if (mouvement.isF_Is_Ref()) {
                    ref = objBon.getRefAutreDossier() + "/" + objBon.getL().get(0).getRef().split("\\/")[0];
                }
            }

            // The logged text has every value inline, while the executed statement below uses
            // placeholders for five fields. The two strings are separate, so a column change has
            // to be made in both.
            System.err.println(
                    "INSERT IGNORE INTO " + dbName + ".`entete_mvts`"
                    + "(`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`,"
                    + "`Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, "
                    + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, "
                    + "`Timbre`, `TTC_FIX`,`TTC`, `Reference`, `refAutreDossier` , "
                    + "`Facture_`, `code_D`, `Code_Marche`,`Colla_Code`,`Libelle_Client`, "
                    + "`Taxe1`, `Taxe2`, `Taxe3`,`Montant_Remise`, `total_fix`, `tva_fix` , "
                    + "`Total_devise`, `Taux_Change`, `Remise_impo`,  `Fret`, `Valeur_SD`, "
                    + "`Drois_Douane`, `Frais_apprcohe` , tva1 , tva2 , tva3 , `Net_HT` ,"
                    + "`HT_stock` , `TVA_stock` , `Remise_Stock` , `HT_tva2`, `HT_tva3`, "
                    + "taux_qte, total_march, total_prod , tva4 , libelle_colla, "
                    + "`code_cl_2`, `lib_cl_2` , "
                    + " ancien_base_FA ,Total_net, document_attache "
                    + ", code_tiers "
                    + ", codeProduit "
                    + ", quantiteProduire "
                    + ", prixProduitUnitaire "
                    + ""
                    + ") "
                    + "VALUES ('" + objBon.getCode() + "' ,'" + objBon.getCode_magasin() + "','"
                    + objBon.getCode_fc() + "','" + objBon.getType_mvt() + "','"
                    + objBon.getType_bon() + "'," + outil.format(objBon.getDate()) + ","
                    + objBon.getHeure() + ",'" + objBon.getObs().getObjet() + "','" + objBon.getObs().getObser() + "',"
                    + outil.format(objBon.getRef().getDate_echeance()) + "," + objBon.getMon().getS_TVA() + ",'"
                    + objBon.getMon().getRemise() + "','" + objBon.getMon().getTX_remise() + "' ,'"
                    + objBon.getMon().getGarantie() + "','" + objBon.getRef().getBC() + "','"
                    + objBon.getRef().getDate_BC() + "','" + objBon.getRef().getNum_ref() + "',"
                    + outil.format(objBon.getRef().getDate_ref()) + ",'" + objBon.getMon().getTotal_fix() + "','"
                    + objBon.getMon().getTva_fix() + "','" + objBon.getMon().getTimbre() + "','"
                    + Math.round(objBon.getMon().getTTC_FIX() * 100) / 100.0 + "','"
                    + Math.round(objBon.getMon().getTTC_FIX() * 100) / 100.0 + "','"
                    + objBon.getRef().getRef() + "','" + ref + "','"
                    + objBon.getCodeMvtR() + "',  '" + objBon.getCode_D() + "', '"
                    + objBon.getCode_Marche() + "' ,"
                    + " '" + objBon.getCol().getCode() + "' , '" + outil.getChaineWithoutCharSpecial(objBon.getCli().getRaison()) + "', '"
                    + objBon.getMon().getTaxe1() + "', '" + objBon.getMon().getTaxe2() + "', '" + objBon.getMon().getTaxe3()
                    + "', '" + objBon.getMon().getMontant_remise() + "', '"
                    + objBon.getMon().getTotal_fix() + "',  '" + objBon.getMon().getTva_fix() + "',  '"
                    + objBon.getImpo().getTotal_devise() + "','" + objBon.getImpo().getTaux_change()
                    + "', '" + objBon.getImpo().getRemise() + "','" + objBon.getImpo().getFret()
                    + "', '" + objBon.getImpo().getVal_Douan() + "' , '" + objBon.getImpo().getDroit_douan()
                    + "', '" + objBon.getImpo().getFrais_approche() + "', '"
                    + Math.round(objBon.getMon().getTva1() * 100) / 100.0 + "', '"
                    + Math.round(objBon.getMon().getTva2() * 100) / 100.0
                    + "','" + Math.round(objBon.getMon().getTva3() * 100) / 100.0
                    + "' , '" + objBon.getMon().getNet_ht()
                    + "',  '" + objBon.getMon().getTotal_Stock()
                    + "' , '" + objBon.getMon().getTVA_Stock()
                    + "' , '" + objBon.getMon().getRemise_Stock()
                    + "' ,  '" + Math.round(objBon.getMon().getBase_tva2() * 100) / 100.0
                    + "' ,  '" + Math.round(objBon.getMon().getBase_tva3() * 100) / 100.0
                    + "', '" + objBon.getTaux_qte()
                    + "',  '" + objBon.getMon().getMont_marchandise()
                    + "' , '" + objBon.getMon().getMont_production()
                    + "'  , '" + objBon.getMon().getTva4()
                    + "' , '" + outil.getChaineWithoutCharSpecial(objBon.getCol().getLibelle()) + "',"
                    + "   '" + objBon.getClient_2().getCode() + "' , '" + outil.getChaineWithoutCharSpecial(objBon.getClient_2().getRaison()) + "' , '"
                    + objBon.getAncien_base_FA() + "'  ,  "
                    + objBon.getTotat_Htaxe1() + " , '" + outil.getChaineWithoutCharSpecial(objBon.getDocumentsAttaches()) + "' , '"
                    + objBon.getCode_tiers() + "'  ,'" + objBon.getCodeProduit() + "' , '" + objBon.getQuantiteProduire() + "'   ,'" + objBon.getPrixProduitUnitaire() + "'  )  ");

            // The placeholders are Objet, Obs, BC, Num_Ref and Reference, in that order, matching
            // the bindings below. TTC_FIX and TTC both get getTTC_FIX rounded to two places, so
            // 12.3456 becomes 1234.56, rounds to 1235 and gives 12.35. Total and TVA get the fixed
            // totals.
            String sql = "INSERT IGNORE INTO " + dbName + ".`entete_mvts`"
                    + "(`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`,"
                    + "`Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, "
                    + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, "
                    + "`Timbre`, `TTC_FIX`,`TTC`, `Reference`, `refAutreDossier` , "
                    + "`Facture_`, `code_D`, `Code_Marche`,`Colla_Code`,`Libelle_Client`, "
                    + "`Taxe1`, `Taxe2`, `Taxe3`,`Montant_Remise`, `total_fix`, `tva_fix` , "
                    + "`Total_devise`, `Taux_Change`, `Remise_impo`,  `Fret`, `Valeur_SD`, "
                    + "`Drois_Douane`, `Frais_apprcohe` , tva1 , tva2 , tva3 , `Net_HT` ,"
                    + "`HT_stock` , `TVA_stock` , `Remise_Stock` , `HT_tva2`, `HT_tva3`, "
                    + "taux_qte, total_march, total_prod , tva4 , libelle_colla, "
                    + "`code_cl_2`, `lib_cl_2` , "
                    + " ancien_base_FA ,Total_net, document_attache "
                    + ", code_tiers "
                    + ", codeProduit "
                    + ", quantiteProduire "
                    + ", prixProduitUnitaire "
                    + ""
                    + ") "
                    + "VALUES ('" + objBon.getCode() + "' ,'" + objBon.getCode_magasin() + "','"
                    + objBon.getCode_fc() + "','" + objBon.getType_mvt() + "','"
                    + objBon.getType_bon() + "'," + outil.format(objBon.getDate()) + ","
                    + objBon.getHeure() + ",?,?,"
                    + outil.format(objBon.getRef().getDate_echeance()) + "," + objBon.getMon().getS_TVA() + ",'"
                    + objBon.getMon().getRemise() + "','" + objBon.getMon().getTX_remise() + "' ,'"
                    + objBon.getMon().getGarantie() + "',?,'"
                    + objBon.getRef().getDate_BC() + "',?,"
                    + outil.format(objBon.getRef().getDate_ref()) + ",'" + objBon.getMon().getTotal_fix() + "','"
                    + objBon.getMon().getTva_fix() + "','" + objBon.getMon().getTimbre() + "','"
                    + Math.round(objBon.getMon().getTTC_FIX() * 100) / 100.0 + "','"
                    + Math.round(objBon.getMon().getTTC_FIX() * 100) / 100.0 + "',"
                    + "?,'" + ref + "','"
                    + objBon.getCodeMvtR() + "',  '" + objBon.getCode_D() + "', '"
                    + objBon.getCode_Marche() + "' ,"
                    + " '" + objBon.getCol().getCode() + "' , '" + outil.getChaineWithoutCharSpecial(objBon.getCli().getRaison()) + "', '"
                    + objBon.getMon().getTaxe1() + "', '" + objBon.getMon().getTaxe2() + "', '" + objBon.getMon().getTaxe3()
                    + "', '" + objBon.getMon().getMontant_remise() + "', '"
                    + objBon.getMon().getTotal_fix() + "',  '" + objBon.getMon().getTva_fix() + "',  '"
                    + objBon.getImpo().getTotal_devise() + "','" + objBon.getImpo().getTaux_change()
                    + "', '" + objBon.getImpo().getRemise() + "','" + objBon.getImpo().getFret()
                    + "', '" + objBon.getImpo().getVal_Douan() + "' , '" + objBon.getImpo().getDroit_douan()
                    + "', '" + objBon.getImpo().getFrais_approche() + "', '"
                    + Math.round(objBon.getMon().getTva1() * 100) / 100.0 + "', '"
                    + Math.round(objBon.getMon().getTva2() * 100) / 100.0
                    + "','" + Math.round(objBon.getMon().getTva3() * 100) / 100.0
                    + "' , '" + objBon.getMon().getNet_ht()
                    + "',  '" + objBon.getMon().getTotal_Stock()
                    + "' , '" + objBon.getMon().getTVA_Stock()
                    + "' , '" + objBon.getMon().getRemise_Stock()
                    + "' ,  '" + Math.round(objBon.getMon().getBase_tva2() * 100) / 100.0
                    + "' ,  '" + Math.round(objBon.getMon().getBase_tva3() * 100) / 100.0
                    + "', '" + objBon.getTaux_qte()
                    + "',  '" + objBon.getMon().getMont_marchandise()
                    + "' , '" + objBon.getMon().getMont_production()
                    + "'  , '" + objBon.getMon().getTva4()
                    + "' , '" + outil.getChaineWithoutCharSpecial(objBon.getCol().getLibelle()) + "',"
                    + "   '" + objBon.getClient_2().getCode() + "' , '" + outil.getChaineWithoutCharSpecial(objBon.getClient_2().getRaison()) + "' , '"
                    + objBon.getAncien_base_FA() + "'  ,  "
                    + objBon.getTotat_Htaxe1() + " , '" + outil.getChaineWithoutCharSpecial(objBon.getDocumentsAttaches()) + "' , '"
                    + objBon.getCode_tiers() + "'  ,'" + objBon.getCodeProduit() + "' , '" + objBon.getQuantiteProduire() + "'   ,'" + objBon.getPrixProduitUnitaire() + "'  )  ";
            // String.valueOf turns a null into the text "null", so a missing note or ref is stored
            // as that word and never as SQL NULL.
            pstm = con.prepareStatement(sql);
            pstm.setString(1, String.valueOf(objBon.getObs().getObjet()));
            pstm.setString(2, String.valueOf(objBon.getObs().getObser()));
            pstm.setString(3, String.valueOf(objBon.getRef().getBC()));
            pstm.setString(4, String.valueOf(objBon.getRef().getNum_ref()));
            pstm.setString(5, String.valueOf(objBon.getRef().getRef()));
            // A duplicate key under INSERT IGNORE gives 0, not an exception, and saveBon reads
            // that as a modification.
            return pstm.executeUpdate();
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            // -1 is the only failure value; the callers compare against it before they roll back.
            return -1;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rewrites every header column of the voucher found by code, movement type and voucher type.
     * Returns the row count, so 0 when no row matched, and -1 on an exception.
     */
    synchronized int updateEnteteBon(Connection con, String machine, String dbName, Entete_Mouvement objBon) throws Exception {
        // This runs before the try, so an exception here, such as a null line list, goes to the
        // caller instead of becoming -1. In saveBon that caller's catch returns "ERREUR".
        String ref = "/";
        // The same refAutreDossier rule as insertEnteteBon: the first line's ref prefix is used as
        // soon as any line is flagged.
        for (Detail_mouvement mouvement : objBon.getL()) {
            if (mouvement.isF_Is_Ref()) {
                ref = objBon.getRefAutreDossier() + "/" + objBon.getL().get(0).getRef().split("\\/")[0];
            }
        }
        PreparedStatement pst = null;
        try {
            // The five placeholders follow the same order as in the insert: Objet, Obs, BC,
            // Num_Ref, Reference. TTC_FIX and TTC are written without rounding here, while the tva
            // and base columns are rounded to two places.
            String sql = "UPDATE " + dbName + ".`entete_mvts` "
                    + "SET `Magasin_Code`='" + objBon.getCode_magasin() + "',"
                    + "`Code_FC`='" + objBon.getCode_fc() + "',"
                    + "`Date`=" + outil.format(objBon.getDate()) + ",`Heure`=" + objBon.getHeure() + ","
                    + "`Objet`=?,`Obs`=?,"
                    + "`Echeance`=" + outil.format(objBon.getRef().getDate_echeance()) + ","
                    + "`S_TVA`=" + objBon.getMon().getS_TVA() + ","
                    + "`Remise`='" + objBon.getMon().getRemise() + "',"
                    + "`TX_Remise`='" + objBon.getMon().getTX_remise() + "',"
                    + "`Garantie`='" + objBon.getMon().getGarantie() + "',"
                    + "`BC`=?,"
                    + "`Date_BC`='" + objBon.getRef().getDate_BC() + "',"
                    + "`Num_Ref`=?,"
                    + "`Date_Ref`=" + outil.format(objBon.getRef().getDate_ref()) + ","
                    + "`Total_FIX`='" + objBon.getMon().getTotal_fix() + "',"
                    + "`TVA_FIX`='" + objBon.getMon().getTva_fix() + "',"
                    + "`Timbre`='" + objBon.getMon().getTimbre() + "',"
                    + "`TTC_FIX`='" + objBon.getMon().getTTC_FIX() + "',"
                    + "`Reference`=?,"
                    + "`refAutreDossier`='" + ref + "',"
                    + "`Facture_`='" + objBon.getCodeMvtR() + "',  code_D = '" + objBon.getCode_D() + "', Code_Marche = '"
                    + objBon.getCode_Marche() + "'    , Colla_Code = '" + objBon.getCol().getCode() + "' , Libelle_Client = '"
                    + outil.getChaineWithoutCharSpecial(objBon.getCli().getRaison()) + "' , Taxe1 = '" + objBon.getMon().getTaxe1() + "', Taxe2 = '" + objBon.getMon().getTaxe2() + "' ,  Taxe3 =  '" + objBon.getMon().getTaxe3()
                    + "',"
                    + "`TTC`='" + objBon.getMon().getTTC_FIX() + "',"
                    + "`total` = '" + objBon.getMon().getTotal_fix() + "' , `tva` = '" + objBon.getMon().getTva_fix()
                    + "' ,  `Montant_Remise` = '" + objBon.getMon().getMontant_remise() + "' , "
                    + "`Total_devise`='" + objBon.getImpo().getTotal_devise() + "',"
                    + "`Taux_Change`='" + objBon.getImpo().getTaux_change() + "',"
                    + "`Remise_impo`='" + objBon.getImpo().getRemise() + "',"
                    + "`Fret`='" + objBon.getImpo().getFret() + "',"
                    + "`Valeur_SD`='" + objBon.getImpo().getVal_Douan() + "',"
                    + "`Drois_Douane`='" + objBon.getImpo().getDroit_douan() + "',"
                    + "`Frais_apprcohe`='" + objBon.getImpo().getFrais_approche() + "'"
                    + " , tva1 = '" + Math.round(objBon.getMon().getTva1() * 100) / 100.0 + "'"
                    + " , tva2='" + Math.round(objBon.getMon().getTva2() * 100) / 100.0 + "'"
                    + " , tva3='" + Math.round(objBon.getMon().getTva3() * 100) / 100.0 + "'"
                    + " , Net_HT='" + objBon.getMon().getNet_ht() + "' "
                    + ", `HT_stock` ='" + objBon.getMon().getTotal_Stock()
                    + "', `TVA_stock` = '" + objBon.getMon().getTVA_Stock()
                    + "' , `Remise_Stock` = '" + objBon.getMon().getRemise_Stock()
                    + "' , `HT_tva2` = '" + (Math.round(objBon.getMon().getBase_tva2() * 100) / 100.0)
                    + "', `HT_tva3` = '" + (Math.round(objBon.getMon().getBase_tva3() * 100) / 100.0)
                    + "', taux_qte = '" + objBon.getTaux_qte()
                    + "', total_march = '" + objBon.getMon().getMont_marchandise()
                    + "' , total_prod = '" + objBon.getMon().getMont_production()
                    + "' , tva4 = '" + objBon.getMon().getTva4()
                    + "' , libelle_colla='" + outil.getChaineWithoutCharSpecial(objBon.getCol().getLibelle())
                    + "', `code_cl_2` = '" + objBon.getClient_2().getCode() + "', `lib_cl_2` = '"
                    + outil.getChaineWithoutCharSpecial(objBon.getClient_2().getRaison()) + "' , "
                    + "Total_net = "
                    + (Math.round(objBon.getMon().getTotal_HTaxe1() * 100) / 100.0) + ","
                    + "  document_attache = '" + outil.getChaineWithoutCharSpecial(objBon.getDocumentsAttaches()) + "'  "
                    + ",  code_tiers = '" + objBon.getCode_tiers() + "' , "
                    + " codeProduit = '" + objBon.getCodeProduit() + "',"
                    + " quantiteProduire = '" + objBon.getQuantiteProduire() + "', "
                    + "prixProduitUnitaire = '" + objBon.getPrixProduitUnitaire() + "' "
                    + "WHERE `Code`='" + objBon.getCode() + "' and  `Type_mvt`='" + objBon.getType_mvt() + "'"
                    + " and `Type_bon`='" + objBon.getType_bon() + "' ";
            pst = con.prepareStatement(sql);
            pst.setString(1, String.valueOf(objBon.getObs().getObjet()));
            pst.setString(2, String.valueOf(objBon.getObs().getObser()));
            pst.setString(3, String.valueOf(objBon.getRef().getBC()));
            pst.setString(4, String.valueOf(objBon.getRef().getNum_ref()));
            pst.setString(5, String.valueOf(objBon.getRef().getRef()));
            // The WHERE clause uses the code as it is now, so this must run after any renaming by
            // getCodePourLeBon.
            return pst.executeUpdate();
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
    }
	
	// get num du nouveau bon
	synchronized String getCodePourLeBon(
			Connection connection, 
			String machine,
			String dbName, 
			Objet_Parametrage objectParametrage, 
			Numerotation numerotation, 
			String codeBon,
			String typeMouvement,
			String typeBon,
			String transactionMode) throws Exception {
		
		// Takes a number from the numbering, moves the numbering forward and renames the header
		// row (and the weight tmp rows when used) from the provisional code to that number.
		// Returns the number, or "ERROR" on any exception.
		PreparedStatement pstm = null;
		try {
			// The number is computed from the numbering settings for this movement and voucher
			// type; the value itself comes from cmpImpl.
			String nouveauCodeBon = cmpImpl.get_Num(
					machine,
					numerotation,
					dbName, 
					typeMouvement, 
					typeBon,
					transactionMode);
			// update de la numerotation automatique
			pstm = connection.prepareStatement(numerotationAutomatique.getRequete_update(machine, dbName, numerotation));
			// Moves the numbering forward on the transaction connection, so a rollback of the save
			// also gives the number back.
			pstm.executeUpdate();
			//update du mouvement
			pstm = connection.prepareStatement("UPDATE "+dbName+".`entete_mvts` SET `Code` = ?"
	    			+ " where `Code` = ?"
	    			+ " and `Type_mvt` = ?"
	    			+ " and `Type_bon` = ?");
			pstm.setString(1, nouveauCodeBon);
			pstm.setString(2, codeBon);
			pstm.setString(3, typeMouvement);
			pstm.setString(4, typeBon);
	    	pstm.executeUpdate();
	    	// In weight mode the tmp quantities were saved under the provisional code. They are
	    	// renamed here so traitementSpecifiqueParametragePoidsStationService finds them under
	    	// the final one.
	    	if (objectParametrage.getParametrage().isAfficher_Qte_Poids()) {
	    		pstm = connection.prepareStatement("UPDATE "+dbName+".`detail_qte_tmp` SET `Code` = ?"
	        			+"  where `Code` = ?"
	        			+" and `Type_mvt` = ?"
	        			+" and `Type_bon` = ?");
	    		pstm.setString(1, nouveauCodeBon);
	    		pstm.setString(2, codeBon);
	    		pstm.setString(3, typeMouvement);
	    		pstm.setString(4, typeBon);
	    		pstm.executeUpdate();
	    	}
	    	return nouveauCodeBon ;
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			// Callers compare this sentinel case-insensitively; an exception thrown after the
			// header renaming is rolled back by the caller.
			return "ERROR";
		} finally {
			try {
				if (pstm != null)
					pstm.close();
			} catch (Exception e) {
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}
	}
	}
	
	// SAVE ETAT IMPORTATION FROM FI
	synchronized int insertEtatImportation(Connection con,String machine, String db, Entete_Mouvement ObjEntete) throws Exception {
		// Returns 0 when both optional steps succeed or are skipped, and -1 on any exception.
		PreparedStatement psmt = null;
		try {
			// The import state is upserted only when the voucher carries one. Its key is the order
			// code.
			if (ObjEntete.getObj_etat() != null) {

				psmt = con.prepareStatement("INSERT INTO " + db
						+ ". `etat_importation`(`code`, `date`, `date_Embarque`, `date_Sous_douane`, `date_livre`, `code_facture_Importation`) VALUES (?, ?, ?, ?, ?, ?)    ON DUPLICATE KEY UPDATE  `date` = ?,   `date_Embarque` = ? ,  `date_Sous_douane` = ? ,  `date_livre` = ? ,  `code_facture_Importation` = ?");
				// Parameters 1 to 6 fill the insert, and 7 to 11 repeat the same dates and invoice
				// code for ON DUPLICATE KEY UPDATE. A change to one group has to be repeated in
				// the other.
				psmt.setString(1, ObjEntete.getObj_etat().getCode_commande());

				// Quote characters are stripped from the formatted date, because the value is
				// bound as a parameter and not concatenated.
				psmt.setString(2, outil.format(ObjEntete.getObj_etat().getDate_commande()).replace("'", ""));
				psmt.setString(3, outil.format(ObjEntete.getObj_etat().getDate_Embar()).replace("'", ""));
				psmt.setString(4, outil.format(ObjEntete.getObj_etat().getDate_Sous_Douane()).replace("'", ""));
				psmt.setString(5, outil.format(ObjEntete.getObj_etat().getDate_Livre()).replace("'", ""));
				psmt.setString(6, ObjEntete.getObj_etat().getCode_Facture_Imporataion());

				// ON DUPLICATE

				psmt.setString(7, outil.format(ObjEntete.getObj_etat().getDate_commande()).replace("'", ""));
				// These are the same values as parameters 3 to 6, for the update half of the
				// upsert.
				psmt.setString(8, outil.format(ObjEntete.getObj_etat().getDate_Embar()).replace("'", ""));
				psmt.setString(9, outil.format(ObjEntete.getObj_etat().getDate_Sous_Douane()).replace("'", ""));
				psmt.setString(10, outil.format(ObjEntete.getObj_etat().getDate_Livre()).replace("'", ""));
				psmt.setString(11, ObjEntete.getObj_etat().getCode_Facture_Imporataion());
				psmt.executeUpdate();
			}

			// UPDATE DATE LIVRE
			if (ObjEntete.getRef() != null) {

				// Runs whenever the voucher has a ref, whether or not the upsert ran. It marks the
				// import-state row named by Num_ref as delivered on this voucher's date, under
				// this voucher's code.
				psmt = con.prepareStatement(
						"UPDATE  " + db + ".`etat_importation` SET `date_livre`=?,`code_facture_Importation`=? WHERE `code`=? ");
				psmt.setString(1, outil.format(ObjEntete.getDate()).replace("'", ""));
				psmt.setString(2, ObjEntete.getCode());
				psmt.setString(3, ObjEntete.getRef().getNum_ref());
				psmt.executeUpdate();

			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return -1;

		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (Exception e) {
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}

		}
		return 0;
	}
	
	// SAVE REGLEMENT
	synchronized int updateEnteteMvtsSetReglementAndDeleteFromReglementBon(
			Connection connection,
			String machine,
			String dbName, 
			Entete_Mouvement objenteteMouvement) throws Exception {
		// Removes payment rows that belong to another client, then, for mode "TAT", copies the
		// payment onto the header. Returns the header update count, 0 when nothing was copied, and
		// -1 on error.
		PreparedStatement psmt = null;
		PreparedStatement varSelect = null;
		ResultSet rs = null;
		try {

			// Reads every payment row attached to this voucher, so each can be compared with the
			// current client.
			varSelect = connection.prepareStatement("select Id_Reg  , code_fc from  " + dbName
					+ ".`reglement_bon`  WHERE `Entete_mvts_Code` = ?"
					+ "  and  `Type_Mvts`= ?   and `Type_Bon`= ? ");
			varSelect.setString(1, objenteteMouvement.getCode());
			varSelect.setString(2, objenteteMouvement.getType_mvt());
			varSelect.setString(3, objenteteMouvement.getType_bon());

			psmt = connection.prepareStatement("DELETE FROM " + dbName + ".`reglement_bon` WHERE Id_Reg = ?  ");

			// The delete statement is prepared before the loop and reused as a batch for each
			// mismatched row.
			rs = varSelect.executeQuery();
			while (rs.next()) {
				// A payment row stays when its code_fc equals the voucher's client, ignoring case.
				// After a change of client, the old client's rows are deleted.
				if (!outil.getString(rs.getString("code_fc")).equalsIgnoreCase(objenteteMouvement.getCode_fc())) {
					psmt.setString(1, rs.getString("Id_Reg"));
					psmt.addBatch();

				}

			}
			// The batch runs even when it is empty.
			psmt.executeBatch();

			// Payment fields are written to the header only when a payment exists and its mode is
			// "TAT". Any other mode leaves the header unchanged and returns 0.
			if (objenteteMouvement.getReg() != null) {

				if (objenteteMouvement.getReg().getMod_reg().equals("TAT")) {

					// The delete statement is closed before the variable is reused, because
					// finally closes only the statement the variable holds last.
					psmt.close();
					psmt = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` \n" + "SET `date_reg` = "
							+ outil.format(objenteteMouvement.getReg().getDate_reg()) + " , `Mode_Reg_reg` = ?"
							+ " , `Banques_Id_Banque_reg` = ?, `code_piece_reg` = ?"
							+ " , `Montant_Reg_reg`  = ? \n" + "WHERE `Code` = ?"
							+ " AND `Type_mvt` = ? AND `Type_bon` = ?  ");
					psmt.setString(1, objenteteMouvement.getReg().getMod_reg());
					psmt.setString(2, String.valueOf(objenteteMouvement.getReg().getId_Bnk()));
					psmt.setString(3, String.valueOf(objenteteMouvement.getReg().getCode_piece()));
					psmt.setString(4, String.valueOf(objenteteMouvement.getReg().getMontant_reg()));
					psmt.setString(5, objenteteMouvement.getCode());
					psmt.setString(6, objenteteMouvement.getType_mvt());
					psmt.setString(7, objenteteMouvement.getType_bon());
					return psmt.executeUpdate();

				}

			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return -1;

		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (rs != null)
					rs.close();
				if (varSelect != null)
					varSelect.close();
			} catch (Exception e) {
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}

		}
		return 0;
	}
	
	// TRAITEMENT SPCIFIQUE PARAMETRAGE POIDS AND STATION DE SERVICE
	synchronized int traitementSpecifiqueParametragePoidsStationService(
			Connection connection, 
			String machine,
			String dbName, 
			Objet_Parametrage objParametrage, 
			Entete_Mouvement objenteteMouvement) throws Exception {
		PreparedStatement psmt = null;
		try {
			// Weight mode wins over station mode: with both flags on, only the detail_qte path
			// runs.
			if (objParametrage.getParametrage().isAfficher_Qte_Poids()) {
				// On modification, detail_qte rows of this voucher are deleted for every
				// product/lot that has tmp rows, so the tmp copy that follows replaces them rather
				// than adding to them.
				if (objenteteMouvement.getMAJ().equalsIgnoreCase("M")) {
					// The tmp table is grouped by product and lot in the subquery, so each pair
					// deletes its rows once, whatever the number of tmp rows.
					psmt = connection.prepareStatement("delete from " + dbName + ". detail_qte \n" + "using " + dbName
							+ ".detail_qte \n" + "inner join (select produit_code , lot from " + dbName
							+ ". `detail_qte_tmp`  where code = ?"
							+ "  and `type_mvt` = ? and `type_bon` = ?"
							+ " group by produit_code , lot ) as tmp  on \n"
							+ "tmp.produit_code = detail_qte.produit_code and tmp.lot  = detail_qte .lot \n"
							+ "where  detail_qte. code = ? and detail_qte .`type_mvt`= ?"
							+ " and detail_qte .`type_bon` = ?");
					psmt.setString(1, objenteteMouvement.getCode());
					psmt.setString(2, objenteteMouvement.getType_mvt());
					psmt.setString(3, objenteteMouvement.getType_bon());
					psmt.setString(4, objenteteMouvement.getCode());
					psmt.setString(5, objenteteMouvement.getType_mvt());
					psmt.setString(6, objenteteMouvement.getType_bon());
					psmt.executeUpdate();
				}

				// SELECT * copies tmp columns by position into the seven listed columns, so the
				// two tables must keep the same column order.
				psmt = connection.prepareStatement(" INSERT INTO " + dbName
						+ ".`detail_qte`(`code`, `type_mvt`, `type_bon`, `Num`, `produit_code`, `lot`, `Qte`)  select  * from  "
						+ dbName + ".detail_qte_tmp  where `code` = ?"
						+ " and `type_mvt` = ? and `type_bon` = ?   ");
				psmt.setString(1, objenteteMouvement.getCode());
				psmt.setString(2, objenteteMouvement.getType_mvt());
				psmt.setString(3, objenteteMouvement.getType_bon());

				psmt.executeUpdate();

				// The tmp rows are removed once copied, so a later save of the same voucher does
				// not copy them again.
				psmt = connection.prepareStatement("DELETE FROM " + dbName + ".`detail_qte_tmp` WHERE `code` = ?"
						+ " and `type_mvt` = ?"
						+ " and `type_bon` = ?");
				psmt.setString(1, objenteteMouvement.getCode());
				psmt.setString(2, objenteteMouvement.getType_mvt());
				psmt.setString(3, objenteteMouvement.getType_bon());
				psmt.executeUpdate();

			}

			else if (objParametrage.getParametrage().isServiceStation()) {

				// Station mode follows the same delete, copy and clear sequence as weight mode,
				// with two index columns instead of a quantity.
				if (objenteteMouvement.getMAJ().equalsIgnoreCase("M")) {
					psmt = connection.prepareStatement("delete from " + dbName + ". StationIndex \n" + "using " + dbName
							+ ".StationIndex \n" + "inner join (select produit_code , lot from " + dbName
							+ ". `StationIndex_tmp`  where code = ?"
							+ "  and `type_mvt` = ? and `type_bon` = ?"
							+ " group by produit_code , lot ) as tmp  on \n"
							+ "tmp.produit_code = StationIndex.produit_code and tmp.lot  = StationIndex .lot \n"
							+ "where  StationIndex. code = ? and StationIndex .`type_mvt`= ?"
							+ " and StationIndex .`type_bon` = ?");
					psmt.setString(1, objenteteMouvement.getCode());
					psmt.setString(2, objenteteMouvement.getType_mvt());
					psmt.setString(3, objenteteMouvement.getType_bon());
					psmt.setString(4, objenteteMouvement.getCode());
					psmt.setString(5, objenteteMouvement.getType_mvt());
					psmt.setString(6, objenteteMouvement.getType_bon());
					psmt.executeUpdate();

				}

				// Again SELECT * maps by position, here onto eight columns.
				psmt = connection.prepareStatement(" INSERT INTO " + dbName
						+ ".`StationIndex`(`code`, `type_mvt`, `type_bon`, `Num`, `produit_code`, `lot`, `index1`,`index2`)  select  * from  "
						+ dbName + ".StationIndex_tmp  where `code` = ?"
						+ " and `type_mvt` = ? and `type_bon` = ?   ");
				psmt.setString(1, objenteteMouvement.getCode());
				psmt.setString(2, objenteteMouvement.getType_mvt());
				psmt.setString(3, objenteteMouvement.getType_bon());

				psmt.executeUpdate();

				

				psmt = connection.prepareStatement("DELETE FROM " + dbName + ".`StationIndex_tmp` WHERE `code` = ?"
						+ " and `type_mvt` = ?"
						+ " and `type_bon` = ?");
				psmt.setString(1, objenteteMouvement.getCode());
				psmt.setString(2, objenteteMouvement.getType_mvt());
				psmt.setString(3, objenteteMouvement.getType_bon());
				psmt.executeUpdate();

			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return  -1;

		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (Exception e) {
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}

		}
		// 1 means success, and is also returned when neither flag is set. saveBon rolls back only
		// on -1.
		return 1;
	}
	
	synchronized String traitementFAI(
			Connection connection, 
			String machine,
			String dbName, 
			Entete_Mouvement objenteteMouvement) throws Exception {
		// Only E/FAI vouchers are handled. Every other voucher returns "" at once, which saveBon
		// reads as success.
		if (objenteteMouvement.getType_mvt().equals("E") && objenteteMouvement.getType_bon().equals("FAI")) {
			// The import state is saved before the import charges. Either failure returns its own
			// message, and the caller's finally rolls back.
			if (insertEtatImportation(connection,machine, dbName, objenteteMouvement) == -1) {
				return "ERREUR LORS DE LA SAUVEGARDE ETAT IMPORTATION";
			} 
			// save charge
			if (cmpImpl.Insert_Charge_Import(
					connection,
					machine, 
					dbName,
					objenteteMouvement.getCode(), 
					objenteteMouvement.getL_Charge()) == -1) {

				return "ERREUR LORS D'INSERTION CHARGE";
			}
		}
		return "";
	}

	/**
	 * Returns the entry number of this E voucher: the stored one if it has transfer rows,
	 * otherwise one more than the highest stored for type E. Any other type, and any exception,
	 * returns -1.
	 */
	synchronized int getNumEntree(Connection con,String machine,String dbName, String code_bon, String type, String type_bon) throws Exception {

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			// sil s'agit d'un mouvement d'entre
			if (type.equals("E")) {
				// An existing voucher keeps its entry number. LIMIT 1 reads one transfer row, so
				// all rows of the voucher are expected to share it.
				psmt = con.prepareStatement("SELECT `Num_Entree` AS num FROM " + dbName + ".`trensfert` WHERE id_trensfert = ?"
						+ " AND type_mouv = ? AND type_bon = ? LIMIT 1 ");
				psmt.setString(1, code_bon);
				psmt.setString(2, type);
				psmt.setString(3, type_bon);
				rs = psmt.executeQuery();
				// If this voucher already has transfer rows, their entry number is reused rather
				// than a new one allocated.
				if (rs.next()) {
					System.out.println("EXISTS EXISTS EXISTS");
					return rs.getInt("num");
				}

				else {
					rs.close();
					psmt.close();
					// The first statement and its result set are closed by hand, because finally
					// closes only what the variables hold at the end.
					psmt = con.prepareStatement(
							"SELECT MAX(`Num_Entree`) AS num FROM " + dbName + ".`trensfert` WHERE type_mouv = ? ");
					psmt.setString(1, type);
					rs = psmt.executeQuery();
					if (rs.next()) {
						// MAX over no rows is SQL NULL, which getInt reads as 0, so the first
						// entry ever gets 1; if the highest stored is 41, the new one gets 42.
						return rs.getInt("num") + 1;
					}
				}

			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();

		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (rs != null)
					rs.close();

			} catch (Exception e) {
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Deletes the given stored lines from detail_mvts by their auto id, and their transfer rows by
	 * exact match. It reduces aggregated transfer rows instead of deleting them. Returns true on
	 * success or an empty list, false on error.
	 */
	synchronized boolean deleteFromDetailTransfert(
			Connection con,
			String machine,
			String dbName, 
			Objet_Parametrage objParametrage,
			List<DetailMvtsForRecalculerCmp> listDetailMouvementASupprimer) throws Exception {
		PreparedStatement psmtDelDetail = null;
		PreparedStatement psmtDelTransfert = null;
		PreparedStatement psmtUpdTransfert = null;
		
		try {
			if (!listDetailMouvementASupprimer.isEmpty()) {
				// The auto id comes from getDetailBonByCodeTypeMvtTypeBon, so this list must come
				// from that read and not from submitted lines.
				psmtDelDetail = con.prepareStatement("DELETE FROM " + dbName + ".detail_mvts WHERE auto = ? ");
				// A transfer row is deleted only when all nine columns match, quantity and price
				// included.
				psmtDelTransfert = con.prepareStatement("DELETE FROM " + dbName + ".trensfert "
						+ "WHERE `Id_Trensfert` = ? AND `Type_mouv` = ? AND `Type_bon` = ? AND `Produit_Code` = ? AND `lot` = ? "
						+ "AND `Date` = ? AND Magasin_dest = ? AND quantite = ? AND prix = ?");
					
				// Both batches are filled in list order, so the i-th batch count below belongs to
				// the i-th line.
				for (int i = 0; i < listDetailMouvementASupprimer.size(); i++) {
					psmtDelDetail.setInt(1, listDetailMouvementASupprimer.get(i).getAuto());
					psmtDelDetail.addBatch();

					psmtDelTransfert.setString(1, listDetailMouvementASupprimer.get(i).getEnteteMvtCode());
					psmtDelTransfert.setString(2, listDetailMouvementASupprimer.get(i).getTypeMvt());
					psmtDelTransfert.setString(3, listDetailMouvementASupprimer.get(i).getTypeBon());
					psmtDelTransfert.setString(4, listDetailMouvementASupprimer.get(i).getProduitCode());
					psmtDelTransfert.setString(5, listDetailMouvementASupprimer.get(i).getLot());
					psmtDelTransfert.setString(6, outil.format(listDetailMouvementASupprimer.get(i).getDate()).replaceAll("'", ""));
					psmtDelTransfert.setString(7, listDetailMouvementASupprimer.get(i).getMagasinCode());
					psmtDelTransfert.setDouble(8, listDetailMouvementASupprimer.get(i).getQuantite());
					psmtDelTransfert.setDouble(9, listDetailMouvementASupprimer.get(i).getPrix());
					psmtDelTransfert.addBatch();
				}
				//execute batch delete detail
				psmtDelDetail.executeBatch();
				//execute batch delete transfert
				int[] resultDeleteTransfert = psmtDelTransfert.executeBatch();
				// A count of 0 means no transfer row matched exactly. That happens when the
				// insert's ON DUPLICATE KEY UPDATE merged several lines into one row.
				if (resultDeleteTransfert.length > 0) {
					boolean isAllDeleted = true;
					psmtUpdTransfert = con.prepareStatement("UPDATE " + dbName + ".trensfert SET "
							+ "quantite = quantite - ? "
							+ "WHERE `Id_Trensfert` = ? AND `Type_mouv` = ? AND `Type_bon` = ? AND `Produit_Code` = ? AND `lot` = ? "
							+ "AND `Date` = ? AND Magasin_dest = ? ");
					// If lines of 3 and 2 for P1/L1 were merged into a transfer row of 5, deleting
					// the 3 line finds no row with quantity 3, so the row is reduced to 5 - 3 = 2.
					// Under JDBC, a driver may report SUCCESS_NO_INFO (-2) instead of a count, and
					// that value is not 0.
					for (int i = 0; i < resultDeleteTransfert.length; ++i) {
						// The reduction matches on seven columns, without quantity and price, so
						// it reaches the merged row.
						if (resultDeleteTransfert[i] == 0) {
							isAllDeleted = false;
							psmtUpdTransfert.setDouble(1, listDetailMouvementASupprimer.get(i).getQuantite());
							psmtUpdTransfert.setString(2, listDetailMouvementASupprimer.get(i).getEnteteMvtCode());
							psmtUpdTransfert.setString(3, listDetailMouvementASupprimer.get(i).getTypeMvt());
							psmtUpdTransfert.setString(4, listDetailMouvementASupprimer.get(i).getTypeBon());
							psmtUpdTransfert.setString(5, listDetailMouvementASupprimer.get(i).getProduitCode());
							psmtUpdTransfert.setString(6, listDetailMouvementASupprimer.get(i).getLot());
							psmtUpdTransfert.setString(7, outil.format(listDetailMouvementASupprimer.get(i).getDate()).replaceAll("'", ""));
							psmtUpdTransfert.setString(8, listDetailMouvementASupprimer.get(i).getMagasinCode());
							psmtUpdTransfert.addBatch();
						}
					}
					// execute batch update transfert 
					if (!isAllDeleted)
						psmtUpdTransfert.executeBatch();
				}
			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			// The root cause is found by following getCause, and for an SQLException its next
			// exception is printed too, because a batch failure can keep the real reason there.
			Throwable t = e;
		    while(t.getCause()!=null){
		        t = t.getCause();      
		    }
		    if(t instanceof SQLException && ((SQLException) t).getNextException() != null) {
		        ((SQLException) t).getNextException().printStackTrace();;
		    }
			return false;
		} finally {
			try {
				if (psmtDelDetail != null)
					psmtDelDetail.close();
				if (psmtDelTransfert != null)
					psmtDelTransfert.close();
				if (psmtUpdTransfert != null)
					psmtUpdTransfert.close();
			} catch (Exception e) {
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}
		}
		return true;
	}

    /**
     * Updates all the other columns of the movement details given as
     * {@link DetailMvtsForUpdateDetail}, each row being matched by its key
     * columns, in a single batch. Errors are reported and make the method
     * return false.
     *
     * @param connection
     * @param machine
     * @param dbName
     * @param listNewDetailForUpdate
     * @return true on success, false on error
     * @throws Exception
     */
    synchronized boolean updateDetailSetOtherColumns(
            Connection connection,
            String machine,
            String dbName,
            List<DetailMvtsForUpdateDetail> listNewDetailForUpdate)
            throws Exception {

        // Returns true when the batch runs, an empty list included; false on error.
        PreparedStatement pstm = null;
        try {

            // Rows are matched on code, types, date, product, lot, quantity and price, so only
            // stored rows that keep all seven values are changed.
            pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` "
                    + "SET "
                    + "`T_TVA`=?,"
                    + "`TVA`=?,"
                    + "`Ref`=?,"
                    + "`UG`=?,"
                    + "`RABAIS`=?,"
                    + "`ID_Produit`=?,"
                    + "`Facteur`=?,"
                    + "`Type_Mvt_ref`=?,"
                    + "`Libelle`=?,"
                    + "`qte_sub`=?,"
                    + "`prix_ttc`=?,"
                    + "`prix_devise`=?,"
                    + "`coef`=?,"
                    + "`droit_douan`=?,"
                    + "`Val_S_Douan`=?,"
                    + "`Mont_DD`=?,"
                    + "`Valeur_apres_D`=?,"
                    + "`Fais_Approch`=?,"
                    + "`poid`=?,"
                    + "`volume`=?,"
                    + "`taux_qte`=?,"
                    + "`qte_plus`=?,"
                    + "`UC`=?,"
                    + "`Colis`=?,"
                    + "`Vrac`=?,"
                    + "`Marge_U`=?,"
                    + "`Total_Marge`=?,"
                    + "`Taux_Marge`=?,"
                    + "`taxe_prix`=?,"
                    + "`valeur_net`=?,"
                    + "`Taxe_produit`=?,"
                    + "`taxe2_prix`=?,"
                    + "`perissable`=?,"
                    + "`prix_achat_nat`=?,"
                    + "`codeEnteteProduction`=?,"
                    + "`prix_par_colis`=?,"
                    + "`um`=? WHERE "
                    + "entete_mvts_code = ? AND "
                    + "type_mvt = ? AND "
                    + "type_bon = ? AND "
                    + "date = ? AND "
                    + "produit_code = ? AND "
                    + "lot = ? AND "
                    + "quantite = ? AND "
                    + "prix = ? ");

            // One batch entry per line, in list order. A line whose key matches no row changes
            // nothing and raises no error.
            for (int i = 0; i < listNewDetailForUpdate.size(); i++) {

                pstm.setDouble(1, listNewDetailForUpdate.get(i).getTauxTva());

                pstm.setDouble(2, listNewDetailForUpdate.get(i).getTva());
                
                pstm.setString(3, listNewDetailForUpdate.get(i).getRef());
                
                pstm.setDouble(4, listNewDetailForUpdate.get(i).getUg());
                pstm.setDouble(5, listNewDetailForUpdate.get(i).getRabais());
             
                // The ID_Produit column is filled from the product code.
                pstm.setString(6, listNewDetailForUpdate.get(i).getProduitCode());
              
                pstm.setDouble(7, listNewDetailForUpdate.get(i).getFacteur());
               
                pstm.setString(8, listNewDetailForUpdate.get(i).getTypeMvtRef());
                
                pstm.setString(9, listNewDetailForUpdate.get(i).getLibelle());
                
                pstm.setDouble(10, listNewDetailForUpdate.get(i).getQuantiteSub());
                
                pstm.setDouble(11, listNewDetailForUpdate.get(i).getPrixTTC());
                pstm.setDouble(12, listNewDetailForUpdate.get(i).getPrixDevise());
                pstm.setDouble(13, listNewDetailForUpdate.get(i).getCoef());
              
                pstm.setDouble(14, listNewDetailForUpdate.get(i).getDroitDeDouane());
               
                pstm.setDouble(15, listNewDetailForUpdate.get(i).getValeurSousDouane());
                
                pstm.setDouble(16, listNewDetailForUpdate.get(i).getMontantDroitDedOUane());
               
                pstm.setDouble(17, listNewDetailForUpdate.get(i).getValeurDroitDouane());
            
                pstm.setDouble(18, listNewDetailForUpdate.get(i).getFraisApproche());
            
                pstm.setDouble(19, listNewDetailForUpdate.get(i).getPoid());
                
                pstm.setDouble(20, listNewDetailForUpdate.get(i).getVolume());
            
                pstm.setDouble(21, listNewDetailForUpdate.get(i).getTauxQuantite());
                
                pstm.setDouble(22, listNewDetailForUpdate.get(i).getQtePLus());
                
                pstm.setDouble(23, listNewDetailForUpdate.get(i).getUniteDeConditionnement());
               
                pstm.setDouble(24, listNewDetailForUpdate.get(i).getColis());
                
                pstm.setDouble(25, listNewDetailForUpdate.get(i).getVrac());
                pstm.setDouble(26, listNewDetailForUpdate.get(i).getMargeU());
              
                pstm.setDouble(27, listNewDetailForUpdate.get(i).getTotalMarge());
                
                pstm.setDouble(28, listNewDetailForUpdate.get(i).getTauxMarge());
                
                pstm.setDouble(29, listNewDetailForUpdate.get(i).getTaxePrix());
                
                pstm.setDouble(30, listNewDetailForUpdate.get(i).getValeurNet());
                
                pstm.setBoolean(31, listNewDetailForUpdate.get(i).isTaxeProduit());
                
                // Slot 32 is taxe2_prix and reads getTaxe2Prix.
                pstm.setDouble(32, listNewDetailForUpdate.get(i).getTaxe2Prix());
           
                pstm.setString(33, listNewDetailForUpdate.get(i).getPerissable());
                
                pstm.setDouble(34, listNewDetailForUpdate.get(i).getPrixAchatNature());
                
                pstm.setString(35, listNewDetailForUpdate.get(i).getCodeEnteteProduction());
                
                pstm.setDouble(36, listNewDetailForUpdate.get(i).getPrixParColis());
              
                pstm.setString(37, listNewDetailForUpdate.get(i).getUniteDeMesure());
                
                pstm.setString(38, listNewDetailForUpdate.get(i).getEnteteMvtCode());
                pstm.setString(39, listNewDetailForUpdate.get(i).getTypeMvt());
                pstm.setString(40, listNewDetailForUpdate.get(i).getTypeBon());
                // The date is formatted through the static Format.format, and its quotes are
                // stripped before binding.
                pstm.setString(41, Format.format(listNewDetailForUpdate.get(i).getDate()).replaceAll("'", ""));
                pstm.setString(42, listNewDetailForUpdate.get(i).getProduitCode());
                pstm.setString(43, listNewDetailForUpdate.get(i).getLot());
                // Quantity and price are bound as doubles and compared for equality in the WHERE
                // clause.
                pstm.setDouble(44, listNewDetailForUpdate.get(i).getQuantite());
                pstm.setDouble(45, listNewDetailForUpdate.get(i).getPrix());

                pstm.addBatch();

            }

            pstm.executeBatch();

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
            pstm = null;
        }
        return true;
    }
	
	/**
	 * Writes the detail rows of a voucher into the history, detail, transfer and reservation tables,
	 * and updates sale prices when needed.
	 */
	synchronized boolean insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente(Connection connection,
			String machine, String dbName, Objet_Parametrage parametrage, List<Detail_mouvement> listDetailMouvementAInserer,
			String magasinCode, String codeClient, String user, String machineUser, String maj, String dateDebutCalculCmp,
			boolean isUpdatePrixProduitApresProductionGlobal, String oldBdd ) throws Exception  {
		// Returns true when every batch ran or the list is empty, and false on any exception. The
		// callers then roll back the transaction.
		PreparedStatement pstmInsertDetail = null;
		PreparedStatement pstmInsertHisto = null;
		
		PreparedStatement pstmInsertTransfert = null;
		PreparedStatement pstmInsertHistoTransfert = null;
		
		PreparedStatement pstmUpdateProduitSetPrix = null;
		PreparedStatement pstmUpdateResrvationCasRef = null;
		Statement stAddAncien = null;
		try {
			
			// An empty list writes nothing and counts as success.
			if(!listDetailMouvementAInserer.isEmpty()) {
				
				// The three mode flags are decided from the first line only, so all lines are
				// expected to share the movement and voucher type. Sale prices are updated for E
				// with BR, F or BL.
				boolean isUpdateProduitSetPrixDeVente = false;
				if (listDetailMouvementAInserer.get(0).getType_M().equalsIgnoreCase("E") &&
						(   	listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BR")
							||  listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("F") 
							||  listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BL") ) ) {
					isUpdateProduitSetPrixDeVente = true;
				}
				
				// For E/BPR, and only when the caller allows it, prix1 of each product is set to
				// the line's sale price in one batch.
				boolean isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction = isUpdatePrixProduitApresProductionGlobal
						&& listDetailMouvementAInserer.get(0).getType_M().equalsIgnoreCase("E")
						&& listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BPR");
				
				// V/BRS vouchers are reservations: each line is passed to cmpImpl.Add_Reservation.
				boolean isBonDeReservation = listDetailMouvementAInserer.get(0).getType_M().equalsIgnoreCase("V")
						&& listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BRS");
				
				// 34 placeholders, bound as slots 1 to 34 in the loop below.
				pstmInsertHisto = connection
						.prepareStatement("INSERT INTO " + dbName + ".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, `prix_ttc`, `Marge_U`, `Total_Marge`, `Taux_Marge`, `code_client`, `taxe_prix`, `Total_Htaxe`, `taxe2_prix`, `codeEnteteProduction`, `prix_par_colis`, `um`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
				
				// 51 placeholders, matching slots 1 to 51 below. The last one, cmp, takes the
				// line's own cmp, which updateTransfertSetPrixCmp later overwrites.
				pstmInsertDetail = connection
						.prepareStatement("INSERT INTO " + dbName + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`\n" + 
								", `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`\n" + 
								", `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`\n" + 
								", `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch`, `poid`, `volume`, `Ref_produit`\n" + 
								", `taux_qte`, `qte_plus`, `UC`, `Colis`, `Vrac`, `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`\n" + 
								", `Taxe_produit`, `taxe2_prix`, `perissable`, `prix_achat_nat`, `codeEnteteProduction`, `prix_par_colis`, `um`, cmp) \nVALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
								+ " , ?);");
				
				// 17 placeholders for the transfer history, bound alongside the transfer insert.
				pstmInsertHistoTransfert = connection.prepareStatement("INSERT INTO "+dbName+".`historique_transfert`(`Id_Transfert`, `type_mvt`, `type_bon`, `produit_code`, `lot`, `Magasin_Src`\n" + 
		 				", `Magasin_Des`, `Qte`, `CMP`, `Date`, `Qte_Src`, `Qte_Des`, `Ref`, `Date_Saisie`, `User`, `Mahcine`, `MAJ`) \n" + 
		 				"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " );
					// Slots 1 to 15 fill the insert. On a duplicate key, slots 16 to 19 add the
					// quantity to Quantite and Quantite_Dest and overwrite cmp and date, so two
					// lines with the same key merge into one row.
					pstmInsertTransfert = connection.prepareStatement("INSERT INTO "+dbName+".`trensfert` (`Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`, `Magasin_Source`, `Magasin_dest`, `Quantite`, `CMP`, `Date`, `Quantite_Source`, `Quantite_Dest`, `Ref`, `Prix`, Num_Entree) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?) ON DUPLICATE KEY UPDATE Quantite = Quantite + ? , cmp = ?, date = ?, Quantite_Dest = Quantite_Dest + ? ");
				
				if (isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction) {
					pstmUpdateProduitSetPrix = connection.prepareStatement("UPDATE "+dbName+".produit SET prix1 = ? WHERE code = ? ");
				}
				
				// Reduces a reservation by the quantity a later voucher takes from it, keyed by
				// reservation code, product and lot.
				pstmUpdateResrvationCasRef = connection.prepareStatement("UPDATE "+dbName+".`reservation` SET `qte`=`qte` - ?  WHERE `Code`= ? and `code_produit`= ? and `lot` = ? ");
				boolean isInsertIntoTransfert = false;
				boolean isBonHasBRSCommeRef = false;
				Detail_mouvement detail = null;
				// The loop only fills batches. Nothing runs until after it, so an exception while
				// binding a line writes nothing.
				for (int i = 0; i < listDetailMouvementAInserer.size(); i++) {
					detail = listDetailMouvementAInserer.get(i);
					System.out.println("***** detail.getNum_entre() = " + detail.getNum_entre());
					pstmInsertHisto.setString(1, detail.getCode_mouv());
					pstmInsertHisto.setString(2, detail.getCode_produit());
					pstmInsertHisto.setString(3, detail.getType_M());
					pstmInsertHisto.setString(4, detail.getType_B());
					pstmInsertHisto.setString(5, outil.format(detail.getDate()).replace("'", ""));
					pstmInsertHisto.setDouble(6, detail.getQuantite());
					pstmInsertHisto.setString(7, detail.getLot());
					pstmInsertHisto.setDouble(8, detail.getPrix());
					pstmInsertHisto.setDouble(9, detail.getT_tva());
					pstmInsertHisto.setString(10, detail.getRef());
					pstmInsertHisto.setDouble(11, detail.getUG());
					pstmInsertHisto.setDouble(12, detail.getRabais());
					pstmInsertHisto.setString(13, Format.getString(detail.getID_Produit()));
					pstmInsertHisto.setInt(14, detail.getFacteur());
					pstmInsertHisto.setString(15, detail.getType_Mvt_Ref());
					pstmInsertHisto.setBoolean(16, detail.isF_Is_Ref());
					pstmInsertHisto.setString(17, detail.getLibelle());
					pstmInsertHisto.setDouble(18, detail.getQte_sub());
					pstmInsertHisto.setBoolean(19, detail.isMvt_Ref_Is_Bool());
					// The entry time is the current time formatted as dd/MM/yyyy HH:mm:ss and
					// converted by add_date_bd, with its quotes then stripped.
					pstmInsertHisto.setString(20, outil.add_date_bd(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).replace("'", ""));
					pstmInsertHisto.setString(21, user);
					pstmInsertHisto.setString(22, machineUser);
					pstmInsertHisto.setString(23, maj);
					pstmInsertHisto.setDouble(24, detail.getPrix_ttc());
					pstmInsertHisto.setDouble(25, detail.getMarge_U());
					pstmInsertHisto.setDouble(26, detail.getTotal_Marge());
					pstmInsertHisto.setDouble(27, detail.getTaux_Marge());
					pstmInsertHisto.setString(28, codeClient);
					pstmInsertHisto.setDouble(29, detail.getTaxe_prix1());
					pstmInsertHisto.setDouble(30, detail.getTotat_Htaxe1());
					pstmInsertHisto.setDouble(31, detail.getTaxe_prix2());
					pstmInsertHisto.setString(32, detail.getCodeEnteteProduction());

					pstmInsertHisto.setDouble(33, detail.getPrixParColis());
					pstmInsertHisto.setString(34, detail.getCode_unite());
					pstmInsertHisto.addBatch();

					// Every line goes to detail_mvts, whatever its type; only the transfer rows
					// below depend on the ref type.
					pstmInsertDetail.setString(1, detail.getCode_mouv());
					pstmInsertDetail.setString(2, detail.getCode_produit());
					pstmInsertDetail.setString(3, detail.getType_M());
					pstmInsertDetail.setString(4, detail.getType_B());
					pstmInsertDetail.setString(5, outil.format(detail.getDate()).replace("'", ""));
					pstmInsertDetail.setDouble(6, detail.getQuantite());
					pstmInsertDetail.setString(7, detail.getLot());
					pstmInsertDetail.setDouble(8, detail.getPrix());
					pstmInsertDetail.setDouble(9, detail.getValeur());
					pstmInsertDetail.setDouble(10, detail.getT_tva());
					pstmInsertDetail.setDouble(11, detail.getTva());
					pstmInsertDetail.setString(12, detail.getRef());
					pstmInsertDetail.setDouble(13, detail.getUG());
					pstmInsertDetail.setDouble(14, detail.getRabais());
					pstmInsertDetail.setString(15, Format.getString(detail.getID_Produit()));
					pstmInsertDetail.setDouble(16, detail.getFacteur());
					// indice_auto is bound as an int, like facteur in the history insert.
					pstmInsertDetail.setInt(17, detail.getIndice_auto());
					pstmInsertDetail.setString(18, detail.getType_Mvt_Ref());
					pstmInsertDetail.setBoolean(19, detail.isF_Is_Ref());
					pstmInsertDetail.setString(20, detail.getLibelle());
					pstmInsertDetail.setDouble(21, detail.getQte_sub());
					pstmInsertDetail.setBoolean(22, detail.isMvt_Ref_Is_Bool());
					pstmInsertDetail.setDouble(23, detail.getPrix_ttc());
					pstmInsertDetail.setDouble(24, detail.getPrix_devise());
					pstmInsertDetail.setDouble(25, detail.getCoef());
					pstmInsertDetail.setDouble(26, detail.getDroit_douan());
					pstmInsertDetail.setDouble(27, detail.getVal_s_douan());
					pstmInsertDetail.setDouble(28, detail.getMon_dd());
					pstmInsertDetail.setDouble(29, detail.getValeur_DD());
					pstmInsertDetail.setDouble(30, detail.getFrais_approch());
					pstmInsertDetail.setDouble(31, detail.getPoid());
					pstmInsertDetail.setDouble(32, detail.getVolume());
					pstmInsertDetail.setString(33, detail.getRef_produit());
					pstmInsertDetail.setDouble(34, detail.getTaux_qte());
					pstmInsertDetail.setDouble(35, detail.getQte_plus());
					pstmInsertDetail.setDouble(36, detail.getUC());
					pstmInsertDetail.setDouble(37, detail.getColis());
					pstmInsertDetail.setDouble(38, detail.getVrac());
					pstmInsertDetail.setDouble(39, detail.getMarge_U());
					pstmInsertDetail.setDouble(40, detail.getTotal_Marge());
					pstmInsertDetail.setDouble(41, detail.getTaux_Marge());
					pstmInsertDetail.setDouble(42, detail.getTaxe_prix1());
					pstmInsertDetail.setDouble(43, detail.getTotat_Htaxe1());
					pstmInsertDetail.setBoolean(44, detail.isTaxe_produit());
					pstmInsertDetail.setDouble(45, detail.getTaxe_prix2());
					pstmInsertDetail.setString(46, detail.getPerissable_produit());
					pstmInsertDetail.setDouble(47, detail.getPrixAchatNature());
					pstmInsertDetail.setString(48, detail.getCodeEnteteProduction());
					pstmInsertDetail.setDouble(49, detail.getPrixParColis());
					pstmInsertDetail.setString(50, detail.getCode_unite());
					pstmInsertDetail.setDouble(51, detail.getCmp());

					pstmInsertDetail.addBatch();

					// Only E or S lines whose ref type is "", A or V write transfer rows, which
					// move stock. Lines that refer to another movement of a different type stay in
					// history and detail only.
					if ( (detail.getType_M().equalsIgnoreCase("E")
											||  
							detail.getType_M().equalsIgnoreCase("S")) && 
							(detail.getType_Mvt_Ref().equalsIgnoreCase("")
												||  
									detail.getType_Mvt_Ref().equalsIgnoreCase("A")
												||  
									detail.getType_Mvt_Ref().equalsIgnoreCase("V")) ) {
						isInsertIntoTransfert = true;
						pstmInsertHistoTransfert.setString(1, detail.getCode_mouv());
						pstmInsertHistoTransfert.setString(2, detail.getType_M());
						pstmInsertHistoTransfert.setString(3, detail.getType_B());
						pstmInsertHistoTransfert.setString(4, detail.getCode_produit());
						pstmInsertHistoTransfert.setString(5, detail.getLot());
						// The store is recorded as destination with an empty source. The source
						// quantity is 0 and the destination quantity is the line quantity.
						pstmInsertHistoTransfert.setString(6, "");
						pstmInsertHistoTransfert.setString(7, magasinCode);
						pstmInsertHistoTransfert.setDouble(8, detail.getQuantite());
						pstmInsertHistoTransfert.setDouble(9, detail.getCmp());
						pstmInsertHistoTransfert.setString(10, outil.format(detail.getDate()).replace("'", ""));
						pstmInsertHistoTransfert.setDouble(11, 0.0);
						pstmInsertHistoTransfert.setDouble(12, detail.getQuantite());
						pstmInsertHistoTransfert.setString(13, "");
						pstmInsertHistoTransfert.setString(14, outil.add_date_bd(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).replace("'", ""));
						pstmInsertHistoTransfert.setString(15, user);
						pstmInsertHistoTransfert.setString(16, machineUser);
						pstmInsertHistoTransfert.setString(17, maj);
						pstmInsertHistoTransfert.addBatch();

						
						pstmInsertTransfert.setString(1, detail.getCode_mouv());
						pstmInsertTransfert.setString(2, detail.getType_M());
						pstmInsertTransfert.setString(3, detail.getType_B());
						pstmInsertTransfert.setString(4, detail.getCode_produit());
						pstmInsertTransfert.setString(5, detail.getLot());
						pstmInsertTransfert.setString(6, "");
						pstmInsertTransfert.setString(7, magasinCode);
						pstmInsertTransfert.setDouble(8, detail.getQuantite());
						pstmInsertTransfert.setDouble(9, detail.getCmp());
						pstmInsertTransfert.setString(10, outil.format(detail.getDate()).replace("'", ""));
						pstmInsertTransfert.setDouble(11, 0.0);
						pstmInsertTransfert.setDouble(12, detail.getQuantite());
						pstmInsertTransfert.setString(13, "");
						pstmInsertTransfert.setDouble(14, detail.getPrix());
						// The entry number is bound with setDouble although it is an int in the
						// Java objects.
						pstmInsertTransfert.setDouble(15, detail.getNum_entre());
						
					 	pstmInsertTransfert.setDouble(16, detail.getQuantite());
						pstmInsertTransfert.setDouble(17, detail.getCmp());
						pstmInsertTransfert.setString(18, outil.format(detail.getDate()).replace("'", ""));
						pstmInsertTransfert.setDouble(19, detail.getQuantite());

						pstmInsertTransfert.addBatch();
					}
				
					// Sale prices are updated one product at a time through produit_Imp, with
					// machine and dbName rather than this connection.
					if (isUpdateProduitSetPrixDeVente) {
						if (detail.getProduit() != null) {
							produit_Imp.update_prix_vente(machine, dbName, detail.getProduit());
						}
						
					}
					
					// The batch is filled here and runs after the loop.
					if (isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction) {
						pstmUpdateProduitSetPrix.setDouble(1, detail.getPrixDeVente());
						pstmUpdateProduitSetPrix.setString(2, detail.getCode_produit());
						pstmUpdateProduitSetPrix.addBatch();
					}
					
					// Reservations are added as each line is read, while the inserts of the same
					// lines wait in their batches.
					if ( isBonDeReservation ) {
						cmpImpl.Add_Reservation(machine, dbName, detail, "BRS");
					}
					
					//cas BRS
					if ( ! ( detail.getType_M().equalsIgnoreCase("S") && 
							( detail.getType_B().equalsIgnoreCase("BC")
													|| 
							  detail.getType_B().equalsIgnoreCase("RC") ) ) 
							 && !detail.getRef().trim().equals("") 
							 && detail.getRef().split("\\/")[1].toString().equals("BRS")) {
						// Reached for lines that are not S/BC or S/RC and whose ref has "BRS" as
						// its second part. A ref of "R7/BRS" with quantity 4 takes 4 off
						// reservation R7 for this product and lot. A non-empty ref without "/"
						// throws, and the method returns false.
						isBonHasBRSCommeRef = true;
						pstmUpdateResrvationCasRef.setDouble(1, detail.getQuantite());
						pstmUpdateResrvationCasRef.setString(2, detail.getRef().split("\\/")[0].toString());
						pstmUpdateResrvationCasRef.setString(3, detail.getCode_produit());
						pstmUpdateResrvationCasRef.setString(4, detail.getLot());
						pstmUpdateResrvationCasRef.addBatch();
					}
					
					
					
					// FA or BA lines with a lot copy that lot from the named old database, through
					// the statement text from cmpImpl.get_save_lot.
					if ( ( detail.getType_B().equals("FA")  ||  detail.getType_B().equals("BA") ) && !oldBdd.equals("") ) {
						if ( !outil.getString(detail.getLot()).equals("") ) {
							// The Statement variable is reused line by line, so the previous one
							// is closed first.
							if (stAddAncien != null) { stAddAncien.close(); }
							stAddAncien = connection.createStatement();
							stAddAncien.executeUpdate(cmpImpl.get_save_lot(dbName, oldBdd,  detail.getCode_produit(), detail.getLot()));
						}
					}
				}
				
				
				// Batches run in this order: history, detail, prix1, transfer history, transfers
				// and reservations. A failure in any of them returns false, and the caller rolls
				// back all of them.
				pstmInsertHisto.executeBatch();
				pstmInsertDetail.executeBatch();
				
				if (isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction) {
					pstmUpdateProduitSetPrix.executeBatch();
				}
				if (isInsertIntoTransfert) {
					pstmInsertHistoTransfert.executeBatch();
					pstmInsertTransfert.executeBatch();
				}
				if (isBonHasBRSCommeRef) {
					pstmUpdateResrvationCasRef.executeBatch();
				}
				
			}
		} catch (Exception e) {
			outil.Rapport_Erreur( e);
			e.printStackTrace();
			// False sends both save methods to a rollback with the detail error message.
			return false;
		} finally {
			try {
				
				if (pstmInsertDetail != null) { pstmInsertDetail.close(); }
				if (pstmInsertHisto != null) { pstmInsertHisto.close(); }
				if (pstmInsertTransfert != null) { pstmInsertTransfert.close(); }
				if (pstmInsertHistoTransfert != null) { pstmInsertHistoTransfert.close(); }
				
				if (pstmUpdateProduitSetPrix != null) { pstmUpdateProduitSetPrix.close(); }
				if (pstmUpdateResrvationCasRef != null) { pstmUpdateResrvationCasRef.close(); }
				if (stAddAncien != null) { stAddAncien.close(); }
			} catch (Exception e) {
				outil.Rapport_Erreur( e);
				e.printStackTrace();
			}
		}
		return true ;
	}
    /**
     * Copies each Detail_mouvement into a DetailMvtsForRecalculerCmp field by field, including the
     * product object and the stock-management flag. The auto id and the store code are left unset;
     * saveBon sets the store afterwards.
     */
    synchronized List<DetailMvtsForRecalculerCmp> convertDetail_MouvementToDetailMvtsForInsertBon(List<Detail_mouvement> list) {
        List<DetailMvtsForRecalculerCmp> listResult = new ArrayList<>();
        DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
        Detail_mouvement detail_mouvement = null;
        for (int i = 0; i < list.size(); i++) {
            detailMvtsForInsertBon = new DetailMvtsForRecalculerCmp();
            detail_mouvement = list.get(i);
            detailMvtsForInsertBon.setEnteteMvtCode(detail_mouvement.getCode_mouv());
            detailMvtsForInsertBon.setProduitCode(detail_mouvement.getCode_produit());
            detailMvtsForInsertBon.setTypeMvt(detail_mouvement.getType_M());
            detailMvtsForInsertBon.setTypeBon(detail_mouvement.getType_B());
            detailMvtsForInsertBon.setDate(detail_mouvement.getDate());
            detailMvtsForInsertBon.setQuantite(detail_mouvement.getQuantite());
            detailMvtsForInsertBon.setLot(detail_mouvement.getLot());
            detailMvtsForInsertBon.setPrix(detail_mouvement.getPrix());
            detailMvtsForInsertBon.setValeur(detail_mouvement.getValeur());
            detailMvtsForInsertBon.setTauxTva(detail_mouvement.getT_tva());
            detailMvtsForInsertBon.setTva(detail_mouvement.getTva());
            detailMvtsForInsertBon.setNumeroEntree(detail_mouvement.getNum_entre());
            detailMvtsForInsertBon.setRef(detail_mouvement.getRef());
            detailMvtsForInsertBon.setUg(detail_mouvement.getUG());
            detailMvtsForInsertBon.setRabais(detail_mouvement.getRabais());
            detailMvtsForInsertBon.setFacteur(detail_mouvement.getFacteur());
            detailMvtsForInsertBon.setTypeMvtRef(detail_mouvement.getType_Mvt_Ref());
            detailMvtsForInsertBon.setLibelle(detail_mouvement.getLibelle());
            detailMvtsForInsertBon.setQuantiteSub(detail_mouvement.getQte_sub());
            detailMvtsForInsertBon.setPrixTTC(detail_mouvement.getPrix_ttc());
            detailMvtsForInsertBon.setPrixDevise(detail_mouvement.getPrix_devise());
            detailMvtsForInsertBon.setCoef(detail_mouvement.getCoef());
            detailMvtsForInsertBon.setDroitDeDouane(detail_mouvement.getDroit_douan());
            detailMvtsForInsertBon.setValeurSousDouane(detail_mouvement.getVal_s_douan());
            detailMvtsForInsertBon.setMontantDroitDedOUane(detail_mouvement.getMon_dd());
            detailMvtsForInsertBon.setValeurDroitDouane(detail_mouvement.getValeur_DD());
            detailMvtsForInsertBon.setFraisApproche(detail_mouvement.getFrais_approch());
            detailMvtsForInsertBon.setPoid(detail_mouvement.getPoid());
            detailMvtsForInsertBon.setVolume(detail_mouvement.getVolume());
            detailMvtsForInsertBon.setTauxQuantite(detail_mouvement.getTaux_qte());
            detailMvtsForInsertBon.setQtePLus(detail_mouvement.getQte_plus());
            detailMvtsForInsertBon.setUniteDeConditionnement(detail_mouvement.getUC());
            detailMvtsForInsertBon.setColis(detail_mouvement.getColis());
            detailMvtsForInsertBon.setVrac(detail_mouvement.getVrac());
            detailMvtsForInsertBon.setMargeU(detail_mouvement.getMarge_U());
            detailMvtsForInsertBon.setTotalMarge(detail_mouvement.getTotal_Marge());
            detailMvtsForInsertBon.setTauxMarge(detail_mouvement.getTaux_Marge());
            detailMvtsForInsertBon.setTaxePrix(detail_mouvement.getTaxe_prix1());
            detailMvtsForInsertBon.setValeurNet(detail_mouvement.getTotat_Htaxe1());
            detailMvtsForInsertBon.setTaxeProduit(detail_mouvement.isTaxe_produit());
            detailMvtsForInsertBon.setTaxe2Prix(detail_mouvement.getTaxe_prix2());
            detailMvtsForInsertBon.setPerissable(detail_mouvement.getPerissable_produit());
            detailMvtsForInsertBon.setPrixAchatNature(detail_mouvement.getPrixAchatNature());
            detailMvtsForInsertBon.setCodeEnteteProduction(detail_mouvement.getCodeEnteteProduction());
            detailMvtsForInsertBon.setPrixParColis(detail_mouvement.getPrixParColis());
            detailMvtsForInsertBon.setUniteDeMesure(detail_mouvement.getCode_unite());
            detailMvtsForInsertBon.setProduit(detail_mouvement.getProduit());
            detailMvtsForInsertBon.setGererLeStock(detail_mouvement.isGest());
            listResult.add(detailMvtsForInsertBon);
        }
        return listResult;
    }
    /**
     * The reverse copy used before the insert. cmp, auto, store and stock-management flag are not
     * carried over, so the inserted cmp is whatever the new Detail_mouvement holds until
     * updateTransfertSetPrixCmp writes it.
     */
    synchronized List<Detail_mouvement> convertDetailMvtsForInsertBonToDetail_Mouvement(List<DetailMvtsForRecalculerCmp> list) {
        List<Detail_mouvement> listResult = new ArrayList<>();
        Detail_mouvement detail_mouvement = null;
        DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
        for (int i = 0; i < list.size(); i++) {
            detail_mouvement = new Detail_mouvement();
            detailMvtsForInsertBon = list.get(i);
            detail_mouvement.setCode_mouv(detailMvtsForInsertBon.getEnteteMvtCode());
            detail_mouvement.setCode_produit(detailMvtsForInsertBon.getProduitCode());
            detail_mouvement.setType_M(detailMvtsForInsertBon.getTypeMvt());
            detail_mouvement.setType_B(detailMvtsForInsertBon.getTypeBon());
            detail_mouvement.setDate(detailMvtsForInsertBon.getDate());
            detail_mouvement.setQuantite(detailMvtsForInsertBon.getQuantite());
            detail_mouvement.setLot(detailMvtsForInsertBon.getLot());
            detail_mouvement.setPrix(detailMvtsForInsertBon.getPrix());
            detail_mouvement.setValeur(detailMvtsForInsertBon.getValeur());
            detail_mouvement.setT_tva(detailMvtsForInsertBon.getTauxTva());
            detail_mouvement.setTva(detailMvtsForInsertBon.getTva());
            detail_mouvement.setNum_entre(detailMvtsForInsertBon.getNumeroEntree());
            detail_mouvement.setRef(detailMvtsForInsertBon.getRef());
            detail_mouvement.setUG(detailMvtsForInsertBon.getUg());
            detail_mouvement.setRabais(detailMvtsForInsertBon.getRabais());
            detail_mouvement.setFacteur(detailMvtsForInsertBon.getFacteur());
            detail_mouvement.setType_Mvt_Ref(detailMvtsForInsertBon.getTypeMvtRef());
            detail_mouvement.setLibelle(detailMvtsForInsertBon.getLibelle());
            detail_mouvement.setQte_sub(detailMvtsForInsertBon.getQuantiteSub());
            detail_mouvement.setPrix_ttc(detailMvtsForInsertBon.getPrixTTC());
            detail_mouvement.setPrix_devise(detailMvtsForInsertBon.getPrixDevise());
            detail_mouvement.setCoef(detailMvtsForInsertBon.getCoef());
            detail_mouvement.setDroit_douan(detailMvtsForInsertBon.getDroitDeDouane());
            detail_mouvement.setVal_s_douan(detailMvtsForInsertBon.getValeurSousDouane());
            detail_mouvement.setMon_dd(detailMvtsForInsertBon.getMontantDroitDedOUane());
            detail_mouvement.setValeur_DD(detailMvtsForInsertBon.getValeurDroitDouane());
            detail_mouvement.setFrais_approch(detailMvtsForInsertBon.getFraisApproche());
            detail_mouvement.setPoid(detailMvtsForInsertBon.getPoid());
            detail_mouvement.setVolume(detailMvtsForInsertBon.getVolume());
            detail_mouvement.setTaux_qte(detailMvtsForInsertBon.getTauxQuantite());
            detail_mouvement.setQte_plus(detailMvtsForInsertBon.getQtePLus());
            detail_mouvement.setUC(detailMvtsForInsertBon.getUniteDeConditionnement());
            detail_mouvement.setColis(detailMvtsForInsertBon.getColis());
            detail_mouvement.setVrac(detailMvtsForInsertBon.getVrac());
            detail_mouvement.setMarge_U(detailMvtsForInsertBon.getMargeU());
            detail_mouvement.setTotal_Marge(detailMvtsForInsertBon.getTotalMarge());
            detail_mouvement.setTaux_Marge(detailMvtsForInsertBon.getTauxMarge());
            detail_mouvement.setTaxe_prix1(detailMvtsForInsertBon.getTaxePrix());
            detail_mouvement.setTotat_Htaxe1(detailMvtsForInsertBon.getValeurNet());
            detail_mouvement.setTaxe_produit(detailMvtsForInsertBon.isTaxeProduit());
            detail_mouvement.setTaxe_prix2(detailMvtsForInsertBon.getTaxe2Prix());
            detail_mouvement.setPerissable_produit(detailMvtsForInsertBon.getPerissable());
            detail_mouvement.setPrixAchatNature(detailMvtsForInsertBon.getPrixAchatNature());
            detail_mouvement.setCodeEnteteProduction(detailMvtsForInsertBon.getCodeEnteteProduction());
            detail_mouvement.setPrixParColis(detailMvtsForInsertBon.getPrixParColis());
            detail_mouvement.setCode_unite(detailMvtsForInsertBon.getUniteDeMesure());
            detail_mouvement.setProduit(detailMvtsForInsertBon.getProduit());
            listResult.add(detail_mouvement);
        }
        return listResult;
    }

    /**
     * Reads the stored lines of one voucher with their store from the header, Gestion_Stock from
     * the product and Num_Entree from its transfer row. It uses its own connection from
     * stub.getCnx2(machine) and returns an empty or partial list on error.
     */
    synchronized List<DetailMvtsForRecalculerCmp> getDetailBonByCodeTypeMvtTypeBon(String machine, String dbName,
                                                                           String code, String typeMvt, String typeBon) throws Exception {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        List<DetailMvtsForRecalculerCmp> listResult = new ArrayList<>();
        try {
            // The inner join to produit drops lines whose product code has no product row. The
            // left join keeps lines without a transfer row, and their Num_Entree is SQL NULL.
            pstm = stub.getCnx2(machine)
                    .prepareStatement("SELECT magasin_code, tmp1.*, "
                            + "Gestion_Stock, num_entree "
                            + "FROM (SELECT * FROM " + dbName + ".detail_mvts WHERE `Entete_mvts_Code` = ? AND "
                            + "`Type_mvt` = ? AND `Type_bon` = ?) AS tmp1 INNER JOIN "
                            + "(SELECT code, magasin_code, type_mvt, type_bon FROM " + dbName + ".entete_mvts WHERE code = ?"
                            + " AND type_mvt = ? AND type_bon = ? ) AS tmp2 ON "
                            + "tmp1.Entete_mvts_Code = tmp2.code AND tmp1.type_mvt = tmp2.type_mvt AND "
                            + "tmp1.type_bon = tmp2.type_bon INNER JOIN "
                            + "(SELECT code, Gestion_Stock FROM " + dbName + ".produit ) AS tmp3 ON tmp1.produit_code = tmp3.code "
                            + "LEFT OUTER JOIN (SELECT id_trensfert, type_mouv, type_bon, produit_code, lot, num_entree "
                            + "FROM " + dbName + ".trensfert WHERE id_trensfert = ? AND "
                            + "type_mouv = ? AND type_bon= ?  ) "
                            + "AS tmp4 ON tmp1.Entete_mvts_Code = tmp4.id_trensfert AND "
                            + "tmp1.type_mvt = tmp4.type_mouv AND tmp1.type_bon = tmp4.type_bon AND "
                            + "tmp1.produit_code = tmp4.produit_code AND tmp1.lot = tmp4.lot ");
            pstm.setString(1, code);
            pstm.setString(2, typeMvt);
            pstm.setString(3, typeBon);
            pstm.setString(4, code);
            pstm.setString(5, typeMvt);
            pstm.setString(6, typeBon);
            pstm.setString(7, code);
            pstm.setString(8, typeMvt);
            pstm.setString(9, typeBon);
            // The nine parameters repeat code, movement type and voucher type for the detail,
            // header and transfer subqueries.
            rs = pstm.executeQuery();
            DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
            while (rs.next()) {
                detailMvtsForInsertBon = new DetailMvtsForRecalculerCmp();
                detailMvtsForInsertBon.setAuto(rs.getInt("auto"));
                detailMvtsForInsertBon.setEnteteMvtCode(rs.getString("Entete_mvts_Code"));
                detailMvtsForInsertBon.setProduitCode(rs.getString("Produit_Code"));
                detailMvtsForInsertBon.setTypeMvt(rs.getString("Type_mvt"));
                detailMvtsForInsertBon.setTypeBon(rs.getString("Type_bon"));
                // The Date column goes through Format.format_bd. saveBon later parses this value
                // as dd/MM/yyyy when it compares dates.
                detailMvtsForInsertBon.setDate(Format.format_bd(rs.getString("Date")));
                detailMvtsForInsertBon.setQuantite(rs.getDouble("Quantite"));
                detailMvtsForInsertBon.setLot(rs.getString("lot"));
                detailMvtsForInsertBon.setPrix(rs.getDouble("Prix"));
                detailMvtsForInsertBon.setValeur(rs.getDouble("Valeur"));
                detailMvtsForInsertBon.setTauxTva(rs.getDouble("T_TVA"));
                detailMvtsForInsertBon.setTva(rs.getDouble("TVA"));
                // A NULL Num_Entree from the left join reads as 0 here.
                detailMvtsForInsertBon.setNumeroEntree(rs.getInt("Num_Entree"));
                detailMvtsForInsertBon.setRef(rs.getString("ref"));
                detailMvtsForInsertBon.setUg(rs.getDouble("UG"));
                detailMvtsForInsertBon.setRabais(rs.getDouble("rabais"));
                detailMvtsForInsertBon.setFacteur(rs.getInt("facteur"));
                detailMvtsForInsertBon.setTypeMvtRef(rs.getString("type_mvt_ref"));
                detailMvtsForInsertBon.setLibelle(rs.getString("libelle"));
                detailMvtsForInsertBon.setQuantiteSub(rs.getDouble("qte_sub"));
                detailMvtsForInsertBon.setPrixTTC(rs.getDouble("prix_ttc"));
                detailMvtsForInsertBon.setPrixDevise(rs.getDouble("prix_devise"));
                detailMvtsForInsertBon.setCoef(rs.getDouble("coef"));
                detailMvtsForInsertBon.setDroitDeDouane(rs.getDouble("droit_douan"));
                detailMvtsForInsertBon.setValeurSousDouane(rs.getDouble("Val_s_douan"));
                detailMvtsForInsertBon.setMontantDroitDedOUane(rs.getDouble("mont_dd"));
                detailMvtsForInsertBon.setValeurDroitDouane(rs.getDouble("Valeur_apres_D"));
                detailMvtsForInsertBon.setFraisApproche(rs.getDouble("fais_approch"));
                detailMvtsForInsertBon.setPoid(rs.getDouble("poid"));
                detailMvtsForInsertBon.setVolume(rs.getDouble("volume"));
                detailMvtsForInsertBon.setTauxQuantite(rs.getDouble("taux_qte"));
                detailMvtsForInsertBon.setQtePLus(rs.getDouble("qte_plus"));
                detailMvtsForInsertBon.setUniteDeConditionnement(rs.getDouble("uc"));
                detailMvtsForInsertBon.setColis(rs.getDouble("colis"));
                detailMvtsForInsertBon.setVrac(rs.getDouble("vrac"));
                detailMvtsForInsertBon.setMargeU(rs.getDouble("marge_u"));
                detailMvtsForInsertBon.setTotalMarge(rs.getDouble("total_marge"));
                detailMvtsForInsertBon.setTauxMarge(rs.getDouble("Taux_Marge"));
                detailMvtsForInsertBon.setTaxePrix(rs.getDouble("taxe_prix"));
                detailMvtsForInsertBon.setValeurNet(rs.getDouble("valeur_net"));
                detailMvtsForInsertBon.setTaxeProduit(rs.getBoolean("taxe_produit"));
                detailMvtsForInsertBon.setTaxe2Prix(rs.getDouble("taxe2_prix"));
                detailMvtsForInsertBon.setPerissable(rs.getString("perissable"));
                detailMvtsForInsertBon.setPrixAchatNature(rs.getDouble("prix_achat_nat"));
                detailMvtsForInsertBon.setCodeEnteteProduction(rs.getString("codeEnteteProduction"));
                detailMvtsForInsertBon.setPrixParColis(rs.getDouble("prix_par_colis"));
                detailMvtsForInsertBon.setUniteDeMesure(rs.getString("um"));
                detailMvtsForInsertBon.setMagasinCode(rs.getString("magasin_code"));
                detailMvtsForInsertBon.setGererLeStock(rs.getBoolean("Gestion_Stock"));
                listResult.add(detailMvtsForInsertBon);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur( e);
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
                outil.Rapport_Erreur( e);
                e.printStackTrace();
            }

        }
        // Errors are reported and swallowed, so the caller cannot tell a failed read from a
        // voucher with no lines.
        return listResult;
    }

    /**
     * For each product/lot pair, computes this voucher's average price from listInitial and its
     * cmp from the history. Writes both to the voucher's transfer rows and the cmp to its detail
     * rows. Returns the state after this voucher for each pair; on error, the part built so far.
     */
    synchronized List<ObjectForRecalculCmp> updateTransfertSetPrixCmp(Connection connection, String machine, String dbName, String date, List<Detail_mouvement> listInitial, List<DetailMvtsForRecalculerCmp> listDistinctProduitLotPourRecalculerCmp, int numeroEntree) {
        List<ObjectForRecalculCmp> listInitialForRecalculCmp = new ArrayList<>();
        PreparedStatement pstmUpdateTransfert = null;
        PreparedStatement pstmUpdateDetail = null;
        try {
            // Code and types come from the first entry, so every entry must belong to the same
            // voucher.
            if (!listDistinctProduitLotPourRecalculerCmp.isEmpty()) {
                String codeMvt = listDistinctProduitLotPourRecalculerCmp.get(0).getEnteteMvtCode();
                String typeMvt = listDistinctProduitLotPourRecalculerCmp.get(0).getTypeMvt();
                String typeBon = listDistinctProduitLotPourRecalculerCmp.get(0).getTypeBon();
                //<editor-fold defaultstate="collapsed" desc="update in transfert table">
                Map<Object, Double> listMoyennePrixByProduct = listInitial
                        .stream()
                        .collect(Collectors.groupingBy(p -> Arrays.asList(p.getCode_produit(), p.getLot()), Collectors.summingDouble(x -> x.getQuantite() * x.getPrix())));
                // listInitial is grouped by the list [product, lot] into the sum of quantity times
                // price; that map is built just above.
                pstmUpdateTransfert = connection.prepareStatement("UPDATE " + dbName + ".trensfert SET prix = ?, cmp = ? WHERE `Id_Trensfert` = ? AND `type_mouv` = ? AND `Type_bon` = ? AND produit_code = ? AND lot = ? ");
                pstmUpdateDetail = connection.prepareStatement("UPDATE " + dbName + ".detail_mvts SET  cmp = ? WHERE `entete_mvts_code` = ? AND `type_mvt` = ? AND `Type_bon` = ? AND produit_code = ? AND lot = ? ");

                double sumQte = 0d;
                ObjectForRecalculCmp objectForRecalculCmp = null;
                InfoCmp infoCmp = null;
                for (int i = 0; i < listDistinctProduitLotPourRecalculerCmp.size(); i++) {
                    // The map key is the list itself, and it is read back by printing it,
                    // stripping brackets and splitting on commas. Product codes and lots must
                    // therefore contain no comma or bracket.
                    for (Map.Entry<Object, Double> e : listMoyennePrixByProduct.entrySet()) {
                        //<editor-fold defaultstate="collapsed" desc="is equals produit et lot">
                        String produitCode = outil.getString(e.getKey()).replace("[", "").replace("]", "").split(",")[0].trim();
                        // "[P1, L1]" becomes "P1" and "L1" after stripping and trimming.
                        String lot = outil.getString(e.getKey()).replace("[", "").replace("]", "").split(",")[1].trim();
                        if (listDistinctProduitLotPourRecalculerCmp.get(i).getProduitCode().equalsIgnoreCase(produitCode) && listDistinctProduitLotPourRecalculerCmp.get(i).getLot().equalsIgnoreCase(lot)) {
                            // The quantity is summed again from listInitial for this pair, to
                            // divide the map value.
                            sumQte = listInitial.stream().filter(x -> x.getCode_produit().equalsIgnoreCase(produitCode) && x.getLot().equalsIgnoreCase(lot))
                                    .collect(Collectors.summingDouble(Detail_mouvement::getQuantite));
                            //</editor-fold>

                            pstmUpdateTransfert.setDouble(1, e.getValue() / (sumQte == 0 ? 1 : sumQte));
                            // getCmp uses the history before this voucher: for an entry with stock
                            // 10 at cmp 9 and this voucher bringing 5 at 12, the cmp is (90 + 60)
                            // / 15 = 10.
                            infoCmp = this.getCmp(machine, dbName, codeMvt, typeMvt, typeBon, date, produitCode, lot, sumQte, e.getValue(), numeroEntree);
                            System.out.println("Service.Bon.SaveBonOptimiser.updateTransfertSetPrixCmp()" + infoCmp.getCmp());
                            pstmUpdateTransfert.setDouble(2, infoCmp.getCmp());
                            pstmUpdateTransfert.setString(3, codeMvt);
                            pstmUpdateTransfert.setString(4, typeMvt);
                            pstmUpdateTransfert.setString(5, typeBon);
                            pstmUpdateTransfert.setString(6, produitCode);
                            pstmUpdateTransfert.setString(7, lot);
                            pstmUpdateTransfert.addBatch();
                            //</editor-fold>
                            //<editor-fold defaultstate="collapsed" desc="update detail">
                            pstmUpdateDetail.setDouble(1, infoCmp.getCmp());
                            pstmUpdateDetail.setString(2, codeMvt);
                            pstmUpdateDetail.setString(3, typeMvt);
                            pstmUpdateDetail.setString(4, typeBon);
                            pstmUpdateDetail.setString(5, produitCode);
                            pstmUpdateDetail.setString(6, lot);
                            pstmUpdateDetail.addBatch();
                            System.err.println("UPDATE TRANSFERT SET CMP ");
                            //</editor-fold>

                            //<editor-fold defaultstate="collapsed" desc="create object for insert information update Cmp">
                            objectForRecalculCmp = new ObjectForRecalculCmp();
                            objectForRecalculCmp.setCodeBon(codeMvt);
                            objectForRecalculCmp.setTypeMvt(typeMvt);
                            objectForRecalculCmp.setTypeBon(typeBon);
                            objectForRecalculCmp.setDate(date);
                            objectForRecalculCmp.setProduitCode(produitCode);
                            objectForRecalculCmp.setLot(lot);
                            // The state is moved past this voucher: cmp becomes the new cmp, and
                            // stock rises by the quantity for E and falls for other types. In the
                            // example that gives cmp 10 and stock 15, the starting point for
                            // replaying later movements.
                            infoCmp.setCmpMaxDate(infoCmp.getCmp());
                            infoCmp.setStockMaxDate(infoCmp.getStockMaxDate() + ((typeMvt.equalsIgnoreCase("E")) ? sumQte : -sumQte));

                            objectForRecalculCmp.setInfoCmp(infoCmp);

                            // After the pair is stored, its map entry is removed and the loop
                            // breaks before the iterator moves on. A pair that appears twice in
                            // the distinct list finds no entry the second time, so each pair
                            // yields one result.
                            listInitialForRecalculCmp.add(objectForRecalculCmp);
                            //</editor-fold>
                            listMoyennePrixByProduct.remove(e.getKey());
                            // l'entrée est retirée de la map : passer au produit/lot suivant
                            break;
                        }

                    }

                }

                // Both batches run once, after every pair, on the transaction connection.
                pstmUpdateTransfert.executeBatch();
                pstmUpdateDetail.executeBatch();
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();

        } finally {
            try {
                if (pstmUpdateTransfert != null) {
                    pstmUpdateTransfert.close();
                }
                if (pstmUpdateDetail != null) {
                    pstmUpdateDetail.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        // recalculerCmpAnterieur mutates these objects while it replays movements.
        return listInitialForRecalculCmp;
    }

    /**
     * **
     * return cmp + informations for calcul cmp + stock mise à jour.
     *
     * @param machine
     * @param dbName
     * @param codeBon
     * @param typeMvt
     * @param typeBon
     * @param date
     * @param produitCode
     * @param lot
     * @param sumQte
     * @param sumQteMultiplieParPrix
     * @param numeroEntree
     * @return
     * @throws Exception
     */
    public synchronized InfoCmp getCmp(String machine, String dbName, String codeBon, String typeMvt, String typeBon, String date, String produitCode, String lot, double sumQte, double sumQteMultiplieParPrix, int numeroEntree) throws Exception {
        InfoCmp infoCmp = new InfoCmp();
        try {
            double cmpMaxDate = 0d;
            double stockMaxDate = 0d;
            // Both values come from their own queries, each on a connection from
            // stub.getCnx2(machine).
            if (typeMvt.equalsIgnoreCase("E") || typeMvt.equalsIgnoreCase("I")) {
                cmpMaxDate = this.getCmpMaxDate(machine, dbName, codeBon, typeMvt, typeBon, date, produitCode, lot, numeroEntree);
                stockMaxDate = this.getStockMaxDate(machine, dbName, codeBon, typeMvt, typeBon, date, produitCode, lot, numeroEntree);

                infoCmp.setCmpMaxDate(cmpMaxDate);
                infoCmp.setStockMaxDate(stockMaxDate);

                // With cmp 9, stock 10, 5 units and a value of 60, the E result is (9 × 10 + 60) /
                // (10 + 5) = 10.
                infoCmp.setCmp((typeMvt.equalsIgnoreCase("I") ? cmpMaxDate : this.calculCmp(cmpMaxDate, stockMaxDate, sumQteMultiplieParPrix, sumQte)));

                return infoCmp;
            } else {
                // An exit leaves the cmp as it was, so it takes the last entry's cmp before the
                // date.
                if (typeMvt.equalsIgnoreCase("S")) {
                    infoCmp.setCmp(getCmpMaxDate(machine, dbName, codeBon, typeMvt, typeBon, date, produitCode, lot, numeroEntree));
                }
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }

        // Without a thrown exception, non-E/I/S types fall through to this empty object too.
        return infoCmp;

    }

    /**
     * *
     * Calcul du CMP ; 0 si le résultat n'est pas un nombre fini.
     *
     *
     * @param cmpMaxDate
     * @param stockMaxDate
     * @param sumQteMultiplieParPrix
     * @param sumQte
     * @return
     */
    synchronized double calculCmp(double cmpMaxDate, double stockMaxDate, double sumQteMultiplieParPrix, double sumQte) {

        // Weighted average of the stock before and the quantity added.
        Double cmp;
        // With stock 8 at cmp 5 and 2 units worth 30 added, (40 + 30) / 10 = 7.
        cmp = (cmpMaxDate * stockMaxDate + sumQteMultiplieParPrix) / (stockMaxDate + sumQte);

        // A zero denominator, such as stock -5 plus 5 added, gives an infinite or NaN result, and
        // 0 is returned instead.
        return (cmp.isNaN() || cmp.isInfinite() ? 0d : cmp);
    }

    public synchronized double getCmpMaxDate(String machine, String dbName, String codeBon, String typeMvt, String typeBon, String date, String produitCode, String lot, int numEntree) throws Exception {
        /*
         * Selection cmp maxDate .
         */
        PreparedStatement pstm = null;
        // Returns the cmp of the most recent entry on or before the date, other than this voucher.
        // Failing that, it returns the weighted price of the opening inventory, and 0 when neither
        // gives a value or on error.
        ResultSet rs = null;
        ResultSet rsInventaire = null;
        try {
            String Sql_num_entree = "";
            // For an E voucher with a real entry number, only entries with a smaller non-zero
            // number count, so a same-day entry registered later does not feed this one. -1 and 0
            // disable the filter.
            if (typeMvt.equals("E") && numEntree != -1 && numEntree != 0) {
                Sql_num_entree = "  and `Num_Entree`< '" + numEntree + "'  and num_entree != '0'  ";
            }

            Connection cnx = stub.getCnx2(machine);
            // The latest row is picked by date, then by entry number; the voucher's own rows are
            // excluded, so a re-save does not read its own cmp.
            pstm = cnx.prepareStatement("SELECT cmp FROM " + dbName + ".trensfert where `Produit_Code`=? and  `lot`=? and `type_mouv`='E' " + Sql_num_entree + " and  `Date`<=" + outil.format(date) + " and !(`id_trensfert`=? and `type_mouv`=? and `Type_bon`=?) ORDER BY date desc, num_entree desc limit 1 ");
            pstm.setString(1, produitCode);
            pstm.setString(2, lot);
            pstm.setString(3, codeBon);
            pstm.setString(4, typeMvt);
            pstm.setString(5, typeBon);
            System.out.println("\n\n numEntree = " + numEntree + "\t" + pstm.toString() + "\n\n");
            rs = pstm.executeQuery();
            if (rs.next()) {
                return rs.getDouble("Cmp");
            }
            // SUM(Prix*Qte)/SUM(Qte) is the quantity-weighted opening price. With no rows it is
            // NULL, which getDouble reads as 0.
            pstm = stub.getCnx2(machine).prepareStatement("SELECT Sum(Prix*Qte)/Sum(Qte)  as Prix  FROM " + dbName + ".`inventaire_debut` WHERE `Produit_Code`=? AND lot = ?  ");
            pstm.setString(1, produitCode);
            pstm.setString(2, lot);
            rsInventaire = pstm.executeQuery();
            if (rsInventaire.next()) {
                // Reached when no earlier entry exists, or when the first query failed before
                // returning.
                return rsInventaire.getDouble("Prix");
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (rsInventaire != null) {
                    rsInventaire.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return 0d;
    }

    /**
     * *
     *
     * return stock de produit + (Somme des entree + Somme des sortie.)
     *
     * @param machine
     * @param dbName
     * @param codeBon
     * @param typeMvt
     * @param typeBon
     * @param date
     * @param produitCode
     * @param lot
     * @param numeroEntree
     * @return
     */
    public synchronized double getStockMaxDate(String machine, String dbName, String codeBon, String typeMvt, String typeBon, String date, String produitCode, String lot, int numeroEntree) throws Exception {
        // Returns the stock just before this voucher: movements on the same date, plus those on
        // earlier dates, plus the opening inventory. E adds, S subtracts, and other types count 0.
        // This voucher's own rows are excluded.
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            String req = "";
            // For E, only same-date movements with a smaller non-zero entry number count; this
            // filter applies to the same-date part only.
            if (typeMvt.equalsIgnoreCase("E")) {
                req = "AND num_entree < '" + numeroEntree + "' AND num_entree != '0' ";
            }

            Connection cnx = stub.getCnx2(machine);
            // With 3 in on earlier days, 1 out today before this voucher and an opening stock of
            // 10, the result is 3 - 1 + 10 = 12. SUM skips the NULL of an empty part; if all three
            // are empty the result reads as 0.
            pstm = cnx.prepareStatement("SELECT SUM(stock) AS stock FROM ("
                    + "SELECT SUM( IF (Type_mouv = 'E' , Quantite , ( IF (Type_mouv = 'S' , - Quantite, 0) ))  ) AS stock FROM " + dbName + ".`trensfert` WHERE `Produit_Code`=? and  `lot`=? and `Date`=" + this.outil.format(date) + " and !(`Id_Trensfert`=? and `Type_mouv`=? and `Type_bon`=?) "
                    + "" + req + " UNION ALL \n"
                    + "   SELECT SUM( IF (Type_mouv = 'E' , Quantite , ( IF (Type_mouv = 'S' , - Quantite, 0) ))  ) AS stock FROM " + dbName + ".`trensfert`\n"
                    + " WHERE `Produit_Code`=? and  `lot`=? and `Date`<" + this.outil.format(date) + " and !(`Id_Trensfert`=? and `Type_mouv`=? and `Type_bon`=?) "
                    + "  UNION ALL SELECT SUM(qte) AS stock FROM " + dbName + ".inventaire_debut WHERE produit_code = ? AND lot = ?) As tmp   "
            );
            pstm.setString(1, produitCode);
            pstm.setString(2, lot);
            pstm.setString(3, codeBon);
            pstm.setString(4, typeMvt);
            pstm.setString(5, typeBon);
            pstm.setString(6, produitCode);
            pstm.setString(7, lot);
            pstm.setString(8, codeBon);
            pstm.setString(9, typeMvt);
            pstm.setString(10, typeBon);
            pstm.setString(11, produitCode);
            pstm.setString(12, lot);

            rs = pstm.executeQuery();
            if (rs.next()) {
                // A single row is expected, since the outer query sums the three parts.
                return rs.getDouble("stock");
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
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
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return 0d;
    }

    //<editor-fold defaultstate="collapsed" desc="convert list detail mvts for update detail mvts">
    synchronized List<DetailMvtsForUpdateDetail> convertDetailMvtsForRecalculerCmpToDetailMvtsForUpdateDetail(List<DetailMvtsForRecalculerCmp> list) {
        // Field-by-field copy used to compare full lines in saveBon's update diff. The auto id,
        // store and stock-management flag are not carried over.
        List<DetailMvtsForUpdateDetail> listResult = new ArrayList<>();
        DetailMvtsForUpdateDetail detailMvtsForUpdateDetail = null;
        DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
        for (int i = 0; i < list.size(); i++) {
            detailMvtsForUpdateDetail = new DetailMvtsForUpdateDetail();
            detailMvtsForInsertBon = list.get(i);
            detailMvtsForUpdateDetail.setEnteteMvtCode(detailMvtsForInsertBon.getEnteteMvtCode());
            detailMvtsForUpdateDetail.setProduitCode(detailMvtsForInsertBon.getProduitCode());
            detailMvtsForUpdateDetail.setTypeMvt(detailMvtsForInsertBon.getTypeMvt());
            detailMvtsForUpdateDetail.setTypeBon(detailMvtsForInsertBon.getTypeBon());
            detailMvtsForUpdateDetail.setDate(detailMvtsForInsertBon.getDate());
            detailMvtsForUpdateDetail.setQuantite(detailMvtsForInsertBon.getQuantite());
            detailMvtsForUpdateDetail.setLot(detailMvtsForInsertBon.getLot());
            detailMvtsForUpdateDetail.setPrix(detailMvtsForInsertBon.getPrix());
            detailMvtsForUpdateDetail.setValeur(detailMvtsForInsertBon.getValeur());
            detailMvtsForUpdateDetail.setTauxTva(detailMvtsForInsertBon.getTauxTva());
            detailMvtsForUpdateDetail.setTva(detailMvtsForInsertBon.getTva());
            detailMvtsForUpdateDetail.setNumeroEntree(detailMvtsForInsertBon.getNumeroEntree());
            detailMvtsForUpdateDetail.setRef(detailMvtsForInsertBon.getRef());
            detailMvtsForUpdateDetail.setUg(detailMvtsForInsertBon.getUg());
            detailMvtsForUpdateDetail.setRabais(detailMvtsForInsertBon.getRabais());
            detailMvtsForUpdateDetail.setFacteur(detailMvtsForInsertBon.getFacteur());
            detailMvtsForUpdateDetail.setTypeMvtRef(detailMvtsForInsertBon.getTypeMvtRef());
            detailMvtsForUpdateDetail.setLibelle(detailMvtsForInsertBon.getLibelle());
            detailMvtsForUpdateDetail.setQuantiteSub(detailMvtsForInsertBon.getQuantiteSub());
            detailMvtsForUpdateDetail.setPrixTTC(detailMvtsForInsertBon.getPrixTTC());
            detailMvtsForUpdateDetail.setPrixDevise(detailMvtsForInsertBon.getPrixDevise());
            detailMvtsForUpdateDetail.setCoef(detailMvtsForInsertBon.getCoef());
            detailMvtsForUpdateDetail.setDroitDeDouane(detailMvtsForInsertBon.getDroitDeDouane());
            detailMvtsForUpdateDetail.setValeurSousDouane(detailMvtsForInsertBon.getValeurSousDouane());
            detailMvtsForUpdateDetail.setMontantDroitDedOUane(detailMvtsForInsertBon.getMontantDroitDedOUane());
            detailMvtsForUpdateDetail.setValeurDroitDouane(detailMvtsForInsertBon.getValeurDroitDouane());
            detailMvtsForUpdateDetail.setFraisApproche(detailMvtsForInsertBon.getFraisApproche());
            detailMvtsForUpdateDetail.setPoid(detailMvtsForInsertBon.getPoid());
            detailMvtsForUpdateDetail.setVolume(detailMvtsForInsertBon.getVolume());
            detailMvtsForUpdateDetail.setTauxQuantite(detailMvtsForInsertBon.getTauxQuantite());
            detailMvtsForUpdateDetail.setQtePLus(detailMvtsForInsertBon.getQtePLus());
            detailMvtsForUpdateDetail.setUniteDeConditionnement(detailMvtsForInsertBon.getUniteDeConditionnement());
            detailMvtsForUpdateDetail.setColis(detailMvtsForInsertBon.getColis());
            detailMvtsForUpdateDetail.setVrac(detailMvtsForInsertBon.getVrac());
            detailMvtsForUpdateDetail.setMargeU(detailMvtsForInsertBon.getMargeU());
            detailMvtsForUpdateDetail.setTotalMarge(detailMvtsForInsertBon.getTotalMarge());
            detailMvtsForUpdateDetail.setTauxMarge(detailMvtsForInsertBon.getTauxMarge());
            detailMvtsForUpdateDetail.setTaxePrix(detailMvtsForInsertBon.getTaxePrix());
            detailMvtsForUpdateDetail.setValeurNet(detailMvtsForInsertBon.getValeurNet());
            detailMvtsForUpdateDetail.setTaxeProduit(detailMvtsForInsertBon.isTaxeProduit());
            detailMvtsForUpdateDetail.setTaxe2Prix(detailMvtsForInsertBon.getTaxe2Prix());
            detailMvtsForUpdateDetail.setPerissable(detailMvtsForInsertBon.getPerissable());
            detailMvtsForUpdateDetail.setPrixAchatNature(detailMvtsForInsertBon.getPrixAchatNature());
            detailMvtsForUpdateDetail.setCodeEnteteProduction(detailMvtsForInsertBon.getCodeEnteteProduction());
            detailMvtsForUpdateDetail.setPrixParColis(detailMvtsForInsertBon.getPrixParColis());
            detailMvtsForUpdateDetail.setUniteDeMesure(detailMvtsForInsertBon.getUniteDeMesure());
            detailMvtsForUpdateDetail.setProduit(detailMvtsForInsertBon.getProduit());
            listResult.add(detailMvtsForUpdateDetail);
        }
        return listResult;
    }

    /**
     *
     * Cette fonction vas permetre de tester s'il s'agit d'un bon BCM va
     * modifier le Collaborateur de bon stoker dans la entete_mvts par le
     * Collaborateur de Bon DF s'il y en a un
     *
     * @param connection
     * @param machine
     * @param dbName
     * @param codeBon
     * @param typeMvt
     * @param typeBon
     * @return
     */
    synchronized boolean traitementSpecialBCM(Connection connection, String machine, String dbName, String codeBon, String typeMvt, String typeBon) {
        // Returns true when the voucher is not A/BCM or has no "/DF" ref, and also after the
        // updates. It returns false on any exception.
        PreparedStatement pstm = null;
        ResultSet rs = null;
        boolean retour = false;
        try {
            // Only A/BCM vouchers are processed; any other type skips straight to success.
            if (typeMvt.equalsIgnoreCase("A") && typeBon.equalsIgnoreCase("BCM")) {
                String refernce = "";
                // The first ref of this voucher ending in "/DF" names the DF voucher whose
                // collaborator is copied.
                pstm = connection.prepareStatement(""
                        + "SELECT distinct(`Ref`) \n"
                        + "FROM " + dbName + ".`detail_mvts` \n"
                        + "WHERE `Entete_mvts_Code` = ? and `Type_mvt` = ? and type_bon = ?\n"
                        + "AND ref LIKE '%/DF'\n"
                        + "LIMIT 1; ");
                pstm.setString(1, codeBon);
                pstm.setString(2, typeMvt);
                pstm.setString(3, typeBon);

                rs = pstm.executeQuery();
                if (rs.next()) {
                    refernce = rs.getString("ref");
                }
                // The part before "/" is the DF voucher's code.
                if (!refernce.equals("")) {
                    String code_ref = refernce.split("\\/")[0].trim();
                    // The BCM header's collaborator code becomes the DF header's code_d.
                    pstm = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".entete_mvts  AS tmp1\n"
                            + "INNER JOIN (SELECT code_d FROM " + dbName + ".`entete_mvts` WHERE `Code` = ? and type_mvt = 'A' and type_bon = 'DF') AS tmp2\n\n"
                            + "SET tmp1.colla_code = tmp2.code_d\n"
                            + "WHERE code = ? and type_mvt = 'A' AND type_bon = 'BCM'\n; ");
                    pstm.setString(1, code_ref);
                    pstm.setString(2, codeBon);
                    pstm.executeUpdate();
                    // The collaborator's label is then refreshed from the collaborateur table, so
                    // it matches the code just written.
                    pstm = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".entete_mvts  AS tmp1\n"
                            + "INNER JOIN (SELECT `Code`, `Libelle`  FROM " + dbName + ".`collaborateur`) AS tmp2\n"
                            + "ON tmp1.colla_code = tmp2.code\n"
                            + "SET tmp1.libelle_colla = tmp2.Libelle\n"
                            + "WHERE tmp1.code = ? and type_mvt = 'A' AND type_bon = 'BCM'\n; ");
                    pstm.setString(1, codeBon);
                    pstm.executeUpdate();
                }
            }
            // true is also returned when there is nothing to do.
            retour = true;
        } catch (Exception e) {
            e.printStackTrace();
            outil.Rapport_Erreur(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                outil.Rapport_Erreur(e);
                retour = false;
            }
        }
        return retour;
    }

    /**
     * Cette fonction vas permet de recalculer cmp du bon cree ou modifier a la
     * date donner le dateDebutCalculCmp
     *
     * @param connection
     * @param machine
     * @param dbName
     * @param pm
     * @param dateDebutCalculCmp
     * @param codeBon
     * @param typeMvt
     * @param typeBon
     * @param numEntree
     * @param listInitialForRecalculCmp ORDER BY date , type_mouv ,
     * type_bon,num_entree , produit_code, lot
     * @param logPrefix
     * @return
     * @throws Exception
     */
    public synchronized boolean recalculerCmpAnterieur(Connection connection, String machine, String dbName, Objet_Parametrage pm, String dateDebutCalculCmp, String codeBon, String typeMvt, String typeBon, int numEntree, List<ObjectForRecalculCmp> listInitialForRecalculCmp, String logPrefix) throws Exception {
        // Nothing to replay counts as success.
        if (listInitialForRecalculCmp.isEmpty()) {
            return true;
        }
        System.err.println(" listInitialForRecalculCmp " + listInitialForRecalculCmp.toString());
        // Replays happen only when the cmp setting is "Chronologique"; any other setting returns
        // true at once.
        if (pm.getParametrage().getCMP().equalsIgnoreCase("Chronologique")) {
            boolean recalculerCmp = false;
            if ((typeMvt.equalsIgnoreCase("E") || typeMvt.equalsIgnoreCase("S") || typeMvt.equalsIgnoreCase("I"))) {
                if (!typeBon.equalsIgnoreCase("F") && !typeBon.equalsIgnoreCase("FA")) {
                    recalculerCmp = true;
                } else if ((typeMvt.equalsIgnoreCase("E") && pm.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui"))
                        || (typeMvt.equalsIgnoreCase("S") && pm.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui"))) {
                    recalculerCmp = false;
                } else {
                    recalculerCmp = true;
                }
            }

            if (recalculerCmp) {
                boolean retour = false;
                PreparedStatement pstm = null;
                ResultSet rs = null;
                String produitCode, lot;
                boolean isExisteBS = false, isUpdatePrixBS = false;
                ObjectForRecalculCmp object = null;
                int index = -1;
                PreparedStatement pstmUpdateTransfertSetCmp = null, pstmUpdateTransfertSetPrixWhereBS = null, pstmUpdateDetailSetCmp = null, pstmUpdateDetailSetCmpNeDestockPas = null;
                try {
                    // Filtre sur les couples (produit_code, lot)
                    String req1 = "AND (produit_code, lot) in ( ";
                    // Builds one "( ?, ? )" pair per entry, separated by commas, so two entries
                    // give "in ( ( ?, ? ) , ( ?, ? ) )".
                    for (int i = 0; i < listInitialForRecalculCmp.size(); i++) {
                        if (i > 0 && i <= (listInitialForRecalculCmp.size() - 1)) {
                            req1 += ", ";
                        }
                        req1 += " ( ?, ? ) ";
                    }
                    req1 += ") ";
                    
                    String reqNumEntreeCasEntree = "" ;
                    // For E, same-date entries count only when their entry number is greater than
                    // this voucher's, so those registered before it are not replayed.
                    if(typeMvt.equalsIgnoreCase("E")) {
                        reqNumEntreeCasEntree = "AND IF (type_mouv = 'E' and date = ? ,  num_entree > ?  , true)" ;
                    }
                    // Selects every transfer row of the listed pairs from the start date on (no
                    // date filter for I), leaving out this voucher and type T. Rows are in date
                    // and entry order. The scrollable result lets the loop peek at the next row.
                    pstm = connection.prepareStatement(""
                            + "SELECT * FROM " + dbName + ".trensfert "
                            + "WHERE " + ((typeMvt.equalsIgnoreCase("I")) ? "" : "date >= ? AND ") + " "
                            + " !(Id_Trensfert = ? AND type_mouv = ? AND type_bon = ?) "
                            + "AND type_mouv != 'T' "
                            + req1 + " "+reqNumEntreeCasEntree+" "
                            + "ORDER BY date, type_mouv, type_bon,  if(Type_mouv ='E' , num_entree , 'a'), produit_code, lot ",
                            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    // Bindings follow the placeholder order: the date unless I, then code,
                    // movement type and voucher type, the product/lot pairs, and for E the date
                    // and entry number.
                    int indice = 1;
                    if (!typeMvt.equalsIgnoreCase("I")) {
                        pstm.setString(indice, Format.format(dateDebutCalculCmp).replace("'", ""));
                        indice++;
                    }
                    pstm.setString(indice, codeBon);
                    indice++;
                    pstm.setString(indice, typeMvt);
                    indice++;
                    pstm.setString(indice, typeBon);
                    indice++;
                    for (int i = 0; i < listInitialForRecalculCmp.size(); i++) {
                        pstm.setString(indice, listInitialForRecalculCmp.get(i).getProduitCode());
                        indice++;
                        pstm.setString(indice, listInitialForRecalculCmp.get(i).getLot());
                        indice++;
                    }
                    
                    if (typeMvt.equalsIgnoreCase("E")) {
                        pstm.setString(indice, Format.format(dateDebutCalculCmp).replace("'", ""));
                        indice++;
                        pstm.setInt(indice, numEntree);
                    }
                    System.err.println(logPrefix + "pstm---- "+pstm.toString()) ;
                    // Each replayed transfer row gets the running cmp.
                    pstmUpdateTransfertSetCmp = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".trensfert SET cmp = ? "
                            + "WHERE id_trensfert = ? AND type_mouv = ? AND type_bon = ? AND produit_code = ? AND lot = ? ");

                    pstmUpdateTransfertSetPrixWhereBS = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".trensfert SET prix = ? "
                            + "WHERE id_trensfert = ? AND type_mouv = ? ANd type_bon = ? "
                            + "AND produit_code = ? AND lot = ? ");

                    // Detail rows get it only when their ref type is blank, A or V, the same lines
                    // that write transfer rows on insert.
                    pstmUpdateDetailSetCmp = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".detail_mvts SET cmp = ? "
                            + "WHERE "
                            + "(entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? AND produit_code = ? AND lot = ? ) and  trim(Type_Mvt_ref) in (null , '' , 'A' , 'V') ");

                    // Lines with a different ref type have no transfer rows. They take the running
                    // cmp for their product and lot between the current row's date and the next
                    // row's.
                    pstmUpdateDetailSetCmpNeDestockPas = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".detail_mvts SET cmp = ? "
                            + "WHERE "
                            + "(   produit_code = ? AND lot = ? and date between ? and ?   ) and ref is not null and ref !='' and Type_Mvt_ref!='A'  and Type_Mvt_ref!='V' ");

                    
                    System.out.println(logPrefix+"ERREUR = "+pstm.toString());
                    rs = pstm.executeQuery();
                    object = null;
                    produitCode = "";
                    lot = "";
                    index = -1;
                    // When the setting allows it, the price of S/BS exits is also set to the
                    // running cmp.
                    isUpdatePrixBS = pm.getParametrage().isUpdate_prix_cmp_reclcule();
                    isExisteBS = false;
                    double cmp = 0 ;
                    // Each row moves the state of its pair forward in chronological order. With
                    // cmp 10 and stock 15, an exit of 4 gives stock 11 at cmp 10; then an entry of
                    // 9 at 12 gives (110 + 108) / 20 = 10.9.
                    while (rs.next()) {
                        produitCode = rs.getString("produit_code");
                        lot = rs.getString("lot");
                        // The IN filter limits rows to pairs in the list, so a matching object is
                        // expected for each row.
                        object = getObjectForRecalculCmpByProduitCodeAndLot(listInitialForRecalculCmp, produitCode, lot);
                        index = listInitialForRecalculCmp.indexOf(object);
                        // An entry blends its quantity and price into the running cmp and adds to
                        // the stock.
                        if (rs.getString("type_mouv").equalsIgnoreCase("E")) {
                            cmp = calculCmp(object.getInfoCmp().getCmpMaxDate(), object.getInfoCmp().getStockMaxDate(), (rs.getDouble("quantite") * rs.getDouble("prix")), rs.getDouble("quantite"));
                            object.getInfoCmp().setCmpMaxDate(cmp);
                            object.getInfoCmp().setStockMaxDate(object.getInfoCmp().getStockMaxDate() + rs.getDouble("quantite"));
                            object.getInfoCmp().setCmp(cmp);
                        } else{
                            // Any other type keeps the running cmp and takes its quantity off the
                            // stock.
                            cmp = object.getInfoCmp().getCmp();
                            object.getInfoCmp().setStockMaxDate(object.getInfoCmp().getStockMaxDate() - rs.getDouble("quantite"));
                        }

                        // The object was already changed in place; setting it back keeps the list
                        // slot pointing at it.
                        listInitialForRecalculCmp.set(index, object);
                        pstmUpdateTransfertSetCmp.setDouble(1, cmp);
                        pstmUpdateTransfertSetCmp.setString(2, rs.getString("id_trensfert"));
                        pstmUpdateTransfertSetCmp.setString(3, rs.getString("type_mouv"));
                        pstmUpdateTransfertSetCmp.setString(4, rs.getString("type_bon"));
                        pstmUpdateTransfertSetCmp.setString(5, produitCode);
                        pstmUpdateTransfertSetCmp.setString(6, lot);
                        pstmUpdateTransfertSetCmp.addBatch();

                        pstmUpdateDetailSetCmp.setDouble(1, cmp);
                        pstmUpdateDetailSetCmp.setString(2, rs.getString("id_trensfert"));
                        pstmUpdateDetailSetCmp.setString(3, rs.getString("type_mouv"));
                        pstmUpdateDetailSetCmp.setString(4, rs.getString("type_bon"));
                        pstmUpdateDetailSetCmp.setString(5, produitCode);
                        pstmUpdateDetailSetCmp.setString(6, lot);
                        pstmUpdateDetailSetCmp.addBatch();

                        // isExisteBS remembers that at least one BS row was added, so the batch
                        // runs only then.
                        if (isUpdatePrixBS && rs.getString("type_mouv").equalsIgnoreCase("S") && rs.getString("type_bon").equalsIgnoreCase("BS")) {
                            isExisteBS = true;
                            pstmUpdateTransfertSetPrixWhereBS.setDouble(1, cmp);
                            pstmUpdateTransfertSetPrixWhereBS.setString(2, rs.getString("id_trensfert"));
                            pstmUpdateTransfertSetPrixWhereBS.setString(3, rs.getString("type_mouv"));
                            pstmUpdateTransfertSetPrixWhereBS.setString(4, rs.getString("type_bon"));
                            pstmUpdateTransfertSetPrixWhereBS.setString(5, produitCode);
                            pstmUpdateTransfertSetPrixWhereBS.setString(6, lot);
                            pstmUpdateTransfertSetPrixWhereBS.addBatch();
                        }
                        // The date range runs from this row's date to the next row's date,
                        // whatever product the next row belongs to.
                        pstmUpdateDetailSetCmpNeDestockPas.setDouble(1, cmp);
                        pstmUpdateDetailSetCmpNeDestockPas.setString(2, produitCode);
                        pstmUpdateDetailSetCmpNeDestockPas.setString(3, lot);
                        pstmUpdateDetailSetCmpNeDestockPas.setString(4, rs.getString("date"));
                        // The cursor moves ahead to read the next date and back again, which is
                        // why the result set is scroll-insensitive. On the last row the range is
                        // that single date.
                        if (rs.isLast()) {
                            pstmUpdateDetailSetCmpNeDestockPas.setString(5, rs.getString("date"));
                        } else {
                            rs.next();
                            pstmUpdateDetailSetCmpNeDestockPas.setString(5, rs.getString("date"));
                            rs.previous();
                        }
                        pstmUpdateDetailSetCmpNeDestockPas.addBatch();
                    }
                    // The batches run only after the whole replay, so every row written reflects
                    // the final running state.
                    pstmUpdateTransfertSetCmp.executeBatch();
                    pstmUpdateDetailSetCmp.executeBatch();
                    pstmUpdateDetailSetCmpNeDestockPas.executeBatch();
                    if (isExisteBS) {
                        pstmUpdateTransfertSetPrixWhereBS.executeBatch();
                    }
                    // true is set only once every batch has run; an exception leaves it false.
                    retour = true;
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                } finally {
                    try {
                        if (pstm != null) {
                            pstm.close();
                        }
                        if (rs != null) {
                            rs.close();
                        }
                        if (pstmUpdateTransfertSetCmp != null) {
                            pstmUpdateTransfertSetCmp.close();
                        }
                        if (pstmUpdateTransfertSetPrixWhereBS != null) {
                            pstmUpdateTransfertSetPrixWhereBS.close();
                        }
                        if (pstmUpdateDetailSetCmp != null) {
                            pstmUpdateDetailSetCmp.close();
                        }
                        if (pstmUpdateDetailSetCmpNeDestockPas != null) {
                            pstmUpdateDetailSetCmpNeDestockPas.close();
                        }
                    } catch (Exception e) {
                        outil.Rapport_Erreur(e);
                        e.printStackTrace();
                        retour = false;
                    }
                }
                // A failure while closing also turns the result to false.
                return retour;
            }
        }
        // Reached when no replay was needed by the setting or by type.
        return true;
    }

    synchronized ObjectForRecalculCmp getObjectForRecalculCmpByProduitCodeAndLot(List<ObjectForRecalculCmp> list, String produitCode, String lot) {
        System.out.println("list  " + list.toString()+"\t\t\t" + "produitCode"+produitCode+"lot" + lot + "f") ;
        // Returns a case-insensitive match of product and lot, or null when the list holds none.
        return list.stream().filter(o -> o.getProduitCode().equalsIgnoreCase(produitCode) && o.getLot().equalsIgnoreCase(lot)).findAny().orElse(null);
    }

    /**
     * Returns a stateful filter that lets through only the first element of each combination of
     * extracted keys. The map of seen keys belongs to the returned predicate, so one predicate
     * must not be reused for a second stream.
     */
    private static synchronized <T> Predicate<T> distinctByKeys(Function<? super T, ?>... keyExtractors) {
        final Map<List<?>, Boolean> seen = new ConcurrentHashMap();

        return t -> {
            final List<?> keys = Arrays.stream(keyExtractors)
                    .map(ke -> ke.apply(t))
                    .collect(Collectors.toList());

            // putIfAbsent returns null only for a key list not yet seen, so a duplicate such as a
            // second [P1, L1] is filtered out.
            return seen.putIfAbsent(keys, Boolean.TRUE) == null;
        };
    }

    /**
     * Cette fonction vas permettre de convertire une liste de
     * DetailMvtsForRecalculerCmp ver le typeObjet ObjectForRecalculCmp en
     * calculant le cmp de chaque ligne
     *
     * @param machine
     * @param dbName
     * @param list
     * @return
     */
    synchronized List<ObjectForRecalculCmp> convertDetailMvtsForRecalculerCmpToObjectForRecalculCmp(String machine, String dbName, List<DetailMvtsForRecalculerCmp> list) {
        // One object per deleted line, holding the cmp and stock before that line from getCmp.
        // Unlike updateTransfertSetPrixCmp, the state is not advanced past the line, so a replay
        // starts as if the line were gone. Errors return the part built so far.
        List<ObjectForRecalculCmp> listResult = new ArrayList<>();
        try {
            ObjectForRecalculCmp objectForRecalculCmp = null;
            InfoCmp infoCmp = null;
            double sumQte = 0;
            for (int i = 0; i < list.size(); i++) {
                objectForRecalculCmp = new ObjectForRecalculCmp();
                objectForRecalculCmp.setCodeBon(list.get(i).getEnteteMvtCode());
                objectForRecalculCmp.setTypeMvt(list.get(i).getTypeMvt());
                objectForRecalculCmp.setTypeBon(list.get(i).getTypeBon());
                objectForRecalculCmp.setProduitCode(list.get(i).getProduitCode());
                objectForRecalculCmp.setLot(list.get(i).getLot());
                objectForRecalculCmp.setDate(list.get(i).getDate());
                // Each line's own quantity, value and entry number are used, so repeated pairs
                // give separate objects.
                infoCmp = getCmp(machine, dbName, list.get(i).getEnteteMvtCode(), list.get(i).getTypeMvt(), list.get(i).getTypeBon(), list.get(i).getDate(), list.get(i).getProduitCode(), list.get(i).getLot(), list.get(i).getQuantite(), (list.get(i).getQuantite() * list.get(i).getPrix()), list.get(i).getNumeroEntree());
                objectForRecalculCmp.setInfoCmp(infoCmp);

                listResult.add(objectForRecalculCmp);

            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return listResult;
    }

    synchronized boolean traitementSpecialRef(Connection connection, String machine, String dbName, String code, String typeMvt, String typeBon) {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        boolean retour = false;
        try {
            // Returns true when no line has a ref or after the flags are refreshed, and false on
            // any exception.
            pstm = connection.prepareStatement(""
                    + "SELECT DISTINCT(ref) FROM " + dbName + ".detail_mvts "
                    + "WHERE entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? AND ref LIKE ? LIMIT 1 " 
            	);
            pstm.setString(1, code);
            pstm.setString(2, typeMvt);
            pstm.setString(3, typeBon);
            pstm.setString(4, "%/%");
            rs = pstm.executeQuery() ;
            // The refresh runs only when at least one line of this voucher has a "/" in its ref.
            if(rs.next()) {
                pstm.close();
            	// The voucher's lines are reset to 0 first, so lines no longer covered lose their
            	// flag before it is recomputed.
            	pstm = connection.prepareStatement(""
            			+ "UPDATE " + dbName + ".detail_mvts SET is_all_ref = '0' WHERE entete_mvts_code =? AND type_mvt = ? AND type_bon = ? ;");
            	pstm.setString(1, code);
                pstm.setString(2, typeMvt);
                pstm.setString(3, typeBon);
                pstm.executeUpdate();
                pstm.close();
            	
	            // The join goes through the referenced bon's unreferenced lines (ref = ''). So the
	            // lines set to 1 belong to the referenced bon: those whose quantity per
	            // product/lot is fully covered, with the total that every bon referencing the same
	            // ref takes over ≥ that quantity.
	            // The inner tmp1/tmp2 are separate from the outer aliases.
	            pstm = connection.prepareStatement(""
	                    + "UPDATE " + dbName + ".detail_mvts AS tmp1 \n"
	                    + "INNER JOIN (SELECT tmp2.* FROM \n"
	                    + "    (SELECT `Produit_Code`, `Lot`, SUM(`Quantite`) As qte_ref, `Ref`, `Type_Mvt_ref`, client.SPLIT_STRING('/',Ref,1) AS code, "
	                    + "client.SPLIT_STRING('/',Ref,2) AS type_bon\n"
	                    + "FROM " + dbName + ".`detail_mvts` \n"
	                    + "WHERE ref IN (SELECT ref FROM " + dbName + ".detail_mvts WHERE ref LIKE ? AND entete_mvts_code =? AND type_mvt = ? AND type_bon = ?) \n"
	                    + "GROUP BY `Produit_Code`, `Lot`,  `Ref`, `Type_Mvt_ref`) AS tmp1 \n\n"
	                    + "INNER JOIN (SELECT Entete_mvts_Code, type_mvt, type_bon, SUM(quantite) AS qte, produit_code, lot \n"
	                    + "            FROM " + dbName + ".detail_mvts \n"
	                    + "            WHERE ref = '' GROUP BY Entete_mvts_Code, type_mvt, type_bon, produit_code, lot  ) AS tmp2 \n"
	                    + "ON tmp1.`Produit_Code` = tmp2.`Produit_Code` AND tmp1.lot = tmp2.lot \n"
	                    + "AND tmp1.Type_Mvt_ref = tmp2.type_mvt AND tmp1.code = tmp2.Entete_mvts_Code AND tmp1.type_bon = tmp2.type_bon \n"
	                    + "WHERE tmp1.qte_ref >= tmp2.qte) AS tmp2 \n\n"
	                    + "ON tmp1.Entete_mvts_Code = tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon \n"
	                    + "AND tmp1.produit_code = tmp2.produit_code AND tmp1.lot = tmp2.lot\n\n"
	                    + "SET tmp1.is_all_ref = '1' ;");
	            // The first placeholder is the LIKE pattern for refs holding "/", then the
	            // voucher's code and types. client.SPLIT_STRING parts 1 and 2 of each ref are
	            // compared with the referenced code and voucher type.
	            pstm.setString(1, "%/%");
	            pstm.setString(2, code);
	            pstm.setString(3, typeMvt);
	            pstm.setString(4, typeBon);
	            pstm.executeUpdate();
	            pstm.close();
	
	            // A header is flagged only when all its lines are: one distinct flag, and that flag
	            // is 1. This header update is not limited to the current bon.
	            pstm = connection.prepareStatement(""
	                    + "UPDATE " + dbName + ".entete_mvts AS tmp1 \n"
	                    + "INNER JOIN (SELECT COUNT(DISTINCT(is_all_ref)) AS co, `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
	                    + "FROM " + dbName + ".`detail_mvts` \n"
	                    + "GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
	                    + "HAVING co = 1 AND MIN(is_all_ref) = 1) AS tmp2 \n"
	                    + "ON tmp1.code= tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon\n"
	                    + "SET tmp1.is_all_ref = '1'");
	            // A header is flagged when its lines all share the flag value 1. The update sets
	            // only 1 and never resets headers to 0.
	            pstm.executeUpdate();
            }
            // true is also returned when no ref was found and nothing was updated.
            retour = true;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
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
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return retour;

    }
}
