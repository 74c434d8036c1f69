/*
 * Serializable bean that groups string codes, a date string, a Collaborateur and six double
 * quantities, with a getter and setter for each field. It holds no logic: no quantity is derived
 * from another, so callers keep qte, qteDemandée, qteCommandée, qteLivrée, qteSortie and qteStock
 * consistent themselves.
 */
package QuaroRo;

import java.io.Serializable;

public class BonBesoin implements Serializable {

    private String codeBSN;
    private String codeProduit;
    private String code_DF;
    /**
     * Serialized along with this object. Collaborateur implements Serializable, but the Client
     * object it holds must also be serializable, or writing this bean throws
     * NotSerializableException.
     */
    private Collaborateur collab;
    /**
     * Free text with no parsing or format check, so sorting or comparing these dates depends on
     * the string layout the caller uses.
     */
    private String date;
    private String entete_mvts_code;
    private String libelle;
    /**
     * Primitive doubles start at 0.0, so a quantity that was never set reads as zero, and the bean
     * cannot tell "not given" apart from zero.
     */
    private double qte;
    /**
     * Accented identifiers are valid Java, but the source must be compiled with the encoding it
     * was saved in; otherwise these fields and their accessor names fail to compile.
     */
    private double qteCommandée;
    private double qteDemandée;
    private double qteLivrée;
    private double qteSortie;
    private double qteStock;

    public String getCodeBSN() {
        return codeBSN;
    }

    public void setCodeBSN(String codeBSN) {
        this.codeBSN = codeBSN;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public String getCode_DF() {
        return code_DF;
    }

    public void setCode_DF(String code_DF) {
        this.code_DF = code_DF;
    }

    public Collaborateur getCollab() {
        return collab;
    }

    public void setCollab(Collaborateur collab) {
        this.collab = collab;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEntete_mvts_code(String entete_mvts_code) {
        this.entete_mvts_code = entete_mvts_code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }

    public void setQteCommandée(double qteCommandée) {
        this.qteCommandée = qteCommandée;
    }

    public double getQteDemandée() {
        return qteDemandée;
    }

    public void setQteDemandée(double qteDemandée) {
        this.qteDemandée = qteDemandée;
    }

    public void setQteLivrée(double qteLivrée) {
        this.qteLivrée = qteLivrée;
    }

    public double getQteSortie() {
        return qteSortie;
    }

    public void setQteSortie(double qteSortie) {
        this.qteSortie = qteSortie;
    }

    public double getQteStock() {
        return qteStock;
    }

    public void setQteStock(double qteStock) {
        this.qteStock = qteStock;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public String getEntete_mvts_code() {
        return entete_mvts_code;
    }

    public double getQteCommandée() {
        return qteCommandée;
    }

    public double getQteLivrée() {
        return qteLivrée;
    }
}
