/*
 * Reads and writes product families over RMI, using the famille table and the produit_famille link
 * table inside a database whose name the caller passes in. Each call gets its JDBC connection from
 * Connexion_Imp.getCnx2 for the given machine. Every public method is synchronized, so calls on
 * one instance run one at a time. Every data method except Get_List checks the database name with
 * verifierSchema before concatenating it into SQL, while values are bound as parameters.
 * Exceptions are caught, reported through Rapport_Erreur and printed; write methods then return
 * -1, and lookups return null or the rows read so far.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Famille_Imp extends UnicastRemoteObject implements Famille_Remote {

	/**
	 * Connection source shared by all methods; only the statements created here are closed, never
	 * the connection itself.
	 */
	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();

	// --Constructeur
	public Famille_Imp() throws RemoteException {
		super();
	}

	// --Nom de base : identifiant simple ou entre accents graves
	private static void verifierSchema(String nb) {
		// Accepts either a name in backticks with no backtick inside, or a run of word characters,
		// $ and non-ASCII characters. "`ma base`" and "stock_2" pass, while "db.x" or null throw
		// IllegalArgumentException, which each caller's catch turns into its error result.
		if (nb == null || !nb.matches("`[^`]+`|[\\w$\\u0080-\\uFFFF]+")) {
			throw new IllegalArgumentException("Nom de base invalide");
		}
	}

	// --Tout afficher
	@Override
	public synchronized List<Famille> get_Famille(String machine, String NB) throws RemoteException {
		List<Famille> resultat = new ArrayList<Famille>();
		Famille obj = null;
		Statement st = null;
		try {
			verifierSchema(NB);
			st = stub.getCnx2(machine).createStatement();
			ResultSet res = st.executeQuery("SELECT * FROM " + NB + ".`famille` ");
			while (res.next()) {
				obj = new Famille();
				obj.setCode((res.getString("Code")));
				// Labels are read back through getChaineWithCharSpecial, while Ajouter stores them
				// through getChaineWithoutCharSpecial; keep the two conversions paired.
				obj.setLibelle(Format.getChaineWithCharSpecial((res.getString("Libelle"))));
				obj.setMagasin_code(res.getString("Magasin_Code"));
				obj.setOrdre(res.getInt("Ordre"));
				resultat.add(obj);
			}
		} catch (Exception ex) {
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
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
		return resultat;
	}
	// --Tout afficher avec code

	@Override
	public synchronized Famille get_Famille(String machine, String Code, String NB) throws RemoteException {
		Famille fami = null;
		PreparedStatement st = null;
		try {
			verifierSchema(NB);
			st = stub.getCnx2(machine)
					.prepareStatement("SELECT `Code`, `Magasin_Code`, `Libelle`, Ordre FROM " + NB + ".`famille` WHERE `Code`=?");
			st.setString(1, Code);
			ResultSet resultat = st.executeQuery();
			if (resultat.next()) {
				fami = new Famille();
				// The code comes from the argument, not the row; fami stays null when no row
				// matches or when an error occurs.
				fami.setCode(Code);
				fami.setMagasin_code(resultat.getString("Magasin_Code"));
				fami.setLibelle(Format.getChaineWithCharSpecial((resultat.getString("Libelle"))));
				fami.setOrdre(resultat.getInt("Ordre"));
			}
		} catch (Exception ex) {
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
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
		return fami;
	}
	// --Affecter une famille a un produit

	@Override
	public synchronized int Affecter_Famille(String machine, String Codeproduit, String CodeFamille, String NB) throws RemoteException {
		PreparedStatement st = null;
		int rs = 0;
		try {
			verifierSchema(NB);
			// Inserts a link only when the product has none yet. The one-row derived table is
			// filtered by NOT EXISTS, so executeUpdate gives 1 for a new link and 0 when one
			// already exists; parameter 3 repeats the product code for that check.
			st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + NB + ".`produit_famille`(`Produit_Code`, `Famille_Code`) select * from  (select ? as codeproduit ,"
					+ "? as codefamille)  as tmp  where not exists(select * from " + NB + ".`produit_famille` where  `Produit_Code`=? )");
			st.setString(1, Codeproduit);
			st.setString(2, CodeFamille);
			st.setString(3, Codeproduit);
			rs = st.executeUpdate();
			// A count of 0 means a link exists, so it is repointed. For example, P1 linked to F2
			// with CodeFamille F3 ends linked to F3, and the update's reported row count is
			// returned.
			if (rs == 0) {
				Connection cnx = st.getConnection();
				st.close();
				st = cnx.prepareStatement(
						"UPDATE " + NB + ".`produit_famille` SET `Famille_Code`=?" + " WHERE `Produit_Code`=?");
				st.setString(1, CodeFamille);
				st.setString(2, Codeproduit);
				rs = st.executeUpdate();
			}
		} catch (Exception e) {
			rs = -1;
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
		return rs;
	}

	// -- Affecter une famille a une liste de produits
	@Override
	public synchronized int Affecter_Famille(String machine, List<String> lis, String CodeFamille, String BD) throws RemoteException {
		PreparedStatement st = null;
		PreparedStatement up = null;
		int rs = 0;
		try {
			verifierSchema(BD);
			st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + BD + ".`produit_famille` (`Produit_Code`, `Famille_Code`) select * from  (select ? as codeproduit , "
					+ "? as codefamille)  as tmp   where not exists(select * from " + BD + ".`produit_famille`  where  `Produit_Code`=? )");
			up = st.getConnection().prepareStatement("UPDATE " + BD + ".`produit_famille`  SET `Famille_Code`=?  WHERE `Produit_Code`=? ");
			for (int i = 0; i < lis.size(); i++) {
				st.setString(1, lis.get(i));
				st.setString(2, CodeFamille);
				st.setString(3, lis.get(i));
				// rs is overwritten on each pass, so the return value is the count for the last
				// product only. An empty list returns 0, and a failure midway returns -1 with
				// earlier products already changed, since this method issues no rollback.
				rs = st.executeUpdate();
				if (rs == 0) {
					up.setString(1, CodeFamille);
					up.setString(2, lis.get(i));
					rs = up.executeUpdate();
				}
			}
		} catch (Exception e) {
			rs = -1;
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
			if (up != null) {
				try {
					up.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return rs;
	}

	// --Supprimer
	@Override
	public synchronized int Supprimer(String machine, String CodeFamille, String NB) throws RemoteException {
		int rs = 0;
		PreparedStatement st = null;
		try {
			verifierSchema(NB);
			st = stub.getCnx2(machine).prepareStatement("DELETE FROM " + NB + ".`famille` WHERE `Code`=?");
			st.setString(1, CodeFamille);
			rs = st.executeUpdate();
			// executeUpdate never returns a negative count, so link rows are deleted even when no
			// famille row matched. The returned value is still the famille delete count; the link
			// delete count is discarded.
			if (rs >= 0) {
				Connection cnx = st.getConnection();
				st.close();
				st = cnx.prepareStatement("DELETE FROM " + NB + ".`produit_famille` WHERE `Famille_Code`=?");
				st.setString(1, CodeFamille);
				st.executeUpdate();
			}
		} catch (Exception ex) {
			rs = -1;
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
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

	// --Ajouter une famille
	@Override
	public synchronized int Ajouter(String machine, String CodeF, String CodeM, String Libelle, String NB, String ordre) throws RemoteException {
		int rs = 0;
		PreparedStatement st = null;
		try {
			verifierSchema(NB);
			st = stub.getCnx2(machine).prepareStatement("INSERT INTO " + NB + ".`famille`(`Code`, `Magasin_Code`, `Libelle`, Ordre) select *from  (select ? as code ,"
					+ "? as codem,? as libelle, ? AS ord ) " + "as tmp where not exists (select * from  " + NB
					+ ".`famille`  where  `Code`=? )");
			st.setString(1, CodeF);
			// Only the text before the first space is stored as the store code, so "M01 Depot"
			// becomes "M01"; a null CodeM throws and the method returns -1.
			st.setString(2, CodeM.split(" ")[0]);
			st.setString(3, Format.getChaineWithoutCharSpecial(Libelle));
			st.setString(4, ordre);
			st.setString(5, CodeF);
			rs = st.executeUpdate();
			// An existing code has its store, label and order overwritten, so calling Ajouter with
			// a known code acts as an edit.
			if (rs == 0) {
				Connection cnx = st.getConnection();
				st.close();
				st = cnx.prepareStatement("UPDATE " + NB + ".`famille` SET `Magasin_Code`=?,`Libelle`= ?, Ordre = ? WHERE `Code`=?");
				st.setString(1, CodeM.split(" ")[0]);
				st.setString(2, Format.getChaineWithoutCharSpecial(Libelle));
				st.setString(3, ordre);
				st.setString(4, CodeF);
				rs = st.executeUpdate();
			}
		} catch (Exception ex) {
			rs = -1;
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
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

	//--req
	@Override
	public synchronized List<Famille> Get_List(String machine,String req) {
		List<Famille> list = new ArrayList<>();
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			ResultSet rs = st.executeQuery(req);
			Famille obj;
			while (rs.next()) {				
				obj = new Famille();
				obj.setCode(rs.getString("code"));
				obj.setLibelle(rs.getString("libelle"));
				// The query text runs as given and Ordre is read only when that text contains
				// lowercase "ordre" anywhere. If it matches but the result has no Ordre column,
				// getInt throws and the rows read so far are returned.
				if(req.contains("ordre")){
					obj.setOrdre(rs.getInt("Ordre"));
				}
				list.add(obj);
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
		return list;
	}
}
