/*
 * Reglement operations over Java RMI, each taking machine and nameBase first. ReglementGlobale
 * records are looked up by a long id, and insert, update and save each hand a ReglementGlobale
 * back. The boolean calls take either a single Entete_Mouvement or a codeFc with a typeMvt.
 */
package Service.Reglement;

import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Reglement;
import QuaroRo.ReglementGlobale;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface IReglement extends Remote {

    List<ReglementGlobale> getListReglementByClient(String machine,String nameBase,String code,String typeMvt) throws RemoteException;

    ReglementGlobale insertReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException;

    ReglementGlobale updateReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException;

    List<Reglement> getReglementBonsByReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException;

    ReglementGlobale getReglementGlobaleById(String machine,String nameBase,long id) throws RemoteException;

    /**
     * Returns Detail_Achat_Vente rows, the same type Echeance_Remote.get_List returns.
     */
    List<Detail_Achat_Vente> getListFactureNonRegler(String machine,String nameBase,String codeFc,String typeMvt,String typeBon) throws RemoteException;

    ReglementGlobale saveReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException;

    /**
     * Deletes by the same long id getReglementGlobaleById reads by, and answers with a boolean
     * rather than a count.
     */
    boolean deleteReglement(String machine,String nameBase,long id) throws RemoteException;

    boolean existeReglementParChequeGlobale(String machine,String nameBase,Entete_Mouvement entete_Mouvement) throws RemoteException;

    boolean reglementAutomatique(String machine,String nameBase,String codeFc,String typeMvt) throws RemoteException;

    boolean casDeleteReglementParSuppressionBon(String machine,String nameBase,Entete_Mouvement entete_Mouvement) throws RemoteException;
}
