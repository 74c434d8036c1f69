/*
 * Serializable pairing of a Client held in objFC and a Produit with a price and a quantity,
 * exposed through plain getters and setters.
 */
package QuaroRo;

import java.io.Serializable;

public class EtatProduitFC implements Serializable {

    private Client objFC;
    private Produit objProduit;
    private double prix;
    /**
     * No line total is computed; prix 3.0 and quantite 5.0 stay separate, and any product of them
     * is left to the caller.
     */
    private double quantite;

    public Client getObjFC() {
        return objFC;
    }

    public void setObjFC(Client objFC) {
        this.objFC = objFC;
    }

    public Produit getObjProduit() {
        return objProduit;
    }

    public void setObjProduit(Produit objProduit) {
        this.objProduit = objProduit;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public void setQuantite(double quantite) {
        this.quantite = quantite;
    }

    public double getQuantite() {
        return quantite;
    }
}
