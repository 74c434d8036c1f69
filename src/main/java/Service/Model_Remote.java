/*
 * Remote contract for model management and product-to-model linking. Every method takes the target
 * machine and the database name BD.
 */
package Service;

import QuaroRo.Famille;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Model_Remote extends Remote {

    List<Famille> get_Model(String machine, String BD) throws RemoteException;

    int Affecter_Model(String machine, String CodeProduit, String Code, String BD) throws RemoteException;

    /**
     * This overload applies one model to many product codes in a single call.
     */
    int Affecter_Model(String machine, List<String> lis, String Code, String BD) throws RemoteException;

    Famille get_Model(String machine, String CodeModel, String BD) throws RemoteException;

    int Ajouter(String machine, String CodeM, String Libelle, String BD) throws RemoteException;

    int Supprimer(String machine, String CodeModel, String BD) throws RemoteException;

    List<Produit> get_Produit_Model(String machine, String BD) throws RemoteException;
}
