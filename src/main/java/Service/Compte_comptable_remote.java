/*
 * Account operations over Java RMI: Save takes a whole list at once, existe checks a single
 * account string, and Get_Compte takes an int id where the others take strings.
 */
package Service;

import QuaroRo.Compte_comptable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Compte_comptable_remote extends Remote {

    int Save(String machine, String db_name, List<Compte_comptable> liste) throws RemoteException;

    List<Compte_comptable> afficher(String machine, String BD_name) throws RemoteException;

    boolean existe(String machine, String db_name, String Compte) throws RemoteException;

    String Get_Compte(String machine, String db_name, int id) throws RemoteException;
}
