package QuaroRo;

import java.io.Serializable;

public class Type implements Serializable {

    private String codeType;
    private String compteClient;
    private String libelle;

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setCompteClient(String compteClient) {
        this.compteClient = compteClient;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
