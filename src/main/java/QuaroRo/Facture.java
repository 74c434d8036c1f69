/*
 * Pairs one Entete_Mouvement header with a list of Detail_mouvement lines; the setter stores the
 * caller's list reference and the getter hands back that same object, so changes made on either
 * side show up on the other.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class Facture implements Serializable {

    private Entete_Mouvement entet;
    private List<Detail_mouvement> lisDetail;

    public Entete_Mouvement getEntet() {
        return entet;
    }

    public void setEntet(Entete_Mouvement entet) {
        this.entet = entet;
    }

    public List<Detail_mouvement> getLisDetail() {
        return lisDetail;
    }

    public void setLisDetail(List<Detail_mouvement> lisDetail) {
        this.lisDetail = lisDetail;
    }
}
