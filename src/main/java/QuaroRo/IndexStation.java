/*
 * Serializable bean for one entry with a code, a product code, two double index readings, a lot,
 * an integer num, a quantity and two type strings, each with its own getter and setter. quantite
 * is stored on its own; nothing here derives it from index1 or index2, so callers must keep any
 * relation between them.
 */
package QuaroRo;

import java.io.Serializable;

public class IndexStation implements Serializable {

    private String code;
    private String codeProduit;
    private double index1;
    private double index2;
    private String lot;
    /**
     * num is an int, so it reads 0 before being set.
     */
    private int num;
    private double quantite;
    private String typeBon;
    private String typeMvt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public double getIndex1() {
        return index1;
    }

    public void setIndex1(double index1) {
        this.index1 = index1;
    }

    public double getIndex2() {
        return index2;
    }

    public void setIndex2(double index2) {
        this.index2 = index2;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getQuantite() {
        return quantite;
    }

    public void setQuantite(double quantite) {
        this.quantite = quantite;
    }

    public String getTypeBon() {
        return typeBon;
    }

    public void setTypeBon(String typeBon) {
        this.typeBon = typeBon;
    }

    public String getTypeMvt() {
        return typeMvt;
    }

    public void setTypeMvt(String typeMvt) {
        this.typeMvt = typeMvt;
    }
}
