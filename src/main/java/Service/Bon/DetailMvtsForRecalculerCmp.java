/*
 * Serializable holder for one detail row: quantities, prices, tax and duty amounts, stock, lot and
 * type identifiers, and an optional Produit reference; IVerificationStock.isNegatifStockAnterieur
 * receives a list of them. Every accessor reads or writes a single field with no validation,
 * conversion or cross-field update, so keeping related values consistent is up to whoever fills
 * the object.
 */
package Service.Bon;

import QuaroRo.Produit;
import java.io.Serializable;

/**
 * Serializable because instances travel as RMI arguments; every reachable field must serialize
 * too, so a non-null produit whose class is not Serializable makes the call fail with
 * NotSerializableException.
 */
public class DetailMvtsForRecalculerCmp implements Serializable {

    /**
     * Integer fields such as auto, facteur and numeroEntree start at 0 and double fields at 0.0
     * until set, so an unset value cannot be told apart from a real zero.
     */
    private int auto;
    private String codeEnteteProduction;
    private double coef;
    private double colis;
    /**
     * Kept as plain text; no parsing or format check happens here, so any ordering or comparison
     * depends on the string format the producer used.
     */
    private String date;
    private double droitDeDouane;
    private String enteteMvtCode;
    private int facteur;
    private double fraisApproche;
    /**
     * Defaults to false when never set, like the other boolean, taxeProduit.
     */
    private boolean gererLeStock;
    private String libelle;
    /**
     * lot and magasinCode stay null until set; a null survives serialization and reaches the
     * receiver as null.
     */
    private String lot;
    private String magasinCode;
    private double margeU;
    /**
     * montantDroitDedOUane, droitDeDouane and valeurDroitDouane are separate fields; none is
     * computed from the others here.
     */
    private double montantDroitDedOUane;
    private int numeroEntree;
    /**
     * A String rather than a boolean, so any text is accepted as is.
     */
    private String perissable;
    private double poid;
    /**
     * prix, prixTTC, prixDevise and prixParColis are stored independently; nothing here derives
     * one from another, for example prixTTC is not computed from prix and tauxTva.
     */
    private double prix;
    private double prixAchatNature;
    private double prixDevise;
    private double prixParColis;
    private double prixTTC;
    /**
     * The Produit object and produitCode are independent fields; setting one never updates the
     * other, so the two can disagree.
     */
    private Produit produit;
    private String produitCode;
    private double qtePLus;
    /**
     * No setter rejects negative or NaN quantities; whatever the caller stores is sent unchanged.
     */
    private double quantite;
    private double quantiteSub;
    private double rabais;
    private String ref;
    private double tauxMarge;
    /**
     * tauxTva and tva are plain doubles with no fixed scale in this class; nothing here decides
     * whether a rate is held as 19 or as 0.19.
     */
    private double tauxQuantite;
    private double tauxTva;
    private double taxe2Prix;
    private double taxePrix;
    private boolean taxeProduit;
    private double totalMarge;
    private double tva;
    private String typeBon;
    /**
     * typeMvt, typeMvtRef and typeBon are free-form strings; no enum or check limits them, so a
     * misspelled type is stored without error.
     */
    private String typeMvt;
    private String typeMvtRef;
    private double ug;
    private double uniteDeConditionnement;
    private String uniteDeMesure;
    private double valeur;
    private double valeurDroitDouane;
    private double valeurNet;
    private double valeurSousDouane;
    private double volume;
    private double vrac;

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public String getCodeEnteteProduction() {
        return codeEnteteProduction;
    }

    public void setCodeEnteteProduction(String codeEnteteProduction) {
        this.codeEnteteProduction = codeEnteteProduction;
    }

    public double getCoef() {
        return coef;
    }

    public void setCoef(double coef) {
        this.coef = coef;
    }

    public double getColis() {
        return colis;
    }

