/*
 * Remote operations over Java RMI. Nouvelle_Exercice takes two database names, BD and BD1, ahead
 * of the machine string, unlike the other two methods.
 */
package Service;

import QuaroRo.Objet_Parametrage;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Nouvelle_Exercice_Remote extends Remote {

    int Update_Soldes_Zero(String machine, String db_name, String FC) throws RemoteException;

    int Delete_All_Inventaires(String machine, String db_name) throws RemoteException;

    int Nouvelle_Exercice(String BD, String BD1, String machine, Objet_Parametrage para) throws RemoteException;
}
