/*
 * Serializable, cloneable line record with many string, numeric, boolean and object fields, plain
 * accessors, an empty constructor and a 17-argument constructor. Its identity for equals and
 * hashCode is the pair code_produit and lot, so lines that differ only in quantities or prices
 * compare equal. clone makes a shallow copy, so the Produit, Lot and IndexStation objects are
 * shared between a copy and its source. No field is derived from another: numbers and their string
 * forms are set independently.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Implementing Cloneable is what lets super.clone() in clone succeed; without it Object.clone
 * would throw CloneNotSupportedException.
 */
public class Detail_mouvement implements Serializable, Cloneable {

    /**
     * Primitive long, 0 until set; it plays no part in equals or hashCode.
     */
    private long auto;
    private double cmp;
    private double cmp_ug;
    private String codeClient;
    private String codeEnteteProduction;
    private String codeMagasin;
    private String code_mouv;
    /**
     * One of the two fields that define equality and the hash; changing it while the object sits
     * in a HashSet or is a HashMap key leaves it in the wrong bucket.
     */
    private String code_produit;
    private String code_unite;
    /**
     * Plain double that defaults to 0.0; nothing in the class multiplies by it.
     */
    private double coef;
    private double colis;
    /**
     * Strings such as this one are stored separately from the double they sit beside, so setColis
     * does not update colis_decimal; the same holds for prix_decimal_format, qte_decimal_format,
     * uC_decimal_Format, uG_decimal, valeur_decimal_format and vrac_decimal.
     */
    private String colis_decimal;
    private String date;
    private String date_Saisie;
    private String description_AR;
    private String description_produit;
    private double droit_douan;
    /**
     * Accessors isF_Is_Ref and setF_Is_Ref give a bean property named f_Is_Ref, because the second
     * letter after "is" is not uppercase.
     */
    private boolean f_Is_Ref;
    /**
     * The only numeric field with a non-zero default: both constructors leave it at 1, so a
     * multiplier read from a fresh object is neutral. DetailBon's facteur starts at 0.
     */
    private int facteur = 1;
    private double frais_approch;
    private boolean gest;
    /**
     * getID_Produit and setID_Produit make java.beans.Introspector name this property ID_Produit,
     * since it keeps names whose first two letters are uppercase; the same applies to MAJ, UC, UG,
     * UC_decimal_Format and UG_decimal.
     */
    private String iD_Produit;
    private int indice_auto;
    private String libelle;
    private String libelleClient;
    private String libelle_AR;
    private String libelle_unite;
    /**
     * Second equality field; null is allowed, and two lines with the same code_produit and a null
     * lot compare equal.
     */
    private String lot;
    private String mAJ;
    private String machine;
    private double marge_U;
    private double mon_dd;
    private boolean mvt_Ref_Is_Bool;
    private int num_entre;
    /**
     * Plain int property, 0 until set; nothing here sorts lines by it.
     */
    private int order;
    private String perissable_produit;
    private double poid;
    private double prix;
    private double prixAchatNature;
    private double prixDeVente;
    private double prixParColis;
    private String prix_decimal_format;
    private double prix_devise;
    private double prix_ttc;
    private double prix_ug;
    /**
     * Object references are written along with this line on serialization, and clone shares them
     * with the copy instead of duplicating them.
     */
    private Lot pro;
    private Produit produit;
    private String qte_decimal_format;
    private double qte_dispo;
    private double qte_plus;
    private double qte_sub;
    /**
     * A double here, whereas DetailBon uses an int quantite, so moving values between the two
     * needs an explicit cast that drops any fraction.
     */
    private double quantite;
    private double rabais;
    private String ref;
    private String ref_produit;
    private IndexStation station;
    private double stock;
    private double t_tva;
    private double taux_Marge;
    private double taux_qte;
    private double taux_ug;
    private double taxe_prix1;
    private double taxe_prix2;
    private boolean taxe_produit;
    private double total_Marge;
    private double totat_Htaxe1;
    private double tva;
    private String type_B;
    private String type_M;
    private String type_Mvt_Ref;
    private String type_art;
    private double uC;
    private String uC_decimal_Format;
    private double uG;
    private String uG_decimal;
    private String user;
    private double val_s_douan;
    /**
     * Stored exactly as set; nothing recomputes it when quantite or prix changes.
     */
    private double valeur;
    private double valeur_DD;
    private double valeur_cmp;
    private String valeur_decimal_format;
    private double volume;
    private double vrac;
    private String vrac_decimal;

    public long getAuto() {
        return auto;
    }

