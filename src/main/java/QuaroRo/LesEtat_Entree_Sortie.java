/*
 * Serializable bean for one row: a product code and label, several code and label pairs, and the
 * doubles prix, prix_UG, qte, uG and valeur. All fields have plain getters and setters and nothing
 * ties them together. valeur is not computed from prix and qte: with prix 10 and qte 3 it stays
 * 0.0 unless the caller sets it to 30.
 */
package QuaroRo;

import java.io.Serializable;

public class LesEtat_Entree_Sortie implements Serializable {

    private String code1;
    private String code2;
    private String code_Produit;
    private String code_c;
    private String code_four;
    private String code_mod;
    /**
     * label1 alone starts as an empty string, so getLabel1 returns "" rather than null on a fresh
     * object, while label2 and every other string start as null; code that appends or compares
     * labels must allow for that difference.
     */
    private String label1 = "";
    private String label2;
    private String libelle1;
    private String libelle2;
    private String libelle_Produit;
    private String libelle_c;
    private String libelle_four;
    private String libelle_mod;
    private double prix;
    private double prix_UG;
    /**
     * qte and uG are separate quantities; neither is added into the other here.
     */
    private double qte;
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

    public String getCode_Produit() {
        return code_Produit;
    }

    public void setCode_Produit(String code_Produit) {
        this.code_Produit = code_Produit;
    }

    public String getCode_c() {
        return code_c;
    }

    public void setCode_c(String code_c) {
        this.code_c = code_c;
    }

    public String getCode_four() {
        return code_four;
    }

    public void setCode_four(String code_four) {
        this.code_four = code_four;
    }

    public String getCode_mod() {
        return code_mod;
    }

    public void setCode_mod(String code_mod) {
        this.code_mod = code_mod;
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

    public String getLibelle_c() {
        return libelle_c;
    }

    public void setLibelle_c(String libelle_c) {
        this.libelle_c = libelle_c;
    }

    public String getLibelle_four() {
        return libelle_four;
    }

    public void setLibelle_four(String libelle_four) {
        this.libelle_four = libelle_four;
    }

    public String getLibelle_mod() {
        return libelle_mod;
    }

    public void setLibelle_mod(String libelle_mod) {
        this.libelle_mod = libelle_mod;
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

    /**
     * getUG and setUG map to a bean property named UG, not uG, because the name after get starts
     * with two capitals.
     */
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
