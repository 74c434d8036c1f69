/*
 * Serializable bean holding three parallel slots of the same nine fields, told apart by the suffix
 * 1, 2 or 3: code, compte, famille, lib, maga, n, prix, ref and unite_m. Each of the 27 fields has
 * its own getter and setter, and there is no index-based access, so filling slot 2 means calling
 * the nine setters ending in 2. The slots are independent; nothing copies or checks values across
 * them.
 */
package QuaroRo;

import java.io.Serializable;

public class Papillon_obj implements Serializable {

    /**
     * Strings of an unset slot read back as null; for example, after filling only slot 1, getCode2
     * and getLib3 return null.
     */
    private String code1;
    private String code2;
    private String code3;
    private String compte1;
    private String compte2;
    private String compte3;
    private String famille1;
    private String famille2;
    private String famille3;
    private String lib1;
    private String lib2;
    private String lib3;
    private String maga1;
    private String maga2;
    private String maga3;
    /**
     * n1 to n3 are ints and prix1 to prix3 are doubles, so an unused slot reads 0 and 0.0 rather
     * than null; callers can't tell an empty slot from a zero value by these fields alone.
     */
    private int n1;
    private int n2;
    private int n3;
    private double prix1;
    private double prix2;
    private double prix3;
    private String ref1;
    private String ref2;
    private String ref3;
    private String unite_m1;
    private String unite_m2;
    private String unite_m3;

    /**
     * Getters and setters follow the same slot order, 1 then 2 then 3, for each group; adding a
     * fourth slot means new fields and accessors for every group.
     */
    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode3() {
        return code3;
    }

    public void setCode3(String code3) {
        this.code3 = code3;
    }

    public String getCompte1() {
        return compte1;
    }

    public void setCompte1(String compte1) {
        this.compte1 = compte1;
    }

    public String getCompte2() {
        return compte2;
    }

    public void setCompte2(String compte2) {
        this.compte2 = compte2;
    }

    public String getCompte3() {
        return compte3;
    }

    public void setCompte3(String compte3) {
        this.compte3 = compte3;
    }

    public String getFamille1() {
        return famille1;
    }

    public void setFamille1(String famille1) {
        this.famille1 = famille1;
    }

    public String getFamille2() {
        return famille2;
    }

    public void setFamille2(String famille2) {
        this.famille2 = famille2;
    }

    public String getFamille3() {
        return famille3;
    }

    public void setFamille3(String famille3) {
        this.famille3 = famille3;
    }

    public String getLib1() {
        return lib1;
    }

    public void setLib1(String lib1) {
        this.lib1 = lib1;
    }

    public String getLib2() {
        return lib2;
    }

    public void setLib2(String lib2) {
        this.lib2 = lib2;
    }

    public String getLib3() {
        return lib3;
    }

    public void setLib3(String lib3) {
        this.lib3 = lib3;
    }

    public String getMaga1() {
        return maga1;
    }

    public void setMaga1(String maga1) {
        this.maga1 = maga1;
    }

    public String getMaga2() {
        return maga2;
    }

    public void setMaga2(String maga2) {
        this.maga2 = maga2;
    }

    public String getMaga3() {
        return maga3;
    }

    public void setMaga3(String maga3) {
        this.maga3 = maga3;
    }

    public int getN1() {
        return n1;
    }

    public void setN1(int n1) {
        this.n1 = n1;
    }

    public int getN2() {
        return n2;
    }

    public void setN2(int n2) {
        this.n2 = n2;
    }

    public int getN3() {
        return n3;
    }

    public void setN3(int n3) {
        this.n3 = n3;
    }

    public double getPrix1() {
        return prix1;
    }

    public void setPrix1(double prix1) {
        this.prix1 = prix1;
    }

    public double getPrix2() {
        return prix2;
    }

    public void setPrix2(double prix2) {
        this.prix2 = prix2;
    }

    public double getPrix3() {
        return prix3;
    }

    public void setPrix3(double prix3) {
        this.prix3 = prix3;
    }

    public String getRef1() {
        return ref1;
    }

    public void setRef1(String ref1) {
        this.ref1 = ref1;
    }

    public String getRef2() {
        return ref2;
    }

    public void setRef2(String ref2) {
        this.ref2 = ref2;
    }

    public String getRef3() {
        return ref3;
    }

    public void setRef3(String ref3) {
        this.ref3 = ref3;
    }

    /**
     * The unite_m group closes the three slots; like the others it is stored as given, with no
     * check against the matching prix or n value.
     */
    public String getUnite_m1() {
        return unite_m1;
    }

    public void setUnite_m1(String unite_m1) {
        this.unite_m1 = unite_m1;
    }

    public String getUnite_m2() {
        return unite_m2;
    }

    public void setUnite_m2(String unite_m2) {
        this.unite_m2 = unite_m2;
    }

    public String getUnite_m3() {
        return unite_m3;
    }

    public void setUnite_m3(String unite_m3) {
        this.unite_m3 = unite_m3;
    }
}
