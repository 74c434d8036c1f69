/*
 * Inventory operations over Java RMI. Where the other interfaces take a machine string first,
 * these take a string named compte (Compte in one). The database name then follows under several
 * names (Nombase, NB, nombase, Nomb, bd). Get_val_inv and Fiche_Controle take no database name at
 * all.
 */
package Service;

import QuaroRo.Detail_mouvement;
import QuaroRo.Inventaire;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Inventaire_Remote extends Remote {

    Detail_mouvement Get_val_inv(String compte,String maga,String codepro, String lot ) throws RemoteException;

    Detail_mouvement getInven_AvecMAGA(String compte,String nombase,String codepro,String lot,String codemaga)throws RemoteException;

    List<Detail_mouvement> Get_List_InventaireFin(String compte,String Nombase) throws RemoteException;

    List<Detail_mouvement> Get_List_Inventaire(String compte,String Nombase) throws RemoteException;

    Detail_mouvement getInven(String compte,String Nombase,String codpro,String magasin)throws RemoteException;

    Detail_mouvement getInvensansMaga(String compte,String Nombase,String codpro)throws RemoteException;

    int Update_InventaireFin(String compte,String NB,Inventaire inven)throws RemoteException;

    int Update_InventaireFin_Optimiser(String Compte, String Nomb,String Codemaga,String code_mvt,String type_mvt,String type_bon)throws RemoteException;

    int Suppression_Inventaire(String compte,String Nombase,Inventaire inve)throws RemoteException;

    /**
     * Takes a boolean lot beside the lot number Numlot, plus a type_Gestion string.
     * getInventaireFin takes the same boolean and lot number.
     */
    int Supprimer_Invet_Debut(String compte,String Code_Produit,String maga,boolean lot,String Numlot,String NB , String type_Gestion) throws RemoteException;

    /**
     * Qte and Prix arrive as doubles, the only numeric arguments in this interface.
     */
    int Debut_inventaire(String compte,String Code,double Qte,double Prix,String NumLot,String NB,String maga)throws RemoteException;

    Inventaire getInventaireFin(String compte,String Code_Produit,String Code_Maga,boolean lot,String Numlot,String NB ) throws RemoteException;

    /**
     * Takes only compte and a req string and returns Inventaire objects rather than
     * Detail_mouvement.
     */
    List<Inventaire> Fiche_Controle(String compte,String req) throws RemoteException;

    /**
     * Takes a whole list in one call and answers with a boolean, where the other writes here
     * return an int.
     */
    boolean insertInventaire(String compte, String bd, List<Inventaire> lst) throws RemoteException;
}