    public void setAuto(long auto) {
        this.auto = auto;
    }

    public double getCmp() {
        return cmp;
    }

    public void setCmp(double cmp) {
        this.cmp = cmp;
    }

    public double getCmp_ug() {
        return cmp_ug;
    }

    public void setCmp_ug(double cmp_ug) {
        this.cmp_ug = cmp_ug;
    }

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public String getCodeEnteteProduction() {
        return codeEnteteProduction;
    }

    public void setCodeEnteteProduction(String codeEnteteProduction) {
        this.codeEnteteProduction = codeEnteteProduction;
    }

    public String getCodeMagasin() {
        return codeMagasin;
    }

    public void setCodeMagasin(String codeMagasin) {
        this.codeMagasin = codeMagasin;
    }

    public String getCode_mouv() {
        return code_mouv;
    }

    public void setCode_mouv(String code_mouv) {
        this.code_mouv = code_mouv;
    }

    public String getCode_produit() {
        return code_produit;
    }

    /**
     * Changing code_produit changes equals and hashCode, so remove the line from any hash-based
     * collection before calling this and add it back afterward.
     */
    public void setCode_produit(String code_produit) {
        this.code_produit = code_produit;
    }

    public String getCode_unite() {
        return code_unite;
    }

    public void setCode_unite(String code_unite) {
        this.code_unite = code_unite;
    }

    public double getCoef() {
        return coef;
    }

    public void setCoef(double coef) {
        this.coef = coef;
    }

    public double getColis() {
        return colis;
    }

    public void setColis(double colis) {
        this.colis = colis;
    }

    public String getColis_decimal() {
        return colis_decimal;
    }

