/*
 * Serves units of measure over RMI, using the table `unite_mesure` and the link table
 * `produit_unite` in schema NB, on the connection stub.getCnx2(machine) gives for each call. The
 * schema name goes through quoteIdentifier and values are bound as parameters. Exceptions are
 * reported through outil.Rapport_Erreur and printed, and the method returns an empty list, null or
 * 0. Writes use insert-if-absent followed by an UPDATE keyed on the unit code or the product code.
 * Because of this, links written here give each product at most one unit. Each statement is closed
 * separately in finally, and a close failure is reported without changing the result.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Famille;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Unite_Mesure_Imp extends UnicastRemoteObject implements Unite_Remote {
  Connexion_Imp stub = new Connexion_Imp();
   Format outil =new Format();
    public Unite_Mesure_Imp() throws RemoteException {
    }

    /**
     * Same quoting rule: a name such as a`b becomes `a``b`, and null becomes `null`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }
  @Override
    public synchronized List<Famille> get_Unite(String machine ,String NB)throws RemoteException{
    List<Famille> resultat= new ArrayList<>();
    Famille obj=null;
    Statement st = null;
    try{
    st = stub.getCnx2(machine).createStatement();
    ResultSet res1 = st.executeQuery("SELECT `Code`, `Libelle` FROM "+quoteIdentifier(NB)+".`unite_mesure`");
    while (res1.next())
    {
       obj= new Famille();
       obj.setCode(res1.getString("Code"));
       obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));
       resultat.add(obj);
    }
         }catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
        if(st!=null)
            try {
                st.close();
            }catch (Exception ex){
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
    return resultat;
    }
    
   @Override
   public synchronized Famille get_Unite(String machine ,String CodeCon,String NB)throws RemoteException{
   Famille res=null;
   PreparedStatement st = null;
   try{
       st = stub.getCnx2(machine).prepareStatement("SELECT `Code`, `Libelle` FROM "+quoteIdentifier(NB)+".`unite_mesure` WHERE `Code`=?");
       st.setString(1, CodeCon);
       ResultSet resultat = st.executeQuery();
       if(resultat.next()){
       res = new Famille();
       res.setCode(CodeCon);
       res.setLibelle(outil.getChaineWithCharSpecial(resultat.getString("Libelle")));
       }
       
 
   }catch(Exception ex){
       outil.Rapport_Erreur(ex);
       ex.printStackTrace();
   }finally{
       if(st!=null)
           try {
               st.close();
           }catch(Exception ex){
               outil.Rapport_Erreur(ex);
               ex.printStackTrace();
           }
   }
   return res;
   }
     @Override
    public synchronized List<Produit> get_produit_Unite(String machine ,String NB)throws RemoteException{
        List<Produit> res= new ArrayList<>();
        Statement st = null;
        try{
        st = stub.getCnx2(machine).createStatement();
        // The LEFT OUTER JOIN keeps products that have no unit, and their Famille gets a null
        // code. Only Unite_Mesure_Code is copied; the unit's label is not looked up.
        ResultSet res1 = st.executeQuery("SELECT `Code`, `Libelle` , `Produit_Code`,`Unite_Mesure_Code`  FROM "+quoteIdentifier(NB)+".`produit` LEFT OUTER JOIN  "+quoteIdentifier(NB)+".`produit_unite` ON `Code`= `Produit_Code`");
        while (res1.next())
        {
            Produit obj= new Produit();
            obj.setCode(res1.getString("Code"));
            obj.setLibelle(outil.getChaineWithCharSpecial( res1.getString("Libelle")));
            
            Famille obj_fam=new Famille ();
            obj_fam.setCode(res1.getString("Unite_Mesure_Code"));
            obj.setFamily(obj_fam);
            res.add(obj);
        }
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
             ex.printStackTrace();
        }finally{
            if(st!=null)
                try {
                    st.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
        }
        return res;
        
        
        
    }
    @Override
    public synchronized int Ajouter(String machine ,String Code,String Libelle,String NB)throws RemoteException{
        PreparedStatement st = null;
        PreparedStatement st2 = null;
        int rs=0;
        try{
        st = stub.getCnx2(machine).prepareStatement("INSERT INTO "+quoteIdentifier(NB)+".`unite_mesure`(`Code`,`Libelle`) SELECT * FROM (select ? AS a, "
                +"? AS b)AS tmp "
                +" WHERE NOT EXISTS (SELECT * FROM "+quoteIdentifier(NB)+".`unite_mesure`"
                +"WHERE `Code`=? ) ");
        st.setString(1, Code);
        st.setString(2, outil.getChaineWithoutCharSpecial( Libelle));
        st.setString(3, Code);
       rs=st.executeUpdate();
        if (rs==0){
        // The UPDATE uses a separate variable st2, so the finally block closes both statements.
        st2 = st.getConnection().prepareStatement("UPDATE "+quoteIdentifier(NB)+".`unite_mesure` SET `Libelle`= ? WHERE `Code`=?");
        st2.setString(1, outil.getChaineWithoutCharSpecial( Libelle));
        st2.setString(2, Code);
        rs=st2.executeUpdate();
        }
        }catch(Exception ex){
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            if(st!=null)
                try {
                    st.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            if(st2!=null)
                try {
                    st2.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
        }
       
        return rs;
    }
    @Override
     public synchronized int Affecter_Unite(String machine ,String CodeProduit,String CodeUnite,String NB)throws RemoteException{
        PreparedStatement st = null;
        PreparedStatement st2 = null;
        int rs=0;
        try{
            st = stub.getCnx2(machine).prepareStatement("INSERT INTO "+quoteIdentifier(NB)+".`produit_unite`(`Unite_Mesure_Code`, `Produit_Code`) SELECT * FROM (SELECT ? as a, ? as b) AS tmp WHERE NOT EXISTS (SELECT * FROM "+quoteIdentifier(NB)+". produit_unite WHERE `Produit_Code` = ? )");
            st.setString(1, CodeUnite);
            st.setString(2, CodeProduit);
            st.setString(3, CodeProduit);
        rs=st.executeUpdate();
        if (rs == 0){
        st2 = st.getConnection().prepareStatement("UPDATE "+quoteIdentifier(NB)+".`produit_unite` SET `Unite_Mesure_Code`=? WHERE `Produit_Code`=?");
        st2.setString(1, CodeUnite);
        st2.setString(2, CodeProduit);
        rs=st2.executeUpdate();
        }
        }catch(Exception e){
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            if(st!=null)
                try {
                    st.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            if(st2!=null)
                try {
                    st2.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
        }
        return rs;
    }
    
    @Override
    public synchronized int Affecter_Unite(String machine ,List<String> lis,String CodeUnite,String NB)throws RemoteException{
        PreparedStatement st = null;
        PreparedStatement st2 = null;
        int rs=0;
        try{
        st = stub.getCnx2(machine).prepareStatement("INSERT INTO "+quoteIdentifier(NB)+". `produit_unite`(`Unite_Mesure_Code`, `Produit_Code`) SELECT * FROM "
                +"(SELECT ? as a, ? as b) AS tmp WHERE NOT EXISTS (SELECT * FROM "
                +quoteIdentifier(NB)+". produit_unite WHERE `Produit_Code` = ? )");
        st2 = st.getConnection().prepareStatement("UPDATE "+quoteIdentifier(NB)+".`produit_unite` SET `Unite_Mesure_Code`=? WHERE `Produit_Code`=?");
        for (int i=0;i<lis.size();i++){
        rs=0;
        st.setString(1, CodeUnite);
        st.setString(2, lis.get(i));
        st.setString(3, lis.get(i));
        rs= st.executeUpdate();
        if (rs == 0){
        st2.setString(1, CodeUnite);
        st2.setString(2, lis.get(i));
        rs=st2.executeUpdate();
        }
        
        }
        }catch(Exception e){
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            if(st!=null)
                try {
                    st.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            if(st2!=null)
                try {
                    st2.close();
                }catch (Exception ex){
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
        }
              // Only the count for the last product is returned, or 0 after a failure.
              return rs;
    
    
    }
    
    @Override
    public synchronized int Supprimer(String machine ,String CodeUnite,String NB)throws RemoteException{
    PreparedStatement st = null;
    PreparedStatement st2 = null;
    int rs=0;
    try{
       st = stub.getCnx2(machine).prepareStatement("DELETE FROM "+quoteIdentifier(NB)+".`unite_mesure` WHERE `Code`=?");
       st.setString(1, CodeUnite);
       rs=st.executeUpdate();
       st2 = st.getConnection().prepareStatement("DELETE FROM "+quoteIdentifier(NB)+".`produit_unite` WHERE `Unite_Mesure_Code`=?");
       st2.setString(1, CodeUnite);
       st2.executeUpdate();
    }catch(Exception ex){
        outil.Rapport_Erreur(ex);
        ex.printStackTrace();
    }finally{
        if(st!=null)
            try {
                st.close();
            }catch (Exception ex){
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        if(st2!=null)
            try {
                st2.close();
            }catch (Exception ex){
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
    }
    return rs;
    }
}
