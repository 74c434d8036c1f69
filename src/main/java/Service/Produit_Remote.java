/*
 * Declares the remote contract through which clients reach product data on a server-side database:
 * product lookup and search, creation and deletion, lots, families and related reference tables,
 * nomenclatures, prices and margins, and stock listings. Each method takes the target machine as
 * its first argument. All but executeUpdate also take a database name, so the caller picks host
 * and database on every call. Every method declares RemoteException, so each call site must handle
 * transport failures as well as anything the implementation reports through it.
 */
package Service;

import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Obj_Nomenclature_Subs;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Papillon_obj;
import QuaroRo.Partie_parametrage;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Extending Remote, with RemoteException declared on each method, is what lets RMI hand clients a
 * stub for this interface.
 */
public interface Produit_Remote extends Remote {

	public void SupprimerProduitSpecialite(String machine,String db_name, String code_produit) throws java.rmi.RemoteException;

	public void AjouterProduitSpecialite(String machine,String db_name, String codeproduit, String code_specialite) throws java.rmi.RemoteException;

	public boolean IF_Exists_Prod(String machine,String db_name, String code_produit) throws java.rmi.RemoteException;

	public int Update_Bloque_Lot(String machine,String db_name, String code_produit, String lot, boolean bloque) throws java.rmi.RemoteException;

	public List<Famille> get_liste_Produit(String machine,String db_name) throws java.rmi.RemoteException;
	public List<Produit> Get_List_Pro_Req(String machine, String db_name) throws java.rmi.RemoteException;
	/**
	 * The price lookup is keyed by client and depot as well as product code, and comes back as a
	 * Famille object.
	 */
	public Famille getPrix(String machine,String dbname, String client, String code_produit,String depot) throws RemoteException ;
	/**
	 * Get_Produit and Get_Produit_Code_bar share one shape: the first finds the product by code,
	 * the second by bar value, and both take a depot.
	 */
	public Produit Get_Produit(String machine,String dbname, String code_produit, String bdepot)throws RemoteException;
	public Produit Get_Produit_Code_bar(String machine,String dbname, String bar, String bdepot)throws RemoteException;
	public String get_Lot(String machine,String dbname) throws java.rmi.RemoteException;
	public List<Produit> Affichage_liste_Produit(String machine,String db_name, String code_depot, int nivStoc)  throws java.rmi.RemoteException;
	/**
	 * Java names are case sensitive, so get_Produit here is a separate method from Get_Produit
	 * above and takes a line code, refptr and type instead of a depot.
	 */
	public Produit get_Produit(String machine,String db_name, String code_ligne, String refptr, String type) throws RemoteException;
	/**
	 * Unlike most methods, the database name comes after the Produit argument here.
	 */
	public int Ajouter(String machine,Produit obj_produit, String DB_name, boolean zero,boolean from_PDA) throws RemoteException;
	public int insert_Famille(String machine,String DB_name, String code, String libelle) throws RemoteException;
	public int insert_Sous_Famille(String machine,String DB_name, String code, String libelle) throws RemoteException;
	public int insert_Model(String machine,String DB_name, String code, String libelle) throws RemoteException;
	public int insert_Conditionnement(String machine,String DB_name, String code, String libelle)throws RemoteException;
	public int insert_Unite_Mesure(String machine,String DB_name, String code, String libelle)throws RemoteException;
	public int insert_Compte(String machine,String db_name, String cpt_stock, String cpt_consommation, String cpt_v_aprovisionnement, String cpt_vente, String cpt_achat) throws RemoteException;
	/**
	 * The product code comes before the database name here, and both are Strings, so swapping them
	 * still compiles.
	 */
	public int Supprimer(String machine,String code, String DB_name)  throws RemoteException;
	/**
	 * Same order as Supprimer: the product code comes before the database name, and the lot
	 * follows it.
	 */
	public List<Famille> Search_lot(String machine,String code_produit, String DB_name, String lot)throws RemoteException;
	public List<Produit> SearchCode_or_libelle_or_Reference_Sub_Null(String machine,String libelle, String DB_name)throws RemoteException;
	/**
	 * The three booleans choose which fields the libelle text is matched against: code, libelle,
	 * reference.
	 */
	public List<Famille> SearchCode_or_libelle_or_Reference(String machine,String libelle, String DB_name, boolean code, boolean libe, boolean reference) throws RemoteException;
	public String SearchCode_Bar(String machine,String code, String db_name) throws RemoteException;
	public Famille Search_produit(String machine, String code, String DB_name) throws RemoteException;

