/*
 * Carries five parameters (three text values, with the date kept as a String, and two boolean
 * flags) through getters and setters, with no validation or derived state. Unset fields read as
 * null or false.
 */
package QuaroRo;

import java.io.Serializable;

public class ProductionParametre implements Serializable {

    private boolean bonConsommation;
    private String code;
    private String codeMagasin;
    /**
     * Kept as raw text, so no date format is checked here; any string is accepted and never
     * parsed.
     */
    private String date;
    private boolean productionPharmaceutique;

    public boolean isBonConsommation() {
        return bonConsommation;
    }

    public void setBonConsommation(boolean bonConsommation) {
        this.bonConsommation = bonConsommation;
    }

    public String getCode() {
        return code;
    }

    public String getCodeMagasin() {
        return codeMagasin;
    }

    public String getDate() {
        return date;
    }

    public boolean isProductionPharmaceutique() {
        return productionPharmaceutique;
    }

    public void setProductionPharmaceutique(boolean productionPharmaceutique) {
        this.productionPharmaceutique = productionPharmaceutique;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeMagasin(String codeMagasin) {
        this.codeMagasin = codeMagasin;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
