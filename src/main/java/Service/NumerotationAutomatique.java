/*
 * Reads and writes the autoNum numbering table, one row per movement type and document type, and
 * finds the highest number already used in the entete_mvts, reglement and entete_charge tables.
 * Each call gets a connection from stub, runs one statement, maps rows into Numerotation objects
 * and closes the statement in finally. On failure the error goes to outil.Rapport_Erreur and the
 * call returns its default: an empty or partial list, null, 0, or -1 for SaveAuto_Inf. Every
 * method except Get_Max_Num is synchronized, so those calls run one at a time on an instance.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Numerotation;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class NumerotationAutomatique extends UnicastRemoteObject implements NumerotationAutomatique_Remote {

	/**
	 * Gives each call its connection; only the statements made from those connections are closed
	 * here.
	 */
	Connexion_Imp stub = new Connexion_Imp();

	Format outil = new Format();

	public NumerotationAutomatique() throws RemoteException {
	}

	/**
	 * Database names cannot be bound as parameters, so they are inserted into the SQL inside
	 * backticks, with any backtick inside doubled so it cannot end the quoting: a`b becomes
	 * `a``b`.
	 */
	private static String quoteName(String name) {
		return "`" + name.replace("`", "``") + "`";
	}


	/**
	 * Returns every autoNum row, with Last_M and N_C, which are double columns, read as int;
	 * getAuto_Inf runs the same query and mapping.
	 */
	@Override
	public synchronized List<Numerotation> Get_All(String machine, String db_name) throws RemoteException {
		List<Numerotation> Lis_Inf = new ArrayList<>();
		Numerotation Inf = null;
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			ResultSet rs = st.executeQuery("select * from " + quoteName(db_name) + ".autoNum");

			while (rs.next()) {
				Inf = new Numerotation();
				Inf.setType_M(rs.getString("Type_M"));
				Inf.setType_B(rs.getString("Type_B"));
				Inf.setAuto(rs.getBoolean("Auto"));
				Inf.setLast_M(rs.getInt("Last_M"));
				Inf.setN_c(rs.getInt("N_C"));
				Inf.setPrefix(rs.getString("prefix"));
				Inf.setSufix(rs.getString("sufix"));

				Lis_Inf.add(Inf);
			}



		} catch (Exception ex) {
			// Rows read before the failure stay in the list, so the caller can receive a partial
			// list.
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
		} finally {
			// Closing the Statement also closes its ResultSet under JDBC, which is why rs is never
			// closed on its own.
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return Lis_Inf;
	}

	/**
	 * Takes its connection from connect1(database), so the machine argument is not used. IF NOT
	 * EXISTS lets this run on every start, and the (Type_M, Type_B) primary key keeps at most one
	 * row per pair.
	 */
	@Override
	public synchronized void creatTable(String machine,String database) throws RemoteException {
		Statement st = null;
		try {
			st = stub.connect1(database).createStatement();

			st.executeUpdate("CREATE TABLE IF NOT EXISTS  " + quoteName(database) + ".`autoNum` (\n"
					+ "  `Type_M` varchar(50) NOT NULL,\n" + "  `Type_B` varchar(50) NOT NULL,\n"
					+ "  `Auto` tinyint(1) NOT NULL,\n" + "  `Last_M` double NOT NULL,\n"
					+ "  `N_C` double NOT NULL,\n" + "  `prefix` varchar(50) NOT NULL,\n"
					+ "  `sufix` varchar(50) NOT NULL,\n" + "  PRIMARY KEY (`Type_M`,`Type_B`)\n"
					+ ") ENGINE=InnoDB DEFAULT CHARSET=latin1;");

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public synchronized List<Numerotation> getAuto_Inf(String machine, String database) throws RemoteException {
		Numerotation Inf = null;
		List<Numerotation> Lis_Inf = new ArrayList<>();
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			ResultSet rs = st.executeQuery("select * from " + quoteName(database) + ".autoNum");

			while (rs.next()) {

				Inf = new Numerotation();

				Inf.setType_M(rs.getString("Type_M"));
				Inf.setType_B(rs.getString("Type_B"));
				Inf.setAuto(rs.getBoolean("Auto"));
				Inf.setLast_M(rs.getInt("Last_M"));
				Inf.setN_c(rs.getInt("N_C"));
				Inf.setPrefix(rs.getString("prefix"));
				Inf.setSufix(rs.getString("sufix"));
				Lis_Inf.add(Inf);
			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return Lis_Inf;
	}

	/**
	 * Returns the single row for the pair, or null when none matches or the query fails; Type_M
	 * and Type_B are copied from the arguments rather than read back.
	 */
	@Override
	public synchronized Numerotation getAuto_Inf_M(String machine, String database, String Type_M, String Type_B)
			throws RemoteException {
		Numerotation Inf = null;
		PreparedStatement st = null;
		try {
			String sql = "select * from " + quoteName(database) + ".autoNum where `Type_M` =?  and `Type_B`= ?";
			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, Type_M);
			st.setString(2, Type_B);

			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				Inf = new Numerotation();
				Inf.setType_M(Type_M);
				Inf.setType_B(Type_B);
				Inf.setAuto(rs.getBoolean("Auto"));
				Inf.setLast_M(rs.getInt("Last_M"));
				Inf.setN_c(rs.getInt("N_C"));
				Inf.setPrefix(rs.getString("prefix"));
				Inf.setSufix(rs.getString("sufix"));

			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return Inf;
	}

	/**
	 * Only updates rows that already exist, running one UPDATE per element. The result is the
	 * count from the last element alone: three elements whose last has no matching row return 0,
	 * an empty list returns 0, and any failure returns -1, with updates already run left in place.
	 */
	@Override
	public synchronized int SaveAuto_Inf(String machine, String database, List<Numerotation> L_Num)
			throws RemoteException {
		int res = 0;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("Update " + quoteName(database)
					+ ".autoNum   set    `Auto`=?,`Last_M`=?,`N_C`=?,`prefix`=?,`sufix`= ? where `Type_M` =? and `Type_B` =?");

			for (int i = 0; i < L_Num.size(); i++) {
				st.setBoolean(1, L_Num.get(i).isAuto());
				// Last_M and N_C are bound as text, and the database converts them into the double
				// columns.
				st.setString(2, String.valueOf(L_Num.get(i).getLast_M()));
				st.setString(3, String.valueOf(L_Num.get(i).getN_c()));
				st.setString(4, L_Num.get(i).getPrefix());
				st.setString(5, L_Num.get(i).getSufix());
				st.setString(6, L_Num.get(i).getType_M());
				st.setString(7, L_Num.get(i).getType_B());
				res = st.executeUpdate();

			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return -1;
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return res;
	}

	/**
	 * Writes only Last_M for one pair and returns the number of rows changed, which is 0 when no
	 * row matches or the update fails.
	 */
	@Override
	public synchronized int UpdateAuto_LastNUM(String machine, String database, Numerotation Num)
			throws RemoteException {
		int i = 0;
		Numerotation Inf = null;
		PreparedStatement st = null;
		try {

			String sql = "Update " + quoteName(database) + ".autoNum  set `Last_M`=?  where `Type_M` =? and `Type_B` =?";

			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, String.valueOf(Num.getLast_M()));
			st.setString(2, Num.getType_M());
			st.setString(3, Num.getType_B());

			i = st.executeUpdate();

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return i;

	}

	/**
	 * Lists each Type_B of a Type_M with its Last_M; the returned objects have only Type_M, Type_B
	 * and Last_M set.
	 */
	@Override
	public synchronized List<Numerotation> getType(String machine, String database, String Type_M)
			throws RemoteException {

		List<Numerotation> lis = new ArrayList<>();
		Numerotation num = null;
		PreparedStatement st = null;
		try {

			String sql = "SELECT Distinct `Type_B`,`Last_M` FROM " + quoteName(database) + ". `autonum` WHERE `Type_M`=?";

			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, Type_M);

			ResultSet set = st.executeQuery();

			while (set.next()) {
				num = new Numerotation();
				num.setType_M(Type_M);
				num.setType_B(set.getString("Type_B"));
				num.setLast_M(set.getInt("Last_M"));
				lis.add(num);
			}
		} catch (Exception e) {

			outil.Rapport_Erreur(e);

			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return lis;
	}

	/**
	 * Every row for Type_M overwrites Inf, so the last row returned wins, and there is no ORDER
	 * BY. Only Type_M, Auto, N_C and sufix are filled; the result is null when there is no row.
	 */
	@Override
	public synchronized Numerotation getAuto_Inf_FC(String machine, String database, String Type_M)
			throws RemoteException {
		Numerotation Inf = null;
		PreparedStatement st = null;
		try {
			String sql = "select * from " + quoteName(database) + ".autoNum where `Type_M` =? ";

			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, Type_M);

			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				Inf = new Numerotation();
				Inf.setType_M(Type_M);
				Inf.setAuto(rs.getBoolean("Auto"));
				Inf.setN_c(rs.getInt("N_C"));
				Inf.setSufix(rs.getString("sufix"));

			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return Inf;
	}

	/**
	 * Sets Auto, N_C and sufix on every row of Type_M, whatever its Type_B, and returns the count:
	 * three rows for that Type_M return 3.
	 */
	@Override
	public synchronized int UpdateType(String machine, String database, Numerotation num) throws RemoteException {
		int rs = 0;
		PreparedStatement st = null;
		try {
			String sql = "UPDATE " + quoteName(database) + ".`autonum` SET `Auto`=?,`N_C`=?,`sufix`=? WHERE `Type_M`=?";

			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setBoolean(1, num.isAuto());
			st.setString(2, String.valueOf(num.getN_c()));
			st.setString(3, num.getSufix());
			st.setString(4, num.getType_M());

			rs = st.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			outil.Rapport_Erreur(e);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return rs;

	}

	/**
	 * Casting Code to UNSIGNED makes the comparison numeric, so '10' beats '9'. MAX over no rows
	 * is NULL, which getInt reads as 0.
	 */
	@Override
	public int Get_Max_Num(String machine, String db_name, String Type_M, String Type_B) throws RemoteException {
		int max = 0;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT MAX(CAST(`Code` AS UNSIGNED)) as MAX FROM " + quoteName(db_name)
					+ ".`entete_mvts` WHERE `Type_Mvt` = ? AND Type_Bon = ? ");
			st.setString(1, Type_M);
			st.setString(2, Type_B);
			ResultSet rs = st.executeQuery();

			if (rs.next()) {
				max = rs.getInt("MAX");
			}

		} catch (Exception e) {
			e.printStackTrace();
			outil.Rapport_Erreur(e);

		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return max;
	}

	/**
	 * Finds the highest number inside Id_Reg among reglement rows whose Type_Reg is not 'avance',
	 * after cutting away prefix and suffix. With prefix "RG-" and suffix "/X", "RG-15/X" becomes
	 * "15/X" after the last "RG-", then "15" before the first "/X".
	 */
	@Override
	public synchronized int get_max(String machine, String BD, String prefix, String suffix) throws RemoteException {

		int max = 0;

		PreparedStatement st = null;

		try {
			// When prefix and suffix are both blank, the whole Id_Reg is cast.
			String req = " Id_Reg ";
			// values bound to the placeholders of req, in order
			List<String> params = new ArrayList<>();
                        
			// Blankness is tested on the trimmed text, but the untrimmed value is bound. A null
			// prefix or suffix throws here, and the catch then returns 0.
			if (!prefix.trim().equals("") && !suffix.trim().equals("")) {
                            
				req = "substring_index(substring_index(Id_Reg,?,-1),?,1)";
				params.add(prefix);
				params.add(suffix);
			} else if(!prefix.trim().equals("")) {
                                 req = "substring_index( `Id_Reg`,?,-1)";
                                 params.add(prefix);
                        }else if(! suffix.trim().equals("")){
                             req = "substring_index(`Id_Reg`,?,1)";
                             params.add(suffix);
                        }

			// Only the max column is read; the Id_Reg column in the select list is never used.
			st = stub.getCnx2(machine).prepareStatement("SELECT Id_Reg , max(CAST(" + req + " AS UNSIGNED)) AS max\n"
					+ "FROM " + quoteName(BD) + ".reglement \n"
					+ "WHERE `Type_Reg`!='avance'");
			// Placeholders appear in the same order in which params was filled, so position i+1
			// gets element i.
			for (int i = 0; i < params.size(); i++) {
				st.setString(i + 1, params.get(i));
			}
			ResultSet set = st.executeQuery();

			if (set.next()) {
				max = set.getInt("max");
			}
		} catch (Exception e) {

			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return max;

		} finally {

			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return max;

	}

	/**
	 * Builds, prints and returns the same UPDATE as UpdateAuto_LastNUM with the values written
	 * inline, without running it. The type values pass through Format.escapeText, Last_M is added
	 * as a number, and machine is not used.
	 */
	public synchronized String getRequete_update(String machine, String database, Numerotation Num)
			throws RemoteException {

		String sql = "Update " + quoteName(database) + ".autoNum  set `Last_M`='" + Num.getLast_M() + "'  where `Type_M` ='"
				+ Format.escapeText(Num.getType_M()) + "' and `Type_B` ='" + Format.escapeText(Num.getType_B()) + "'";
		System.out.println(sql);
		return sql;

	}

	/**
	 * Like the reglement variant, but applied to entete_mvts.code for one type_mvt and type_bon
	 * pair, and only to codes whose shape matches the prefix and suffix. For prefix "BL" and no
	 * suffix, the pattern is 'BL%' and 'BL0042' gives 0042, read as 42.
	 */
	public synchronized int get_max(String machine, String BD, String type_m, String type_b, String prefix,
			String suffix) throws RemoteException {

		int max = 0;

		PreparedStatement st = null;

		try {
			String req = " code ";
			// Matches every code, which is the pattern used when both prefix and suffix are blank.
			String code_like = "%%";
			// values bound to the placeholders of the query, in order
			List<String> params = new ArrayList<>();
			if (!prefix.trim().equals("") && !suffix.trim().equals("")) {
				req = "substring_index(substring_index(code,?,-1),?,1)";
				params.add(prefix);
				params.add(suffix);

				// Prefix and suffix go into the LIKE pattern unescaped, so a % or _ inside them
				// acts as a wildcard.
				code_like = prefix + "%" + suffix;

			} else if (!prefix.trim().equals("")) {
				req = "substring_index( `code`,?,-1)";
				params.add(prefix);
				
				code_like = prefix + "%";

			} else if (!suffix.trim().equals("")) {
				req = "substring_index(`code`,?,1)";
				params.add(suffix);
				
				code_like = "%" + suffix;

			}
			// These follow the substring_index values because their placeholders come later in the
			// SQL: type_mvt, then type_bon, then the LIKE pattern.
			params.add(type_m);
			params.add(type_b);
			params.add(code_like);

			st = stub.getCnx2(machine).prepareStatement("SELECT code , max(CAST(" + req + " AS DECIMAL)) AS max\n"
					+ "FROM " + quoteName(BD) + ".entete_mvts\n"
					+ "WHERE  type_mvt =?   and   type_bon =? "
                                        + "AND code like ? ", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++) {
				st.setString(i + 1, params.get(i));
			}
			ResultSet set = st.executeQuery();
			
			if (set.next()) {
				max = set.getInt("max");
			}
		} catch (Exception e) {

			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return max;

		} finally {

			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception ex) {
				outil.Rapport_Erreur(ex);
				ex.printStackTrace();
			}
		}

		return max;

	}
        
        /**
         * Same prefix and suffix handling as the six-argument get_max, applied to
         * entete_charge.code with no type filter.
         */
        public synchronized int get_maxCharge(String machine, String BD, String prefix, String suffix) throws RemoteException {

		int max = 0;

		PreparedStatement st = null;

		try {
			String req = " code ";
			String code_like = "%%";
			// values bound to the placeholders of the query, in order
			List<String> params = new ArrayList<>();
			if (!prefix.trim().equals("") && !suffix.trim().equals("")) {
				req = "substring_index(substring_index(code,?,-1),?,1)";
				params.add(prefix);
				params.add(suffix);

				code_like = prefix + "%" + suffix;

			} else if (!prefix.trim().equals("")) {
				req = "substring_index( `code`,?,-1)";
				params.add(prefix);
				
				code_like = prefix + "%";

			} else if (!suffix.trim().equals("")) {
				req = "substring_index(`code`,?,1)";
				params.add(suffix);
				
				code_like = "%" + suffix;

			}
			// The LIKE pattern is the last placeholder, after any substring_index values.
			params.add(code_like);

			st = stub.getCnx2(machine).prepareStatement("SELECT code , max(CAST(" + req + " AS DECIMAL)) AS max\n"
					+ "FROM " + quoteName(BD) + ".entete_charge\n"
					+ "WHERE code like ? ", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++) {
				st.setString(i + 1, params.get(i));
			}
			ResultSet set = st.executeQuery();
			
			if (set.next()) {
				max = set.getInt("max");
			}
		} catch (Exception e) {

			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return max;

		} finally {

			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception ex) {
				outil.Rapport_Erreur(ex);
				ex.printStackTrace();
			}
		}

		return max;

	}

}
