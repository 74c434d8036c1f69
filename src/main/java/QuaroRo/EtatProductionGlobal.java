package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class EtatProductionGlobal implements Serializable {

    private double cmp;
    private double cmpDebutPeriode;
    private String code;
    private String designation;
    private List<ProductionObjectForEtatProductionGlobal> listDesProduitsDeConsommation;
    private double marge;
    private double prix1;
    private double prixRevient;
    private double qteDisponible;
    private double stockDebutPeriode;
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

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setListDesProduitsDeConsommation(List<ProductionObjectForEtatProductionGlobal> listDesProduitsDeConsommation) {
        this.listDesProduitsDeConsommation = listDesProduitsDeConsommation;
    }

    public void setMarge(double marge) {
        this.marge = marge;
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

    public void setStockDebutPeriode(double stockDebutPeriode) {
        this.stockDebutPeriode = stockDebutPeriode;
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