	public int AjouterLot(String machine, Lot lot, String DB_name) throws RemoteException;
	public Lot getLot(String machine,String dbname, String depot, String code_produit)  throws RemoteException;
	public Lot getLot_wiht_Inventaire(String machine, String dbname, String depot, String code_produit, String code_inventaire)  throws RemoteException;
	/**
	 * Seven String filters arrive in a fixed order, so an argument in the wrong slot compiles
	 * without error.
	 */
	public List<Lot> getListLot(String machine,String db_name, String code_depot, String code_produit, String code_client, String code_categorie, String code_sous_categ, String code_famille, String code_sous_famille,  Objet_Parametrage obj_param, boolean port)  throws RemoteException;

	public List<Obj_Nomenclature> Get_List_Nomo(String  machine, String DB_name, String code_produit)  throws  java.rmi.RemoteException;
	/**
	 * No database name is passed, so any schema must be written into the query text itself.
	 */
	public int executeUpdate(String machine, String query) throws  java.rmi.RemoteException;
	public Obj_Nomenclature saveMonoClature(String machine, String db_name, Obj_Nomenclature monoclature)throws  java.rmi.RemoteException;
	public boolean insertMonoClatureSub(String machine, String db_name, Obj_Nomenclature_Subs nomoSubs) throws  java.rmi.RemoteException;
	/**
	 * The table to test is passed by name, alongside the code to look for.
	 */
	public boolean Tester_Nomo(String machine, String db_name, String nom_tab, String code) throws  java.rmi.RemoteException;

	/**
	 * As with Supprimer, the code precedes the database name.
	 */
	public int Supprimer_Nomenclature(String machine, String code, String DB_name) throws  java.rmi.RemoteException;
	public List<Produit> Affichage_Produit_CMP(String machine, String db_name, String code_depot,  String code_famille, String code_sous_famille, String ordre, int v_stock, String requ, Objet_Parametrage obj_param)  throws  java.rmi.RemoteException;
	public List<Produit>  List_Produit_CMP(String machine, String db_name, String code_depot)  throws  java.rmi.RemoteException;
	public List<Produit>  List_Produit_CMP_Sans_Sub(String machine,String db_name, String code_depot, String code_famille, Partie_parametrage part, boolean cmp, boolean achat, String requ, String ordre_aff)  throws  java.rmi.RemoteException;
	public List<Produit> getListProduit_Mvt(String machine,String db_name, String code_famille, String code_client, String code_depot, String code_sous_famille, Partie_parametrage part, String req, String ordre_aff)  throws  java.rmi.RemoteException;

	public String getMax_Lot(String machine, String Db_name, String code_produit, String depot)  throws  java.rmi.RemoteException;
	public Produit Get_Stock_Conversion(String machine, String Db_name, String codeproduit)  throws  java.rmi.RemoteException;

	public int Update_Marge_Special_Prod(String machine,String Db_name, Produit produit, boolean Contains_stock_retail) throws java.rmi.RemoteException;
	public int Update_Marge(String machine,String Db_name, Produit produit, boolean Contains_stock_retail) throws java.rmi.RemoteException;
	public int Get_Tva(String machine,String DB_name, String code_produit) throws java.rmi.RemoteException;

	public List<Produit> Get_ListProduit_New(String machine,String Db_name, String code_depot, String code_famille, String code_sous_famille, Partie_parametrage part, boolean MvtStk,boolean cmp, String requ, String ordre_aff) throws java.rmi.RemoteException;
	public List<Produit> Affichage_Produit_Filtre(String machine,String db_name, String code_famille, String code_depot) throws java.rmi.RemoteException;
	/**
	 * Returns a boxed Boolean, so unboxing a null result at the caller throws
	 * NullPointerException; IF_Exists_Prod returns a primitive boolean instead.
	 */
	public Boolean existe_Produit(String machine,String db, String code) throws java.rmi.RemoteException;
	/**
	 * Takes the moved quantity and the movement header, and returns detail lines.
	 */
	public List<Detail_mouvement> Get_Ecart(String machine,String db_name, String code_produit, double qtMouvment, Entete_Mouvement entete) throws java.rmi.RemoteException;
	public List<Papillon_obj> Get_Papillon(String machine, String DB_name) throws java.rmi.RemoteException;
	public int Concate_avec_ou_sans_CodeProduit(String machine,String DB_name, boolean type, String Code_produit) throws java.rmi.RemoteException;
	/**
	 * Like the next method, this takes only machine and database name, with no product argument.
	 */
	public int UPDate_Prod_Set_Lot_True(String machine,String db_name) throws java.rmi.RemoteException;
	public int Update_Prod_Set_Stock_True(String machine, String db_name) throws java.rmi.RemoteException;
	public boolean update_produit_bloque(String machine,String db_name, Produit p) throws java.rmi.RemoteException;
	/**
	 * As with Ajouter, the Produit precedes the database name.
	 */
	public int AjouterPrix(String machine,Produit obj_produit, String DB_name) throws RemoteException;
	public boolean produitExistDansInventaireOrDetailMvt(String machine,String dbName, String codeProduit) throws RemoteException;
}
