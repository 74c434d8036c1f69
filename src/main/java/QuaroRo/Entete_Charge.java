/*
 * Holds one header record: identifying strings, a Detail_Charge list, an amount and a Reglement
 * reference. The class only stores and returns these and never walks the list or reads the
 * Reglement.
 */
package QuaroRo;

import java.io.Serializable;
import java.util.List;

public class Entete_Charge implements Serializable {

    private String code;
    private String code_FC;
    private String date;
    private String lib_Code_FC;
    /**
     * The getter hands back the same list instance that was set, so edits made through it change
     * this object's content; null until set.
     */
    private List<Detail_Charge> list_detail;
    /**
     * mont is not summed from list_detail, so adding lines to the list leaves it as last set.
     */
    private double mont;
    /**
     * Serializing this object writes reg too, so a non-null Reglement must be serializable.
     */
    private Reglement reg;
    private String type_bon;
    private String type_mvt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_FC() {
        return code_FC;
    }

    public void setCode_FC(String code_FC) {
        this.code_FC = code_FC;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLib_Code_FC() {
        return lib_Code_FC;
    }

    public void setLib_Code_FC(String lib_Code_FC) {
        this.lib_Code_FC = lib_Code_FC;
    }

    public List<Detail_Charge> getList_detail() {
        return list_detail;
    }

    public void setList_detail(List<Detail_Charge> list_detail) {
        this.list_detail = list_detail;
    }

    public double getMont() {
        return mont;
    }

    public void setMont(double mont) {
        this.mont = mont;
    }

    public Reglement getReg() {
        return reg;
    }

    public void setReg(Reglement reg) {
        this.reg = reg;
    }

    public String getType_bon() {
        return type_bon;
    }

    public void setType_bon(String type_bon) {
        this.type_bon = type_bon;
    }

    public String getType_mvt() {
        return type_mvt;
    }

    public void setType_mvt(String type_mvt) {
        this.type_mvt = type_mvt;
    }
}
