/*
 * RMI contract for Banque records: list, fetch by code, update, delete and existence test, each
 * addressed by a machine and database name string and declaring RemoteException for transport
 * failures.
 */
package Service;

import QuaroRo.Banque;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Banque_Remote extends Remote {

    int update(String machine,String db_name,Banque obj) throws RemoteException;

    List<Banque> afficher(String machine,String BD_name) throws RemoteException;

    Banque Get_Banque(String machine,String db_name, String code) throws RemoteException;

    int Supprimer_Banque(String machine,String db_name, String id_banque) throws RemoteException;

    boolean existe(String machine,String db_name,String id_banque) throws RemoteException;
}
