/*
 * Serializable holder that carries a list of Detail_Achat_Vente objects and two Entete_Achat_vente
 * objects together. It has only getters and setters and no logic, so all three fields stay null
 * until a caller sets them.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class Achat_Vente implements Serializable {

    private List<Detail_Achat_Vente> l;
    private Entete_Achat_vente obj;
    private Entete_Achat_vente obj_;

    public List<Detail_Achat_Vente> getL() {
        return l;
    }

    public void setL(List<Detail_Achat_Vente> l) {
        this.l = l;
    }

    public Entete_Achat_vente getObj() {
        return obj;
    }

    public void setObj(Entete_Achat_vente obj) {
        this.obj = obj;
    }

    public Entete_Achat_vente getObj_() {
        return obj_;
    }

    public void setObj_(Entete_Achat_vente obj_) {
        this.obj_ = obj_;
    }
}
