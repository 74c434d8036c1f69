/*
 * Serializable bean holding two Strings, objet and obser, with plain accessors; both stay null
 * until set and nothing validates them.
 */
package QuaroRo;

import java.io.Serializable;

public class Entete_Observation implements Serializable {

    private String objet;
    private String obser;

    public String getObjet() {
        return objet;
    }

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public String getObser() {
        return obser;
    }

    public void setObser(String obser) {
        this.obser = obser;
    }
}
