/*
 * Holds a large set of independent settings as private boolean, String, int and double fields,
 * reached through public getters and setters, in a Serializable object. Each method only returns
 * or assigns a single field, so no call order is required and no value constrains another. A new
 * instance has every boolean false, every int 0, every double 0.0 and every String null until a
 * setter runs. Serialization writes every field, since none is static or transient, under the
 * default computed serial version. Adding, removing or retyping a member therefore changes which
 * previously written streams can be read back.
 */
package QuaroRo;

import java.io.Serializable;

/**
 * No constructor is declared, so creation goes through the implicit public no-argument constructor
 * followed by setter calls. The class does not implement Cloneable, so the inherited clone would
 * throw CloneNotSupportedException. Every field is a primitive or an immutable String, so a
 * serialize-and-deserialize round trip, or copying each value through its setter, produces an
 * independent copy.
 */
public class Partie_parametrage implements Serializable {

    /**
     * A primitive boolean cannot hold null. A flag whose setter never ran reads false and cannot
     * be told apart from one explicitly set to false.
     */
    private boolean activerToucheMajusculeClavier;
    /**
     * String settings such as this one accept any text or null. No method limits them to a set of
     * values, so code comparing them must expect null and unlisted content.
     */
    private String affiche_Qte;
    private boolean afficherFiltreListProduit;
    private boolean afficherSoldeFacture;
    private String afficherTiersOrCollaborateur;
    private String afficher_Code_Produit_Comptoire;
    private boolean afficher_Dernier_Solde;
    private boolean afficher_Marge_JPanelCMP;
    private boolean afficher_Qte_Poids;
    private String afficher_User;
    private boolean afficher_cmp_qte;
    private boolean afficher_taxe_prix_import;
    private boolean afficher_tva;
    private boolean agenceDeVoyage;
    private String ancien_Dossier;
    private boolean arround_Timbre;
    private boolean autre_TX;
    private String banque_principal;
    /**
     * bn_perso1 to bn_perso4 and the two bn_perso_ND fields are separate members rather than an
     * array, so code that walks them must name each getter. Adding another one means a new field,
     * a new accessor pair and a new serial form.
     */
    private String bn_perso1;
    private String bn_perso2;
    private String bn_perso3;
    private String bn_perso4;
    private String bn_perso_ND1;
    private String bn_perso_ND2;
    /**
     * bon_Perso_Stock_E_1, _E_2, _S_1 and _S_2 follow the same pattern: four unrelated members,
     * each read and written on its own, with nothing keeping their values distinct.
     */
    private String bon_Perso_Stock_E_1;
    private String bon_Perso_Stock_E_2;
    private String bon_Perso_Stock_S_1;
    private String bon_Perso_Stock_S_2;
    /**
     * The field is cMP but the accessors are getCMP and setCMP. Introspector leaves a name
     * unchanged when its first two letters are capitals, so bean-based tools see a property called
     * CMP, not cMP.
     */
    private String cMP;
    private String caisse_principal;
    private String calcul_TVA;
    private boolean calcul_cal;
    private boolean calculerPrixAPartirValeur;
    private String clientComptoir;
    private String clientConsomationAuto;
    private String code_Client_p;
    private String code_Fourn_p;
    private String comptabilisationPar;
    private boolean consol;
    /**
     * date_defaut and date_defaut_list_bons hold text rather than a date type. Parsing, the choice
     * of format and failures on null or malformed input all belong to the code that reads them.
     */
    private String date_defaut;
    private String date_defaut_list_bons;
    private String db_name;
    private String delet_Fac;
    private boolean dernierPrixAchat;
    private boolean dernier_Prix;
    private boolean divisionAutomatiqueDesLots;
    private boolean ecart_valeur;
    private boolean eclater_TVA;
    private boolean editeur;
    private boolean etatCaisse_Anterieur;
    private boolean f5NouveauProduitJdialog;
    private boolean factImportPoid;
    private String fact_BC_Etat_Vente;
    private String fact_Comptoire_Avec_TVA;
    private String fact_Non_Destock;
    private String fact_Non_Destock_S;
    private String fact_Produit_Prod;
    private boolean factureProformaAvecLots;
    private String facture_achat_prix_vente;
    private boolean filtre_date_Bon_Reg;
    private boolean filtre_heure;
    private String firstPrix;
    private String garder_Trace;
    private boolean genererAutomatiqueLesNumeroLots;
    private boolean genererProdAuto;
    private String gestion_Lot;
    private boolean impressionFactureDeBl;
    private boolean impressionFactureGrouperParModel;
    private boolean imprimerFactureParFamilleSousFamille;
    private boolean imprimer_BL;
    private boolean imprimer_Colla;
    private boolean imprimer_Consom;
    private boolean imprimer_ref_produit;
    /**
     * The field itself starts with is, so its boolean getter becomes isIsSommeQteEtatProduit.
     * Introspector strips the is prefix and lowercases the first letter of the rest, giving the
     * property name isSommeQteEtatProduit, which matches the field.
     */
    private boolean isSommeQteEtatProduit;
    /**
     * limit is an int whose setter has no bounds check, so zero and negative numbers are stored as
     * given.
     */
    private int limit;
    /**
     * limit_Remise is a double, and its setter accepts negatives, NaN and infinities. A decimal
     * such as 0.1 is held as the nearest binary fraction, so exact == comparisons against a
     * decimal literal can fail.
     */
    private double limit_Remise;
    private boolean list_multi;
    /**
     * magasin_Principal and magasin_enCours are separate Strings. Nothing here requires them to
     * match, to differ, or to be set at all.
     */
    private String magasin_Principal;
    private String magasin_enCours;
    /**
     * marge1 to marge5 are Strings, so arithmetic on them needs a parse where they are used.
     * Double.parseDouble throws NullPointerException for an unset one and NumberFormatException
     * for text such as abc.
     */
    private String marge1;
    private String marge2;
    private String marge3;
    private String marge4;
    private String marge5;
    private String modeReglementAutomatique;
    private String mode_Reg;
    private String mode_saisi;
    private boolean modifier_prix_retourEnStock;
    /**
     * monnaie is the other double field; it starts at 0.0 and its setter stores any double. That
     * includes -0.0, which equals 0.0 under == but not under Double.equals or Double.compare.
     */
    private double monnaie;
    private String nameBasePharma;
    /**
     * This int and the ones after it through nombre_dicimal_calcul_tva are stored exactly as
     * passed. Nothing keeps them within a range, so a negative or very large value set here stays
     * until some reader checks it.
     */
    private int nbr_decimal_etat_stock_detail;
    private int nbr_decimal_prix_fact;
    /**
     * An unset nbr_jr reads 0. Integer division by it throws ArithmeticException, whereas dividing
     * a double by it yields Infinity or NaN.
     */
    private int nbr_jr;
    private int nbreDecimalAchat;
    private int nbreDecimalComposants;
    private int nbreDecimalVente;
    private int nbre_decimal_impor;
    private int nbre_verrou;
    private int nombre_dicimal_calcul_tva;
    private boolean notif_Client;
    private boolean notif_Date_Prem;
    private boolean notif_Stock_Inf_Alerte;
    private boolean notif_Stock_Zero;
    private boolean order_Alphabitique_produit_Bon;
    private boolean prixEnTtcBL;
    private boolean prixInfCmp;
    private boolean prixParColis;
    private String prixStockComptable;
    private String prix_Vente;
    private boolean prix_editable;
    private boolean prix_referance;
    private boolean prix_vente_facture_achat;
    private String prod_photo;
    private boolean productionPharmaceutique;
    private boolean protgerFichierExcel;
    /**
     * qte_Complet, qte_Detail and qte_Dispo are Strings, while qte_Null and
     * referencier_Qte_Complet are booleans. A shared word in their names means neither a shared
     * type nor any link between their values.
     */
    private String qte_Complet;
    private String qte_Detail;
    private String qte_Dispo;
    private boolean qte_Null;
    private boolean rabais;
    private boolean raccourci_Icon;
    private boolean raccourci_Libelle;
    private boolean recalcul_inventaire_fin_auto;
    private boolean recalculerPrixDeVenteSelonMarge;
    private boolean recap_FC;
    private boolean recherche_Code;
    private String recherche_par;
    private boolean referencier_Qte_Complet;
    private String referencier_autre_dossier;
    private boolean remise_Taux;
    private boolean repete_produit;
    private boolean sauv_vente;
    private boolean sauvegarderQueSortie;
    private boolean search_pro;
    /**
     * firstPrix and secondPrix are independent Strings. Nothing prevents them from holding the
     * same value, or one being null while the other is set.
     */
    private String secondPrix;
    private boolean serviceStation;
    private String solde_Fact;
    private String sortie_Magasin_principal;
    private boolean stock;
    private String suffixe;
    private int taille_code_bar;
    private boolean taux_1;
    private boolean taux_1_impo;
    private boolean taux_Entete;
    private String taux_TVA;
    /**
     * taux_TVA, taxe1, taxe2 and taxe3 hold text, while taxe_mont1_par_produit and
     * taxe_mont2_par_produit are separate boolean flags. No code here links a flag to a text
     * value, so keeping them consistent is left to the callers.
     */
    private String taxe1;
    private String taxe2;
    private String taxe3;
    private boolean taxe_mont1_par_produit;
    private boolean taxe_mont2_par_produit;
    private boolean ticket;
    private String tranc_a;
    private boolean transfert_detail;
    private boolean ttc_comptoir;
    private String type_Gest_Lot;
    private String type_bon_Defaut;
    private String unite;
    private boolean unite_Condi;
    private String unite_Gra;
    private boolean unite_Mesur;
    private boolean updateCdt;
    private boolean updateUM;
    private String update_Fac;
    private String update_Prix;
    private String update_lib;
    private boolean update_prix_cmp_reclcule;
    private boolean verrou_Bon;
    /**
     * version is an ordinary String setting. It plays no part in Java serialization, whose
     * compatibility check relies on the class's serial version, not on this field's value.
     */
    private String version;
    private boolean vider_caisse;
    /**
     * vracNull is the last field. Like every boolean here it is read through an is-prefixed
     * getter, which bean introspection accepts for primitive boolean but not for the Boolean
     * wrapper.
     */
    private boolean vracNull;

