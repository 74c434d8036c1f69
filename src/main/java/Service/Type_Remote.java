/*
 * Remote interface for RMI calls on client types. Every method takes the machine and the database
 * name NB, as the other services here do, and throws RemoteException.
 */
package Service;

import QuaroRo.Client;
import QuaroRo.Famille;
import QuaroRo.Type;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Type_Remote extends Remote {

    List<Famille> get_liste_type(String machine, String NB) throws RemoteException;

    List<Client> get_client_type(String machine, String NB) throws RemoteException;

    Famille get_type(String machine, String code, String NB) throws RemoteException;

    int Ajouter(String machine, String code_profil, String Code_profil_Andre, String Libelle, String NB) throws RemoteException;

    int Supprimer(String machine, String code, String NB) throws RemoteException;

    /**
     * The client list travels as one String, liste_client, and not as a List.
     */
    int Affecter_type(String machine, String code, String liste_client, String code_profil_Andre, String NB) throws RemoteException;

    List<Type> getAllTypes(String machine, String NB) throws RemoteException;

    public List<Famille> getListTypeLike(String machine, String Code, String NB) throws RemoteException;
}
