/*
 * Remote operations over Java RMI; both getFacture methods take only a machine and one more
 * string, while the others take a database name.
 */
package Service;

import QuaroRo.Etat_Facture;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Cloturer_Remote extends Remote {

    List<Etat_Facture> getFacture(String machine, String Req) throws RemoteException;

    List<Etat_Facture> getFacture_D(String machine, String Req) throws RemoteException;

    boolean isCloturer(String machine, String BD, String colonne, String Code, String TypeMvts, String TypeBon) throws RemoteException;

    /**
     * Takes the same identifying strings as isCloturer plus a boolean isclo, and answers with an
     * int where isCloturer answers with a boolean.
     */
    int Cloturer(String machine, String BD, String colonne, String Code, String type_m, String type_b, boolean isclo) throws RemoteException;

    int Cloturer_Bons(String machine, String db_name, String colonne, int jours) throws RemoteException;
}
