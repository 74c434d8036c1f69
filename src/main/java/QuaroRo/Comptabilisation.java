package QuaroRo;

import java.io.Serializable;

public class Comptabilisation implements Serializable {

    private String cSection;
    private String cTiers;
    private String date;
    private ComptabilisationPK id;
    private boolean isDebit;
    private boolean lettrage;
    private String libelle;
    private Double montant;
    private String nCompte;
    private String nPiece;
    private boolean rapprochB;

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
}
