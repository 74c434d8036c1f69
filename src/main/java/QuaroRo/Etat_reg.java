/*
 * Serializable row of client, libelle, code, date, date_Reg, code_piece, mode and type_bon Strings
 * plus tTC and montant_reg doubles, all filled by the ten-argument constructor since the class has
 * getters but no setters.
 */
package QuaroRo;

import java.io.Serializable;

public class Etat_reg implements Serializable {

    private String client;
    private String code;
    private String code_piece;
    private String date;
    private String date_Reg;
    private String libelle;
    private String mode;
    private double montant_reg;
    private double tTC;
    private String type_bon;

    public String getClient() {
        return client;
    }

    public String getCode() {
        return code;
    }

    public String getCode_piece() {
        return code_piece;
    }

    public String getDate() {
        return date;
    }

    public String getDate_Reg() {
        return date_Reg;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getMode() {
        return mode;
    }

    public double getMontant_reg() {
        return montant_reg;
    }

    public double getTTC() {
        return tTC;
    }

    public String getType_bon() {
        return type_bon;
    }

    /**
     * The no-argument constructor leaves every String null and both doubles 0.0, and no setter
     * exists to change them afterwards.
     */
    public Etat_reg() {
    }

    /**
     * Parameter order differs from field declaration order, and eight parameters are Strings, so
     * swapping two String arguments such as code and code_piece compiles without error.
     */
    public Etat_reg(String client, String libelle, String code, String date, double tTC, String date_Reg, String code_piece, String mode, double montant_reg, String type_bon) {
        this.client = client;
        this.libelle = libelle;
        this.code = code;
        this.date = date;
        this.tTC = tTC;
        this.date_Reg = date_Reg;
        this.code_piece = code_piece;
        this.mode = mode;
        this.montant_reg = montant_reg;
        this.type_bon = type_bon;
    }
}
