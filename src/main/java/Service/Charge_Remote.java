/*
 * Declares the charge operations a client can call over Java RMI. The interface extends Remote and
 * every method declares RemoteException, so any call can fail in transport and callers must handle
 * that. Each method takes a machine string and a database name first, ahead of its own arguments.
 */
package Service;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Charge_Remote extends Remote {

    int Delete_Charge(String machine,String db_name, String code) throws RemoteException;

    /**
     * Takes a QuaroRo.Numerotation beside the charge header, the same type
     * NumerotationAutomatique_Remote reads and updates, and answers with a String rather than an
     * int.
     */
    String Save_Charge(String machine, String db_name, QuaroRo.Entete_Charge obj, QuaroRo.Numerotation Num,String Path) throws RemoteException;

    List<QuaroRo.Entete_Charge> Get_List_Entete_Chrage(String machine, String db_name) throws RemoteException;

    QuaroRo.Entete_Charge Get_Entete(String machine,String db_name, String code) throws RemoteException;

    List<QuaroRo.Charge_Obj> Get_List_Charge_Importation_Like(String machine,String db_name, String code) throws RemoteException;

    List<QuaroRo.Charge_Obj> Get_List_Charge(String machine,String db_name) throws RemoteException;

    List<QuaroRo.Charge_Obj> Get_List_Charge_Like(String machine,String db_name, String part_of_code) throws RemoteException;

    /**
     * Overload of the three-string Get_Charge further down; the extra mode string selects this
     * one, since Java resolves the two by argument count.
     */
    QuaroRo.Charge_Obj Get_Charge(String machine,String db_name, String IDCharge, String mode) throws RemoteException;

    List<QuaroRo.Charge_Obj> Get_Type_Charge(String machine,String db_name, String type) throws RemoteException;

    int update_charge(String machine,String db_name, QuaroRo.Charge_Obj obj) throws RemoteException;

    QuaroRo.Charge_Obj Get_Charge(String machine,String db_name, String id) throws RemoteException;

    int Supprimer(String machine,String db_name, String id) throws RemoteException;

    List<QuaroRo.Charge_Obj> get_List_Produit(String machine,String db_name ,String code_prod) throws RemoteException;

    boolean insertChargeProduit(String machine, String dbName, List<QuaroRo.Charge_Obj> listCharge) throws RemoteException;
}
