/*
 * Serializable bean for one lot of a product: dates as strings, a bloquer flag, several marge,
 * prix and ug doubles, and a stock quantity held as a String. Identity rests only on codeProduit
 * and numLot, because equals and hashCode ignore every other field. Two Lot objects for the same
 * product and lot number therefore compare equal even with different prices, and a HashSet or
 * HashMap treats them as one key. The four-argument constructor fills the two identity fields plus
 * two dates and leaves the rest at their defaults.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.Objects;

public class Lot implements Serializable {

    private boolean bloquer;
    private String codeProduit;
    private String dateFabrication;
    private String datePrem;
    private String date_Achat;
    private String libelle;
    private double marge;
    private double marge1;
    private double marge2;
    private String numLot;
    private double ppa;
    private double prix1;
    private double prix2;
    private double prix3;
    private double prix4;
    private double prix5;
    private double prixAch;
    private double prixDetail;
    private double prixGros;
    private double prix_in;
    /**
     * qte_Stock is a String, unlike the numeric fields, so callers must parse it before arithmetic
     * and handle null or non-numeric text.
     */
    private String qte_Stock;
    private double spg;
    private double taux_ug_achat;
    private double uG;
    private double ugMega;
    private double ug_achat;

    public boolean isBloquer() {
        return bloquer;
    }

    public void setBloquer(boolean bloquer) {
        this.bloquer = bloquer;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    /**
     * codeProduit is part of equals and hashCode; changing it while the object sits in a
     * hash-based collection changes its hash, so the collection can no longer find it. Remove the
     * object, change it, then re-add it.
     */
    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public String getDateFabrication() {
        return dateFabrication;
    }

    public void setDateFabrication(String dateFabrication) {
        this.dateFabrication = dateFabrication;
    }

    public String getDatePrem() {
        return datePrem;
    }

    public void setDatePrem(String datePrem) {
        this.datePrem = datePrem;
    }

    public String getDate_Achat() {
        return date_Achat;
    }

    public void setDate_Achat(String date_Achat) {
        this.date_Achat = date_Achat;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public double getMarge() {
        return marge;
    }

    public void setMarge(double marge) {
        this.marge = marge;
    }

    public double getMarge1() {
        return marge1;
    }

    public void setMarge1(double marge1) {
        this.marge1 = marge1;
    }

    public double getMarge2() {
        return marge2;
    }

    public void setMarge2(double marge2) {
        this.marge2 = marge2;
    }

    public String getNumLot() {
        return numLot;
    }

    /**
     * Same rule as setCodeProduit: numLot feeds equals and hashCode, so changing it inside a
     * hashed collection loses the entry.
     */
    public void setNumLot(String numLot) {
        this.numLot = numLot;
    }

    public double getPpa() {
        return ppa;
    }

    public void setPpa(double ppa) {
        this.ppa = ppa;
    }

    public double getPrix1() {
        return prix1;
    }

    public void setPrix1(double prix1) {
        this.prix1 = prix1;
    }

    public double getPrix2() {
        return prix2;
    }

    public void setPrix2(double prix2) {
        this.prix2 = prix2;
    }

    public double getPrix3() {
        return prix3;
    }

    public void setPrix3(double prix3) {
        this.prix3 = prix3;
    }

    public double getPrix4() {
        return prix4;
    }

    public void setPrix4(double prix4) {
        this.prix4 = prix4;
    }

    public double getPrix5() {
        return prix5;
    }

    public void setPrix5(double prix5) {
        this.prix5 = prix5;
    }

    public double getPrixAch() {
        return prixAch;
    }

    public void setPrixAch(double prixAch) {
        this.prixAch = prixAch;
    }

    public double getPrixDetail() {
        return prixDetail;
    }

    public void setPrixDetail(double prixDetail) {
        this.prixDetail = prixDetail;
    }

    public double getPrixGros() {
        return prixGros;
    }

    public void setPrixGros(double prixGros) {
        this.prixGros = prixGros;
    }

    public double getPrix_in() {
        return prix_in;
    }

    public void setPrix_in(double prix_in) {
        this.prix_in = prix_in;
    }

    public String getQte_Stock() {
        return qte_Stock;
    }

    public void setQte_Stock(String qte_Stock) {
        this.qte_Stock = qte_Stock;
    }

    public double getSpg() {
        return spg;
    }

    public void setSpg(double spg) {
        this.spg = spg;
    }

    public double getTaux_ug_achat() {
        return taux_ug_achat;
    }

    public void setTaux_ug_achat(double taux_ug_achat) {
        this.taux_ug_achat = taux_ug_achat;
    }

    public double getUG() {
        return uG;
    }

    public void setUG(double uG) {
        this.uG = uG;
    }

    public double getUgMega() {
        return ugMega;
    }

    public void setUgMega(double ugMega) {
        this.ugMega = ugMega;
    }

    public double getUg_achat() {
        return ug_achat;
    }

    public void setUg_achat(double ug_achat) {
        this.ug_achat = ug_achat;
    }

    /**
     * Leaves both identity fields null; two such empty Lot objects are equal to each other because
     * Objects.equals treats two nulls as equal.
     */
    public Lot() {
    }

    public Lot(String codeProduit, String numLot, String dateFabrication, String datePrem) {
        this.codeProduit = codeProduit;
        this.numLot = numLot;
        this.dateFabrication = dateFabrication;
        this.datePrem = datePrem;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and non-Lot objects; it also lets a subclass instance compare
        // equal to a Lot with the same code and number.
        if (!(o instanceof Lot)) {
            return false;
        }
        Lot other = (Lot) o;
        // Objects.equals makes the comparison null-safe: a Lot with codeProduit "P1" and numLot
        // null equals another with "P1" and null, but not one with "P1" and "L1".
        return Objects.equals(codeProduit, other.codeProduit) && Objects.equals(numLot, other.numLot);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal lots always produce the same
        // hash.
        return Objects.hash(codeProduit, numLot);
    }
}
