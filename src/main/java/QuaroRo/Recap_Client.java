package QuaroRo;

import java.io.Serializable;

public class Recap_Client implements Serializable {

    private double anncien_Solde;
    private double avoir_Reg;
    private double avoirs;
    private String codeClient;
    private double montant;
    private double montant_Reg;
    private double nouveaux_Solde;
    private String raison;
    private double solde_Final;
    private double solde_Tiers;

    public double getAnncien_Solde() {
        return anncien_Solde;
    }

    public void setAnncien_Solde(double anncien_Solde) {
        this.anncien_Solde = anncien_Solde;
    }

    public void setAvoir_Reg(double avoir_Reg) {
        this.avoir_Reg = avoir_Reg;
    }

    public void setAvoirs(double avoirs) {
        this.avoirs = avoirs;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public void setMontant(double montant) {
        this.montant = montant;
    }

    public double getMontant_Reg() {
        return montant_Reg;
    }

    public void setMontant_Reg(double montant_Reg) {
        this.montant_Reg = montant_Reg;
    }

    public double getNouveaux_Solde() {
        return nouveaux_Solde;
    }

    public void setNouveaux_Solde(double nouveaux_Solde) {
        this.nouveaux_Solde = nouveaux_Solde;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    public void setSolde_Final(double solde_Final) {
        this.solde_Final = solde_Final;
    }

    public void setSolde_Tiers(double solde_Tiers) {
        this.solde_Tiers = solde_Tiers;
    }
}
