/*
 * Remote contract for the unit-of-measure service, implemented in Unite_Mesure_Imp; every call
 * names the machine and the schema NB.
 */
package Service;

import QuaroRo.Famille;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Unite_Remote extends Remote {
    public List<Famille> get_Unite(String machine ,String NB)throws RemoteException;
   public Famille get_Unite(String machine ,String CodeCon,String NB)throws RemoteException;
   public List<Produit> get_produit_Unite(String machine ,String NB)throws RemoteException;
   public int Ajouter(String machine ,String Code,String Libelle,String NB)throws RemoteException;
   public int Affecter_Unite(String machine ,String CodeProduit,String CodeUnite,String NB)throws RemoteException;
   /**
    * Under RMI the list is serialized, so the server works on its own copy of the product codes.
    */
   public int Affecter_Unite(String machine ,List<String> lis,String CodeUnite,String NB)throws RemoteException;
   public int Supprimer(String machine ,String CodeUnite,String NB)throws RemoteException;  
}
