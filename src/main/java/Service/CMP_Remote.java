/*
 * RMI contract for stock movement work: reading and updating Entete_Mouvement headers and
 * Detail_mouvement rows, stock quantities and cost figures, transfers, reservations, BonBesoin
 * records and IndexStation rows. Most methods take machine and then the database name as their
 * first two Strings, but several place the database string elsewhere, so callers must match each
 * signature exactly. Non-remote arguments and results cross the wire as serialized copies, so
 * objects and lists the server changes reach the caller only as return values.
 */
package Service;

import QuaroRo.BonBesoin;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Facture;
import QuaroRo.FicheStock;
import QuaroRo.IndexStation;
import QuaroRo.Lot;
import QuaroRo.Numerotation;
import QuaroRo.Objet;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Partie_parametrage;
import QuaroRo.Transfert;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface CMP_Remote extends Remote {

    boolean addFactImportationCasReference(String machine, String db_name, String code_mvt, String Type_Mvt, String Type_Bon) throws RemoteException;

    List<Entete_Mouvement> Get_Mvt_Avoir_Par_Client(String machine, String db_name, String type_mvt, String type_bon, String code_FC) throws RemoteException;

    boolean Is_Bon_Exists(String machine, String db_name, String code, String type_mvt, String type_bon) throws RemoteException;

    /**
     * The four flags are positional booleans, so swapping two of them still compiles; pass them in
     * declared order, notif1 to notif4.
     */
    List<Integer> Notification(String machine, String db_name, boolean notif1, boolean notif2, boolean notif3,boolean notif4, int nbr_jr, String date) throws RemoteException;

    List<Detail_mouvement> Get_List_Detail_Ref( String machine, String db_name, String format_qte, String code, String Type_Mvt, String Type_Bon) throws RemoteException;

    List<Entete_Mouvement> Get_List_Ref(String machine, String db_name, String path, String Type_Mvt, String Type_Bon, Objet obj_) throws RemoteException;

    List<Detail_mouvement> Get_Count_Prod_Prix_Fr(String machine, String db_name, String type_mvt, String type_bon, String code_fc) throws RemoteException;

    Entete_Mouvement Get_Total_Global(String machine, String db_name, String code, String Type_M, String Type_bon) throws RemoteException;

    List<String> Get_Distinct_Ref(String machine, String db_name, String code, String type_mvt, String type_bon) throws RemoteException;

    List<Objet> Get_Sum_Qte(String machine, String db_name, Detail_mouvement obj) throws RemoteException;

    Objet Get_Min_Max_Date(String machine, String db_name, String type_mvt, String type_bon, String mode) throws RemoteException;

    String getCodeMvtComptoir(String machine, String db_name, String type_mvt, String type_bon) throws RemoteException;

    int Max_num_entree(String machine, String db_name, String code, String lot, String date) throws RemoteException;

    double CMP_Max_Date(String machine, String db_name, String code, String lot, String date) throws RemoteException;

    double Get_Qte_Where_It_Ref(String machine, String db_name,String code, String type_mvt, String type_bon, String prod, String lot) throws RemoteException;

    /**
     * Twelve parameters, with booleans, an int and a double interleaved after mode; only position
     * separates Calcul_cal, type_cal, perissable and the last flag, so adjacent booleans can be
     * swapped without a compile error. para_xml and Num travel as copies, so server-side changes
     * to them are not visible to the caller.
     */
    String Update_Entete_Mvt(String machine, String db_name, Objet_Parametrage para_xml, Numerotation Num, Entete_Mouvement obj, String mode, boolean Calcul_cal, int bol, boolean type_cal, double aroun, boolean perissable, boolean isUpdatePrixProduitApresProductionGlobal) throws RemoteException;

    /**
     * Thirteen parameters, six of them booleans and two Strings (mode, sup) after the
     * Entete_Mouvement; only position distinguishes them, so argument order must follow the
     * declaration exactly.
     */
    int Supprimer(String machine, String BD,Entete_Mouvement obj,boolean bool,String mode,boolean sure_delete, boolean delete_ref, boolean garder_trace, String sup,boolean Calcul_cal,boolean type_cal,double aroun,Partie_parametrage para) throws RemoteException;

    boolean delete_fact_Bon_commande(String machine,String BD,String Bon_commande) throws RemoteException;

    int Supprimer_transfert(String machine, String BD, String Code, Transfert Obj) throws RemoteException;

    /**
     * Shares its name with ISaveBon.getQtepre but returns a Detail_mouvement and takes machine
     * first, whereas that one returns a double and puts BD before machine.
     */
    Detail_mouvement getQtepre(String machine, String NB, String codeE, String type_m, String type_b, String code_pro, String lot) throws RemoteException;

    double getCMP_MaxNum_Produit_Before_Insert_Inventaire_Fin( String machine, String db_name, String produit_code, String lot, String date) throws RemoteException;

    /**
     * Argument order differs from most methods: Code_Produit and date come before NB; all seven
     * are Strings, so a misplaced argument still compiles.
     */
    List<Detail_mouvement> getList_produit(String machine, String Code_Produit, String date, String NB, String CodeM, String type_m, String type_b) throws RemoteException;

    /**
     * NB comes last here, after the Transfert; the Transfert is sent as a copy, so any value the
     * server sets on it is not seen in the caller's object.
     */
    int Insert_transfert(String machine, Transfert tran, String NB) throws RemoteException;

    List<Transfert> list_Produit_transfert(String machine, String NB, Transfert obj) throws RemoteException;

    boolean Existe_Transfert(String machine, String Code, String NB) throws RemoteException;

    List<Transfert> getTransfert(String machine, String Code, String NB, String path) throws RemoteException;

    boolean isDisponibleTransfert(String machine, String id, String CodeMagasin, String code, String lot, String date, double Qte, String db_name) throws RemoteException;

    /**
     * Shares its name with ISaveBon.isNegative_Stock but returns a plain boolean, takes an
     * Objet_Parametrage and a code_mag, and puts machine before db_name; the two are unrelated
     * methods in different interfaces.
     */
    boolean isNegative_Stock(Objet_Parametrage para, String machine, String db_name, String code, double qte, String code_mag, String date, String lot, String id, String type_m, String type_b) throws RemoteException;

    boolean isNegative_StockGloble(String machine, String db_name, String code, double qte, String date, String lot, String id, String type_m, String type_b) throws RemoteException;

    double getQtepre_Tran(String machine, String NB, String codeE, String code_pro, String lot) throws RemoteException;

    double getStock_Max_Magasin(String machine, String db_name, String code, String code_mag, String date, String lot, String id, String type_m, String type_b, String type, double nbreDecimal) throws RemoteException;

    double getStockSansInventaire(String machine,String db_name, String code, String code_mag, String lot,String type,double nbreDecimal) throws RemoteException;

    double getStock_Max_Globale(String machine, String db_name, String code, String date, String lot, String id, String type_m, String type_b, String type_gestion, boolean recalcul, int num_entree) throws RemoteException;

    /**
     * The Magasin and Global variants take the same arguments except code_Mag, which only the
     * Magasin one has, placed right after db_name.
     */
    double get_Diff_QteInitial_Et_QteRef_Magasin(String machine,String db_name,String code_Mag,String date ,String code,String type_mvt,String type_bon,String ref,String type_mvt_ref,String code_prod,String lot) throws RemoteException;

    double get_Diff_QteInitial_Et_QteRef_Global(String machine,String db_name,String date ,String code,String type_mvt,String type_bon,String ref,String type_mvt_ref,String code_prod,String lot) throws RemoteException;

    List<Facture> get_List_Produit_CMP(String machine,String NB,Detail_mouvement obj) throws RemoteException;

    /**
     * Unlike most methods here, no database name parameter appears; the Sql string and two boolean
     * flags are the only inputs after machine.
     */
    List<FicheStock> getFicheStock(String machine,String Sql,boolean prix_achat,boolean masquerPrixDeVente) throws RemoteException;

    String getMinDate(String machine,String db_name) throws RemoteException;

    String getLibelle(String machine, String NB, String type_M, String Code) throws RemoteException;

    /**
     * Thirteen parameters; after bol come five consecutive Strings, bon_commande through
     * typeBonActuel, whose order is checked only by position.
     */
    Entete_Mouvement Get_With_Code_JPanel_Ref(String machine, String db_name, Objet_Parametrage para, String code, String Type_M, String Type_bon, boolean bol, String bon_commande, String code_mag, String codeBonActuel, String typeMvtActuel, String typeBonActuel, boolean isSoustre) throws RemoteException;

    List<BonBesoin> Get_With_Code_JPanel_RefBSN(String machine, String db_name, String code) throws RemoteException;

    /**
     * Get_With_Code and its Ref, Cumul and Cumul_Ref variants below differ in their third
     * argument: this one takes a Partie_parametrage, the others a Path string.
     */
    Entete_Mouvement Get_With_Code(String machine, String db_name, Partie_parametrage parametrage, String code, String Type_M, String Type_bon, boolean bol,String bon_commande,boolean isOrder_Alphabiteque ) throws RemoteException;

    Entete_Mouvement Get_With_Code_Ref(String machine, String db_name,String Path, String code, String Type_M, String Type_bon, String ref_, boolean bol,boolean isOrder_Alphabiteque) throws RemoteException;

    Entete_Mouvement Get_With_Code_Cumul(String machine, String db_name, String Path, String code, String Type_M, String Type_bon, boolean isOrder_Alphabiteque) throws RemoteException;

    Entete_Mouvement Get_With_Code_Cumul_Ref(String machine, String db_name, String Path, String code, String Type_M, String Type_bon, String ref_,boolean isOrder_Alphabiteque) throws RemoteException;

    /**
     * getMvt_AutreDossier takes the same trailing arguments plus a second database string,
     * bd_autreDossier, placed before db_name.
     */
    List<Entete_Mouvement> getMvt_Date(String machine, String db_name,String Type_Mvt,String Type_Bon, Objet obj_,boolean bon_commande_imporation, String code_maga)throws RemoteException;

    double getPrix(String machine, String NB,String Type_Mvt,String Type_Bon,String CodeMvt,String Codeproduit, String Lot)throws RemoteException;

    List<String> getListProduit_Mvt(String machine, String NB,String CodeMvt,String TypeMvt,String TypeBon)throws RemoteException;

    /**
     * NB comes last, after code and Lot, unlike the machine-then-database order of most methods;
     * getstock_Max follows the same pattern.
     */
    double getPrixAchat(String machine, String code,String Lot, String NB) throws RemoteException;

    double getstock_Max(String machine, String code,String NB) throws RemoteException;

    double getStock_Max_Recalculer(String machine, String db_name, String code, String date, String lot, String id, String type_m, String type_b) throws RemoteException;

    double Dernier_Prix_R(String machine,String db_name, String code_produit, String code_fc) throws RemoteException;

    double Get_DernierPrix(String machine,String db_name, Detail_mouvement obj, String code_fc) throws RemoteException;

    List<Transfert> Get_Transfert(String machine, String db_name, String magasin_source, String magasin_des) throws RemoteException;

    List<Transfert> Search_Transfert(String machine, String db_name, String code) throws RemoteException;

    int Get_Count_Bon(String machine, String db_name) throws RemoteException;

    int Get_Count_Comptoir(String machine, String db_name) throws RemoteException;

    List<Entete_Mouvement> GetList_Besoin(String machine, String db_name) throws RemoteException;

    Entete_Mouvement Get_Bon_Besoin(String machine, String db_name, String code) throws RemoteException;

    int Update_Besoin(String machine, String db_name, Entete_Mouvement obj) throws RemoteException;

    int delete_besoin(String machine, String db_name, String code, boolean bool, Partie_parametrage para, String numDF) throws RemoteException;

    String get_DFRefBSN(String machine, String db_name, String codeBSN) throws RemoteException;

    int insert_tmp(String machine, String db_name, String code) throws RemoteException;

    /**
     * Like Get_Histo_Detail and update_tmp, takes only machine and a req string, with no separate
     * database name argument.
     */
    Entete_Mouvement Get_Bon_tmp(String machine, String req) throws RemoteException;

    int update_tmp(String machine, String req) throws RemoteException;

    double Get_SommeCMP(String machine, String db_name, String code, String type_M, String type_Bon) throws RemoteException;

    List<Entete_Mouvement> Get_BL_Not_Ref(String machine, String db_name, Entete_Mouvement obj) throws RemoteException;

    /**
     * The import methods below take both db_name and db_name_Select; both are Strings, so swapping
     * them still compiles.
     */
    List<Detail_mouvement> Get_BL_Selectionner_Autre_Dossier(String machine,String db_name_Select, String type_mvt, String code_Select, String path) throws RemoteException;

    void Update_Ref_Code_BL_With_Actuel_Code(String machine,String dbname,String code, String type_mvt, String code_Select_Update) throws RemoteException;

    int Insert_Importer_BL_Autre_Dossier_Entete(String machine, String db_name, String db_name_Select, Entete_Mouvement obj, String code_Select) throws RemoteException;

    int Insert_Importer_BL_Autre_Dossier_Detail(String machine, String db_name, String db_name_Select, String type_mvt, String code_Select, String code_entete, String date) throws RemoteException;

    /**
     * Takes the same eleven arguments as get_Diff_QteInitial_Et_QteRef_Magasin plus a trailing
     * double qte.
     */
    boolean Is_Stock_Qte_Ini_Qte_Ref(String machine , String db_name , String code_mag , String date , String code , String type_mvt , String type_bon , String ref , String type_mvt_ref , String code_prod , String lot , double qte) throws RemoteException;

    List<Detail_mouvement> Get_Histo_Detail(String machine , String req ) throws RemoteException;

    /**
     * The list is serialized as a copy, so changes the server makes to its elements never reach
     * the caller's list.
     */
    int Insert_Detail_Qte_Poids(String machine , String BD , List<Detail_mouvement> lis ) throws RemoteException;

    List<Detail_mouvement> getList_Qte_Poids(String machine,String BD,Detail_mouvement obj) throws RemoteException;

    int Delete_Detail_Qte_tmp(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException;

    List<Detail_mouvement> getList_Qte_Poids_facture(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException;

    int Insert_DetailStation(String machine,String BD,IndexStation station) throws RemoteException;

    /**
     * Takes an IndexStation and returns one; the result is a separate deserialized object, not the
     * argument with fields filled in.
     */
    IndexStation getListIndexStation(String machine,String BD,IndexStation station) throws RemoteException;

    int DeleteIndexStation(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException;

    List<Detail_mouvement> getListIndexStationFacture(String machine,String BD,String code,String type_mvt,String type_bon ,boolean isOrder_Alphabiteque,String format_qte) throws RemoteException;

    boolean isNegative_Stock_Sortie(Objet_Parametrage para,String machine,String db_name, String code , double qte, String code_mag, String date, String lot,String id,String type_m,String type_b) throws RemoteException;

    /**
     * Puts BD before machine, the reverse of its neighbours; both are Strings, so a swapped pair
     * is not caught by the compiler.
     */
    Entete_Mouvement get_mvt_ref(String BD, String machine, String code, String type_mvts, String type_B) throws RemoteException;

    double getDernierPrixAchat(String machine, String nameDataBase, String date, String produitCode, String lot,String codeFournisseur) throws RemoteException;

    Entete_Mouvement getWithCodeGrouperByModel(String machine,String db_name, Partie_parametrage parametrage, String code,String Type_M,String Type_bon, boolean bol, String bon_commande, boolean isOrder_Alphabiteque) throws RemoteException;

    /**
     * Declares Exception instead of RemoteException, which RMI accepts since Exception is its
     * superclass; callers must catch Exception, as with isReserved, isFactured and addReservation.
     */
    List<Transfert> getListProduitPourViderMagasin(String machine, String dbname, String codeInv, String mag, String date) throws Exception;

    Entete_Mouvement getWithCodeByFamilleSousFamille(String machine, String db_name, Partie_parametrage parametrage, String code, String Type_M, String Type_bon, boolean bol, String bon_commande, boolean isOrder_Alphabiteque) throws RemoteException;

    double getQteActuelParRapportDate(Objet_Parametrage para, String machine, String NB, String Code_Produit, String Code_Magasin, String date, String lot, String code_entete, String typeMvt, String typeBon) throws RemoteException;

    /**
     * Same parameters as getQteActuelParRapportDate minus the Objet_Parametrage, but returns a
     * String rather than a double.
     */
    String getQteMaxDateParRapportDate(String machine, String NB, String Code_Produit, String Code_Magasin, String date, String lot, String code_entete, String typeMvt, String typeBon) throws RemoteException;

    boolean isReserved(String machine, String nomBD, String Code_mouv) throws Exception;

    boolean isFactured(String machine, String nomBD, String Code_mouv, String typeBon) throws Exception;

    int addReservation(String machine, String NBase, Detail_mouvement mvt, String type, String date) throws Exception;

    int supprimerReservationAuto(String machine, String NB) throws RemoteException;

    /**
     * NB sits fifth, after Code_Produit, lot and date, and the int max_val comes last.
     */
    double getCMP_MaxNum_produit(String machine, String Code_Produit, String lot, String date, String NB, String code_entet, String type_mvt, String type_bon, int max_val) throws RemoteException;

    List<BonBesoin> getBSN_Date(String machine, String db_name, Objet obj_) throws RemoteException;

    double getSumRef(String machine, String BD, String codeP) throws RemoteException;

    boolean Is_BSN_Exists(String machine, String nomBD, String Code_BSN) throws RemoteException;

    /**
     * NB comes last, after Code, as in Existe_Transfert.
     */
    List<BonBesoin> getBSN(String machine, String Code, String NB) throws RemoteException;

    List<Entete_Mouvement> getMvt_AutreDossier(String machine, String bd_autreDossier , String db_name, String Type_Mvt, String Type_Bon, Objet obj_, boolean bon_commande_imporation ,String code_maga) throws RemoteException;

    Entete_Mouvement getStockBSN(String machine, String db_name, String code, String req) throws RemoteException;

    double getReglementFact(String machine, String db_name, String code, String typeM, String typeB) throws RemoteException;
}
