package Service.Bon;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Numerotation;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import Service.CMP_Imp;
import Service.NumerotationAutomatique;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Each method is synchronized on this instance, so calls through one SaveBonOptimiser run one at a
 * time. Separate instances do not block each other.
 */
public class SaveBonOptimiser {
	private Format outil = new Format();
	private CMP_Imp cmpImpl = new CMP_Imp();
	private NumerotationAutomatique numerotationAutomatique = new NumerotationAutomatique();
	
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
		
		PreparedStatement pstm = null;
		try {
			String nouveauCodeBon = cmpImpl.get_Num(
					machine,
					numerotation,
					dbName, 
					typeMouvement, 
					typeBon,
					transactionMode);
			// update de la numerotation automatique
			pstm = connection.prepareStatement(numerotationAutomatique.getRequete_update(machine, dbName, numerotation));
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
	    	// `detail_qte_tmp` is only renamed when weight quantities are enabled. That is the
	    	// same flag under which traitementSpecifiqueParametragePoidsStationService later
	    	// copies those rows by the new code.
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
	synchronized int insertEtatImportation(Connection con,String conp, String db, Entete_Mouvement ObjEntete) throws Exception {
		PreparedStatement psmt = null;
		try {
			if (ObjEntete.getObj_etat() != null) {

				// Parameters 7–11 repeat 2–6 for the ON DUPLICATE KEY UPDATE part. Saving the same
				// `code` again therefore overwrites all four dates and the invoice code instead of
				// failing.
				psmt = con.prepareStatement("INSERT INTO " + db
						+ ". `etat_importation`(`code`, `date`, `date_Embarque`, `date_Sous_douane`, `date_livre`, `code_facture_Importation`) VALUES (?, ?, ?, ?, ?, ?)    ON DUPLICATE KEY UPDATE  `date` = ?,   `date_Embarque` = ? ,  `date_Sous_douane` = ? ,  `date_livre` = ? ,  `code_facture_Importation` = ?");
				psmt.setString(1, ObjEntete.getObj_etat().getCode_commande());

				// The formatted date has its quote characters removed before binding, because the
				// driver supplies its own quoting.
				psmt.setString(2, outil.format(ObjEntete.getObj_etat().getDate_commande()).replace("'", ""));
				psmt.setString(3, outil.format(ObjEntete.getObj_etat().getDate_Embar()).replace("'", ""));
				psmt.setString(4, outil.format(ObjEntete.getObj_etat().getDate_Sous_Douane()).replace("'", ""));
				psmt.setString(5, outil.format(ObjEntete.getObj_etat().getDate_Livre()).replace("'", ""));
				psmt.setString(6, ObjEntete.getObj_etat().getCode_Facture_Imporataion());

				// ON DUPLICATE

				psmt.setString(7, outil.format(ObjEntete.getObj_etat().getDate_commande()).replace("'", ""));
				psmt.setString(8, outil.format(ObjEntete.getObj_etat().getDate_Embar()).replace("'", ""));
				psmt.setString(9, outil.format(ObjEntete.getObj_etat().getDate_Sous_Douane()).replace("'", ""));
				psmt.setString(10, outil.format(ObjEntete.getObj_etat().getDate_Livre()).replace("'", ""));
				psmt.setString(11, ObjEntete.getObj_etat().getCode_Facture_Imporataion());
				psmt.executeUpdate();
			}

			// UPDATE DATE LIVRE
			if (ObjEntete.getRef() != null) {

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
		PreparedStatement psmt = null;
		PreparedStatement varSelect = null;
		ResultSet rs = null;
		try {

			varSelect = connection.prepareStatement("select Id_Reg  , code_fc from  " + dbName
					+ ".`reglement_bon`  WHERE `Entete_mvts_Code` = ?"
					+ "  and  `Type_Mvts`= ?   and `Type_Bon`= ? ");
			varSelect.setString(1, objenteteMouvement.getCode());
			varSelect.setString(2, objenteteMouvement.getType_mvt());
			varSelect.setString(3, objenteteMouvement.getType_bon());

			psmt = connection.prepareStatement("DELETE FROM " + dbName + ".`reglement_bon` WHERE Id_Reg = ?  ");

			rs = varSelect.executeQuery();
			while (rs.next()) {
				// Rows whose `code_fc` equals the header's are kept, and only the others are
				// queued for deletion.
				if (!outil.getString(rs.getString("code_fc")).equalsIgnoreCase(objenteteMouvement.getCode_fc())) {
					psmt.setString(1, rs.getString("Id_Reg"));
					psmt.addBatch();

				}

			}
			psmt.executeBatch();

			if (objenteteMouvement.getReg() != null) {

				// A null payment mode throws here. That lands in the catch block and returns -1.
				if (objenteteMouvement.getReg().getMod_reg().equals("TAT")) {

					// The date is inlined into the SQL text with the quotes produced by
					// outil.format. Bound parameters elsewhere strip those quotes with replace.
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
			if (objParametrage.getParametrage().isAfficher_Qte_Poids()) {
				// On a modification ("M"), permanent rows for every product/lot pair present in
				// the temp table are deleted first, so the copy below does not duplicate them.
				if (objenteteMouvement.getMAJ().equalsIgnoreCase("M")) {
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

				// `select *` relies on `detail_qte_tmp` having exactly these seven columns in this
				// order.
				psmt = connection.prepareStatement(" INSERT INTO " + dbName
						+ ".`detail_qte`(`code`, `type_mvt`, `type_bon`, `Num`, `produit_code`, `lot`, `Qte`)  select  * from  "
						+ dbName + ".detail_qte_tmp  where `code` = ?"
						+ " and `type_mvt` = ? and `type_bon` = ?   ");
				psmt.setString(1, objenteteMouvement.getCode());
				psmt.setString(2, objenteteMouvement.getType_mvt());
				psmt.setString(3, objenteteMouvement.getType_bon());

				psmt.executeUpdate();

				// The temp rows are cleared only after the copy has succeeded.
				psmt = connection.prepareStatement("DELETE FROM " + dbName + ".`detail_qte_tmp` WHERE `code` = ?"
						+ " and `type_mvt` = ?"
						+ " and `type_bon` = ?");
				psmt.setString(1, objenteteMouvement.getCode());
				psmt.setString(2, objenteteMouvement.getType_mvt());
				psmt.setString(3, objenteteMouvement.getType_bon());
				psmt.executeUpdate();

			}

			else if (objParametrage.getParametrage().isServiceStation()) {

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

				// `select *` relies on `StationIndex_tmp` having these eight columns in this
				// order.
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
		return 1;
	}
	
	/**
	 * Only for entry ("E") FAI vouchers. Returns an error message for the first failing step, or
	 * "" when both steps succeed or the voucher is of another type.
	 */
	synchronized String traitementFAI(
			Connection connection, 
			String machine,
			String dbName, 
			Entete_Mouvement objenteteMouvement) throws Exception {
		if (objenteteMouvement.getType_mvt().equals("E") && objenteteMouvement.getType_bon().equals("FAI")) {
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
	 * For entries ("E"), this returns the transfer's existing `Num_Entree`. If no transfer exists,
	 * it returns the highest `Num_Entree` of that movement type plus one. When no row of that type
	 * exists, MAX gives NULL, getInt reads 0 and the result is 1. Non-entry types and failures
	 * return -1.
	 */
	synchronized int getNumEntree(Connection con,String machine,String dbName, String code_bon, String type, String type_bon) throws Exception {

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			// sil s'agit d'un mouvement d'entre
			if (type.equals("E")) {
				psmt = con.prepareStatement("SELECT `Num_Entree` AS num FROM " + dbName + ".`trensfert` WHERE id_trensfert = ?"
						+ " AND type_mouv = ? AND type_bon = ? LIMIT 1 ");
				psmt.setString(1, code_bon);
				psmt.setString(2, type);
				psmt.setString(3, type_bon);
				rs = psmt.executeQuery();
				if (rs.next()) {
					System.out.println("EXISTS EXISTS EXISTS");
					return rs.getInt("num");
				}

				else {
					psmt = con.prepareStatement(
							"SELECT MAX(`Num_Entree`) AS num FROM " + dbName + ".`trensfert` WHERE type_mouv = ? ");
					psmt.setString(1, type);
					rs = psmt.executeQuery();
					if (rs.next()) {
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
	 * Returns true when the list is empty or every batch runs, and false on failure.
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
				psmtDelDetail = con.prepareStatement("DELETE FROM " + dbName + ".detail_mvts WHERE auto = ? ");
				psmtDelTransfert = con.prepareStatement("DELETE FROM " + dbName + ".trensfert "
						+ "WHERE `Id_Trensfert` = ? AND `Type_mouv` = ? AND `Type_bon` = ? AND `Produit_Code` = ? AND `lot` = ? "
						+ "AND `Date` = ? AND Magasin_dest = ? AND quantite = ? AND prix = ?");
					
				// Exactly one statement is added to each batch per list element. This keeps index
				// i of the batch results aligned with element i of the list.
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
				// A count of 0 means no transfer row matched all columns, including quantity and
				// price. The line is then treated as part of a merged row, and its quantity is
				// subtracted from the row matching on key, product, lot, date and store. For
				// example, a row of 10 and a deleted line of 4 leave 6.
				if (resultDeleteTransfert.length > 0) {
					boolean isAllDeleted = true;
					psmtUpdTransfert = con.prepareStatement("UPDATE " + dbName + ".trensfert SET "
							+ "quantite = quantite - ? "
							+ "WHERE `Id_Trensfert` = ? AND `Type_mouv` = ? AND `Type_bon` = ? AND `Produit_Code` = ? AND `lot` = ? "
							+ "AND `Date` = ? AND Magasin_dest = ? ");
					for (int i = 0; i < resultDeleteTransfert.length; ++i) {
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
			// Walks to the deepest cause, then prints that cause's next exception if it is an
			// SQLException carrying one.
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
	
}
