/*
 * Serializable bean with a product code, a lot string and three doubles, each with a getter and
 * setter. DetailBon creates one of these with every instance, so a fresh object here has 0.0 in
 * cmp, cmpUg and stock and null in both strings.
 */
package QuaroRo;

import java.io.Serializable;

public class DetailCmpStock implements Serializable {

    private double cmp;
    private double cmpUg;
    private String codeProduit;
    private String lot;
    /**
     * Primitive double, so an unset stock reads 0.0 and cannot be told apart from an actual zero.
     */
    private double stock;

    public double getCmp() {
        return cmp;
    }

    public void setCmp(double cmp) {
        this.cmp = cmp;
    }

    public double getCmpUg() {
        return cmpUg;
    }

    public void setCmpUg(double cmpUg) {
        this.cmpUg = cmpUg;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }
}
