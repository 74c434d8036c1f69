/*
 * Holds two codes and four dates for one record, all as strings, with getters and setters that
 * store any value, null included.
 */
package QuaroRo;

import java.io.Serializable;

public class Entete_Etat_Importation implements Serializable {

    /**
     * Field and accessor names keep the spelling Imporataion, so a binding by property name must
     * use code_Facture_Imporataion.
     */
    private String code_Facture_Imporataion;
    private String code_commande;
    /**
     * The four date fields are unparsed text, so nothing enforces a format or an order between
     * them; for example date_Livre may be set earlier than date_commande and no error occurs.
     */
    private String date_Embar;
    private String date_Livre;
    private String date_Sous_Douane;
    private String date_commande;

    public String getCode_Facture_Imporataion() {
        return code_Facture_Imporataion;
    }

    public void setCode_Facture_Imporataion(String code_Facture_Imporataion) {
        this.code_Facture_Imporataion = code_Facture_Imporataion;
    }

    public String getCode_commande() {
        return code_commande;
    }

    public void setCode_commande(String code_commande) {
        this.code_commande = code_commande;
    }

    public String getDate_Embar() {
        return date_Embar;
    }

    public void setDate_Embar(String date_Embar) {
        this.date_Embar = date_Embar;
    }

    public String getDate_Livre() {
        return date_Livre;
    }

    public void setDate_Livre(String date_Livre) {
        this.date_Livre = date_Livre;
    }

    public String getDate_Sous_Douane() {
        return date_Sous_Douane;
    }

    public void setDate_Sous_Douane(String date_Sous_Douane) {
        this.date_Sous_Douane = date_Sous_Douane;
    }

    public String getDate_commande() {
        return date_commande;
    }

    public void setDate_commande(String date_commande) {
        this.date_commande = date_commande;
    }
}
