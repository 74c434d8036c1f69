/*
 * Remote operations over Java RMI, each taking a machine and DB_name first. update takes a whole
 * list of the type afficher returns, and Get_Code_produit finds one by a coord string.
 */
package Service;

import QuaroRo.Racourccis;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Racourccis_Remote extends Remote {

    int update(String machine,String DB_name, List<Racourccis> list) throws RemoteException;

    List<Racourccis> afficher(String machine,String DB_name) throws RemoteException;

    Racourccis Get_Code_produit(String machine,String DB_name, String coord) throws RemoteException;
}
