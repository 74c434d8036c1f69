/*
 * Carries one row of figures for a product: its code, place and label, five Famille references,
 * and paired quantity, price and value figures. Every field is set and read through plain
 * accessors, and the class computes nothing. Any figure that depends on others must be worked out
 * by the caller before the matching setter is called. Serializing an instance also writes the five
 * Famille objects it points to.
 */
package QuaroRo;

import java.io.Serializable;

public class EditionInventaire implements Serializable {

    private String code_Produit;
    private String emplacement;
    private String libelle;
    /**
     * An int that stays 0 until set, unlike the quantity and value fields, which are all doubles.
     */
    private int nbr_produit;
    /**
     * All five Famille fields share one type, so the compiler cannot tell them apart, and which
     * slot a value lands in depends only on which setter is called. When the object is serialized,
     * each non-null one must itself be serializable, or writing fails with
     * NotSerializableException.
     */
    private Famille objSousFamille;
    private Famille obj_compte;
    private Famille obj_famille;
    private Famille obj_mag;
    private Famille obj_model;
    private double prix_phy;
    private double prix_theo;
    /**
     * qte_ecart, val_ecart_phy and val_ecart_theo are stored as given, and calling setQte_phy or
     * setQte_theo afterwards leaves them unchanged, so a caller that edits one side must set these
     * again to keep the row consistent.
     */
    private double qte_ecart;
    private double qte_phy;
    private double qte_theo;
    private double val_ecart_phy;
    private double val_ecart_theo;
    private double valeur_phys;
    /**
     * All doubles default to 0.0, so a row whose setters were never called reads as zero rather
     * than as missing.
     */
    private double valeur_theo;

    public String getCode_Produit() {
        return code_Produit;
    }

    public void setCode_Produit(String code_Produit) {
        this.code_Produit = code_Produit;
    }

    public String getEmplacement() {
        return emplacement;
    }

    public void setEmplacement(String emplacement) {
        this.emplacement = emplacement;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setNbr_produit(int nbr_produit) {
        this.nbr_produit = nbr_produit;
    }

    public Famille getObjSousFamille() {
        return objSousFamille;
    }

    public void setObjSousFamille(Famille objSousFamille) {
        this.objSousFamille = objSousFamille;
    }

    public Famille getObj_compte() {
        return obj_compte;
    }

    public void setObj_compte(Famille obj_compte) {
        this.obj_compte = obj_compte;
    }

    public Famille getObj_famille() {
        return obj_famille;
    }

    public void setObj_famille(Famille obj_famille) {
        this.obj_famille = obj_famille;
    }

    public Famille getObj_mag() {
        return obj_mag;
    }

    public void setObj_mag(Famille obj_mag) {
        this.obj_mag = obj_mag;
    }

    public Famille getObj_model() {
        return obj_model;
    }

    public void setObj_model(Famille obj_model) {
        this.obj_model = obj_model;
    }

    public double getPrix_phy() {
        return prix_phy;
    }

    public void setPrix_phy(double prix_phy) {
        this.prix_phy = prix_phy;
    }

    public double getPrix_theo() {
        return prix_theo;
    }

    public void setPrix_theo(double prix_theo) {
        this.prix_theo = prix_theo;
    }

    public void setQte_ecart(double qte_ecart) {
        this.qte_ecart = qte_ecart;
    }

    public double getQte_phy() {
        return qte_phy;
    }

    public void setQte_phy(double qte_phy) {
        this.qte_phy = qte_phy;
    }

    public double getQte_theo() {
        return qte_theo;
    }

    public void setQte_theo(double qte_theo) {
        this.qte_theo = qte_theo;
    }

    public void setVal_ecart_phy(double val_ecart_phy) {
        this.val_ecart_phy = val_ecart_phy;
    }

    public double getVal_ecart_theo() {
        return val_ecart_theo;
    }

    public void setVal_ecart_theo(double val_ecart_theo) {
        this.val_ecart_theo = val_ecart_theo;
    }

    public double getValeur_phys() {
        return valeur_phys;
    }

    public void setValeur_phys(double valeur_phys) {
        this.valeur_phys = valeur_phys;
    }

    public double getValeur_theo() {
        return valeur_theo;
    }

    public void setValeur_theo(double valeur_theo) {
        this.valeur_theo = valeur_theo;
    }

    public double getQte_ecart() {
        return qte_ecart;
    }

    public double getVal_ecart_phy() {
        return val_ecart_phy;
    }

    public int getNbr_produit() {
        return nbr_produit;
    }
}
