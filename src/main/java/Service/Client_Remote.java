/*
 * Declares the client operations that callers reach over RMI: listing, searching by code or name,
 * adding, deleting and fetching one client, plus family lookups. Each method takes the target
 * machine and database name, and each declares RemoteException as a Remote interface requires.
 */
package Service;

import QuaroRo.Client;
import QuaroRo.Famille;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Client_Remote extends Remote {

    public List<Famille> SearchCode_Or_Raison(String machine,String db_name, String search, boolean by_code) throws RemoteException;

    public List<Client> Affichage_Liste_Client(String machine,String db_name) throws RemoteException;

    /**
     * Ajouter takes the client before the database name, unlike the other methods.
     */
    public int Ajouter(String machine,Client clt, String db_name) throws RemoteException;

    public int Supprimer(String machine,String db_name, String Code_client) throws RemoteException;

    public Client Affichage_Client(String machine,String db_name,String Code_client) throws RemoteException;

    public List Search(String machine,String db_name,String search) throws RemoteException;
//    Bloc for Client_Famille
    public List SearchCode_Or_RaisonCF(String machine,String db_name, String search, String code_famille, String raison_famille, String other) throws RemoteException;

    public List<Famille> Get_ListClient_Famille(String machine,String db_name) throws RemoteException;

}
