/*
 * Holds one product's row of figures: code and designation, cmp values, stock at period start,
 * prix1, prixRevient, marge, qteDisponible, stockFinal and a list of
 * ProductionObjectForEtatProductionGlobal entries. Every value is supplied by the caller through
 * setters; the class computes nothing, so figures stay at 0.0 or null until set.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class EtatProductionGlobal implements Serializable {

    private double cmp;
    private double cmpDebutPeriode;
    private String code;
    private String designation;
    /**
     * The setter keeps the caller's list reference without copying, so later changes to that list
     * show through getListDesProduitsDeConsommation.
     */
    private List<ProductionObjectForEtatProductionGlobal> listDesProduitsDeConsommation;
    /**
     * marge is not derived from prix1 and prixRevient; setting prix1 to 12 and prixRevient to 9
     * leaves marge at 0.0 unless setMarge is called with the wanted value.
     */
    private double marge;
    private double prix1;
    private double prixRevient;
    private double qteDisponible;
    private double stockDebutPeriode;
    /**
     * stockFinal is likewise stored as given, not computed from stockDebutPeriode or
     * qteDisponible.
     */
    private double stockFinal;

    public double getCmp() {
        return cmp;
    }

    public void setCmp(double cmp) {
        this.cmp = cmp;
    }

    public double getCmpDebutPeriode() {
        return cmpDebutPeriode;
    }

    public void setCmpDebutPeriode(double cmpDebutPeriode) {
        this.cmpDebutPeriode = cmpDebutPeriode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public List<ProductionObjectForEtatProductionGlobal> getListDesProduitsDeConsommation() {
        return listDesProduitsDeConsommation;
    }

    public void setListDesProduitsDeConsommation(List<ProductionObjectForEtatProductionGlobal> listDesProduitsDeConsommation) {
        this.listDesProduitsDeConsommation = listDesProduitsDeConsommation;
    }

    public double getMarge() {
        return marge;
    }

    public void setMarge(double marge) {
        this.marge = marge;
    }

    public double getPrix1() {
        return prix1;
    }

    public void setPrix1(double prix1) {
        this.prix1 = prix1;
    }

    public void setPrixRevient(double prixRevient) {
        this.prixRevient = prixRevient;
    }

    public void setQteDisponible(double qteDisponible) {
        this.qteDisponible = qteDisponible;
    }

    public double getStockDebutPeriode() {
        return stockDebutPeriode;
    }

    public void setStockDebutPeriode(double stockDebutPeriode) {
        this.stockDebutPeriode = stockDebutPeriode;
    }

    public double getStockFinal() {
        return stockFinal;
    }

    public void setStockFinal(double stockFinal) {
        this.stockFinal = stockFinal;
    }

    public double getQteDisponible() {
        return qteDisponible;
    }

    public double getPrixRevient() {
        return prixRevient;
    }
}
