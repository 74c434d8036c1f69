package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class EnteteMvtsFiltreFamilleSousFamille implements Serializable {

    private Famille famille;
    private List<Detail_mouvement> listDetail;
    private Famille sousFamille;

    public void setFamille(Famille famille) {
        this.famille = famille;
    }

    public void setListDetail(List<Detail_mouvement> listDetail) {
        this.listDetail = listDetail;
    }

    public void setSousFamille(Famille sousFamille) {
        this.sousFamille = sousFamille;
    }
}
