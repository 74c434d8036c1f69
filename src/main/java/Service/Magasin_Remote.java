/*
 * Magasin operations over Java RMI, each taking a machine string first. The lookups return Famille
 * objects, both in lists and singly.
 */
package Service;

import QuaroRo.Famille;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Magasin_Remote extends Remote {

    List<Famille> get_liste_Magasin(String machine,String NB) throws RemoteException;

    Famille get_Magasin(String machine, String CodeMa , String NB) throws RemoteException;

    int Ajouter(String machine, String Code, String Libelle , String caisse, String banque, String NB) throws RemoteException;

    int Supprimer(String machine, String CodeMagasin, String NB) throws RemoteException;

    List<Famille> Search_Magasin(String machine, String Mot , String NB) throws RemoteException;

    /**
     * Returns a plain String found from a code and two type strings, with NB second rather than
     * last.
     */
    String get_Maga(String machine, String NB, String Code_Bon, String Type_Mvt, String Type_Bon) throws RemoteException;
}
