/*
 * Carries one movement header as a mutable, serializable bean: scalar codes, dates and amounts sit
 * beside references to other header objects such as Entete_Ref, Entete_Observation, Entete_Montant
 * and Reglement, and beside lists of detail, charge and transfer rows. The class holds state only;
 * every method is a plain getter or setter with no validation, conversion or cross-field logic, so
 * values stay consistent only if callers set each field themselves. Java serialization of an
 * instance walks every non-null referenced object and list element, so each of those types must be
 * Serializable too or writing fails with NotSerializableException.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves object and String fields
 * null, numbers 0 and isAllRef false until setters run.
 */
public class Entete_Mouvement implements Serializable {

    private String ancien_base_FA;
    /**
     * cli and client_2 are separate references of different types; setting one never updates the
     * other.
     */
    private Client cli;
    private Client__2 client_2;
    private String code;
    private String codeMvtR;
    private String codeProduit;
    private String code_D;
    private String code_Marche;
    private String code_fc;
    private String code_magasin;
    private String code_tiers;
    private Collaborateur col;
    /**
     * date, dateSaisie, date_Saisie and heure are kept as raw Strings, so no format is checked
     * here and comparing them is textual unless a caller parses them.
     */
    private String date;
    private String dateSaisie;
    /**
     * date_Saisie is a distinct field from dateSaisie with its own getter and setter pair; writing
     * one leaves the other as it was.
     */
    private String date_Saisie;
    private String documentsAttaches;
    private String heure;
    private Entete_Importation impo;
    private boolean isAllRef;
    /**
     * The list fields hold whatever reference the setter received, with no copy, so a caller that
     * later adds to or clears that list changes what this header returns; they stay null until
     * set, and callers iterating them must check for that.
     */
    private List<Detail_mouvement> l;
    private List<Charge_Obj> l_Charge;
    private List<Transfert> l_transf;
    private List<DetailBon> listDetailBon;
    private List<EnteteMvtsFiltreFamilleSousFamille> listEnteteMvtsFiltreFamilleSousFamilles;
    /**
     * mAJ and maj are two independent fields; getMAJ/setMAJ and getMaj/setMaj each touch only
     * their own.
     */
    private String mAJ;
    private String machine;
    /**
     * magasin holds a Famille object while code_magasin holds a String; nothing here keeps the two
     * in step.
     */
    private Famille magasin;
    private String maj;
    private Entete_Montant mon;
    private int numEntree;
    private Entete_Etat_Importation obj_etat;
    private Entete_Observation obs;
    /**
     * The double fields are stored as given; nothing here multiplies prixProduitUnitaire by
     * quantiteProduire or derives totat_Htaxe1, so a unit price of 2.5 and a quantity of 4 leave
     * totat_Htaxe1 at 0.0 until it is set explicitly.
     */
    private double prixProduitUnitaire;
    private double quantiteProduire;
    private Entete_Ref ref;
    private String refAutreDossier;
    private Reglement reg;
    private double taux_qte;
    private double totat_Htaxe1;
    private String type_bon;
    private String type_mvt;
    private String user;

    public String getAncien_base_FA() {
        return ancien_base_FA;
    }

    public void setAncien_base_FA(String ancien_base_FA) {
        this.ancien_base_FA = ancien_base_FA;
    }

    public Client getCli() {
        return cli;
    }

    public void setCli(Client cli) {
        this.cli = cli;
    }

    public Client__2 getClient_2() {
        return client_2;
    }

