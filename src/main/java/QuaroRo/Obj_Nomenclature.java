/*
 * Serializable bean linking two product codes, code_mere and code_fils, with a label, an oblig
 * flag, a double quantity and a type string. Each field has a plain getter and setter, and nothing
 * checks that the two codes differ or that quantite is positive.
 */
package QuaroRo;

import java.io.Serializable;

public class Obj_Nomenclature implements Serializable {

    private String code_fils;
    private String code_mere;
    private String libelle;
    /**
     * oblig defaults to false, so an object whose flag is never set reads as not oblig.
     */
    private boolean oblig;
    private double quantite;
    private String typeProduit;

    public String getCode_fils() {
        return code_fils;
    }

    public void setCode_fils(String code_fils) {
        this.code_fils = code_fils;
    }

    public String getCode_mere() {
        return code_mere;
    }

    public void setCode_mere(String code_mere) {
        this.code_mere = code_mere;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public boolean isOblig() {
        return oblig;
    }

    public void setOblig(boolean oblig) {
        this.oblig = oblig;
    }

    public double getQuantite() {
        return quantite;
    }

    public void setQuantite(double quantite) {
        this.quantite = quantite;
    }

    public String getTypeProduit() {
        return typeProduit;
    }

    public void setTypeProduit(String typeProduit) {
        this.typeProduit = typeProduit;
    }
}