    /**
     * Boolean getters return the primitive directly, so callers never receive null and need no
     * unboxing check.
     */
    public boolean isActiverToucheMajusculeClavier() {
        return activerToucheMajusculeClavier;
    }

    /**
     * Setters assign the argument and return nothing. They fire no change event and touch no other
     * field, so code that must react to a change has to do so itself after calling.
     */
    public void setActiverToucheMajusculeClavier(boolean activerToucheMajusculeClavier) {
        this.activerToucheMajusculeClavier = activerToucheMajusculeClavier;
    }

    /**
     * String getters hand back the stored reference itself. Since String is immutable, the caller
     * cannot alter this object's state through it.
     */
    public String getAffiche_Qte() {
        return affiche_Qte;
    }

    public void setAffiche_Qte(String affiche_Qte) {
        this.affiche_Qte = affiche_Qte;
    }

    public boolean isAfficherFiltreListProduit() {
        return afficherFiltreListProduit;
    }

    public void setAfficherFiltreListProduit(boolean afficherFiltreListProduit) {
        this.afficherFiltreListProduit = afficherFiltreListProduit;
    }

    public boolean isAfficherSoldeFacture() {
        return afficherSoldeFacture;
    }

    public void setAfficherSoldeFacture(boolean afficherSoldeFacture) {
        this.afficherSoldeFacture = afficherSoldeFacture;
    }

    public String getAfficherTiersOrCollaborateur() {
        return afficherTiersOrCollaborateur;
    }

    public void setAfficherTiersOrCollaborateur(String afficherTiersOrCollaborateur) {
        this.afficherTiersOrCollaborateur = afficherTiersOrCollaborateur;
    }

