/*
 * Serves the shortcut table over RMI, where each shortcut ties a coordinate to a product code and
 * a path. update writes a list of shortcuts, afficher lists shortcuts joined to their products,
 * and Get_Code_produit reads one coordinate. Every call takes a connection from Connexion_Imp for
 * the given machine and quotes the database name through schema before putting it into SQL. Paths
 * go through Format on the way in and on the way out. Errors are reported through Format and
 * printed rather than thrown, and each method returns its fallback value instead.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Racourccis;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Racourccis_Impl extends UnicastRemoteObject implements Racourccis_Remote {

	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();

	/**
	 * The UnicastRemoteObject constructor exports the object, which is why this constructor
	 * declares RemoteException.
	 */
	public Racourccis_Impl() throws RemoteException {
		super();
	}

	@Override
	public int update(String machine,String DB_name, List<Racourccis> list) throws RemoteException {
		// res ends up holding only the count of the last statement run. With three items where the
		// last one is updated, it returns 1; with an empty list, it returns 0.
		int res = 0;
		PreparedStatement st = null;
		PreparedStatement upd = null;
		try {
			// The insert selects its values only when no row has the coordinate, which is why the
			// coordinate is bound twice. Its count is 0 for an existing coordinate.
			st = stub.getCnx2(machine).prepareStatement("INSERT INTO  " + schema(DB_name) + ".`racourccis`(`coordonne`, `code_produit` , `chemin` ) select * from (select ?  as a , ? as b , ? as c ) as tmp where not exists (select `coordonne` from  " + schema(DB_name) + ".racourccis  where `coordonne` = ? )");
			upd = stub.getCnx2(machine).prepareStatement("UPDATE "+ schema(DB_name) + ".`racourccis` SET `code_produit`= ? , `chemin`= ?  WHERE `coordonne`= ?   " );
			for (int i = 0; i < list.size(); i++) {
				// insert the shortcut if its coordinate is new, otherwise update the existing row
				st.setString(1, list.get(i).getCoordonne());
				st.setString(2, list.get(i).getCode_produit());
				st.setString(3, outil.format_chemin_BD(list.get(i).getChemin()));
				st.setString(4, list.get(i).getCoordonne());
				res = st.executeUpdate();
				if(res == 0){
					upd.setString(1, list.get(i).getCode_produit());
					upd.setString(2, outil.format_chemin_BD(list.get(i).getChemin()));
					upd.setString(3, list.get(i).getCoordonne());
					res= upd.executeUpdate();
				}

			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			// -1 replaces whatever count the loop had reached when the failure happened.
			res = -1;
		} finally {

			// Each statement is closed in its own try, so a failure closing one still lets the
			// other close.
			if (st != null) {

				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}

			}
			if (upd != null) {

				try {
					upd.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}

			}
		}
		return res;
	}

	private String schema(String name) {
		// String.valueOf turns a null name into "null". Doubling backticks keeps the name inside
		// the quoted identifier: a`b becomes `a``b`.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	@Override
	public List<Racourccis> afficher(String machine,String DB_name) throws RemoteException {
		List<Racourccis> list = new ArrayList<Racourccis>();
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			// The join keeps only shortcuts whose code_produit matches a product code. Libelle
			// comes from the produit table.
			ResultSet rs = st.executeQuery("select * from  " + schema(DB_name) + ".produit as a , " + schema(DB_name)
					+ ".racourccis as r where a.code=r.code_produit ");
			while (rs.next()) {
				Racourccis obj = new Racourccis();
				obj.setCode_produit(rs.getString("code_produit"));
				obj.setCoordonne(rs.getString("coordonne"));
				obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
				obj.setChemin(outil.format_chemin(rs.getString("chemin")));
				list.add(obj);
			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {

			// Closing the statement also closes its result set, per JDBC.
			if (st != null) {

				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}

			}
		}
		return list;
	}

	@Override
	public Racourccis Get_Code_produit(String machine,String DB_name, String coord) throws RemoteException {
		Racourccis ra = null ;
		PreparedStatement st = null;
		try {
			st =stub.getCnx2(machine).prepareStatement("SELECT * FROM "+ schema(DB_name) + ".`racourccis`  WHERE `coordonne` = ?");
			st.setString(1, coord);
			ResultSet rs = st.executeQuery();
			// If no row has the coordinate, null is returned. If several do, the last one read
			// wins.
			while (rs.next()) {
				ra = new Racourccis();
				ra.setCoordonne(coord);
				ra.setCode_produit(rs.getString("code_produit"));
				ra.setChemin(outil.format_chemin(rs.getString("chemin")));

			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {

			if (st != null) {

				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}

			}
		}
		return ra;
	}



}
