/*
 * Famille operations over Java RMI, each taking a machine string first. The tests pass the name
 * returned by bk's connect as machine and the database name as NB.
 */
package Service;

import QuaroRo.Famille;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Famille_Remote extends Remote {

    List<Famille> get_Famille(String machine, String NB) throws RemoteException;

    Famille get_Famille(String machine, String Code, String NB) throws RemoteException;

    int Affecter_Famille(String machine, String Codeproduit, String CodeFamille, String NB) throws RemoteException;

    /**
     * Overload that takes a List of strings in place of the single Codeproduit; Java chooses it by
     * the List argument type.
     */
    int Affecter_Famille(String machine, List<String> lis, String CodeFamille, String BD) throws RemoteException;

    int Supprimer(String machine, String CodeFamille, String NB) throws RemoteException;

    int Ajouter(String machine, String CodeF, String CodeM, String Libelle, String NB, String ordre) throws RemoteException;

    /**
     * Takes only a machine and one req string, with no database argument.
     */
    List<Famille> Get_List(String machine,String req) throws RemoteException;
}
