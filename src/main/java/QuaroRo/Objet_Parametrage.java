/*
 * Groups three parts, a Partie_Info_General, a Partie_parametrage and a Partie_Report, into one
 * serializable object. Setters store the given references and getters return those same objects,
 * so a part stays null until set and serializing this object writes all three parts with it.
 */
package QuaroRo;

import java.io.Serializable;

public class Objet_Parametrage implements Serializable {

    private Partie_Info_General info_General;
    private Partie_parametrage parametrage;
    private Partie_Report report;

    public Partie_Info_General getInfo_General() {
        return info_General;
    }

    public void setInfo_General(Partie_Info_General info_General) {
        this.info_General = info_General;
    }

    public Partie_parametrage getParametrage() {
        return parametrage;
    }

    public void setParametrage(Partie_parametrage parametrage) {
        this.parametrage = parametrage;
    }

    public Partie_Report getReport() {
        return report;
    }

    public void setReport(Partie_Report report) {
        this.report = report;
    }
}