    /**
     * Introspector lowercases only the first letter of the part after get. This pair therefore
     * forms the property afficher_Code_Produit_Comptoire, with its underscores and inner capitals
     * intact.
     */
    public String getAfficher_Code_Produit_Comptoire() {
        return afficher_Code_Produit_Comptoire;
    }

    public void setAfficher_Code_Produit_Comptoire(String afficher_Code_Produit_Comptoire) {
        this.afficher_Code_Produit_Comptoire = afficher_Code_Produit_Comptoire;
    }

    public boolean isAfficher_Dernier_Solde() {
        return afficher_Dernier_Solde;
    }

    public void setAfficher_Dernier_Solde(boolean afficher_Dernier_Solde) {
        this.afficher_Dernier_Solde = afficher_Dernier_Solde;
    }

    public boolean isAfficher_Marge_JPanelCMP() {
        return afficher_Marge_JPanelCMP;
    }

    public void setAfficher_Marge_JPanelCMP(boolean afficher_Marge_JPanelCMP) {
        this.afficher_Marge_JPanelCMP = afficher_Marge_JPanelCMP;
    }

    public boolean isAfficher_Qte_Poids() {
        return afficher_Qte_Poids;
    }

    public void setAfficher_Qte_Poids(boolean afficher_Qte_Poids) {
        this.afficher_Qte_Poids = afficher_Qte_Poids;
    }

    public String getAfficher_User() {
        return afficher_User;
    }

    public void setAfficher_User(String afficher_User) {
        this.afficher_User = afficher_User;
    }

    public boolean isAfficher_cmp_qte() {
        return afficher_cmp_qte;
    }

    public void setAfficher_cmp_qte(boolean afficher_cmp_qte) {
        this.afficher_cmp_qte = afficher_cmp_qte;
    }

    public boolean isAfficher_taxe_prix_import() {
        return afficher_taxe_prix_import;
    }

    public void setAfficher_taxe_prix_import(boolean afficher_taxe_prix_import) {
        this.afficher_taxe_prix_import = afficher_taxe_prix_import;
    }

    public boolean isAfficher_tva() {
        return afficher_tva;
    }

    public void setAfficher_tva(boolean afficher_tva) {
        this.afficher_tva = afficher_tva;
    }

    public boolean isAgenceDeVoyage() {
        return agenceDeVoyage;
    }

    public void setAgenceDeVoyage(boolean agenceDeVoyage) {
        this.agenceDeVoyage = agenceDeVoyage;
    }

    public String getAncien_Dossier() {
        return ancien_Dossier;
    }

    public void setAncien_Dossier(String ancien_Dossier) {
        this.ancien_Dossier = ancien_Dossier;
    }

    public boolean isArround_Timbre() {
        return arround_Timbre;
    }

    public void setArround_Timbre(boolean arround_Timbre) {
        this.arround_Timbre = arround_Timbre;
    }

    public boolean isAutre_TX() {
        return autre_TX;
    }

    public void setAutre_TX(boolean autre_TX) {
        this.autre_TX = autre_TX;
    }

    public String getBanque_principal() {
        return banque_principal;
    }

    public void setBanque_principal(String banque_principal) {
        this.banque_principal = banque_principal;
    }

    public String getBn_perso1() {
        return bn_perso1;
    }

    public void setBn_perso1(String bn_perso1) {
        this.bn_perso1 = bn_perso1;
    }

    public String getBn_perso2() {
        return bn_perso2;
    }

    public void setBn_perso2(String bn_perso2) {
        this.bn_perso2 = bn_perso2;
    }

    public String getBn_perso3() {
        return bn_perso3;
    }

    public void setBn_perso3(String bn_perso3) {
        this.bn_perso3 = bn_perso3;
    }

    public String getBn_perso4() {
        return bn_perso4;
    }

    public void setBn_perso4(String bn_perso4) {
        this.bn_perso4 = bn_perso4;
    }

    public String getBn_perso_ND1() {
        return bn_perso_ND1;
    }

    public void setBn_perso_ND1(String bn_perso_ND1) {
        this.bn_perso_ND1 = bn_perso_ND1;
    }

    public String getBn_perso_ND2() {
        return bn_perso_ND2;
    }

    public void setBn_perso_ND2(String bn_perso_ND2) {
        this.bn_perso_ND2 = bn_perso_ND2;
    }

    public String getBon_Perso_Stock_E_1() {
        return bon_Perso_Stock_E_1;
    }

    public void setBon_Perso_Stock_E_1(String bon_Perso_Stock_E_1) {
        this.bon_Perso_Stock_E_1 = bon_Perso_Stock_E_1;
    }

    public String getBon_Perso_Stock_E_2() {
        return bon_Perso_Stock_E_2;
    }

    public void setBon_Perso_Stock_E_2(String bon_Perso_Stock_E_2) {
        this.bon_Perso_Stock_E_2 = bon_Perso_Stock_E_2;
    }

    public String getBon_Perso_Stock_S_1() {
        return bon_Perso_Stock_S_1;
    }

    public void setBon_Perso_Stock_S_1(String bon_Perso_Stock_S_1) {
        this.bon_Perso_Stock_S_1 = bon_Perso_Stock_S_1;
    }

    public String getBon_Perso_Stock_S_2() {
        return bon_Perso_Stock_S_2;
    }

    public void setBon_Perso_Stock_S_2(String bon_Perso_Stock_S_2) {
        this.bon_Perso_Stock_S_2 = bon_Perso_Stock_S_2;
    }

    /**
     * Introspector pairs getCMP with setCMP into one read-write property CMP. Renaming one without
     * the other would split it into a read-only and a write-only property.
     */
    public String getCMP() {
        return cMP;
    }

    public void setCMP(String cMP) {
        this.cMP = cMP;
    }

    public String getCaisse_principal() {
        return caisse_principal;
    }

    public void setCaisse_principal(String caisse_principal) {
        this.caisse_principal = caisse_principal;
    }

    public String getCalcul_TVA() {
        return calcul_TVA;
    }

    public void setCalcul_TVA(String calcul_TVA) {
        this.calcul_TVA = calcul_TVA;
    }

