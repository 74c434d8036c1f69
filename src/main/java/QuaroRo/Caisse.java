/*
 * Serializable bean with three string fields and a getter and setter for each; nothing is checked,
 * and every field is null until set.
 */
package QuaroRo;

import java.io.Serializable;

public class Caisse implements Serializable {

    private String compte;
    private String id_caisse;
    private String libelle;

    public String getCompte() {
        return compte;
    }

    public void setCompte(String compte) {
        this.compte = compte;
    }

    public String getId_caisse() {
        return id_caisse;
    }

    public void setId_caisse(String id_caisse) {
        this.id_caisse = id_caisse;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
