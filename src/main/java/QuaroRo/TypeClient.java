/*
 * Serializable link from a codeClient to a Type that holds both a codeType String and a Type
 * object, each set through its own accessor.
 */
package QuaroRo;

import java.io.Serializable;

public class TypeClient implements Serializable {

    private String codeClient;
    /**
     * codeType here and type.getCodeType() are set separately, and nothing keeps them equal.
     */
    private String codeType;
    private Type type;

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
