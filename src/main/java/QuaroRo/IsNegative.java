package QuaroRo;

import java.io.Serializable;

/**
 * Serializable bean holding a product code with two stock figures and two boolean flags. The flags
 * are set by callers and never computed from the stock values, so stock can be -5 while isNegative
 * is still false.
 */
public class IsNegative implements Serializable {

    private String code_Produit;
    private boolean isNegative;
    private boolean isNegative_Golobal;
    private double stock;
    private double stock_globle;

    public String getCode_Produit() {
        return code_Produit;
    }

    public void setCode_Produit(String code_Produit) {
        this.code_Produit = code_Produit;
    }

    /**
     * The accessor names isIsNegative and getIsNegative_Golobal differ in form; bean tools still
     * expose both, as isNegative and isNegative_Golobal.
     */
    public boolean isIsNegative() {
        return isNegative;
    }

    public void setIsNegative(boolean isNegative) {
        this.isNegative = isNegative;
    }

    public boolean getIsNegative_Golobal() {
        return isNegative_Golobal;
    }

    public void setIsNegative_Golobal(boolean isNegative_Golobal) {
        this.isNegative_Golobal = isNegative_Golobal;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public double getStock_globle() {
        return stock_globle;
    }

    public void setStock_globle(double stock_globle) {
        this.stock_globle = stock_globle;
    }
}
