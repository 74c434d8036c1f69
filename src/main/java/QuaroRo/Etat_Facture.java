/*
 * Flat serializable record of codes, dates, names, payment details, eight double amounts and many
 * figures held as Strings. Values arrive either through setters or through one of three argument
 * constructors that fill different subsets of fields; anything a chosen constructor skips stays
 * null, 0.0 or false. clot, tva and observation have getters but no setters, so constructors are
 * the only shown way to fill them.
 */
package QuaroRo;

import java.io.Serializable;

public class Etat_Facture implements Serializable {

    private String autre_tax;
    /**
     * clot defaults to false and is only assigned by the ten- and eleven-argument constructors;
     * the twelve-argument one leaves it false.
     */
    private boolean clot;
    private String code_Client;
    private String code_Fact;
    private String code_f;
    private String codepiece;
    private String date_B;
    private String date_F;
    private String date_Reg;
    /**
     * Bean tools derive the property name grantie from getGrantie/setGrantie, so serialized or
     * bound names follow this spelling.
     */
    private String grantie;
    private String libelle_Magasin;
    private String magasin;
    private String mode_Reg;
    /**
     * mont1 to mont8 are doubles, unlike the String figures below, so they default to 0.0 and can
     * be summed directly by callers.
     */
    private double mont1;
    private double mont2;
    private double mont3;
    private double mont4;
    private double mont5;
    private double mont6;
    private double mont7;
    private double mont8;
    /**
     * mont_cheque, mont_espece, montant, net_ht, tTC, the TVA fields, timbre, total and tva are
     * Strings: no parsing, rounding or format check happens here, so callers choose the text
     * format and must parse it back before any arithmetic.
     */
    private String mont_cheque;
    private String mont_espece;
    private String mont_marchandise;
    private String mont_production;
    private String mont_terme;
    private String montant;
    private String net_ht;
    /**
     * observation is filled only by the eleven-argument constructor; on every other path
     * getObservation returns null.
     */
    private String observation;
    private String prestation;
    private String raison;
    private String raisonSocial;
    private String tTC;
    private String tVA1;
    private String tVA2;
    private String tVA3;
    /**
     * taux_Qte and taux_Val are doubles defaulting to 0.0, with no range check on either.
     */
    private double taux_Qte;
    private double taux_Val;
    private String timbre;
    private String total;
    private String transfert_credit;
    /**
     * tva has a getter but no setter; only the ten- and eleven-argument constructors assign it.
     */
    private String tva;
    private String type_Bon;

    public String getAutre_tax() {
        return autre_tax;
    }

    public void setAutre_tax(String autre_tax) {
        this.autre_tax = autre_tax;
    }

    /**
     * isClot follows the boolean is-prefix, so bean tools expose it as property clot with no
     * matching setter.
     */
    public boolean isClot() {
        return clot;
    }

    public String getCode_Client() {
        return code_Client;
    }

    public void setCode_Client(String code_Client) {
        this.code_Client = code_Client;
    }

    public void setCode_Fact(String code_Fact) {
        this.code_Fact = code_Fact;
    }

    public String getCode_f() {
        return code_f;
    }

    public void setCode_f(String code_f) {
        this.code_f = code_f;
    }

    public String getCodepiece() {
        return codepiece;
    }

    public void setCodepiece(String codepiece) {
        this.codepiece = codepiece;
    }

    public String getDate_B() {
        return date_B;
    }

    public void setDate_B(String date_B) {
        this.date_B = date_B;
    }

    public String getDate_F() {
        return date_F;
    }

    public void setDate_F(String date_F) {
        this.date_F = date_F;
    }

    public String getDate_Reg() {
        return date_Reg;
    }

    public void setDate_Reg(String date_Reg) {
        this.date_Reg = date_Reg;
    }

    public String getGrantie() {
        return grantie;
    }

    public void setGrantie(String grantie) {
        this.grantie = grantie;
    }

    public String getLibelle_Magasin() {
        return libelle_Magasin;
    }

    public void setLibelle_Magasin(String libelle_Magasin) {
        this.libelle_Magasin = libelle_Magasin;
    }

    public String getMagasin() {
        return magasin;
    }

    public void setMagasin(String magasin) {
        this.magasin = magasin;
    }

    public String getMode_Reg() {
        return mode_Reg;
    }

    public void setMode_Reg(String mode_Reg) {
        this.mode_Reg = mode_Reg;
    }

    public double getMont1() {
        return mont1;
    }

    public void setMont1(double mont1) {
        this.mont1 = mont1;
    }

    public void setMont2(double mont2) {
        this.mont2 = mont2;
    }

    public double getMont3() {
        return mont3;
    }

    public void setMont3(double mont3) {
        this.mont3 = mont3;
    }

    public void setMont4(double mont4) {
        this.mont4 = mont4;
    }

    public double getMont5() {
        return mont5;
    }

    public void setMont5(double mont5) {
        this.mont5 = mont5;
    }

    public double getMont6() {
        return mont6;
    }

    public void setMont6(double mont6) {
        this.mont6 = mont6;
    }

    public double getMont7() {
        return mont7;
    }

    public void setMont7(double mont7) {
        this.mont7 = mont7;
    }

    public void setMont8(double mont8) {
        this.mont8 = mont8;
    }

    public String getMont_cheque() {
        return mont_cheque;
    }

    public void setMont_cheque(String mont_cheque) {
        this.mont_cheque = mont_cheque;
    }

