/*
 * Serializable bean of three Strings (codeType, compteClient and libelle) with plain accessors.
 * TypeClient holds one of these in its type field.
 */
package QuaroRo;

import java.io.Serializable;

public class Type implements Serializable {

    /**
     * All three fields read null until set, and any String is accepted.
     */
    private String codeType;
    private String compteClient;
    private String libelle;

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCompteClient() {
        return compteClient;
    }

    public void setCompteClient(String compteClient) {
        this.compteClient = compteClient;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
