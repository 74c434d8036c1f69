/*
 * Carries one movement detail as mutable fields: movement and product codes, type codes, date,
 * quantite, lot, prix, cmp, valeur, stock, an entry number and a reference type. Every field
 * starts at "", 0 or false, so getters return null only if a setter was handed null. Equality
 * looks at the product code and lot alone, ignoring case, so collections treat any two details
 * with the same product and lot as the same element.
 */
package QuaroRo;

import Outils.Format;

import java.io.Serializable;
import java.util.Objects;

public class DetailMouvement implements Serializable {

    //codeMvt 

    private String codeMvt = "";
    //codeProduit
    private String codeProduit = "";
    //typeM
    private String typeM = "";    
    //typeB
    private String typeB = "";   
    //date
    private String date = "";  
    
    private double quantite = 0;
    private String lot = "";
    private double prix = 0;
    private double cmp = 0;
    private double valeur = 0;
    private double stock = 0;
    /**
     * Starts at 0; only setNumEntree changes it.
     */
    private int numEntree = 0;
    private String typeMvtRef = "";

    private String taxeProduit = "";
    private boolean gest = false;

    public DetailMouvement() {
    }

    public String getCodeMvt() {
        return codeMvt;
    }

    public void setCodeMvt(String codeMvt) {
        this.codeMvt = codeMvt;
    }

    public String getCodeProduit() {
        return codeProduit;
    }

    public void setCodeProduit(String codeProduit) {
        this.codeProduit = codeProduit;
    }

    public String getTypeM() {
        return typeM;
    }

    public void setTypeM(String typeM) {
        this.typeM = typeM;
    }

    public String getTypeB() {
        return typeB;
    }

    public void setTypeB(String typeB) {
        this.typeB = typeB;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getQuantite() {
        return quantite;
    }

    public void setQuantite(double quantite) {
        this.quantite = quantite;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public double getCmp() {
        return cmp;
    }

    public void setCmp(double cmp) {
        this.cmp = cmp;
    }

    public double getValeur() {
        return valeur;
    }

    public void setValeur(double valeur) {
        this.valeur = valeur;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public int getNumEntree() {
        return numEntree;
    }

    public void setNumEntree(int numEntree) {
        this.numEntree = numEntree;
    }

    public String getTypeMvtRef() {
        return typeMvtRef;
    }

    public void setTypeMvtRef(String typeMvtRef) {
        this.typeMvtRef = typeMvtRef;
    }

    public String getTaxeProduit() {
        return taxeProduit;
    }

    public void setTaxeProduit(String taxeProduit) {
        this.taxeProduit = taxeProduit;
    }

    public boolean isGest() {
        return gest;
    }

    public void setGest(boolean gest) {
        this.gest = gest;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 3, which stays consistent with equals (equal objects share a
        // hash); hash-based sets and maps therefore place all instances in one bucket and tell
        // them apart with equals.
        int hash = 3;
        
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check, so an instance of a subclass never equals a DetailMouvement, even
        // with the same product and lot.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DetailMouvement other = (DetailMouvement) obj;
        
        // Both product codes go through Format.getString and are lowercased with the default
        // locale before comparison, so "ABC" matches "abc"; quantite, prix, date, codeMvt and the
        // other fields play no part.
        if (!Objects.equals(Format.getString(this.codeProduit).toLowerCase(), Format.getString(other.codeProduit).toLowerCase())) {
            return false;
        }
        // Same rule for lot: product "P1" with lot "L7" equals product "p1" with lot "l7" even
        // when their quantities differ.
        if (!Objects.equals(Format.getString(this.lot).toLowerCase(), Format.getString(other.lot).toLowerCase())) {
            return false;
        }
        return true;
    }


    
}
