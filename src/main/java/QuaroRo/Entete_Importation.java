/*
 * Holds seven double amounts for one record, each stored and returned through its own accessor.
 * None is computed from another, and all start at 0.0 until set.
 */
package QuaroRo;

import java.io.Serializable;

public class Entete_Importation implements Serializable {

    private double droit_douan;
    private double frais_approche;
    private double fret;
    private double remise;
    /**
     * Changing taux_change does not update total_devise, val_Douan or any other field, so a caller
     * that relies on them agreeing must recompute and set each one. An unset rate reads as 0.0.
     */
    private double taux_change;
    private double total_devise;
    private double val_Douan;

    public double getDroit_douan() {
        return droit_douan;
    }

    public void setDroit_douan(double droit_douan) {
        this.droit_douan = droit_douan;
    }

    public double getFrais_approche() {
        return frais_approche;
    }

    public void setFrais_approche(double frais_approche) {
        this.frais_approche = frais_approche;
    }

    public double getFret() {
        return fret;
    }

    public void setFret(double fret) {
        this.fret = fret;
    }

    public double getRemise() {
        return remise;
    }

    public void setRemise(double remise) {
        this.remise = remise;
    }

    public double getTaux_change() {
        return taux_change;
    }

    public void setTaux_change(double taux_change) {
        this.taux_change = taux_change;
    }

    public double getTotal_devise() {
        return total_devise;
    }

    public void setTotal_devise(double total_devise) {
        this.total_devise = total_devise;
    }

    public double getVal_Douan() {
        return val_Douan;
    }

    public void setVal_Douan(double val_Douan) {
        this.val_Douan = val_Douan;
    }
}
