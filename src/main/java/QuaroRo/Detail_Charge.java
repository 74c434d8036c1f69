/*
 * Serializable bean with eight strings, a double amount and a boolean, each with a getter and
 * setter. The bank is kept as a string, not a Banque object, so any link to Banque is by text
 * only, and nothing checks it.
 */
package QuaroRo;

import java.io.Serializable;

public class Detail_Charge implements Serializable {

    private String banque;
    private String code;
    private String code_fc;
    private String date;
    private String id_charge;
    private String libelle;
    private String mode_regl;
    /**
     * Primitive double that reads 0.0 until set, with the usual binary floating-point rounding on
     * sums.
     */
    private double mont;
    /**
     * Defaults to false, so a new object counts as not settled until setRegle(true) is called.
     */
    private boolean regle;
    private String type_charge;

    public String getBanque() {
        return banque;
    }

    public void setBanque(String banque) {
        this.banque = banque;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_fc() {
        return code_fc;
    }

    public void setCode_fc(String code_fc) {
        this.code_fc = code_fc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId_charge() {
        return id_charge;
    }

    public void setId_charge(String id_charge) {
        this.id_charge = id_charge;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getMode_regl() {
        return mode_regl;
    }

    public void setMode_regl(String mode_regl) {
        this.mode_regl = mode_regl;
    }

    public double getMont() {
        return mont;
    }

    public void setMont(double mont) {
        this.mont = mont;
    }

    public boolean isRegle() {
        return regle;
    }

    public void setRegle(boolean regle) {
        this.regle = regle;
    }

    public String getType_charge() {
        return type_charge;
    }

    public void setType_charge(String type_charge) {
        this.type_charge = type_charge;
    }
}
