/*
 * Stores a fixed group of text values in a Serializable object, each read and written only through
 * a getter and setter that touch a single field. Every field is a String, so a new instance holds
 * null everywhere until a setter runs. No method reads another field, so nothing orders the calls
 * or ties one value to another. Serialization writes all the fields under the default serial
 * version computed from the class, so changing its members changes which previously written
 * streams it can read back.
 */
package QuaroRo;

import java.io.Serializable;

/**
 * With no constructor declared, Java supplies a public no-argument one. Every field holds an
 * immutable String, so a serialize-and-read-back round trip gives a fully independent copy.
 */
public class Partie_Info_General implements Serializable {

    private String activite;
    private String activite_AR;
    private String adresse;
    private String adresse_AR;
    private String article_impo;
    private String banque;
    private String capital_Social;
    private String commune;
    private String compte_Bancaire;
    private String email;
    private String exercice;
    private String fax;
    private String inspection;
    private String journal_BL;
    private String journal_achat;
    private String journal_banq;
    private String journal_caisse;
    private String journal_consom;
    private String journal_stock;
    private String journal_vente;
    /**
     * Field nIF pairs with getNIF and setNIF. java.beans.Introspector keeps a name unchanged when
     * its first two letters are capitals, so bean tools see the property NIF rather than nIF. nIS
     * below likewise becomes NIS.
     */
    private String nIF;
    private String nIS;
    private String raison_Social;
    private String raison_Social_AR;
    private String registre;
    private String signa1;
    private String signa2;
    private String signa3;
    private String site_web;
    private String statut;
    private String tel;
    private String wilaya;

    /**
     * Getters return the stored reference directly. A String cannot be modified, so a caller
     * holding it cannot change this object through it.
     */
    public String getActivite() {
        return activite;
    }

    /**
     * Setters keep the argument exactly as passed, with no trimming, format check or null
     * rejection. The this. qualifier matters because the parameter shares the field's name;
     * without it the value would be assigned to itself and lost.
     */
    public void setActivite(String activite) {
        this.activite = activite;
    }

    public String getActivite_AR() {
        return activite_AR;
    }

    public void setActivite_AR(String activite_AR) {
        this.activite_AR = activite_AR;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getAdresse_AR() {
        return adresse_AR;
    }

    public void setAdresse_AR(String adresse_AR) {
        this.adresse_AR = adresse_AR;
    }

    public String getArticle_impo() {
        return article_impo;
    }

    public void setArticle_impo(String article_impo) {
        this.article_impo = article_impo;
    }

    public String getBanque() {
        return banque;
    }

    public void setBanque(String banque) {
        this.banque = banque;
    }

    public String getCapital_Social() {
        return capital_Social;
    }

    public void setCapital_Social(String capital_Social) {
        this.capital_Social = capital_Social;
    }

    public String getCommune() {
        return commune;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }

    public String getCompte_Bancaire() {
        return compte_Bancaire;
    }

    public void setCompte_Bancaire(String compte_Bancaire) {
        this.compte_Bancaire = compte_Bancaire;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExercice() {
        return exercice;
    }

    public void setExercice(String exercice) {
        this.exercice = exercice;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getInspection() {
        return inspection;
    }

    public void setInspection(String inspection) {
        this.inspection = inspection;
    }

    public String getJournal_BL() {
        return journal_BL;
    }

    public void setJournal_BL(String journal_BL) {
        this.journal_BL = journal_BL;
    }

    public String getJournal_achat() {
        return journal_achat;
    }

    public void setJournal_achat(String journal_achat) {
        this.journal_achat = journal_achat;
    }

    public String getJournal_banq() {
        return journal_banq;
    }

    public void setJournal_banq(String journal_banq) {
        this.journal_banq = journal_banq;
    }

    public String getJournal_caisse() {
        return journal_caisse;
    }

    public void setJournal_caisse(String journal_caisse) {
        this.journal_caisse = journal_caisse;
    }

    public String getJournal_consom() {
        return journal_consom;
    }

    public void setJournal_consom(String journal_consom) {
        this.journal_consom = journal_consom;
    }

    public String getJournal_stock() {
        return journal_stock;
    }

    public void setJournal_stock(String journal_stock) {
        this.journal_stock = journal_stock;
    }

    public String getJournal_vente() {
        return journal_vente;
    }

    public void setJournal_vente(String journal_vente) {
        this.journal_vente = journal_vente;
    }

    public String getNIF() {
        return nIF;
    }

    public void setNIF(String nIF) {
        this.nIF = nIF;
    }

    public String getNIS() {
        return nIS;
    }

    public void setNIS(String nIS) {
        this.nIS = nIS;
    }

    public String getRaison_Social() {
        return raison_Social;
    }

    public void setRaison_Social(String raison_Social) {
        this.raison_Social = raison_Social;
    }

    public String getRaison_Social_AR() {
        return raison_Social_AR;
    }

    public void setRaison_Social_AR(String raison_Social_AR) {
        this.raison_Social_AR = raison_Social_AR;
    }

    public String getRegistre() {
        return registre;
    }

    public void setRegistre(String registre) {
        this.registre = registre;
    }

    public String getSigna1() {
        return signa1;
    }

    /**
     * signa1, signa2 and signa3 are three separate members, not an indexed list, so code that
     * handles all of them must call each accessor by name.
     */
    public void setSigna1(String signa1) {
        this.signa1 = signa1;
    }

    public String getSigna2() {
        return signa2;
    }

    public void setSigna2(String signa2) {
        this.signa2 = signa2;
    }

    public String getSigna3() {
        return signa3;
    }

    public void setSigna3(String signa3) {
        this.signa3 = signa3;
    }

    public String getSite_web() {
        return site_web;
    }

    public void setSite_web(String site_web) {
        this.site_web = site_web;
    }

    public String getStatut() {
        return statut;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getWilaya() {
        return wilaya;
    }

    /**
     * No equals, hashCode or toString is overridden. Two instances with the same values are
     * therefore unequal and print as the class name with a hash code.
     */
    public void setWilaya(String wilaya) {
        this.wilaya = wilaya;
    }
}
