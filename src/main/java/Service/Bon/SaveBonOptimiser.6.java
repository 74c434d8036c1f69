package Service.Bon;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;

import Outils.Format;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between Detail_mouvement and DetailMvtsForRecalculerCmp, and loads the detail lines of
 * one bon from the database named by the caller. The methods are synchronized on the instance, so
 * calls on one SaveBonOptimiser run one at a time and share the same outil and stub.
 */
public class SaveBonOptimiser {
    private Format outil = new Format();
    private Connexion_Imp stub = new Connexion_Imp();
    /**
     * Builds one DetailMvtsForRecalculerCmp per input line, in the same order. An empty list gives
     * an empty result. auto and magasinCode are left unset, because in this class only the
     * database read fills them.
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
     * Builds one Detail_mouvement per input line, in the same order. auto, magasinCode and
     * gererLeStock are not copied back, so a round trip through both converters loses them.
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
            detail_mouvement.setTaxe_produit(detail_mouvement.isTaxe_produit());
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
     * Returns every detail_mvts line of the bon identified by code, typeMvt and typeBon. Each line
     * carries the store code from its header, the Gestion_Stock flag of its product and the
     * num_entree from the transfer table.
     */
    synchronized List<DetailMvtsForRecalculerCmp> getDetailBonByCodeTypeMvtTypeBon(String machine, String dbName,
                                                                           String code, String typeMvt, String typeBon) throws Exception {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        List<DetailMvtsForRecalculerCmp> listResult = new ArrayList<>();
        try {
            // The schema name in dbName is joined into the SQL text, because identifiers cannot be
            // bound as parameters. Only the code, type_mvt and type_bon values go through
            // placeholders.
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
            // Placeholders 1-3 filter detail_mvts, 4-6 filter entete_mvts and 7-9 filter
            // trensfert. Each group takes the same code, typeMvt and typeBon in that order, so
            // adding a condition to one subquery shifts every index after it.
            pstm.setString(1, code);
            pstm.setString(2, typeMvt);
            pstm.setString(3, typeBon);
            pstm.setString(4, code);
            pstm.setString(5, typeMvt);
            pstm.setString(6, typeBon);
            pstm.setString(7, code);
            pstm.setString(8, typeMvt);
            pstm.setString(9, typeBon);
            rs = pstm.executeQuery();
            DetailMvtsForRecalculerCmp detailMvtsForInsertBon = null;
            // A detail line appears only when its entete_mvts header and its produit row both
            // exist, because both are inner joins. The trensfert join is a left join on code,
            // types, product and lot. A line with no transfer row still appears, and a line with
            // several transfer rows for the same product and lot appears once per transfer row.
            while (rs.next()) {
                detailMvtsForInsertBon = new DetailMvtsForRecalculerCmp();
                // The numeric getters turn SQL NULL into 0 and getBoolean turns it into false. A
                // value missing from the join, such as Num_Entree when no trensfert row matches,
                // therefore reads the same as a stored zero.
                detailMvtsForInsertBon.setAuto(rs.getInt("auto"));
                detailMvtsForInsertBon.setEnteteMvtCode(rs.getString("Entete_mvts_Code"));
                detailMvtsForInsertBon.setProduitCode(rs.getString("Produit_Code"));
                detailMvtsForInsertBon.setTypeMvt(rs.getString("Type_mvt"));
                detailMvtsForInsertBon.setTypeBon(rs.getString("Type_bon"));
                // The Date column is read as a string and passed through Format.format_bd before
                // it is stored.
                detailMvtsForInsertBon.setDate(Format.format_bd(rs.getString("Date")));
                detailMvtsForInsertBon.setQuantite(rs.getDouble("Quantite"));
                detailMvtsForInsertBon.setLot(rs.getString("lot"));
                detailMvtsForInsertBon.setPrix(rs.getDouble("Prix"));
                detailMvtsForInsertBon.setValeur(rs.getDouble("Valeur"));
                detailMvtsForInsertBon.setTauxTva(rs.getDouble("T_TVA"));
                detailMvtsForInsertBon.setTva(rs.getDouble("TVA"));
                detailMvtsForInsertBon.setNumeroEntree(rs.getInt("Num_Entree"));
                detailMvtsForInsertBon.setRef(rs.getString("ref"));
                detailMvtsForInsertBon.setUg(rs.getDouble("UG"));
                detailMvtsForInsertBon.setRabais(rs.getDouble("rabais"));
                // facteur is read as an int, so a fractional value stored in the column does not
                // survive this read.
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
                // magasin_code is the header's value, not a detail column, so every line of one
                // bon gets the same store code.
                detailMvtsForInsertBon.setMagasinCode(rs.getString("magasin_code"));
                detailMvtsForInsertBon.setGererLeStock(rs.getBoolean("Gestion_Stock"));
                listResult.add(detailMvtsForInsertBon);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur( e);
            e.printStackTrace();
        } finally {
            // Closing the statement also closes its result set under JDBC, and closing a result
            // set that is already closed has no effect. Both closes share one catch, so a failure
            // on the first skips the second.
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
        return listResult;
    }

}
