/*
 * Accounting operations callable over Java RMI, each declaring RemoteException. Most take a
 * machine string and a database name first. Execute_Req and Delete take only a machine and one
 * further string. AddEcriture returns nothing, so its caller gets no count back.
 */
package Service;

import QuaroRo.Comptabilisation;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Objet;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Comptabilisation_Coms_Remote extends Remote {

    Objet Get_TVA7_OR_TVA17(String machine, String db_name, String code, String type_mvt, String type_bon) throws RemoteException;

    List<Entete_Mouvement> Execute_Req(String machine, String req) throws RemoteException;

    /**
     * Takes nine strings: the mode, a table name, the identifying code and type strings, and two
     * account strings.
     */
    List<Detail_mouvement> Get_List_Sum_valeur(String machine, String db_name, String mode, String table, String code, String type_mvt, String type_bon, String Cpt, String Cpt_Prestation) throws RemoteException;

    /**
     * Get_Nline and validate_alternateP take the same six strings and both return an int.
     */
    int Get_Nline(String machine, String db_name, String pr, String jour, String folio, String pi) throws RemoteException;

    int validate_alternateP(String machine, String db_name, String pr, String jour, String folio, String pi) throws RemoteException;

    void AddEcriture(String machine, String db_name, Comptabilisation Eb) throws RemoteException;

    List<Detail_mouvement> GetRegelement(String machine, String db_name, String mode, String cpt1, String cpt2) throws RemoteException;

    void Delete(String machine, String req) throws RemoteException;
}
