/*
 * Serializable row for one product's stock figures: codes and labels, a lot and a date_premption
 * String, a bloquer flag, a unit price, and paired qte and valeur figures for the AV, E, F, I, S
 * and perso columns. Each value is set independently through plain accessors, and the class
 * performs no arithmetic linking them.
 */
package QuaroRo;

import java.io.Serializable;

public class Etat_Stock_N implements Serializable {

    /**
     * bloquer defaults to false and is read through isBloquer, so bean tools expose it as property
     * bloquer.
     */
    private boolean bloquer;
    private String code1;
    private String code2;
    private String date_premption;
    /**
     * labl1 starts as an empty String while labl2 and the other Strings start null, so a fresh
     * instance returns "" from getLabl1 but null from getLabl2, and a null test gives different
     * answers for the two.
     */
    private String labl1 = "";
    private String labl2;
    private String libelle;
    private String libelle1;
    private String libelle2;
    private String lot;
    /**
     * prix is a stored double; nothing multiplies it by a quantity to produce the valeur fields.
     */
    private double prix;
    private String produit;
    /**
     * The quantity fields are independent: setting qteE to 5 and qteS to 3 leaves qteF at its
     * previous value, 0.0 on a new instance, since no setter touches any other field.
     */
    private double qteAV;
    private double qteE;
    private double qteF;
    private double qteI;
    private double qteS;
    private double qteperso;
    private double uC;
    private double uG;
    /**
     * unite is a free-form String; no unit conversion happens here.
     */
    private String unite;
    /**
     * Each valeur field is likewise stored as given and never derived from its matching qte field
     * and prix; qteE 4 with prix 2.5 does not make valeurE 10.
     */
    private double valeurAV;
    private double valeurE;
    private double valeurF;
    private double valeurI;
    private double valeurS;
    private double valeurperso;

    public boolean isBloquer() {
        return bloquer;
    }

    public void setBloquer(boolean bloquer) {
        this.bloquer = bloquer;
    }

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

    public String getDate_premption() {
        return date_premption;
    }

    public void setDate_premption(String date_premption) {
        this.date_premption = date_premption;
    }

    public String getLabl1() {
        return labl1;
    }

    public void setLabl1(String labl1) {
        this.labl1 = labl1;
    }

    public String getLabl2() {
        return labl2;
    }

    public void setLabl2(String labl2) {
        this.labl2 = labl2;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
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

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public String getProduit() {
        return produit;
    }

    public void setProduit(String produit) {
        this.produit = produit;
    }

    public double getQteAV() {
        return qteAV;
    }

    public void setQteAV(double qteAV) {
        this.qteAV = qteAV;
    }

    public double getQteE() {
        return qteE;
    }

    public void setQteE(double qteE) {
        this.qteE = qteE;
    }

    public double getQteF() {
        return qteF;
    }

    public void setQteF(double qteF) {
        this.qteF = qteF;
    }

    public double getQteI() {
        return qteI;
    }

    public void setQteI(double qteI) {
        this.qteI = qteI;
    }

    public double getQteS() {
        return qteS;
    }

    public void setQteS(double qteS) {
        this.qteS = qteS;
    }

    public double getQteperso() {
        return qteperso;
    }

    public void setQteperso(double qteperso) {
        this.qteperso = qteperso;
    }

    /**
     * Under JavaBeans decapitalization getUC and getUG expose properties named UC and UG, not uC
     * and uG.
     */
    public double getUC() {
        return uC;
    }

    public void setUC(double uC) {
        this.uC = uC;
    }

    public double getUG() {
        return uG;
    }

    public void setUG(double uG) {
        this.uG = uG;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

    public double getValeurAV() {
        return valeurAV;
    }

    public void setValeurAV(double valeurAV) {
        this.valeurAV = valeurAV;
    }

    public double getValeurE() {
        return valeurE;
    }

    public void setValeurE(double valeurE) {
        this.valeurE = valeurE;
    }

    public double getValeurF() {
        return valeurF;
    }

    public void setValeurF(double valeurF) {
        this.valeurF = valeurF;
    }

    public double getValeurI() {
        return valeurI;
    }

    public void setValeurI(double valeurI) {
        this.valeurI = valeurI;
    }

    public double getValeurS() {
        return valeurS;
    }

    public void setValeurS(double valeurS) {
        this.valeurS = valeurS;
    }

    public double getValeurperso() {
        return valeurperso;
    }

    public void setValeurperso(double valeurperso) {
        this.valeurperso = valeurperso;
    }
}
