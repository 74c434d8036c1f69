/*
 * Serializable bean with three strings and a Client reference. Serializing it also writes the
 * Client, so that class must be serializable for writing to succeed.
 */
package QuaroRo;

import java.io.Serializable;

public class Collaborateur implements Serializable {

    private Client client;
    private String code;
    private String libelle;
    private String utilisateur;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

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

    public String getUtilisateur() {
        return utilisateur;
    }

    public void setUtilisateur(String utilisateur) {
        this.utilisateur = utilisateur;
    }
}
