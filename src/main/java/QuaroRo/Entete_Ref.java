/*
 * Serializable bean of reference data: date Strings, the String codes bC and num_ref, and an int
 * ref, each read and written through unchecked accessors.
 */
package QuaroRo;

import java.io.Serializable;

public class Entete_Ref implements Serializable {

    private String bC;
    private String date_BC;
    private String date_echeance;
    private String date_ref;
    private String num_ref;
    /**
     * ref is an int defaulting to 0 and is separate from the String num_ref; no code here links
     * them, and the date Strings are never parsed or ordered against each other.
     */
    private int ref;

    public String getBC() {
        return bC;
    }

    public void setBC(String bC) {
        this.bC = bC;
    }

    public String getDate_BC() {
        return date_BC;
    }

    public void setDate_BC(String date_BC) {
        this.date_BC = date_BC;
    }

    public String getDate_echeance() {
        return date_echeance;
    }

    public void setDate_echeance(String date_echeance) {
        this.date_echeance = date_echeance;
    }

    public String getDate_ref() {
        return date_ref;
    }

    public void setDate_ref(String date_ref) {
        this.date_ref = date_ref;
    }

    public String getNum_ref() {
        return num_ref;
    }

    public void setNum_ref(String num_ref) {
        this.num_ref = num_ref;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }
}
