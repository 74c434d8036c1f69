/*
 * Serializable holder for one client recap: codeClient and raison Strings plus eight double
 * amounts, read and written through plain accessors. No method derives one amount from another, so
 * any balance rule among them is left to the code that fills the object.
 */
package QuaroRo;

import java.io.Serializable;

public class Recap_Client implements Serializable {

    /**
     * Each double starts at 0.0, so an amount never set reads as zero rather than as missing.
     * Binary doubles also round: summing 0.1 and 0.2 gives 0.30000000000000004.
     */
    private double anncien_Solde;
    private double avoir_Reg;
    private double avoirs;
    /**
     * codeClient and raison stay null until their setters run.
     */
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

    /**
     * Setters store the value unchanged, so negative amounts and NaN are accepted.
     */
    public void setAnncien_Solde(double anncien_Solde) {
        this.anncien_Solde = anncien_Solde;
    }

    public double getAvoir_Reg() {
        return avoir_Reg;
    }

    public void setAvoir_Reg(double avoir_Reg) {
        this.avoir_Reg = avoir_Reg;
    }

    public double getAvoirs() {
        return avoirs;
    }

    public void setAvoirs(double avoirs) {
        this.avoirs = avoirs;
    }

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public double getMontant() {
        return montant;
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

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    public double getSolde_Final() {
        return solde_Final;
    }

    public void setSolde_Final(double solde_Final) {
        this.solde_Final = solde_Final;
    }

    public double getSolde_Tiers() {
        return solde_Tiers;
    }

    public void setSolde_Tiers(double solde_Tiers) {
        this.solde_Tiers = solde_Tiers;
    }
}
