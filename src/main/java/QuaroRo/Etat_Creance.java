/*
 * Serializable row describing one receivable entry: client and invoice codes, date Strings, an int
 * diff, an amount, an amount settled, a remainder, a balance and a bon type, stored without any
 * computation.
 */
package QuaroRo;

import java.io.Serializable;

public class Etat_Creance implements Serializable {

    private String codeClient;
    private String code_Facture;
    private String date;
    private String date_Echeance;
    /**
     * diff is an int held as given; nothing here computes it from date and date_Echeance, which
     * remain unparsed Strings.
     */
    private int diff;
    private double montant;
    private double montat_Reg;
    /**
     * reste and solde are not derived from montant and montat_Reg; with montant 1000 and
     * montat_Reg 400 set, reste stays 0.0 rather than 600 until setReste is called.
     */
    private double reste;
    private double solde;
    private String type_Bon;

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public String getCode_Facture() {
        return code_Facture;
    }

    public void setCode_Facture(String code_Facture) {
        this.code_Facture = code_Facture;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_Echeance() {
        return date_Echeance;
    }

    public void setDate_Echeance(String date_Echeance) {
        this.date_Echeance = date_Echeance;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public double getMontant() {
        return montant;
    }

    public void setMontant(double montant) {
        this.montant = montant;
    }

    public double getMontat_Reg() {
        return montat_Reg;
    }

    public void setMontat_Reg(double montat_Reg) {
        this.montat_Reg = montat_Reg;
    }

    public void setReste(double reste) {
        this.reste = reste;
    }

    public double getSolde() {
        return solde;
    }

    public void setSolde(double solde) {
        this.solde = solde;
    }

    public String getType_Bon() {
        return type_Bon;
    }

    public void setType_Bon(String type_Bon) {
        this.type_Bon = type_Bon;
    }

    public double getReste() {
        return reste;
    }
}
