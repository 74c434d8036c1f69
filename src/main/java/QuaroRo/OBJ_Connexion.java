/*
 * Wraps a java.sql.Connection together with a user string. Equality and hashing use only user, so
 * two wrappers with the same user are equal whatever connection they hold, and two with null users
 * are equal too. user has a setter but no getter, so equals and hashCode are its only readers.
 */
package QuaroRo;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Objects;

public class OBJ_Connexion implements Serializable {

    private Connection cnx2;
    private String user;

    public Connection getCnx2() {
        return cnx2;
    }

    public void setCnx2(Connection cnx2) {
        this.cnx2 = cnx2;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OBJ_Connexion)) {
            return false;
        }
        OBJ_Connexion other = (OBJ_Connexion) o;
        return Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user);
    }
}
