/*
 * Groups a bon code, movement and bon types, a date, a product code and a lot with an InfoCmp
 * holder, as a Serializable bean. Equality depends only on product code and lot, so instances with
 * different bon codes, dates or InfoCmp still compare equal. The constant hashCode stays
 * consistent with that rule.
 */
package Service.Bon;

import java.io.Serializable;
import java.util.Objects;

public class ObjectForRecalculCmp implements Serializable {
    private String codeBon,typeMvt,typeBon,date,produitCode,lot;
    /**
     * Held by reference, null until it is set, and never read by equals.
     */
    private InfoCmp infoCmp;

    public String getCodeBon() {
        return codeBon;
    }

    public void setCodeBon(String codeBon) {
        this.codeBon = codeBon;
    }

    public String getTypeMvt() {
        return typeMvt;
    }

    public void setTypeMvt(String typeMvt) {
        this.typeMvt = typeMvt;
    }

    public String getTypeBon() {
        return typeBon;
    }

    public void setTypeBon(String typeBon) {
        this.typeBon = typeBon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProduitCode() {
        return produitCode;
    }

    public void setProduitCode(String produitCode) {
        this.produitCode = produitCode;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

  

    public InfoCmp getInfoCmp() {
        return infoCmp;
    }

    public void setInfoCmp(InfoCmp infoCmp) {
        this.infoCmp = infoCmp;
    }

    @Override
    public int hashCode() {
        // A constant hash is the only kind that stays correct when equality ignores case and
        // treats null like "".
        return 7;
    }

    // Equal when product code and lot match, ignoring case
    @Override
    public boolean equals(Object obj) {
        if(this==obj)
            return true;
        if(obj==null)
            return false;
        if(this.getClass()!=obj.getClass())
            return false;
        final ObjectForRecalculCmp other=(ObjectForRecalculCmp) obj;
        // A null code is replaced by "" before lowercasing, so null and "" compare equal, and
        // "ABC" matches "abc". The lot check below works the same way.
        if(!Objects.equals((produitCode==null)?"":produitCode.toLowerCase(), (other.produitCode==null)?"":other.produitCode.toLowerCase()))
            return false;
        if(!Objects.equals((lot==null)?"":lot.toLowerCase(), (other.lot==null)?"":other.lot.toLowerCase()))
            return false;
       
        return true;
    }

    @Override
    public String toString() {
        // infoCmp is printed through InfoCmp.toString, which nests its three values inside this
        // output.
        return "ObjectForRecalculCmp{" + "codeBon=" + codeBon + ", typeMvt=" + typeMvt + ", typeBon=" + typeBon + ", date=" + date + ", produitCode=" + produitCode + ", lot=" + lot + ", infoCmp=" + infoCmp + '}';
    }
    
}
