/*
 * Serializable bean holding an auto flag, two int counters last_M and n_c, a prefix, a sufix and
 * two type strings. No method here builds a number from these or advances a counter; callers read
 * and write each value through its getter and setter.
 */
package QuaroRo;

import java.io.Serializable;

public class Numerotation implements Serializable {

    private boolean auto;
    /**
     * Both counters are ints that default to 0 and are never incremented here.
     */
    private int last_M;
    private int n_c;
    private String prefix;
    private String sufix;
    private String type_B;
    private String type_M;

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public int getLast_M() {
        return last_M;
    }

    public void setLast_M(int last_M) {
        this.last_M = last_M;
    }

    public int getN_c() {
        return n_c;
    }

    public void setN_c(int n_c) {
        this.n_c = n_c;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSufix() {
        return sufix;
    }

    public void setSufix(String sufix) {
        this.sufix = sufix;
    }

    public String getType_B() {
        return type_B;
    }

    public void setType_B(String type_B) {
        this.type_B = type_B;
    }

    public String getType_M() {
        return type_M;
    }

    public void setType_M(String type_M) {
        this.type_M = type_M;
    }
}
