/*
 * Declares the RMI contract for account records (returned as Famille) and for assigning an account
 * to clients or articles, each call naming a machine and a database. Every method declares
 * RemoteException as java.rmi.Remote requires.
 */
package Service;

import QuaroRo.Famille;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface  Compte_Remote extends Remote {


   
  List<Famille> Get_List_Compte(String machine,String Nom_Base,String Comptegene) throws RemoteException;
  
  List<Famille> get_Compte(String machine,String Nom_Base) throws RemoteException;
  
  List<Produit> get_produit_Compte(String machine,String Nom_Base) throws RemoteException;
	
  
  /**
   * Overloads the two-argument get_Compte by adding an account argument and returns one Famille
   * instead of a list.
   */
  Famille get_Compte(String machine,String Nom_Base,String CompteGeneral)throws RemoteException;

  int  Ajouter(String machine,String Code,String Compte,String Nom_Base)throws RemoteException  ;
 
  int  Supprimer(String machine,String Code,String Nom_Base)throws RemoteException ;

  
  int Affecter_Compte3(String machine,String Code_Client,String CompteGeneral,String Nom_Base)throws RemoteException ;
  
  int Affecter_Compte38(String machine,String Code_Client,String CompteGeneral,String Nom_Base)throws RemoteException ; 
  
  int Affecter_Compte6(String machine,String Code_Article,String CompteGeneral,String Nom_Base)throws RemoteException ;
  
  int Affecter_Compte7(String machine,String Code_Article,String CompteGeneral,String Nom_Base)throws RemoteException ;
  
  
  /**
   * The List overloads share names with the single-code versions above. Java picks the overload
   * from the argument's declared type.
   */
  int Affecter_Compte3(String machine,List<String>Code_Client,String CompteGeneral,String Nom_Base)throws RemoteException ;
  
  int Affecter_Compte38(String machine,List<String>Code_Client,String CompteGeneral,String Nom_Base)throws RemoteException ;
 
  int Affecter_Compte6(String machine,List<String>Code_Article,String CompteGeneral,String Nom_Base)throws RemoteException ;
	
  int Affecter_Compte7(String machine,List<String>Code_Article,String CompteGeneral,String Nom_Base)throws RemoteException ;
  
  /**
   * Returns a boolean for database NB, with no code or account argument.
   */
  boolean Get_compte38(String machine,String NB )throws RemoteException;


}
