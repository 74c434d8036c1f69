/*
 * Declares the production calls a client can make through RMI, each taking the machine and
 * database name first and able to throw RemoteException. They return lists of Produit,
 * Production_Obj or Production_sub, a boolean for a num_bon, a double for an article, depot and
 * lot, and a String after an insert built from an article code and a list of Obj_Nomenclature.
 */
package Service;

import QuaroRo.Detail_mouvement;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Objet_Parametrage;
import QuaroRo.ProductionParametre;
import QuaroRo.Production_Obj;
import QuaroRo.Production_sub;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Production_Remote extends Remote{
     
    public List<Produit> Get_List_nome(String machine, String database,String depot)throws RemoteException;
    public List<Production_Obj> getlistProductionWithLot(String machine, String database,ProductionParametre p)throws RemoteException;
    public List<Production_Obj> getListProduction(String machine, String database,ProductionParametre p)throws RemoteException;
    public boolean Tester_Existance_Bon(String machine, String database,String num_bon)throws RemoteException;
    public List<Production_Obj> Get_List_Consultation(String machine, String database,Objet_Parametrage parametrage,Detail_mouvement det,String depot)throws RemoteException;
    public double Get_Stock(String machine,String database,String refArticle,String depot,String Lot_expert) throws RemoteException;
    /**
     * Takes both parameter objects and a quantity, returning Production_sub items.
     */
    public List<Production_sub> Get_List_Sub(String machine,String database,Objet_Parametrage param,ProductionParametre parametre,double qte) throws RemoteException;
    public List<Production_Obj> Get_List_ProductionAuto_JpanelCmp(String machine, String database, String type_bon,String Tyep_M,String code_reel,String depot) throws RemoteException;
    public String insertIntoNomenClatureTmp(String machine, String database, String code_Art, List<Obj_Nomenclature> lst_nomenclature_tmp) throws RemoteException;

}
