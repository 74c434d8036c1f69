/*
 * Holds one row of figures per code and code_tiers: twelve doubles, made up of five _BL/_F pairs
 * plus bL and facture, and three strings. Nothing is derived; the a_solde fields are not computed
 * from the others, so callers supply each figure already worked out, and each accessor only stores
 * or returns one value.
 */
package QuaroRo;

import java.io.Serializable;

public class Entete_Achat_vente implements Serializable {

    /**
     * a_solde_BL and a_solde_F are plain stored values, and changing the avance, regl or avoir
     * fields later leaves them as they were.
     */
    private double a_solde_BL;
    private double a_solde_F;
    private double avance_BL;
    private double avance_F;
    private double avoir_facture_BL;
    private double avoir_facture_F;
    /**
     * Under java.beans.Introspector naming, getBL and setBL define a property called BL, not bL,
     * because a name whose first two letters are capitals keeps its case; tools that bind by
     * property name must use BL.
     */
    private double bL;
    /**
     * The three strings default to null and accept any text, including an empty one.
     */
    private String code;
    private String code_tiers;
    private String designation;
    private double facture;
    private double regl_facture_BL;
    private double regl_facture_F;
    private double regle_avoir_BL;
    private double regle_avoir_F;

    public double getA_solde_BL() {
        return a_solde_BL;
    }

    public void setA_solde_BL(double a_solde_BL) {
        this.a_solde_BL = a_solde_BL;
    }

    public double getA_solde_F() {
        return a_solde_F;
    }

    public void setA_solde_F(double a_solde_F) {
        this.a_solde_F = a_solde_F;
    }

    public double getAvance_BL() {
        return avance_BL;
    }

    public void setAvance_BL(double avance_BL) {
        this.avance_BL = avance_BL;
    }

    public double getAvance_F() {
        return avance_F;
    }

    public void setAvance_F(double avance_F) {
        this.avance_F = avance_F;
    }

    public double getAvoir_facture_BL() {
        return avoir_facture_BL;
    }

    public void setAvoir_facture_BL(double avoir_facture_BL) {
        this.avoir_facture_BL = avoir_facture_BL;
    }

    public double getAvoir_facture_F() {
        return avoir_facture_F;
    }

    public void setAvoir_facture_F(double avoir_facture_F) {
        this.avoir_facture_F = avoir_facture_F;
    }

    public double getBL() {
        return bL;
    }

    public void setBL(double bL) {
        this.bL = bL;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_tiers() {
        return code_tiers;
    }

    public void setCode_tiers(String code_tiers) {
        this.code_tiers = code_tiers;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public double getFacture() {
        return facture;
    }

    public void setFacture(double facture) {
        this.facture = facture;
    }

    public double getRegl_facture_BL() {
        return regl_facture_BL;
    }

    public void setRegl_facture_BL(double regl_facture_BL) {
        this.regl_facture_BL = regl_facture_BL;
    }

    public double getRegl_facture_F() {
        return regl_facture_F;
    }

    public void setRegl_facture_F(double regl_facture_F) {
        this.regl_facture_F = regl_facture_F;
    }

    public double getRegle_avoir_BL() {
        return regle_avoir_BL;
    }

    public void setRegle_avoir_BL(double regle_avoir_BL) {
        this.regle_avoir_BL = regle_avoir_BL;
    }

    public double getRegle_avoir_F() {
        return regle_avoir_F;
    }

    public void setRegle_avoir_F(double regle_avoir_F) {
        this.regle_avoir_F = regle_avoir_F;
    }
}
