/*
 * Keeps cash-desk records in the `caisses` table of a database named per call, reached through the
 * connection that stub returns for the machine argument, and exposes them as a Java RMI remote
 * object. update inserts the row when its id_caisse is new and otherwise updates it. The other
 * methods list, fetch, delete or check a record by id_caisse. Each method quotes the database name
 * with nomBase, closes its statement in finally and reports exceptions through outil instead of
 * throwing them.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Caisse;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Caisse_Imp extends UnicastRemoteObject implements Caisse_Remote {
	/**
	 * Source of the per-machine JDBC connection used by every method.
	 */
	Connexion_Imp stub;
	Format outil;
	public Caisse_Imp() throws RemoteException{
		stub = new Connexion_Imp();
		outil = new Format();
	}
	
	/**
	 * Quotes an identifier for the SQL text: name becomes `name`, and any backtick inside is
	 * doubled, so x`y gives `x``y`.
	 */
	private static String nomBase(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	@Override 
	public synchronized int update(String machine,String db_name,Caisse obj) throws RemoteException {
		int res = 0;
		PreparedStatement st = null;
		try {
			Connection cnx = stub.getCnx2(machine);
			// The insert draws one row from tmp only if NOT EXISTS finds no matching id_caisse, so
			// it affects 0 or 1 rows. Parameter 4 is the id again for that check.
			st = cnx.prepareStatement("INSERT INTO "+nomBase(db_name)+".`caisses`(`id_caisse`, `libelle`, `Compte_c`) select * from (select ? AS a,? AS b, ? AS c ) as tmp where not exists(select `id_caisse` from "+nomBase(db_name)+".caisses where `id_caisse`=? )");
			st.setString(1, obj.getId_caisse());
			st.setString(2, obj.getLibelle());
			st.setString(3, obj.getCompte());
			st.setString(4, obj.getId_caisse());
			res = st.executeUpdate();
			// Zero inserted rows means the id is taken, so libelle and Compte_c are updated in
			// place.
			if(res==0){
				// The insert statement must be closed before st points to the update, since
				// finally closes only the final one.
				st.close();
				st = cnx.prepareStatement("UPDATE "+nomBase(db_name)+".`caisses` SET `Libelle`=? ,Compte_c = ? WHERE `id_caisse`=?");
				st.setString(1, obj.getLibelle());
				st.setString(2, obj.getCompte());
				st.setString(3, obj.getId_caisse());
				res = st.executeUpdate();
			}
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}
		return res;		
	}

	@Override
	public synchronized List<Caisse> afficher(String machine,String BD_name) throws RemoteException {
		List<Caisse> list = new ArrayList<Caisse>();
		ResultSet rs ;
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			rs = st.executeQuery("SELECT * FROM "+nomBase(BD_name)+".`caisses`");
			while(rs.next()){
				Caisse obj = new Caisse();
				obj.setId_caisse(rs.getString("id_caisse"));
				// Libelle passes through getChaineWithCharSpecial on read, while update writes it
				// unconverted.
				obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
				obj.setCompte(rs.getString("Compte_c"));
				list.add(obj);
			}
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}
		return list;
	}

	@Override
	public synchronized Caisse Get_Caisse(String machine,String db_name, String code) throws RemoteException {
		Caisse obj = null;
		ResultSet rs ;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+nomBase(db_name)+".`caisses` where `id_caisse` =?");
			st.setString(1, code);
			rs = st.executeQuery();
			while(rs.next()){
				obj = new Caisse();
				obj.setId_caisse(rs.getString("id_caisse"));
				obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
				obj.setCompte(rs.getString("Compte_c"));
			}
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}
		return obj;
	}

	@Override
	public synchronized int Supprimer_Caisse(String machine,String db_name, String id_caisse) {
		int res = 0;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("DELETE FROM "+nomBase(db_name)+".`caisses` WHERE `id_caisse` =?");
			st.setString(1, id_caisse);
			res = st.executeUpdate();
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}	
		return res;	
	}
	@Override
	public boolean existe(String machine,String db_name,String id_caisse) throws RemoteException {
		boolean existe = false;
		ResultSet rs ;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+nomBase(db_name)+".`caisses` WHERE `id_caisse`=?");
			st.setString(1, id_caisse);
			rs = st.executeQuery();
			if(rs.next())
				existe = true;
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}	
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}	
		return existe;
	}

}
