/*
 * RMI contract for a service that reads and writes Reglement records and related Achat_Vente,
 * Entete_Achat_vente and Client data. Every method takes machine first. All except getReglement
 * and getMontant_TTC take a database name next, called db_name, BD or Database. Arguments and
 * results are serialized across each call, so the caller holds copies: changes the server makes to
 * a passed Reglement do not show in the caller's instance.
 */
package Service;

import QuaroRo.Achat_Vente;
import QuaroRo.Client;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Numerotation;
import QuaroRo.Reglement;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Extending Remote and declaring RemoteException on the methods make this usable as an RMI remote
 * interface. Every parameter and return type must therefore be Serializable, which Reglement is.
 */
public interface Achat_Vente_Remote extends Remote {

    boolean Reg_Exist(String machine, String db_name, String ID, String Codefc, String type_mvts) throws RemoteException;

    int Update_Regl_Bon(String machine, String db_name, Reglement obj) throws RemoteException;

    double Get_Somme_Avance(String machine, String db_name, String code_FC, String type_mouv, String type_bon, String Date1, String Date2, boolean impr) throws RemoteException;

    Achat_Vente Get_List_Situation_Entete_Mvts(String machine, String db_name, String code_FC, String type_mouv, String type_bon, String date1, String date2) throws RemoteException;

    double Get_Somme_Facture(String machine, String db_name, String code_FC, String type_mouv, String type_bon, String Date1, String Date2) throws RemoteException;

    /**
     * Dates across this interface pass as Strings, so caller and server must agree on their
     * format; nothing in the signatures checks it.
     */
    Achat_Vente Get_List(String machine,String db_name,String code_FC,String type_mouv,String type_bon,String date1,String date2,String code_mag ,boolean isDate_Bon_Reglement) throws RemoteException;

    /**
     * The list is serialized as a whole, so its implementation and each Reglement in it must be
     * Serializable. Edits the server makes to them are not sent back.
     */
    int Regler_Bon(String machine,String db_name, List<Reglement> l) throws RemoteException;

    int Regler(String machine,String db_name, List<Reglement> l, boolean bol) throws RemoteException;

    int Regler_F(String machine, String db_name, List<Reglement> reglements) throws RemoteException;

    int SupprimerReglementCharge(String machine,String db_name,String code,String codeColla) throws RemoteException;

    int Supprimer_regl_Bon(String machine,String db_name,String code) throws RemoteException;

    int Supprimer(String machine,String db_name,String code,String code_fc,String type_mvts) throws RemoteException;

    int Insert_Reglement_E(String machine,String db_name,Reglement obj, boolean bol) throws RemoteException;

    /**
     * Numerotation, like Client in Update, is passed by value, so its class must be Serializable
     * or Remote for this call to marshal.
     */
    int Insert_Reglement(String machine,String db_name, Reglement obj, Reglement obj1, String mod, boolean bol,Numerotation Num) throws RemoteException;

    /**
     * getReglement and getMontant_TTC take a req String in place of a database name.
     */
    List<Reglement> getReglement(String machine,String req) throws RemoteException;

    /**
     * Unlike the other methods, this one declares Exception, so callers must catch Exception, not
     * just RemoteException.
     */
    List<Reglement> getList_Reglements(String machine,String db_name, String code_F, String TYpe_Mvt, String Type_Bon, String code_FC) throws Exception;

    double getMontant_TTC(String machine,String req) throws RemoteException;

    Reglement getAvance(String machine,String db_name, String code, String Code_fC, String type_mvts) throws RemoteException;

    List<Reglement> getList_Avance(String machine, String db_name, String code_FC, String type_mouv, String type_bon) throws RemoteException;

    String get_Max_Code_Avance(String machine, String db_name, String code_FC, String type_mouv) throws RemoteException;

    Entete_Achat_vente getAnSold(String machine, String BD, String Type_m, String code_fc, String date1, boolean isDate_Bon_Reglement) throws RemoteException;

    int Update(String machine, String db_name, String type_mvt, Client obj) throws RemoteException;

    Entete_Achat_vente Get_situation(String machine, String db_name, String code_FC, String type_mouv, String type_bon, String date1, String date2, String mag, boolean isDate_Bon_Reglement) throws RemoteException;

    Achat_Vente Get_List_Detail(String machine ,String db_name , String code_FC, String type_mouv, String type_bon, String date1, String date2)throws java.rmi.RemoteException;

    Entete_Achat_vente Client_fournisseur (String machine ,String BD,String Code, String Type)throws java.rmi.RemoteException;

    Achat_Vente Get_Situation_ClientIsF(String machine,String BD, String Code_C, String Code_F, String type_mvt, String type_bon, String Date1, String Date2, String mag, String caisse, String banq) throws RemoteException;

    List<Reglement> getlist(String machine, String Database, String Type_rglement, String mode_reg, String type_mvt, String caisse) throws RemoteException;

    boolean Get_objet(String machine, String Database, String code, String FC_code, String type_mvt) throws RemoteException;

    int Update_Regl_Montant_Avance(String machine, String Database, Reglement obj) throws RemoteException;

    /**
     * Update_Cheque_Reglement reports its outcome with a boolean, whereas most other write methods
     * here return an int.
     */
    boolean Update_Cheque_Reglement(String machine, String Database, Reglement obj) throws RemoteException;

    List<Reglement> getCheque(String machine, String Database, String Search, String type_mvt, String code_fc) throws RemoteException;

    List<Reglement> getBon_Cheque(String machine, String Database, Reglement obj) throws RemoteException;

    int Suppresion(String machine, String Database, Reglement Obj) throws RemoteException;
}
