/*
 * Carries one row of values as a serializable bean: a set of text fields and a group of four
 * double totals, each read and written through its own getter and setter pair. Nothing in the
 * class computes, checks or links the values, so the totals stay independent of each other. A
 * caller that wants one total to equal a combination of the others must set it that way itself.
 * Fields left unset read back as null for strings and 0.0 for doubles.
 */
package QuaroRo;

import java.io.Serializable;

public class Etat_vente_client implements Serializable {

    /**
     * Setters store the given reference as is, with no trimming or null check, so an empty string
     * and null stay distinct.
     */
    private String adr;
    private String arti_Imp;
    private String code_client;
    private String code_fiscal;
    private String code_maga;
    private String code_type;
    private String libelle;
    private String libelle_Type;
    private String nregistre;
    private String num_stat;
    private String raison;
    /**
     * The totals are raw doubles with no rounding; a value built as 0.1 + 0.2 reads back as
     * 0.30000000000000004, so display or equality checks should round first.
     */
    private double total;
    private double total_Timre;
    private double total_ttc;
    private double total_tva;
    private String wilaya;

    public String getAdr() {
        return adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public String getArti_Imp() {
        return arti_Imp;
    }

    public void setArti_Imp(String arti_Imp) {
        this.arti_Imp = arti_Imp;
    }

    public String getCode_client() {
        return code_client;
    }

    public void setCode_client(String code_client) {
        this.code_client = code_client;
    }

    public String getCode_fiscal() {
        return code_fiscal;
    }

    public void setCode_fiscal(String code_fiscal) {
        this.code_fiscal = code_fiscal;
    }

    public String getCode_maga() {
        return code_maga;
    }

    public void setCode_maga(String code_maga) {
        this.code_maga = code_maga;
    }

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getLibelle_Type() {
        return libelle_Type;
    }

    public void setLibelle_Type(String libelle_Type) {
        this.libelle_Type = libelle_Type;
    }

    public String getNregistre() {
        return nregistre;
    }

    public void setNregistre(String nregistre) {
        this.nregistre = nregistre;
    }

    public String getNum_stat() {
        return num_stat;
    }

    public void setNum_stat(String num_stat) {
        this.num_stat = num_stat;
    }

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal_Timre() {
        return total_Timre;
    }

    public void setTotal_Timre(double total_Timre) {
        this.total_Timre = total_Timre;
    }

    public double getTotal_ttc() {
        return total_ttc;
    }

    public void setTotal_ttc(double total_ttc) {
        this.total_ttc = total_ttc;
    }

    public double getTotal_tva() {
        return total_tva;
    }

    public void setTotal_tva(double total_tva) {
        this.total_tva = total_tva;
    }

    public String getWilaya() {
        return wilaya;
    }

    public void setWilaya(String wilaya) {
        this.wilaya = wilaya;
    }
}
