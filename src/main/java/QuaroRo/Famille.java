/*
 * Serializable bean holding a code, a label, several further codes and flags, an integer order, a
 * stock figure and a reference to one Produit. Each field has a plain getter and setter, and no
 * method reads one field to derive another. Unset fields read back as null, 0, 0.0 or false.
 */
package QuaroRo;

import java.io.Serializable;

public class Famille implements Serializable {

    private String code;
    private String fact;
    /**
     * fact (a String) and facture (a double) are separate fields with no link kept between them;
     * setting one leaves the other unchanged.
     */
    private double facture;
    private String famille_code;
    private String libelle;
    private String magasin_code;
    private int ordre;
    /**
     * Holds a direct reference to the Produit passed in, so later changes to that Produit are seen
     * through getProduit.
     */
    private Produit produit;
    private double stock;
    private boolean taxe;
    private String type_Filtre;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFact() {
        return fact;
    }

    public void setFact(String fact) {
        this.fact = fact;
    }

    public double getFacture() {
        return facture;
    }

    public void setFacture(double facture) {
        this.facture = facture;
    }

    public String getFamille_code() {
        return famille_code;
    }

    public void setFamille_code(String famille_code) {
        this.famille_code = famille_code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getMagasin_code() {
        return magasin_code;
    }

    public void setMagasin_code(String magasin_code) {
        this.magasin_code = magasin_code;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public Produit getProduit() {
        return produit;
    }

    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public boolean isTaxe() {
        return taxe;
    }

    public void setTaxe(boolean taxe) {
        this.taxe = taxe;
    }

    public String getType_Filtre() {
        return type_Filtre;
    }

    public void setType_Filtre(String type_Filtre) {
        this.type_Filtre = type_Filtre;
    }
}
