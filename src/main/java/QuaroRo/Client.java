/*
 * Represents one client record: code and name, contact and identifier strings, numeric limits and
 * balances, a few flags, and links to a Collaborateur, a Famille and a TypeClient. Values come in
 * through two long constructors or field by field through setters, and the getters hand them back
 * unchanged; nothing validates or derives a value. Instances are Serializable and Comparable,
 * ordered by code while ignoring letter case, so sorted collections and sorts arrange clients by
 * their code.
 */
package QuaroRo;

import java.io.Serializable;

public class Client implements Serializable, Comparable<Client> {
    
    String code;
    
    String raison;
    
    String desc;
    
    String adress;
    
    String tel;
    
    String fax;
    
    String email;
    
    String willaya;
    
    String Iden;
    
    String Art;
    
    String Reg;
    
    String nis;
    
    String cp;
    
    /**
     * Only the first full constructor sets prix and remise; the second leaves prix at 0.0 and
     * remise null.
     */
    double prix;
    
    String remise;
    
    double Asb;
    
    double Asf;
    
    boolean Tva;
    
    double PCF;
    
    double PCB;
    
    double dl;
    
    double SB;
    
    double SF;
    
    double montant;
    
    double mon_reg;
    
    double avoir;
    
    double avoir_reg;
    
    String code_tiers;
    
    /**
     * Starts as an empty string rather than null, as do adresse_AR, Code_F, activite and memo, so
     * their getters return "" until a setter runs.
     */
    String raison_AR="";
    
    String adresse_AR="";
    
    /**
     * No constructor sets colla, fam or typeClient; they stay null until their setters are called.
     */
    Collaborateur colla;
    
    Famille fam;
    
    String Code_F="";
    
    /**
     * Defaults to false and only setBlocage changes it.
     */
    boolean blocage=false;
    
    /**
     * Starts at 0 and is not touched by either constructor.
     */
    double Solde_Tiers=0;
    
    private String activite="";
    private String memo="";
    private TypeClient typeClient;
    /**
     * Defaults to false; only its setter changes it.
     */
    private boolean possibiliteDeModifierLibelle=false;

    public Client() {
    }

    /**
     * Copies each argument into the field of the same name; montant, mon_reg, avoir, avoir_reg,
     * code_tiers and the linked objects keep their defaults.
     */
    public Client(String code, String raison, String desc, String adress, String tel, String fax, String email, String willaya, String Iden, String Art, String Reg, String nis, String cp, double prix, String remise, double Asb, double Asf, boolean Tva, double PCF, double PCB, double dl, double SB, double SF) {
        this.code = code;
        this.raison = raison;
        this.desc = desc;
        this.adress = adress;
        this.tel = tel;
        this.fax = fax;
        this.email = email;
        this.willaya = willaya;
        this.Iden = Iden;
        this.Art = Art;
        this.Reg = Reg;
        this.nis = nis;
        this.cp = cp;
        this.prix = prix;
        this.remise = remise;
        this.Asb = Asb;
        this.Asf = Asf;
        this.Tva = Tva;
        this.PCF = PCF;
        this.PCB = PCB;
        this.dl = dl;
        this.SB = SB;
        this.SF = SF;

    }

    /**
     * Maps differently named arguments onto fields: Sb to Asb, Sf to Asf, creditF to PCF, creditb
     * to PCB, Delais to dl, SoldF to SF and SoldBL to SB. The last two come in SF-then-SB order
     * here, while the first constructor takes SB then SF, so a caller switching constructors must
     * swap those values. prix, remise and cp are not set.
     */
    public Client(String code, String Raison, String des, String adress, String tele, String fax, String email, String wilaya, String id, String Art, String reg, String nis, double Sb, double Sf, boolean tva, double creditF, double creditb, double Delais, double SoldF, double SoldBL) {
        this.code = code;
        this.raison = Raison;
        this.desc = des;
        this.adress = adress;
        this.tel = tele;
        this.fax = fax;
        this.email = email;
        this.willaya = wilaya;
        this.Iden = id;
        this.Art = Art;
        this.Reg = reg;
        this.nis = nis;
        this.Asb = Sb;
        this.Asf = Sf;
        // No this. is needed because the parameter is the lowercase tva and does not hide the
        // field Tva.
        Tva = tva;
        this.PCF = creditF;
        this.PCB = creditb;
        this.dl = Delais;
        this.SF = SoldF;
        this.SB = SoldBL;
    }

    public Famille getFam() {
        return fam;
    }

    public void setFam(Famille fam) {
        this.fam = fam;
    }

