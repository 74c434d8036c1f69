/*
 * Remote operations over Java RMI. Ajouter and the code lookup exchange Specialite objects, but
 * the listing overload returns Famille objects.
 */
package Service;

import QuaroRo.Famille;
import QuaroRo.Specialite;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Specialite_Remote extends Remote {

    int Supprimer(String machine, String CodeCL, String NB) throws RemoteException;

    int Ajouter(String machine, Specialite obj, String NB) throws RemoteException;

    Specialite get_Specialite(String machine, String Code, String NB) throws RemoteException;

    List<Famille> get_Specialite(String machine, String NB) throws RemoteException;
}
