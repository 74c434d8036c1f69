/*
 * Keeps two String values in a Serializable object, with a getter and setter each that return and
 * store the reference unchanged; both start null until set.
 */
package QuaroRo;

import java.io.Serializable;

public class Partie_Report implements Serializable {

    private String chemin_Sauvgarde;
    private String chemin_sauvgarde_logo;

    public String getChemin_Sauvgarde() {
        return chemin_Sauvgarde;
    }

    public void setChemin_Sauvgarde(String chemin_Sauvgarde) {
        this.chemin_Sauvgarde = chemin_Sauvgarde;
    }

    public String getChemin_sauvgarde_logo() {
        return chemin_sauvgarde_logo;
    }

    public void setChemin_sauvgarde_logo(String chemin_sauvgarde_logo) {
        this.chemin_sauvgarde_logo = chemin_sauvgarde_logo;
    }
}
