/*
 * Serializable code and libelle pair with plain getters and setters. Both start null, and nothing
 * is checked.
 */
package QuaroRo;

import java.io.Serializable;

public class Specialite implements Serializable {

    private String code;
    private String libelle;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
