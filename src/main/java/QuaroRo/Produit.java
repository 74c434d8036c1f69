/*
 * Holds a large set of values in 83 private fields, each read and written by its own getter and
 * setter, with no computation, validation or cross-field rule between them. The prix, p, marge,
 * taxe and quantity fields are independent numbers, so any relation among them is kept only by the
 * code that fills the object. Two Famille references and a list of Charge_Obj are held by
 * reference, not copied. Default Java serialization writes every field, so writing an instance
 * fails with NotSerializableException if a referenced Famille, the list or a Charge_Obj in it
 * cannot be serialized.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class Produit implements Serializable {

    private double alert;
    /**
     * An int, so setAncienne_annee accepts whole numbers only; unset it reads 0, which a caller
     * cannot tell apart from an explicitly stored zero.
     */
    private int ancienne_annee;
    /**
     * Same int rules as ancienne_annee; no method compares the two years or keeps one before the
     * other.
     */
    private int annee_edition;
    /**
     * Stored apart from prix_achat and every other price field; no setter in this class
     * recalculates cmp when those change, so it keeps its last set value.
     */
    private double cmp;
    /**
     * Produit declares no equals or hashCode, so two instances with the same code remain distinct
     * objects in sets and map keys, compared by identity.
     */
    private String code;
    /**
     * code1 and code2 are separate strings beside code; setting any one of the three leaves the
     * other two unchanged, and each is null until set.
     */
    private String code1;
    private String code2;
    private String code_Cond;
    private String code_F;
    private String code_Model;
    private String code_SousF;
    private String code_unite;
    /**
     * codec3, codec38, codec6 and codec7 are four unrelated strings; their numeric suffixes imply
     * no order or link that this class enforces.
     */
    private String codec3;
    private String codec38;
    private String codec6;
    private String codec7;
    /**
     * An int rather than a boolean, so setComposant accepts any whole number, not just 0 and 1.
     */
    private int composant;
    /**
     * Held as given: no method here assembles it from other fields, so it does not follow later
     * changes to them.
     */
    private String concate;
    /**
     * JavaBeans introspection reads getDD and setDD as the property DD, since the first two
     * letters after get are upper case, so binding by property name must use DD, not dD.
     */
    private double dD;
    private String datePromoMin;
    /**
     * Both promo dates are plain text, never parsed here; any string is accepted and no order
     * between datePromoMin and date_promo is checked.
     */
    private String date_promo;
    private String des;
    private String description_AR;
    private String emplacement;
    /**
     * An int holding whole numbers only; it reads 0 until setFacteur is called.
     */
    private int facteur;
    private Famille family;
    private boolean gest;
    /**
     * A long that stays 0 until setId runs; nothing in this class generates it or checks it for
     * uniqueness.
     */
    private long id;
    private String label1;
    private String label2;
    private String lib_Unite;
    private String libelle;
    private String libelle_AR;
    private List<Charge_Obj> listCharge;
    private boolean lot;
    private double marge1;
    private double marge2;
    private double marge3;
    private double marge4;
    private double marge5;
    private double marge_1;
    private double marge_2;
    private double marge_3;
    private String nature_prod;
    private int nbre;
    private double p1;
    private double p2;
    private double p3;
    private double p4;
    private double p5;
    private boolean perissable;
    /**
     * poid and volume are raw doubles with no unit or range check, so negative, infinite or NaN
     * values are stored as given.
     */
    private double poid;
    private double pp;
    private double prix;
    /**
     * The five prix…ParColis values are kept apart from quantite_colis and the p fields; none is
     * recomputed when either of those changes.
     */
    private double prix1ParColis;
    private double prix2ParColis;
    private double prix3ParColis;
    private double prix4ParColis;
    private double prix5ParColis;
    private double prix_achat;
    private double prix_grossite;
    private double prix_phar;
    private double prix_ppa;
    private double prix_shp;
    private double prixinvent;
    /**
     * produitNonVendable and produit_bloque are separate flags with no rule between them: both may
     * be true at once, and both read false until set.
     */
    private boolean produitNonVendable;
    private boolean produit_bloque;
    private double qinvent;
    private double qte;
    /**
     * qteMin, qteP, qte, stock and alert are never compared in this class, so changing any of them
     * triggers no check or update of the others.
     */
    private double qteMin;
    private double qteP;
    private double quantite_colis;
    private String ref;
    private Famille sousFamille;
    private double stock;
    private String sub;
    /**
     * A flag stored apart from taxe_prix1 and taxe_prix2: clearing it does not zero them and
     * setting it does not fill them.
     */
    private boolean taxe_1;
    private double taxe_prix1;
    private double taxe_prix2;
    /**
     * An int, so a fractional value cannot be held; 0 is both the unset value and a value a caller
     * may store.
     */
    private int tva;
    private String type;
    private double uG;
    private double volume;

    public double getAlert() {
        return alert;
    }

    public void setAlert(double alert) {
        this.alert = alert;
    }

    public int getAncienne_annee() {
        return ancienne_annee;
    }

    public void setAncienne_annee(int ancienne_annee) {
        this.ancienne_annee = ancienne_annee;
    }

    public int getAnnee_edition() {
        return annee_edition;
    }

    public void setAnnee_edition(int annee_edition) {
        this.annee_edition = annee_edition;
    }

    public double getCmp() {
        return cmp;
    }

    public void setCmp(double cmp) {
        this.cmp = cmp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode_Cond() {
        return code_Cond;
    }

    public void setCode_Cond(String code_Cond) {
        this.code_Cond = code_Cond;
    }

    public String getCode_F() {
        return code_F;
    }

    public void setCode_F(String code_F) {
        this.code_F = code_F;
    }

    public String getCode_Model() {
        return code_Model;
    }

    public void setCode_Model(String code_Model) {
        this.code_Model = code_Model;
    }

    public String getCode_SousF() {
        return code_SousF;
    }

    public void setCode_SousF(String code_SousF) {
        this.code_SousF = code_SousF;
    }

    public String getCode_unite() {
        return code_unite;
    }

    public void setCode_unite(String code_unite) {
        this.code_unite = code_unite;
    }

    public String getCodec3() {
        return codec3;
    }

    public void setCodec3(String codec3) {
        this.codec3 = codec3;
    }

    public String getCodec38() {
        return codec38;
    }

    public void setCodec38(String codec38) {
        this.codec38 = codec38;
    }

    public String getCodec6() {
        return codec6;
    }

    public void setCodec6(String codec6) {
        this.codec6 = codec6;
    }

    public String getCodec7() {
        return codec7;
    }

    public void setCodec7(String codec7) {
        this.codec7 = codec7;
    }

    public int getComposant() {
        return composant;
    }

    public void setComposant(int composant) {
        this.composant = composant;
    }

    public String getConcate() {
        return concate;
    }

    public void setConcate(String concate) {
        this.concate = concate;
    }

    public double getDD() {
        return dD;
    }

    public void setDD(double dD) {
        this.dD = dD;
    }

    public String getDatePromoMin() {
        return datePromoMin;
    }

    public void setDatePromoMin(String datePromoMin) {
        this.datePromoMin = datePromoMin;
    }

    public String getDate_promo() {
        return date_promo;
    }

    public void setDate_promo(String date_promo) {
        this.date_promo = date_promo;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDescription_AR() {
        return description_AR;
    }

    public void setDescription_AR(String description_AR) {
        this.description_AR = description_AR;
    }

    public String getEmplacement() {
        return emplacement;
    }

    public void setEmplacement(String emplacement) {
        this.emplacement = emplacement;
    }

    public int getFacteur() {
        return facteur;
    }

    public void setFacteur(int facteur) {
        this.facteur = facteur;
    }

    public Famille getFamily() {
        return family;
    }

    /**
     * Stores the caller's Famille object itself; later changes made to that object are seen
     * through getFamily as well.
     */
    public void setFamily(Famille family) {
        this.family = family;
    }

    public boolean isGest() {
        return gest;
    }

    public void setGest(boolean gest) {
        this.gest = gest;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLib_Unite() {
        return lib_Unite;
    }

    public void setLib_Unite(String lib_Unite) {
        this.lib_Unite = lib_Unite;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getLibelle_AR() {
        return libelle_AR;
    }

    public void setLibelle_AR(String libelle_AR) {
        this.libelle_AR = libelle_AR;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through the result changes
     * this object's list; it returns null until setListCharge is called.
     */
    public List<Charge_Obj> getListCharge() {
        return listCharge;
    }

    /**
     * Keeps the caller's list, not a copy, so the caller and this object share one list after the
     * call.
     */
    public void setListCharge(List<Charge_Obj> listCharge) {
        this.listCharge = listCharge;
    }

    public boolean isLot() {
        return lot;
    }

    public void setLot(boolean lot) {
        this.lot = lot;
    }

    public double getMarge1() {
        return marge1;
    }

    /**
     * marge1 to marge5 and marge_1 to marge_3 are eight separate doubles whose names differ by one
     * underscore; no method ties marge_1 to marge1 or any other pair together, so calling the
     * wrong setter updates only the other field.
     */
    public void setMarge1(double marge1) {
        this.marge1 = marge1;
    }

    public double getMarge2() {
        return marge2;
    }

    public void setMarge2(double marge2) {
        this.marge2 = marge2;
    }

    public double getMarge3() {
        return marge3;
    }

    public void setMarge3(double marge3) {
        this.marge3 = marge3;
    }

    public double getMarge4() {
        return marge4;
    }

    public void setMarge4(double marge4) {
        this.marge4 = marge4;
    }

    public double getMarge5() {
        return marge5;
    }

    public void setMarge5(double marge5) {
        this.marge5 = marge5;
    }

    public double getMarge_1() {
        return marge_1;
    }

    public void setMarge_1(double marge_1) {
        this.marge_1 = marge_1;
    }

    public double getMarge_2() {
        return marge_2;
    }

    public void setMarge_2(double marge_2) {
        this.marge_2 = marge_2;
    }

    public double getMarge_3() {
        return marge_3;
    }

    public void setMarge_3(double marge_3) {
        this.marge_3 = marge_3;
    }

    public String getNature_prod() {
        return nature_prod;
    }

    public void setNature_prod(String nature_prod) {
        this.nature_prod = nature_prod;
    }

    public int getNbre() {
        return nbre;
    }

    public void setNbre(int nbre) {
        this.nbre = nbre;
    }

    public double getP1() {
        return p1;
    }

    /**
     * p1 to p5 are independent of the prix and marge fields; each setter changes only its own
     * value.
     */
    public void setP1(double p1) {
        this.p1 = p1;
    }

    public double getP2() {
        return p2;
    }

    public void setP2(double p2) {
        this.p2 = p2;
    }

    public double getP3() {
        return p3;
    }

    public void setP3(double p3) {
        this.p3 = p3;
    }

    public double getP4() {
        return p4;
    }

    public void setP4(double p4) {
        this.p4 = p4;
    }

    public double getP5() {
        return p5;
    }

    public void setP5(double p5) {
        this.p5 = p5;
    }

    public boolean isPerissable() {
        return perissable;
    }

    public void setPerissable(boolean perissable) {
        this.perissable = perissable;
    }

    public double getPoid() {
        return poid;
    }

    public void setPoid(double poid) {
        this.poid = poid;
    }

    public double getPp() {
        return pp;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getPrix1ParColis() {
        return prix1ParColis;
    }

    public void setPrix1ParColis(double prix1ParColis) {
        this.prix1ParColis = prix1ParColis;
    }

    public double getPrix2ParColis() {
        return prix2ParColis;
    }

    public void setPrix2ParColis(double prix2ParColis) {
        this.prix2ParColis = prix2ParColis;
    }

    public double getPrix3ParColis() {
        return prix3ParColis;
    }

    public void setPrix3ParColis(double prix3ParColis) {
        this.prix3ParColis = prix3ParColis;
    }

    public double getPrix4ParColis() {
        return prix4ParColis;
    }

    public void setPrix4ParColis(double prix4ParColis) {
        this.prix4ParColis = prix4ParColis;
    }

    public double getPrix5ParColis() {
        return prix5ParColis;
    }

    public void setPrix5ParColis(double prix5ParColis) {
        this.prix5ParColis = prix5ParColis;
    }

    public double getPrix_achat() {
        return prix_achat;
    }

    public void setPrix_achat(double prix_achat) {
        this.prix_achat = prix_achat;
    }

    public double getPrix_grossite() {
        return prix_grossite;
    }

    public void setPrix_grossite(double prix_grossite) {
        this.prix_grossite = prix_grossite;
    }

    public double getPrix_phar() {
        return prix_phar;
    }

    public void setPrix_phar(double prix_phar) {
        this.prix_phar = prix_phar;
    }

    public double getPrix_ppa() {
        return prix_ppa;
    }

    public void setPrix_ppa(double prix_ppa) {
        this.prix_ppa = prix_ppa;
    }

    public double getPrix_shp() {
        return prix_shp;
    }

    public void setPrix_shp(double prix_shp) {
        this.prix_shp = prix_shp;
    }

    public double getPrixinvent() {
        return prixinvent;
    }

    public void setPrixinvent(double prixinvent) {
        this.prixinvent = prixinvent;
    }

    public boolean isProduitNonVendable() {
        return produitNonVendable;
    }

    public void setProduitNonVendable(boolean produitNonVendable) {
        this.produitNonVendable = produitNonVendable;
    }

    public boolean isProduit_bloque() {
        return produit_bloque;
    }

    public void setProduit_bloque(boolean produit_bloque) {
        this.produit_bloque = produit_bloque;
    }

    public double getQinvent() {
        return qinvent;
    }

    public void setQinvent(double qinvent) {
        this.qinvent = qinvent;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }

    public double getQteMin() {
        return qteMin;
    }

    public void setQteMin(double qteMin) {
        this.qteMin = qteMin;
    }

    public double getQteP() {
        return qteP;
    }

    public void setQteP(double qteP) {
        this.qteP = qteP;
    }

    public double getQuantite_colis() {
        return quantite_colis;
    }

    public void setQuantite_colis(double quantite_colis) {
        this.quantite_colis = quantite_colis;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public Famille getSousFamille() {
        return sousFamille;
    }

    /**
     * Takes the same Famille type as setFamily and checks no relation between the two references;
     * both may even point to one object.
     */
    public void setSousFamille(Famille sousFamille) {
        this.sousFamille = sousFamille;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public boolean isTaxe_1() {
        return taxe_1;
    }

    public void setTaxe_1(boolean taxe_1) {
        this.taxe_1 = taxe_1;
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

    public int getTva() {
        return tva;
    }

    public void setTva(int tva) {
        this.tva = tva;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Introspection names this property UG, not uG, because getUG has two upper-case letters after
     * get; name-based binding must use UG.
     */
    public double getUG() {
        return uG;
    }

    public void setUG(double uG) {
        this.uG = uG;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Stores the value unchanged, with no rounding, unit conversion or sign check.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }
}
