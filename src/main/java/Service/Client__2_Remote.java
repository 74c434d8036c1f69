/*
 * Client operations over Java RMI, each taking a machine string first and a string named NB last.
 */
package Service;

import QuaroRo.Client__2;
import QuaroRo.Famille;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Client__2_Remote extends Remote {

    List<Client__2> SearchCode_Or_Raison(String machine, String Mot, String NB) throws RemoteException;

    Client__2 get_Client__2(String machine, String Code, String NB) throws RemoteException;

    /**
     * Same name as the single-client lookup above but with no code, and it returns Famille objects
     * rather than Client__2.
     */
    List<Famille> get_Client__2(String machine, String NB) throws RemoteException;

    int Supprimer(String machine, String CodeCL, String NB) throws RemoteException;

    int Ajouter(String machine, Client__2 obj, String NB) throws RemoteException;
}
