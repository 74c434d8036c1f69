/*
 * Serializable bean of eight string fields with getters and setters, plus two constructors. The
 * constructors differ only in which fields start filled: the empty one leaves all eight null, and
 * the three-argument one sets product code, libelle and emplacemet and leaves the other five null.
 */
package QuaroRo;

import java.io.Serializable;

public class Comptage implements Serializable {

    private String code1;
    private String code2;
    private String code_Produit;
    /**
     * Spelled emplacemet in the field, getter and setter alike, so the bean property is named
     * emplacemet as well.
     */
    private String emplacemet;
    private String filtre1;
    private String filtre2;
    private String libelle;
    private String lot;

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

    public void setCode_Produit(String code_Produit) {
        this.code_Produit = code_Produit;
    }

    public String getEmplacemet() {
        return emplacemet;
    }

    public void setEmplacemet(String emplacemet) {
        this.emplacemet = emplacemet;
    }

    public String getFiltre1() {
        return filtre1;
    }

    public void setFiltre1(String filtre1) {
        this.filtre1 = filtre1;
    }

    public String getFiltre2() {
        return filtre2;
    }

    public void setFiltre2(String filtre2) {
        this.filtre2 = filtre2;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public Comptage() {
    }

    /**
     * Only these three fields are assigned; code1, code2, filtre1, filtre2 and lot stay null until
     * their setters run.
     */
    public Comptage(String code_Produit, String libelle, String emplacemet) {
        this.code_Produit = code_Produit;
        this.libelle = libelle;
        this.emplacemet = emplacemet;
    }

    public String getCode_Produit() {
        return code_Produit;
    }

    public String getLot() {
        return lot;
    }
}