    public boolean isCalcul_cal() {
        return calcul_cal;
    }

    public void setCalcul_cal(boolean calcul_cal) {
        this.calcul_cal = calcul_cal;
    }

    public boolean isCalculerPrixAPartirValeur() {
        return calculerPrixAPartirValeur;
    }

    public void setCalculerPrixAPartirValeur(boolean calculerPrixAPartirValeur) {
        this.calculerPrixAPartirValeur = calculerPrixAPartirValeur;
    }

    public String getClientComptoir() {
        return clientComptoir;
    }

    public void setClientComptoir(String clientComptoir) {
        this.clientComptoir = clientComptoir;
    }

    public String getClientConsomationAuto() {
        return clientConsomationAuto;
    }

    public void setClientConsomationAuto(String clientConsomationAuto) {
        this.clientConsomationAuto = clientConsomationAuto;
    }

    public String getCode_Client_p() {
        return code_Client_p;
    }

    public void setCode_Client_p(String code_Client_p) {
        this.code_Client_p = code_Client_p;
    }

    public String getCode_Fourn_p() {
        return code_Fourn_p;
    }

    public void setCode_Fourn_p(String code_Fourn_p) {
        this.code_Fourn_p = code_Fourn_p;
    }

    public String getComptabilisationPar() {
        return comptabilisationPar;
    }

    public void setComptabilisationPar(String comptabilisationPar) {
        this.comptabilisationPar = comptabilisationPar;
    }

    public boolean isConsol() {
        return consol;
    }

    public void setConsol(boolean consol) {
        this.consol = consol;
    }

    public String getDate_defaut() {
        return date_defaut;
    }

    public void setDate_defaut(String date_defaut) {
        this.date_defaut = date_defaut;
    }

    public String getDate_defaut_list_bons() {
        return date_defaut_list_bons;
    }

    public void setDate_defaut_list_bons(String date_defaut_list_bons) {
        this.date_defaut_list_bons = date_defaut_list_bons;
    }

    public String getDb_name() {
        return db_name;
    }

    public void setDb_name(String db_name) {
        this.db_name = db_name;
    }

    public String getDelet_Fac() {
        return delet_Fac;
    }

    public void setDelet_Fac(String delet_Fac) {
        this.delet_Fac = delet_Fac;
    }

    public boolean isDernierPrixAchat() {
        return dernierPrixAchat;
    }

    public void setDernierPrixAchat(boolean dernierPrixAchat) {
        this.dernierPrixAchat = dernierPrixAchat;
    }

    public boolean isDernier_Prix() {
        return dernier_Prix;
    }

    public void setDernier_Prix(boolean dernier_Prix) {
        this.dernier_Prix = dernier_Prix;
    }

    public boolean isDivisionAutomatiqueDesLots() {
        return divisionAutomatiqueDesLots;
    }

    public void setDivisionAutomatiqueDesLots(boolean divisionAutomatiqueDesLots) {
        this.divisionAutomatiqueDesLots = divisionAutomatiqueDesLots;
    }

    public boolean isEcart_valeur() {
        return ecart_valeur;
    }

    public void setEcart_valeur(boolean ecart_valeur) {
        this.ecart_valeur = ecart_valeur;
    }

    public boolean isEclater_TVA() {
        return eclater_TVA;
    }

    public void setEclater_TVA(boolean eclater_TVA) {
        this.eclater_TVA = eclater_TVA;
    }

    public boolean isEditeur() {
        return editeur;
    }

    public void setEditeur(boolean editeur) {
        this.editeur = editeur;
    }

    public boolean isEtatCaisse_Anterieur() {
        return etatCaisse_Anterieur;
    }

    public void setEtatCaisse_Anterieur(boolean etatCaisse_Anterieur) {
        this.etatCaisse_Anterieur = etatCaisse_Anterieur;
    }

    public boolean isF5NouveauProduitJdialog() {
        return f5NouveauProduitJdialog;
    }

    public void setF5NouveauProduitJdialog(boolean f5NouveauProduitJdialog) {
        this.f5NouveauProduitJdialog = f5NouveauProduitJdialog;
    }

    public boolean isFactImportPoid() {
        return factImportPoid;
    }

    public void setFactImportPoid(boolean factImportPoid) {
        this.factImportPoid = factImportPoid;
    }

    public String getFact_BC_Etat_Vente() {
        return fact_BC_Etat_Vente;
    }

    public void setFact_BC_Etat_Vente(String fact_BC_Etat_Vente) {
        this.fact_BC_Etat_Vente = fact_BC_Etat_Vente;
    }

    public String getFact_Comptoire_Avec_TVA() {
        return fact_Comptoire_Avec_TVA;
    }

    public void setFact_Comptoire_Avec_TVA(String fact_Comptoire_Avec_TVA) {
        this.fact_Comptoire_Avec_TVA = fact_Comptoire_Avec_TVA;
    }

    public String getFact_Non_Destock() {
        return fact_Non_Destock;
    }

    public void setFact_Non_Destock(String fact_Non_Destock) {
        this.fact_Non_Destock = fact_Non_Destock;
    }

    public String getFact_Non_Destock_S() {
        return fact_Non_Destock_S;
    }

    public void setFact_Non_Destock_S(String fact_Non_Destock_S) {
        this.fact_Non_Destock_S = fact_Non_Destock_S;
    }

    public String getFact_Produit_Prod() {
        return fact_Produit_Prod;
    }

    public void setFact_Produit_Prod(String fact_Produit_Prod) {
        this.fact_Produit_Prod = fact_Produit_Prod;
    }

    public boolean isFactureProformaAvecLots() {
        return factureProformaAvecLots;
    }

    public void setFactureProformaAvecLots(boolean factureProformaAvecLots) {
        this.factureProformaAvecLots = factureProformaAvecLots;
    }

    public String getFacture_achat_prix_vente() {
        return facture_achat_prix_vente;
    }

    public void setFacture_achat_prix_vente(String facture_achat_prix_vente) {
        this.facture_achat_prix_vente = facture_achat_prix_vente;
    }

