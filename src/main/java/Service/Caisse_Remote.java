/*
 * RMI contract for Caisse records with the same shape as Banque_Remote: list, fetch by code,
 * update, delete and existence test, each addressed by machine and database name strings.
 */
package Service;

import QuaroRo.Caisse;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Caisse_Remote extends Remote {

    int update(String machine,String db_name,Caisse obj) throws RemoteException;

    List<Caisse> afficher(String machine,String BD_name) throws RemoteException;

    Caisse Get_Caisse(String machine,String db_name, String code) throws RemoteException;

    int Supprimer_Caisse(String machine,String db_name, String id_caisse) throws RemoteException;

    boolean existe(String machine,String db_name,String id_caisse) throws RemoteException;
}
