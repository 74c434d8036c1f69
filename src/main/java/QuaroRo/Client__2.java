/*
 * Serializable pair of strings, code and raison, with a getter and setter for each and no checks.
 */
package QuaroRo;

import java.io.Serializable;

public class Client__2 implements Serializable {

    private String code;
    private String raison;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }
}
