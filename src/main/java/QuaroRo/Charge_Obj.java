/*
 * Serializable bean with four string fields and two doubles, mon and taux, each with a getter and
 * setter. The class computes nothing from taux or mon, so a caller that changes one must update
 * the other itself.
 */
package QuaroRo;

import java.io.Serializable;

public class Charge_Obj implements Serializable {

    private String code_prod;
    private String id_charge;
    private String libelle;
    /**
     * Plain doubles use binary floating point, so sums of amounts can pick up rounding error; 0.1
     * + 0.2, for example, gives 0.30000000000000004.
     */
    private double mon;
    private double taux;
    private String type_charge;

    public String getCode_prod() {
        return code_prod;
    }

    public void setCode_prod(String code_prod) {
        this.code_prod = code_prod;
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

    public double getMon() {
        return mon;
    }

    public void setMon(double mon) {
        this.mon = mon;
    }

    public double getTaux() {
        return taux;
    }

    public void setTaux(double taux) {
        this.taux = taux;
    }

    public String getType_charge() {
        return type_charge;
    }

    public void setType_charge(String type_charge) {
        this.type_charge = type_charge;
    }
}
