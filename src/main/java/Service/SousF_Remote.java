/*
 * Declares the remote contract for sub-families: listing them and their products, fetching one by
 * code, adding, Supprimer, and Affecter_Sous_Famille for one product code or a list of codes. Each
 * method takes the target machine first and declares RemoteException.
 */
package Service;

import QuaroRo.Famille;
import QuaroRo.Produit;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface SousF_Remote extends Remote {

public List<Famille> get_SousFamille(String machine, String db_name) throws java.rmi.RemoteException;
public List<Produit> get_produit_SousFamille(String machine, String db_name) throws java.rmi.RemoteException;
public Famille get_SousFamille(String machine, String db_name, String code_sous_famille) throws java.rmi.RemoteException;
public int Ajouter(String machine,String db_name, String code_sous_famille, String code_famille, String libelle)throws java.rmi.RemoteException;
public int Supprimer(String machine,String db_name, String code_produit) throws java.rmi.RemoteException;
public int Affecter_Sous_Famille(String machine,String db_name, String code_ruban, String code_produit) throws RemoteException;
/**
 * In this overload the database name follows the list of product codes, unlike the single-code
 * overload above.
 */
public int Affecter_Sous_Famille(String machine,List<String> codes_produit, String db_name, String code_ruban)  throws java.rmi.RemoteException;

}
