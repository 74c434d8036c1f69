/*
 * Holds one record as plain values: five strings, three doubles and an int, each read and written
 * through its own getter and setter with no checks, calculations or links between fields.
 */
package QuaroRo;

import java.io.Serializable;

public class Echeance implements Serializable {

    /**
     * Left at 0 until setAuto is called; nothing in this class assigns or increments it.
     */
    private int auto;
    private String code_fc;
    private String code_mvt;
    /**
     * Kept as a String, so any text is accepted and no date format is parsed or checked; ordering
     * such values as text follows characters, not the calendar, so "9/1" sorts after "10/1".
     */
    private String date_echeance;
    /**
     * The three amounts are stored independently as doubles that default to 0.0, so setting
     * montant does not change echeance_m or m_paie; sums of such values carry binary rounding, for
     * example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double echeance_m;
    private double m_paie;
    private double montant;
    private String type_bon;
    private String type_m;

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public String getCode_fc() {
        return code_fc;
    }

    public void setCode_fc(String code_fc) {
        this.code_fc = code_fc;
    }

    public String getCode_mvt() {
        return code_mvt;
    }

    public void setCode_mvt(String code_mvt) {
        this.code_mvt = code_mvt;
    }

    public String getDate_echeance() {
        return date_echeance;
    }

    public void setDate_echeance(String date_echeance) {
        this.date_echeance = date_echeance;
    }

    public double getEcheance_m() {
        return echeance_m;
    }

    public void setEcheance_m(double echeance_m) {
        this.echeance_m = echeance_m;
    }

    public double getM_paie() {
        return m_paie;
    }

    public void setM_paie(double m_paie) {
        this.m_paie = m_paie;
    }

    public double getMontant() {
        return montant;
    }

    public void setMontant(double montant) {
        this.montant = montant;
    }

    public String getType_bon() {
        return type_bon;
    }

    public void setType_bon(String type_bon) {
        this.type_bon = type_bon;
    }

    public String getType_m() {
        return type_m;
    }

    public void setType_m(String type_m) {
        this.type_m = type_m;
    }
}
