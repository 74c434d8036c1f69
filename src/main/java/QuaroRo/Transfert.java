/*
 * Serializable record of one Transfert line: a product code, two magasin codes (magsin_s and
 * magasin_Dest), three quantity doubles, a cMP value and several String metadata fields. Besides
 * its accessors it offers a no-argument constructor and a seven-argument one that fills the core
 * fields. The three FormatDecimal Strings are stored apart from the doubles and never derived from
 * them.
 */
package QuaroRo;

import java.io.Serializable;

public class Transfert implements Serializable {

    /**
     * cMP is exposed as getCMP/setCMP, which bean introspection names property CMP because its
     * first two letters are capitals.
     */
    private double cMP;
    private String code_pro;
    private String date;
    private String date_Saisie;
    private String id;
    private String libelle;
    private String lot;
    private String mAJ;
    private String machine;
    private String magasin_Dest;
    private String magsin_s;
    /**
     * prixFormatDecimal, qteFormatDecimal and valeurFormatDecimal are independent Strings. Setting
     * qte does not update qteFormatDecimal, so a caller that changes a number must also refresh
     * its formatted text.
     */
    private String prixFormatDecimal;
    /**
     * qte, qte_dest and qte_s are three separate doubles starting at 0.0, and no method relates
     * them.
     */
    private double qte;
    private String qteFormatDecimal;
    private double qte_dest;
    private double qte_s;
    private String ref;
    private String typeB;
    private String typeM;
    private String user;
    private String valeurFormatDecimal;

    public double getCMP() {
        return cMP;
    }

    public void setCMP(double cMP) {
        this.cMP = cMP;
    }

    public String getCode_pro() {
        return code_pro;
    }

    public void setCode_pro(String code_pro) {
        this.code_pro = code_pro;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_Saisie() {
        return date_Saisie;
    }

    public void setDate_Saisie(String date_Saisie) {
        this.date_Saisie = date_Saisie;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getMAJ() {
        return mAJ;
    }

    public void setMAJ(String mAJ) {
        this.mAJ = mAJ;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getMagasin_Dest() {
        return magasin_Dest;
    }

    public void setMagasin_Dest(String magasin_Dest) {
        this.magasin_Dest = magasin_Dest;
    }

    public String getMagsin_s() {
        return magsin_s;
    }

    public void setMagsin_s(String magsin_s) {
        this.magsin_s = magsin_s;
    }

    public String getPrixFormatDecimal() {
        return prixFormatDecimal;
    }

    public void setPrixFormatDecimal(String prixFormatDecimal) {
        this.prixFormatDecimal = prixFormatDecimal;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }

    public String getQteFormatDecimal() {
        return qteFormatDecimal;
    }

    public void setQteFormatDecimal(String qteFormatDecimal) {
        this.qteFormatDecimal = qteFormatDecimal;
    }

    public double getQte_dest() {
        return qte_dest;
    }

    public void setQte_dest(double qte_dest) {
        this.qte_dest = qte_dest;
    }

    public double getQte_s() {
        return qte_s;
    }

    public void setQte_s(double qte_s) {
        this.qte_s = qte_s;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTypeB() {
        return typeB;
    }

    public void setTypeB(String typeB) {
        this.typeB = typeB;
    }

    public String getTypeM() {
        return typeM;
    }

    public void setTypeM(String typeM) {
        this.typeM = typeM;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getValeurFormatDecimal() {
        return valeurFormatDecimal;
    }

    public void setValeurFormatDecimal(String valeurFormatDecimal) {
        this.valeurFormatDecimal = valeurFormatDecimal;
    }

    /**
     * Declaring the seven-argument constructor removes Java's implicit no-argument one, so this
     * explicit empty constructor keeps new Transfert() available. Every field then starts at null
     * or 0.0 according to its type.
     */
    public Transfert() {
    }

    /**
     * Parameters arrive in the order id, code_pro, magsin_s, magasin_Dest, qte, cmp, date.
     * Adjacent Strings still compile when swapped, so mixing up the two magasin codes goes
     * unnoticed. Fields this constructor does not take, such as lot, libelle or qte_dest, stay
     * null or 0.0.
     */
    public Transfert(String id, String code_pro, String magsin_s, String magasin_Dest, double qte, double cmp, String date) {
        this.id = id;
        this.code_pro = code_pro;
        this.magsin_s = magsin_s;
        this.magasin_Dest = magasin_Dest;
        this.qte = qte;
        this.cMP = cmp;
        this.date = date;
    }
}
