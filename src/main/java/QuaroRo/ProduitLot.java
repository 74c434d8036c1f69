/*
 * Serializable key that pairs a product code with a lot. equals and hashCode use the same two
 * fields, so two instances with equal pairs count as one entry in a HashMap or HashSet.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.Objects;

public class ProduitLot implements Serializable {

    private String lot;
    private String produitCode;

    public String getLot() {
        return lot;
    }

    public String getProduitCode() {
        return produitCode;
    }

    public ProduitLot() {
    }

    public ProduitLot(String produitCode, String lot) {
        this.produitCode = produitCode;
        this.lot = lot;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(o instanceof ProduitLot)) {
            return false;
        }
        ProduitLot other = (ProduitLot) o;
        return Objects.equals(produitCode, other.produitCode) && Objects.equals(lot, other.lot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(produitCode, lot);
    }
}
