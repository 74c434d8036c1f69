/*
 * Serializable bean for one row holding codes, a date string, filter and label strings, a lot,
 * three int markers, and _Theo and _Phys quantity and price figures. Every field has a plain
 * getter and setter, and no method compares or combines them. Any gap between the _Theo and _Phys
 * values has to be worked out by the caller.
 */
package QuaroRo;

import java.io.Serializable;

public class Inventaire implements Serializable {

    /**
     * annule, depose and non_utili are ints, not booleans, so they default to 0 and accept any
     * int; nothing here limits them to 0 and 1.
     */
    private int annule;
    private String codeMagasin;
    private String codepro;
    /**
     * The date is held as free text with no parsing or format check.
     */
    private String date_inv;
    private int depose;
    private String filtre;
    private String lib_filtre;
    private String lib_maga;
    private String lot;
    private int non_utili;
    private double prix_Phys;
    private double prix_Theo;
    /**
     * qte_Phys, qte_Phys1 and qte_Phys2 are three independent fields; qte_Phys is not kept equal
     * to the sum of the other two, e.g. setting qte_Phys1 to 3 and qte_Phys2 to 4 leaves qte_Phys
     * at 0.0.
     */
    private double qte_Phys;
    private double qte_Phys1;
    private double qte_Phys2;
    private double qte_Theo;

    public int getAnnule() {
        return annule;
    }

    public void setAnnule(int annule) {
        this.annule = annule;
    }

    public String getCodeMagasin() {
        return codeMagasin;
    }

    public void setCodeMagasin(String codeMagasin) {
        this.codeMagasin = codeMagasin;
    }

    public String getCodepro() {
        return codepro;
    }

    public void setCodepro(String codepro) {
        this.codepro = codepro;
    }

    public String getDate_inv() {
        return date_inv;
    }

    public void setDate_inv(String date_inv) {
        this.date_inv = date_inv;
    }

    public int getDepose() {
        return depose;
    }

    public void setDepose(int depose) {
        this.depose = depose;
    }

    public String getFiltre() {
        return filtre;
    }

    public void setFiltre(String filtre) {
        this.filtre = filtre;
    }

    public String getLib_filtre() {
        return lib_filtre;
    }

    public void setLib_filtre(String lib_filtre) {
        this.lib_filtre = lib_filtre;
    }

    public String getLib_maga() {
        return lib_maga;
    }

    public void setLib_maga(String lib_maga) {
        this.lib_maga = lib_maga;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public int getNon_utili() {
        return non_utili;
    }

    public void setNon_utili(int non_utili) {
        this.non_utili = non_utili;
    }

    public double getPrix_Phys() {
        return prix_Phys;
    }

    public void setPrix_Phys(double prix_Phys) {
        this.prix_Phys = prix_Phys;
    }

    public double getPrix_Theo() {
        return prix_Theo;
    }

    public void setPrix_Theo(double prix_Theo) {
        this.prix_Theo = prix_Theo;
    }

    public double getQte_Phys() {
        return qte_Phys;
    }

    public void setQte_Phys(double qte_Phys) {
        this.qte_Phys = qte_Phys;
    }

    public double getQte_Phys1() {
        return qte_Phys1;
    }

    public void setQte_Phys1(double qte_Phys1) {
        this.qte_Phys1 = qte_Phys1;
    }

    public double getQte_Phys2() {
        return qte_Phys2;
    }

    public void setQte_Phys2(double qte_Phys2) {
        this.qte_Phys2 = qte_Phys2;
    }

    public double getQte_Theo() {
        return qte_Theo;
    }

    public void setQte_Theo(double qte_Theo) {
        this.qte_Theo = qte_Theo;
    }
}
