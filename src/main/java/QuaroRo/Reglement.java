/*
 * Serializable record with twenty-five fields, mostly Strings, read and written through plain
 * accessors. It is the element type of ReglementGlobale.reglementBons and the argument or result
 * type of many Achat_Vente_Remote calls, so instances travel between RMI client and server by
 * serialization. The class keeps no rule between its fields, so consistency among amounts, codes
 * and types depends entirely on the callers.
 */
package QuaroRo;

import java.io.Serializable;

/**
 * Serialization uses a serialVersionUID computed from the class shape. Adding, removing or
 * renaming a field therefore changes it, and both RMI ends must load the same class definition to
 * exchange instances.
 */
public class Reglement implements Serializable {

    private String banque_client;
    private String code_facture;
    private String code_piece;
    /**
     * date_echeance_date, date_reg, date_saisi and heure are plain Strings with no parsing or
     * format check. Comparing them with compareTo orders them character by character, not by time.
     */
    private String date_echeance_date;
    private String date_reg;
    private String date_saisi;
    private String fc_code;
    private String heure;
    /**
     * idReglementGlobale is a primitive long, so an unset value reads 0 and there is no separate
     * absent state. ReglementGlobale.id has the same type.
     */
    private long idReglementGlobale;
    private String id_Bnk;
    private String id_reg;
    /**
     * mAJ is exposed as getMAJ/setMAJ. Bean introspection keeps a name whose first two letters are
     * capitals unchanged, so the property is named MAJ, not mAJ.
     */
    private String mAJ;
    private String machine;
    private String mod_reg;
    /**
     * money, montant_avance and montant_reg are doubles starting at 0.0. As binary floating point,
     * amounts like 0.1 are stored approximately, and sums can carry tiny rounding errors.
     */
    private double money;
    private double montant_avance;
    private double montant_reg;
    private String motif;
    private String obs;
    /**
     * reglement_plus defaults to false. Its reader uses the is prefix, which bean tools map to the
     * property reglement_plus.
     */
    private boolean reglement_plus;
    private String type;
    private String type_Reg;
    private String type_bon;
    private String type_mvt;
    private String user_name;

    public String getBanque_client() {
        return banque_client;
    }

    public void setBanque_client(String banque_client) {
        this.banque_client = banque_client;
    }

    public String getCode_facture() {
        return code_facture;
    }

    public void setCode_facture(String code_facture) {
        this.code_facture = code_facture;
    }

    public String getCode_piece() {
        return code_piece;
    }

    public void setCode_piece(String code_piece) {
        this.code_piece = code_piece;
    }

    public String getDate_echeance_date() {
        return date_echeance_date;
    }

    public void setDate_echeance_date(String date_echeance_date) {
        this.date_echeance_date = date_echeance_date;
    }

    public String getDate_reg() {
        return date_reg;
    }

    public void setDate_reg(String date_reg) {
        this.date_reg = date_reg;
    }

    public String getDate_saisi() {
        return date_saisi;
    }

    public void setDate_saisi(String date_saisi) {
        this.date_saisi = date_saisi;
    }

    public String getFc_code() {
        return fc_code;
    }

    public void setFc_code(String fc_code) {
        this.fc_code = fc_code;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public long getIdReglementGlobale() {
        return idReglementGlobale;
    }

    public void setIdReglementGlobale(long idReglementGlobale) {
        this.idReglementGlobale = idReglementGlobale;
    }

    public String getId_Bnk() {
        return id_Bnk;
    }

    public void setId_Bnk(String id_Bnk) {
        this.id_Bnk = id_Bnk;
    }

    public String getId_reg() {
        return id_reg;
    }

    public void setId_reg(String id_reg) {
        this.id_reg = id_reg;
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

    public String getMod_reg() {
        return mod_reg;
    }

    public void setMod_reg(String mod_reg) {
        this.mod_reg = mod_reg;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getMontant_avance() {
        return montant_avance;
    }

    public void setMontant_avance(double montant_avance) {
        this.montant_avance = montant_avance;
    }

    public double getMontant_reg() {
        return montant_reg;
    }

    public void setMontant_reg(double montant_reg) {
        this.montant_reg = montant_reg;
    }

    public String getMotif() {
        return motif;
    }

    public void setMotif(String motif) {
        this.motif = motif;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public boolean isReglement_plus() {
        return reglement_plus;
    }

    public void setReglement_plus(boolean reglement_plus) {
        this.reglement_plus = reglement_plus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_Reg() {
        return type_Reg;
    }

    public void setType_Reg(String type_Reg) {
        this.type_Reg = type_Reg;
    }

    public String getType_bon() {
        return type_bon;
    }

    public void setType_bon(String type_bon) {
        this.type_bon = type_bon;
    }

    public String getType_mvt() {
        return type_mvt;
    }

    public void setType_mvt(String type_mvt) {
        this.type_mvt = type_mvt;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
