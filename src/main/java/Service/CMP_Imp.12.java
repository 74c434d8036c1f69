package Service;

import Connexion.Connexion_Imp;

import QuaroRo.BonBesoin;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Ref;
import QuaroRo.Objet_Parametrage;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote service for movement headers, their referenced detail lines and needs orders. Each call
 * takes its connection from stub through the machine argument and qualifies tables with a
 * backtick-quoted database name.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();

	/**
	 * Looks up the display name of the party for a movement type. E reads the supplier Raison, S
	 * the client Raison and T the store Libelle. Any other type leaves sql empty. The result stays
	 * "" unless a row is read, and every exception is reported and swallowed.
	 */
	@Override
	public synchronized String getLibelle(String machine, String NB, String type_M, String Code)
			throws RemoteException {
		String Libelle = "";

		String sql = "";

		PreparedStatement st = null;

		try {
			if (type_M.equals("E")) {
				sql = "SELECT  `Raison`FROM " + quoteIdentifier(NB) + ".`fournisseur` WHERE `Code`=?";
			} else if (type_M.equals("S")) {
				sql = "SELECT  `Raison` FROM " + quoteIdentifier(NB) + ".`client` WHERE `Client_Code`=?";
			} else if (type_M.equals("T")) {
				sql = "SELECT `Libelle` FROM " + quoteIdentifier(NB) + ".`magasin` WHERE `Code`=?";
			}
			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, Code);
			ResultSet res = st.executeQuery();
			// If several rows match, the last one wins.
			while (res.next()) {
				if (type_M.equals("T")) {
					Libelle = outil.getChaineWithCharSpecial(res.getString("Libelle"));
				} else {
					Libelle = outil.getChaineWithCharSpecial(res.getString("Raison"));
				}
			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {

			if (st != null)
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}

		}

		return Libelle;

	}

	/**
	 * Builds a header holding the detail lines of the referenced bon, each with the quantity still
	 * available to take over. With bol true the header row must exist; otherwise null is returned
	 * and no lines are loaded. On any exception, whatever obj holds so far is returned.
	 */
	@Override
	public synchronized Entete_Mouvement Get_With_Code_JPanel_Ref(String machine, String db_name,
			Objet_Parametrage para, String code, String Type_M, String Type_bon, boolean bol, String bon_commande,
			String code_mag, String codeBonActuel, String typeMvtActuel, String typeBonActuel, boolean isSoustre)
			throws RemoteException {
		Entete_Mouvement obj = null;

		ResultSet res = null;
		PreparedStatement st = null;
		System.err.println("hereeeeeeeeeeeeeeeeee");

		try {
			Connection cnx = stub.getCnx2(machine);
			if (bol) {
				st = cnx.prepareStatement(
						"SELECT a.`Montant_Remise`,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
								+ ", `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`  "
								+ ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` "
								+ ",`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, taux_qte "
								+ "FROM " + quoteIdentifier(db_name) + ".`entete_mvts` as a "
								+ "WHERE a.Code = ? " + "AND a.`Type_mvt`=? "
								+ "and a.`Type_bon`=?  group by `Code` " + "order by a.Date ASC");
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				res = st.executeQuery();
				System.err.println(
						"SELECT a.`Montant_Remise`,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
								+ ", `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`  "
								+ ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` "
								+ ",`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, taux_qte "
								+ "FROM " + db_name + ".`entete_mvts` as a "
								+ "WHERE a.Code = '" + code + "' " + "AND a.`Type_mvt`='" + Type_M + "' "
								+ "and a.`Type_bon`='" + Type_bon + "'  group by `Code` " + "order by a.Date ASC");

				while (res.next()) {

					obj = new Entete_Mouvement();
					Entete_Ref ref = new Entete_Ref();
					ref.setBC(outil.getString(res.getString("BC")));
					if (res.getString("Date_BC") == null) {
						ref.setDate_BC("");
					} else {
						ref.setDate_BC(res.getString("Date_BC"));
					}

					ref.setNum_ref(res.getString("Num_Ref"));
					obj.setRef(ref);
				}

			}
			if ((obj != null) || !bol) {
				if (obj == null) {
					obj = new Entete_Mouvement();
				}
				List<Detail_mouvement> l = new ArrayList<Detail_mouvement>();

				boolean isGetStock = false;
				String typeMvtRef = Type_M;
				// When invoices do not move stock (F or FA bons), earlier takeovers are counted
				// against type A for E, or V for S, instead of the bon's own type. Only the S case
				// also caps availability by store stock.
				if (Type_M.equals("E") && para.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui")
						&& (Type_bon.equalsIgnoreCase("F") || Type_bon.equalsIgnoreCase("FA"))) {
					typeMvtRef = "A";
				} else if (Type_M.equals("S") && para.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui")
						&& (Type_bon.equalsIgnoreCase("F") || Type_bon.equalsIgnoreCase("FA"))) {
					typeMvtRef = "V";
					isGetStock = true;
				}

				// Closing the first statement also closes its result set before st is reused.
				if (st != null) {
					st.close();
				}
				// quantité disponible : quantité du bon moins les quantités déjà reprises en référence
				st = cnx.prepareStatement(
						"SELECT  d.`Produit_Code` , d.`Lot`, d.`Prix`, d.`T_TVA`,  d.`UG`, d.`RABAIS`, d.`Libelle`, d.UC, Quantite , "
								+ "(d.Quantite-ifnull(d2.qte,0)) AS dispo, Taxe_produit " + "FROM\n"
								+ "(SELECT `Produit_Code` , `Lot`, Quantite, `Prix`, `T_TVA`, `UG`, `RABAIS`, `Libelle`, `UC`, Taxe_produit \n"
								+ "FROM " + quoteIdentifier(db_name) + ".`detail_mvts` \n" + "WHERE `Entete_mvts_Code` = ?"
								+ " AND type_mvt = ? " + "AND type_bon = ?"
								+ ") AS d\n" + "LEFT OUTER JOIN "
								+ "(SELECT sum(`Quantite`) AS qte, `Produit_Code`, `Lot`\n" + "FROM " + quoteIdentifier(db_name)
								+ ".`detail_mvts` \n" + "where ref = ? "
								+ "and type_mvt_ref = ? \n"
								+ "group by `Produit_Code`, `Lot`\n" + ")AS d2\n"
								+ "ON d.`Produit_Code`=d2.`Produit_Code` and d.lot = d2.lot  ");
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				// Lines that took over this bon carry ref "code/Type_bon", e.g. "12/F".
				st.setString(4, code + "/" + Type_bon);
				st.setString(5, typeMvtRef);
				res = st.executeQuery();

				System.out.println(
						"SELECT  d.`Produit_Code` , d.`Lot`, d.`Prix`, d.`T_TVA`,  d.`UG`, d.`RABAIS`, d.`Libelle`, d.UC, Quantite , "
								+ "(d.Quantite-ifnull(d2.qte,0)) AS dispo, Taxe_produit " + "FROM\n"
								+ "(SELECT `Produit_Code` , `Lot`, Quantite, `Prix`, `T_TVA`, `UG`, `RABAIS`, `Libelle`, `UC`, Taxe_produit \n"
								+ "FROM " + db_name + ".`detail_mvts` \n" + "WHERE `Entete_mvts_Code` = '" + code + "'"
								+ " AND type_mvt = '" + Type_M + "' " + "AND type_bon = '" + Type_bon + "'"
								+ ") AS d\n" + "LEFT OUTER JOIN "
								+ "(SELECT sum(`Quantite`) AS qte, `Produit_Code`, `Lot`\n" + "FROM " + db_name
								+ ".`detail_mvts` \n" + "where ref = '" + code + "/" + Type_bon + "' "
								+ "and type_mvt_ref = '" + typeMvtRef + "' \n"
								+ "group by `Produit_Code`, `Lot`\n" + ")AS d2\n"
								+ "ON d.`Produit_Code`=d2.`Produit_Code` and d.lot = d2.lot  ");

				// qteBonActuel stays 0 unless isSoustre is set.
				double stock = 0, qteBonActuel = 0;
				int nbreDecimal = 2;

				// Sale decimals for S or V, purchase decimals otherwise; only the stock lookup
				// uses them.
				if (Type_M.equals("S") || Type_M.equals("V")) {
					nbreDecimal = para.getParametrage().getNbreDecimalVente();
				} else {
					nbreDecimal = para.getParametrage().getNbreDecimalAchat();
				}

				while (res.next()) {
					Detail_mouvement obj_detail = new Detail_mouvement();

					obj_detail.setCode_produit(res.getString("d.Produit_Code"));
					obj_detail.setLot(res.getString("d.Lot"));
					obj_detail.setPrix(res.getDouble("d.Prix"));
					obj_detail.setT_tva(res.getDouble("d.T_TVA"));
					obj_detail.setUG(res.getDouble("d.ug"));
					obj_detail.setRabais(res.getDouble("d.rabais"));
					obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("d.Libelle")));
					obj_detail.setUC(res.getDouble("d.uc"));
					obj_detail.setQuantite(res.getDouble("Quantite"));
					// The quantity found for the current bon is added back to every line's
					// availability.
					if (isSoustre) {
						qteBonActuel = getQteInitialByBonDeRef(machine, db_name, code, typeMvtRef, Type_bon,
								codeBonActuel, typeMvtActuel, typeBonActuel);
					}
					// si facturation non déstock
					if (isGetStock) {

						stock = getStock_Max_Magasin(machine, db_name, obj_detail.getCode_produit(), code_mag, "",
								obj_detail.getLot(), code, Type_M, Type_bon,
								para.getParametrage().getType_Gest_Lot(), nbreDecimal);
						// Availability is min(stock, dispo) plus qteBonActuel. With stock 3 and
						// dispo 5 it is 3 + qteBonActuel.
						if (stock < res.getDouble("dispo")) {
							obj_detail.setQte_dispo(stock + qteBonActuel);
						} else {
							obj_detail.setQte_dispo(res.getDouble("dispo") + qteBonActuel);
						}
					} else {
						// dispo is the bon quantity minus the sum already referenced, or the full
						// quantity when nothing matched the left join. For example, 10 - 4 gives
						// 6.
						obj_detail.setQte_dispo(res.getDouble("dispo") + qteBonActuel);
					}

					obj_detail.setTaxe_produit(res.getBoolean("Taxe_produit"));

					l.add(obj_detail);
				}

				obj.setL(l);
			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null)
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}

		}

		return obj;

	}

	/**
	 * Not synchronized, unlike the two other methods. Returns one BonBesoin per row, and an empty
	 * list when nothing matches or an error is reported.
	 */
	@Override
	public List<BonBesoin> Get_With_Code_JPanel_RefBSN(String machine, String db_name, String code)
			throws RemoteException {
		BonBesoin obj = null;
		List<BonBesoin> ListBSN = new ArrayList<BonBesoin>();

		ResultSet res = null;
		PreparedStatement st = null;

		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + quoteIdentifier(db_name) + ".`bon_besoin`  WHERE code = ?"
					+ "  order by date ASC");
			st.setString(1, code);

			res = st.executeQuery();

			while (res.next()) {

				obj = new BonBesoin();
				obj.setCodeBSN(res.getString("code"));
				obj.setCodeProduit(res.getString("code_produit"));
				obj.setLibelle(res.getString("libelle"));
				obj.setQte(res.getDouble("Qte"));
				obj.setQteLivrée(res.getDouble("qte_livre"));
				obj.setQteStock(res.getDouble("stock"));

				ListBSN.add(obj);
			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null)
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}

		}

		return ListBSN;

	}

	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so a name cannot close the
	 * quoting early. For example my`db becomes `my``db`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

}
