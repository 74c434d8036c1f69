/*
 * Holds one detail record as a plain Serializable bean: identifying strings, a large set of double
 * fields named for quantities, prices, tax, customs, margin and packaging, one boolean flag, a
 * linked Produit and a store code. Callers write every value through setters and read it back
 * through getters. No method derives, rounds or checks anything, so related amounts agree only if
 * the caller sets them together. equals compares nearly all fields by value, hashCode returns a
 * constant that stays consistent with it, and toString prints most fields on one line.
 */
package Service.Bon;

import QuaroRo.Produit;

import java.io.Serializable;
import java.util.Objects;

/**
 * Because the class is Serializable and produit is an ordinary field, serializing an instance with
 * a non-null produit also serializes that Produit. That fails with NotSerializableException unless
 * Produit is Serializable too.
 */
public class DetailMvtsForUpdateDetail implements Serializable {

    /**
     * auto and numeroEntree are the two fields that neither equals nor toString reads, so records
     * that differ only in auto compare equal and print the same.
     */
    private int auto;
    private String enteteMvtCode;
    private String produitCode;
    private String typeMvt;
    private String typeBon;
    private String date;
    /**
     * The explicit 0 initialisers match Java's default for double. ug, rabais and facteur have no
     * initialiser but also start at 0, so every numeric field of a new instance reads 0 until it
     * is set.
     */
    private double quantite = 0;
    private String lot;
    private double prix = 0;
    private double valeur = 0;
    private double tauxTva = 0;
    private double tva = 0;
    /**
     * Like auto, numeroEntree is skipped by equals, hashCode and toString.
     */
    private int numeroEntree;
    private String ref;
    private double ug;
    private double rabais;
    private int facteur;
    private String typeMvtRef;
    /**
     * The field name starts with a capital L; getLibelle and setLibelle map onto it, and equals
     * and toString use it under this exact name.
     */
    private String Libelle;
    private double quantiteSub = 0;
    private double prixTTC = 0;
    private double prixDevise = 0;
    private double coef = 0;
    private double droitDeDouane = 0;
    private double valeurSousDouane = 0;
    private double montantDroitDedOUane = 0;
    private double valeurDroitDouane = 0;
    private double fraisApproche = 0;
    private double poid = 0;
    private double volume = 0;
    private double tauxQuantite = 0;
    private double qtePLus = 0;
    private double uniteDeConditionnement = 0;
    private double colis = 0;
    private double vrac = 0;
    private double margeU = 0;
    private double totalMarge = 0;
    private double tauxMarge = 0;
    private double taxePrix = 0;
    private double valeurNet = 0;
    /**
     * Defaults to false. The getter is isTaxeProduit, following the bean convention for boolean
     * properties, and equals compares it with a plain != test.
     */
    private boolean taxeProduit = false;
    private double taxe2Prix = 0;
    /**
     * Unlike the other fields, perissable is public, so code can change it without calling
     * setPerissable. equals and toString read the field directly either way.
     */
    public String perissable;
    private double prixAchatNature = 0;
    private String codeEnteteProduction;
    private double prixParColis = 0;
    private String uniteDeMesure;
    /**
     * Null until setProduit is called. equals compares it through Objects.equals, which relies on
     * Produit's own equals once both sides are non-null.
     */
    private Produit produit = null;
    /**
     * This is the only String field with a non-null default, so a new instance holds "" here.
     * Objects.equals treats "" and null as different, so such an instance does not equal an
     * otherwise identical one whose magasinCode was set to null.
     */
    private String magasinCode = "";

    public int getAuto() {
        return auto;
    }

    /**
     * Changing auto never affects equals or hashCode, so it can be set while the instance sits in
     * a HashSet or serves as a map key without changing lookups.
     */
    public void setAuto(int auto) {
        this.auto = auto;
    }

   

    public String getEnteteMvtCode() {
        return enteteMvtCode;
    }

    public void setEnteteMvtCode(String enteteMvtCode) {
        this.enteteMvtCode = enteteMvtCode;
    }

