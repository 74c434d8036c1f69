/*
 * Serializable bean with four string fields and a getter and setter for each. Nothing is
 * validated, so each field stays null until set. Because the values are strings, identifiers and
 * account numbers keep their text exactly as given, leading zeros included.
 */
package QuaroRo;

import java.io.Serializable;

public class Banque implements Serializable {

    private String compte;
    private String compte_comptable;
    private String id_banque;
    private String libelle;

    public String getCompte() {
        return compte;
    }

    public void setCompte(String compte) {
        this.compte = compte;
    }

    public String getCompte_comptable() {
        return compte_comptable;
    }

    public void setCompte_comptable(String compte_comptable) {
        this.compte_comptable = compte_comptable;
    }

    public String getId_banque() {
        return id_banque;
    }

    public void setId_banque(String id_banque) {
        this.id_banque = id_banque;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
