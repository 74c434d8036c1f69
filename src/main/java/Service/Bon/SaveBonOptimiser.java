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

/**
 * Saves bons inside one JDBC transaction per call. Both entry points are synchronized, so saves
 * through the same instance run one at a time.
 */
public class SaveBonOptimiser {

    private Format outil ;
    private Connexion_Imp stub ;
    private CMP_Imp cmpImpl ;
    private NumerotationAutomatique numerotationAutomatique ;
    private Produit_Imp produit_Imp ;
    private VerificationStockImpl verificationStock ;

    public SaveBonOptimiser()throws Exception{
        outil = new Format();
        stub = new Connexion_Imp();
        cmpImpl = new CMP_Imp();
        numerotationAutomatique = new NumerotationAutomatique();
        produit_Imp = new Produit_Imp();
        verificationStock = new VerificationStockImpl();
    }

    /**
     * Saves a counter bon as a new bon. It inserts the header, numbers it, updates payments and
     * history, inserts the details, then recalculates CMP, all on one connection before a single
     * commit.
     */
    public synchronized String saveBonDeComptoir(String machine , String dbName,
                                                 Objet_Parametrage parametrage , Numerotation numerotation,
                                                 Entete_Mouvement objBon)throws Exception {
        /**
         * Use this function to save BONS DE COMPTOIRE
         */
        Connection connection = null ;
        try {
            connection = stub.getCnx2(machine);
            connection.setAutoCommit(false);
            System.err.println("** == ** "+objBon.getClient_2());
            // A null client is replaced by an empty Client__2, so the header and history inserts
            // never read fields from null.
            objBon.setClient_2(objBon.getClient_2() == null ? new Client__2() : objBon.getClient_2());
            objBon.setCode(outil.getChaineWithoutCharSpecial(objBon.getCode()));
            objBon.setCode_tiers(cmpImpl.GetCode_Tiers(machine, dbName, objBon.getCode_fc(), objBon.getType_mvt()));
            if(insertEnteteBon(connection,machine,dbName,objBon) == -1){
                return "ERREUR LORS DE LA SAUVEGARDE ENTETE";
            }
            // From here on the bon counts as a creation ("C"). The detail insertion below receives
            // this flag.
            objBon.setMAJ("C");
            // Numbering runs after the header insert. The literal "ERROR" is the failure value
            // returned by getCodePourLeBon.
            objBon.setCode(getCodePourLeBon(connection,machine , dbName , parametrage , numerotation ,objBon.getCode(),objBon.getType_mvt() , objBon.getType_bon(),""));
            if(objBon.getCode().equalsIgnoreCase("ERROR"))
                return "PROBLEM LORS DE GENERATION DU CODE FACTUTE AUTOMATIQUE";
            if(updateEnteteMvtsSetReglementAndDeleteFromReglementBon(connection, machine, dbName , objBon) == -1)
                return "ERREUR LORS DE LA SAUVEGARDE ENTETE REGLEMENT ET LA SUPPRESSION DE REGLEMENT BON";
            if(cmpImpl.insertEnteteBonHistorique(connection, dbName, machine, objBon) == -1)
                return "ERREUR LORS DE LA SAUVEGARDE HISTORIQUE ENTETE";
            // Details take the final code only after numbering, because the generated code may
            // differ from the one typed in.
            objBon.getL().forEach( d -> d.setCode_mouv(objBon.getCode()));
            insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente(connection ,machine , dbName , parametrage , objBon.getL() , objBon.getCode_magasin() , objBon.getCode_fc(),
                    objBon.getUser(), objBon.getMachine(), objBon.getMAJ(), "", false , objBon.getAncien_base_FA());
            List<DetailMvtsForRecalculerCmp> listDistinctProduitLotPourRecalculerCmp = new ArrayList<>();
            listDistinctProduitLotPourRecalculerCmp.addAll(convertDetail_MouvementToDetailMvtsForInsertBon(objBon.getL()));
            // Counter bons pass 0 as the entry number.
            updateTransfertSetPrixCmp(connection , machine ,dbName , objBon.getDate() , objBon.getL() ,listDistinctProduitLotPourRecalculerCmp,0);

            connection.commit();
            connection.setAutoCommit(true);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            connection.rollback();
        }
        return objBon.getCode();
    }