    public String getMont_espece() {
        return mont_espece;
    }

    public void setMont_espece(String mont_espece) {
        this.mont_espece = mont_espece;
    }

    public String getMont_marchandise() {
        return mont_marchandise;
    }

    public void setMont_marchandise(String mont_marchandise) {
        this.mont_marchandise = mont_marchandise;
    }

    public String getMont_production() {
        return mont_production;
    }

    public void setMont_production(String mont_production) {
        this.mont_production = mont_production;
    }

    public String getMont_terme() {
        return mont_terme;
    }

    public void setMont_terme(String mont_terme) {
        this.mont_terme = mont_terme;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    public String getNet_ht() {
        return net_ht;
    }

    public void setNet_ht(String net_ht) {
        this.net_ht = net_ht;
    }

    public String getObservation() {
        return observation;
    }

    public String getPrestation() {
        return prestation;
    }

    public void setPrestation(String prestation) {
        this.prestation = prestation;
    }

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    public String getRaisonSocial() {
        return raisonSocial;
    }

    public void setRaisonSocial(String raisonSocial) {
        this.raisonSocial = raisonSocial;
    }

    /**
     * Under JavaBeans rules getTTC and the TVA getters expose properties named TTC, TVA1, TVA2 and
     * TVA3, keeping the uppercase form because the first two letters are capitals.
     */
    public String getTTC() {
        return tTC;
    }

    public void setTTC(String tTC) {
        this.tTC = tTC;
    }

    public String getTVA1() {
        return tVA1;
    }

    public void setTVA1(String tVA1) {
        this.tVA1 = tVA1;
    }

    public String getTVA2() {
        return tVA2;
    }

    public void setTVA2(String tVA2) {
        this.tVA2 = tVA2;
    }

    public String getTVA3() {
        return tVA3;
    }

    public void setTVA3(String tVA3) {
        this.tVA3 = tVA3;
    }

    public void setTaux_Qte(double taux_Qte) {
        this.taux_Qte = taux_Qte;
    }

    public double getTaux_Val() {
        return taux_Val;
    }

    public void setTaux_Val(double taux_Val) {
        this.taux_Val = taux_Val;
    }

    public String getTimbre() {
        return timbre;
    }

    public void setTimbre(String timbre) {
        this.timbre = timbre;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTransfert_credit() {
        return transfert_credit;
    }

    public void setTransfert_credit(String transfert_credit) {
        this.transfert_credit = transfert_credit;
    }

    public String getTva() {
        return tva;
    }

    public String getType_Bon() {
        return type_Bon;
    }

    public void setType_Bon(String type_Bon) {
        this.type_Bon = type_Bon;
    }

    /**
     * The no-argument constructor leaves every field at its default and lets setters fill the
     * record; the setters omit clot, tva and observation, so those stay false or null on this
     * path.
     */
    public Etat_Facture() {
    }

    /**
     * Fills twelve String fields, including grantie, mode_Reg, codepiece and date_Reg; tva, clot
     * and observation stay unset. All parameters are Strings, so passing two in the wrong order,
     * such as total and tTC, compiles silently.
     */
    public Etat_Facture(String code_Fact, String date_F, String type_Bon, String code_Client, String raison, String total, String timbre, String tTC, String grantie, String mode_Reg, String codepiece, String date_Reg) {
        this.code_Fact = code_Fact;
        this.date_F = date_F;
        this.type_Bon = type_Bon;
        this.code_Client = code_Client;
        this.raison = raison;
        this.total = total;
        this.timbre = timbre;
        this.tTC = tTC;
        this.grantie = grantie;
        this.mode_Reg = mode_Reg;
        this.codepiece = codepiece;
        this.date_Reg = date_Reg;
    }

    /**
     * Fills ten fields including tva and clot but none of grantie, mode_Reg, codepiece or
     * date_Reg, so getMode_Reg and getDate_Reg return null for records built this way.
     */
    public Etat_Facture(String code_Fact, String date_F, String type_Bon, String code_Client, String raison, String total, String tva, String timbre, String tTC, boolean clot) {
        this.code_Fact = code_Fact;
        this.date_F = date_F;
        this.type_Bon = type_Bon;
        this.code_Client = code_Client;
        this.raison = raison;
        this.total = total;
        this.tva = tva;
        this.timbre = timbre;
        this.tTC = tTC;
        this.clot = clot;
    }

    /**
     * Performs the same assignments as the ten-argument constructor plus observation; it repeats
     * them rather than delegating with this(...), so an edit to one body is not picked up by the
     * other.
     */
    public Etat_Facture(String code_Fact, String date_F, String type_Bon, String code_Client, String raison, String total, String tva, String timbre, String tTC, boolean clot, String observation) {
        this.code_Fact = code_Fact;
        this.date_F = date_F;
        this.type_Bon = type_Bon;
        this.code_Client = code_Client;
        this.raison = raison;
        this.total = total;
        this.tva = tva;
        this.timbre = timbre;
        this.tTC = tTC;
        this.clot = clot;
        this.observation = observation;
    }

    /**
     * These getters sit apart from their setters; getMont2, getMont4, getMont8 and getTaux_Qte
     * pair with setters declared earlier, completing each read-write pair.
     */
    public String getCode_Fact() {
        return code_Fact;
    }

    public double getMont2() {
        return mont2;
    }

    public double getMont4() {
        return mont4;
    }

    public double getMont8() {
        return mont8;
    }

    public double getTaux_Qte() {
        return taux_Qte;
    }
}
