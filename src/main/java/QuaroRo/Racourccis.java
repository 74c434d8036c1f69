/*
 * Serializable bean holding four Strings (chemin, code_produit, coordonne and libelle) behind
 * plain getters and setters; it computes nothing.
 */
package QuaroRo;

import java.io.Serializable;

public class Racourccis implements Serializable {

    /**
     * No field has a default or a check. Each reads null until its setter runs, and any value,
     * including empty or null, is stored as given.
     */
    private String chemin;
    private String code_produit;
    private String coordonne;
    private String libelle;

    public String getChemin() {
        return chemin;
    }

    public void setChemin(String chemin) {
        this.chemin = chemin;
    }

    public String getCode_produit() {
        return code_produit;
    }

    public void setCode_produit(String code_produit) {
        this.code_produit = code_produit;
    }

    public String getCoordonne() {
        return coordonne;
    }

    public void setCoordonne(String coordonne) {
        this.coordonne = coordonne;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
