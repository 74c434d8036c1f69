/*
 * Serializable record of one stock line: quantity, price and a cMP value, with several codes,
 * dates and a lot, all dates kept as strings. Values arrive mainly through the eleven-argument
 * constructor. Only cMP, codeTires, code_magasin, prix, qte and type_m also have setters, so id,
 * type_b, code_produit, date, lot and date_per can't change after construction.
 */
package QuaroRo;

import java.io.Serializable;

public class FicheStock implements Serializable {

    private double cMP;
    private String codeTires;
    private String code_magasin;
    private String code_produit;
    private String date;
    private String date_per;
    private String id;
    private String lot;
    private double prix;
    private double qte;
    private String type_b;
    private String type_m;

    /**
     * Named getCMP rather than getcMP, so bean tools see the property as CMP.
     */
    public double getCMP() {
        return cMP;
    }

    public void setCMP(double cMP) {
        this.cMP = cMP;
    }

    public String getCodeTires() {
        return codeTires;
    }

    public void setCodeTires(String codeTires) {
        this.codeTires = codeTires;
    }

    public String getCode_magasin() {
        return code_magasin;
    }

    public void setCode_magasin(String code_magasin) {
        this.code_magasin = code_magasin;
    }

    public String getCode_produit() {
        return code_produit;
    }

    public String getDate() {
        return date;
    }

    public String getDate_per() {
        return date_per;
    }

    public String getId() {
        return id;
    }

    public String getLot() {
        return lot;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }

    public String getType_b() {
        return type_b;
    }

    public String getType_m() {
        return type_m;
    }

    public void setType_m(String type_m) {
        this.type_m = type_m;
    }

    public FicheStock() {
    }

    /**
     * Sets every field except code_magasin, which stays null until setCode_magasin is called; the
     * cmp argument lands in cMP.
     */
    public FicheStock(String id, String type_m, String type_b, String codeTires, String code_produit, String date, double qte, double prix, double cmp, String lot, String date_per) {
        this.id = id;
        this.type_m = type_m;
        this.type_b = type_b;
        this.codeTires = codeTires;
        this.code_produit = code_produit;
        this.date = date;
        this.qte = qte;
        this.prix = prix;
        this.cMP = cmp;
        this.lot = lot;
        this.date_per = date_per;
    }
}
