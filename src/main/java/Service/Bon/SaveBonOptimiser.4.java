package Service.Bon;

import Outils.Format;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

/**
 * Writes edited movement-detail rows back to the detail_mvts table of the schema named by the
 * caller.
 */
public class SaveBonOptimiser {

    private Format outil = new Format();

    /**
     * Updates all the other columns of the movement details given as
     * {@link DetailMvtsForUpdateDetail}, each row being matched by its key
     * columns, in a single batch. Errors are reported and do not change the
     * result.
     *
     * @param connection
     * @param machine
     * @param dbName
     * @param listNewDetailForUpdate
     * @return true
     * @throws Exception
     */
    synchronized boolean updateDetailSetOtherColumns(
            Connection connection,
            String machine,
            String dbName,
            List<DetailMvtsForUpdateDetail> listNewDetailForUpdate)
            throws Exception {

        PreparedStatement pstm = null;
        try {

            // The schema name is spliced into the SQL text because JDBC placeholders bind values,
            // not identifiers. The query has 37 SET placeholders followed by 8 WHERE placeholders,
            // and the setIndex calls below must follow exactly that order.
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
                    + "`taxe_prix`=?,"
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

            // One batch entry is added per element. An empty list leads to an empty batch, which
            // updates nothing.
            for (int i = 0; i < listNewDetailForUpdate.size(); i++) {

                pstm.setDouble(1, listNewDetailForUpdate.get(i).getTauxTva());

                pstm.setDouble(2, listNewDetailForUpdate.get(i).getTva());
                
                pstm.setString(3, listNewDetailForUpdate.get(i).getRef());
                
                pstm.setDouble(4, listNewDetailForUpdate.get(i).getUg());
                pstm.setDouble(5, listNewDetailForUpdate.get(i).getRabais());
             
                // The same product code fills ID_Produit here and the produit_code key at index
                // 42.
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
                
                // taxe_prix appears twice in the SET clause. Both slots read getTaxePrix, so the
                // two assignments carry the same value.
                pstm.setDouble(32, listNewDetailForUpdate.get(i).getTaxePrix());
           
                pstm.setString(33, listNewDetailForUpdate.get(i).getPerissable());
                
                pstm.setDouble(34, listNewDetailForUpdate.get(i).getPrixAchatNature());
                
                pstm.setString(35, listNewDetailForUpdate.get(i).getCodeEnteteProduction());
                
                pstm.setDouble(36, listNewDetailForUpdate.get(i).getPrixParColis());
              
                pstm.setDouble(37, listNewDetailForUpdate.get(i).getUniteDeConditionnement());
                
                // Indices 38 to 45 bind the row key in WHERE order. A row whose key fields were
                // edited will no longer match and is left untouched.
                pstm.setString(38, listNewDetailForUpdate.get(i).getEnteteMvtCode());
                pstm.setString(39, listNewDetailForUpdate.get(i).getTypeMvt());
                pstm.setString(40, listNewDetailForUpdate.get(i).getTypeBon());
                // Single quotes are stripped from the formatted date because a bound value goes to
                // the driver as-is, and any quote would become part of the compared text.
                pstm.setString(41, Format.format(listNewDetailForUpdate.get(i).getDate()).replaceAll("'", ""));
                pstm.setString(42, listNewDetailForUpdate.get(i).getProduitCode());
                // With a null lot, "lot = ?" is never true in SQL, so that row cannot be matched.
                pstm.setString(43, listNewDetailForUpdate.get(i).getLot());
                // Quantity and price take part in the match by exact equality, so any rounding
                // difference from the stored value makes the row miss.
                pstm.setDouble(44, listNewDetailForUpdate.get(i).getQuantite());
                pstm.setDouble(45, listNewDetailForUpdate.get(i).getPrix());

                pstm.addBatch();

            }

            // No commit is issued here, so whether the updates persist depends on the connection's
            // auto-commit setting or on the caller.
            pstm.executeBatch();

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            // A failure while closing is reported here and not rethrown, so it cannot hide an
            // earlier error or escape the method.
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

}
