/*
 * Numbering operations over Java RMI, each taking a machine string and a database name first and
 * exchanging Numerotation objects. creatTable returns nothing, and SaveAuto_Inf takes a whole
 * list. The two max calls answer with plain ints: Get_Max_Num keyed by two type strings, get_max
 * by a prefix and a suffix.
 */
package Service;

import QuaroRo.Numerotation;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface NumerotationAutomatique_Remote extends Remote {

    List<Numerotation> Get_All(String machine, String db_name) throws RemoteException;

    void creatTable(String machine,String database) throws RemoteException;

    List<Numerotation> getAuto_Inf(String machine, String database) throws RemoteException;

    Numerotation getAuto_Inf_M(String machine, String database, String Type_M, String Type_B) throws RemoteException;

    int SaveAuto_Inf(String machine, String database, List<Numerotation> L_Num) throws RemoteException;

    /**
     * Takes one Numerotation, the same type Charge_Remote.Save_Charge receives.
     */
    int UpdateAuto_LastNUM(String machine, String database, Numerotation Num) throws RemoteException;

    List<Numerotation> getType(String machine, String database, String Type_M) throws RemoteException;

    Numerotation getAuto_Inf_FC(String machine, String database, String Type_M) throws RemoteException;

    int UpdateType(String machine, String database, Numerotation num) throws RemoteException;

    int Get_Max_Num(String machine, String db_name, String Type_M, String Type_B) throws RemoteException;

    int get_max(String machine, String BD, String prefix, String suffix) throws RemoteException;
}
