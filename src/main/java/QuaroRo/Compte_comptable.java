/*
 * Serializable pair of strings, compte and nom, with a getter and setter for each and no checks.
 */
package QuaroRo;

import java.io.Serializable;

public class Compte_comptable implements Serializable {

    private String compte;
    private String nom;

    public String getCompte() {
        return compte;
    }

    public void setCompte(String compte) {
        this.compte = compte;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
