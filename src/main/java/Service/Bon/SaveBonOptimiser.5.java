package Service.Bon;

import QuaroRo.Detail_mouvement;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import Service.CMP_Imp;
import Service.Produit_Imp;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SaveBonOptimiser {

	private Format outil = new Format();
	
	private CMP_Imp cmpImpl = new CMP_Imp();
	private Produit_Imp produit_Imp = new Produit_Imp();
	
	/**
	 * Writes the detail rows of a voucher into the history, detail, transfer and reservation tables,
	 * and updates sale prices when needed.
	 */
	synchronized boolean insertIntoDetailTransfertAndUpdateProduitSetPrixDeVente(Connection connection,
			String machine, String dbName, Objet_Parametrage parametrage, List<Detail_mouvement> listDetailMouvementAInserer,
			String magasinCode, String codeClient, String user, String machineUser, String maj, String dateDebutCalculCmp,
			boolean isUpdatePrixProduitApresProductionGlobal, String oldBdd ) throws Exception  {
		PreparedStatement pstmInsertDetail = null;
		PreparedStatement pstmInsertHisto = null;
		
		PreparedStatement pstmInsertTransfert = null;
		PreparedStatement pstmInsertHistoTransfert = null;
		
		PreparedStatement pstmUpdateProduitSetPrix = null;
		PreparedStatement pstmUpdateResrvationCasRef = null;
		Statement stAddAncien = null;
		try {
			
			if(!listDetailMouvementAInserer.isEmpty()) {
				
				boolean isUpdateProduitSetPrixDeVente = false;
				if (listDetailMouvementAInserer.get(0).getType_M().equalsIgnoreCase("E") &&
						(   	listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BR")
							||  listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("F") 
							||  listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BL") ) ) {
					isUpdateProduitSetPrixDeVente = true;
				}
				
				boolean isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction = isUpdatePrixProduitApresProductionGlobal
						&& listDetailMouvementAInserer.get(0).getType_M().equalsIgnoreCase("E")
						&& listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BPR");
				
				boolean isBonDeReservation = listDetailMouvementAInserer.get(0).getType_M().equalsIgnoreCase("V")
						&& listDetailMouvementAInserer.get(0).getType_B().equalsIgnoreCase("BRS");
				
				pstmInsertHisto = connection
						.prepareStatement("INSERT INTO " + dbName + ".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, `prix_ttc`, `Marge_U`, `Total_Marge`, `Taux_Marge`, `code_client`, `taxe_prix`, `Total_Htaxe`, `taxe2_prix`, `codeEnteteProduction`, `prix_par_colis`, `um`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
				
				pstmInsertDetail = connection
						.prepareStatement("INSERT INTO " + dbName + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`\n" + 
								", `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`\n" + 
								", `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`\n" + 
								", `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch`, `poid`, `volume`, `Ref_produit`\n" + 
								", `taux_qte`, `qte_plus`, `UC`, `Colis`, `Vrac`, `Marge_U`, `Total_Marge`, `Taux_Marge`, `taxe_prix`, `valeur_net`\n" + 
								", `Taxe_produit`, `taxe2_prix`, `perissable`, `prix_achat_nat`, `codeEnteteProduction`, `prix_par_colis`, `um`, cmp) \nVALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
								+ " , ?);");
				
				pstmInsertHistoTransfert = connection.prepareStatement("INSERT INTO "+dbName+".`historique_transfert`(`Id_Transfert`, `type_mvt`, `type_bon`, `produit_code`, `lot`, `Magasin_Src`\n" + 
		 				", `Magasin_Des`, `Qte`, `CMP`, `Date`, `Qte_Src`, `Qte_Des`, `Ref`, `Date_Saisie`, `User`, `Mahcine`, `MAJ`) \n" + 
		 				"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " );
					pstmInsertTransfert = connection.prepareStatement("INSERT INTO "+dbName+".`trensfert` (`Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`, `Magasin_Source`, `Magasin_dest`, `Quantite`, `CMP`, `Date`, `Quantite_Source`, `Quantite_Dest`, `Ref`, `Prix`, Num_Entree) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?) ON DUPLICATE KEY UPDATE Quantite = Quantite + ? , cmp = ?, date = ?, Quantite_Dest = Quantite_Dest + ? ");
				
				if (isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction) {
					pstmUpdateProduitSetPrix = connection.prepareStatement("UPDATE "+dbName+".produit SET prix1 = ? WHERE code = ? ");
				}
				
				pstmUpdateResrvationCasRef = connection.prepareStatement("UPDATE "+dbName+".`reservation` SET `qte`=`qte` - ?  WHERE `Code`= ? and `code_produit`= ? and `lot` = ? ");
				boolean isInsertIntoTransfert = false;
				boolean isBonHasBRSCommeRef = false;
				Detail_mouvement detail = null;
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
					pstmInsertHisto.setString(13, detail.getID_Produit());
					pstmInsertHisto.setInt(14, detail.getFacteur());
					pstmInsertHisto.setString(15, detail.getType_Mvt_Ref());
					pstmInsertHisto.setBoolean(16, detail.isF_Is_Ref());
					pstmInsertHisto.setString(17, detail.getLibelle());
					pstmInsertHisto.setDouble(18, detail.getQte_sub());
					pstmInsertHisto.setBoolean(19, detail.isMvt_Ref_Is_Bool());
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
					pstmInsertDetail.setString(15, detail.getID_Produit());
					pstmInsertDetail.setDouble(16, detail.getFacteur());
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
						pstmInsertTransfert.setDouble(15, detail.getNum_entre());
						
					 	pstmInsertTransfert.setDouble(16, detail.getQuantite());
						pstmInsertTransfert.setDouble(17, detail.getCmp());
						pstmInsertTransfert.setString(18, outil.format(detail.getDate()).replace("'", ""));
						pstmInsertTransfert.setDouble(19, detail.getQuantite());

						pstmInsertTransfert.addBatch();
					}
				
					if (isUpdateProduitSetPrixDeVente) {
						if (detail.getProduit() != null) {
							produit_Imp.update_prix_vente(machine, dbName, detail.getProduit());
						}
						
					}
					
					if (isUpdateProduitSetPrixDeVenteApresEtatGlobalDeProduction) {
						pstmUpdateProduitSetPrix.setDouble(1, detail.getPrixDeVente());
						pstmUpdateProduitSetPrix.setString(2, detail.getCode_produit());
						pstmUpdateProduitSetPrix.addBatch();
					}
					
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
						isBonHasBRSCommeRef = true;
						pstmUpdateResrvationCasRef.setDouble(1, detail.getQuantite());
						pstmUpdateResrvationCasRef.setString(2, detail.getRef().split("\\/")[0].toString());
						pstmUpdateResrvationCasRef.setString(3, detail.getCode_produit());
						pstmUpdateResrvationCasRef.setString(4, detail.getLot());
						pstmUpdateResrvationCasRef.addBatch();
					}
					
					
					
					if ( ( detail.getType_B().equals("FA")  ||  detail.getType_B().equals("BA") ) && !oldBdd.equals("") ) {
						if ( !outil.getString(detail.getLot()).equals("") ) {
							stAddAncien = connection.createStatement();
							stAddAncien.executeUpdate(cmpImpl.get_save_lot(dbName, oldBdd,  detail.getCode_produit(), detail.getLot()));
						}
					}
				}
				
				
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
	
	
	
	
	
	
}
