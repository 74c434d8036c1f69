/*
 * Declares the remote contract for reporting queries served over Java RMI. It extends Remote, and
 * every method declares RemoteException, so each call can fail on the network or server side and
 * callers must handle that checked exception. Most methods take a store code and a user id as
 * strings; others take a pair of date strings. Results come back as lists of QuaroRo types,
 * untyped Object[] rows, or single double totals. Any value crossing the RMI boundary must be
 * serializable or itself remote.
 */
package Service;

import QuaroRo.BonBesoin;
import QuaroRo.Client;
import QuaroRo.Comptage;
import QuaroRo.DetailEtat_Stock;
import QuaroRo.Detail_Charge;
import QuaroRo.Detail_mouvement;
import QuaroRo.EditionInventaire;
import QuaroRo.Entete_Charge;
import QuaroRo.EtatProductionGlobal;
import QuaroRo.EtatProduitFC;
import QuaroRo.Etat_Creance;
import QuaroRo.Etat_Facture;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_Trensfert;
import QuaroRo.Etat_reg;
import QuaroRo.Etat_vente_client;
import QuaroRo.Famille;
import QuaroRo.Inventaire;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Lot;
import QuaroRo.Objet;
import QuaroRo.Produit;
import QuaroRo.Recap_Client;
import QuaroRo.Reglement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Etat_Remote extends Remote {

	/**
	 * Date bounds are plain Strings here and in the other date-range methods, so their format is
	 * agreed between caller and implementation and is not checked by the compiler.
	 */
	List<Detail_Charge> getListDetailChargeParCollaborateur(String dateDeb, String dateFin) throws RemoteException;

	List<Famille> getListCollaborateur(String dateDeb, String dateFin) throws RemoteException;

	String getDateAcquisition(String magasin_code, String id_user) throws RemoteException;

	List<EtatProduitFC> getListProduitAvecFC(String magasin_code, String id_user) throws RemoteException;

	/**
	 * A single double comes back, with no separate signal telling the caller that the range held
	 * nothing.
	 */
	double getSommeCharges(String dateDeb, String dateFin) throws RemoteException;

	List<Entete_Charge> Etat_Charge(String magasin_code, String id_user) throws RemoteException;

	List<LesEtat_Entree_Sortie> Etat_CMD_Fournis_Optimiser(String dateDebut, String dateFin) throws RemoteException;

	List<EditionInventaire> GetEtat_Stock_Prix_Vente(String magasin_code, String id_user) throws RemoteException;

	List<EditionInventaire> Get_Etat_Inventaire_Recap(String magasin_code, String id_user) throws RemoteException;

	List<EditionInventaire> Get_Etat_Inventaire(String magasin_code, String id_user) throws RemoteException;

	/**
	 * The two trailing booleans are positional; swapping ordre and arret still compiles, so
	 * callers must keep the declared order.
	 */
	List<DetailEtat_Stock> getDetailEtat(String magasin_code, String id_user, String ref, boolean ordre, boolean arret)
			throws RemoteException;

	List<DetailEtat_Stock> getDetailFact(String magasin_code, String id_user, String bon_code, boolean Magasin)
			throws RemoteException;

	Produit getProduit(String magasin_code, String id_user) throws RemoteException;

	Inventaire getInventaireFinGlobale(String magasin_code, String produitCode, String NB) throws RemoteException;

	Inventaire getInventaireFin_Magasin(String magasin_code, String produitCode, String magasinCode, String NB) throws RemoteException;

	List<Comptage> getListProduit(String magasin_code, String id_user) throws RemoteException;

	/**
	 * All eight arguments are Strings carrying table and column names as well as codes, so the
	 * compiler cannot catch an argument passed in the wrong position.
	 */
	double getCMP_MaxNum_produit(String cmpTable, String Colcmp, String magasin_code, String produit_code,
			String tableName, String Colprix, String colcode, String colLibelle) throws RemoteException;

	/**
	 * Dates arrive twice, as date strings and as timestamp strings, followed by two type strings
	 * and a boolean; keeping this positional order is left to the caller.
	 */
	double getStock_Max_Magasin(String tableName, String magasinCode, String which, String dateDebut, String dateFin,
			String TimestampDeb, String TimestampFin, String TypeSortie, String TypeEntree, boolean exceptRetour)
			throws RemoteException;

	double getStock_Max_Globale(String tableName, String magasinCode, String produitCode, String dateDeb,
			String dateFin, String TimestampDeb, String TimestampFin, String TypeReportAnnee, boolean exceptRetour)
			throws RemoteException;

	/**
	 * Each row is an Object[] with no declared layout, so callers depend on the column order the
	 * implementation fills; the same holds for the other Object[] lists in this contract.
	 */
	List<Object[]> getListEtat_Client(String magasinCode, String id_user, boolean Desc) throws RemoteException;

	List<Object[]> getListEtat_Article(String magasinCode, String id_user, boolean Desc) throws RemoteException;

	List<Reglement> getListEtat_Caisse(String magasinCode, String id_user, boolean Desc) throws RemoteException;

	List<Reglement> getEtat_Depense(String magasin_code, String id_user) throws RemoteException;

	List<Object[]> getChiffre_Consommation(String magasin_code, String id_user, boolean Desc) throws RemoteException;

	List<Object[]> getEtat_Vente(String magasin_code, String id_user, boolean Desc, String id_device, boolean Globale)
			throws RemoteException;

	List<Etat_Facture> getFacture(String magasin_code, String id_user) throws RemoteException;

	List<Etat_vente_client> getEtat_Vente_Client(String magasin_code, String id_user) throws RemoteException;

	List<Etat_vente_client> getEtat_Client_104(String magasin_code, String id_user) throws RemoteException;

	List<Object[]> getEtat_Vente_Sortie(String magasin_code, String id_user, boolean Desc) throws RemoteException;

	List<Etat_reg> getEtat_Vente_reglement(String magasin_code, String id_user) throws RemoteException;

	/**
	 * Returns one untyped Object[] rather than a list, so its element count and element types are
	 * fixed only by the implementation.
	 */
	Object[] getReg_Esp_Autre(String magasin_code, String id_user) throws RemoteException;

	List<Etat_Creance> getEtat_Creation(String magasin_code, String id_user) throws RemoteException;

	double getSomme_Montant(String magasin_code, String id_user) throws RemoteException;

	List<Object[]> getClient_Mvts(String magasin_code, String id_user) throws RemoteException;

	List<Etat_Stock_N> getEtat_Stock_N(String magasin_code, String id_user, boolean all) throws RemoteException;

	List<Etat_Stock_N> getEtat_Stock_detaille(String magasin_code, String id_user, boolean all) throws RemoteException;

	List<LesEtat_Entree_Sortie> getEtat_(String magasin_code, String id_user, String tyope, boolean Desc,
			boolean all) throws RemoteException;

	List<Etat_Trensfert> getEtat_Stock_Transfert(String magasin_code, String id_user) throws RemoteException;

	List<Etat_Facture> getBon_referencie(String magasin_code, String id_user) throws RemoteException;

	/**
	 * The raw List type leaves the element type unchecked; callers must cast each element and get
	 * a ClassCastException if the implementation returns something else.
	 */
	List getList_Bon_referencie(String magasin_code, String id_user, String bon_code) throws RemoteException;

	List<Etat_Facture> getBon_Detail(String magasin_code, String id_user) throws RemoteException;

	List<LesEtat_Entree_Sortie> Etat_bon_ref_detaille(String bon_code, String magasin_code) throws RemoteException;

	List<LesEtat_Entree_Sortie> Etat_CMD_Fournis(String dateDebut, String dateFin) throws RemoteException;

	List<Lot> Etat_Lot(String DateDebut, String datefin) throws RemoteException;

	List<Objet> Etat_chiffre_Affaire(String dateDebut, String dateFin) throws RemoteException;

	Etat_Facture Arret_Caisse(String magasin_code, String id_user, String caissier) throws RemoteException;

	/**
	 * Unlike most methods here, this one takes a table name, a column name and a boolean instead
	 * of store and user ids.
	 */
	List<Comptage> Get_Comptage(String tableName, String Colcmp, boolean Magasin) throws RemoteException;

	List<Client> Get_Recap_Credit(String magasin_code, String id_user) throws RemoteException;

	List<Etat_Stock_N> Get_RecapVente(String magasin_code, String id_user, String TypeSortie, boolean detaille)
			throws RemoteException;

	List<Recap_Client> Recap_colla(String magasin_code, String tableName) throws RemoteException;

	List<Detail_mouvement> getBons(String magasin_code, String tableName, String typeOperation, boolean journals)
			throws RemoteException;

	List<EtatProductionGlobal> getEtatProductionGlobal(String magasin_code, String id_user, String dateDebut,
			String dateFin) throws RemoteException;

	/**
	 * Ordre is a String here, not a boolean or number, so any value is accepted at compile time.
	 */
	List<BonBesoin> getEtatBonsBesoin(String magasin_code, String id_user, String type, String dateDebut,
			String dateFin, String Ordre) throws RemoteException;

}
