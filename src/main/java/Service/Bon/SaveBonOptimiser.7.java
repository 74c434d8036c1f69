package Service.Bon;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;

import Outils.Format;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SaveBonOptimiser {

    private Format outil = new Format();
    private Connexion_Imp stub = new Connexion_Imp();

    synchronized List<ObjectForRecalculCmp> updateTransfertSetPrixCmp(Connection connection, String machine, String dbName, String date, List<Detail_mouvement> listInitial, List<DetailMvtsForRecalculerCmp> listDistinctProduitLotPourRecalculerCmp, int numeroEntree) {
        List<ObjectForRecalculCmp> listInitialForRecalculCmp = new ArrayList<>();
        PreparedStatement pstmUpdateTransfert = null;
        PreparedStatement pstmUpdateDetail = null;
        try {
            if (!listDistinctProduitLotPourRecalculerCmp.isEmpty()) {
                String codeMvt = listDistinctProduitLotPourRecalculerCmp.get(0).getEnteteMvtCode();
                String typeMvt = listDistinctProduitLotPourRecalculerCmp.get(0).getTypeMvt();
                String typeBon = listDistinctProduitLotPourRecalculerCmp.get(0).getTypeBon();
                //<editor-fold defaultstate="collapsed" desc="update in transfert table">
                Map<Object, Double> listMoyennePrixByProduct = listInitial
                        .stream()
                        .collect(Collectors.groupingBy(p -> Arrays.asList(p.getCode_produit(), p.getLot()), Collectors.summingDouble(x -> x.getQuantite() * x.getPrix())));
                pstmUpdateTransfert = (PreparedStatement) connection.prepareStatement("UPDATE " + dbName + ".trensfert SET prix = ?, cmp = ? WHERE `Id_Trensfert` = ? AND `type_mouv` = ? AND `Type_bon` = ? AND produit_code = ? AND lot = ? ");
                pstmUpdateDetail = (PreparedStatement) connection.prepareStatement("UPDATE " + dbName + ".detail_mvts SET  cmp = ? WHERE `entete_mvts_code` = ? AND `type_mvt` = ? AND `Type_bon` = ? AND produit_code = ? AND lot = ? ");

                double sumQte = 0d;
                ObjectForRecalculCmp objectForRecalculCmp = null;
                InfoCmp infoCmp = null;
                for (int i = 0; i < listDistinctProduitLotPourRecalculerCmp.size(); i++) {
                    for (Map.Entry<Object, Double> e : listMoyennePrixByProduct.entrySet()) {
                        //<editor-fold defaultstate="collapsed" desc="is equals produit et lot">
                        String produitCode = outil.getString(e.getKey()).replace("[", "").replace("]", "").split(",")[0].trim();
                        String lot = outil.getString(e.getKey()).replace("[", "").replace("]", "").split(",")[1].trim();
                        if (listDistinctProduitLotPourRecalculerCmp.get(i).getProduitCode().equalsIgnoreCase(produitCode) && listDistinctProduitLotPourRecalculerCmp.get(i).getLot().equalsIgnoreCase(lot)) {
                            sumQte = listInitial.stream().filter(x -> x.getCode_produit().equalsIgnoreCase(produitCode) && x.getLot().equalsIgnoreCase(lot))
                                    .collect(Collectors.summingDouble(Detail_mouvement::getQuantite));
                            //</editor-fold>

                            pstmUpdateTransfert.setDouble(1, e.getValue() / (sumQte == 0 ? 1 : sumQte));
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
                            infoCmp.setCmpMaxDate(infoCmp.getCmp());
                            infoCmp.setStockMaxDate(infoCmp.getStockMaxDate() + ((typeMvt.equalsIgnoreCase("E")) ? sumQte : -sumQte));

                            objectForRecalculCmp.setInfoCmp(infoCmp);

                            listInitialForRecalculCmp.add(objectForRecalculCmp);
                            //</editor-fold>
                            listMoyennePrixByProduct.remove(e.getKey());
                            // l'entrée est retirée de la map : passer au produit/lot suivant
                            break;
                        }

                    }

                }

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
            if (typeMvt.equalsIgnoreCase("E") || typeMvt.equalsIgnoreCase("I")) {
                cmpMaxDate = this.getCmpMaxDate(machine, dbName, codeBon, typeMvt, typeBon, date, produitCode, lot, numeroEntree);
                stockMaxDate = this.getStockMaxDate(machine, dbName, codeBon, typeMvt, typeBon, date, produitCode, lot, numeroEntree);

                infoCmp.setCmpMaxDate(cmpMaxDate);
                infoCmp.setStockMaxDate(stockMaxDate);

                infoCmp.setCmp((typeMvt.equalsIgnoreCase("I") ? cmpMaxDate : this.calculCmp(cmpMaxDate, stockMaxDate, sumQteMultiplieParPrix, sumQte)));

                return infoCmp;
            } else {
                if (typeMvt.equalsIgnoreCase("S")) {
                    infoCmp.setCmp(getCmpMaxDate(machine, dbName, codeBon, typeMvt, typeBon, date, produitCode, lot, numeroEntree));
                }
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }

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

        Double cmp;
        cmp = (cmpMaxDate * stockMaxDate + sumQteMultiplieParPrix) / (stockMaxDate + sumQte);

        return (cmp.isNaN() || cmp.isInfinite() ? 0d : cmp);
    }

    public synchronized double getCmpMaxDate(String machine, String dbName, String codeBon, String typeMvt, String typeBon, String date, String produitCode, String lot, int numEntree) throws Exception {
        /*
         * Selection cmp maxDate .
         */
        PreparedStatement pstm = null;
        ResultSet rs = null;
        ResultSet rsInventaire = null;
        try {
            String Sql_num_entree = "";
            if (typeMvt.equals("E") && numEntree != -1 && numEntree != 0) {
                Sql_num_entree = "  and `Num_Entree`< '" + numEntree + "'  and num_entree != '0'  ";
            }

            Connection cnx = stub.getCnx2(machine);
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
            pstm = (PreparedStatement) ((Connection) stub.getCnx2(machine)).prepareStatement("SELECT Sum(Prix*Qte)/Sum(Qte)  as Prix  FROM " + dbName + ".`inventaire_debut` WHERE `Produit_Code`=? AND lot = ?  ");
            pstm.setString(1, produitCode);
            pstm.setString(2, lot);
            rsInventaire = pstm.executeQuery();
            if (rsInventaire.next()) {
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
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            String req = "";
            if (typeMvt.equalsIgnoreCase("E")) {
                req = "AND num_entree < '" + numeroEntree + "' AND num_entree != '0' ";
            }

            Connection cnx = stub.getCnx2(machine);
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
//</editor-fold>

}