    public Collaborateur getColla() {
        return colla;
    }

    public void setColla(Collaborateur colla) {
        this.colla = colla;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWillaya() {
        return willaya;
    }

    public void setWillaya(String willaya) {
        this.willaya = willaya;
    }

    public String getIden() {
        return Iden;
    }

    public void setIden(String Iden) {
        this.Iden = Iden;
    }

    public String getArt() {
        return Art;
    }

    public void setArt(String Art) {
        this.Art = Art;
    }

    public String getReg() {
        return Reg;
    }

    public void setReg(String Reg) {
        this.Reg = Reg;
    }

    public boolean isBlocage() {
        return blocage;
    }

    public void setBlocage(boolean blocage) {
        this.blocage = blocage;
    }

    public String getNis() {
        return nis;
    }

    public void setNis(String nis) {
        this.nis = nis;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public String getRemise() {
        return remise;
    }

    public void setRemise(String remise) {
        this.remise = remise;
    }

    public double getAsb() {
        return Asb;
    }

    public void setAsb(double Asb) {
        this.Asb = Asb;
    }

    public double getAsf() {
        return Asf;
    }

    public void setAsf(double Asf) {
        this.Asf = Asf;
    }

    public boolean isTva() {
        return Tva;
    }

    public void setTva(boolean Tva) {
        this.Tva = Tva;
    }

    public double getPCF() {
        return PCF;
    }

    public void setPCF(double PCF) {
        this.PCF = PCF;
    }

    public double getPCB() {
        return PCB;
    }

    public void setPCB(double PCB) {
        this.PCB = PCB;
    }

    public double getDl() {
        return dl;
    }

    public void setDl(double dl) {
        this.dl = dl;
    }

    public double getSB() {
        return SB;
    }

    public void setSB(double SB) {
        this.SB = SB;
    }

    public double getSF() {
        return SF;
    }

    public void setSF(double SF) {
        this.SF = SF;
    }

    public String getRaison_AR() {
        return raison_AR;
    }

    public void setRaison_AR(String raison_AR) {
        this.raison_AR = raison_AR;
    }

    public String getAdresse_AR() {
        return adresse_AR;
    }

    public void setAdresse_AR(String adresse_AR) {
        this.adresse_AR = adresse_AR;
    }

    public String getCode_F() {
        return Code_F;
    }

    public void setCode_F(String Code_F) {
        this.Code_F = Code_F;
    }

    public double getMontant() {
        return montant;
    }

    public void setMontant(double montant) {
        this.montant = montant;
    }

    public double getMon_reg() {
        return mon_reg;
    }

    public void setMon_reg(double mon_reg) {
        this.mon_reg = mon_reg;
    }

    public double getAvoir() {
        return avoir;
    }

    public void setAvoir(double avoir) {
        this.avoir = avoir;
    }

    public double getAvoir_reg() {
        return avoir_reg;
    }

    public void setAvoir_reg(double avoir_reg) {
        this.avoir_reg = avoir_reg;
    }

    public double getSolde_Tiers() {
        return Solde_Tiers;
    }

    public void setSolde_Tiers(double Solde_Tiers) {
        this.Solde_Tiers = Solde_Tiers;
    }

    public String getCode_tiers() {
        return code_tiers;
    }

    public void setCode_tiers(String code_tiers) {
        this.code_tiers = code_tiers;
    }

    public String getActivite() {
        return activite;
    }

    public void setActivite(String activite) {
        this.activite = activite;
    }

    @Override
    public int compareTo(Client anotherClient) {
        // Client does not override equals, so this is Object's identity test: only the very same
        // instance returns 0 here, and any other instance goes on to the code comparison.
        if (this.equals(anotherClient)) {
            return 0;
        }
        // Compares codes ignoring case: "C12" and "c12" give 0, so a TreeSet or TreeMap keyed on
        // Client keeps only one of two such clients, and "C10" sorts before "C9" because the
        // comparison is by character, not by number. A null code on either side, or a null
        // argument, throws NullPointerException.
        return (this.getCode().compareToIgnoreCase(anotherClient.getCode()));
    }

    public TypeClient getTypeClient() {
        return typeClient;
    }

    public void setTypeClient(TypeClient typeClient) {
        this.typeClient = typeClient;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isPossibiliteDeModifierLibelle() {
        return possibiliteDeModifierLibelle;
    }

    public void setPossibiliteDeModifierLibelle(boolean possibiliteDeModifierLibelle) {
        this.possibiliteDeModifierLibelle = possibiliteDeModifierLibelle;
    }

}
