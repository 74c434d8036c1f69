package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Achat_Vente;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/*
 * Remote methods that query purchase and sales balances, payments and entries
 * from the database, and the update of a payment record.
 */
public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

	Connexion_Imp stub = new Connexion_Imp();
	Format help = new Format();

	public Achat_Vente_Impl() throws RemoteException {
	}

	/**
	 * Check whether a payment (reglement record) exists for the given reference,
	 * code and movement type.
	 * 
	 * @param machine   connection profile name
	 * @param db_name   database name
	 * @param ID        payment identifier
	 * @param Codefc    client/supplier code
	 * @param type_mvts movement type
	 * @return true if the payment exists
	 * @throws RemoteException
	 */
	@Override
	public synchronized boolean Reg_Exist(String machine, String db_name, String ID, String Codefc, String type_mvts)
			throws RemoteException {
		PreparedStatement st = null;
		try {

			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name
					+ ".reglement  where `Id_Reg`=?  and  `FC_Code`=?  and    `Type_mvts`  =?");
			st.setString(1, ID);
			st.setString(2, Codefc);
			st.setString(3, type_mvts);
			ResultSet set = st.executeQuery();
			if (set.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			help.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					help.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public synchronized int Update_Regl_Bon(String machine, String db_name, Reglement obj) throws RemoteException {
		int res = 0;
		PreparedStatement st = null;
		try {
			obj.setMAJ("M");
			st = stub.getCnx2(machine).prepareStatement("UPDATE " + db_name + ".`reglement_bon` SET "
					+ "`Banques_Id_Banque`=?," + "`Montant_Reg`=?," + "`Mode_Reg`=?," + "`date`="
					+ obj.getDate_reg() + ",`code_piece`=? ,`Banque_Client` =?"
					+ " , `Date_Echeance_Cheque`  =" + help.format(obj.getDate_echeance_date())
					+ " WHERE `Id_Reg`=?"

			);
			st.setString(1, String.valueOf(obj.getId_Bnk()));
			st.setString(2, String.valueOf(obj.getMontant_reg()));
			st.setString(3, String.valueOf(obj.getMod_reg()));
			st.setString(4, String.valueOf(help.getChaineWithoutCharSpecial(obj.getCode_piece())));
			st.setString(5, String.valueOf(help.getChaineWithoutCharSpecial(obj.getBanque_client())));
			st.setString(6, String.valueOf(obj.getId_reg()));
			res = st.executeUpdate();
		} catch (Exception e) {
			help.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					help.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return res;
	}

	@Override
	public synchronized double Get_Somme_Avance(String machine, String db_name, String code_FC, String type_mouv,
			String type_bon, String Date1, String Date2, boolean impr) throws RemoteException {
		double somme = 0;
		PreparedStatement st = null;
		try {
			String req = "SELECT round( sum(`Montant`),2) as somme FROM " + db_name + ".`reglement` WHERE `FC_Code`=?"
					+ "  and  `Type_mvts`=? and  type_bon=? ";
			if (!impr) {
				if ((!Date1.equals("")) && Date2.equals("")) {
					req += "and Date < " + Date1 + "  ";
				} else if (!Date2.equals("")) {
					if (Date1.equals(""))
						req += "and Date < " + Date2 + "  ";
					else
						req += "and Date between " + Date1 + " and " + Date2 + " ";
				}
			} else {
				req += "and Date >= " + Date1 + "  ";
			}
			st = stub.getCnx2(machine).prepareStatement(req);
			st.setString(1, code_FC);
			st.setString(2, type_mouv);
			st.setString(3, type_bon);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				somme = rs.getDouble("somme");
			}
		} catch (Exception e) {
			help.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					help.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return somme;
	}

	@Override
	public synchronized Achat_Vente Get_List_Situation_Entete_Mvts(String machine, String db_name, String code_FC,
			String type_mouv, String type_bon, String date1, String date2) throws RemoteException {
		Achat_Vente obj = new Achat_Vente();
		List<Detail_Achat_Vente> l = new ArrayList<>();
		Detail_Achat_Vente obj2;
		PreparedStatement st = null;
		String cdt = "";
		String cdt_reg = "";
		try {

			if (!date2.equals("")) {
				if (!date1.equals(""))
					cdt += "and Date between " + date1 + " and " + date2 + " ";
				else
					cdt += "and Date <=" + date2 + " ";
			} else if (!date1.equals("")) {
				cdt += "and Date >=" + date1 + " ";
			}
			cdt_reg = cdt.replace("date", "date_reg");

			String req = "select E.`Code`, E.Montant_Reg_reg AS somme, E.`Date`, dateDiff((select CURDATE()) , E.`Date`) as age , \n"
					+ "if(E.`Type_bon` ='BA' or E.`Type_bon` ='FA' or E.`Type_bon` ='RC' ,-`TTC`,`TTC`) as ttc ,\n"
					+ "E.`Type_bon` AS type, 'bon' as bon  , `Echeance` as date_echeance\n" + "from " + db_name
					+ ".`entete_mvts`  as E   \n\n" + "where ( E.Code_FC=? and E.Type_mvt=?"
					+ " and (E.Type_bon='BL' OR E.Type_bon='F'  or  E.Type_bon='FA' or  E.Type_bon='BA'  ) ) " + cdt
					+ " " + cdt_reg
					+ " \n\ngroup by  E.`Code`,E.`Type_mvt`,E.`Type_bon` \n\nUNION ALL \n\n\n"
					+ "SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date , \n"
					+ "dateDiff((select CURDATE()) , b.`Date`) as age ,0 as TTC, b.type_bon  as type ,'avance' as bon  ,  '1200-01-01' as date_echeance  \n"
					+ "FROM " + db_name + ".reglement as b \n" + " where ( b.FC_Code=?"
					+ " and b.Type_mvts=? and ( b.type_bon='F' or b.type_bon='FST' OR  b.type_bon='BL' ) )  "
					+ cdt
					+ " \n\n\n\n\n order by date ASC , type DESC, code ASC\n\n\n ";
			st = stub.getCnx2(machine).prepareStatement(req);
			st.setString(1, code_FC);
			st.setString(2, type_mouv);
			st.setString(3, code_FC);
			st.setString(4, type_mouv);
			ResultSet rs3 = st.executeQuery();
			while (rs3.next()) {
				obj2 = new Detail_Achat_Vente();
				obj2.setCode_facture(rs3.getString("code"));
				obj2.setDate(rs3.getDate("date") + "");
				obj2.setAge(rs3.getInt("age"));
				obj2.setMontant(rs3.getDouble("TTC"));
				if (rs3.getString("bon").equals("avance")) {
					obj2.setAuto("Avance");
					obj2.setType(rs3.getString("type"));
				} else {
					obj2.setType(rs3.getString("type"));
				}

				obj2.setMon_reg(rs3.getDouble("somme"));
				obj2.setDate_echeance(rs3.getDate("date_echeance") + "");
				l.add(obj2);
			}
			obj.setL(l);

		} catch (Exception e) {
			help.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					help.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return obj;
	}

	@Override
	public synchronized double Get_Somme_Facture(String machine, String db_name, String code_FC, String type_mouv,
			String type_bon, String Date1, String Date2) throws RemoteException {
		double somme = 0;
		PreparedStatement st = null;
		try {
			String req = "SELECT round( sum(`TTC`),2) as somme FROM " + db_name + ".`entete_mvts` WHERE `Code_FC`=?"
					+ "  and  `Type_mvt`=? and Type_bon=? ";
			if (!Date1.equals("")) {
				req += "and Date between " + Date1 + " and " + Date2 + " ";
			}
			st = stub.getCnx2(machine).prepareStatement(req);
			st.setString(1, code_FC);
			st.setString(2, type_mouv);
			st.setString(3, type_bon);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				somme = rs.getDouble("somme");
			}
		} catch (Exception e) {
			help.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					help.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return somme;
	}

	/**
	 * Return the opening balance of a client or supplier together with its
	 * receivable/payable totals (entries not yet settled) for the given movement
	 * type and date.
	 * 
	 * @param machine              connection profile name
	 * @param BD                   database name
	 * @param Type_m               movement type (S/V = client, E/A = supplier)
	 * @param code_fc              client/supplier code
	 * @param date1                upper bound date (entries strictly before this date; may be empty)
	 * @param isDate_Bon_Reglement true to sum entries and payments as a union,
	 *                             false to join the payments to their entries
	 * @return the entete_achat_vente with opening and remaining balances
	 * @throws RemoteException
	 */
	public synchronized Entete_Achat_vente getAnSold(String machine, String BD, String Type_m, String code_fc,
			String date1, boolean isDate_Bon_Reglement) throws RemoteException {
		Entete_Achat_vente obj1 = new Entete_Achat_vente();
		String req = "";
		PreparedStatement st = null;
		try {
			String req_An_Solde = "";
			if (Type_m.equals("S") || Type_m.equals("V")) {
				req_An_Solde = "select client_code as code , Raison , c.`An_Solde_Bl` as An_Solde_Bl ,c.`An_Solde_F` as  An_Solde_F \n"
						+ "from " + BD + ". `client`  as c \n" + "where `Client_Code`=?   ";
			} else if (Type_m.equals("E") || Type_m.equals("A")) {
				req_An_Solde = "SELECT code  , Raison, `An_Solde_Bl`, `An_Solde_F` FROM " + BD
						+ ".`fournisseur` WHERE `Code` = ?";
			}

			Connection cnx = stub.getCnx2(machine);

			if (!req_An_Solde.trim().equals("")) {
				st = cnx.prepareStatement(req_An_Solde);
				st.setString(1, code_fc);
				ResultSet rss = st.executeQuery();
				if (rss.next()) {
					obj1.setCode(rss.getString("Code"));
					obj1.setDesignation(help.getChaineWithCharSpecial(rss.getString("Raison")));
					obj1.setA_solde_F(rss.getDouble("An_Solde_F"));
					obj1.setA_solde_BL(rss.getDouble("An_Solde_Bl"));
				}
				st.close();
			}
			String date_1 = "";
			if (!date1.equals("")) {
				date_1 = " date < " + date1 + "  and ";
			}
			String Date_reg = "";
			if (isDate_Bon_Reglement) {
				req = " select sum(ifnull(somme_f,0)-ifnull(some_F,0) ) as somme_f , sum(ifnull(somme_bl,0)-ifnull(some_bl,0)) as somme_bl from\n"
						+ "(select code ,type_bon,  sum(if(a.`Type_Bon`='F'   ,`ttc`,0) -  if(a.`Type_Bon`='FA'  ,`ttc`,0))  as somme_F,\n"
						+ "sum(if(a.`Type_Bon`='BL'   ,`ttc`,0) -  if(a.`Type_Bon`='BA'  ,`ttc`,0))  as somme_BL  , 0  as some_F , 0 as some_bl\n"
						+ "from " + BD + ".`entete_mvts` as a  \n" + "where   " + date_1 + "      `Code_FC`=?"
						+ " and `Type_Mvt`=? "// Solde
						+ "\n" + "union all\n"
						+ "SELECT  Entete_mvts_Code ,type_bon, 0 as somme_F , 0 as somme_Bl ,\n"
						+ "sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)) as some_F,\n"
						+ "sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)) as some_BL \n"
						+ "FROM " + BD + ".`reglement_bon` \n" + "where  " + date_1 + "     `Code_FC`=?"
						+ " and `Type_Mvts`=? ) as tmp  ";
			} else {
				req = "" + "select     sum(if(a.`Type_Bon`='F'   ,`ttc`,0) -  if(a.`Type_Bon`='FA'  ,`ttc`,0)) "
						+ "-sum(ifnull(tmp.some_F,0))  as somme_F,"
						+ "sum(if(a.`Type_Bon`='BL'   ,`ttc`,0) -  if(a.`Type_Bon`='BA'  ,`ttc`,0)) "
						+ "-sum(ifnull(tmp.some_BL,0)) as somme_BL \n" + "from " + BD + ".`entete_mvts` as a  "
						+ "left outer join (SELECT  Entete_mvts_Code ,Type_Mvts,type_bon, sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)) as some_F,"
						+ "sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)) as some_BL\n"
						+ "" + "FROM " + BD + ".`reglement_bon` \n" + "where " + date_1 + "   `Code_FC`=?"
						+ " and `Type_Mvts`=?"
						+ "   \ngroup by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`) as tmp "
						+ " \n  on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n"
						+ "where  " + date_1 + " " + "`Code_FC`=? and `Type_Mvt`=? ";
			}
			if (!req.trim().equals("")) {
				st = cnx.prepareStatement(req);
				st.setString(1, code_fc);
				st.setString(2, Type_m);
				st.setString(3, code_fc);
				st.setString(4, Type_m);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					obj1.setA_solde_F(rs.getDouble("somme_f") + obj1.getA_solde_F());
					obj1.setA_solde_BL(rs.getDouble("somme_bl") + obj1.getA_solde_BL());
				}
				if (obj1 != null) {
					obj1.setA_solde_F(
							obj1.getA_solde_F() - Get_Somme_Avance(machine, BD, code_fc, Type_m, "F", date1, "", false));
					obj1.setA_solde_BL(
							obj1.getA_solde_BL()
									- Get_Somme_Avance(machine, BD, code_fc, Type_m, "BL", date1, "", false));
				}
			}
		} catch (Exception e) {
			help.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					help.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return obj1;
	}

}