    public String getProduitCode() {
        return produitCode;
    }

    public void setProduitCode(String produitCode) {
        this.produitCode = produitCode;
    }

    public String getTypeMvt() {
        return typeMvt;
    }

    public void setTypeMvt(String typeMvt) {
        this.typeMvt = typeMvt;
    }

    public String getTypeBon() {
        return typeBon;
    }

    public void setTypeBon(String typeBon) {
        this.typeBon = typeBon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getQuantite() {
        return quantite;
    }

    /**
     * Stores the value as given, with no range check, so negative or NaN quantities are kept. No
     * other field is recomputed, so values such as valeur stay as they were last set.
     */
    public void setQuantite(double quantite) {
        this.quantite = quantite;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public double getPrix() {
        return prix;
    }

    /**
     * Stores only this field; prixTTC, tva and valeur are separate fields and nothing here derives
     * them from prix.
     */
    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    public double getTauxTva() {
        return tauxTva;
    }

    public void setTauxTva(double tauxTva) {
        this.tauxTva = tauxTva;
    }

    public double getTva() {
        return tva;
    }

    public void setTva(double tva) {
        this.tva = tva;
    }

    public int getNumeroEntree() {
        return numeroEntree;
    }

    /**
     * As with auto, the value plays no part in equals, hashCode or toString.
     */
    public void setNumeroEntree(int numeroEntree) {
        this.numeroEntree = numeroEntree;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public double getUg() {
        return ug;
    }

    public void setUg(double ug) {
        this.ug = ug;
    }

    public double getRabais() {
        return rabais;
    }

    public void setRabais(double rabais) {
        this.rabais = rabais;
    }

    public int getFacteur() {
        return facteur;
    }

    /**
     * facteur is an int, so unlike the double fields around it, it cannot hold a fractional value.
     */
    public void setFacteur(int facteur) {
        this.facteur = facteur;
    }

    public String getTypeMvtRef() {
        return typeMvtRef;
    }

    public void setTypeMvtRef(String typeMvtRef) {
        this.typeMvtRef = typeMvtRef;
    }

    public String getLibelle() {
        return Libelle;
    }

    /**
     * The parameter has the same name as the field, so this.Libelle is needed to reach the field
     * rather than the parameter.
     */
    public void setLibelle(String Libelle) {
        this.Libelle = Libelle;
    }

    public double getQuantiteSub() {
        return quantiteSub;
    }

    public void setQuantiteSub(double quantiteSub) {
        this.quantiteSub = quantiteSub;
    }

    public double getPrixTTC() {
        return prixTTC;
    }

    public void setPrixTTC(double prixTTC) {
        this.prixTTC = prixTTC;
    }

    public double getPrixDevise() {
        return prixDevise;
    }

    public void setPrixDevise(double prixDevise) {
        this.prixDevise = prixDevise;
    }

    public double getCoef() {
        return coef;
    }

    public void setCoef(double coef) {
        this.coef = coef;
    }

    public double getDroitDeDouane() {
        return droitDeDouane;
    }

    public void setDroitDeDouane(double droitDeDouane) {
        this.droitDeDouane = droitDeDouane;
    }

    public double getValeurSousDouane() {
        return valeurSousDouane;
    }

    public void setValeurSousDouane(double valeurSousDouane) {
        this.valeurSousDouane = valeurSousDouane;
    }

    public double getMontantDroitDedOUane() {
        return montantDroitDedOUane;
    }

    public void setMontantDroitDedOUane(double montantDroitDedOUane) {
        this.montantDroitDedOUane = montantDroitDedOUane;
    }

    public double getValeurDroitDouane() {
        return valeurDroitDouane;
    }

    public void setValeurDroitDouane(double valeurDroitDouane) {
        this.valeurDroitDouane = valeurDroitDouane;
    }

    public double getFraisApproche() {
        return fraisApproche;
    }

    public void setFraisApproche(double fraisApproche) {
        this.fraisApproche = fraisApproche;
    }

    public double getPoid() {
        return poid;
    }

    public void setPoid(double poid) {
        this.poid = poid;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getTauxQuantite() {
        return tauxQuantite;
    }

    public void setTauxQuantite(double tauxQuantite) {
        this.tauxQuantite = tauxQuantite;
    }

    public double getQtePLus() {
        return qtePLus;
    }

    public void setQtePLus(double qtePLus) {
        this.qtePLus = qtePLus;
    }

    public double getUniteDeConditionnement() {
        return uniteDeConditionnement;
    }

    public void setUniteDeConditionnement(double uniteDeConditionnement) {
        this.uniteDeConditionnement = uniteDeConditionnement;
    }

    public double getColis() {
        return colis;
    }

    public void setColis(double colis) {
        this.colis = colis;
    }

    public double getVrac() {
        return vrac;
    }

    public void setVrac(double vrac) {
        this.vrac = vrac;
    }

    public double getMargeU() {
        return margeU;
    }

    public void setMargeU(double margeU) {
        this.margeU = margeU;
    }

    public double getTotalMarge() {
        return totalMarge;
    }

    public void setTotalMarge(double totalMarge) {
        this.totalMarge = totalMarge;
    }

    public double getTauxMarge() {
        return tauxMarge;
    }

    public void setTauxMarge(double tauxMarge) {
        this.tauxMarge = tauxMarge;
    }

    public double getTaxePrix() {
        return taxePrix;
    }

    public void setTaxePrix(double taxePrix) {
        this.taxePrix = taxePrix;
    }

    public double getValeurNet() {
        return valeurNet;
    }

    public void setValeurNet(double valeurNet) {
        this.valeurNet = valeurNet;
    }

    public boolean isTaxeProduit() {
        return taxeProduit;
    }

    public void setTaxeProduit(boolean taxeProduit) {
        this.taxeProduit = taxeProduit;
    }

    public double getTaxe2Prix() {
        return taxe2Prix;
    }

    public void setTaxe2Prix(double taxe2Prix) {
        this.taxe2Prix = taxe2Prix;
    }

    public String getPerissable() {
        return perissable;
    }

    public void setPerissable(String perissable) {
        this.perissable = perissable;
    }

    public double getPrixAchatNature() {
        return prixAchatNature;
    }

    public void setPrixAchatNature(double prixAchatNature) {
        this.prixAchatNature = prixAchatNature;
    }

    public String getCodeEnteteProduction() {
        return codeEnteteProduction;
    }

    public void setCodeEnteteProduction(String codeEnteteProduction) {
        this.codeEnteteProduction = codeEnteteProduction;
    }

    public double getPrixParColis() {
        return prixParColis;
    }

    public void setPrixParColis(double prixParColis) {
        this.prixParColis = prixParColis;
    }

    public String getUniteDeMesure() {
        return uniteDeMesure;
    }

    public void setUniteDeMesure(String uniteDeMesure) {
        this.uniteDeMesure = uniteDeMesure;
    }

    public Produit getProduit() {
        return produit;
    }

    /**
     * Keeps the reference, not a copy. Later changes to the same Produit object show through
     * getProduit, equals and toString.
     */
    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public String getMagasinCode() {
        return magasinCode;
    }

    /**
     * Any value, including null, is stored as is. It counts in equals but is never printed by
     * toString, so two instances with the same printed form can still be unequal on this field.
     */
    public void setMagasinCode(String magasinCode) {
        this.magasinCode = magasinCode;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 7. This keeps the equals/hashCode contract however fields
        // change, and hash-based collections then tell instances apart by equals alone.
        int hash = 7;

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true before any field is read.
        if (this == obj) {
            return true;
        }
        // A null argument is unequal, as the equals contract requires. This check must come before
        // obj.getClass(), which would otherwise throw a NullPointerException.
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // DetailMvtsForUpdateDetail, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast cannot fail, because the getClass check above has already matched the exact
        // classes.
        final DetailMvtsForUpdateDetail other = (DetailMvtsForUpdateDetail) obj;
        // Doubles are compared by bit pattern, not with ==. Two NaN quantities count as equal
        // because doubleToLongBits gives them the same bits. 0.0 and -0.0 differ (0x0 against
        // 0x8000000000000000), so that pair returns false.
        if (Double.doubleToLongBits(this.quantite) != Double.doubleToLongBits(other.quantite)) {
            return false;
        }
        if (Double.doubleToLongBits(this.prix) != Double.doubleToLongBits(other.prix)) {
            return false;
        }
        if (Double.doubleToLongBits(this.valeur) != Double.doubleToLongBits(other.valeur)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tauxTva) != Double.doubleToLongBits(other.tauxTva)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tva) != Double.doubleToLongBits(other.tva)) {
            return false;
        }
        if (Double.doubleToLongBits(this.ug) != Double.doubleToLongBits(other.ug)) {
            return false;
        }
        if (Double.doubleToLongBits(this.rabais) != Double.doubleToLongBits(other.rabais)) {
            return false;
        }
        // facteur is an int, and taxeProduit further down is a boolean, so those two are compared
        // directly.
        if (this.facteur != other.facteur) {
            return false;
        }
        if (Double.doubleToLongBits(this.quantiteSub) != Double.doubleToLongBits(other.quantiteSub)) {
            return false;
        }
        if (Double.doubleToLongBits(this.prixTTC) != Double.doubleToLongBits(other.prixTTC)) {
            return false;
        }
        if (Double.doubleToLongBits(this.prixDevise) != Double.doubleToLongBits(other.prixDevise)) {
            return false;
        }
        if (Double.doubleToLongBits(this.coef) != Double.doubleToLongBits(other.coef)) {
            return false;
        }
        if (Double.doubleToLongBits(this.droitDeDouane) != Double.doubleToLongBits(other.droitDeDouane)) {
            return false;
        }
        if (Double.doubleToLongBits(this.valeurSousDouane) != Double.doubleToLongBits(other.valeurSousDouane)) {
            return false;
        }
        if (Double.doubleToLongBits(this.montantDroitDedOUane) != Double.doubleToLongBits(other.montantDroitDedOUane)) {
            return false;
        }
        if (Double.doubleToLongBits(this.valeurDroitDouane) != Double.doubleToLongBits(other.valeurDroitDouane)) {
            return false;
        }
        if (Double.doubleToLongBits(this.fraisApproche) != Double.doubleToLongBits(other.fraisApproche)) {
            return false;
        }
        if (Double.doubleToLongBits(this.poid) != Double.doubleToLongBits(other.poid)) {
            return false;
        }
        if (Double.doubleToLongBits(this.volume) != Double.doubleToLongBits(other.volume)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tauxQuantite) != Double.doubleToLongBits(other.tauxQuantite)) {
            return false;
        }
        if (Double.doubleToLongBits(this.qtePLus) != Double.doubleToLongBits(other.qtePLus)) {
            return false;
        }
        if (Double.doubleToLongBits(this.uniteDeConditionnement) != Double.doubleToLongBits(other.uniteDeConditionnement)) {
            return false;
        }
        if (Double.doubleToLongBits(this.colis) != Double.doubleToLongBits(other.colis)) {
            return false;
        }
        if (Double.doubleToLongBits(this.vrac) != Double.doubleToLongBits(other.vrac)) {
            return false;
        }
        if (Double.doubleToLongBits(this.margeU) != Double.doubleToLongBits(other.margeU)) {
            return false;
        }
        if (Double.doubleToLongBits(this.totalMarge) != Double.doubleToLongBits(other.totalMarge)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tauxMarge) != Double.doubleToLongBits(other.tauxMarge)) {
            return false;
        }
        if (Double.doubleToLongBits(this.taxePrix) != Double.doubleToLongBits(other.taxePrix)) {
            return false;
        }
        if (Double.doubleToLongBits(this.valeurNet) != Double.doubleToLongBits(other.valeurNet)) {
            return false;
        }
        if (this.taxeProduit != other.taxeProduit) {
            return false;
        }
        if (Double.doubleToLongBits(this.taxe2Prix) != Double.doubleToLongBits(other.taxe2Prix)) {
            return false;
        }
        if (Double.doubleToLongBits(this.prixAchatNature) != Double.doubleToLongBits(other.prixAchatNature)) {
            return false;
        }
        if (Double.doubleToLongBits(this.prixParColis) != Double.doubleToLongBits(other.prixParColis)) {
            return false;
        }
        // Objects.equals makes two null strings equal and a null against any string unequal. The
        // comparison is case-sensitive, so "A1" and "a1" differ here.
        if (!Objects.equals(this.enteteMvtCode, other.enteteMvtCode)) {
            return false;
        }
        if (!Objects.equals(this.produitCode, other.produitCode)) {
            return false;
        }
        if (!Objects.equals(this.typeMvt, other.typeMvt)) {
            return false;
        }
        if (!Objects.equals(this.typeBon, other.typeBon)) {
            return false;
        }
        if (!Objects.equals(this.date, other.date)) {
            return false;
        }
        if (!Objects.equals(this.lot, other.lot)) {
            return false;
        }
        if (!Objects.equals(this.ref, other.ref)) {
            return false;
        }
        if (!Objects.equals(this.typeMvtRef, other.typeMvtRef)) {
            return false;
        }
        if (!Objects.equals(this.Libelle, other.Libelle)) {
            return false;
        }
        if (!Objects.equals(this.perissable, other.perissable)) {
            return false;
        }
        if (!Objects.equals(this.codeEnteteProduction, other.codeEnteteProduction)) {
            return false;
        }
        if (!Objects.equals(this.uniteDeMesure, other.uniteDeMesure)) {
            return false;
        }
        if (!Objects.equals(this.produit, other.produit)) {
            return false;
        }
        if (!Objects.equals(this.magasinCode, other.magasinCode)) {
            return false;
        }
        // Reached only when every compared numeric, boolean, string and Produit field matches;
        // auto and numeroEntree are never examined.
        return true;
    }