    /**
     * Creates or modifies a bon. Stock checks run on the difference between stored and new lines
     * before anything is written. Every later failure rolls back and returns a message, and
     * success returns the bon code.
     */
    public synchronized String saveBon(String machine, String dbName, Objet_Parametrage parametrage, Numerotation numerotation, Entete_Mouvement objBon,
                                       boolean perissable, boolean isUpdatePrixProduitApresProductionGlobal)throws Exception {
        Connection connection = null;
        PreparedStatement pstm = null;
        int responseInt = -1;
        String responseString="";
        try {
            connection = stub.getCnx2(machine);
            connection.setAutoCommit(false);

            List<DetailMvtsForRecalculerCmp> listDetail = convertDetail_MouvementToDetailMvtsForInsertBon(objBon.getL());
            listDetail.forEach( d->{
                d.setMagasinCode(objBon.getCode_magasin());
                // For an exit "BS" bon, lines whose reference movement type is "S" are retyped "A"
                // before any check or insert.
                if (objBon.getType_mvt().equalsIgnoreCase("S") &&
                        objBon.getType_bon().equalsIgnoreCase("BS")&&
                        d.getTypeMvtRef().equalsIgnoreCase("S") )
                    d.setTypeMvtRef("A");
            });
            List<DetailMvtsForRecalculerCmp> listAncienDetail = new ArrayList<>();
            // Old lines are read before any write, so they reflect the bon as it was stored.
            listAncienDetail = getDetailBonByCodeTypeMvtTypeBon(machine,dbName,objBon.getCode(),objBon.getType_mvt() ,objBon.getType_bon());
            //CONTROLE STOCK
            List<DetailMvtsForRecalculerCmp> listDetailTmpForConrolStock = new ArrayList<>();
            listDetailTmpForConrolStock.addAll(listDetail);
            List<DetailMvtsForRecalculerCmp> listAncienDetailTmpForConrolStock = new ArrayList<>();
            listAncienDetailTmpForConrolStock.addAll(listAncienDetail);
            // Lines equal in old and new (by DetailMvtsForRecalculerCmp equality) are neither
            // deleted nor reinserted, so they are left out of the stock checks.
            List<DetailMvtsForRecalculerCmp> insterSectionBetweenAnceinAndNewForControlStock =
                    listDetailTmpForConrolStock.stream().filter(listAncienDetailTmpForConrolStock::contains)
                            .collect(Collectors.toList());

            //on enleve l'intersection
            System.err.println("listDetailTmpForConrolStock = "+listDetailTmpForConrolStock.toString()+
                    "\n listAncienDetailTmpForConrolStock = "+listAncienDetailTmpForConrolStock.toString()+
                    "\n insterSectionBetweenAnceinAndNewForControlStock = "+insterSectionBetweenAnceinAndNewForControlStock.toString());
            listDetailTmpForConrolStock.removeAll(insterSectionBetweenAnceinAndNewForControlStock);
            listAncienDetailTmpForConrolStock.removeAll(insterSectionBetweenAnceinAndNewForControlStock);
            System.out.println(listAncienDetailTmpForConrolStock.size()+" ******* "+listAncienDetailTmpForConrolStock.toString());
            IsNegative isNegative = null ;
            //On parcoure la liste des produit qui sont dans l'ancien bon
            for (int i = 0 ; i< listDetailTmpForConrolStock.size() ; i++){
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
            // "C" means the bon had no stored lines and "M" means it is a modification. The store
            // is taken from the first new line, or "01" when no new line is left.
            isNegative = verificationStock.isNegatifStockAnterieur(machine,dbName , parametrage , listAncienDetailTmpForConrolStock, "DELETE" ,
                    listAncienDetail.isEmpty() ? "C" : "M"
                    ,listDetailTmpForConrolStock.isEmpty() ? "01" : listDetailTmpForConrolStock.get(0).getMagasinCode());
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT N°  "+isNegative.getCode_Produit()+" (CAS DE SUPPRESSION)";
            System.err.println("-> "+"TO INSERT listDetailTmpForConrolStock.size = "+
                    listDetailTmpForConrolStock.size());
            isNegative = verificationStock.isNegatifStockAnterieur(machine ,dbName , parametrage , listDetailTmpForConrolStock , "INSERT",
                    listAncienDetail.isEmpty() ? "C" : "M" , "");
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT "+isNegative.getCode_Produit()+" (CAS D'INSERTION)";

            System.err.println("* "+Format.getString(objBon.getRefAutreDossier()));
            isNegative = verificationStock.isNegativeStockRef(machine, dbName, "DELETE", listAncienDetailTmpForConrolStock);
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT N°  "+isNegative.getCode_Produit()+" (CAS DE SUPPRESSION REF)";
            isNegative = verificationStock.isNegativeStockRef(machine, dbName, "INSERT", listDetailTmpForConrolStock);
            if(isNegative.isIsNegative())
                return "ERREUR NEGATIF STOCK DANS LE PRODUIT N°  "+isNegative.getCode_Produit()+" (CAS D'INSERTION REF)";
            objBon.setClient_2(objBon.getClient_2() == null ? new Client__2() : objBon.getClient_2());
            // The "/" check runs on the code after special characters are stripped, and before any
            // write.
            if(outil.getChaineWithoutCharSpecial(objBon.getCode()).contains("/"))
                return "ERREUR ; IL FAUT QUE LE CODE NE CONTIENT PAS LE / \"";
            objBon.setCode(outil.getChaineWithoutCharSpecial(objBon.getCode()));
            objBon.setCode_tiers(cmpImpl.GetCode_Tiers(machine, dbName, objBon.getCode_fc(), objBon.getType_mvt()));
            objBon.setCol(objBon.getCol()== null ? new Collaborateur() : objBon.getCol());
            // A result of 1 means a new header was created. Any other result except -1 means the
            // header already existed, so the bon is treated as a modification.
            responseInt = insertEnteteBon(connection,machine,dbName,objBon); //si le Responseint = 1 , la sauvegarde de l'entete est reussite
            objBon.setMAJ(responseInt == 1 ?"C" : "M");
            if(responseInt == -1) {
                connection.rollback();
                return "ERREUR LORS DE LA SAUVEGARDE ENTETE";
            }
            // numerotation automatique du code du bon
            if(numerotation != null) {
                // Without a numbering object, the code passed in is kept as the bon code.
                objBon.setCode(getCodePourLeBon(connection,machine , dbName , parametrage , numerotation ,objBon.getCode(),objBon.getType_mvt() , objBon.getType_bon(),""));
                if(objBon.getCode().equalsIgnoreCase("ERROR"))
                {
                    connection.rollback();
                    return "PROBLEM LORS DE GENERATION DU CODE FACTUTE AUTOMATIQUE";
                }
            }
            if(objBon.getMAJ().equalsIgnoreCase("M")){
                if(updateEnteteBon(connection,machine, dbName , objBon) == -1) {
                    connection.rollback();
                    return "ERREUR LORS DE LA MODIFICATION ENTETE";
                }
            }
            // Only "F" and "BL" bons touch payments.
            if(objBon.getType_bon().equals("F") || objBon.getType_bon().equals("BL")) {
                if(updateEnteteMvtsSetReglementAndDeleteFromReglementBon(connection, machine, dbName , objBon) == -1) {
                    connection.rollback();
                    return "ERREUR LORS DE LA SAUVEGARDE ENTETE REGLEMENT ET LA SUPPRESSION DE REGLEMENT BON";
                }
            }
            responseInt =cmpImpl.insertEnteteBonHistorique(connection, dbName, machine, objBon);
            if(responseInt == -1){
                connection.rollback();
                return "ERREUR LORS DE LA SAUVEGARDE HISTORIQUE ENTETE";
            }
            if (traitementSpecifiqueParametragePoidsStationService(connection, machine, dbName, parametrage, objBon)
                            == -1){
                connection.rollback();
                return "ERREUR DANS LE TRAITEMENT POIDS OR STATION INDEX";
            }

            responseString = traitementFAI(connection, machine, dbName, objBon);
            if(!responseString.equals("")){
                return responseString;
            }

            List<DetailMvtsForRecalculerCmp> listDetailMouvementAInserer = new ArrayList<>();
            List<DetailMvtsForRecalculerCmp> listDetailMouvementAInserer2 = new ArrayList<>();
            String dateDebutCalculCmp = objBon.getDate();
            // A result of -1 means no entry number was found. On creation it is then left unset on
            // "E" lines.
            int numeroEntree = getNumEntree(connection,machine, dbName,  objBon.getCode() , objBon.getType_mvt() , objBon.getType_bon());
            System.out.println("objBon.getMAJ() === "+numeroEntree);
            if(objBon.getMAJ().equalsIgnoreCase("M")) {
                List<DetailMvtsForRecalculerCmp> listDetailTmp = new ArrayList<>();
                listDetailTmp.addAll(listDetail);
                List<DetailMvtsForRecalculerCmp> listAncienDetailTmp = new ArrayList<>();
                listAncienDetailTmp.addAll(listAncienDetail);
                if(!listAncienDetail.isEmpty()){
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // Dates are dd/MM/yyyy. If the stored bon was dated earlier, CMP recalculation
                    // starts from the old date. Example: moving a bon from 05/03/2023 to
                    // 10/03/2023 starts the recalculation at 05/03/2023, so movements in between
                    // are revalued.
                    if ((sdf.parse(dateDebutCalculCmp)).after(sdf.parse(listAncienDetail.get(0).getDate()))) {
                        dateDebutCalculCmp = listAncienDetail.get(0).getDate();
                    }
                }
                // From here listDetail and listAncienDetail hold only changed lines.
                // listAncienDetail is later used for the CMP deletion pass.
                List<DetailMvtsForRecalculerCmp> insterSectionBetweenAnceinAndNew =
                        listDetail.stream().filter(listAncienDetail::contains)
                                .collect(Collectors.toList());
                listDetail.removeAll(insterSectionBetweenAnceinAndNew);
                listAncienDetail.removeAll(insterSectionBetweenAnceinAndNew);

                if (!listAncienDetail.isEmpty())
                    deleteFromDetailTransfert(connection , machine , dbName, parametrage , listAncienDetail);

                listDetailMouvementAInserer.addAll(listDetail);
                //**** UPDATE AUTRES COLUMNS
                List<DetailMvtsForUpdateDetail> listNewDetailForUpdate = convertDetailMvtsForRecalculerCmpToDetailMvtsForUpdateDetail(listDetailTmp);
                List<DetailMvtsForUpdateDetail> listOldDetailForUpdate = convertDetailMvtsForRecalculerCmpToDetailMvtsForUpdateDetail(listAncienDetailTmp);
                List<DetailMvtsForUpdateDetail> listIntersectionUpdate = listNewDetailForUpdate.stream().filter(listOldDetailForUpdate::contains)
                        .collect(Collectors.toList());
                listNewDetailForUpdate.removeAll(listIntersectionUpdate);
                if (!listNewDetailForUpdate.isEmpty())
                    updateDetailSetOtherColumns(connection, machine, dbName,listNewDetailForUpdate);
            }else{
               listDetailMouvementAInserer.addAll(listDetail);
            }
            if(objBon.getMAJ().equalsIgnoreCase("C")){
                listDetailMouvementAInserer.forEach( d->{
                    d.setEnteteMvtCode(objBon.getCode());
                    if(perissable){
                        // For perishable bons the lot is the part of the code after "BR_".
                        // Example: "BR_00012" gives lot "00012". A code without "BR_" makes index
                        // [1] throw, and the whole save rolls back.
                        d.setLot(d.getEnteteMvtCode().split("BR_")[1]);
                    }else if(d.getTypeMvt().equalsIgnoreCase("E")
                            && d.getTypeBon().equalsIgnoreCase("BR")
                            &&d.getPerissable().equals("1")){
                        // A perishable line on a non-perishable "E"/"BR" bon takes the full bon
                        // code as its lot.
                        d.setLot(d.getEnteteMvtCode());
                    }
                    if(d.getTypeMvt().equals("E")){
                        if(numeroEntree != -1)
                            d.setNumeroEntree(numeroEntree);
                    }
                });
            }else if(objBon.getMAJ().equalsIgnoreCase("M"))
                listDetailMouvementAInserer.forEach( d-> d.setNumeroEntree(numeroEntree));

            List<Detail_mouvement> listTmp = convertDetailMvtsForInsertBonToDetail_Mouvement(listDetailMouvementAInserer);
            insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente(connection, machine, dbName, parametrage, listTmp ,
                    objBon.getCode_magasin(), objBon.getCode_fc(),objBon.getUser(), objBon.getMachine(), objBon.getMAJ()
                    ,dateDebutCalculCmp ,isUpdatePrixProduitApresProductionGlobal,
                            objBon.getAncien_base_FA());
           List<DetailMvtsForRecalculerCmp> listDistinctProduitLotPourRecalculerCmp = new ArrayList<>();
            // Inserted and deleted lines are merged into one entry per product/lot pair. Example:
            // inserted P1/L1 plus deleted P1/L1 and P2/L2 gives two entries.
            if(objBon.getMAJ().equalsIgnoreCase("M")) {
                List<DetailMvtsForRecalculerCmp> listToRecalculCmp = new ArrayList<>();
                listToRecalculCmp.addAll(listDetailMouvementAInserer);
                listToRecalculCmp.addAll(listAncienDetail);
                Map<ProduitLot,List<DetailMvtsForRecalculerCmp>> listPourCalculerCmp =
                        listToRecalculCmp.stream()
                                .collect(Collectors.groupingBy(
                                        p-> new ProduitLot(p.getProduitCode(),p.getLot())
                                ));
                DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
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

            // The returned list drives the "insert" recalculation and also filters the deletion
            // pass below.
            List<ObjectForRecalculCmp> listInitialForRecalculCmp =
                    updateTransfertSetPrixCmp(connection , machine ,dbName , dateDebutCalculCmp , objBon.getL() ,listDistinctProduitLotPourRecalculerCmp,
                            numeroEntree);

            if (!recalculerCmpAnterieur(connection, machine, dbName, parametrage,dateDebutCalculCmp, objBon.getCode(),
                    objBon.getType_mvt(),
                    objBon.getType_bon(), numeroEntree, listInitialForRecalculCmp, "insert")){
                connection.rollback();
                return "ERREUR DANS LE RECALCUL CMP ANTERIEUR";
            }

            //DELETE
            System.err.println(listAncienDetail.size() + " ****** "+listAncienDetail.toString());
            List<ObjectForRecalculCmp> listDetailDejaSupprimer =
                    convertDetailMvtsForRecalculerCmpToObjectForRecalculCmp(machine, dbName, listAncienDetail);
           // Deleted lines already covered by the insert recalculation are dropped, so they are
           // not recalculated twice.
           List<ObjectForRecalculCmp> listIntersectionDelete = listInitialForRecalculCmp.stream().filter(listDetailDejaSupprimer::contains)
                    .collect(Collectors.toList());
            listDetailDejaSupprimer.removeAll(listIntersectionDelete);
           if (!recalculerCmpAnterieur(connection, machine, dbName, parametrage,dateDebutCalculCmp, objBon.getCode(),
                    objBon.getType_mvt(),
                    objBon.getType_bon(), numeroEntree, listDetailDejaSupprimer, "supprimer")){
                connection.rollback();
                return "ERREUR DANS LE RECALCUL CMP ANTERIEUR (PRODUIT SUPPRIMEE)";
            }

            if(!traitementSpecialBCM(connection, machine , dbName, objBon.getCode(), objBon.getType_mvt(),objBon.getType_bon())){
                connection.rollback();
                return "ERREUR TRAITEMENT BCM";
            }


            if(!traitementSpecialRef(connection, machine, dbName, objBon.getCode(), objBon.getType_mvt() , objBon.getType_bon())){
                connection.rollback();
                return "ERREUR TRAITEMENT REFERENCE";
            }
            // Commit happens only after every step has succeeded. Each earlier failure branch
            // rolls back first.
            connection.commit();
            connection.setAutoCommit(true);

            return objBon.getCode();
        }catch (Exception ex) {
            outil.Rapport_Erreur(ex) ;
            ex.printStackTrace();
            connection.rollback();
        }finally {
            try {
                if(pstm!= null)
                    pstm.close();
            }catch (Exception ex) {
                outil.Rapport_Erreur(ex) ;
                ex.printStackTrace();
            }
        }
        return "ERREUR";
    }

}
