/*
 * Declares the supplier operations RMI clients can call; each takes a machine name and a database
 * name, and each may throw RemoteException as Remote requires.
 */
package Service;

import QuaroRo.Client;
import QuaroRo.Famille;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Fournisseur_Remote extends Remote{
    
    List<Famille> Get_ListFourni_Distinct(String machine,String NB , String TYPEM) throws java.rmi.RemoteException;
    Client Get_Fournisseur(String machine,String NB,String Code)throws java.rmi.RemoteException ;
    List<Client> Affichage_Liste_Fournisseur(String machine,String NB) throws java.rmi.RemoteException;
    int Supprimer(String machine,String Code,String NB) throws java.rmi.RemoteException;
    int Ajouter(String machine,Client f ,String NB) throws java.rmi.RemoteException;
    /**
     * fromClien adds each supplier's linked client code; like switches prefix matching to contains
     * matching.
     */
    List<Famille> SearchCode_Or_Raison(String machine,String Mot,String NB ,boolean fromClien, boolean like)throws java.rmi.RemoteException;
    List<Famille> Get_ListFourni_Famille(String machine,String NB) throws java.rmi.RemoteException;
    
}