    @Override
    public String toString() {
        // Concatenates fields in declaration order, starting from enteteMvtCode. Null strings
        // print as "null" and produit prints through its own toString; auto, numeroEntree and
        // magasinCode are left out.
        return "DetailMvtsForInsertBon{" + "enteteMvtCode=" + enteteMvtCode + ", produitCode=" + produitCode + ", typeMvt=" + typeMvt + ", typeBon=" + typeBon + ", date=" + date + ", quantite=" + quantite + ", lot=" + lot + ", prix=" + prix + ", valeur=" + valeur + ", tauxTva=" + tauxTva + ", tva=" + tva + ", ref=" + ref + ", ug=" + ug + ", rabais=" + rabais + ", facteur=" + facteur + ", typeMvtRef=" + typeMvtRef + ", Libelle=" + Libelle + ", quantiteSub=" + quantiteSub + ", prixTTC=" + prixTTC + ", prixDevise=" + prixDevise + ", coef=" + coef + ", droitDeDouane=" + droitDeDouane + ", valeurSousDouane=" + valeurSousDouane + ", montantDroitDedOUane=" + montantDroitDedOUane + ", valeurDroitDouane=" + valeurDroitDouane + ", fraisApproche=" + fraisApproche + ", poid=" + poid + ", volume=" + volume + ", tauxQuantite=" + tauxQuantite + ", qtePLus=" + qtePLus + ", uniteDeConditionnement=" + uniteDeConditionnement + ", colis=" + colis + ", vrac=" + vrac + ", margeU=" + margeU + ", totalMarge=" + totalMarge + ", tauxMarge=" + tauxMarge + ", taxePrix=" + taxePrix + ", valeurNet=" + valeurNet + ", taxeProduit=" + taxeProduit + ", taxe2Prix=" + taxe2Prix + ", perissable=" + perissable + ", prixAchatNature=" + prixAchatNature + ", codeEnteteProduction=" + codeEnteteProduction + ", prixParColis=" + prixParColis + ", uniteDeMesure=" + uniteDeMesure + ", produit=" + produit + '}';
    }

}
