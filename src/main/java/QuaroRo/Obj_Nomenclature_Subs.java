/*
 * Serializable bean holding a code, the code_mere and code_fils pair and a double qte, with one
 * getter and setter per field. It holds no Obj_Nomenclature reference, only the code strings.
 */
package QuaroRo;

import java.io.Serializable;

public class Obj_Nomenclature_Subs implements Serializable {

    private String code;
    private String code_fils;
    private String code_mere;
    private double qte;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_fils() {
        return code_fils;
    }

    public void setCode_fils(String code_fils) {
        this.code_fils = code_fils;
    }

    public String getCode_mere() {
        return code_mere;
    }

    public void setCode_mere(String code_mere) {
        this.code_mere = code_mere;
    }

    public double getQte() {
        return qte;
    }

    public void setQte(double qte) {
        this.qte = qte;
    }
}