    public void setClient_2(Client__2 client_2) {
        this.client_2 = client_2;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeMvtR() {
        return codeMvtR;
    }

    public void setCodeMvtR(String codeMvtR) {
        this.codeMvtR = codeMvtR;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public String getCode_D() {
        return code_D;
    }

    public void setCode_D(String code_D) {
        this.code_D = code_D;
    }

    public String getCode_Marche() {
        return code_Marche;
    }

    public void setCode_Marche(String code_Marche) {
        this.code_Marche = code_Marche;
    }

    public String getCode_fc() {
        return code_fc;
    }

    public void setCode_fc(String code_fc) {
        this.code_fc = code_fc;
    }

    public String getCode_magasin() {
        return code_magasin;
    }

    public void setCode_magasin(String code_magasin) {
        this.code_magasin = code_magasin;
    }

    public String getCode_tiers() {
        return code_tiers;
    }

    public void setCode_tiers(String code_tiers) {
        this.code_tiers = code_tiers;
    }

    public Collaborateur getCol() {
        return col;
    }

    public void setCol(Collaborateur col) {
        this.col = col;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateSaisie() {
        return dateSaisie;
    }

    public void setDateSaisie(String dateSaisie) {
        this.dateSaisie = dateSaisie;
    }

    public String getDate_Saisie() {
        return date_Saisie;
    }

    public void setDate_Saisie(String date_Saisie) {
        this.date_Saisie = date_Saisie;
    }

    public String getDocumentsAttaches() {
        return documentsAttaches;
    }

    public void setDocumentsAttaches(String documentsAttaches) {
        this.documentsAttaches = documentsAttaches;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public Entete_Importation getImpo() {
        return impo;
    }

    public void setImpo(Entete_Importation impo) {
        this.impo = impo;
    }

    /**
     * Under JavaBeans naming, getIsAllRef and setIsAllRef expose a property called isAllRef rather
     * than allRef, and the getter uses the get prefix although the field is boolean.
     */
    public boolean getIsAllRef() {
        return isAllRef;
    }

    public void setIsAllRef(boolean isAllRef) {
        this.isAllRef = isAllRef;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference are visible
     * to every holder of this header.
     */
    public List<Detail_mouvement> getL() {
        return l;
    }

    public void setL(List<Detail_mouvement> l) {
        this.l = l;
    }

    public List<Charge_Obj> getL_Charge() {
        return l_Charge;
    }

    public void setL_Charge(List<Charge_Obj> l_Charge) {
        this.l_Charge = l_Charge;
    }

    public List<Transfert> getL_transf() {
        return l_transf;
    }

    public void setL_transf(List<Transfert> l_transf) {
        this.l_transf = l_transf;
    }

    public List<DetailBon> getListDetailBon() {
        return listDetailBon;
    }

    public void setListDetailBon(List<DetailBon> listDetailBon) {
        this.listDetailBon = listDetailBon;
    }

    public List<EnteteMvtsFiltreFamilleSousFamille> getListEnteteMvtsFiltreFamilleSousFamilles() {
        return listEnteteMvtsFiltreFamilleSousFamilles;
    }

    public void setListEnteteMvtsFiltreFamilleSousFamilles(List<EnteteMvtsFiltreFamilleSousFamille> listEnteteMvtsFiltreFamilleSousFamilles) {
        this.listEnteteMvtsFiltreFamilleSousFamilles = listEnteteMvtsFiltreFamilleSousFamilles;
    }

    /**
     * Under JavaBeans decapitalization getMAJ yields a property named MAJ while getMaj yields maj,
     * so bean-based tools see two separate properties.
     */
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

    public Famille getMagasin() {
        return magasin;
    }

    public void setMagasin(Famille magasin) {
        this.magasin = magasin;
    }

    public String getMaj() {
        return maj;
    }

    public void setMaj(String maj) {
        this.maj = maj;
    }

    public Entete_Montant getMon() {
        return mon;
    }

    public void setMon(Entete_Montant mon) {
        this.mon = mon;
    }

    public int getNumEntree() {
        return numEntree;
    }

    public void setNumEntree(int numEntree) {
        this.numEntree = numEntree;
    }

    public Entete_Etat_Importation getObj_etat() {
        return obj_etat;
    }

    public void setObj_etat(Entete_Etat_Importation obj_etat) {
        this.obj_etat = obj_etat;
    }

    public Entete_Observation getObs() {
        return obs;
    }

    public void setObs(Entete_Observation obs) {
        this.obs = obs;
    }

    public double getPrixProduitUnitaire() {
        return prixProduitUnitaire;
    }

    public void setPrixProduitUnitaire(double prixProduitUnitaire) {
        this.prixProduitUnitaire = prixProduitUnitaire;
    }

    public double getQuantiteProduire() {
        return quantiteProduire;
    }

    public void setQuantiteProduire(double quantiteProduire) {
        this.quantiteProduire = quantiteProduire;
    }

    public Entete_Ref getRef() {
        return ref;
    }

    public void setRef(Entete_Ref ref) {
        this.ref = ref;
    }

    public String getRefAutreDossier() {
        return refAutreDossier;
    }

    public void setRefAutreDossier(String refAutreDossier) {
        this.refAutreDossier = refAutreDossier;
    }

    public Reglement getReg() {
        return reg;
    }

    public void setReg(Reglement reg) {
        this.reg = reg;
    }

    public double getTaux_qte() {
        return taux_qte;
    }

    public void setTaux_qte(double taux_qte) {
        this.taux_qte = taux_qte;
    }

    public double getTotat_Htaxe1() {
        return totat_Htaxe1;
    }

    public void setTotat_Htaxe1(double totat_Htaxe1) {
        this.totat_Htaxe1 = totat_Htaxe1;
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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
