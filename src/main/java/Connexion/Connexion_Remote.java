/*
 * Declares the calls a Java RMI client can make on a remote server object; the signatures pass
 * JDBC Connection objects, database and machine names as strings, a list of path strings and
 * boolean checks, and the work itself runs in the implementing class.
 */
package Connexion;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.List;

/**
 * Extending Remote and declaring RemoteException on each method are what RMI requires, so any call
 * can fail with a network or server error that the caller has to handle.
 */
public interface Connexion_Remote extends Remote {

    Connection getCnx1() throws RemoteException;

    void setCnx1(Connection cnx) throws RemoteException;

    void closeCnx1() throws RemoteException;

    void Deconnecte_base(String machine) throws RemoteException;

    void connectClient() throws RemoteException;

    void Cient_Database() throws RemoteException;

    void addClient() throws RemoteException;

    Connection getCnx2(String machine) throws RemoteException;

    String connect(String database_name) throws RemoteException;

    Connection connect1(String database_name) throws RemoteException;

    boolean cn(String nom) throws RemoteException;

    void Create_Database(String database_name) throws RemoteException;

    void addTable(String database_name) throws RemoteException;

    String path_par_defaut() throws RemoteException;

    List<String> getList_PAth(String url) throws RemoteException;

    void Delete(String db) throws RemoteException;

    void add_special() throws RemoteException;

    boolean isExistDataBase(String db) throws RemoteException;

    String isBasePourAutreLogiciel(String nameDataBase) throws RemoteException;
}
