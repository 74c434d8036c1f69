/*
 * Consolidation operations over Java RMI. Each returns an int and names two databases, db_name and
 * db_name1, after the machine. inventaire_debut, inventaire_Fin, Mouvement, Mouvement_Bons and
 * reglement add a unite string, and the last three also take Date1 and Date2 as strings.
 */
package Service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Consolidation_Remote extends Remote {

    int Produits(String machine , String db_name, String db_name1) throws RemoteException;

    int Clients(String machine ,String db_name, String db_name1) throws RemoteException;

    int Fournisseurs(String machine ,String db_name, String db_name1) throws RemoteException;

    int inventaire_debut(String machine ,String db_name, String db_name1, String unite) throws RemoteException;

    int inventaire_Fin(String machine ,String db_name, String db_name1, String unite) throws RemoteException;

    /**
     * Mouvement and Mouvement_Bons share one parameter list, down to the trailing boolean.
     */
    int Mouvement(String machine ,String db_name, String db_name1, String unite, String Date1, String Date2 , boolean bol) throws RemoteException;

    int Mouvement_Bons(String machine ,String db_name, String db_name1, String unite, String Date1, String Date2, boolean bol) throws RemoteException;

    int reglement(String machine ,String db_name, String db_name1, String unite, String Date1, String Date2) throws RemoteException;
}
