/*
 * Serializable record that holds string identifiers and type codes, int and double quantities,
 * price and rate doubles, a nested DetailCmpStock and a Lot reference, with a getter and setter
 * for each. No field is derived from another: valeur, tva and the quantities are whatever callers
 * store. The nested DetailCmpStock is created with the object, while the Lot starts null.
 */
package QuaroRo;

import java.io.Serializable;

public class DetailBon implements Serializable {

    /**
     * Primitive long, so it reads 0 until set; 0 cannot be told apart from a stored zero.
     */
    private long auto;
    private String codeBon;
    private String codeProduit;
    private double colis;
    private String date;
    private String dateSaisie;
    /**
     * Created eagerly, so each new DetailBon owns its own instance and getDetailCmpStock returns a
     * usable object without a prior set; it returns null only if setDetailCmpStock(null) was
     * called.
     */
    private DetailCmpStock detailCmpStock = new DetailCmpStock();
    /**
     * Unlike detailCmpStock this starts null, so callers must check getDetailLot() before
     * dereferencing it.
     */
    private Lot detailLot;
    /**
     * Primitive int, 0 on a new object.
     */
    private int etat;
    /**
     * Starts at 0 here, whereas Detail_mouvement sets its facteur to 1, so code that multiplies by
     * facteur gets 0 from a fresh DetailBon.
     */
    private int facteur;
    private String idProduit;
    private String libelleProduit;
    private String lot;
    private String machine;
    private int numEntree;
    /**
     * Plain int property named order; nothing here sorts by it or keeps values unique.
     */
    private int order;
    private double prix;
    private double prixUg;
    /**
     * An int, while colis, vrac, uc and ug are doubles; storing a fractional amount needs an
     * explicit cast, which truncates it, so 2.5 becomes 2.
     */
    private int quantite;
    private double rabais;
    private String ref;
    private double tauxTva;
    private double tauxUg;
    private double tva;
    private String typeBon;
    private String typeMvt;
    private String typeMvtRef;
    private String typeStockge;
    private double uc;
    private double ug;
    private String user;
    /**
     * Stored as given; nothing computes it from prix and quantite, so with prix 5.0 and quantite
     * 10 it stays 0.0 unless set.
     */
    private double valeur;
    private double vrac;

    public long getAuto() {
        return auto;
    }

    public void setAuto(long auto) {
        this.auto = auto;
    }

    public String getCodeBon() {
        return codeBon;
    }

    public void setCodeBon(String codeBon) {
        this.codeBon = codeBon;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public double getColis() {
        return colis;
    }

    public void setColis(double colis) {
        this.colis = colis;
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

    public DetailCmpStock getDetailCmpStock() {
        return detailCmpStock;
    }

    /**
     * Stores the reference passed in, so later changes made through the caller's object show up
     * here; null replaces the eager instance.
     */
    public void setDetailCmpStock(DetailCmpStock detailCmpStock) {
        this.detailCmpStock = detailCmpStock;
    }

    public Lot getDetailLot() {
        return detailLot;
    }

    public void setDetailLot(Lot detailLot) {
        this.detailLot = detailLot;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public int getFacteur() {
        return facteur;
    }

    public void setFacteur(int facteur) {
        this.facteur = facteur;
    }

    public String getIdProduit() {
        return idProduit;
    }

    public void setIdProduit(String idProduit) {
        this.idProduit = idProduit;
    }

    public String getLibelleProduit() {
        return libelleProduit;
    }

    public void setLibelleProduit(String libelleProduit) {
        this.libelleProduit = libelleProduit;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public int getNumEntree() {
        return numEntree;
    }

    public void setNumEntree(int numEntree) {
        this.numEntree = numEntree;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getPrixUg() {
        return prixUg;
    }

    public void setPrixUg(double prixUg) {
        this.prixUg = prixUg;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    public double getRabais() {
        return rabais;
    }

    public void setRabais(double rabais) {
        this.rabais = rabais;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public double getTauxTva() {
        return tauxTva;
    }

    public void setTauxTva(double tauxTva) {
        this.tauxTva = tauxTva;
    }

    public double getTauxUg() {
        return tauxUg;
    }

    public void setTauxUg(double tauxUg) {
        this.tauxUg = tauxUg;
    }

    public double getTva() {
        return tva;
    }

    public void setTva(double tva) {
        this.tva = tva;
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

    public String getTypeMvtRef() {
        return typeMvtRef;
    }

    public void setTypeMvtRef(String typeMvtRef) {
        this.typeMvtRef = typeMvtRef;
    }

    public String getTypeStockge() {
        return typeStockge;
    }

    public void setTypeStockge(String typeStockge) {
        this.typeStockge = typeStockge;
    }

    public double getUc() {
        return uc;
    }

    public void setUc(double uc) {
        this.uc = uc;
    }

    public double getUg() {
        return ug;
    }

    public void setUg(double ug) {
        this.ug = ug;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    public double getVrac() {
        return vrac;
    }

    public void setVrac(double vrac) {
        this.vrac = vrac;
    }
}