    public void setColis(double colis) {
        this.colis = colis;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stores the string as given; null and empty strings are both accepted.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public double getDroitDeDouane() {
        return droitDeDouane;
    }

    public void setDroitDeDouane(double droitDeDouane) {
        this.droitDeDouane = droitDeDouane;
    }

    public String getEnteteMvtCode() {
        return enteteMvtCode;
    }

    public void setEnteteMvtCode(String enteteMvtCode) {
        this.enteteMvtCode = enteteMvtCode;
    }

    public int getFacteur() {
        return facteur;
    }

    /**
     * Stored as an int, unlike coef and the other double factors, so a fractional value cannot be
     * held here.
     */
    public void setFacteur(int facteur) {
        this.facteur = facteur;
    }

    public double getFraisApproche() {
        return fraisApproche;
    }

    public void setFraisApproche(double fraisApproche) {
        this.fraisApproche = fraisApproche;
    }

    public boolean isGererLeStock() {
        return gererLeStock;
    }

    public void setGererLeStock(boolean gererLeStock) {
        this.gererLeStock = gererLeStock;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getMagasinCode() {
        return magasinCode;
    }

    public void setMagasinCode(String magasinCode) {
        this.magasinCode = magasinCode;
    }

    public double getMargeU() {
        return margeU;
    }

    public void setMargeU(double margeU) {
        this.margeU = margeU;
    }

    public double getMontantDroitDedOUane() {
        return montantDroitDedOUane;
    }

    public void setMontantDroitDedOUane(double montantDroitDedOUane) {
        this.montantDroitDedOUane = montantDroitDedOUane;
    }

    public int getNumeroEntree() {
        return numeroEntree;
    }

    public void setNumeroEntree(int numeroEntree) {
        this.numeroEntree = numeroEntree;
    }

    public String getPerissable() {
        return perissable;
    }

    public void setPerissable(String perissable) {
        this.perissable = perissable;
    }

    public double getPoid() {
        return poid;
    }

    public void setPoid(double poid) {
        this.poid = poid;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getPrixAchatNature() {
        return prixAchatNature;
    }

    public void setPrixAchatNature(double prixAchatNature) {
        this.prixAchatNature = prixAchatNature;
    }

    public double getPrixDevise() {
        return prixDevise;
    }

    public void setPrixDevise(double prixDevise) {
        this.prixDevise = prixDevise;
    }

    public double getPrixParColis() {
        return prixParColis;
    }

    public void setPrixParColis(double prixParColis) {
        this.prixParColis = prixParColis;
    }

    public double getPrixTTC() {
        return prixTTC;
    }

    public void setPrixTTC(double prixTTC) {
        this.prixTTC = prixTTC;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this holder's Produit.
     */
    public Produit getProduit() {
        return produit;
    }

    /**
     * Keeps the given reference rather than a copy; the caller and this holder then share one
     * Produit until it is serialized.
     */
    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public String getProduitCode() {
        return produitCode;
    }

    public void setProduitCode(String produitCode) {
        this.produitCode = produitCode;
    }

    public double getQtePLus() {
        return qtePLus;
    }

    public void setQtePLus(double qtePLus) {
        this.qtePLus = qtePLus;
    }

    public double getQuantite() {
        return quantite;
    }

    /**
     * Quantities are binary doubles, so a sum like 0.1 + 0.2 stored here holds 0.30000000000000004
     * rather than exactly 0.3.
     */
    public void setQuantite(double quantite) {
        this.quantite = quantite;
    }

    public double getQuantiteSub() {
        return quantiteSub;
    }

    public void setQuantiteSub(double quantiteSub) {
        this.quantiteSub = quantiteSub;
    }

    public double getRabais() {
        return rabais;
    }

    public void setRabais(double rabais) {
        this.rabais = rabais;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public double getTauxMarge() {
        return tauxMarge;
    }

    public void setTauxMarge(double tauxMarge) {
        this.tauxMarge = tauxMarge;
    }

    public double getTauxQuantite() {
        return tauxQuantite;
    }

    public void setTauxQuantite(double tauxQuantite) {
        this.tauxQuantite = tauxQuantite;
    }

    public double getTauxTva() {
        return tauxTva;
    }

    public void setTauxTva(double tauxTva) {
        this.tauxTva = tauxTva;
    }

    public double getTaxe2Prix() {
        return taxe2Prix;
    }

    public void setTaxe2Prix(double taxe2Prix) {
        this.taxe2Prix = taxe2Prix;
    }

    public double getTaxePrix() {
        return taxePrix;
    }

    public void setTaxePrix(double taxePrix) {
        this.taxePrix = taxePrix;
    }

    public boolean isTaxeProduit() {
        return taxeProduit;
    }

    public void setTaxeProduit(boolean taxeProduit) {
        this.taxeProduit = taxeProduit;
    }

    public double getTotalMarge() {
        return totalMarge;
    }

    public void setTotalMarge(double totalMarge) {
        this.totalMarge = totalMarge;
    }

    public double getTva() {
        return tva;
    }

    public void setTva(double tva) {
        this.tva = tva;
    }

    public String getTypeBon() {
        return typeBon;
    }

    public void setTypeBon(String typeBon) {
        this.typeBon = typeBon;
    }

    public String getTypeMvt() {
        return typeMvt;
    }

    public void setTypeMvt(String typeMvt) {
        this.typeMvt = typeMvt;
    }

    public String getTypeMvtRef() {
        return typeMvtRef;
    }

    public void setTypeMvtRef(String typeMvtRef) {
        this.typeMvtRef = typeMvtRef;
    }

    public double getUg() {
        return ug;
    }

    public void setUg(double ug) {
        this.ug = ug;
    }

    public double getUniteDeConditionnement() {
        return uniteDeConditionnement;
    }

    public void setUniteDeConditionnement(double uniteDeConditionnement) {
        this.uniteDeConditionnement = uniteDeConditionnement;
    }

    public String getUniteDeMesure() {
        return uniteDeMesure;
    }

    public void setUniteDeMesure(String uniteDeMesure) {
        this.uniteDeMesure = uniteDeMesure;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    public double getValeurDroitDouane() {
        return valeurDroitDouane;
    }

    public void setValeurDroitDouane(double valeurDroitDouane) {
        this.valeurDroitDouane = valeurDroitDouane;
    }

    public double getValeurNet() {
        return valeurNet;
    }

    public void setValeurNet(double valeurNet) {
        this.valeurNet = valeurNet;
    }

    public double getValeurSousDouane() {
        return valeurSousDouane;
    }

    public void setValeurSousDouane(double valeurSousDouane) {
        this.valeurSousDouane = valeurSousDouane;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVrac() {
        return vrac;
    }

    public void setVrac(double vrac) {
        this.vrac = vrac;
    }
}
