/*
 * Collaborateur operations callable over Java RMI. Each takes a machine string first, then a
 * database name under one of several names (db_name, BD) or a string named NB, which usually comes
 * last.
 */
package Service;

import QuaroRo.Client__2;
import QuaroRo.Collaborateur;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Colla_Remote extends Remote {

    /**
     * Returns Client__2 records, not Collaborateur, although it sits on this interface.
     */
    List<Client__2> SearchCode_Or_Raison(String machine,String db_name,String Code)throws RemoteException;

    List<Collaborateur> Affichage_Colla(String machine,String NB)throws RemoteException;

    List<Collaborateur> Get_With_Part(String machine,String db_name,String part,String tri)throws RemoteException;

    List<Collaborateur> Get_All(String machine,String db_name,String Code)throws RemoteException;

    List<Collaborateur> get_client_colla(String machine,String NB)throws RemoteException;

    Collaborateur get_Colla(String machine,String CodeColla,String Utilisateur,String NB)throws RemoteException;

    /**
     * Looks up a single Collaborateur by a client code instead of by a collaborator code as
     * get_Colla does.
     */
    Collaborateur get_Colla_client(String machine,String BD,String code_client)throws RemoteException;

    int Ajouter(String machine,String Code,String Libelle,String utilisateur,String NB)throws RemoteException;

    int Supprimer(String machine,String CodeColla,String NB)throws RemoteException;

    /**
     * Takes a client code and a collaborator code together and returns an int.
     */
    int Affecter_Colla(String machine,String Codeclient,String CodeColla,String NB)throws RemoteException;
}
