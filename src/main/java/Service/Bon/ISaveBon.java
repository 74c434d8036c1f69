/*
 * RMI contract for saving, reading and deleting Entete_Mouvement headers and for detail stock and
 * cost lookups, each call addressed by machine and database name strings.
 */
package Service.Bon;

import QuaroRo.DetailBon;
import QuaroRo.DetailCmpStock;
import QuaroRo.Entete_Mouvement;
import QuaroRo.IsNegative;
import QuaroRo.Objet;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface ISaveBon extends Remote {

    boolean existeBon(String machine, String nameBase, String code , String typeMvt, String typeBon) throws RemoteException;

    /**
     * When called remotely, arguments and results are copied by serialization, so changes the
     * server makes to entete_Mouvement reach the caller only through the returned object.
     */
    Entete_Mouvement saveBon(String machine, String nameBaseCommercial, String nameBasePharma, Entete_Mouvement entete_Mouvement, boolean isNumerotation) throws RemoteException;

    DetailCmpStock getStock(String machine, String nameBase, DetailBon detailBon , boolean isCalculerCmp) throws RemoteException;

    DetailCmpStock getCmp(String machine, String nameBase, DetailBon detailBon) throws RemoteException;

    boolean suppressionBon(String machine, String nameBase , Entete_Mouvement obj, boolean neGarderPasLaTrace) throws RemoteException;

    Entete_Mouvement getBonPharma(String machine, String BD, String code, String Type_M , String Type_bon) throws RemoteException;

    List<Entete_Mouvement> getListBon(String machine, String BD, String Type_Mvt , String Type_Bon, Objet obj_) throws RemoteException;

    /**
     * Takes the database name before machine, the reverse of most methods here, as getQtepre also
     * does; both are Strings, so a swapped pair still compiles.
     */
    IsNegative isNegative_Stock(String BD, String machine, String code, double qte , String date, String lot, String id, String type_m, String type_b, String code_reservation) throws RemoteException;

    double getQtepre(String BD, String machine, String codeE, String type_m , String type_b, String code_pro, String lot) throws RemoteException;
}
