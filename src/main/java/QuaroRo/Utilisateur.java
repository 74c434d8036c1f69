/*
 * Serializable record of nineteen String fields, five boolean flags and one List<String> l_base,
 * exposed through plain accessors only. The class checks and derives nothing, so what each String
 * may hold is defined by the code that reads it.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class Utilisateur implements Serializable {

    /**
     * The String fields accept any value, including null and empty, and stay null until set. No
     * set of allowed values is enforced here.
     */
    private String acces_base;
    private String acces_caisse;
    private String achat;
    /**
     * admin, masquerPrixVente, operatrice, prixInfCmp and prix_achat are primitive booleans, so a
     * fresh instance has every flag false.
     */
    private boolean admin;
    private String charge;
    private String contoir;
    private String etat;
    private String fichier;
    private String gestion_Achat;
    private String gestion_Vente;
    private String importation;
    /**
     * l_base is stored by reference: setL_base keeps the caller's list and getL_base returns that
     * same object, so outside edits change this instance. It is null until set, and serializing it
     * needs a Serializable List implementation such as ArrayList.
     */
    private List<String> l_base;
    private boolean masquerPrixVente;
    private boolean operatrice;
    private String parametrage;
    private String passWord;
    private boolean prixInfCmp;
    private boolean prix_achat;
    private String procedure;
    private String production;
    private String question;
    private String tennue_Stock;
    private String tresore;
    private String user_Name;
    private String utilitaire;

    public String getAcces_base() {
        return acces_base;
    }

    public void setAcces_base(String acces_base) {
        this.acces_base = acces_base;
    }

    public String getAcces_caisse() {
        return acces_caisse;
    }

    public void setAcces_caisse(String acces_caisse) {
        this.acces_caisse = acces_caisse;
    }

    public String getAchat() {
        return achat;
    }

    public void setAchat(String achat) {
        this.achat = achat;
    }

    /**
     * admin is read with getAdmin rather than isAdmin. Bean introspection accepts a get prefix for
     * booleans too, so the property is still named admin.
     */
    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getContoir() {
        return contoir;
    }

    public void setContoir(String contoir) {
        this.contoir = contoir;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getFichier() {
        return fichier;
    }

    public void setFichier(String fichier) {
        this.fichier = fichier;
    }

    public String getGestion_Achat() {
        return gestion_Achat;
    }

    public void setGestion_Achat(String gestion_Achat) {
        this.gestion_Achat = gestion_Achat;
    }

    public String getGestion_Vente() {
        return gestion_Vente;
    }

    public void setGestion_Vente(String gestion_Vente) {
        this.gestion_Vente = gestion_Vente;
    }

    public String getImportation() {
        return importation;
    }

    public void setImportation(String importation) {
        this.importation = importation;
    }

    public List<String> getL_base() {
        return l_base;
    }

    public void setL_base(List<String> l_base) {
        this.l_base = l_base;
    }

    /**
     * The boolean readers mix styles: getAdmin for admin, and the is prefix for the other four
     * flags.
     */
    public boolean isMasquerPrixVente() {
        return masquerPrixVente;
    }

    public void setMasquerPrixVente(boolean masquerPrixVente) {
        this.masquerPrixVente = masquerPrixVente;
    }

    public boolean isOperatrice() {
        return operatrice;
    }

    public void setOperatrice(boolean operatrice) {
        this.operatrice = operatrice;
    }

    public String getParametrage() {
        return parametrage;
    }

    public void setParametrage(String parametrage) {
        this.parametrage = parametrage;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isPrixInfCmp() {
        return prixInfCmp;
    }

    public void setPrixInfCmp(boolean prixInfCmp) {
        this.prixInfCmp = prixInfCmp;
    }

    public boolean isPrix_achat() {
        return prix_achat;
    }

    public void setPrix_achat(boolean prix_achat) {
        this.prix_achat = prix_achat;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getProduction() {
        return production;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTennue_Stock() {
        return tennue_Stock;
    }

    public void setTennue_Stock(String tennue_Stock) {
        this.tennue_Stock = tennue_Stock;
    }

    public String getTresore() {
        return tresore;
    }

    public void setTresore(String tresore) {
        this.tresore = tresore;
    }

    /**
     * Bean introspection names this property user_Name, lowercasing only the first letter, so
     * frameworks that bind by name must use that exact spelling.
     */
    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getUtilitaire() {
        return utilitaire;
    }

    public void setUtilitaire(String utilitaire) {
        this.utilitaire = utilitaire;
    }
}
