/*
 * Declares remote operations that create, delete, repair, back up and restore named databases,
 * list them, and run file-system helpers such as recursive copy and symbolic-link creation. None
 * of its methods take a machine argument, unlike the record services beside it; targets are given
 * as database names, paths, scripts or File objects.
 */
package Service;

import QuaroRo.Objet_Parametrage;
import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Base_Donnees_Remote extends Remote {

    String GetName_DB_File(String script) throws java.rmi.RemoteException;

    String Creer_base(String path_bd, String db_name, String path_source) throws java.rmi.RemoteException;

    boolean Supprimer_base(String db_name, String chemin_sauv, String path_source, String path) throws java.rmi.RemoteException;

    boolean Reparer_base(String version, String db_name, Objet_Parametrage obj, String path) throws java.rmi.RemoteException;

    String Sauvegarder_base(String Nom_bd, String Chemin_Sauvgarder, String path_source, String Mode, int nbreFois) throws RemoteException;

    String Restaurer(String path_bd, String bd_name, String path_source, String script) throws RemoteException;

    /**
     * A File sent over RMI carries only its pathname, so the directory is resolved on the file
     * system of the process running the implementation, not the caller's.
     */
    List<String> Afficher_All(File Directory) throws RemoteException;

    List<String> Afficher_base_utilisatuer(List<String> list) throws RemoteException;

    List<String> Afficher_base(String user, List<String> list) throws RemoteException;

    void repertoire_data_files() throws RemoteException;

    void copyFullRecursive(File src, File dest) throws RemoteException;

    void Creation_lien_symbolique(String text, String path) throws RemoteException;

    boolean Tester_Reparer(String db_name) throws RemoteException;

    List<String> Show_Databases() throws RemoteException;

    boolean tester_base() throws RemoteException;

    boolean tester_table() throws RemoteException;

    List<String> showDataBasesPharma() throws java.rmi.RemoteException;
}
