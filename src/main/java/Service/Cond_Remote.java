/*
 * Declares the RMI contract for packaging units and their assignment to products; every method
 * takes a machine key for the connection, and Conditionnement_Imp uses the last String argument
 * (NB or BD) as the database schema.
 */
package Service;

import QuaroRo.Famille;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Cond_Remote extends Remote {

    public List<Famille> get_Conditionnement(String machine, String NB) throws RemoteException;
    public Famille get_Condi(String machine, String CodeCon, String NB) throws RemoteException;

    public List<Produit> get_produit_Condi(String machine, String NB) throws RemoteException;

    public int Ajouter(String machine, String Code, String Libelle, String Facture, String NB) throws RemoteException;

    public int Affecter_Conditionnement(String machine, String CodeProduit, String CodeCon, String NB) throws RemoteException;

    /**
     * Overload taking several product codes, all assigned to the same packaging in one call.
     */
    public int Affecter_Conditionnement(String machine, List<String> lis, String CodeCon, String NB) throws RemoteException;

    public int Supprimer(String machine, String CodeCon, String NB) throws RemoteException;

    public double get_Facteur_Condi(String machine,String BD ,String Code_Pr) throws RemoteException;
}
