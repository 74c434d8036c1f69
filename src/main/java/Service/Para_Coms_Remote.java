/*
 * Settings-file operations over Java RMI that work on file paths rather than on a machine and a
 * database. The tests write an Objet_Parametrage with Enregistrer, get 1 back, and read it again
 * with Read_File_Para at the same path.
 */
package Service;

import QuaroRo.Objet_Parametrage;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import org.jdom2.JDOMException;

public interface Para_Coms_Remote extends Remote {

    boolean get_Fich_XML(String path) throws RemoteException;

    int Create_File_Para(String Path, String Path_before, String year) throws RemoteException;

    int Enregistrer(Objet_Parametrage setting, String Path) throws RemoteException;

    int Create_File_Para(String Path) throws RemoteException;

    Objet_Parametrage Read_File_Para(String Path) throws RemoteException;

    int Change_File_Para(String Path, Objet_Parametrage PARA) throws RemoteException;

    /**
     * Declares JDOMException and IOException instead of RemoteException. Because RemoteException
     * extends IOException, the method still satisfies the remote-interface rule.
     */
    void set_Qte_Null(boolean Qte_Null, String path) throws JDOMException, IOException;

    boolean Exist(String path) throws RemoteException;

    void set_para_Situation_filtre_date_Bon_Reg(boolean Bon_reg, String path) throws JDOMException, IOException;
}