    public boolean isFiltre_date_Bon_Reg() {
        return filtre_date_Bon_Reg;
    }

    public void setFiltre_date_Bon_Reg(boolean filtre_date_Bon_Reg) {
        this.filtre_date_Bon_Reg = filtre_date_Bon_Reg;
    }

    public boolean isFiltre_heure() {
        return filtre_heure;
    }

    public void setFiltre_heure(boolean filtre_heure) {
        this.filtre_heure = filtre_heure;
    }

    public String getFirstPrix() {
        return firstPrix;
    }

    public void setFirstPrix(String firstPrix) {
        this.firstPrix = firstPrix;
    }

    public String getGarder_Trace() {
        return garder_Trace;
    }

    public void setGarder_Trace(String garder_Trace) {
        this.garder_Trace = garder_Trace;
    }

    public boolean isGenererAutomatiqueLesNumeroLots() {
        return genererAutomatiqueLesNumeroLots;
    }

    public void setGenererAutomatiqueLesNumeroLots(boolean genererAutomatiqueLesNumeroLots) {
        this.genererAutomatiqueLesNumeroLots = genererAutomatiqueLesNumeroLots;
    }

    public boolean isGenererProdAuto() {
        return genererProdAuto;
    }

    public void setGenererProdAuto(boolean genererProdAuto) {
        this.genererProdAuto = genererProdAuto;
    }

    /**
     * gestion_Lot here and type_Gest_Lot further down are two separate Strings with no method
     * relating them, so changing one leaves the other as it was.
     */
    public String getGestion_Lot() {
        return gestion_Lot;
    }

    public void setGestion_Lot(String gestion_Lot) {
        this.gestion_Lot = gestion_Lot;
    }

    public boolean isImpressionFactureDeBl() {
        return impressionFactureDeBl;
    }

    public void setImpressionFactureDeBl(boolean impressionFactureDeBl) {
        this.impressionFactureDeBl = impressionFactureDeBl;
    }

    public boolean isImpressionFactureGrouperParModel() {
        return impressionFactureGrouperParModel;
    }

    public void setImpressionFactureGrouperParModel(boolean impressionFactureGrouperParModel) {
        this.impressionFactureGrouperParModel = impressionFactureGrouperParModel;
    }

    public boolean isImprimerFactureParFamilleSousFamille() {
        return imprimerFactureParFamilleSousFamille;
    }

    public void setImprimerFactureParFamilleSousFamille(boolean imprimerFactureParFamilleSousFamille) {
        this.imprimerFactureParFamilleSousFamille = imprimerFactureParFamilleSousFamille;
    }

    public boolean isImprimer_BL() {
        return imprimer_BL;
    }

    public void setImprimer_BL(boolean imprimer_BL) {
        this.imprimer_BL = imprimer_BL;
    }

    public boolean isImprimer_Colla() {
        return imprimer_Colla;
    }

    public void setImprimer_Colla(boolean imprimer_Colla) {
        this.imprimer_Colla = imprimer_Colla;
    }

    public boolean isImprimer_Consom() {
        return imprimer_Consom;
    }

    public void setImprimer_Consom(boolean imprimer_Consom) {
        this.imprimer_Consom = imprimer_Consom;
    }

    public boolean isImprimer_ref_produit() {
        return imprimer_ref_produit;
    }

    public void setImprimer_ref_produit(boolean imprimer_ref_produit) {
        this.imprimer_ref_produit = imprimer_ref_produit;
    }

    /**
     * Getter and setter both carry the doubled is prefix, so a rename must change both together.
     * Otherwise Introspector will no longer pair them into one property.
     */
    public boolean isIsSommeQteEtatProduit() {
        return isSommeQteEtatProduit;
    }

