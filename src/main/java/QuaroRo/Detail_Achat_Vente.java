/*
 * Serializable bean with strings for codes, type and three dates, an int age, four double amounts
 * and a list of Detail_mouvement, each with a getter and setter. Amounts are not linked: reste is
 * not computed from montant_ttc and mon_reg here, so callers keep them consistent. Serialization
 * writes the nested list, whose elements implement Serializable.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class Detail_Achat_Vente implements Serializable {

    /**
     * Primitive int that reads 0 until set; nothing here derives it from the date fields.
     */
    private int age;
    private String auto;
    private String code_facture;
    /**
     * Null until setD is called; serialization also needs the list implementation itself to be
     * serializable, as ArrayList is.
     */
    private List<Detail_mouvement> d;
    private String date;
    private String date_;
    private String date_echeance;
    private double mon_reg;
    private double montant;
    private double montant_ttc;
    /**
     * Not derived: with montant_ttc 120.0 and mon_reg 50.0, reste stays 0.0 unless the caller sets
     * 70.0.
     */
    private double reste;
    private String type;
    private String type_m;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    public String getCode_facture() {
        return code_facture;
    }

    public void setCode_facture(String code_facture) {
        this.code_facture = code_facture;
    }

    public List<Detail_mouvement> getD() {
        return d;
    }

    /**
     * Stores the caller's list reference, not a copy, so adding to or removing from that list
     * afterward changes what getD returns.
     */
    public void setD(List<Detail_mouvement> d) {
        this.d = d;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_() {
        return date_;
    }

    public void setDate_(String date_) {
        this.date_ = date_;
    }

    public String getDate_echeance() {
        return date_echeance;
    }

    public void setDate_echeance(String date_echeance) {
        this.date_echeance = date_echeance;
    }

    public double getMon_reg() {
        return mon_reg;
    }

    public void setMon_reg(double mon_reg) {
        this.mon_reg = mon_reg;
    }

    public double getMontant() {
        return montant;
    }

    public void setMontant(double montant) {
        this.montant = montant;
    }

    public double getMontant_ttc() {
        return montant_ttc;
    }

    public void setMontant_ttc(double montant_ttc) {
        this.montant_ttc = montant_ttc;
    }

    public double getReste() {
        return reste;
    }

    public void setReste(double reste) {
        this.reste = reste;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_m() {
        return type_m;
    }

    public void setType_m(String type_m) {
        this.type_m = type_m;
    }
}
