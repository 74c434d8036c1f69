/*
 * Serializable bean of four Strings (fichier, nom, type_bon and type_mvt) with plain accessors;
 * nothing is validated or derived.
 */
package QuaroRo;

import java.io.Serializable;

public class Special_Report implements Serializable {

    /**
     * Every field reads null until its setter is called, and empty strings are stored as given.
     */
    private String fichier;
    private String nom;
    private String type_bon;
    private String type_mvt;

    public String getFichier() {
        return fichier;
    }

    public void setFichier(String fichier) {
        this.fichier = fichier;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getType_bon() {
        return type_bon;
    }

    public void setType_bon(String type_bon) {
        this.type_bon = type_bon;
    }

    public String getType_mvt() {
        return type_mvt;
    }

    public void setType_mvt(String type_mvt) {
        this.type_mvt = type_mvt;
    }
}
