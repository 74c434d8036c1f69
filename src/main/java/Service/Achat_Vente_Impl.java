/*
 * Serves remote (RMI) requests that read and write the payment side of a sales and purchasing
 * database. It works with payments tied to documents in reglement_bon, standalone payments and
 * advances in reglement, their audit rows in historique_reglement, document headers in
 * entete_mvts, and the client and fournisseur party tables. Each call takes a connection profile
 * name and a schema name, gets a connection through the shared Connexion_Imp field, runs one or
 * more SQL statements and closes its statement in finally. Errors go to the shared Format helper
 * and become a default return value instead of being thrown. The balance methods build on each
 * other: Get_situation calls getAnSold, which calls Get_Somme_Avance to take advances off a
 * balance. Nearly every method is synchronized, so calls on one exported instance run one at a
 * time.
 */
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
import java.sql.Statement;
import QuaroRo.Client;
import QuaroRo.Numerotation;
import QuaroRo.Detail_mouvement;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;



/*
 * Remote methods that query purchase and sales balances, payments and entries
 * from the database, and the update of a payment record.
 */
public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

	/**
	 * Source of JDBC connections: every method asks it for the connection named by the caller's
	 * machine argument through getCnx2, so this class keeps no connection of its own between
	 * calls.
	 */
	Connexion_Imp stub = new Connexion_Imp();
	/**
	 * Shared helper used for error reporting (Rapport_Erreur), for the special-character
	 * conversion applied to text such as cheque numbers, bank names and motifs, and for turning
	 * dates into SQL text (format, add_date_bd).
	 */
	Format help = new Format();

	/**
	 * Creating the object exports it for RMI through the UnicastRemoteObject superclass
	 * constructor, which is why this constructor declares RemoteException.
	 */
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
		// Only whether at least one row matches is used; no column is read. The three keys are
		// bound as parameters, while db_name is spliced into the text as the schema prefix of the
		// table.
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
			// Any error is reported and swallowed, so control falls through to the final return
			// and the payment counts as absent.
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

	/**
	 * Rewrites the editable fields of one reglement_bon row, matched on Id_Reg alone, and returns
	 * the number of rows changed, or 0 when an exception was reported. The object's MAJ field is
	 * set to M first; the statement itself stores bank, amount, mode, date, piece code, client
	 * bank and cheque due date.
	 */
	@Override
	public synchronized int Update_Regl_Bon(String machine, String db_name, Reglement obj) throws RemoteException {
		int res = 0;
		PreparedStatement st = null;
		try {
			obj.setMAJ("M");
			// The payment date and the cheque due date are spliced into the text instead of bound:
			// getDate_reg must already be a SQL expression such as a quoted literal, and the due
			// date goes through help.format. The six placeholders are then filled in order, ending
			// with the Id_Reg key.
			st = stub.getCnx2(machine).prepareStatement("UPDATE " + db_name + ".`reglement_bon` SET "
					+ "`Banques_Id_Banque`=?," + "`Montant_Reg`=?," + "`Mode_Reg`=?," + "`date`="
					+ obj.getDate_reg() + ",`code_piece`=? ,`Banque_Client` =?"
					+ " , `Date_Echeance_Cheque`  =" + help.format(obj.getDate_echeance_date())
					+ " WHERE `Id_Reg`=?"

			);
			st.setString(1, String.valueOf(obj.getId_Bnk()));
			st.setString(2, String.valueOf(obj.getMontant_reg()));
			st.setString(3, String.valueOf(obj.getMod_reg()));
			// Cheque number and client bank go through getChaineWithoutCharSpecial, the same
			// conversion getCheque, getBon_Cheque and Suppresion apply to their search keys, so
			// later lookups compare like with like.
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

	/**
	 * Returns the total of standalone payments (reglement.Montant) for one party, movement type
	 * and document kind, rounded to two decimals in SQL, and 0 when nothing matches or the query
	 * fails. getAnSold, getAnSold_r and Get_situation use it to take advances off a balance.
	 */
	@Override
	public synchronized double Get_Somme_Avance(String machine, String db_name, String code_FC, String type_mouv,
			String type_bon, String Date1, String Date2, boolean impr) throws RemoteException {
		double somme = 0;
		PreparedStatement st = null;
		try {
			// Only the three keys are bound; the optional date bounds are appended as raw text, so
			// Date1 and Date2 must arrive either as SQL date literals with their quotes or as
			// empty strings.
			String req = "SELECT round( sum(`Montant`),2) as somme FROM " + db_name + ".`reglement` WHERE `FC_Code`=?"
					+ "  and  `Type_mvts`=? and  type_bon=? ";
			// With impr false the filter depends on which dates are set: Date1 alone gives Date <
			// Date1, Date2 alone gives Date < Date2, both give an inclusive BETWEEN, none gives no
			// filter. With impr true only Date >= Date1 is added, Date2 is ignored and Date1 must
			// be set. getAnSold passes (date1, "", false) to get the advances strictly before
			// date1.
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
			// SUM over no rows yields NULL, which getDouble reads as 0, so a party without
			// advances gets 0 rather than an error.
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
	 * Lists one party's documents and advances in date order as Detail_Achat_Vente rows wrapped in
	 * an Achat_Vente. The SQL unions a branch over entete_mvts with a branch over reglement, and
	 * the loop tells rows apart by the literal bon column each branch writes.
	 */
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

			// Date filter shared by both branches: both dates give an inclusive BETWEEN, date2
			// alone gives Date <= date2, date1 alone gives Date >= date1, and none gives no
			// filter. Dates are spliced raw, so they must be SQL literals.
			if (!date2.equals("")) {
				if (!date1.equals(""))
					cdt += "and Date between " + date1 + " and " + date2 + " ";
				else
					cdt += "and Date <=" + date2 + " ";
			} else if (!date1.equals("")) {
				cdt += "and Date >=" + date1 + " ";
			}
			cdt_reg = cdt.replace("date", "date_reg");

			// First branch: headers of kinds BL, F, FA and BA, with TTC negated for BA, FA and RC
			// so credit notes lower the total, age as days since the document date, and bon = bon.
			// Second branch: advances of kinds F, FST and BL, with TTC 0, their amount in somme,
			// bon = avance and a fixed date literal as due date, so both branches expose the same
			// columns.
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
			// Four placeholders: party code and movement type for the document branch, then the
			// same pair for the advance branch.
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
				// TTC is read under that name although the first branch labels it ttc; a union
				// takes its labels from the first branch and JDBC matches labels without regard to
				// case.
				obj2.setMontant(rs3.getDouble("TTC"));
				// Advance rows are flagged with Auto = Avance so callers can tell them from
				// documents; both kinds keep their document kind in Type.
				if (rs3.getString("bon").equals("avance")) {
					obj2.setAuto("Avance");
					obj2.setType(rs3.getString("type"));
				} else {
					obj2.setType(rs3.getString("type"));
				}

				// somme holds the paid amount for advance rows and the header's payment column for
				// document rows, giving callers the settled part beside the signed TTC.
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

	/**
	 * Sums TTC of one document kind for a party and movement type, rounded to two decimals, and
	 * returns 0 when no row matches or the query fails.
	 */
	@Override
	public synchronized double Get_Somme_Facture(String machine, String db_name, String code_FC, String type_mouv,
			String type_bon, String Date1, String Date2) throws RemoteException {
		double somme = 0;
		PreparedStatement st = null;
		try {
			String req = "SELECT round( sum(`TTC`),2) as somme FROM " + db_name + ".`entete_mvts` WHERE `Code_FC`=?"
					+ "  and  `Type_mvt`=? and Type_bon=? ";
			// The range is added only when Date1 is set, and then always as an inclusive BETWEEN,
			// so Date2 must be given as well; both are spliced raw as SQL literals.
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
		// The balances start at zero and stay there for movement types other than S, V, E and A,
		// because then no opening-balance query is built.
		Entete_Achat_vente obj1 = new Entete_Achat_vente();
		String req = "";
		PreparedStatement st = null;
		try {
			String req_An_Solde = "";
			// Sales types S and V read the opening balances from client by Client_Code; purchase
			// types E and A read them from fournisseur by Code.
			if (Type_m.equals("S") || Type_m.equals("V")) {
				req_An_Solde = "select client_code as code , Raison , c.`An_Solde_Bl` as An_Solde_Bl ,c.`An_Solde_F` as  An_Solde_F \n"
						+ "from " + BD + ". `client`  as c \n" + "where `Client_Code`=?   ";
			} else if (Type_m.equals("E") || Type_m.equals("A")) {
				req_An_Solde = "SELECT code  , Raison, `An_Solde_Bl`, `An_Solde_F` FROM " + BD
						+ ".`fournisseur` WHERE `Code` = ?";
			}

			Connection cnx = stub.getCnx2(machine);

			// The opening balances An_Solde_F and An_Solde_Bl seed the result; the outstanding
			// document amounts computed below are added to them.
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
				// Closed here because st is reassigned for the second statement, and the finally
				// block closes only the last statement assigned.
				st.close();
			}
			// date_1 is either empty or a raw condition ending with AND, placed right after WHERE
			// so the party conditions follow it; date1 must be a SQL literal.
			String date_1 = "";
			if (!date1.equals("")) {
				date_1 = " date < " + date1 + "  and ";
			}
			String Date_reg = "";
			// Union form: document totals and payment totals come from separate branches, each
			// reduced to one row by its aggregates, and the outer query subtracts payments from
			// documents per side. F minus FA gives the invoice side and BL minus BA the delivery
			// side. Example: invoices 500 and credit notes 100 give somme_F 400; payments 150 give
			// some_F 150; the outer sum is 400 - 150 = 250.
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
				// Join form: payments are grouped per document, movement type and kind and
				// left-joined onto their document, so each document matches at most one payment
				// row and documents without payments add 0 through ifnull. The date bound, when
				// given, limits both documents and payments.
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
			// Both forms take the pair party code and movement type twice, in placeholder order,
			// so the same four bindings serve either query.
			if (!req.trim().equals("")) {
				st = cnx.prepareStatement(req);
				st.setString(1, code_fc);
				st.setString(2, Type_m);
				st.setString(3, code_fc);
				st.setString(4, Type_m);
				ResultSet rs = st.executeQuery();
				if (rs.next()) {
					// Outstanding amounts are added on top of the opening balances read earlier;
					// when no row comes back the opening balances stand alone.
					obj1.setA_solde_F(rs.getDouble("somme_f") + obj1.getA_solde_F());
					obj1.setA_solde_BL(rs.getDouble("somme_bl") + obj1.getA_solde_BL());
				}
				if (obj1 != null) {
					// Advances paid before date1, or all advances when date1 is empty, are taken
					// off each side. Continuing the example: opening 100 plus outstanding 250
					// minus advances 50 gives A_solde_F = 300.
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
    
    /**
     * Lists a party's documents, their payments and its advances for a statement view, optionally
     * limited to one store and one document kind, and returns them in an Achat_Vente. All values
     * are concatenated into the SQL of a plain Statement, so dates must arrive as SQL literals
     * with quotes.
     */
    @Override
    public synchronized Achat_Vente Get_List(String machine,String db_name,String code_FC,String type_mouv,String type_bon,String date1,String date2,String code_mag ,boolean isDate_Bon_Reglement) throws RemoteException {
        Achat_Vente obj=new Achat_Vente();
        List<Detail_Achat_Vente> list=new ArrayList<>();
        String req="";
        Statement st=null;
        try {
            st=this.stub.getCnx2(machine).createStatement();
            String req1="",req2="",REQ_MAGA="";
            // Any store value other than Tous, in any letter case, filters documents by
            // magasin_code; payments and advances are not filtered by store.
            if(!code_mag.equalsIgnoreCase("Tous")) REQ_MAGA=" and magasin_code='"+code_mag+"'   ";
            String REQ_TYPE_BON="";
            System.out.println("*****************"+type_bon+"****************");
            // Kind filter used by every branch through the alias b: Tout keeps BL, F, FA and BA; F
            // keeps invoices and their credit notes; BL keeps delivery notes and their returns; an
            // empty value keeps every other kind; any other value adds no filter.
            if(type_bon.equalsIgnoreCase("Tout"))
                REQ_TYPE_BON="and (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  )";
            else if(type_bon.equalsIgnoreCase("F"))
                REQ_TYPE_BON="and ( b.Type_bon='F'  or  b.Type_bon='FA'   )";
            else if(type_bon.equalsIgnoreCase("BL"))
                REQ_TYPE_BON="and (b.Type_bon='BL' or  b.Type_bon='BA'  )";
            else if(type_bon.equalsIgnoreCase(""))
                REQ_TYPE_BON="and (b.Type_bon!='BL' AND b.Type_bon!='F'  AND  b.Type_bon!='FA' AND  b.Type_bon!='BA'  )";
            // With isDate_Bon_Reglement payments are filtered by their own date: documents and
            // their payments come from separate union branches and are merged per code and type by
            // the outer GROUP BY, so a document line carries its TTC and the payments made within
            // the range.
            if(isDate_Bon_Reglement){
                String date_req="";
                // Only date2 starts a range here: both dates give BETWEEN, date2 alone gives Date
                // <= date2, and date1 alone is ignored.
                if(!date2.equals("")){
                    if(!date1.equals("")) {
                        date_req+="and Date between "+date1+" and "+date2+"   ";
                    }
                    else
                        date_req+="and Date <= "+date2+"  ";
                }
                // Document rows put 0 in somme and a signed TTC; payment rows put a signed payment
                // total in somme and 0 in TTC; summing per code and type merges them. Example:
                // invoice C1 of 300 with payments 100 and 50 yields one row C1, F with ttc 300 and
                // somme 150. Payment rows have age 0, so the summed age is the document's. Advance
                // rows are appended unmerged.
                req="select  code , mag  , sum(ifnull(somme , 0)) as somme , date ,sum(age)  as age   , sum(ifnull(ttc,0))  as ttc ,type , bon ,date_echeance   from \n" +
                    "(SELECT b.`Code` as code ,  b.magasin_code as mag ,\n" +
                    " 0 as somme, \n" +
                    " b.`Date` as date ,dateDiff((select CURDATE()) , b.`Date`) as age ,\n" +
                    " if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` )as TTC  ,\n" +
                    " b.`Type_bon` as type, 'bon' as bon  , `Echeance` as date_echeance  \n" +
                    "FROM "+db_name+".entete_mvts as b  \n" +
                    "where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"'   "+REQ_TYPE_BON+" ) "+date_req+"  "+REQ_MAGA+" \n\n" +
                    "UNION  ALL \n\n" +
                    "select Entete_mvts_Code  as code , '' as mag ,  if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(`Montant_Reg`),sum(`Montant_Reg`) ) as somme , \n" +
                    "`Date` as date ,0 as age ,\n" +
                    "0 as TTC  ,\n" +
                    " b.`Type_bon` as type, 'reg' as bon  , '1200-01-01' as date_echeance \n" +
                    " from "+db_name+".reglement_bon as b \n" +
                    " where ( b.Code_FC='"+code_FC+"' and b.Type_Mvts='"+type_mouv+"'   "+REQ_TYPE_BON+" )  "+date_req+"  \n" +
                    " group by Entete_mvts_Code , Type_Mvts  , Type_Bon )  as tmp \n" +
                    " group by code , type\n" +
                    " union all \n" +
                    " SELECT b.Id_Reg as code ,'' as mag , b.Montant as somme,b.date as date , dateDiff((select CURDATE()) , b.`Date`) as age ,0 as TTC, b.type_bon  as type ,'avance' as bon  ,  '1200-01-01' as date_echeance   \n" +
                    "FROM "+db_name+".reglement as b  where ( b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"'   "+REQ_TYPE_BON+" )    "+   date_req+"  " +
                    " order by date ASC , type DESC, code ASC  ";
            }
            else{
                // Otherwise payments are grouped per document in a subquery limited to the same
                // date range and left-joined onto the documents, so only payments inside the range
                // count toward somme.
                String  reg=   " select Entete_mvts_Code , Type_Mvts  , Type_Bon , sum( Montant_Reg ) as Montant_Reg  from "+db_name+".reglement_bon as b where ( b.Code_FC='"+code_FC+"' and b.Type_Mvts='"+type_mouv+"'  "+REQ_TYPE_BON+" ) ";
                if(!date2.equals("")){
                    if(!date1.equals("")) 
                        reg+="and b.Date between "+date1+" and "+date2+"   ";
                    else
                         reg+="and b.Date <= "+date2+"  ";
                }
                reg+="group by Entete_mvts_Code , Type_Mvts  , Type_Bon ";
                // req1 holds the document SELECT up to its WHERE so date conditions can still be
                // appended; req2 opens with the GROUP BY and carries the advance branch, whose
                // WHERE receives the same date conditions.
                req1=" SELECT b.`Code` as code ,b.magasin_code as mag , if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme, b.`Date` as date ,dateDiff((select CURDATE()) , b.`Date`) as age , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` )as TTC  , b.`Type_bon` as type, 'bon' as bon  , `Echeance` as date_echeance   FROM "+db_name+".entete_mvts as b  left outer join ( "+reg+") as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code   where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"' "+REQ_MAGA+" "+REQ_TYPE_BON+" )";
                req2=" group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  ALL SELECT b.Id_Reg as code ,'' as mag , b.Montant as somme,b.date as date , dateDiff((select CURDATE()) , b.`Date`) as age ,0 as TTC, b.type_bon  as type ,'avance' as bon  ,  '1200-01-01' as date_echeance   FROM "+db_name+".reglement as b  where ( b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"'  "+REQ_TYPE_BON+" )   ";
                if(!date2.equals("")){
                    if(!date1.equals("")){ 
                        req1+="and b.Date between "+date1+" and "+date2+"   ";
                        req2+="and b.Date between "+date1+" and "+date2+" ";
                    }
                    else {
                        req1+="and b.Date <= "+date2+"  ";
                        req2+="and b.Date <= "+date2+" ";
                    }
                }
                // The ORDER BY is appended last, after the advance branch's date filter, and sorts
                // the whole union by date, then type descending, then code.
                req2+=" order by date ASC , type DESC, code ASC  ";
                req=req1+req2;
            }
            System.err.println("============================================"+req+"==========================================");
            ResultSet rs3    =st.executeQuery(req);
            while(rs3.next()){
                Detail_Achat_Vente obj2=new Detail_Achat_Vente();
                obj2.setCode_facture(rs3.getString("code"));
                obj2.setDate(rs3.getDate("date")+"");
                obj2.setAge(rs3.getInt("age"));
                obj2.setMontant(rs3.getDouble("TTC"));
                if(rs3.getString("bon").equals("avance")){
                    obj2.setAuto("Avance");
                    obj2.setType(rs3.getString("type"));
                }else
                {
                    obj2.setType(rs3.getString("type"));
                }
                
                
                obj2.setMon_reg(rs3.getDouble("somme"));
                obj2.setDate_echeance(rs3.getDate("date_echeance")+"");
                // The store code travels back in Type_m; advance rows carry an empty store.
                obj2.setType_m(rs3.getString("mag"));
                list.add(obj2);
            }
            obj.setL(list);
        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if(st !=null) st.close();
            } catch (Exception e) {
                this.help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return obj;
    }
    
    /**
     * Records a batch of document payments with two multi-row INSERT statements, one into
     * historique_reglement and one into reglement_bon, each with one VALUES tuple per list entry
     * in list order. Each entry is marked MAJ = C before its tuple is built, so the history rows
     * record C.
     */
    @Override
    public synchronized int Regler_Bon(String machine,String db_name, List<Reglement> l) throws RemoteException {
        int             res = 0;
        Statement st=null;
        try {
            st=this.stub.getCnx2(machine).createStatement();String SQL_Hitorique="",SQL_Insertion="";
            for(int i=0;i<l.size();i++)
            {    
                l.get(i).setMAJ("C");
                // The first entry opens each statement with its INSERT header; later entries
                // append a comma and one more tuple, so the whole list goes to the database in two
                // statements.
                if(i==0){
                    SQL_Hitorique="INSERT INTO "+db_name+".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) VALUES "
                        + "('"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"', '"+l.get(i).getFc_code()+"',"+l.get(i).getDate_reg()+",'"+l.get(i).getMontant_reg()+"', '"+l.get(i).getMoney()+"' ,'"+l.get(i).getMod_reg()+"','"+l.get(i).getId_Bnk()+"', '"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"','"+l.get(i).getType_Reg()+"', '"+l.get(i).getUser_name()+"','"+l.get(i).getMachine()+"','"+l.get(i).getMAJ()+"',"+this.help.add_date_bd(l.get(i).getDate_saisi()) +")"
                    ;
                    // Date and time come from getDate_reg and getHeure without quotes, so they
                    // must already be SQL expressions; the cheque due date goes through
                    // help.format and Reglement_plus is written as a bare boolean.
                    SQL_Insertion= "INSERT INTO "+db_name+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece`, `Banque_Client`,`Date_Echeance_Cheque`,`montant_avance`,`Reglement_plus`) VALUES "
                                   + "('"+l.get(i).getId_Bnk()+"','"+l.get(i).getFc_code()+"','"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"','"+l.get(i).getMontant_reg()+"','"+l.get(i).getMod_reg()+"',"+l.get(i).getDate_reg()+","+l.get(i).getHeure()+",'"+l.get(i).getMoney()+"','"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"' ,'"+this.help.getChaineWithoutCharSpecial(l.get(i).getBanque_client())+"'  ,  "+this.help.format(l.get(i).getDate_echeance_date())+" , '"+l.get(i).getMontant_avance()+"' , "+l.get(i).isReglement_plus()+"        )"
                    ;
                }else{
                    SQL_Hitorique+=" , "
                        + "('"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"', '"+l.get(i).getFc_code()+"',"+l.get(i).getDate_reg()+",'"+l.get(i).getMontant_reg()+"', '"+l.get(i).getMoney()+"' ,'"+l.get(i).getMod_reg()+"','"+l.get(i).getId_Bnk()+"', '"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"','"+l.get(i).getType_Reg()+"', '"+l.get(i).getUser_name()+"','"+l.get(i).getMachine()+"','"+l.get(i).getMAJ()+"',"+this.help.add_date_bd(l.get(i).getDate_saisi()) +")"
                    ;
                    SQL_Insertion+=" ,('"+l.get(i).getId_Bnk()+"','"+l.get(i).getFc_code()+"','"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"','"+l.get(i).getMontant_reg()+"','"+l.get(i).getMod_reg()+"',"+l.get(i).getDate_reg()+","+l.get(i).getHeure()+",'"+l.get(i).getMoney()+"','"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece())+"'   ,'"+this.help.getChaineWithoutCharSpecial(l.get(i).getBanque_client())+"'  ,  "+this.help.format(l.get(i).getDate_echeance_date())+" , '"+l.get(i).getMontant_avance()+"' , "+l.get(i).isReglement_plus()+" )";
                }
            }
            // History is written before the payments; when the history insert throws, the payment
            // insert is not attempted.
            st.executeUpdate(SQL_Hitorique);
            st.executeUpdate(SQL_Insertion);
        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if(st !=null) st.close();
            } catch (Exception e) {
                this.help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Inserts each payment into reglement_bon with its own statement, without history rows and
     * without the cheque bank, due date or advance fields. The value returned is the count of the
     * last insert; code_piece is trimmed before its special characters are converted.
     */
    @Override
    public synchronized int Regler(String machine,String db_name, List<Reglement> l, boolean bol) throws RemoteException {
        int           res = 0;
        Statement st=null;
        try {
            st=this.stub.getCnx2(machine).createStatement();
            String SQL="";
            for(int i=0;i<l.size();i++)
            {    
                l.get(i).setMAJ("C");
                SQL= "INSERT INTO "+db_name+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece`) VALUES "
                    + "('"+l.get(i).getId_Bnk()+"','"+l.get(i).getFc_code()+"','"+l.get(i).getCode_facture()+"','"+l.get(i).getType_mvt()+"','"+l.get(i).getType_bon()+"','"+l.get(i).getMontant_reg()+"','"+l.get(i).getMod_reg()+"',"+l.get(i).getDate_reg()+","+l.get(i).getHeure()+",'"+l.get(i).getMoney()+"','"+this.help.getChaineWithoutCharSpecial(l.get(i).getCode_piece().trim())+"')"
                ;
                res=st.executeUpdate(SQL);
            }               
            
        
        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if(st !=null) st.close();
            } catch (Exception e) {
                this.help.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Inserts each payment into reglement_bon only when its document has no payment yet, then
     * writes a matching history row. The value returned is the count of the last statement that
     * ran.
     */
    @Override
    public synchronized int Regler_F(String machine, String db_name, List<Reglement> reglements) throws RemoteException {
        int res=0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            for(int i=0;i<reglements.size();i++){
                reglements.get(i).setMAJ("C");
                // Insert-if-absent: a one-row derived table of constants is selected and kept only
                // when NOT EXISTS finds no reglement_bon row with the same document code, movement
                // type and kind. A document that already has any payment receives nothing, so
                // running the same list twice adds no duplicates.
                res=st.executeUpdate("INSERT INTO "+db_name+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece`) "
                    + "SELECT * FROM ( SELECT '"+reglements.get(i).getId_Bnk()+"' AS a, '"+reglements.get(i).getFc_code()+"' as b, '"+reglements.get(i).getCode_facture()+"' as c,'"+reglements.get(i).getType_mvt()+"' as d, '"+reglements.get(i).getType_bon()+"' as e, '"+reglements.get(i).getMontant_reg()+"' as f,"
                            + "'"+reglements.get(i).getMod_reg()+"' as g, "+reglements.get(i).getDate_reg()+" as h , "+reglements.get(i).getHeure()+" as i,'"+reglements.get(i).getMoney()+"' as j, '"+help.getChaineWithoutCharSpecial(reglements.get(i).getCode_piece())+"' as k) as tmp "
                            + "WHERE NOT EXISTS (select * from "+db_name+".reglement_bon WHERE `Entete_mvts_Code` = '"+reglements.get(i).getCode_facture()+"' and type_mvts = '"+reglements.get(i).getType_mvt()+"' AND type_bon = '"+reglements.get(i).getType_bon()+"')");
                // History is written only when the guarded insert added its row, keeping
                // historique_reglement in step with reglement_bon.
                if(res>0){
                    res=st.executeUpdate("INSERT INTO  "+db_name+".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) "
                            + "VALUES ('"+reglements.get(i).getCode_facture()+"','"+reglements.get(i).getType_mvt()+"','"+reglements.get(i).getType_bon()+"', '"+reglements.get(i).getFc_code()+"',"+reglements.get(i).getDate_reg()+",'"+reglements.get(i).getMontant_reg()+"', "
                            + "'"+reglements.get(i).getMoney()+"' ,'"+reglements.get(i).getMod_reg()+"','"+reglements.get(i).getId_Bnk()+"', '"+help.getChaineWithoutCharSpecial(reglements.get(i).getCode_piece())+"','"+reglements.get(i).getType_Reg()+"', '"+reglements.get(i).getUser_name()+"','"+reglements.get(i).getMachine()+"',"
                            + "'"+reglements.get(i).getMAJ()+"',"+help.add_date_bd(reglements.get(i).getDate_saisi())+")");
                }
            }
        }
        catch(Exception e){
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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

    /**
     * Stores a party's current delivery-note and invoice balances: type S updates client by
     * Client_Code, type E updates fournisseur by Code, and any other type changes nothing and
     * returns 0.
     */
    public synchronized int Update(String machine, String db_name,String type_mvt ,Client obj) throws RemoteException {
        int res=0;
        Statement st=null;
        try{
          st=stub.getCnx2(machine).createStatement();
          if(type_mvt.equals("S")){
             res=st.executeUpdate("UPDATE "+db_name+".`client` "
                    + "SET `Solde_BL`='"+obj.getSB()+"' "
                    + ", `Solde_FC`='"+obj.getSF()+"' "
                    + "where `Client_Code`='"+obj.getCode()+"'");
          }
          if(type_mvt.equals("E")){
             res=st.executeUpdate("UPDATE "+db_name+".`fournisseur` "
                    + "SET `Solde_BL`='"+obj.getSB()+"' "
                    + ", `Solde_FC`= '"+obj.getSF()+"' "
                    + "where `Code`='"+obj.getCode()+"'  ");
          }
        }
        catch(Exception e){
            help.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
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
    /**
     * Deletes the payments recorded against charge document code for the party codeColla, after
     * trimming it, limited to movement type E and kind charge; returns the number of rows removed,
     * or 0 on failure.
     */
    @Override
    public   synchronized int SupprimerReglementCharge(String machine,String db_name,String code,String codeColla) throws RemoteException {
        int rs=0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            rs=st.executeUpdate("DELETE FROM "+db_name+".`reglement_bon`  WHERE `Entete_mvts_Code`='"+code+"' and  Type_Mvts ='E' and Type_Bon ='charge'  and Code_FC ='"+codeColla.trim()+"' ");
        }
        catch(Exception ex){
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    /**
     * Deletes one reglement_bon row by Id_Reg and, when its document had exactly one EAT-mode
     * payment, resets that document's Timbre to 0. Returns the number of rows deleted.
     */
    @Override
    public   synchronized int Supprimer_regl_Bon(String machine,String db_name,String code) throws RemoteException {
        int rs=0;
        String code_mvt="";
        String type_mvt="";
        String type_bon="";
        int co = 0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            // Before deleting, counts the EAT-mode payments sharing document code, movement type
            // and kind with the row to remove. The aggregate has no GROUP BY, so it returns one
            // row even when nothing matches, with co = 0 and null keys.
            ResultSet rs1=st.executeQuery("select count(b.`Id_Reg`) as co,b.`Entete_mvts_Code`,b.`Type_Mvts` , b.`Type_Bon` from "+db_name+".reglement_bon as b\n"
                                                +"inner join(\n"
                                                +"SELECT `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon` ,`Id_Reg` FROM "+db_name+".`reglement_bon` WHERE `Id_Reg` ='"+code+"') as tmp\n"
                                                + "where b.`Mode_Reg` ='EAT' and b.`Entete_mvts_Code`=tmp.`Entete_mvts_Code` AND b.`Type_Mvts`= tmp.`Type_Mvts` AND b.`Type_Bon` = tmp.`Type_Bon` ");
            if(rs1.next()){
                code_mvt = rs1.getString("Entete_mvts_Code");
                type_mvt = rs1.getString("Type_Mvts");
                type_bon = rs1.getString("Type_Bon");
                co = rs1.getInt("co");
            }
            // The count and keys must be read before this delete; afterwards the row that links to
            // the document is gone.
            rs=st.executeUpdate("DELETE FROM "+db_name+".`reglement_bon` WHERE `Id_Reg`='"+code+"'");
            // The last EAT payment of the document is gone: reset its stamp
            if(rs > 0 && co == 1){
                // Example: a document with two EAT payments gives co = 2, so deleting one leaves
                // Timbre as it is; with co = 1 the stamp is set to 0.
                st.executeUpdate("UPDATE "+db_name+".`entete_mvts` SET `Timbre` = 0 where `Code` = '"+code_mvt+"' and `Type_mvt` = '"+type_mvt+"' and `Type_bon` = '"+type_bon+"'");
            }
        }
        catch(Exception ex){
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    
    
    /**
     * Deletes a standalone payment from reglement identified by Id_Reg, party code and movement
     * type.
     */
    @Override
    public   synchronized int Supprimer(String machine,String db_name,String code,String code_fc,String type_mvts) throws RemoteException {
        int rs=0;
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            st.executeUpdate("DELETE FROM "+db_name+".`reglement` "
                            + "WHERE `Id_Reg`='"+code+"'  and fc_code='"+code_fc+"'  and  `Type_mvts`  ='"+type_mvts+"'");
             }
        catch(Exception ex){
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    /**
     * Saves a standalone payment with its cheque details into reglement: inserts it when no row
     * has the same Id_Reg, Type_mvts and FC_Code, and otherwise updates that row. Returns the
     * number of rows affected, or -1 when an exception was reported.
     */
    @Override
    public   synchronized int  Insert_Reglement_E(String machine,String db_name,Reglement obj, boolean bol) throws RemoteException {
        int rs=0;
        // MAJ records in the history whether this call created (C) or modified (M) the payment.
        String MAJ ="C";
        Statement st=null;
        try{
            st=stub.getCnx2(machine).createStatement();
            // The NOT EXISTS guard on Id_Reg, Type_mvts and FC_Code turns the insert into a no-op
            // for a known key instead of a failure, and the zero count it then returns selects the
            // update path.
            rs = st.executeUpdate("INSERT INTO "+db_name+".`reglement`(`Id_Reg`,`Banques_Id_Banque`, `FC_Code`, `Montant`, `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`,`Heure`,`Type_Reg`,`code_piece`, `Banque_Client`,`Date_Echeance_Cheque` , motif ) "
                            + "SELECT * "
                            + "FROM (SELECT '"+obj.getId_reg()+"' AS a,'"+obj.getId_Bnk()+"' AS b, '"+obj.getFc_code()+"' AS c, '"+obj.getMontant_reg()+"' AS d, '"+obj.getMod_reg()+"' AS e, '"+obj.getObs()+"' AS f , '"+obj.getType_mvt()+"' AS g , "
                                + "'"+obj.getMoney()+"' AS h,'"+obj.getType_bon()+"' AS i,"+obj.getDate_reg()+" AS j,"+obj.getHeure()+" AS k , '"+obj.getType_Reg()+"' as l  , '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' as m , "
                                + "'"+help.getChaineWithoutCharSpecial(obj.getBanque_client())+"' as n , "+help.format(obj.getDate_echeance_date())+"  as x , '"+help.getChaineWithoutCharSpecial(obj.getMotif())+"' as motif  ) AS tmp "
                            + "WHERE NOT EXISTS(SELECT * FROM "+db_name+".`reglement` WHERE Id_Reg = '"+obj.getId_reg()+"'  and  `Type_mvts` ='"+obj.getType_mvt()+"' and FC_Code ='"+obj.getFc_code()+"')");
            // Nothing inserted: the payment already exists, so update it
            if(rs==0){
                MAJ = "M";
                rs = st.executeUpdate("UPDATE "+db_name+".`reglement` SET `Banques_Id_Banque`='"+obj.getId_Bnk()+"' ,`Montant`='"+obj.getMontant_reg()+"',`Mode_Reg`='"+obj.getMod_reg()+"',`OBS`='"+obj.getObs()+"',`monnaie`='"+obj.getMoney()+"',`date`="+obj.getDate_reg()+",`Heure`= "+obj.getHeure()+""
                                   + " ,Type_Reg ='"+obj.getType_Reg()+"' ,type_bon='"+obj.getType_bon()+"' , code_piece = '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' ,"
                                   +"  `Banque_Client` ='"+help.getChaineWithoutCharSpecial(obj.getBanque_client())+"',  `Date_Echeance_Cheque`  ="+obj.getDate_echeance_date()+" ,   motif = '"+help.getChaineWithoutCharSpecial(obj.getMotif())+"' "
                                   + "  WHERE `Id_Reg`='"+obj.getId_reg()+"'      and Type_mvts='"+obj.getType_mvt()+"' and FC_Code ='"+obj.getFc_code()+"'");
             }
            // bol decides whether an audit row goes to historique_reglement; when set, it is
            // written after either the insert or the update.
            if(bol){
               st.executeUpdate("INSERT INTO "+db_name+".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`,"
                               +" `machine`, `MAJ`, `date_saisi`) values   \n"
                               +"( '"+obj.getId_reg()+"','"+obj.getType_mvt()+"','"+obj.getType_bon()+"','"+obj.getFc_code()+"',"+obj.getDate_reg()+",'"+obj.getMontant_reg()+"','"+obj.getMoney()+"',"
                               +"'"+obj.getMod_reg()+"','"+obj.getId_Bnk()+"' ,\n"
                               + " '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"',  '"+obj.getType_Reg()+"', '"+obj.getUser_name()+"','"+obj.getMachine()+"','"+MAJ+"' ,"
                               +""+help.add_date_bd(obj.getDate_saisi())+" ) ");
             }
           }
        catch(Exception ex){
            rs=-1;
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return rs;
    }
    
    /**
     * Saves a standalone payment into reglement and, for the transfer modes, a second counterpart
     * payment obj1; then runs the numbering statement for Num and optionally writes history.
     * Returns the last affected row count, or -1 when an exception was reported.
     */
    @Override
    public synchronized int Insert_Reglement(String machine,String db_name, Reglement obj,
            Reglement obj1, String mod, boolean bol,Numerotation Num) throws RemoteException {

        int rs = 0;
        Statement st = null;
        String MAJ = "C";

        try {
            st = stub.getCnx2(machine).createStatement();

            // Insert-if-absent keyed by Id_Reg, Type_mvts and FC_Code; unlike Insert_Reglement_E,
            // no client bank or cheque due date is written.
            rs = st.executeUpdate("INSERT INTO " + db_name + ".`reglement`(`Id_Reg`,`Banques_Id_Banque`, "
                    + "`FC_Code`, `Montant`, `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`,`Heure`,`Type_Reg`,`code_piece` , motif ) "
                    + "SELECT * FROM "
                    + "(SELECT '" + obj.getId_reg() + "' AS a,'" + obj.getId_Bnk() + "' AS b, '" + obj.getFc_code()
                    + "' AS c, '" + obj.getMontant_reg() + "' AS d, '" + obj.getMod_reg() + "' AS e, '" + obj.getObs() + "' AS f , "
                    + "'" + obj.getType_mvt() + "' AS g , '" + obj.getMoney() + "' AS h,'" + obj.getType_bon() + "' AS i,"
                    + "" + obj.getDate_reg() + " AS j,"
                    + obj.getHeure() + " AS k , '" + obj.getType_Reg()+ "' as l  , '"
                    + help.getChaineWithoutCharSpecial(obj.getCode_piece())+ "' as m , '"+help.getChaineWithoutCharSpecial(obj.getMotif()) 
                    +"' as motif  ) AS tmp "
                    + "WHERE NOT EXISTS(SELECT * FROM " + db_name + ".`reglement` WHERE Id_Reg = '" + obj.getId_reg() + "' "
                    + " and  `Type_mvts` ='" + obj.getType_mvt() + "' and FC_Code ='" + obj.getFc_code() + "')");
            // For Versement, Virement de fonds and Transfert a second row built from obj1 is
            // inserted under the same kind of guard. rs then holds this second count, so the
            // update decision below follows the counterpart row.
            if (mod.equals("Versement") || mod.equals("Virement de fonds") || mod.equals("Transfert")) {

                rs = st.executeUpdate("INSERT INTO " + db_name + ".`reglement`(`Id_Reg`,`Banques_Id_Banque`, `FC_Code`, `Montant`,"
                        + " `Mode_Reg`, `OBS`, `Type_mvts`, `monnaie`, `type_bon`, `date`,`Heure`,`Type_Reg`,`code_piece`, motif) "
                        + "SELECT * FROM "
                        + "(SELECT '" + obj.getId_reg() + "' AS a,'" + obj1.getId_Bnk() + "' AS b, '" + obj1.getFc_code()
                        + "' AS c, '" + obj1.getMontant_reg() + "' AS d, '" + obj1.getMod_reg() + "' AS e, '" + obj1.getObs() + "' AS f , "
                        + "'" + obj1.getType_mvt() + "' AS g , '" + obj1.getMoney() + "' AS h,'" + obj1.getType_bon() + "' AS i,"
                        + obj1.getDate_reg() + " AS j," + obj1.getHeure() + " AS k , '" + obj1.getType_Reg() 
                        + "' as l  , '"+help.getChaineWithoutCharSpecial(obj1.getCode_piece())+ "' as m ,'"+help.getChaineWithoutCharSpecial(obj.getMotif()) +"' as motif  ) AS tmp "
                        + "WHERE NOT EXISTS(SELECT * FROM " + db_name + ".`reglement` WHERE Id_Reg = '" + obj1.getId_reg() + "' "
                        + " and  `Type_mvts` ='" + obj1.getType_mvt() + "' and FC_Code ='" + obj1.getFc_code() + "')");

            }


            // The numbering statement built from Num runs on every call, whether the payment was
            // new or already existed.
            st.executeUpdate(new NumerotationAutomatique().getRequete_update(machine,db_name, Num));

            /*Mise a jour des reglement du bons */
            if (rs == 0) {

                // Reaching here means the last insert added nothing, so the stored row is
                // rewritten and the history will record M.
                MAJ = "M";
                System.out.println("UPDATE " + db_name + ".`reglement` SET `Banques_Id_Banque`='" + obj.getId_Bnk() + "' "
                        + ",`Montant`='" + obj.getMontant_reg() + "',`Mode_Reg`='" + obj.getMod_reg() + "',`OBS`='" + obj.getObs() + "',`monnaie`='" + obj.getMoney() + "'"
                        + ",`date`=" + obj.getDate_reg() + ",`Heure`= " + obj.getHeure() + " ,Type_Reg ='" + obj.getType_Reg() + "' "
                        + ",type_bon='" + obj.getType_bon() + "' , code_piece = '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' ,  motif ='"+ help.getChaineWithoutCharSpecial(obj.getMotif()) 
                        + "'    WHERE `Id_Reg`='" + obj.getId_reg() + "'  "
                        + "    and Type_mvts='" + obj.getType_mvt() + "' and FC_Code ='" + obj.getFc_code() + "'");

                rs = st.executeUpdate("UPDATE " + db_name + ".`reglement` SET `Banques_Id_Banque`='" + obj.getId_Bnk() + "' "
                        + ",`Montant`='" + obj.getMontant_reg() + "',`Mode_Reg`='" + obj.getMod_reg() + "',`OBS`='" + obj.getObs() + "',`monnaie`='" + obj.getMoney() + "'"
                        + ",`date`=" + obj.getDate_reg() + ",`Heure`= " + obj.getHeure() + " ,Type_Reg ='" + obj.getType_Reg() + "' "
                        + ",type_bon='" + obj.getType_bon() + "' , code_piece = '"+help.getChaineWithoutCharSpecial(obj.getCode_piece())+"' ,  motif ='"+help.getChaineWithoutCharSpecial(obj.getMotif()) + "'    WHERE `Id_Reg`='" + obj.getId_reg() + "'  "
                        + "    and Type_mvts='" + obj.getType_mvt() + "' and FC_Code ='" + obj.getFc_code() + "'");

                // For the transfer modes the counterpart row is rewritten too, keyed by obj1's
                // Id_Reg, movement type and party.
                if (mod.equals("Versement") || mod.equals("Virement de fonds") || mod.equals("Transfert")) {
                    rs = st.executeUpdate("UPDATE " + db_name + ".`reglement` SET `Banques_Id_Banque`='" + obj1.getId_Bnk() + "' "
                            + ",`Montant`='" + obj1.getMontant_reg() + "',`Mode_Reg`='" + obj1.getMod_reg() + "',`OBS`='" + obj1.getObs() + "',`monnaie`='" + obj1.getMoney() + "'"
                            + ",`date`=" + obj1.getDate_reg() + ",`Heure`= " + obj1.getHeure() + " ,Type_Reg ='" + obj1.getType_Reg() + "' "
                            + ",type_bon='" + obj1.getType_bon() + "' , code_piece = '"+help.getChaineWithoutCharSpecial(obj1.getCode_piece()) +"' ,  motif ='"+help.getChaineWithoutCharSpecial(obj.getMotif())+ "'    WHERE `Id_Reg`='" + obj1.getId_reg() + "'  "
                            + "    and Type_mvts='" + obj1.getType_mvt() + "' and FC_Code ='" + obj1.getFc_code() + "'");

                }
            }

            // With bol set, one history row per saved payment is written, two for the transfer
            // modes, each carrying the same C or M flag.
            if (bol) {
                st.executeUpdate("INSERT INTO " + db_name + ".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) values   \n"
                        + "( '" + obj.getId_reg() + "','" + obj.getType_mvt() + "','" + obj.getType_bon() + "','" + obj.getFc_code() + "'," + obj.getDate_reg() + ",'" + obj.getMontant_reg() + "'"
                        + ",'" + obj.getMoney() + "','" + obj.getMod_reg() + "','" + obj.getId_Bnk() + "' ,\n '" + help.getChaineWithoutCharSpecial(obj.getCode_piece()) + "',  '" + obj.getType_Reg() + "', '" + obj.getUser_name() + "'"
                        + ",'" + obj.getMachine() + "','" + MAJ + "' ," + help.add_date_bd(obj.getDate_saisi()) + " ) ");

                if (mod.equals("Versement") || mod.equals("Virement de fonds") || mod.equals("Transfert")) {

                    st.executeUpdate("INSERT INTO " + db_name + ".`historique_reglement`(`code_mvt`, `type_mvt`, `type_bon`, `code_FC`, `Date`, `montant`, `monnaie`, `mode_regl`, `banque`, `code_piece`, `type_regle`, `user_name`, `machine`, `MAJ`, `date_saisi`) values   \n"
                            + "( '" + obj1.getId_reg() + "','" + obj1.getType_mvt() + "','" + obj1.getType_bon() + "','" + obj1.getFc_code() + "'," + obj1.getDate_reg() + ",'" + obj1.getMontant_reg() + "'"
                            + ",'" + obj1.getMoney() + "','" + obj1.getMod_reg() + "','" + obj1.getId_Bnk() + "' ,\n '" + help.getChaineWithoutCharSpecial(obj1.getCode_piece()) + "',  '" + obj1.getType_Reg() + "', '" + obj1.getUser_name() + "'"
                            + ",'" + obj1.getMachine() + "','" + MAJ + "' ," + help.add_date_bd(obj1.getDate_saisi()) + " ) ");
                }
            }

        } catch (Exception ex) {
            rs = -1;
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }

        }

        return rs;
    }

    /**
     * Runs caller-built SQL and maps each row to a Reglement. The query must return Id_Reg,
     * code_piece, Banques_Id_Banque, Mode_Reg, monnaie, montant, OBS, date and motif; a missing
     * column raises an error that is reported, and the rows read until then are returned.
     */
    @Override
    public synchronized List<Reglement> getReglement(String machine,String req) throws RemoteException {
       Statement st = null;
        Reglement reg = null;
        List<Reglement> lis = new ArrayList<>();

        try {

            st = stub.getCnx2(machine).createStatement();

            ResultSet res = st.executeQuery(req);

            while (res.next()) {
             reg = new Reglement();
             reg.setId_reg(res.getString("Id_Reg"));
             reg.setCode_piece(help.getChaineWithCharSpecial(res.getString("code_piece")));
             reg.setId_Bnk(res.getString("Banques_Id_Banque"));
             reg.setMod_reg(res.getString("Mode_Reg"));
             reg.setMoney(res.getDouble("monnaie"));
             reg.setMontant_reg(res.getDouble("montant"));
             reg.setCode_piece(res.getString("code_piece"));
             reg.setObs(help.getChaineWithCharSpecial(res.getString("OBS")));
             reg.setDate_reg(res.getString("date"));
             reg.setMotif(help.getChaineWithCharSpecial(res.getString("motif")));  
             lis.add(reg);
            }


        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return lis;
    }

    /**
     * Lists the payments of one document, identified by code, movement type, kind and party, with
     * the party's name taken from client for type S or fournisseur for type E.
     */
    @Override
    public synchronized List<Reglement> getList_Reglements(String machine,String db_name, String code_F, String TYpe_Mvt, String Type_Bon, String code_FC) throws Exception {
        Statement st = null;
        String left = "";
        Reglement reg = null;
        List<Reglement> lis = new ArrayList<>();

        try {

            st = stub.getCnx2(machine).createStatement();
            
            // The join target depends on the movement type; the name is later read from the joined
            // table's Raison column.
            if (TYpe_Mvt.equals("S")) {
                left = " left outer join " + db_name + ".client as b on a.code_fc = b.client_code  ";
            } else if (TYpe_Mvt.equals("E")) {
                left = " left outer join " + db_name + ".fournisseur as b on a.code_fc = b.code ";
            }

            ResultSet res = st.executeQuery("SELECT * FROM " + db_name + ". `reglement_bon` as a  " + left + "WHERE a.`Entete_mvts_Code`= '" + code_F + "'"
                    + "and a.`Type_Mvts`= '" + TYpe_Mvt + "'and a.`Type_Bon`= '" + Type_Bon + "'    and a.`Code_FC`='" + code_FC + "'");

            while (res.next()) {
                reg = new Reglement();
                reg.setIdReglementGlobale(res.getLong("idReglementGlobale"));
                reg.setMontant_reg(res.getDouble("Montant_Reg"));
                reg.setId_reg(res.getString("Id_Reg"));
                reg.setCode_piece(help.getChaineWithCharSpecial(res.getString("code_piece")));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque"));
                reg.setMoney(res.getDouble("monnaie"));
                reg.setDate_reg(res.getString("date"));
                reg.setHeure(res.getString("Heure"));
                reg.setDate_echeance_date(res.getString("Date_Echeance_Cheque"));
                reg.setBanque_client(res.getString("Banque_Client"));
                // Fc_code carries the party code and its name separated by two spaces, ready for
                // display.
                reg.setFc_code(res.getString("Code_FC") + "  " + res.getString("Raison"));

                lis.add(reg);

            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return lis;
    }



    /**
     * Runs caller-built SQL and returns the montant column of the last row, or 0 when there is no
     * row or the query fails.
     */
    @Override
    public synchronized double getMontant_TTC(String machine,String req) throws RemoteException {
        Statement st = null;
        ResultSet res = null;
        double montant = 0;

        try {

            st = stub.getCnx2(machine).createStatement();
            res = st.executeQuery(req);

            while (res.next()) {
                montant = res.getDouble("montant");
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return montant;
    }

    /**
     * Loads one standalone payment by Id_Reg, party code and movement type; returns null when none
     * matches, and the values of the last row when several do.
     */
    @Override
    public synchronized Reglement getAvance(String machine,String db_name, String code, String Code_fC, String type_mvts) throws RemoteException {
        Statement st = null;
        ResultSet res = null;
        Reglement detail = null;

        try {

            st = stub.getCnx2(machine).createStatement();
            res = st.executeQuery("SELECT * FROM " + db_name + ".`reglement` WHERE `Id_Reg`='" + code + "' and  `FC_Code`  ='" + Code_fC + "'   "
                    + "and  `Type_mvts`  ='" + type_mvts + "'");

            while (res.next()) {
                detail = new Reglement();

                detail.setMod_reg(res.getString("Mode_Reg"));
                detail.setId_Bnk(res.getString("Banques_Id_Banque"));
                detail.setMoney(res.getDouble("monnaie"));
                detail.setObs(res.getString("OBS"));
                detail.setType(res.getString("Type_Reg"));
                // Id_Reg is exposed as Code_facture, the same place getList_Avance and getlist put
                // it for advances.
                detail.setCode_facture(res.getString("Id_Reg"));
                detail.setFc_code(res.getString("FC_Code"));
                detail.setMontant_reg(res.getDouble("Montant"));
                detail.setType_mvt(res.getString("Type_mvts"));
                detail.setType_bon(res.getString("type_bon"));
                detail.setDate_reg("" + res.getDate("date"));
                detail.setHeure(res.getString("Heure"));
                detail.setCode_piece(res.getString("code_piece"));
                detail.setBanque_client(help.getChaineWithCharSpecial(res.getString("Banque_Client")));
                detail.setDate_echeance_date(help.format_bd("" + res.getDate("Date_Echeance_Cheque")));
                detail.setMotif(help.getChaineWithCharSpecial(res.getString("motif"))); 
                
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return detail;
    }

    /**
     * Wraps a schema name in backticks for MySQL and doubles any backtick inside so the name stays
     * one identifier: a`b becomes `a``b`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Lists a party's advances from reglement for type_bon Tout (kinds F and BL), F or BL, ordered
     * by Id_Reg read as an unsigned number so that 10 comes after 9 rather than after 1.
     */
    @Override
    public synchronized List<Reglement> getList_Avance(String machine, String db_name, String code_FC, String type_mouv, String type_bon) throws RemoteException {
        List<Reglement> list = new ArrayList<>();
        PreparedStatement st = null;
        ResultSet rs5;
        try {
            String req = "";
            if (type_bon.equals("Tout")) {
                req = "SELECT b.Id_Reg ,b.Montant as somme,b.date, b.type_bon,"
                        + "b.`Banques_Id_Banque`,b.`Mode_Reg`,b.`Heure` FROM " + quoteIdentifier(db_name) + ".reglement as b "
                        + "where ( b.FC_Code=? and b.Type_mvts=? and ( b.type_bon='F' OR "
                        + " b.type_bon='BL') ) ORDER BY   cast(b.Id_Reg as UNSIGNED )ASC";
            } else if (type_bon.equals("F")) {
                req = "SELECT b.Id_Reg,b.Montant as somme,b.date, b.type_bon ,"
                        + "b.`Banques_Id_Banque`,b.`Mode_Reg`,b.`Heure` FROM " + quoteIdentifier(db_name) + ".reglement as b "
                        + "where  b.FC_Code=? and b.Type_mvts=?"
                        + " and  b.type_bon='F' ORDER BY   cast(b.Id_Reg as UNSIGNED) ASC ";

            } else if (type_bon.equals("BL")) {
                req = "SELECT b.Id_Reg ,b.Montant as somme,b.date, b.type_bon ,"
                        + "b.`Banques_Id_Banque`,b.`Mode_Reg`,b.`Heure` FROM " + quoteIdentifier(db_name) + ".reglement as b "
                        + "where  b.FC_Code=? and b.Type_mvts=?"
                        + " and  b.type_bon='BL' ORDER BY  cast(b.Id_Reg as UNSIGNED) ASC";

            }
            // Every variant has the same two placeholders: party code, then movement type.
            st = stub.getCnx2(machine).prepareStatement(req);
            st.setString(1, code_FC);
            st.setString(2, type_mouv);
            rs5 = st.executeQuery();
            while (rs5.next()) {
                Reglement obj2 = new Reglement();
                obj2.setCode_facture(rs5.getString("Id_Reg"));
                // The document kind is stored in both Type and Type_bon of the returned object.
                obj2.setType(rs5.getString("type_bon"));
                obj2.setDate_reg(rs5.getDate("date") + "");
                obj2.setMontant_reg(rs5.getDouble("somme"));
                obj2.setHeure((rs5.getString("Heure")));
                obj2.setMod_reg((rs5.getString("Mode_Reg")));
                obj2.setType_bon(rs5.getString("type_bon"));
                list.add(obj2);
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
        return list;
    }

    /**
     * Returns the highest numeric Id_Reg among the party's advances (Type_Reg = Avance) as text,
     * or 0 when the result reads as blank or the query fails.
     */
    @Override
    public synchronized String get_Max_Code_Avance(String machine, String db_name, String code_FC, String type_mouv) throws RemoteException {
        ResultSet set = null;
        String max = "0";
        PreparedStatement st = null;
        try {
            // Casting to UNSIGNED compares ids as numbers, so 10 beats 9; compared as text, 9
            // would win.
            st = stub.getCnx2(machine).prepareStatement("SELECT max(cast(`Id_Reg` as UNSIGNED)) as max  FROM " + quoteIdentifier(db_name) + ".`reglement` WHERE "
                    + "`FC_Code`=? and `Type_mvts`=? and Type_Reg='Avance'");
            st.setString(1, code_FC);
            st.setString(2, type_mouv);
            set = st.executeQuery();
            if (set.next()) {
                if (help.getString(set.getString("max")).trim().equals("")) {
                    max = "0";
                } else {
                    max = set.getString("max");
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
        return max;
    }

    /**
     * Works like the join form of getAnSold, and also joins the party table to return a linked
     * code and name: for sales types the client's code_f, for purchase types the client_code of
     * the client whose code_f points at the supplier.
     */
    public synchronized Entete_Achat_vente getAnSold_r(String machine, String BD, String Type_m, String code_fc, String date1) throws RemoteException {
        Entete_Achat_vente obj1 = new Entete_Achat_vente();
        ResultSet rs, rss;
        String req, req_An_Solde, select, from, left_outer = "";
        req_An_Solde = req = select = from = "";
        PreparedStatement st = null;
        PreparedStatement st_An_Solde = null;
        try {

            if (Type_m.equals("S") || Type_m.equals("V")) {
                // vente
                req_An_Solde = "select c.`An_Solde_Bl` as An_Solde_Bl ,c.`An_Solde_F` as  An_Solde_F \n"
                    + "from " + quoteIdentifier(BD) + ". `client`  as c \n"
                    + "where `Client_Code`=?   ";
                select = "   code_f   as code , c.`Raison`  as raison ,c.`An_Solde_Bl` as An_Solde_Bl ,c.`An_Solde_F` as  An_Solde_F ,";
                from = "left outer join " + quoteIdentifier(BD) + ". `client`  as c  on a.code_fc=c.client_code ";
            } else if (Type_m.equals("E") || Type_m.equals("A")) {
                // Achat
                req_An_Solde = "SELECT `An_Solde_Bl`, `An_Solde_F` FROM " + quoteIdentifier(BD) + ".`fournisseur` WHERE `Code` = ?";
                from = "left outer join " + quoteIdentifier(BD) + ". `fournisseur`  as f   on a.code_fc= f.code  ";
                select = "  client_code as code ,  f.`Raison`  as raison ,f.`An_Solde_Bl` as An_Solde_Bl ,f.`An_Solde_F` as  An_Solde_F , ";
                left_outer = "   left outer join " + quoteIdentifier(BD) + " .client  as c on  f.code=  c.code_f ";

            }
            // Opening balances come from a separate statement so they are known before the
            // movement totals are added to them.
            if (!req_An_Solde.trim().equals("")) {
                st_An_Solde = stub.getCnx2(machine).prepareStatement(req_An_Solde);
                st_An_Solde.setString(1, code_fc);
                rss = st_An_Solde.executeQuery();
                if (rss.next()) {
                    obj1.setA_solde_F(rss.getDouble("An_Solde_F"));
                    obj1.setA_solde_BL(rss.getDouble("An_Solde_Bl"));
                }
            }
            String date_1 = "";
            if (!date1.equals("")) {
                date_1 = " date < " + date1 + "  and ";
            }
            // Placeholders: party code and movement type inside the payment subquery, then the
            // same pair in the outer WHERE.
            req = "select "
                    + select
                    + "    sum(if(a.`Type_Bon`='F'   ,`ttc`,0) -  if(a.`Type_Bon`='FA'  ,`ttc`,0)) -sum(ifnull(tmp.some_F,0))  as somme_F,"
                    + "sum(if(a.`Type_Bon`='BL'   ,`ttc`,0) -  if(a.`Type_Bon`='BA'  ,`ttc`,0)) -sum(ifnull(tmp.some_BL,0)) as somme_BL \n"
                    + "from " + quoteIdentifier(BD) + ".`entete_mvts` as a  left outer join (SELECT  Entete_mvts_Code ,Type_Mvts,type_bon, "
                    + "sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)) as some_F,"
                    + "sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)) as some_BL\n"
                    + "FROM " + quoteIdentifier(BD) + ".`reglement_bon` \n"
                    + "where " + date_1 + "   `Code_FC`=? and `Type_Mvts`=?   \n"
                    + "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`) as tmp \n"
                    + "  on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n"
                    + from
                    + left_outer
                    + "where  " + date_1 + "   `Code_FC`=? and `Type_Mvt`=? ";
            if (!req.trim().equals("")) {
                st = stub.getCnx2(machine).prepareStatement(req);
                st.setString(1, code_fc);
                st.setString(2, Type_m);
                st.setString(3, code_fc);
                st.setString(4, Type_m);
                rs = st.executeQuery();

                if (rs.next()) {
                    obj1.setCode(rs.getString("Code"));
                    obj1.setDesignation(help.getChaineWithCharSpecial(rs.getString("Raison")));
                    obj1.setA_solde_F(rs.getDouble("somme_f") + obj1.getA_solde_F());
                    obj1.setA_solde_BL(rs.getDouble("somme_bl") + obj1.getA_solde_BL());

                }
                if (obj1 != null) {
                    // Advances before date1 are subtracted last, as in getAnSold.
                    obj1.setA_solde_F(obj1.getA_solde_F() - Get_Somme_Avance(machine, BD, code_fc, Type_m, "F", date1, "",false));
                    obj1.setA_solde_BL(obj1.getA_solde_BL() - Get_Somme_Avance(machine, BD, code_fc, Type_m, "BL", date1, "",false));
                }
            }

        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st_An_Solde != null) {
                try {
                    st_An_Solde.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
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

    /**
     * Builds a party's statement header: opening balance from getAnSold, advances in the range,
     * and document and payment totals per kind, keeping only the side asked for by type_bon (Tout,
     * F or BL). Values other than the schema name and dates are bound through params, filled in
     * placeholder order.
     */
    @Override
    public synchronized Entete_Achat_vente Get_situation(String machine, String db_name, String code_FC, String type_mouv, String type_bon, String date1, String date2, String mag, boolean isDate_Bon_Reglement) throws RemoteException {
        Entete_Achat_vente obj1 = new Entete_Achat_vente();
        ResultSet rs2;
        String req = "";
        PreparedStatement st = null;
        try {
            List<String> params = new ArrayList<>();

            if (type_mouv.equals("V")) {
                // Sales are stored under movement type S, so V is mapped to S before any query
                // runs.
                type_mouv = "S";
            }
            obj1 = getAnSold(machine, db_name, type_mouv, code_FC, date1,isDate_Bon_Reglement);

            // Advances are summed over the requested range and stored apart from the balance,
            // which getAnSold has already reduced by the advances before date1.
            obj1.setAvance_F(Get_Somme_Avance(machine, db_name, code_FC, type_mouv, "F", date1, date2,false));
            obj1.setAvance_BL(Get_Somme_Avance(machine, db_name, code_FC, type_mouv, "BL", date1, date2,false));

            if (type_mouv.equals("V")) {
                type_mouv = "S";
            }

            // With isDate_Bon_Reglement document totals and payment totals are computed
            // independently, each filtered on its own date, and added up in one outer row.
            if (isDate_Bon_Reglement) {
                String date = "";

                if (!date2.equals("")) {
                    if (!date1.equals("")) {
                        date = "and Date between " + date1 + " and " + date2 + " ";
                    } else {
                        date = "and Date <=" + date2 + " ";
                    }
                } else if (!date1.equals("")) {
                    date = "and Date >=" + date1 + " ";
                }

                // params mirror the placeholders: movement type and party for documents, the store
                // when one is chosen, then movement type and party for payments. The store filter
                // applies to documents only.
                String maga = "";
                params.add(type_mouv);
                params.add(code_FC);
                if (!mag.trim().equals("Tous")) {
                    maga += "and magasin_code = ?";
                    params.add(mag);
                }
                params.add(type_mouv);
                params.add(code_FC);
                req = "select lib, sum(facture)  as facture  , sum(fa) as fa  , sum(bl) as bl , sum(ba)  as ba , sum(reg_facture) as reg_facture , sum(reg_FA)  as reg_FA , sum(reg_BL)  as reg_BL , sum(reg_BA) as reg_BA from (SELECT \n"
                        + "round(sum(if((b.`Type_bon`='F')  ,b.`TTC`,0)),2) as facture ,\n"
                        + "round(sum(if((b.`Type_bon`='FA')  ,b.`TTC`,0)),2) as FA ,\n"
                        + "round(sum(if((b.`Type_bon`='BL') ,b.`TTC`,0)),2) as BL ,\n"
                        + "round(sum(if((b.`Type_bon`='BA'),b.`TTC`,0)),2) as BA ,\n"
                        + " Libelle_Client as lib  ,\n"
                        + " 0 as reg_facture  ,\n"
                        + " 0 as reg_FA , \n"
                        + " 0 as reg_BL , \n"
                        + " 0 as reg_BA  FROM " + quoteIdentifier(db_name) + ".entete_mvts as b \n"
                        + " where (b.Type_mvt=? and b.Code_FC=?) " + date + " " + maga
                        + " \n"
                        + " union all\n"
                        + " (SELECT   0 as facture ,\n"
                        + "0 as FA ,\n"
                        + "0 as BL ,\n"
                        + "0 as BA ,\n"
                        + " '' as lib ,\n"
                        + " round(sum(if((a.Type_Bon='F')  ,a.`Montant_Reg`,0)),2) as reg_facture ,round(sum(if((a.Type_Bon='FA')  ,a.`Montant_Reg`,0)),2) as reg_FA ,round(sum(if((a.`Type_Bon`='BL'),a.`Montant_Reg`,0)),2) as reg_BL ,round(sum(if((a.`Type_Bon`='BA')  ,a.`Montant_Reg`,0)),2) as reg_BA   \n"
                        + " from " + quoteIdentifier(db_name) + ".reglement_bon as a where (a.Type_Mvts=? and a.Code_FC=?) " + date + "  \n"
                        + "  )) as tmp  ";

            } else {
                // Otherwise payments are first grouped per document and kind within the date
                // range, then left-joined onto the documents, so only payments of documents in the
                // outer selection count.
                req = "SELECT  a.entete_mvts_code , a.type_bon ,  round(sum(if((a.Type_Bon='F')  ,a.`Montant_Reg`,0)),2) as reg_facture ,round(sum(if((a.Type_Bon='FA')  ,a.`Montant_Reg`,0)),2) as reg_FA ,round(sum(if((a.`Type_Bon`='BL'),a.`Montant_Reg`,0)),2) as reg_BL ,round(sum(if((a.`Type_Bon`='BA')  ,a.`Montant_Reg`,0)),2) as reg_BA   "
                        + "from " + quoteIdentifier(db_name) + ".reglement_bon as a "
                        + "where (a.Type_Mvts=? and a.Code_FC=?) ";
                params.add(type_mouv);
                params.add(code_FC);

                if (!date2.equals("")) {
                    if (!date1.equals("")) {
                        req += "and Date between " + date1 + " and " + date2 + " ";
                    } else {
                        req += "and Date <=" + date2 + " ";
                    }
                } else if (!date1.equals("")) {
                    req += "and Date >=" + date1 + " ";
                }

                req += " group by  a.entete_mvts_code , a.type_bon ";
                // the payments per document are joined onto the documents themselves
                req = "SELECT  round(sum(if((b.`Type_bon`='F')  ,b.`TTC`,0)),2) as facture ,round(sum(if((b.`Type_bon`='FA')  ,b.`TTC`,0)),2) as FA ,round(sum(if((b.`Type_bon`='BL') ,b.`TTC`,0)),2) as BL ,round(sum(if((b.`Type_bon`='BA'),b.`TTC`,0)),2) as BA , Libelle_Client as lib  ,  sum(ifnull(reg_facture , 0)) as reg_facture  ,sum(ifnull(reg_FA, 0)) as reg_FA ,  sum(ifnull(reg_BL,0)) as reg_BL , sum(ifnull(reg_BA , 0)) as reg_BA  "
                        + "FROM " + quoteIdentifier(db_name) + ".entete_mvts as b  left outer join (" + req + ") as a on a. entete_mvts_code = b.code and a.type_bon = b.type_bon    "
                        + "where (b.Type_mvt=? and b.Code_FC=?)  ";
                // The outer placeholders follow the inner ones in the text, so movement type and
                // party are added again after those of the subquery.
                params.add(type_mouv);
                params.add(code_FC);
                if (!date2.equals("")) {
                    if (!date1.equals("")) {
                        req += "and b.Date between " + date1 + " and " + date2 + " ";
                    } else {
                        req += "and b.Date <=" + date2 + " ";
                    }
                } else if (!date1.equals("")) {

                    req += "and Date >=" + date1 + " ";

                }
                if (!mag.trim().equals("Tous")) {
                    req += "and magasin_code = ?";
                    params.add(mag);
                }
            }
            st = stub.getCnx2(machine).prepareStatement(req);
            for (int i = 0; i < params.size(); i++) {
                st.setString(i + 1, params.get(i));
            }
            rs2 = st.executeQuery();

            // The name from the documents is used only when getAnSold found none.
            if (rs2.next()) {
                if (help.getString(obj1.getDesignation()).equalsIgnoreCase("")) {
                    obj1.setDesignation(rs2.getString("lib"));
                }
                // Tout copies every total; F and BL copy their own side and zero the other. Any
                // other type_bon leaves the totals at their defaults.
                if (type_bon.equals("Tout")) {
                    obj1.setFacture(rs2.getDouble("facture"));
                    obj1.setAvoir_facture_F(rs2.getDouble("FA"));

                    obj1.setBL(rs2.getDouble("BL"));
                    obj1.setAvoir_facture_BL(rs2.getDouble("BA"));

                    obj1.setRegl_facture_F(rs2.getDouble("reg_facture"));
                    obj1.setRegle_avoir_F(rs2.getDouble("reg_FA"));

                    obj1.setRegl_facture_BL(rs2.getDouble("reg_BL"));
                    obj1.setRegle_avoir_BL(rs2.getDouble("reg_BA"));
                }

                if (type_bon.equals("F")) {
                    obj1.setFacture(rs2.getDouble("facture"));
                    obj1.setAvoir_facture_F(rs2.getDouble("FA"));

                    obj1.setBL(0);
                    obj1.setAvoir_facture_BL(0);

                    obj1.setRegl_facture_F(rs2.getDouble("reg_facture"));
                    obj1.setRegle_avoir_F(rs2.getDouble("reg_FA"));

                    obj1.setRegl_facture_BL(0);
                    obj1.setRegle_avoir_BL(0);
                }

                if (type_bon.equals("BL")) {
                    obj1.setBL(rs2.getDouble("BL"));
                    obj1.setAvoir_facture_BL(rs2.getDouble("BA"));

                    obj1.setFacture(0);
                    obj1.setAvoir_facture_F(0);

                    obj1.setRegl_facture_BL(rs2.getDouble("reg_BL"));
                    obj1.setRegle_avoir_BL(rs2.getDouble("reg_BA"));

                    obj1.setRegl_facture_F(0);
                    obj1.setRegle_avoir_F(0);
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

    // date as written by the client, without surrounding SQL quotes
    private static String date_Param(String date) {
        // Strips one pair of matching single or double quotes so a date written as a SQL literal
        // can be bound as a parameter: 'X' becomes X, while a lone quote or mismatched quotes are
        // kept as given.
        String d = date.trim();
        if (d.length() >= 2 && ((d.startsWith("'") && d.endsWith("'")) || (d.startsWith("\"") && d.endsWith("\""))))
            d = d.substring(1, d.length() - 1);
        return d;
    }

    /// liste detail achat_Vente 
     
    @Override
    public synchronized Achat_Vente Get_List_Detail(String machine ,String db_name , String code_FC, String type_mouv,  String type_bon,  String date1, 
               String date2)throws java.rmi.RemoteException{
        
       // Lists a party's documents with their product lines, plus advances, for a detailed
       // statement. The SQL returns one row per document and product, and the loop folds
       // consecutive rows of the same document into one Detail_Achat_Vente holding its
       // Detail_mouvement lines.
       Achat_Vente obj =  new Achat_Vente() ;
       new Entete_Achat_vente() ;
       
       List<Detail_Achat_Vente> list  = new ArrayList<>();
       String req = "";
       PreparedStatement st = null ;
       try {
           
           // values bound to the "?" placeholders, in query order
           List<String> params = new ArrayList<>();
           
           // req1 is the SELECT with its WHERE, which can still take date conditions; req2 is the
           // GROUP BY appended after them.
           String req1 ="";
           String req2="";
            if(type_bon.equals("Tout")){
           
            // Per product line: quantity summed, price averaged by quantity (the summed price when
            // quantities total 0), value negated for FA and BA, and value with tax as quantity
            // times prix_ttc. Example: 2 units at 10 and 3 at 20 give qte 5 and prix (20 + 60) / 5
            // = 16.
            req1 +=" SELECT b.`Code` as code ,if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme,b.`Date` as date , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`Total`, b.`Total` )as T_HT , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` )as TTC   ,b.`Type_bon` as type, 'bon' as bon , d.produit_code as produit, sum(d.quantite) as qte ,if(sum(d.quantite) != 0,sum( d.quantite*d.prix )/sum(d.quantite),sum(d.prix)) as prix  , sum(if(  d.`Type_bon` ='FA' or  d.Type_bon='BA',-d.valeur,d.valeur) ) as val , sum(( d.Quantite * d.prix_ttc ))as val_TTC  , d.t_tva as t_tva , p.Libelle as libelle  , p.Description as Description  FROM "+db_name+".entete_mvts as b " +
                     " left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code " +
                       "   inner join "+db_name+".detail_mvts   as d  on d.Type_mvt= b.Type_mvt and b.Type_bon=d.Type_Bon and b.Code=d.Entete_mvts_Code " +
                     " " +
                     " left outer join "+db_name+".produit   as p  on d.produit_code = p.code " +
                     " where ( b.Code_FC=? and b.Type_mvt=? and (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  ) )" ;
            params.add(code_FC);
            params.add(type_mouv);
            
          req2 = " group by b.`Code`  ,b.Type_mvt,\n b.Type_Bon , produit_code";
           
           // Dates are bound as parameters, so date_Param first removes the quotes callers put
           // around literals. Only date2 starts a filter; date1 alone is ignored.
           if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req1+="and b.Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req1+="and b.Date <= ? " ; params.add(date_Param(date2)); }
            }
           
            else if(type_bon.equals("F")) {
            // The F variant also admits FST documents and negates only FA.
            req1 += " SELECT if( b.Type_bon='FA', -sum(a.`Montant_Reg`), sum(a.`Montant_Reg`)  )as somme,b.`Code` as code ,b.`Date`,  if( b.`Type_bon` ='FA',- b.`Total`, b.`Total` )as T_HT ,if(b.Type_bon='FA',-b.`TTC`,b.`TTC`) as TTC, b.`Type_bon`  as type, 'bon' as bon  , d.produit_code as produit,  sum(d.quantite) as qte  , if(sum(d.quantite) != 0,sum( d.quantite*d.prix )/sum(d.quantite),sum(d.prix)) as prix  ,  sum(if(  d.`Type_bon` ='FA',-d.valeur,d.valeur)) as val  ,  sum(( d.Quantite * d.prix_ttc ))as val_TTC   , d.t_tva as t_tva, p.Libelle as libelle  , p.Description as Description FROM "+db_name+".entete_mvts as b " +
                      " left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code " +
                       "   inner join "+db_name+".detail_mvts   as d  on d.Type_mvt= b.Type_mvt and b.Type_bon=d.Type_Bon and b.Code=d.Entete_mvts_Code " +
                     " " +
                      " left outer join "+db_name+".produit   as p  on d.produit_code = p.code " +
                      " where ( b.Code_FC=? and b.Type_mvt=? and ( b.Type_bon='F' OR b.Type_bon='FST' or b.Type_bon='FA' ) ) " ;
            params.add(code_FC);
            params.add(type_mouv);
            
          req2 = "group by b.`Code`  ,b.Type_mvt,\n b.Type_Bon , produit_code";
          
          if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req1+="and b.Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req1+="and b.Date <= ? " ; params.add(date_Param(date2)); }
          
           }
           
           else if( type_bon.equals("BL")){
            req1 +="SELECT if( b.Type_bon='BA',-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`)   )as somme,b.`Code` as code ,b.`Date`,  if(  b.Type_bon='BA',- b.`Total`, b.`Total` )as T_HT  ,if(b.Type_bon='BA',-b.`TTC`,b.`TTC`) as TTC,  b.`Type_bon`  as type,'bon' as bon , d.produit_code as produit , sum(d.quantite) as qte  ,  if(sum(d.quantite) != 0,sum( d.quantite*d.prix )/sum(d.quantite),sum(d.prix)) as prix ,  sum(if(   d.Type_bon='BA',-d.valeur,d.valeur)) as val ,  sum(( d.Quantite * d.prix_ttc ))as val_TTC  , d.t_tva as t_tva, p.Libelle as libelle   , p.Description as Description FROM "+db_name+".entete_mvts as b " +
                    "left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code " +
                     "   inner join "+db_name+".detail_mvts   as d  on d.Type_mvt= b.Type_mvt and b.Type_bon=d.Type_Bon and b.Code=d.Entete_mvts_Code " +
                     " " +
                     " left outer join "+db_name+".produit   as p  on d.produit_code = p.code where ( b.Code_FC=? and b.Type_mvt=? and (b.Type_bon='BL'  or b.Type_bon='BA' ) ) " ;
            params.add(code_FC);
            params.add(type_mouv);
           
              req2 = "group by b.`Code`  ,b.Type_mvt,\n b.Type_Bon , produit_code ";
              
              if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req1+="and b.Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req1+="and b.Date <= ? " ; params.add(date_Param(date2)); }
              
           }
           
           
          
     // The advance branch fills every product column with 0 or empty text so its columns line up
     // with the document branch; its type reads avance followed by the kind, which keeps each
     // advance its own group.
     req = req1+req2 ;
     req+=
            " union all \n SELECT b.Id_Reg as code , b.Montant as somme,b.date as date , 0 as t_ht ,0 as TTC, concat('avance ', b.type_bon)  as type ,\n 'avance' as bon  ,  '' as produit, 0 as qte, 0 as prix, 0 as val, 0 as val_ttc, 0 as t_tva, '' as libelle  ,  '' as Description   \n" +
"FROM "+db_name+".reglement as b  \n" +
"where ( b.FC_Code=? and b.Type_mvts=? and (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  ) )   " ;
     params.add(code_FC);
     params.add(type_mouv);
     
              if(!date2.equals(""))
                   if(!date1.equals("")) {
                   req+="and Date between ? and ? " ;
                   params.add(date_Param(date1));
                   params.add(date_Param(date2));
                   }
                   else { req+="and Date <= ? " ; params.add(date_Param(date2)); }

           
           
         // Ordering by date, type and code keeps all product rows of one document next to each
         // other, which the grouping loop below depends on.
         req+=" order by date ASC , type DESC, code ASC  ";
           
          
               System.out.println(req+"\n\n\n");                                                     
           st = stub.getCnx2(machine).prepareStatement(req) ;
           // Values are bound in the order they were added, which is the order of the placeholders
           // in the text.
           for (int i = 0; i < params.size(); i++) {
               st.setString(i + 1, params.get(i));
           }
           ResultSet rs3 = st.executeQuery() ;
            
            // list_Fcature holds the code|type key of every document started, detail collects the
            // lines of the document in progress, and achat holds each started header, the last
            // being the one in progress.
            List <String> list_Fcature =  new ArrayList <>( ) ;
            
            List <Detail_mouvement > detail =  new ArrayList <>() ;
            
            List <Detail_Achat_Vente > achat =  new ArrayList <>() ;
            
            while (rs3.next()){ 
              
            // A key already seen means another line of the current document, so only the line is
            // added.
            if( list_Fcature.contains(rs3.getString("code")+"|"+rs3.getString("type")) == true  ){
            
                       Detail_mouvement d = new Detail_mouvement();
                       d.setCode_mouv(rs3.getString("code"));
                        d.setCode_produit(rs3.getString("produit"));
                         d.setLibelle(rs3.getString("Libelle"));
                         d.setDescription_produit(rs3.getString("Description"));
                         d.setDate(""+rs3.getDate("date"));
                         d.setQuantite(rs3.getDouble("qte"));
                         d.setPrix(rs3.getDouble("prix"));
                         d.setT_tva(rs3.getDouble("t_tva"));
                         d.setValeur(rs3.getDouble("val"));
                         d.setPrix_ttc(rs3.getDouble("val_ttc"));
                         detail.add(d);   
            }
            
            else {
                // A new key closes the previous document, if any, by taking its header from the
                // end of achat and a copy of detail; the copy is needed because detail is cleared
                // and reused next.
                if(list_Fcature.size() != 0 ){
                Detail_Achat_Vente obj2  =  new Detail_Achat_Vente();
             
                obj2.setCode_facture(achat.get(achat.size()-1).getCode_facture());
                obj2.setDate(achat.get(achat.size()-1).getDate());
                obj2.setMontant(achat.get(achat.size()-1).getMontant());
                obj2.setMontant_ttc(achat.get(achat.size()-1).getMontant_ttc());
                obj2.setType(achat.get(achat.size()-1).getType());
                 obj2.setMon_reg(achat.get(achat.size()-1).getMon_reg());
                List <Detail_mouvement > detail_ =  new ArrayList <>( ) ;
                detail_.addAll(detail);
                obj2.setD(detail_);
                
                list.add(obj2);
                }
                 detail.clear();   
                   Detail_mouvement d = new Detail_mouvement();
                       d.setCode_mouv(rs3.getString("code"));
                        d.setCode_produit(rs3.getString("produit"));
                         d.setLibelle(rs3.getString("Libelle"));
                         d.setDescription_produit(rs3.getString("Description"));
                         d.setDate(""+rs3.getDate("date"));
                         d.setQuantite(rs3.getDouble("qte"));
                         d.setPrix(rs3.getDouble("prix"));
                         d.setT_tva(rs3.getDouble("t_tva"));
                         d.setValeur(rs3.getDouble("val"));
                         d.setPrix_ttc(rs3.getDouble("val_ttc"));
                    detail.add(d);
                         
                         Detail_Achat_Vente obj2  =  new Detail_Achat_Vente();
           
            obj2.setCode_facture(rs3.getString("code"));
           
            obj2.setDate(""+rs3.getDate("date"));
            
             obj2.setMontant_ttc(rs3.getDouble("TTC"));
            obj2.setMontant(rs3.getDouble("T_HT"));
           obj2.setType(rs3.getString("type"));
            obj2.setMon_reg(rs3.getDouble("somme"));
        
                achat.add(obj2);
                list_Fcature.add(rs3.getString("code")+"|"+rs3.getString("type"));
                
                }
                // After the last row the document in progress is closed the same way. Trace: rows
                // C1/p1, C1/p2, C2/p3 give C1 with two lines when C2 starts, then C2 with one line
                // here.
                if(rs3.isLast()){
                if( detail.size() != 0 ){
                Detail_Achat_Vente obj2  =  new Detail_Achat_Vente();
           
               // code
               obj2.setCode_facture(achat.get(achat.size()-1).getCode_facture());
                //date
                obj2.setDate(achat.get(achat.size()-1).getDate());
                //mon
                obj2.setMontant(achat.get(achat.size()-1).getMontant());
                obj2.setMontant_ttc(achat.get(achat.size()-1).getMontant_ttc());
                //type
                 obj2.setType(achat.get(achat.size()-1).getType());
            //montant_reg
                
                    obj2.setMon_reg(achat.get(achat.size()-1).getMon_reg());
                List <Detail_mouvement > detail_ =  new ArrayList <>( ) ;
                detail_.addAll(detail);
                obj2.setD(detail_);
                
                list.add(obj2);
                 
                } 
                } 
 
    }
            
              obj.setL(list);   
        
        } 
       catch(Exception e) {    
           help.Rapport_Erreur(e) ;
           e.printStackTrace() ;
        
       } finally {
           try {
           if(st!=null)st.close()  ;
          } catch (Exception e) { help.Rapport_Erreur(e) ;e.printStackTrace();} 
       }
      return(obj);
    }
   //
    // Determiner  tiers   
@Override
   public synchronized  Entete_Achat_vente Client_fournisseur (String machine ,String BD,String Code, String Type)throws java.rmi.RemoteException{
        
        // Finds the counterpart of a party: for S or V it reads the client and the supplier whose
        // code equals the client's code_f and returns that supplier's code and name; otherwise it
        // reads the supplier and the client linked to it and returns the client's. code_tiers
        // comes from the party looked up. With no match the object stays empty.
        Entete_Achat_vente    entet_Client= new  Entete_Achat_vente();
        PreparedStatement st = null ;
        try {
            String req = "";
            
            
            if( Type.equals("S") || Type.equals("V")  ){
                
              req =  "SELECT `Client_Code`,c.`Raison`,`code` , f.raison , c.code_tiers as "
                      + "code_tiers \n"
                      + "FROM "+BD+".`client` as c \n"
                      + "left outer join  "+BD+".fournisseur as f  on code= code_f\n"
                      + "WHERE  client_code =?";
              
                }
                else 
               req=  "SELECT `Client_Code`,c.`Raison`,`code` , f.raison  , f.code_tiers  as code_tiers  \n"
                       + "FROM "+BD+".`fournisseur` as f\n"
                       + "left outer join  "+BD+". client as c on code= code_f\n"
                       + "WHERE  code =?";          
                st = stub.getCnx2(machine).prepareStatement(req) ;
                st.setString(1, Code);
                ResultSet set = st.executeQuery();
                
                if(set.next()) {
            if(Type.equals("S") || Type.equals("V")  ) {
            entet_Client.setCode(set.getString("code"));
                entet_Client.setDesignation(set.getString("f.raison"));
                entet_Client.setCode_tiers(set.getString("code_tiers"));
            }
            else {
                entet_Client.setCode(set.getString("client_code"));
                entet_Client.setDesignation(set.getString("c.raison"));
                entet_Client.setCode_tiers(set.getString("code_tiers"));
             
            }
                }
            
          } catch(Exception e) {
           help.Rapport_Erreur(e) ;
           e.printStackTrace() ;
          } finally{try {
           if(st!=null)st.close()  ;
          } catch (Exception e) { help.Rapport_Erreur(e) ;e.printStackTrace();}}    
              
                            return(entet_Client); 
    }

    /**
     * Turns each :code_c and :code_f marker in req into a ? placeholder, left to right, and binds
     * Code_C or Code_F to each in that order; the word boundary keeps longer names from matching.
     * Example: a=:code_c or b=:code_f and c=:code_c becomes a=? or b=? and c=?, bound to Code_C,
     * Code_F, Code_C.
     */
    private PreparedStatement prepare(Connection cnx, String req, String Code_C, String Code_F) throws SQLException {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile(":code_[cf]\\b").matcher(req);
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            values.add(m.group().equals(":code_c") ? Code_C : Code_F);
            // appendReplacement copies the text before the match plus the ?, and appendTail below
            // adds the text after the last marker.
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        PreparedStatement ps = cnx.prepareStatement(sql.toString());
        for (int i = 0; i < values.size(); i++) {
            ps.setString(i + 1, values.get(i));
        }
        return ps;
    }


    /**
     * Builds a combined statement for a party that is both a client (Code_C, movement S) and a
     * supplier (Code_F, movement E): opening balances before Date1, totals in the range, and the
     * detail lines of both sides, returned as obj, obj_ and L of an Achat_Vente. The three queries
     * run in that order through prepare.
     */
    @Override
    public synchronized Achat_Vente Get_Situation_ClientIsF(String machine,String BD, String Code_C, String Code_F, String type_mvt, String type_bon, String Date1, String Date2, String mag, String caisse, String banq) throws RemoteException {
        Achat_Vente obj = new Achat_Vente();
        List<Detail_Achat_Vente> list = new ArrayList<>();
        Statement st = null;
        try {
            Entete_Achat_vente entet_Client = new Entete_Achat_vente();
            Entete_Achat_vente entet_fourni = new Entete_Achat_vente();



            // The plain Statement serves only to reach the connection for prepare and is closed in
            // finally; each prepared statement is closed once its query is read.
            st = stub.getCnx2(machine).createStatement();
            // The schema name is quoted inline the same way quoteIdentifier does it.
            BD = "`" + BD.replace("`", "``") + "`";

            // opening balances of the client and the supplier before Date1
            String req = "";
            if (!mag.equals("Tous") && !mag.equals("") && !caisse.equals("Tous") && !caisse.equals("") && !banq.equals("Tous") && !banq.equals("")) {

                if (!mag.equals("Tous")) {
                    // Each side computes An_Solde plus documents net of credit notes and of their
                    // payments before Date1, minus its standalone payments before Date1, for the F
                    // and BL sides separately. The two SELECTs are joined by UNION ALL, and a type
                    // literal S or E marks each row.
                    req = "select  "
                            + "client_code  as code,  " +
                            "c.`Raison`  as raison ,'S' as type ,ifnull(c.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Client_bl \n" +
                            ",ifnull(c.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_client_F \n" +
                            "from "+BD+". `client` as c   \n" +
                            "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                            "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) - sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                            "FROM "+BD+".`reglement_bon` \n" +
                            "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_c and `Type_Mvts`='S'   \n" +
                            "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                            "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                            "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_c and `Type_Mvts`='S' ) as t on t.code_fc= c.client_code \n" +
                            "left outer join  "+BD+".reglement  as rb on rb.fc_code = c.client_code \n" +
                            "where c.client_code=:code_c   and rb.date < " + this.help.format(Date1) + "\n\n\nunion all \n" +
                            "select  "
                            + "code  as code,  " +
                            "f.`Raison`  as raison ,'E' as type ,ifnull(f.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Fourni_bl \n" +
                            ",ifnull(f.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_fourni_F \n" +
                            "from "+BD+". `fournisseur` as f  \n" +
                            "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                            "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                            "FROM "+BD+".`reglement_bon` \n" +
                            "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_f and `Type_Mvts`='E'   \n" +
                            "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                            "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                            "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_f and `Type_Mvts`='E' ) as t on t.code_fc= f.code \n" +
                            "left outer join  "+BD+".reglement  as rb on rb.fc_code = f.code \n" +
                            "where f.code=:code_f and rb.date < " + this.help.format(Date1) + " ";
                }

            } else {

                req = "select  "
                        + "client_code  as code,  " +
                        "c.`Raison`  as raison ,'S' as type ,ifnull(c.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Client_bl \n" +
                        ",ifnull(c.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_client_F \n" +
                        "from "+BD+". `client` as c   \n" +
                        "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                        "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) - sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                        "FROM "+BD+".`reglement_bon` \n" +
                        "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_c and `Type_Mvts`='S'   \n" +
                        "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                        "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                        "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_c and `Type_Mvts`='S' ) as t on t.code_fc= c.client_code \n" +
                        "left outer join  "+BD+".reglement  as rb on rb.fc_code = c.client_code \n" +
                        "where c.client_code=:code_c   and rb.date < " + this.help.format(Date1) + "\n\n\nunion all \n\n\n\n" +
                        "select  "
                        + "code  as code,  " +
                        "f.`Raison`  as raison ,'E' as type ,ifnull(f.`An_Solde_Bl`,0) +ifnull( t.somme_BL ,0) -ifnull(sum(if(rb.type_bon = 'BL' ,Montant,0)) ,0)   as somme_Fourni_bl \n" +
                        ",ifnull(f.`An_Solde_F`,0) + ifnull(t.somme_F,0)-ifnull(sum(if(rb.type_bon = 'F' ,Montant,0)) ,0)  as somme_fourni_F \n" +
                        "from "+BD+". `fournisseur` as f  \n" +
                        "left outer join (select a.code_fc,a.type_mvt,ifnull(sum(if(a.`Type_Bon`='F'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='FA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_F,0))  as somme_F,\n" +
                        "ifnull(sum(if(a.`Type_Bon`='BL'   ,`ttc`,0)),0) -  ifnull(sum(if(a.`Type_Bon`='BA'  ,`ttc`,0)),0) -sum(ifnull(tmp.some_BL,0)) as somme_BL   from (SELECT Code_FC, Entete_mvts_Code ,Type_Mvts,type_bon, ifnull(sum(if(`Type_Bon`='F'   ,`Montant_Reg`,0) -  if(`Type_Bon`='FA'  ,`Montant_Reg`,0)),0) as some_F,ifnull(sum(if(`Type_Bon`='BL'   ,`Montant_Reg`,0) -  if(`Type_Bon`='BA'  ,`Montant_Reg`,0)),0) as some_BL\n" +
                        "FROM "+BD+".`reglement_bon` \n" +
                        "where date < " + this.help.format(Date1) + "  and `Code_FC`=:code_f and `Type_Mvts`='E'   \n" +
                        "group by `Entete_mvts_Code`,`Type_Mvts`,`Type_Bon`)as tmp \n" +
                        "right outer  join "+BD+".`entete_mvts` as a on a.code = tmp.`Entete_mvts_Code` and tmp.`Type_Mvts`=a.`Type_Mvt` and tmp.`Type_Bon`=a.`Type_Bon`\n" +
                        "where  date < " + this.help.format(Date1) + "  and  a.`code_fc`=:code_f and `Type_Mvts`='E' ) as t on t.code_fc= f.code \n" +
                        "left outer join  "+BD+".reglement  as rb on rb.fc_code = f.code \n" +
                        "where f.code=:code_f and rb.date < " + this.help.format(Date1) + " ";

            }

            System.out.println("\n\n 1 ---> " + req+" \n\n");
            PreparedStatement ps1 = prepare(st.getConnection(), req, Code_C, Code_F);
            ResultSet set = ps1.executeQuery();
            // A union names its columns after its first SELECT, so supplier rows are read through
            // the client labels somme_client_F and somme_Client_bl.
            while (set.next()) {
                if (set.getString("type").equals("S")) {
                    // The code is copied from the row only when the caller gave no code for that
                    // side.
                    if (Code_C.equals("")) {
                        entet_Client.setCode(set.getString("code"));
                    }
                    entet_Client.setDesignation(set.getString("raison"));
                    entet_Client.setA_solde_F(set.getDouble("somme_client_F"));
                    entet_Client.setA_solde_BL(set.getDouble("somme_Client_bl"));
                } else if (set.getString("type").equals("E")) {
                    if (Code_F.equals("")) {
                        entet_fourni.setCode(set.getString("code"));
                    }
                    entet_fourni.setDesignation(set.getString("raison"));
                    entet_fourni.setA_solde_F(set.getDouble("somme_client_F"));
                    entet_fourni.setA_solde_BL(set.getDouble("somme_Client_bl"));
                }
            }
            ps1.close();
            // Range text built from help.format of each date: both dates give BETWEEN, Date2 alone
            // gives <=, Date1 alone gives >=.
            String req_date = "";
            if (!Date2.equals("")) {
                if (!Date1.equals("")) {
                    req_date = " Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                } else {
                    req_date = " Date <= " + this.help.format(Date2) + " ";
                }
            } else if (!Date1.equals("")) {
                req_date = " Date >=" + this.help.format(Date1) + " ";
            }

            // Three aggregated branches, over documents, document payments and standalone
            // payments, each fill their own columns and zero the rest, and the outer SUM folds
            // them into one row. Conditions inside each IF pick client or supplier rows, so one
            // pass covers both parties.
            req = "select sum(facture_client) as facture_client ,\n" +
                    "sum(FA_client) as FA_client ,\n" +
                    "sum(BL_Client) as BL_Client ,\n" +
                    "sum(BA_client) as BA_client, \n" +
                    "sum(facture_Fourni) as facture_Fourni ,\n" +
                    "sum(FA_Fourni) as FA_Fourni ,\n" +
                    "sum(BL_Fourni) as BL_Fourni ,\n" +
                    "sum(BA_Fourni) as BA_Fourni  ,\n" +
                    "\n" +
                    "sum(reg_facture_client) as reg_facture_client ,\n" +
                    "sum(reg_FA_client) as reg_FA_client ,\n" +
                    "sum(reg_BL_client) as reg_BL_client ,\n" +
                    "sum(reg_BA_client) as reg_BA_client , \n" +
                    "sum(reg_facture_Fourni) as reg_facture_Fourni ,\n" +
                    "sum(reg_FA_Fourni) as reg_FA_Fourni ,\n" +
                    "sum(reg_BL_Fourni ) as reg_BL_Fourni ,\n" +
                    "sum(reg_BA_Fourni)  as reg_BA_Fourni , \n" +
                    "sum(avance_client_f) as avance_client_f , \n" +
                    "sum(avance_client_bl) as avance_client_bl , \n" +
                    "sum(avance_fourni_f) as avance_fourni_f , \n" +
                    "sum(avance_fourni_bL) as avance_fourni_bL  \n" +
                    "from ( select round(sum(if((b.type_mvt='S' and  b.`Type_bon`='F' and b.code_fc= :code_c)  ,b.`TTC`,0)),2) as facture_client ,\n" +
                    "round(sum(if((b.type_mvt='S' and b.`Type_bon`='FA'  and b.code_fc= :code_c ) ,b.`TTC`,0)),2) as FA_client ,\n" +
                    "round(sum(if((b.type_mvt='S' and  b.`Type_bon`='BL'  and b.code_fc= :code_c)  ,b.`TTC`,0)),2) as BL_Client ,\n" +
                    "round(sum(if((b.type_mvt='S' and  b.`Type_bon`='BA'  and b.code_fc= :code_c) ,b.`TTC`,0)),2) as BA_client, \n" +
                    "round(sum(if((b.type_mvt='E' and  b.`Type_bon`='F'  and b.code_fc= :code_f)  ,b.`TTC`,0)),2) as facture_Fourni ,\n" +
                    "round(sum(if((b.type_mvt='E' and b.`Type_bon`='FA'  and b.code_fc= :code_f) ,b.`TTC`,0)),2) as FA_Fourni ,\n" +
                    "round(sum(if((b.type_mvt='E' and  b.`Type_bon`='BL'  and b.code_fc= :code_f )  ,b.`TTC`,0)),2) as BL_Fourni ,\n" +
                    "round(sum(if((b.type_mvt='E' and  b.`Type_bon`='BA' and b.code_fc= :code_f) ,b.`TTC`,0)),2) as BA_Fourni  ,\n" +
                    "0 as reg_facture_client ,\n" +
                    "0 as reg_FA_client ,\n" +
                    "0 as reg_BL_client ,\n" +
                    "0 as reg_BA_client , \n" +
                    "0 as reg_facture_Fourni ,\n" +
                    "0 as reg_FA_Fourni ,\n" +
                    "0 as reg_BL_Fourni ,\n" +
                    "0 as reg_BA_Fourni , \n" +
                    "\n" +
                    "0 as avance_client_f , \n" +
                    "0 as avance_client_bl , \n" +
                    "0 as avance_fourni_f , \n" +
                    "0 as avance_fourni_bL \n" +
                    "\n" +
                    "FROM "+BD+".entete_mvts as b \n" +
                    "where  " + req_date + " \n\n" +
                    "union all \n" +
                    "\n" +
                    "SELECT 0 as facture_client ,\n" +
                    "0 as FA_client ,\n" +
                    "0 as BL_Client ,\n" +
                    "0 as BA_client, \n" +
                    "0 as facture_Fourni ,\n" +
                    "0 as FA_Fourni ,\n" +
                    "0 as BL_Fourni ,\n" +
                    "0 as BA_Fourni  , round(sum(if((a.Type_Bon='F' and a.type_mvts= 'S' and  a.code_fc=:code_c)  ,a.`Montant_Reg`,0)),2) as reg_facture_client ,\n" +
                    "round(sum(if((a.Type_Bon='FA' and a. type_mvts= 'S' and  a.code_fc=:code_c)  ,a.`Montant_Reg`,0)),2) as reg_FA_client ,\n" +
                    "round(sum(if((a.`Type_Bon`='BL' and a.type_mvts= 'S' and  a.code_fc=:code_c),a.`Montant_Reg`,0)),2) as reg_BL_client ,\n" +
                    "round(sum(if((a.`Type_Bon`='BA' and a.type_mvts= 'S' and  a.code_fc=:code_c )  ,a.`Montant_Reg`,0)),2) as reg_BA_client , \n" +
                    "round(sum(if((a.Type_Bon='F' and a.type_mvts= 'E' and  a.code_fc=:code_f)  ,a.`Montant_Reg`,0)),2) as reg_facture_Fourni ,\n" +
                    "round(sum(if((a.Type_Bon='FA' and a.type_mvts= 'E' and  a.code_fc=:code_f)  ,a.`Montant_Reg`,0)),2) as reg_FA_Fourni ,\n" +
                    "round(sum(if((a.`Type_Bon`='BL' and a.type_mvts= 'E' and  a.code_fc=:code_f),a.`Montant_Reg`,0)),2) as reg_BL_Fourni ,\n" +
                    "round(sum(if((a.`Type_Bon`='BA' and a.type_mvts= 'E' and  a.code_fc=:code_f)  ,a.`Montant_Reg`,0)),2) as reg_BA_Fourni ,\n" +
                    "0 as avance_client_f , \n" +
                    "0 as avance_client_bl , \n" +
                    "0 as avance_fourni_f , \n" +
                    "0 as avance_fourni_bL \n" +
                    "\n" +
                    "FROM "+BD+" .reglement_bon   as a \n" +
                    "where  " + req_date + " \n\n" +
                    "union all" +
                    "\n\n\n" +
                    "SELECT 0 as facture_client ,\n" +
                    "0 as FA_client ,\n" +
                    "0 as BL_Client ,\n" +
                    "0 as BA_client, \n" +
                    "0 as facture_Fourni ,\n" +
                    "0 as FA_Fourni ,\n" +
                    "0 as BL_Fourni ,\n" +
                    "0 as BA_Fourni  ,\n" +
                    "\n" +
                    "0 as reg_facture_client ,\n" +
                    "0 as reg_FA_client ,\n" +
                    "0 as reg_BL_client ,\n" +
                    "0 as reg_BA_client , \n" +
                    "0 as reg_facture_Fourni ,\n" +
                    "0 as reg_FA_Fourni ,\n" +
                    "0 as reg_BL_Fourni ,\n" +
                    "0 as reg_BA_Fourni , \n" +
                    "\n\n\n" +
                    "round(sum(if((rb.`Type_Bon`='F'  and rb.type_mvts= 'S' and  rb.fc_code=:code_c)  ,rb.`Montant`,0)),2) as avance_client_f , \n" +
                    "round(sum(if((rb.`Type_Bon`='BL' and rb.type_mvts= 'S' and  rb.fc_code=:code_c)  ,rb.`Montant`,0)),2) as avance_client_bl , \n" +
                    "round(sum(if((rb.`Type_Bon`='F'  and rb.type_mvts= 'E' and  rb.fc_code=:code_f)  ,rb.`Montant`,0)),2) as avance_fourni_f , \n" +
                    "round(sum(if((rb.`Type_Bon`='BL' and rb.type_mvts= 'E' and  rb.fc_code=:code_f)  ,rb.`Montant`,0)),2) as avance_fourni_bL \n" +
                    "FROM "+BD+".reglement  as rb\n" +
                    "WHERE  " + req_date + " \n\n\n" +
                    ")as t ";
            
            System.out.println("\n\n 2 ---> " + req+" \n\n");
            PreparedStatement ps2 = prepare(st.getConnection(), req, Code_C, Code_F);
            ResultSet set1 = ps2.executeQuery();
            if (set1.next()) {
                // Tout copies all totals; F and BL copy their own side and zero the other, the
                // same way for both parties.
                if (type_bon.equals("Tout")) {
                    entet_Client.setFacture(set1.getDouble("facture_client"));
                    entet_Client.setAvoir_facture_F(set1.getDouble("FA_client"));
                    entet_Client.setBL(set1.getDouble("BL_client"));
                    entet_Client.setAvoir_facture_BL(set1.getDouble("BA_client"));


                    entet_fourni.setFacture(set1.getDouble("facture_Fourni"));
                    entet_fourni.setAvoir_facture_F(set1.getDouble("FA_Fourni"));
                    entet_fourni.setBL(set1.getDouble("BL_Fourni"));
                    entet_fourni.setAvoir_facture_BL(set1.getDouble("BA_Fourni"));

                    entet_Client.setRegl_facture_F(set1.getDouble("reg_facture_client"));
                    entet_Client.setRegle_avoir_F(set1.getDouble("reg_FA_client"));
                    entet_Client.setRegl_facture_BL(set1.getDouble("reg_BL_client"));
                    entet_Client.setRegle_avoir_BL(set1.getDouble("reg_BA_client"));


                    entet_fourni.setRegl_facture_F(set1.getDouble("reg_facture_Fourni"));
                    entet_fourni.setRegle_avoir_F(set1.getDouble("reg_FA_Fourni"));
                    entet_fourni.setRegl_facture_BL(set1.getDouble("reg_BL_Fourni"));
                    entet_fourni.setRegle_avoir_BL(set1.getDouble("reg_BA_Fourni"));

                    //avance
                    entet_Client.setAvance_F(set1.getDouble("avance_client_f"));
                    entet_Client.setAvance_BL(set1.getDouble("avance_client_bl"));

                    // Labels are matched regardless of case, so avance_Fourni_f finds
                    // avance_fourni_f.
                    entet_fourni.setAvance_F(set1.getDouble("avance_Fourni_f"));
                    entet_fourni.setAvance_BL(set1.getDouble("avance_Fourni_bl"));
                }
                if (type_bon.equals("F")) {
                    entet_Client.setFacture(set1.getDouble("facture_client"));
                    entet_Client.setAvoir_facture_F(set1.getDouble("FA_client"));
                    entet_Client.setBL(0.0);
                    entet_Client.setAvoir_facture_BL(0.0);


                    entet_fourni.setFacture(set1.getDouble("facture_Fourni"));
                    entet_fourni.setAvoir_facture_F(set1.getDouble("FA_Fourni"));
                    entet_fourni.setBL(0.0);
                    entet_fourni.setAvoir_facture_BL(0.0);

                    entet_Client.setRegl_facture_F(set1.getDouble("reg_facture_client"));
                    entet_Client.setRegle_avoir_F(set1.getDouble("reg_FA_client"));
                    entet_Client.setRegl_facture_BL(0.0);
                    entet_Client.setRegle_avoir_BL(0.0);

                    entet_fourni.setRegl_facture_F(set1.getDouble("reg_facture_Fourni"));
                    entet_fourni.setRegle_avoir_F(set1.getDouble("reg_FA_Fourni"));
                    entet_fourni.setRegl_facture_BL(0.0);
                    entet_fourni.setRegle_avoir_BL(0.0);

                    //avance

                    entet_Client.setAvance_F(set1.getDouble("avance_client_f"));
                    entet_Client.setAvance_BL(0.0);

                    entet_fourni.setAvance_F(set1.getDouble("avance_Fourni_f"));
                    entet_fourni.setAvance_BL(0.0);
                }
                if (type_bon.equals("BL")) {
                    entet_Client.setBL(set1.getDouble("BL_client"));
                    entet_Client.setAvoir_facture_BL(set1.getDouble("BA_client"));
                    entet_Client.setFacture(0.0);
                    entet_Client.setAvoir_facture_F(0.0);


                    entet_fourni.setFacture(0.0);
                    entet_fourni.setAvoir_facture_F(0.0);
                    entet_fourni.setBL(set1.getDouble("BL_Fourni"));
                    entet_fourni.setAvoir_facture_BL(set1.getDouble("BA_Fourni"));

                    entet_Client.setRegl_facture_BL(set1.getDouble("reg_BL_client"));
                    entet_Client.setRegle_avoir_BL(set1.getDouble("reg_BA_client"));
                    entet_Client.setRegl_facture_F(0.0);
                    entet_Client.setRegle_avoir_F(0.0);

                    entet_fourni.setRegl_facture_BL(set1.getDouble("reg_BL_Fourni"));
                    entet_fourni.setRegle_avoir_BL(set1.getDouble("reg_BA_Fourni"));
                    entet_fourni.setRegl_facture_F(0.0);
                    entet_fourni.setRegle_avoir_F(0.0);

                    //avance

                    entet_Client.setAvance_F(0.0);
                    entet_Client.setAvance_BL(set1.getDouble("avance_client_bl"));

                    entet_fourni.setAvance_F(0.0);
                    entet_fourni.setAvance_BL(set1.getDouble("avance_Fourni_bl"));
                }



            }

            ps2.close();

            String req1 = "";
            String req2 = "";
            if (type_bon.equals("Tout")) {
                // Detail lines: documents of both parties with payments joined per document,
                // amounts negated for FA and BA only on the side they belong to, and type_mvt
                // returned so each line knows its party.
                req1 = " SELECT b.`Code` as code ,if(  (b.`Type_bon` ='FA' or   b.Type_bon='BA') and   b.Type_mvt = 'S' and  b.code_fc=:code_c  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_client, "
                        + " if(  (b.`Type_bon` ='FA' or   b.Type_bon='BA') and   b.Type_mvt = 'E' and  b.code_fc=:code_f  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_Fourni,"
                        + "b.`Date` as date ,if( (b.`Type_bon` ='FA' or  b.Type_bon='BA')  and   b.Type_mvt = 'S' and  b.code_fc=:code_c ,- b.`TTC`, b.`TTC` )as TTC_client ,"
                        + "if( (b.`Type_bon` ='FA' or  b.Type_bon='BA')  and   b.Type_mvt = 'E' and  b.code_fc=:code_f ,- b.`TTC`, b.`TTC` )as TTC_Fourni "
                        + ",b.`Type_bon` as type, 'bon' as bon , b.type_mvt  as type_mvt  FROM "+BD+".entete_mvts as b  "
                        + "left outer join "+BD+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code "
                        + " where  (b.Type_bon='BL' OR b.Type_bon='F'  or  b.Type_bon='FA' or  b.Type_bon='BA'  )  and  (" + "(b.Code_fc=:code_c and b.Type_mvt='S') or (b.Code_fc=:code_f and b.Type_mvt='E'))   and  ( b.type_bon='BL' or b.type_bon='BA'  or   b.type_bon='F' or b.type_bon='FA') ";

                // UNION rather than UNION ALL here, so identical rows from the two branches
                // collapse into one. Advances of both parties put their amount in somme_client.
                req2 = " group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  SELECT b.Id_Reg as code ,b.Montant as somme_client,0 as somme_fourni,b.date as date ,0 as TTC_client,0  as TTC_fourni , b.type_bon  as type ,'avance' as bon , b.type_mvts  as type_mvt  FROM "+BD+".reglement as b  "
                        + "where ( "
                        + "((b.FC_Code=:code_c and b.Type_mvts='S') or (b.FC_Code=:code_f and b.Type_mvts='E')) "
                        + " and ( b.type_bon='F'  OR  b.type_bon='BL' ) ) "
                        + "  ";
                if (!Date2.equals("")) {
                    if (!Date1.equals("")) {
                        req1 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                        req2 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                    } else {
                        req1 += "and b.Date <= " + this.help.format(Date2) + " ";
                        req2 += "and b.Date <= " + this.help.format(Date2) + " ";
                    }

                }
                req2 += " order by date ASC , type DESC, code ASC  ";
                req = req1 + req2;
            } else if (type_bon.equals("F")) {
                req1 = " SELECT b.`Code` as code ,if(  (b.`Type_bon` ='FA' ) and   b.Type_mvt = 'S' and  b.code_fc=:code_c  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_client, "
                        + " if(  (b.`Type_bon` ='FA' ) and   b.Type_mvt = 'E' and  b.code_fc=:code_f  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_Fourni,"
                        + "b.`Date` as date ,if( (b.`Type_bon` ='FA' )  and   b.Type_mvt = 'S' and  b.code_fc=:code_c ,- b.`TTC`, b.`TTC` )as TTC_client ,"
                        + "if( (b.`Type_bon` ='FA' )  and   b.Type_mvt = 'E' and  b.code_fc=:code_f ,- b.`TTC`, b.`TTC` )as TTC_Fourni "
                        + ",b.`Type_bon` as type, 'bon' as bon , b.type_mvt  as type_mvt  FROM "+BD+".entete_mvts as b  "
                        + "left outer join "+BD+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code "
                        + " where  ( b.Type_bon='F'  or b.Type_bon='FA' )  and  (" + "(b.Code_fc=:code_c and b.Type_mvt='S') or (b.Code_fc=:code_f and b.Type_mvt='E')) and  ( b.type_bon='F' or b.type_bon='FA' ) ";

                req2 = "group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  SELECT b.Id_Reg as code ,b.Montant as somme_client,0 as somme_fourni,b.date as date ,0 as TTC_client,0  as TTC_fourni , b.type_bon  as type ,'avance' as bon , b.type_mvts  as type_mvt  FROM "+BD+".reglement as b  "
                        + "where  ("
                        + "( b.FC_Code=:code_c and b.Type_mvts='S' ) "
                        + "  or (b.FC_Code=:code_f and b.Type_mvts='E'))"
                        + "and ( b.type_bon='F' ) "
                        + " ";
                if (!Date2.equals("")) {
                    if (!Date1.equals("")) {
                        req1 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                        req2 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                    } else {
                        req1 += "and b.Date <= " + this.help.format(Date2) + " ";
                        req2 += "and b.Date <= " + this.help.format(Date2) + " ";
                    }

                }
                req2 += " order by date ASC , type DESC, code ASC  ";
                req = req1 + req2;

            } else if (type_bon.equals("BL")) {
                req1 = " SELECT b.`Code` as code ,if(  (   b.Type_bon='BA') and   b.Type_mvt = 'S' and  b.code_fc=:code_c  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_client, "
                        + " if(  (   b.Type_bon='BA') and   b.Type_mvt = 'E' and  b.code_fc=:code_f  ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as somme_Fourni,"
                        + "b.`Date` as date ,if( (  b.Type_bon='BA')  and   b.Type_mvt = 'S' and  b.code_fc=:code_c ,- b.`TTC`, b.`TTC` )as TTC_client ,"
                        + "if( (  b.Type_bon='BA')  and   b.Type_mvt = 'E' and  b.code_fc=:code_f ,- b.`TTC`, b.`TTC` )as TTC_Fourni "
                        + ",b.`Type_bon` as type, 'bon' as bon , b.type_mvt  as type_mvt FROM "+BD+".entete_mvts as b "
                        + "left outer join "+BD+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code "
                        + " where (b.Type_bon='BL'  or b.Type_bon='BA' )  and  " + "((b.Code_fc=:code_c and b.Type_mvt='S') or (b.Code_fc=:code_f and b.Type_mvt='E'))"
                        + " and  ( b.type_bon='BL' or b.type_bon='BA' ) ";

                req2 = "group by b.`Code`  ,b.Type_mvt,b.Type_Bon  UNION  SELECT b.Id_Reg as code ,b.Montant as somme_client,0 as somme_fourni,b.date as date ,0 as TTC_client,0  as TTC_fourni , b.type_bon  as type ,'avance' as bon , b.type_mvts  as type_mvt  FROM "+BD+".reglement as b  "
                        + " where  (" + "(b.FC_Code=:code_c and b.Type_mvts='S')   or (b.FC_Code=:code_f and b.Type_mvts='E') )"
                        + " and " + " ( b.type_bon='BL' ) "
                        + " ";
                if (!Date2.equals("")) {
                    if (!Date1.equals("")) {
                        req1 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                        req2 += "and b.Date between " + this.help.format(Date1) + " and " + this.help.format(Date2) + " ";
                    } else {
                        req1 += "and b.Date <= " + this.help.format(Date2) + " ";
                        req2 += "and b.Date <= " + this.help.format(Date2) + " ";
                    }

                }
                req2 += " order by date ASC , type DESC, code ASC  ";
                req = req1 + req2;

            }
            System.out.println("\n\n 3 ---> " + req+" \n\n");
            PreparedStatement ps3 = prepare(st.getConnection(), req, Code_C, Code_F);
            ResultSet rs3 = ps3.executeQuery();
            // type_mvt E reads the supplier columns and S the client columns; other values leave
            // the amounts unset.
            while (rs3.next()) {
                Detail_Achat_Vente obj2 = new Detail_Achat_Vente();
                obj2.setCode_facture(rs3.getString("code"));
                obj2.setDate(rs3.getDate("date") + "");
                obj2.setType_m(rs3.getString("type_mvt"));
                if (obj2.getType_m().equals("E")) {
                    obj2.setMontant(rs3.getDouble("TTC_Fourni"));
                    obj2.setMon_reg(rs3.getDouble("somme_Fourni"));
                } else if (obj2.getType_m().equals("S")) {
                    obj2.setMontant(rs3.getDouble("TTC_Client"));
                    obj2.setMon_reg(rs3.getDouble("somme_Client"));
                }
                if (rs3.getString("bon").equals("avance")) {
                    obj2.setAuto("Avance");
                    obj2.setType(rs3.getString("type"));
                } else {
                    obj2.setType(rs3.getString("type"));
                }
                list.add(obj2);
            }
            ps3.close();

            obj.setObj(entet_Client);
            obj.setObj_(entet_fourni);
            obj.setL(list);

        } catch (Exception e) {
            this.help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();

                } catch (Exception ex) {
                    this.help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }


        }

        return obj;
    }

    /**
     * la methode getlist de Reglement qui renvoi l'ensemble des Reglements dans
     * la base de données apartir d'une liste de conditions
     *
     * @param machine : la connexion
     * @param Database : la database
     * @param Type_rglement : le type de ruglement
     * @param mode_reg : le mode de reglement
     * @param type_mvt : le type de mouvement
     * @param caisse : la caisse
     * @return list de Reglement : un objet de type Reglement
     *
     * @throws RemoteException
     */
    @Override
    public synchronized List<Reglement> getlist(String machine, String Database, String Type_rglement, String mode_reg, String type_mvt, String caisse) throws RemoteException {
        // Placeholders 1 to 3 are always bound; the fourth, FC_Code, is added to the text and
        // bound only when caisse is non-empty, which keeps text and bindings aligned.
        List<Reglement> lis = new ArrayList<>();
        PreparedStatement st = null;
        try {
            String req = "SELECT * FROM " + Database + ".`reglement` WHERE `Type_Reg`=? and Mode_Reg=?   "
                    + "and   `Type_mvts`  =?    ";
            if (!caisse.equals("")) {
                req = req + "    and  `FC_Code`  =?   ";
            }

            req = req + " order by date ASC ";
            st = stub.getCnx2(machine).prepareStatement(req);
            st.setString(1, Type_rglement);
            st.setString(2, mode_reg);
            st.setString(3, type_mvt);
            if (!caisse.equals("")) {
                st.setString(4, caisse);
            }
            ResultSet set = st.executeQuery();
            while (set.next()) {
                Reglement reg = new Reglement();
                reg.setCode_facture(set.getString("Id_Reg"));
                reg.setId_Bnk(set.getString("Banques_Id_Banque"));
                reg.setFc_code(set.getString("FC_Code"));
                reg.setMontant_reg(set.getDouble("Montant"));
                reg.setMod_reg(set.getString("Mode_Reg"));
                reg.setObs(set.getString("OBS"));
                reg.setType_mvt(set.getString("Type_mvts"));
                reg.setMoney(set.getDouble("monnaie"));
                reg.setType_bon(set.getString("type_bon"));
                reg.setDate_reg(set.getDate("date") + "");
                reg.setHeure(set.getString("Heure"));
                reg.setType(set.getString("Type_Reg"));
                reg.setCode_piece(set.getString("code_piece"));
                reg.setMotif(Format.getChaineWithCharSpecial(set.getString("motif")));

                lis.add(reg);
            }

            return lis;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return lis;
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
    }

    /**
     * la methode Get_objet de Reglement retourne Vrai si son code existe dans
     * la base de données sinon retouerne faux false
     *
     * @param machine : la connexion
     * @param Database : la database
     * @param code : le code de Reglement
     * @param FC_code : le code de la facture comptoir
     * @param type_mvt : le type de mouvement
     * @return un boolean : renvoie Vraie si le code existe sinon renvoie
     * faux
     */
    @Override
    public boolean Get_objet(String machine, String Database, String code, String FC_code, String type_mvt) {
        // Same check as Reg_Exist, but not synchronized and declaring no RemoteException; a query
        // error reads as not found.
        boolean found = false;

        ResultSet res = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + Database + ".`reglement` WHERE `Id_Reg`=?  and `FC_Code`=? and `Type_Mvts`=?");
            st.setString(1, code);
            st.setString(2, FC_code);
            st.setString(3, type_mvt);
            res = st.executeQuery();
            if (res.next()) {
                found = true;
            } else {
                found = false;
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
        return found;
    }

    /**
     * la methode Update_Regl_Montant_Avance de Reglement qui met a jour le
     * montant d'avance d'un reglemnent
     *
     * @param machine : la connexion
     * @param Database : la database
     * @param obj : un objet de type Reglement
     * @return : un objet de type int : renvoi 1 en cas de succee ou 0 en cas
     * d'echec
     * @throws RemoteException
     */
    @Override
    public synchronized int Update_Regl_Montant_Avance(String machine, String Database, Reglement obj) throws RemoteException {
        // Finds the reglement_bon row with the highest Id_Reg for the payment's party, document,
        // movement type and kind, stores that id into obj, and writes obj's montant_avance onto
        // that row. Returns the update count, 0 when nothing was updated or on failure.
        int res = 0;
        PreparedStatement st_1 = null;
        PreparedStatement st_2 = null;
        try {
            st_1 = stub.getCnx2(machine).prepareStatement("select max(Id_Reg) as max from  " + Database + ".reglement_bon   WHERE `Code_FC`=?  and  `Entete_mvts_Code`= ?  and  `Type_Mvts`=?  and `Type_Bon` = ?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st_2 = stub.getCnx2(machine).prepareStatement("UPDATE " + Database + ".`reglement_bon` SET  `montant_avance` =? WHERE `Id_Reg`=?",
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            st_1.setString(1, obj.getFc_code());
            st_1.setString(2, obj.getCode_facture());
            st_1.setString(3, obj.getType_mvt());
            st_1.setString(4, obj.getType_bon());
            ResultSet set = st_1.executeQuery();
            // MAX yields one row even without matches; its value is then NULL, the WHERE Id_Reg =
            // NULL matches nothing and 0 is returned.
            if (set.next()) {

                obj.setId_reg(set.getString("max"));
                st_2.setString(1, String.valueOf(obj.getMontant_avance()));
                st_2.setString(2, obj.getId_reg());
                res = st_2.executeUpdate();
            }

            return res;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return res;
        } finally {

            try {
                if (st_1 != null) {
                    st_1.close();

                }
                if (st_2 != null) {
                    st_2.close();

                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }

        }
    }

    /**
     * la methode Update_Cheque_Reglement de Reglement qui effectue la mise a
     * jour d'un reglemnet
     *
     * @param machine : la connexion
     * @param Database : la databse
     * @param obj : un objet de type Reglement obj
     * @return Vraie si la mise a jour est réussie sinon renvoie faux
     * @throws RemoteException
     */
    @Override
    public synchronized boolean Update_Cheque_Reglement(String machine, String Database, Reglement obj) throws RemoteException {

        // Updates date, due date and payment mode of every reglement_bon row sharing the cheque
        // number, client bank and party, so all documents paid by one cheque change together.
        // Returns false only when an exception was reported.
        PreparedStatement st_2 = null;
        String type_mvt = "";
        try {

            // Sales payments may be stored under S or V, so type V matches both and binds no fifth
            // value; any other type is bound as the fifth parameter.
            boolean vente = obj.getType_mvt().equals("V");
            if (vente) {
                type_mvt = " `Type_Mvts` in ('S','V') ";
            } else {
                type_mvt = "`Type_Mvts`=?";
            }
            // Dates are spliced in after Format.format while the keys are bound; cheque number and
            // bank are converted the same way they were when stored.
            st_2 = stub.getCnx2(machine).prepareStatement("update " + Database + ".`reglement_bon` set  `date`= " + Format.format(obj.getDate_reg()) + " , `Date_Echeance_Cheque`= " + Format.format(obj.getDate_echeance_date()) + "  "
                    + ",`Mode_Reg`=?  \n"
                    + "WHERE `code_piece` =? and `Banque_Client`=? and `Code_FC` =? "
                    + "and " + type_mvt + " ",
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            st_2.setString(1, obj.getMod_reg());
            st_2.setString(2, Format.getChaineWithoutCharSpecial(obj.getCode_piece()));
            st_2.setString(3, Format.getChaineWithoutCharSpecial(obj.getBanque_client()));
            st_2.setString(4, obj.getFc_code());
            if (!vente) {
                st_2.setString(5, obj.getType_mvt());
            }
            st_2.executeUpdate();
            return true;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {

            try {
                if (st_2 != null) {
                    st_2.close();

                }

            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();

            }

        }

    }

    /**
     * la methode getCheque de Reglement qui reninvoi l'ensemble des reglement
     * paramatre par le cheque donneé
     *
     * @param machine : la machine
     * @param Database : la database
     * @param Search : la methode de recherche
     * @param type_mvt : le type de mouvement
     * @param code_fc : le code de la facture comptoir
     * @return : un list de reglement
     * @throws RemoteException
     */
    @Override
    public synchronized List<Reglement> getCheque(String machine, String Database, String Search, String type_mvt, String code_fc) throws RemoteException {
        // Searches a party's reglement_bon rows whose cheque number contains Search, keeping only
        // rows with a non-zero montant_avance.
        List<Reglement> lis = new ArrayList<>();
        PreparedStatement st = null;
        Reglement reg = null;
        try {

            String req = "SELECT * FROM " + Database + ".`reglement_bon`  WHERE `code_piece` like ?  and `Type_Mvts` =? and `Code_FC` =? and `montant_avance`!= 0 ";
            st = stub.getCnx2(machine).prepareStatement(req,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            // Search is converted like stored cheque numbers and wrapped in % on both sides, so 12
            // matches A123.
            st.setString(1, "%" + Format.getChaineWithoutCharSpecial(Search) + "%");
            st.setString(2, type_mvt);
            st.setString(3, code_fc);

            ResultSet res = st.executeQuery();
            while (res.next()) {

                reg = new Reglement();
                reg.setMontant_reg(res.getDouble("Montant_Reg"));
                reg.setId_reg(res.getString("Id_Reg"));
                reg.setCode_piece(Format.getChaineWithCharSpecial(res.getString("code_piece")));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque"));
                reg.setMoney(res.getDouble("monnaie"));
                reg.setDate_reg(Format.format_bd(res.getDate("date") + ""));
                reg.setHeure(res.getString("Heure"));
                reg.setType_bon(res.getString("Type_Bon"));
                reg.setType_mvt(res.getString("Type_Mvts"));
                reg.setFc_code(res.getString("Code_FC"));
                reg.setCode_facture(res.getString("Entete_mvts_Code"));
                reg.setBanque_client(Format.getChaineWithCharSpecial(res.getString("banque_client")));
                reg.setDate_echeance_date(Format.format_bd(res.getDate("Date_Echeance_Cheque") + ""));
                reg.setMontant_avance(res.getDouble("montant_avance"));
                lis.add(reg);
            }
            return lis;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return lis;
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

    }

    /** la methode getBon_Cheque de Regalement retourne
     * l'ensemble des reglement paramatre par un chèque donner
     * @param machine
     * @param Database
     * @param obj
     * @return  un objet de type List<Reglement>
     * @throws RemoteException 
     */
    @Override
    public synchronized List<Reglement> getBon_Cheque(String machine, String Database, Reglement obj) throws RemoteException {
        // Returns every reglement_bon row paid by one cheque, matching number, client bank, mode,
        // party and date; for type V rows stored under S match too.
        List<Reglement> lis = new ArrayList<>();
        PreparedStatement st = null;
        Reglement reg = null;
        String req_type = "";
        try {
            if (obj.getType_mvt().equals("V")) {
                req_type = " or `Type_Mvts` ='S'";
            }
            String req = "SELECT * FROM " + Database + ".`reglement_bon`  WHERE `code_piece` = ?  and (`Type_Mvts` =? " + req_type + ") and `Code_FC` =?"
                    + "  and `Banque_Client`=?  and `Mode_Reg`=?  and `date`=" + Format.format(obj.getDate_reg()) + " ";
            st = stub.getCnx2(machine).prepareStatement(req, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.setString(1, Format.getChaineWithoutCharSpecial(obj.getCode_piece()));
            st.setString(2, obj.getType_mvt());
            st.setString(3, obj.getFc_code());
            st.setString(4, Format.getChaineWithoutCharSpecial(obj.getBanque_client()));
            st.setString(5, obj.getMod_reg());

            ResultSet res = st.executeQuery();
            while (res.next()) {

                reg = new Reglement();
                reg.setMontant_reg(res.getDouble("Montant_Reg"));
                reg.setId_reg(res.getString("Id_Reg"));
                reg.setCode_piece(Format.getChaineWithCharSpecial(res.getString("code_piece")));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque"));
                reg.setMoney(res.getDouble("monnaie"));
                reg.setDate_reg(Format.format_bd(res.getDate("date") + ""));
                reg.setHeure(res.getString("Heure"));
                reg.setType_bon(res.getString("Type_Bon"));
                reg.setType_mvt(res.getString("Type_Mvts"));
                reg.setFc_code(res.getString("Code_FC"));
                reg.setCode_facture(res.getString("Entete_mvts_Code"));
                reg.setBanque_client(Format.getChaineWithCharSpecial(res.getString("banque_client")));
                reg.setDate_echeance_date(Format.format_bd(res.getDate("Date_Echeance_Cheque") + ""));
                reg.setMontant_avance(res.getDouble("montant_avance"));
                lis.add(reg);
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
        return lis;
    }

    /**
     * la methode suppresion de Reglement qui supprime un objet de type
     * Reglement
     *
     * @param machine : la connexion
     * @param Database : la database du reglement
     * @param Obj : un objet de type Reglement
     * @return : un objet de type int : 1 en cas d'une succees et -1 en cas
     * d'echec
     * @throws RemoteException
     */
    @Override
    public synchronized int Suppresion(String machine, String Database, Reglement Obj) throws RemoteException {
        // Deletes every reglement_bon row of one cheque, matching number, bank, mode, party and
        // date, with V also matching S rows. Returns 1 when the statement ran, even if no row
        // matched, and -1 on failure.
        PreparedStatement st = null;
        String req_type = "";

        try {
            if (Obj.getType_mvt().equals("V")) {
                req_type = " or `Type_Mvts`='S' ";
            }
            st = stub.getCnx2(machine).prepareStatement("DELETE FROM " + Database + ".`reglement_bon`  WHERE (`Type_Mvts`=? " + req_type + "  )  "
                    + "and `Code_FC` =?  and `Mode_Reg`=?  "
                    + "and `code_piece` =?  and `Banque_Client` =?  and date=" + Format.format(Obj.getDate_reg()) + " ",
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            st.setString(1, Obj.getType_mvt());
            st.setString(2, Obj.getFc_code());
            st.setString(3, Obj.getMod_reg());
            st.setString(4, Format.getChaineWithoutCharSpecial(Obj.getCode_piece()));
            st.setString(5, Format.getChaineWithoutCharSpecial(Obj.getBanque_client()));
            st.executeUpdate();
            return 1;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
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
    }
}
