/*
 * Stores and reads bank records in the `banques` table of a database named per call, on a
 * connection chosen by the machine argument, and serves them as a Java RMI remote object. update
 * is an upsert: a conditional insert, then an update when nothing was inserted. The other methods
 * list, fetch, delete or test existence by Id_Banque. Each call takes its connection from stub,
 * quotes the database name with nomBase and closes its statement in finally. Exceptions go to
 * outil.Rapport_Erreur and become a return value instead of being thrown.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Banque;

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
public class Banque_Imp extends UnicastRemoteObject implements Banque_Remote {
	/**
	 * Supplies the JDBC connection for a given machine through getCnx2. Every method uses it.
	 */
	Connexion_Imp stub;
	/**
	 * Converts Libelle on write (getChaineWithoutCharSpecial) and on read
	 * (getChaineWithCharSpecial), and receives every caught exception.
	 */
	Format outil;
	public Banque_Imp() throws RemoteException{
		stub = new Connexion_Imp();
		outil = new Format();
	}
	/**
	 * Wraps the name in backticks and doubles any backtick inside, so a`b becomes `a``b`. The name
	 * then stays a single identifier when spliced into SQL, where it cannot be a bound parameter.
	 */
	private static String nomBase(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	@Override
	public synchronized int update(String machine,String db_name,Banque obj) throws RemoteException {
		int res = 0;
		PreparedStatement st = null;
		try {
			Connection cnx = stub.getCnx2(machine);
			// Selecting from the one-row derived table tmp inserts it only when no row has this
			// id, so executeUpdate yields 1 for a new bank and 0 for an existing one. Parameter 5
			// repeats the id for the NOT EXISTS test.
			st = cnx.prepareStatement("INSERT INTO "+nomBase(db_name)+".`banques`(`Id_Banque`, `Libelle`, `compte`, compte_comptable) select * from (select ? AS a,? AS b,? AS c, ? AS d) as tmp where not exists(select `Id_Banque` from "+nomBase(db_name)+".banques where `Id_Banque`=? )");
			st.setString(1, obj.getId_banque());
			st.setString(2, outil.getChaineWithoutCharSpecial(obj.getLibelle()));
			st.setString(3, obj.getCompte());
			st.setString(4, obj.getCompte_comptable());
			st.setString(5, obj.getId_banque());
			res = st.executeUpdate();
			// A count of 0 means the id already exists, so its fields are overwritten instead.
			if(res==0){
				// Closed here because st is reassigned, and finally only closes the last
				// statement.
				st.close();
				st = cnx.prepareStatement("UPDATE "+nomBase(db_name)+".`banques` SET `Libelle`=?,`compte`=?, compte_comptable = ? WHERE `Id_Banque`=?");
				st.setString(1, outil.getChaineWithoutCharSpecial(obj.getLibelle()));
				st.setString(2, obj.getCompte());
				st.setString(3, obj.getCompte_comptable());
				st.setString(4, obj.getId_banque());
				res = st.executeUpdate();
			}
			return 1 ;
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace(); return -1; }
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}	
	}

	@Override
	public synchronized List<Banque> afficher(String machine,String BD_name) throws RemoteException {
		List<Banque> list = new ArrayList<Banque>();
		ResultSet rs ;
		Statement st = null;
		try {
			// Closing st in finally also closes rs, since JDBC closes a statement's result set
			// with it.
			st = stub.getCnx2(machine).createStatement();
			rs = st.executeQuery("SELECT * FROM "+nomBase(BD_name)+".`banques`");
			while(rs.next()){
				Banque obj = new Banque();
				obj.setId_banque(rs.getString("Id_Banque"));
				obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
				obj.setCompte(rs.getString("compte"));
				obj.setCompte_comptable(rs.getString("compte_comptable"));
				list.add(obj);
			}
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}	
		// On an exception, holds the rows read before the failure, possibly none.
		return list;
	}

	@Override
	public synchronized Banque Get_Banque(String machine,String db_name, String code) throws RemoteException {
		Banque obj = null;
		ResultSet rs ;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+nomBase(db_name)+".`banques` where `Id_Banque` =?");
			st.setString(1, code);
			rs = st.executeQuery();
			while(rs.next()){
				obj = new Banque();
				obj.setId_banque(rs.getString("Id_Banque"));
				obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
				obj.setCompte(rs.getString("compte"));
				obj.setCompte_comptable(rs.getString("compte_comptable"));
			}
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}	
		return obj;
	}

	@Override
	public synchronized int Supprimer_Banque(String machine,String db_name, String id_banque) {
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("DELETE FROM "+nomBase(db_name)+".`banques` WHERE `Id_Banque` =?");
			st.setString(1, id_banque);
			st.executeUpdate();
			return 1;
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace(); return -1;}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}		
	}

	@Override
	public boolean existe(String machine,String db_name,String id_banque) throws RemoteException {
		boolean existe = false;
		ResultSet rs ;
		PreparedStatement st = null;
		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+nomBase(db_name)+".`banques` WHERE `Id_Banque`=?");
			st.setString(1, id_banque);
			rs = st.executeQuery();
			if(rs.next())
				existe=true;
		} catch (Exception e) { outil.Rapport_Erreur(e);	e.printStackTrace();}
		finally{ if(st!=null) try {st.close();} catch (Exception e2) {outil.Rapport_Erreur(e2);e2.printStackTrace();}}	
		return existe;
	}
}
