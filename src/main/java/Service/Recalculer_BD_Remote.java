/*
 * Recalculation operations over Java RMI, each returning an int. Most take a machine string and a
 * database name first, though that name's spelling varies (db_name, BD, NB, dbName).
 */
package Service;

import QuaroRo.Objet_Parametrage;
import QuaroRo.Partie_parametrage;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Statement;

public interface Recalculer_BD_Remote extends Remote {

    int Triggers_Alone(String machine, String db_name, Statement st) throws RemoteException;

    int Recalcuer_Quantite(String machine, String db_name) throws RemoteException;

    int Recalcul_Prix_Promo(String machine, String req) throws RemoteException;

    int ADD_Prod_Lot(String machine, String db_name) throws RemoteException;

    int Recalculer(String machine, String BD, Objet_Parametrage para) throws RemoteException;

    int Recalculer_produit(String machine,String Code,String Lot,String NB,Objet_Parametrage parametrage)throws RemoteException;

    int Regler_Solde(String machine,String db_name)throws RemoteException;

    /**
     * Takes eleven arguments. Besides the machine, the database and the code and type strings, it
     * takes a mode_Global flag, two calculation flags, a double aroun and a Partie_parametrage,
     * and it ends with generer_entete.
     */
    int Recalculer_TTC(String machine, String dbName, boolean mode_Global, String code, String type_mvt, String type_bon, boolean Calcul_cal, boolean type_cal, double aroun, Partie_parametrage parametrage, boolean generer_entete) throws RemoteException;

    int recalculer_stock(String machine, String db_name) throws RemoteException;

    int recalculer_Inventaire_Fin(String machine, String db_name, boolean insertQuantitePhysqueWithValuesZero) throws RemoteException;

    int Recalcule_Prix_Produit_Ref(String machine, String BD) throws RemoteException;

    /**
     * Declares Exception rather than RemoteException. As a superclass of RemoteException it still
     * satisfies RMI, but callers must catch Exception.
     */
    int genererLesReservationAPartirDetailMvts(String machine, String dbName) throws Exception;
}
