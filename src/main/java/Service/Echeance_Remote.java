/*
 * Echeance operations over Java RMI, each taking a machine and a database name (BD or db_name)
 * first.
 */
package Service;

import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Echeance;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Echeance_Remote extends Remote {

    int Save_Echeance(String machine, String BD,List<Echeance> lis ) throws RemoteException;

    List<Echeance> Get_Echeance(String machine, String BD, Echeance obj) throws RemoteException;

    int Update_Echeance(String machine, String BD,Echeance echea) throws RemoteException;

    int Count_Echeance(String machine , String BD, String code_mvt,String code_FC, String type_mouv,String type_bon, boolean Non_Paie) throws RemoteException;

    int Supprimer_Echeance(String machine,String BD,String Auto ) throws RemoteException;

    /**
     * Overload of Update_Echeance that takes an Auto string, a double m and a Date string instead
     * of a whole Echeance. Supprimer_Echeance identifies its target by the same kind of Auto
     * string.
     */
    int Update_Echeance(String machine,String BD,String Auto,double m ,String Date) throws RemoteException;

    /**
     * Returns Detail_Achat_Vente rows, with date1 and date2 passed as strings, not as date types.
     */
    List<Detail_Achat_Vente> get_List(String machine,String db_name, String code_FC,String type_mouv,String type_bon,String date1,String date2,String code_mag) throws RemoteException;
}
