/*
 * Holds twenty-seven double amounts and one boolean for one record, with a getter and setter per
 * field. The class does no arithmetic: totals, tax and discount figures never follow from each
 * other here, so whoever fills the object must compute each one and set it. Every double starts at
 * 0.0 and s_TVA starts at false.
 */
package QuaroRo;

import java.io.Serializable;

public class Entete_Montant implements Serializable {

    /**
     * base_tva2 and base_tva3 are independent of tva2 and tva3, so setting one leaves the other
     * unchanged.
     */
    private double base_tva2;
    private double base_tva3;
    private double garantie;
    private double mont_marchandise;
    private double mont_production;
    private double montant_remise;
    private double net_ht;
    /**
     * remise, montant_remise, remise_Stock and tX_remise are four separate slots, and setting
     * tX_remise does not rescale montant_remise or net_ht. Under Introspector naming, getTX_remise
     * defines the property TX_remise.
     */
    private double remise;
    private double remise_Stock;
    /**
     * The getter uses the get prefix rather than is; java.beans.Introspector accepts both for a
     * boolean and names the property s_TVA, because only the leading S is lowercased.
     */
    private boolean s_TVA;
    /**
     * getTTC, getTTC_FIX, getTVA and getTVA_Stock define the properties TTC, TTC_FIX, TVA and
     * TVA_Stock under Introspector naming, since names starting with two capitals keep their case,
     * while the fields behind them are spelled tTC, tTC_FIX, tVA and tVA_Stock.
     */
    private double tTC;
    private double tTC_FIX;
    /**
     * tVA and tva1 to tva4 are distinct fields with distinct accessors, getTVA and getTva1 for
     * example, so setting one never changes the others.
     */
    private double tVA;
    private double tVA_Stock;
    private double tX_remise;
    private double taxe1;
    private double taxe2;
    private double taxe3;
    private double timbre;
    /**
     * total, total_fix, total_Stock and total_HTaxe1 are not linked; for example, setting total to
     * 100.0 leaves total_fix at whatever it held, 0.0 if it was never set.
     */
    private double total;
    private double total_HTaxe1;
    private double total_Stock;
    private double total_fix;
    private double tva1;
    private double tva2;
    private double tva3;
    private double tva4;
    private double tva_fix;

    public double getBase_tva2() {
        return base_tva2;
    }

    public void setBase_tva2(double base_tva2) {
        this.base_tva2 = base_tva2;
    }

    public double getBase_tva3() {
        return base_tva3;
    }

    public void setBase_tva3(double base_tva3) {
        this.base_tva3 = base_tva3;
    }

    public double getGarantie() {
        return garantie;
    }

    public void setGarantie(double garantie) {
        this.garantie = garantie;
    }

    public double getMont_marchandise() {
        return mont_marchandise;
    }

    public void setMont_marchandise(double mont_marchandise) {
        this.mont_marchandise = mont_marchandise;
    }

    public double getMont_production() {
        return mont_production;
    }

    public void setMont_production(double mont_production) {
        this.mont_production = mont_production;
    }

    public double getMontant_remise() {
        return montant_remise;
    }

    public void setMontant_remise(double montant_remise) {
        this.montant_remise = montant_remise;
    }

    public double getNet_ht() {
        return net_ht;
    }

    public void setNet_ht(double net_ht) {
        this.net_ht = net_ht;
    }

    public double getRemise() {
        return remise;
    }

    public void setRemise(double remise) {
        this.remise = remise;
    }

    public double getRemise_Stock() {
        return remise_Stock;
    }

    public void setRemise_Stock(double remise_Stock) {
        this.remise_Stock = remise_Stock;
    }

    public boolean getS_TVA() {
        return s_TVA;
    }

    public void setS_TVA(boolean s_TVA) {
        this.s_TVA = s_TVA;
    }

    public double getTTC() {
        return tTC;
    }

    public void setTTC(double tTC) {
        this.tTC = tTC;
    }

    public double getTTC_FIX() {
        return tTC_FIX;
    }

    public void setTTC_FIX(double tTC_FIX) {
        this.tTC_FIX = tTC_FIX;
    }

    public double getTVA() {
        return tVA;
    }

    public void setTVA(double tVA) {
        this.tVA = tVA;
    }

    public double getTVA_Stock() {
        return tVA_Stock;
    }

    public void setTVA_Stock(double tVA_Stock) {
        this.tVA_Stock = tVA_Stock;
    }

    public double getTX_remise() {
        return tX_remise;
    }

    public void setTX_remise(double tX_remise) {
        this.tX_remise = tX_remise;
    }

    public double getTaxe1() {
        return taxe1;
    }

    public void setTaxe1(double taxe1) {
        this.taxe1 = taxe1;
    }

    public double getTaxe2() {
        return taxe2;
    }

    public void setTaxe2(double taxe2) {
        this.taxe2 = taxe2;
    }

    public double getTaxe3() {
        return taxe3;
    }

    public void setTaxe3(double taxe3) {
        this.taxe3 = taxe3;
    }

    public double getTimbre() {
        return timbre;
    }

    public void setTimbre(double timbre) {
        this.timbre = timbre;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal_HTaxe1() {
        return total_HTaxe1;
    }

    public void setTotal_HTaxe1(double total_HTaxe1) {
        this.total_HTaxe1 = total_HTaxe1;
    }

    public double getTotal_Stock() {
        return total_Stock;
    }

    public void setTotal_Stock(double total_Stock) {
        this.total_Stock = total_Stock;
    }

    public double getTotal_fix() {
        return total_fix;
    }

    public void setTotal_fix(double total_fix) {
        this.total_fix = total_fix;
    }

    public double getTva1() {
        return tva1;
    }

    public void setTva1(double tva1) {
        this.tva1 = tva1;
    }

    public double getTva2() {
        return tva2;
    }

    public void setTva2(double tva2) {
        this.tva2 = tva2;
    }

    public double getTva3() {
        return tva3;
    }

    public void setTva3(double tva3) {
        this.tva3 = tva3;
    }

    public double getTva4() {
        return tva4;
    }

    public void setTva4(double tva4) {
        this.tva4 = tva4;
    }

    public double getTva_fix() {
        return tva_fix;
    }

    public void setTva_fix(double tva_fix) {
        this.tva_fix = tva_fix;
    }
}