    public void setColis_decimal(String colis_decimal) {
        this.colis_decimal = colis_decimal;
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

    public String getDescription_AR() {
        return description_AR;
    }

    public void setDescription_AR(String description_AR) {
        this.description_AR = description_AR;
    }

    public String getDescription_produit() {
        return description_produit;
    }

    public void setDescription_produit(String description_produit) {
        this.description_produit = description_produit;
    }

    public double getDroit_douan() {
        return droit_douan;
    }

    public void setDroit_douan(double droit_douan) {
        this.droit_douan = droit_douan;
    }

    public boolean isF_Is_Ref() {
        return f_Is_Ref;
    }

    public void setF_Is_Ref(boolean f_Is_Ref) {
        this.f_Is_Ref = f_Is_Ref;
    }

    public int getFacteur() {
        return facteur;
    }

    public void setFacteur(int facteur) {
        this.facteur = facteur;
    }

    public double getFrais_approch() {
        return frais_approch;
    }

    public void setFrais_approch(double frais_approch) {
        this.frais_approch = frais_approch;
    }

    public boolean isGest() {
        return gest;
    }

    public void setGest(boolean gest) {
        this.gest = gest;
    }

    public String getID_Produit() {
        return iD_Produit;
    }

    public void setID_Produit(String iD_Produit) {
        this.iD_Produit = iD_Produit;
    }

    public int getIndice_auto() {
        return indice_auto;
    }

    public void setIndice_auto(int indice_auto) {
        this.indice_auto = indice_auto;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getLibelleClient() {
        return libelleClient;
    }

    public void setLibelleClient(String libelleClient) {
        this.libelleClient = libelleClient;
    }

    public String getLibelle_AR() {
        return libelle_AR;
    }

    public void setLibelle_AR(String libelle_AR) {
        this.libelle_AR = libelle_AR;
    }

    public String getLibelle_unite() {
        return libelle_unite;
    }

    public void setLibelle_unite(String libelle_unite) {
        this.libelle_unite = libelle_unite;
    }

    public String getLot() {
        return lot;
    }

    /**
     * Same rule as setCode_produit: lot is part of the hash, so changing it in place strands the
     * object in a HashSet or HashMap.
     */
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

    public double getMarge_U() {
        return marge_U;
    }

    public void setMarge_U(double marge_U) {
        this.marge_U = marge_U;
    }

    public double getMon_dd() {
        return mon_dd;
    }

    public void setMon_dd(double mon_dd) {
        this.mon_dd = mon_dd;
    }

    public boolean isMvt_Ref_Is_Bool() {
        return mvt_Ref_Is_Bool;
    }

    public void setMvt_Ref_Is_Bool(boolean mvt_Ref_Is_Bool) {
        this.mvt_Ref_Is_Bool = mvt_Ref_Is_Bool;
    }

    public int getNum_entre() {
        return num_entre;
    }

    public void setNum_entre(int num_entre) {
        this.num_entre = num_entre;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPerissable_produit() {
        return perissable_produit;
    }

    public void setPerissable_produit(String perissable_produit) {
        this.perissable_produit = perissable_produit;
    }

    public double getPoid() {
        return poid;
    }

    public void setPoid(double poid) {
        this.poid = poid;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getPrixAchatNature() {
        return prixAchatNature;
    }

    public void setPrixAchatNature(double prixAchatNature) {
        this.prixAchatNature = prixAchatNature;
    }

    public double getPrixDeVente() {
        return prixDeVente;
    }

    public void setPrixDeVente(double prixDeVente) {
        this.prixDeVente = prixDeVente;
    }

    public double getPrixParColis() {
        return prixParColis;
    }

    public void setPrixParColis(double prixParColis) {
        this.prixParColis = prixParColis;
    }

    public String getPrix_decimal_format() {
        return prix_decimal_format;
    }

    public void setPrix_decimal_format(String prix_decimal_format) {
        this.prix_decimal_format = prix_decimal_format;
    }

    public double getPrix_devise() {
        return prix_devise;
    }

    public void setPrix_devise(double prix_devise) {
        this.prix_devise = prix_devise;
    }

    public double getPrix_ttc() {
        return prix_ttc;
    }

    public void setPrix_ttc(double prix_ttc) {
        this.prix_ttc = prix_ttc;
    }

    public double getPrix_ug() {
        return prix_ug;
    }

    public void setPrix_ug(double prix_ug) {
        this.prix_ug = prix_ug;
    }

    public Lot getPro() {
        return pro;
    }

    /**
     * Stores the reference given; a clone made before or after this call shares the same Lot until
     * one side calls setPro with a new object.
     */
    public void setPro(Lot pro) {
        this.pro = pro;
    }

    public Produit getProduit() {
        return produit;
    }

    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public String getQte_decimal_format() {
        return qte_decimal_format;
    }

    public void setQte_decimal_format(String qte_decimal_format) {
        this.qte_decimal_format = qte_decimal_format;
    }

    public double getQte_dispo() {
        return qte_dispo;
    }

    public void setQte_dispo(double qte_dispo) {
        this.qte_dispo = qte_dispo;
    }

    public double getQte_plus() {
        return qte_plus;
    }

    public void setQte_plus(double qte_plus) {
        this.qte_plus = qte_plus;
    }

    public double getQte_sub() {
        return qte_sub;
    }

    public void setQte_sub(double qte_sub) {
        this.qte_sub = qte_sub;
    }

    public double getQuantite() {
        return quantite;
    }

    public void setQuantite(double quantite) {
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

    public String getRef_produit() {
        return ref_produit;
    }

    public void setRef_produit(String ref_produit) {
        this.ref_produit = ref_produit;
    }

    public IndexStation getStation() {
        return station;
    }

    public void setStation(IndexStation station) {
        this.station = station;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public double getT_tva() {
        return t_tva;
    }

    public void setT_tva(double t_tva) {
        this.t_tva = t_tva;
    }

    public double getTaux_Marge() {
        return taux_Marge;
    }

    public void setTaux_Marge(double taux_Marge) {
        this.taux_Marge = taux_Marge;
    }

    public double getTaux_qte() {
        return taux_qte;
    }

    public void setTaux_qte(double taux_qte) {
        this.taux_qte = taux_qte;
    }

    public double getTaux_ug() {
        return taux_ug;
    }

    public void setTaux_ug(double taux_ug) {
        this.taux_ug = taux_ug;
    }

    public double getTaxe_prix1() {
        return taxe_prix1;
    }

    public void setTaxe_prix1(double taxe_prix1) {
        this.taxe_prix1 = taxe_prix1;
    }

    public double getTaxe_prix2() {
        return taxe_prix2;
    }

    public void setTaxe_prix2(double taxe_prix2) {
        this.taxe_prix2 = taxe_prix2;
    }

    public boolean isTaxe_produit() {
        return taxe_produit;
    }

    public void setTaxe_produit(boolean taxe_produit) {
        this.taxe_produit = taxe_produit;
    }

    public double getTotal_Marge() {
        return total_Marge;
    }

    public void setTotal_Marge(double total_Marge) {
        this.total_Marge = total_Marge;
    }

    public double getTotat_Htaxe1() {
        return totat_Htaxe1;
    }

    public void setTotat_Htaxe1(double totat_Htaxe1) {
        this.totat_Htaxe1 = totat_Htaxe1;
    }

    public double getTva() {
        return tva;
    }

    public void setTva(double tva) {
        this.tva = tva;
    }

    public String getType_B() {
        return type_B;
    }

    public void setType_B(String type_B) {
        this.type_B = type_B;
    }

    public String getType_M() {
        return type_M;
    }

    public void setType_M(String type_M) {
        this.type_M = type_M;
    }

    public String getType_Mvt_Ref() {
        return type_Mvt_Ref;
    }

    public void setType_Mvt_Ref(String type_Mvt_Ref) {
        this.type_Mvt_Ref = type_Mvt_Ref;
    }

    public String getType_art() {
        return type_art;
    }

    public void setType_art(String type_art) {
        this.type_art = type_art;
    }

    public double getUC() {
        return uC;
    }

    public void setUC(double uC) {
        this.uC = uC;
    }

    public String getUC_decimal_Format() {
        return uC_decimal_Format;
    }

    public void setUC_decimal_Format(String uC_decimal_Format) {
        this.uC_decimal_Format = uC_decimal_Format;
    }

    public double getUG() {
        return uG;
    }

    public void setUG(double uG) {
        this.uG = uG;
    }

    public String getUG_decimal() {
        return uG_decimal;
    }

    public void setUG_decimal(String uG_decimal) {
        this.uG_decimal = uG_decimal;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public double getVal_s_douan() {
        return val_s_douan;
    }

    public void setVal_s_douan(double val_s_douan) {
        this.val_s_douan = val_s_douan;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    public double getValeur_DD() {
        return valeur_DD;
    }

    public void setValeur_DD(double valeur_DD) {
        this.valeur_DD = valeur_DD;
    }

    public double getValeur_cmp() {
        return valeur_cmp;
    }

    public void setValeur_cmp(double valeur_cmp) {
        this.valeur_cmp = valeur_cmp;
    }

    public String getValeur_decimal_format() {
        return valeur_decimal_format;
    }

    public void setValeur_decimal_format(String valeur_decimal_format) {
        this.valeur_decimal_format = valeur_decimal_format;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVrac() {
        return vrac;
    }

    public void setVrac(double vrac) {
        this.vrac = vrac;
    }

    public String getVrac_decimal() {
        return vrac_decimal;
    }

    public void setVrac_decimal(String vrac_decimal) {
        this.vrac_decimal = vrac_decimal;
    }

    /**
     * Leaves every string and object field null, numbers at 0 apart from facteur at 1, and
     * booleans false.
     */
    public Detail_mouvement() {
    }

    /**
     * Arguments are positional and many share the type double, so swapping, for example, tva and
     * cmp still compiles. Values are stored as passed: with quantite 10, prix 5.0 and valeur 40.0,
     * valeur stays 40.0, since nothing checks it against 10 × 5.0. Fields not in the list keep
     * their defaults, so facteur is 1 and produit, pro and station are null.
     */
    public Detail_mouvement(String code_mouv, String code_produit, String type_M, String type_B, String date, double quantite, String lot, double prix, double valeur, double t_tva, double tva, double cmp, double stock, int num_entre, String ref, double uG, double rabais) {
        this.code_mouv = code_mouv;
        this.code_produit = code_produit;
        this.type_M = type_M;
        this.type_B = type_B;
        this.date = date;
        this.quantite = quantite;
        this.lot = lot;
        this.prix = prix;
        this.valeur = valeur;
        this.t_tva = t_tva;
        this.tva = tva;
        this.cmp = cmp;
        this.stock = stock;
        this.num_entre = num_entre;
        this.ref = ref;
        this.uG = uG;
        this.rabais = rabais;
    }

    /**
     * Object.clone copies each field value, so primitives and immutable Strings are independent in
     * the copy, while produit, pro and station point to the same objects; changing the copy's
     * Produit through getProduit() also changes the source's. The return type is Object, so
     * callers cast the result, and although the throws clause stays, the call does not throw here
     * because the class implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * instanceof is false for null, so equals(null) returns false; Objects.equals handles null
     * fields. For example, a line with product "P1", lot "L1" and quantite 10 equals another with
     * "P1", "L1" and quantite 3, so list.contains finds the second, list.remove(second) removes
     * the first matching element, and a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Detail_mouvement)) {
            return false;
        }
        Detail_mouvement other = (Detail_mouvement) o;
        return Objects.equals(code_produit, other.code_produit) && Objects.equals(lot, other.lot);
    }

    /**
     * Hashes the same two fields that equals compares, so equal lines always share a hash code;
     * Objects.hash accepts null values, so a line with no product or lot hashes without throwing.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code_produit, lot);
    }
}
