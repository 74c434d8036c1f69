package Service.Bon;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;

import Outils.Format;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class SaveBonOptimiser {

    private Format outil = new Format();

    synchronized int insertEnteteBon(Connection con, String idncp, String path, Entete_Mouvement objBon) throws Exception {
        PreparedStatement pstm = null;
        try {
            // Reference to the other folder, prefixed by the first detail's reference
            String ref = "/";
            for (Detail_mouvement mouvement : objBon.getL()) {
                if (mouvement.isF_Is_Ref()) {
                    ref = objBon.getRefAutreDossier() + "/" + objBon.getL().get(0).getRef().split("\\/")[0];
                }
            }

            System.err.println(
                    "INSERT IGNORE INTO " + path + ".`entete_mvts`"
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

            String sql = "INSERT IGNORE INTO " + path + ".`entete_mvts`"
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
                    + objBon.getCode_tiers() + "'  ,'" + objBon.getCodeProduit() + "' , '" + objBon.getQuantiteProduire() + "'   ,'" + objBon.getPrixProduitUnitaire() + "'  )  ";
            pstm = con.prepareStatement(sql);
            return pstm.executeUpdate();
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

    synchronized int updateEnteteBon(Connection con, String idncp, String path, Entete_Mouvement objBon) throws Exception {
        String ref = "/";
        for (Detail_mouvement mouvement : objBon.getL()) {
            if (mouvement.isF_Is_Ref()) {
                ref = objBon.getRefAutreDossier() + "/" + objBon.getL().get(0).getRef().split("\\/")[0];
            }
        }
        PreparedStatement pst = null;
        try {
            String sql = "UPDATE " + path + ".`entete_mvts` "
                    + "SET `Magasin_Code`='" + objBon.getCode_magasin() + "',"
                    + "`Code_FC`='" + objBon.getCode_fc() + "',"
                    + "`Date`=" + outil.format(objBon.getDate()) + ",`Heure`=" + objBon.getHeure() + ","
                    + "`Objet`='" + objBon.getObs().getObjet() + "',`Obs`='" + objBon.getObs().getObser() + "',"
                    + "`Echeance`=" + outil.format(objBon.getRef().getDate_echeance()) + ","
                    + "`S_TVA`=" + objBon.getMon().getS_TVA() + ","
                    + "`Remise`='" + objBon.getMon().getRemise() + "',"
                    + "`TX_Remise`='" + objBon.getMon().getTX_remise() + "',"
                    + "`Garantie`='" + objBon.getMon().getGarantie() + "',"
                    + "`BC`='" + objBon.getRef().getBC() + "',"
                    + "`Date_BC`='" + objBon.getRef().getDate_BC() + "',"
                    + "`Num_Ref`='" + objBon.getRef().getNum_ref() + "',"
                    + "`Date_Ref`=" + outil.format(objBon.getRef().getDate_ref()) + ","
                    + "`Total_FIX`='" + objBon.getMon().getTotal_fix() + "',"
                    + "`TVA_FIX`='" + objBon.getMon().getTva_fix() + "',"
                    + "`Timbre`='" + objBon.getMon().getTimbre() + "',"
                    + "`TTC_FIX`='" + objBon.getMon().getTTC_FIX() + "',"
                    + "`Reference`='" + objBon.getRef().getRef() + "',"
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

}
