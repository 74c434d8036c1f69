/*
 * Groups a list of Comptage entries under a magasin code and label plus a Type, a Code and a type
 * label. The single constructor takes every value at once, and the setters can replace any of them
 * afterward.
 */
package QuaroRo;

import java.util.List;

public class ComptageReport {
String code_Magasin;
String Libelle_Magasin;
String Type;
String Code;
String Libelle_Type;
/**
 * Stored by reference, not copied, so later changes made by the caller show up here, and
 * getListcomptage returns that same list.
 */
List<Comptage> listcomptage;

    public ComptageReport(String code_Magasin, String Libelle_Magasin, String Type, String Code, String Libelle_Type, List<Comptage> listcomptage) {
        this.code_Magasin = code_Magasin;
        this.Libelle_Magasin = Libelle_Magasin;
        this.Type = Type;
        this.Code = Code;
        this.Libelle_Type = Libelle_Type;
        this.listcomptage = listcomptage;
    }

    public String getCode_Magasin() {
        return code_Magasin;
    }

    public void setCode_Magasin(String code_Magasin) {
        this.code_Magasin = code_Magasin;
    }

    public String getLibelle_Magasin() {
        return Libelle_Magasin;
    }

    public void setLibelle_Magasin(String Libelle_Magasin) {
        this.Libelle_Magasin = Libelle_Magasin;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getLibelle_Type() {
        return Libelle_Type;
    }

    public void setLibelle_Type(String Libelle_Type) {
        this.Libelle_Type = Libelle_Type;
    }

    public List<Comptage> getListcomptage() {
        return listcomptage;
    }

    public void setListcomptage(List<Comptage> listcomptage) {
        this.listcomptage = listcomptage;
    }

    @Override
    public String toString() {
        // Prints only Type, Code and the list, whose text comes from the list's own toString and
        // so from each Comptage's toString; the magasin fields and Libelle_Type are left out.
        return "ComptageReport{" + "Type=" + Type + ", Code=" + Code + ", listcomptage=" + listcomptage + '}';
    }

    
}
