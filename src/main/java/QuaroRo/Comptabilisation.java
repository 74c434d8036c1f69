/*
 * Serializable journal-line bean whose identity is held in a separate ComptabilisationPK. Next to
 * it are text fields, three boolean flags and a boxed Double amount. Only getters and setters act
 * on it, and nothing checks the key or balances debit against credit.
 */
package QuaroRo;

import java.io.Serializable;

public class Comptabilisation implements Serializable {

    private String cSection;
    private String cTiers;
    private String date;
    /**
     * Composite key object, null until setId is called; nothing ties its fields to the other
     * fields of this bean.
     */
    private ComptabilisationPK id;
    private boolean isDebit;
    private boolean lettrage;
    private String libelle;
    /**
     * Boxed Double, unlike the primitives around it, so it is null until set; unboxing
     * getMontant() into a double before that throws NullPointerException.
     */
    private Double montant;
    private String nCompte;
    private String nPiece;
    private boolean rapprochB;

    /**
     * java.beans.Introspector leaves a decapitalized name unchanged when its first two letters are
     * uppercase, so this getter's property is named CSection; the same holds for CTiers, NCompte
     * and NPiece, and any framework that binds by property name must use those spellings.
     */
    public String getCSection() {
        return cSection;
    }

    public String getCTiers() {
        return cTiers;
    }

    public String getDate() {
        return date;
    }

    public ComptabilisationPK getId() {
        return id;
    }

    public void setId(ComptabilisationPK id) {
        this.id = id;
    }

    /**
     * Because the field is named isDebit, the accessor pair isIsDebit and setIsDebit gives a
     * boolean property called isDebit.
     */
    public boolean isIsDebit() {
        return isDebit;
    }

    public boolean isLettrage() {
        return lettrage;
    }

    public String getLibelle() {
        return libelle;
    }

    public Double getMontant() {
        return montant;
    }

    public String getNCompte() {
        return nCompte;
    }

    public String getNPiece() {
        return nPiece;
    }

    public boolean isRapprochB() {
        return rapprochB;
    }

    public void setCSection(String cSection) {
        this.cSection = cSection;
    }

    public void setCTiers(String cTiers) {
        this.cTiers = cTiers;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsDebit(boolean isDebit) {
        this.isDebit = isDebit;
    }

    public void setLettrage(boolean lettrage) {
        this.lettrage = lettrage;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setMontant(Double montant) {
        this.montant = montant;
    }

    public void setNCompte(String nCompte) {
        this.nCompte = nCompte;
    }

    public void setNPiece(String nPiece) {
        this.nPiece = nPiece;
    }

    public void setRapprochB(boolean rapprochB) {
        this.rapprochB = rapprochB;
    }
}