    public void setIsSommeQteEtatProduit(boolean isSommeQteEtatProduit) {
        this.isSommeQteEtatProduit = isSommeQteEtatProduit;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public double getLimit_Remise() {
        return limit_Remise;
    }

    /**
     * Stores the double without rounding. For example, 1.005 is kept as its nearest binary value,
     * just under 1.005, so a later round to two places with half-up can give 1.00 rather than
     * 1.01.
     */
    public void setLimit_Remise(double limit_Remise) {
        this.limit_Remise = limit_Remise;
    }

    public boolean isList_multi() {
        return list_multi;
    }

    public void setList_multi(boolean list_multi) {
        this.list_multi = list_multi;
    }

    public String getMagasin_Principal() {
        return magasin_Principal;
    }

    public void setMagasin_Principal(String magasin_Principal) {
        this.magasin_Principal = magasin_Principal;
    }

    public String getMagasin_enCours() {
        return magasin_enCours;
    }

    /**
     * None of these methods is synchronized and no field is volatile. A value set on one thread is
     * only guaranteed visible to another after some external happens-before edge, such as handing
     * the object over through a lock or a concurrent collection.
     */
    public void setMagasin_enCours(String magasin_enCours) {
        this.magasin_enCours = magasin_enCours;
    }

    public String getMarge1() {
        return marge1;
    }

    public void setMarge1(String marge1) {
        this.marge1 = marge1;
    }

    public String getMarge2() {
        return marge2;
    }

    public void setMarge2(String marge2) {
        this.marge2 = marge2;
    }

    public String getMarge3() {
        return marge3;
    }

    public void setMarge3(String marge3) {
        this.marge3 = marge3;
    }

    public String getMarge4() {
        return marge4;
    }

    public void setMarge4(String marge4) {
        this.marge4 = marge4;
    }

    public String getMarge5() {
        return marge5;
    }

    public void setMarge5(String marge5) {
        this.marge5 = marge5;
    }

    public String getModeReglementAutomatique() {
        return modeReglementAutomatique;
    }

    public void setModeReglementAutomatique(String modeReglementAutomatique) {
        this.modeReglementAutomatique = modeReglementAutomatique;
    }

    /**
     * Returns null on a fresh instance, so calling equals on the result throws
     * NullPointerException there. Putting the literal first, or using Objects.equals, avoids that.
     */
    public String getMode_Reg() {
        return mode_Reg;
    }

    public void setMode_Reg(String mode_Reg) {
        this.mode_Reg = mode_Reg;
    }

    public String getMode_saisi() {
        return mode_saisi;
    }

    public void setMode_saisi(String mode_saisi) {
        this.mode_saisi = mode_saisi;
    }

    public boolean isModifier_prix_retourEnStock() {
        return modifier_prix_retourEnStock;
    }

    public void setModifier_prix_retourEnStock(boolean modifier_prix_retourEnStock) {
        this.modifier_prix_retourEnStock = modifier_prix_retourEnStock;
    }

    public double getMonnaie() {
        return monnaie;
    }

    /**
     * Accepts NaN, and since NaN != NaN, code that compares the stored value with == to detect a
     * change will see a difference every time.
     */
    public void setMonnaie(double monnaie) {
        this.monnaie = monnaie;
    }

    public String getNameBasePharma() {
        return nameBasePharma;
    }

    public void setNameBasePharma(String nameBasePharma) {
        this.nameBasePharma = nameBasePharma;
    }

    public int getNbr_decimal_etat_stock_detail() {
        return nbr_decimal_etat_stock_detail;
    }

    public void setNbr_decimal_etat_stock_detail(int nbr_decimal_etat_stock_detail) {
        this.nbr_decimal_etat_stock_detail = nbr_decimal_etat_stock_detail;
    }

    public int getNbr_decimal_prix_fact() {
        return nbr_decimal_prix_fact;
    }

    public void setNbr_decimal_prix_fact(int nbr_decimal_prix_fact) {
        this.nbr_decimal_prix_fact = nbr_decimal_prix_fact;
    }

    public int getNbr_jr() {
        return nbr_jr;
    }

    public void setNbr_jr(int nbr_jr) {
        this.nbr_jr = nbr_jr;
    }

    /**
     * int and double getters return the value itself. Changing the returned number never affects
     * the stored one; only the setter does.
     */
    public int getNbreDecimalAchat() {
        return nbreDecimalAchat;
    }

    public void setNbreDecimalAchat(int nbreDecimalAchat) {
        this.nbreDecimalAchat = nbreDecimalAchat;
    }

    public int getNbreDecimalComposants() {
        return nbreDecimalComposants;
    }

    public void setNbreDecimalComposants(int nbreDecimalComposants) {
        this.nbreDecimalComposants = nbreDecimalComposants;
    }

    public int getNbreDecimalVente() {
        return nbreDecimalVente;
    }

    public void setNbreDecimalVente(int nbreDecimalVente) {
        this.nbreDecimalVente = nbreDecimalVente;
    }

    public int getNbre_decimal_impor() {
        return nbre_decimal_impor;
    }

    public void setNbre_decimal_impor(int nbre_decimal_impor) {
        this.nbre_decimal_impor = nbre_decimal_impor;
    }

    public int getNbre_verrou() {
        return nbre_verrou;
    }

    public void setNbre_verrou(int nbre_verrou) {
        this.nbre_verrou = nbre_verrou;
    }

    public int getNombre_dicimal_calcul_tva() {
        return nombre_dicimal_calcul_tva;
    }

    public void setNombre_dicimal_calcul_tva(int nombre_dicimal_calcul_tva) {
        this.nombre_dicimal_calcul_tva = nombre_dicimal_calcul_tva;
    }

    public boolean isNotif_Client() {
        return notif_Client;
    }

    public void setNotif_Client(boolean notif_Client) {
        this.notif_Client = notif_Client;
    }

    public boolean isNotif_Date_Prem() {
        return notif_Date_Prem;
    }

    public void setNotif_Date_Prem(boolean notif_Date_Prem) {
        this.notif_Date_Prem = notif_Date_Prem;
    }

    public boolean isNotif_Stock_Inf_Alerte() {
        return notif_Stock_Inf_Alerte;
    }

    public void setNotif_Stock_Inf_Alerte(boolean notif_Stock_Inf_Alerte) {
        this.notif_Stock_Inf_Alerte = notif_Stock_Inf_Alerte;
    }

    public boolean isNotif_Stock_Zero() {
        return notif_Stock_Zero;
    }

    public void setNotif_Stock_Zero(boolean notif_Stock_Zero) {
        this.notif_Stock_Zero = notif_Stock_Zero;
    }

    public boolean isOrder_Alphabitique_produit_Bon() {
        return order_Alphabitique_produit_Bon;
    }

    public void setOrder_Alphabitique_produit_Bon(boolean order_Alphabitique_produit_Bon) {
        this.order_Alphabitique_produit_Bon = order_Alphabitique_produit_Bon;
    }

    public boolean isPrixEnTtcBL() {
        return prixEnTtcBL;
    }

    public void setPrixEnTtcBL(boolean prixEnTtcBL) {
        this.prixEnTtcBL = prixEnTtcBL;
    }

    public boolean isPrixInfCmp() {
        return prixInfCmp;
    }

    public void setPrixInfCmp(boolean prixInfCmp) {
        this.prixInfCmp = prixInfCmp;
    }

    public boolean isPrixParColis() {
        return prixParColis;
    }

    public void setPrixParColis(boolean prixParColis) {
        this.prixParColis = prixParColis;
    }

    public String getPrixStockComptable() {
        return prixStockComptable;
    }

    public void setPrixStockComptable(String prixStockComptable) {
        this.prixStockComptable = prixStockComptable;
    }

    public String getPrix_Vente() {
        return prix_Vente;
    }

    public void setPrix_Vente(String prix_Vente) {
        this.prix_Vente = prix_Vente;
    }

    public boolean isPrix_editable() {
        return prix_editable;
    }

    public void setPrix_editable(boolean prix_editable) {
        this.prix_editable = prix_editable;
    }

    public boolean isPrix_referance() {
        return prix_referance;
    }

    /**
     * Every setter is public, so any code holding a reference can change a value that other
     * holders of the same instance then read. Passing a copy keeps a caller from affecting the
     * others.
     */
    public void setPrix_referance(boolean prix_referance) {
        this.prix_referance = prix_referance;
    }

    public boolean isPrix_vente_facture_achat() {
        return prix_vente_facture_achat;
    }

    public void setPrix_vente_facture_achat(boolean prix_vente_facture_achat) {
        this.prix_vente_facture_achat = prix_vente_facture_achat;
    }

    public String getProd_photo() {
        return prod_photo;
    }

    public void setProd_photo(String prod_photo) {
        this.prod_photo = prod_photo;
    }

    public boolean isProductionPharmaceutique() {
        return productionPharmaceutique;
    }

    public void setProductionPharmaceutique(boolean productionPharmaceutique) {
        this.productionPharmaceutique = productionPharmaceutique;
    }

    public boolean isProtgerFichierExcel() {
        return protgerFichierExcel;
    }

    public void setProtgerFichierExcel(boolean protgerFichierExcel) {
        this.protgerFichierExcel = protgerFichierExcel;
    }

    public String getQte_Complet() {
        return qte_Complet;
    }

    public void setQte_Complet(String qte_Complet) {
        this.qte_Complet = qte_Complet;
    }

    public String getQte_Detail() {
        return qte_Detail;
    }

    public void setQte_Detail(String qte_Detail) {
        this.qte_Detail = qte_Detail;
    }

    public String getQte_Dispo() {
        return qte_Dispo;
    }

    public void setQte_Dispo(String qte_Dispo) {
        this.qte_Dispo = qte_Dispo;
    }

    public boolean isQte_Null() {
        return qte_Null;
    }

    public void setQte_Null(boolean qte_Null) {
        this.qte_Null = qte_Null;
    }

    public boolean isRabais() {
        return rabais;
    }

    public void setRabais(boolean rabais) {
        this.rabais = rabais;
    }

    public boolean isRaccourci_Icon() {
        return raccourci_Icon;
    }

    public void setRaccourci_Icon(boolean raccourci_Icon) {
        this.raccourci_Icon = raccourci_Icon;
    }

    public boolean isRaccourci_Libelle() {
        return raccourci_Libelle;
    }

    public void setRaccourci_Libelle(boolean raccourci_Libelle) {
        this.raccourci_Libelle = raccourci_Libelle;
    }

    public boolean isRecalcul_inventaire_fin_auto() {
        return recalcul_inventaire_fin_auto;
    }

    public void setRecalcul_inventaire_fin_auto(boolean recalcul_inventaire_fin_auto) {
        this.recalcul_inventaire_fin_auto = recalcul_inventaire_fin_auto;
    }

    public boolean isRecalculerPrixDeVenteSelonMarge() {
        return recalculerPrixDeVenteSelonMarge;
    }

    public void setRecalculerPrixDeVenteSelonMarge(boolean recalculerPrixDeVenteSelonMarge) {
        this.recalculerPrixDeVenteSelonMarge = recalculerPrixDeVenteSelonMarge;
    }

    public boolean isRecap_FC() {
        return recap_FC;
    }

    public void setRecap_FC(boolean recap_FC) {
        this.recap_FC = recap_FC;
    }

    public boolean isRecherche_Code() {
        return recherche_Code;
    }

    public void setRecherche_Code(boolean recherche_Code) {
        this.recherche_Code = recherche_Code;
    }

    public String getRecherche_par() {
        return recherche_par;
    }

    public void setRecherche_par(String recherche_par) {
        this.recherche_par = recherche_par;
    }

    public boolean isReferencier_Qte_Complet() {
        return referencier_Qte_Complet;
    }

    public void setReferencier_Qte_Complet(boolean referencier_Qte_Complet) {
        this.referencier_Qte_Complet = referencier_Qte_Complet;
    }

    public String getReferencier_autre_dossier() {
        return referencier_autre_dossier;
    }

    public void setReferencier_autre_dossier(String referencier_autre_dossier) {
        this.referencier_autre_dossier = referencier_autre_dossier;
    }

    public boolean isRemise_Taux() {
        return remise_Taux;
    }

    public void setRemise_Taux(boolean remise_Taux) {
        this.remise_Taux = remise_Taux;
    }

    public boolean isRepete_produit() {
        return repete_produit;
    }

    public void setRepete_produit(boolean repete_produit) {
        this.repete_produit = repete_produit;
    }

    public boolean isSauv_vente() {
        return sauv_vente;
    }

    public void setSauv_vente(boolean sauv_vente) {
        this.sauv_vente = sauv_vente;
    }

    public boolean isSauvegarderQueSortie() {
        return sauvegarderQueSortie;
    }

    public void setSauvegarderQueSortie(boolean sauvegarderQueSortie) {
        this.sauvegarderQueSortie = sauvegarderQueSortie;
    }

    public boolean isSearch_pro() {
        return search_pro;
    }

    public void setSearch_pro(boolean search_pro) {
        this.search_pro = search_pro;
    }

    public String getSecondPrix() {
        return secondPrix;
    }

    public void setSecondPrix(String secondPrix) {
        this.secondPrix = secondPrix;
    }

    public boolean isServiceStation() {
        return serviceStation;
    }

    public void setServiceStation(boolean serviceStation) {
        this.serviceStation = serviceStation;
    }

    public String getSolde_Fact() {
        return solde_Fact;
    }

    public void setSolde_Fact(String solde_Fact) {
        this.solde_Fact = solde_Fact;
    }

    public String getSortie_Magasin_principal() {
        return sortie_Magasin_principal;
    }

    public void setSortie_Magasin_principal(String sortie_Magasin_principal) {
        this.sortie_Magasin_principal = sortie_Magasin_principal;
    }

    public boolean isStock() {
        return stock;
    }

    /**
     * Boolean setters take a primitive, so passing a null Boolean wrapper throws
     * NullPointerException during unboxing before the setter body runs.
     */
    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public String getSuffixe() {
        return suffixe;
    }

    public void setSuffixe(String suffixe) {
        this.suffixe = suffixe;
    }

    public int getTaille_code_bar() {
        return taille_code_bar;
    }

    /**
     * Passing a long needs an explicit cast, and the narrowing keeps only the low 32 bits; for
     * example 4294967297L becomes 1.
     */
    public void setTaille_code_bar(int taille_code_bar) {
        this.taille_code_bar = taille_code_bar;
    }

    public boolean isTaux_1() {
        return taux_1;
    }

    public void setTaux_1(boolean taux_1) {
        this.taux_1 = taux_1;
    }

    public boolean isTaux_1_impo() {
        return taux_1_impo;
    }

    public void setTaux_1_impo(boolean taux_1_impo) {
        this.taux_1_impo = taux_1_impo;
    }

    public boolean isTaux_Entete() {
        return taux_Entete;
    }

    public void setTaux_Entete(boolean taux_Entete) {
        this.taux_Entete = taux_Entete;
    }

    /**
     * Returns the text unchanged, so 19, 19.0 and " 19" are three different strings to equals even
     * though they parse to the same number. Normalise them before comparing.
     */
    public String getTaux_TVA() {
        return taux_TVA;
    }

    public void setTaux_TVA(String taux_TVA) {
        this.taux_TVA = taux_TVA;
    }

    public String getTaxe1() {
        return taxe1;
    }

    public void setTaxe1(String taxe1) {
        this.taxe1 = taxe1;
    }

    public String getTaxe2() {
        return taxe2;
    }

    public void setTaxe2(String taxe2) {
        this.taxe2 = taxe2;
    }

    public String getTaxe3() {
        return taxe3;
    }

    public void setTaxe3(String taxe3) {
        this.taxe3 = taxe3;
    }

    public boolean isTaxe_mont1_par_produit() {
        return taxe_mont1_par_produit;
    }

    public void setTaxe_mont1_par_produit(boolean taxe_mont1_par_produit) {
        this.taxe_mont1_par_produit = taxe_mont1_par_produit;
    }

    public boolean isTaxe_mont2_par_produit() {
        return taxe_mont2_par_produit;
    }

    public void setTaxe_mont2_par_produit(boolean taxe_mont2_par_produit) {
        this.taxe_mont2_par_produit = taxe_mont2_par_produit;
    }

    public boolean isTicket() {
        return ticket;
    }

    public void setTicket(boolean ticket) {
        this.ticket = ticket;
    }

    public String getTranc_a() {
        return tranc_a;
    }

    public void setTranc_a(String tranc_a) {
        this.tranc_a = tranc_a;
    }

    public boolean isTransfert_detail() {
        return transfert_detail;
    }

    public void setTransfert_detail(boolean transfert_detail) {
        this.transfert_detail = transfert_detail;
    }

    public boolean isTtc_comptoir() {
        return ttc_comptoir;
    }

    public void setTtc_comptoir(boolean ttc_comptoir) {
        this.ttc_comptoir = ttc_comptoir;
    }

    public String getType_Gest_Lot() {
        return type_Gest_Lot;
    }

    public void setType_Gest_Lot(String type_Gest_Lot) {
        this.type_Gest_Lot = type_Gest_Lot;
    }

    public String getType_bon_Defaut() {
        return type_bon_Defaut;
    }

    public void setType_bon_Defaut(String type_bon_Defaut) {
        this.type_bon_Defaut = type_bon_Defaut;
    }

    /**
     * unite and unite_Gra are Strings while unite_Condi and unite_Mesur are booleans. The getter
     * prefix, get or is, shows each one's type.
     */
    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

    public boolean isUnite_Condi() {
        return unite_Condi;
    }

    public void setUnite_Condi(boolean unite_Condi) {
        this.unite_Condi = unite_Condi;
    }

    public String getUnite_Gra() {
        return unite_Gra;
    }

    public void setUnite_Gra(String unite_Gra) {
        this.unite_Gra = unite_Gra;
    }

    public boolean isUnite_Mesur() {
        return unite_Mesur;
    }

    public void setUnite_Mesur(boolean unite_Mesur) {
        this.unite_Mesur = unite_Mesur;
    }

    public boolean isUpdateCdt() {
        return updateCdt;
    }

    public void setUpdateCdt(boolean updateCdt) {
        this.updateCdt = updateCdt;
    }

    public boolean isUpdateUM() {
        return updateUM;
    }

    public void setUpdateUM(boolean updateUM) {
        this.updateUM = updateUM;
    }

    /**
     * update_Fac, update_Prix and update_lib are Strings, whereas updateCdt, updateUM and
     * update_prix_cmp_reclcule are booleans. Each is stored on its own, with no rule tying the
     * flags to the texts.
     */
    public String getUpdate_Fac() {
        return update_Fac;
    }

    public void setUpdate_Fac(String update_Fac) {
        this.update_Fac = update_Fac;
    }

    public String getUpdate_Prix() {
        return update_Prix;
    }

    public void setUpdate_Prix(String update_Prix) {
        this.update_Prix = update_Prix;
    }

    public String getUpdate_lib() {
        return update_lib;
    }

    public void setUpdate_lib(String update_lib) {
        this.update_lib = update_lib;
    }

    public boolean isUpdate_prix_cmp_reclcule() {
        return update_prix_cmp_reclcule;
    }

    public void setUpdate_prix_cmp_reclcule(boolean update_prix_cmp_reclcule) {
        this.update_prix_cmp_reclcule = update_prix_cmp_reclcule;
    }

    public boolean isVerrou_Bon() {
        return verrou_Bon;
    }

    public void setVerrou_Bon(boolean verrou_Bon) {
        this.verrou_Bon = verrou_Bon;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isVider_caisse() {
        return vider_caisse;
    }

    public void setVider_caisse(boolean vider_caisse) {
        this.vider_caisse = vider_caisse;
    }

    public boolean isVracNull() {
        return vracNull;
    }

    /**
     * No equals or hashCode is overridden. Two settings objects with identical values compare
     * unequal and hash differently, and sets or maps holding them work by identity.
     */
    public void setVracNull(boolean vracNull) {
        this.vracNull = vracNull;
    }
}
