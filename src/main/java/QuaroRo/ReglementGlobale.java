/*
 * Serializable header that groups a list of Reglement objects in reglementBons together with
 * shared fields such as codeFc, codePiece, two dates, a mode, montantCheque and reste. It has
 * plain accessors only: reste is stored, not computed from montantCheque and the list, so keeping
 * those values consistent is up to the caller.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class ReglementGlobale implements Serializable {

    private String banqueClient;
    private String codeBanqueOuCaisse;
    private String codeFc;
    private String codePiece;
    /**
     * date and dateEcheance are unchecked Strings in whatever format the caller supplies.
     */
    private String date;
    private String dateEcheance;
    /**
     * id is a primitive long that reads 0 until set.
     */
    private long id;
    private String modeReglement;
    private double montantCheque;
    /**
     * The list is held by reference: setReglementBons keeps the caller's list and getReglementBons
     * returns that same object, so changes made through either side show up here. It is null until
     * set. To serialize, both the List implementation and every Reglement in it must be
     * Serializable.
     */
    private List<Reglement> reglementBons;
    private double reste;
    private String typeBon;
    private String typeMvt;

    public String getBanqueClient() {
        return banqueClient;
    }

    public void setBanqueClient(String banqueClient) {
        this.banqueClient = banqueClient;
    }

    public String getCodeBanqueOuCaisse() {
        return codeBanqueOuCaisse;
    }

    public void setCodeBanqueOuCaisse(String codeBanqueOuCaisse) {
        this.codeBanqueOuCaisse = codeBanqueOuCaisse;
    }

    public String getCodeFc() {
        return codeFc;
    }

    public void setCodeFc(String codeFc) {
        this.codeFc = codeFc;
    }

    public String getCodePiece() {
        return codePiece;
    }

    public void setCodePiece(String codePiece) {
        this.codePiece = codePiece;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateEcheance() {
        return dateEcheance;
    }

    public void setDateEcheance(String dateEcheance) {
        this.dateEcheance = dateEcheance;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModeReglement() {
        return modeReglement;
    }

    public void setModeReglement(String modeReglement) {
        this.modeReglement = modeReglement;
    }

    public double getMontantCheque() {
        return montantCheque;
    }

    public void setMontantCheque(double montantCheque) {
        this.montantCheque = montantCheque;
    }

    public List<Reglement> getReglementBons() {
        return reglementBons;
    }

    public void setReglementBons(List<Reglement> reglementBons) {
        this.reglementBons = reglementBons;
    }

    public double getReste() {
        return reste;
    }

    public void setReste(double reste) {
        this.reste = reste;
    }

    public String getTypeBon() {
        return typeBon;
    }

    public void setTypeBon(String typeBon) {
        this.typeBon = typeBon;
    }

    public String getTypeMvt() {
        return typeMvt;
    }

    public void setTypeMvt(String typeMvt) {
        this.typeMvt = typeMvt;
    }
}
