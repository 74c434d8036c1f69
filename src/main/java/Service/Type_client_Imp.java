/*
 * Serves client types over RMI, reading and writing the tables `type` and `type_client` in the
 * schema named by NB, on the connection that stub.getCnx2(machine) returns for each call. Every
 * query puts the schema name through quoteIdentifier and binds values as parameters, then maps
 * rows to Famille, Client or Type objects. Any exception is reported through outil.Rapport_Erreur
 * and printed, and the method returns what it has so far: an empty or partial list, null, or 0.
 * Writes first try an insert-if-absent and fall back to an UPDATE. All methods but getAllTypes are
 * synchronized on the instance.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Client;
import QuaroRo.Famille;
import QuaroRo.Type;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Type_client_Imp extends UnicastRemoteObject implements Type_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    public Type_client_Imp() throws RemoteException{
    }

    /**
     * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b` and
     * stays a single identifier. String.valueOf turns a null name into `null`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Reports a failed close instead of throwing, so a close in a finally block cannot replace the
     * method's result. Closing a JDBC Statement also closes its open ResultSet.
     */
    private void close(Statement st) {
        if (st != null) {
            try { st.close(); } catch (Exception ex) { outil.Rapport_Erreur(ex); }
        }
    }
    
    @Override
     public synchronized List<Famille> get_liste_type(String machine ,String NB)throws RemoteException{
        List<Famille> res= new ArrayList<>();
        Statement st = null;
        try{
        st = stub.getCnx2(machine).createStatement();
        ResultSet res1 = st.executeQuery("SELECT `Code_Type`, `Libelle` FROM "+quoteIdentifier(NB)+".`type`");
        while (res1.next())
        {
            Famille obj= new Famille();
            obj.setCode(res1.getString("Code_Type"));
            obj.setLibelle(outil.getChaineWithCharSpecial( res1.getString("Libelle")));
            res.add(obj);
        }
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            close(st);
        }  
        return res;
    }
    
    @Override
    public synchronized  List<Client> get_client_type(String machine ,String NB)throws RemoteException{
        List<Client> res= new ArrayList<>();
        Statement st = null;
        try{
        st = stub.getCnx2(machine).createStatement();
        // The LEFT OUTER JOIN keeps every client, and a client with no type_client row gets a null
        // Code_Type. Affecter_type writes at most one link per client, so clients linked through
        // it appear once.
        ResultSet res1 = st.executeQuery("SELECT `Client_Code`, `Raison`, `Code_Client`,`Code_Type`  FROM "+quoteIdentifier(NB)+".`client` LEFT OUTER JOIN  "+quoteIdentifier(NB)+".`type_client` ON `Client_Code`= `Code_Client`");
        while (res1.next())
        {
            Client obj= new Client();
            obj.setCode(res1.getString("Client_Code"));
            obj.setRaison(outil.getChaineWithCharSpecial( res1.getString("Raison")));
            
            Famille obj_fam=new Famille ();
            // The type code, not a label, is stored in the Famille's libelle, without
            // getChaineWithCharSpecial, and may be null.
            obj_fam.setLibelle(res1.getString("Code_Type"));
            obj.setFam(obj_fam);
            res.add(obj);
        }
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            close(st);
        }
    
    return res;
     
     }
    
    @Override
     public synchronized Famille get_type(String machine ,String Codetype,String NB)throws RemoteException{
    Famille res= null;
        PreparedStatement st = null;
        try{
        st = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+quoteIdentifier(NB)+".`type` WHERE `Code_Type`=?");
        st.setString(1, Codetype);
      ResultSet resultat = st.executeQuery();
      if(resultat.next()){
      res=new Famille ();
               res.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
      res.setFamille_code(resultat.getString("Compte_c"));
      }
        
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
             ex.printStackTrace();
        }finally{
            close(st);
        }
    return res;
    }
     
    @Override
    public synchronized int Ajouter(String machine ,String Code,String Libelle,String Compte_c,String NB) throws RemoteException{
         int rs=0;
        PreparedStatement st = null;
        try{
        // The derived table tmp yields one row of the three parameters, and NOT EXISTS drops it
        // when Code_Type is taken, so executeUpdate gives 1 for a new type and 0 for an existing
        // one.
        st = stub.getCnx2(machine).prepareStatement("INSERT INTO "+quoteIdentifier(NB)+".`type`(`Code_Type`,  `Libelle`,`Compte_c`) SELECT * FROM" 
        +"(select ? AS a, ? AS b ,?  as c" 
        +" )AS tmp WHERE NOT EXISTS (SELECT * FROM "+quoteIdentifier(NB)+".`type`"
        +" WHERE `Code_Type`=?)");
        st.setString(1, Code);
        st.setString(2, outil.getChaineWithoutCharSpecial( Libelle));
        st.setString(3, Compte_c);
        st.setString(4, Code);
        rs=st.executeUpdate();
        // rs stays 0 on this path, so the caller gets 0 both after an update and after a failure.
        // The next statement is prepared from st's connection before prev is closed.
        if (rs==0){
        PreparedStatement prev = st;
        st = st.getConnection().prepareStatement("UPDATE "+quoteIdentifier(NB)+".`type` SET `Libelle`= ? , `Compte_c`= ? WHERE `Code_Type`=?");
        close(prev);
        st.setString(1, outil.getChaineWithoutCharSpecial( Libelle));
        st.setString(2, Compte_c);
        st.setString(3, Code);
        st.executeUpdate();}
        }
        catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            close(st);
        }
        
        
        return rs;
    }
    
    
    
    @Override
    public synchronized int Supprimer(String machine ,String Code,String NB) throws RemoteException{
        int rs=0;
        PreparedStatement st = null;
        try{
       st = stub.getCnx2(machine).prepareStatement("DELETE FROM "+quoteIdentifier(NB)+".`type` WHERE `Code_Type`=?");
       st.setString(1, Code);
       rs=st.executeUpdate();
       PreparedStatement prev = st;
       st = st.getConnection().prepareStatement("DELETE FROM "+quoteIdentifier(NB)+".`type_client` WHERE `Code_Type`=?");
       close(prev);
       st.setString(1, Code);
       // The returned count is the number of types removed, as for a sub-family.
       st.executeUpdate();
        }
        catch(Exception ex){
          outil.Rapport_Erreur(ex);
          ex.printStackTrace();
        }finally{
          close(st);
        }
        return rs; 
}
    
    @Override
    public synchronized int Affecter_type(String machine ,String Codeclient,String CodeType,String compte_client,String NB) throws RemoteException{ 
         int rs=0 ;
         PreparedStatement st = null;
        try{
        // NOT EXISTS is keyed on Code_Client alone, so a client holds at most one type row; a
        // second call for the same client falls through to the UPDATE. The account stays on the
        // type (`type`.Compte_c); type_client holds only the link.
        st = stub.getCnx2(machine).prepareStatement("INSERT INTO "+quoteIdentifier(NB)+".`type_client`(`Code_Client`, `Code_Type`) SELECT * FROM" 
        +" (SELECT ? AS a, ? AS b" 
        +" )AS tmp WHERE NOT EXISTS (SELECT * FROM "+quoteIdentifier(NB)+".`type_client`"
        +" WHERE `Code_Client`=? )");
        st.setString(1, Codeclient);
        st.setString(2, CodeType);
        st.setString(3, Codeclient);
        rs=st.executeUpdate();
        if (rs ==0){
               PreparedStatement prev = st;
               st = st.getConnection().prepareStatement("UPDATE "+quoteIdentifier(NB)+".`type_client` SET `Code_Type`=? WHERE `Code_Client`=?");
               close(prev);
               st.setString(1, CodeType);
               st.setString(2, Codeclient);
               rs=st.executeUpdate();
        }
 
        }
        catch(Exception e){
          outil.Rapport_Erreur(e);
          e.printStackTrace();
        }finally{
          close(st);
        }
            
             return rs;
    }

    @Override
    public List<Type> getAllTypes(String machine ,String dbName) throws RemoteException {
        List<Type> list = new ArrayList<>();
        Statement st = null;
        try{
        st = stub.getCnx2(machine).createStatement();
        ResultSet resultat = st.executeQuery("SELECT * FROM "+quoteIdentifier(dbName)+".`type` ");
        Type type =null;
        while(resultat.next()){
            type=new Type();
           type.setCodeType(resultat.getString("Code_Type"));
           type.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
           type.setCompteClient(resultat.getString("Compte_c"));
           list.add(type);
        }
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            close(st);
        }
        return list;
    }

    @Override
    public synchronized List<Famille> getListTypeLike(String machine ,String search,String dbName) throws RemoteException
    {
        List<Famille> res = new ArrayList<>();
        PreparedStatement st = null;
        try{
        st = stub.getCnx2(machine).prepareStatement("SELECT `Code_Type`, `Libelle` FROM "+quoteIdentifier(dbName)+".`type` WHERE Code_Type LIKE ? ");
        // The search is a prefix match: "AB" becomes "AB%" and matches codes that start with AB. A
        // % or _ inside search acts as a wildcard, and a null search becomes "null%".
        st.setString(1, search+"%");
        ResultSet res1 = st.executeQuery();
        while (res1.next())
        {
            Famille obj= new Famille();
            obj.setCode(res1.getString("Code_Type"));
            obj.setLibelle(outil.getChaineWithCharSpecial( res1.getString("Libelle")));
            res.add(obj);
        }
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            close(st);
        }  
        return res;
    }
    
}
