/*
 * User and report operations over Java RMI. Unlike the other service interfaces here, none of
 * these methods takes a machine string. Report calls take a database name first, and user calls
 * take only user-name strings or an Utilisateur.
 */
package Service;

import QuaroRo.Special_Report;
import QuaroRo.Utilisateur;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Gestion_User_Coms_Remote extends Remote {

    String Get_Fichier(String db_name,String type_mvt,String type_bon,String nom )throws RemoteException;

    List<Special_Report> Get_Distinct_Nom(String db_name,String type_mvt,String type_bon )throws RemoteException;

    int Insert_Report(String db_name,Special_Report obj )throws RemoteException;

    int Delete_Report(String db_name,Special_Report obj )throws RemoteException;

    List<Special_Report> Get_Reports(String db_name )throws RemoteException;

    List<Utilisateur> Affichage_Utilisateur()throws RemoteException;

    int Update_Utilisateur(Utilisateur A )throws RemoteException;

    List<String> Get_Utilisateur_Acce(String Utilisateur)throws RemoteException;

    Utilisateur Get_Utilisateur(String Utilisateur1 )throws RemoteException;

    /**
     * Two-string overload of Get_Utilisateur; passing the extra mot string selects it.
     */
    Utilisateur Get_Utilisateur(String Utilisateur1 ,String mot)throws RemoteException;

    int Delete_Utilisateur(String user_name )throws RemoteException;

    int Inserer(Utilisateur A )throws RemoteException;

    /**
     * The only call here that takes both a user name and a database name, and it returns nothing.
     */
    void Delete_base(String Utilisateur ,String db_name )throws RemoteException;
}
