/*
 * Serializable row for one transfer line: a code and label, a product code and libelle, source and
 * destination magasin Strings, and a quantity with a value, all set and read through plain
 * accessors.
 */
package QuaroRo;

import java.io.Serializable;

public class Etat_Trensfert implements Serializable {

    private String code;
    private String code_Produit;
    private String label;
    private String libelle_Produit;
    /**
     * magasin_Dest and magasin_Source are unchecked Strings; nothing here rejects a record whose
     * two are equal or null.
     */
    private String magasin_Dest;
    private String magasin_Source;
    /**
     * qte and valeur are independent doubles: setting qte to 6 does not change valeur, which stays
     * 0.0 on a new instance until setValeur runs.
     */
    private double qte;
    private double valeur;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_Produit() {
        return code_Produit;
    }

    public void setCode_Produit(String code_Produit) {
        this.code_Produit = code_Produit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLibelle_Produit() {
        return libelle_Produit;
    }

    public void setLibelle_Produit(String libelle_Produit) {
        this.libelle_Produit = libelle_Produit;
    }

    public String getMagasin_Dest() {
        return magasin_Dest;
    }

    public void setMagasin_Dest(String magasin_Dest) {
        this.magasin_Dest = magasin_Dest;
    }

    public String getMagasin_Source() {
        return magasin_Source;
    }

    public void setMagasin_Source(String magasin_Source) {
        this.magasin_Source = magasin_Source;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    public double getValeur() {
        return valeur;
    }
}
