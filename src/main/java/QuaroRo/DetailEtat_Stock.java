/*
 * Serializable bean with eleven string fields and five doubles, each with a getter and setter.
 * Nothing is computed, so valeur does not follow from qte and prix unless the caller sets it.
 * label1 is the only field with an initializer.
 */
package QuaroRo;

import java.io.Serializable;

public class DetailEtat_Stock implements Serializable {

    private String code1;
    private String code2;
    private String code_Mvt;
    private String code_produit;
    private String date;
    /**
     * Starts as an empty string, so getLabel1() on a new object returns "" while getLabel2() and
     * the other strings return null; code that tests for null treats the two labels differently.
     */
    private String label1 = "";
    private String label2;
    private String libelle1;
    private String libelle2;
    private String libelle_Produit;
    /**
     * Stored independently of qte and valeur; with qte 4 and prix 2.5, valeur stays 0.0 unless it
     * is set.
     */
    private double prix;
    private double prix_UG;
    private double qte;
    private String type_Bon;
    /**
     * Accessors are named getUG and setUG, so java.beans.Introspector reports the property as UG,
     * since the first two letters are uppercase, not uG.
     */
    private double uG;
    private double valeur;

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode_Mvt() {
        return code_Mvt;
    }

    public void setCode_Mvt(String code_Mvt) {
        this.code_Mvt = code_Mvt;
    }

    public String getCode_produit() {
        return code_produit;
    }

    public void setCode_produit(String code_produit) {
        this.code_produit = code_produit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLibelle1() {
        return libelle1;
    }

    public void setLibelle1(String libelle1) {
        this.libelle1 = libelle1;
    }

    public String getLibelle2() {
        return libelle2;
    }

    public void setLibelle2(String libelle2) {
        this.libelle2 = libelle2;
    }

    public String getLibelle_Produit() {
        return libelle_Produit;
    }

    public void setLibelle_Produit(String libelle_Produit) {
        this.libelle_Produit = libelle_Produit;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getPrix_UG() {
        return prix_UG;
    }

    public void setPrix_UG(double prix_UG) {
        this.prix_UG = prix_UG;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }

    public String getType_Bon() {
        return type_Bon;
    }

    public void setType_Bon(String type_Bon) {
        this.type_Bon = type_Bon;
    }

    public double getUG() {
        return uG;
    }

    public void setUG(double uG) {
        this.uG = uG;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }
}
