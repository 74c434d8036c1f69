/*
 * Holds one line of data in mutable fields with getter and setter pairs and no other behaviour. It
 * has the same fields as Production_Obj except date_per and n_Lot, so a lot flag is kept without
 * any lot number. Values are stored as given: nothing is validated or recomputed, and unset
 * numbers read 0.0, flags false and strings null.
 */
package QuaroRo;

import java.io.Serializable;

public class Production_sub implements Serializable {

    private String code;
    private double disponible;
    /**
     * Read through isGestionParStock, the JavaBeans boolean form, so introspection exposes it as
     * the property gestionParStock.
     */
    private boolean gestionParStock;
    private String libelle;
    private boolean lot;
    private boolean oblig;
    private double prix_unitaire;
    private double qte_A;
    private double qte_D;
    /**
     * Separate from disponible; the class does not compare or sync the two, so a copy to or from
     * Production_Obj has to move each one.
     */
    private double stock_t;
    private double valeur;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getDisponible() {
        return disponible;
    }

    public void setDisponible(double disponible) {
        this.disponible = disponible;
    }

    public boolean isGestionParStock() {
        return gestionParStock;
    }

    public void setGestionParStock(boolean gestionParStock) {
        this.gestionParStock = gestionParStock;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public boolean isLot() {
        return lot;
    }

    public void setLot(boolean lot) {
        this.lot = lot;
    }

    public boolean isOblig() {
        return oblig;
    }

    public void setOblig(boolean oblig) {
        this.oblig = oblig;
    }

    public double getPrix_unitaire() {
        return prix_unitaire;
    }

    public void setPrix_unitaire(double prix_unitaire) {
        this.prix_unitaire = prix_unitaire;
    }

    public double getQte_A() {
        return qte_A;
    }

    public void setQte_A(double qte_A) {
        this.qte_A = qte_A;
    }

    public double getQte_D() {
        return qte_D;
    }

    public void setQte_D(double qte_D) {
        this.qte_D = qte_D;
    }

    public double getStock_t() {
        return stock_t;
    }

    public void setStock_t(double stock_t) {
        this.stock_t = stock_t;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }
}
