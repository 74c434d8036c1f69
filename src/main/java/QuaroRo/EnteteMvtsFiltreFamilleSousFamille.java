/*
 * Groups a list of Detail_mouvement entries under two Famille references, held separately as
 * famille and sousFamille.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class EnteteMvtsFiltreFamilleSousFamille implements Serializable {

    private Famille famille;
    /**
     * The getter returns the stored list itself, so changes a caller makes to it show up in this
     * object; it stays null until set.
     */
    private List<Detail_mouvement> listDetail;
    private Famille sousFamille;

    public Famille getFamille() {
        return famille;
    }

    public void setFamille(Famille famille) {
        this.famille = famille;
    }

    public List<Detail_mouvement> getListDetail() {
        return listDetail;
    }

    public void setListDetail(List<Detail_mouvement> listDetail) {
        this.listDetail = listDetail;
    }

    public Famille getSousFamille() {
        return sousFamille;
    }

    public void setSousFamille(Famille sousFamille) {
        this.sousFamille = sousFamille;
    }
}
