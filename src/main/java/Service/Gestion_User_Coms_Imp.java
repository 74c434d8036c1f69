/*
 * Serves report-file lookups and user accounts over Java RMI, including each user's rights and
 * database access list, all stored in tables reached with backtick-quoted MySQL SQL. Every method
 * first takes a statement from the connection helper into the shared st field and builds its
 * queries on that statement's connection, and most methods are synchronized so one call cannot
 * swap st under another. Report rows live in a `report` table inside the database the caller
 * names. User rows are spread over client.authentification, client.authentification_detaille and
 * acces_base, all keyed by User_Name. Text goes through Format before it is written or compared
 * and comes back through Format when read, and failures are caught inside each method and returned
 * as an empty value, null or -1.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Special_Report;
import QuaroRo.Utilisateur;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Gestion_User_Coms_Imp extends UnicastRemoteObject implements Gestion_User_Coms_Remote
{
 
  /**
   * Supplies the Statement that each method fetches again through getSt1() at its start; nothing
   * is kept from an earlier call.
   */
  Connexion_Imp stub_con=new Connexion_Imp();
 
  /**
   * Used only by Delete_base, whose tester_base() result decides whether the access row is
   * removed.
   */
  Base_Donnees_Implements stub_BD=new Base_Donnees_Implements();
  
       /**
        * Shared by every method and overwritten at the start of each call, which is why the
        * methods that use it are mostly synchronized on this object.
        */
       Statement st=null;
       
       /**
        * Receives the exceptions caught below through Rapport_Erreur, alongside the printed stack
        * trace.
        */
       Format outil=new Format();


    /**
     * The UnicastRemoteObject super constructor exports this object for remote calls and throws
     * RemoteException if that export fails.
     */
    public Gestion_User_Coms_Imp() throws RemoteException {
         
    }

    /**
     * A database name cannot be a bind parameter, so it is wrapped in backticks with any inner
     * backtick doubled; for example, a`b becomes `a``b`, which the server reads as the single name
     * a`b.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
  /**
   * Returns the fichier of the first report matching the movement type, voucher type and name, or
   * "" when nothing matches or the query fails.
   */
  @Override
  
    public synchronized String Get_Fichier(String db_name,String type_mvt,String type_bon,String nom )throws RemoteException{
   
      st=stub_con.getSt1();
      String rep="";
      try
      {
         PreparedStatement ps=st.getConnection().prepareStatement("SELECT `fichier` FROM "+quoteIdentifier(db_name)+".`report` WHERE `type_mvt` = ? AND `type_bon` = ? AND `nom` = ?");
         // Only nom is trimmed here while Insert_Report trims all four fields, so callers must
         // pass type_mvt and type_bon already trimmed to match stored rows.
         ps.setString(1, Format.getChaineWithoutCharSpecial(type_mvt));
         ps.setString(2, Format.getChaineWithoutCharSpecial(type_bon));
         ps.setString(3, Format.getChaineWithoutCharSpecial(nom.trim()));
         ResultSet rs=ps.executeQuery();
         
         // Any further matching rows are ignored; the first one the server returns wins.
         if(rs.next())
         {
             rep=Format.getChaineWithCharSpecial(rs.getString("fichier"));
         }
         ps.close();
     }catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
      
      return rep;
    
   }
    
    
  /**
   * Builds one Special_Report per report row matching both types, filling only nom and fichier;
   * the type fields of each object stay as the new object leaves them, and an error yields the
   * list gathered so far.
   */
  @Override
  
    public synchronized List<Special_Report> Get_Distinct_Nom(String db_name,String type_mvt,String type_bon )throws RemoteException{
   
      st=stub_con.getSt1();
      List<Special_Report> l=new ArrayList<Special_Report>();
     try
     {
        // The values are written inline only for this trace on standard error; the statement
        // actually run binds them as parameters.
        System.err.println("\n\nSELECT `nom`, `fichier` FROM "+db_name+".`report` WHERE `type_mvt` = '"+Format.getChaineWithoutCharSpecial(type_mvt)+"' AND `type_bon` = '"+Format.getChaineWithoutCharSpecial(type_bon)+"'\n\n");
         PreparedStatement ps=st.getConnection().prepareStatement("SELECT `nom`, `fichier` FROM "+quoteIdentifier(db_name)+".`report` WHERE `type_mvt` = ? AND `type_bon` = ?");
         ps.setString(1, Format.getChaineWithoutCharSpecial(type_mvt));
         ps.setString(2, Format.getChaineWithoutCharSpecial(type_bon));
         ResultSet rs=ps.executeQuery();
         
         while(rs.next())
         {
               Special_Report obj=new  Special_Report ();

               obj.setNom(Format.getChaineWithCharSpecial(rs.getString("nom")));
               obj.setFichier(Format.getChaineWithCharSpecial(rs.getString("fichier")));
            
            l.add(obj);
         }
         ps.close();
     }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();}
      return l;
    
   }
    
    
 
 /**
  * Returns 1 when the row was added, 0 when an identical row already existed, and -1 on any
  * failure, including a null field in obj, since trim() then throws inside the try.
  */
 @Override
 public  synchronized int Insert_Report(String db_name,Special_Report obj )throws RemoteException{
     
       st=stub_con.getSt1();
       
       int rep=0;

          try
          {
             // inserts only when an identical report row does not exist yet
             PreparedStatement ps=st.getConnection().prepareStatement("INSERT INTO "+quoteIdentifier(db_name)+".`report`(`type_mvt`, `type_bon`, `nom`, `fichier`) SELECT * FROM (SELECT ? AS a, ? AS b, ? AS c, ? AS d)AS tmp WHERE NOT EXISTS (SELECT * FROM "+quoteIdentifier(db_name)+".report WHERE `type_mvt` = ? AND `type_bon` = ? AND `nom` = ? AND `fichier` = ? ) ");
             ps.setString(1, Format.getChaineWithoutCharSpecial(obj.getType_mvt().trim()));
             ps.setString(2, Format.getChaineWithoutCharSpecial(obj.getType_bon().trim()));
             ps.setString(3, Format.getChaineWithoutCharSpecial(obj.getNom().trim()));
             ps.setString(4, Format.getChaineWithoutCharSpecial(obj.getFichier().trim()));
             // Placeholders five to eight repeat the first four for the NOT EXISTS check, because
             // each question mark binds separately.
             ps.setString(5, Format.getChaineWithoutCharSpecial(obj.getType_mvt().trim()));
             ps.setString(6, Format.getChaineWithoutCharSpecial(obj.getType_bon().trim()));
             ps.setString(7, Format.getChaineWithoutCharSpecial(obj.getNom().trim()));
             ps.setString(8, Format.getChaineWithoutCharSpecial(obj.getFichier().trim()));
             rep=ps.executeUpdate();
             ps.close();

                      
          }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();rep=-1;}
         
    return rep;
 
 
 }
 
 /**
  * Removes only rows equal to obj in all four columns, compared in the same trimmed,
  * Format-converted form that Insert_Report stores. It returns the number of rows deleted, or -1
  * on failure.
  */
 @Override
 public  synchronized int Delete_Report(String db_name,Special_Report obj )throws RemoteException{

       st=stub_con.getSt1();
       
       int rep=0;
          try
          {
                PreparedStatement ps=st.getConnection().prepareStatement("DELETE FROM "+quoteIdentifier(db_name)+".`report` WHERE  `type_mvt` = ? AND `type_bon` = ? AND `nom` = ? AND `fichier` = ? ");
                ps.setString(1, Format.getChaineWithoutCharSpecial(obj.getType_mvt().trim()));
                ps.setString(2, Format.getChaineWithoutCharSpecial(obj.getType_bon().trim()));
                ps.setString(3, Format.getChaineWithoutCharSpecial(obj.getNom().trim()));
                ps.setString(4, Format.getChaineWithoutCharSpecial(obj.getFichier().trim()));
                rep=ps.executeUpdate();
                ps.close();
          
          }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();rep=-1;}
          
          return rep;

  }
    
    /**
     * Lists every row of the named database's report table with all four fields converted back
     * through Format. On failure it returns the rows read so far.
     */
    @Override
    public  synchronized List<Special_Report> Get_Reports(String db_name  )throws RemoteException{
      
       List<Special_Report> All_Reports=new ArrayList();
       
       Special_Report obj=null;

         st=stub_con.getSt1();
         
         String qry = "SELECT * FROM "+quoteIdentifier(db_name)+".`report`";
         try
         {

             // A plain Statement is used because the only outside value, the database name, is
             // already quoted into the text.
             ResultSet rs=st.executeQuery(qry);
             

               while(rs.next())
               {
                  obj=new Special_Report();
                  
                    obj.setType_mvt(Format.getChaineWithCharSpecial(rs.getString("type_mvt")));
                    obj.setType_bon(Format.getChaineWithCharSpecial(rs.getString("type_bon")));
                    obj.setNom(Format.getChaineWithCharSpecial(rs.getString("nom")));
                    obj.setFichier(Format.getChaineWithCharSpecial(rs.getString("fichier")));
                    
                   All_Reports.add(obj);

               }

          }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();}
         return All_Reports;
    }
    
    
      /**
       * Lists every user with their rights from the detail table. A user with no detail row still
       * appears, with null strings and, since JDBC getBoolean maps SQL NULL to false, false flags.
       */
      @Override
    public synchronized  List<Utilisateur> Affichage_Utilisateur()throws RemoteException{
  
        List<Utilisateur> All_User=new ArrayList();
        
        Utilisateur obj=null;

         st=stub_con.getSt1();
         
         // GROUP BY keeps one row per User_Name even when several acces_base rows join. Unlike the
         // other two tables, acces_base carries no schema prefix, so it resolves against the
         // connection's default database.
         String qry = "SELECT * FROM client.`authentification` as a \n" +
                    "LEFT OUTER JOIN client.`authentification_detaille` as b \n" +
                    " ON a.`User_Name`= b.`User_Name`\n" +
                    " left outer join acces_base as c \n" +
                    "ON a.`User_Name`= c.`User_Name` group by a.`User_Name`";
         try
         {
             ResultSet resultat=st.executeQuery(qry);

               while(resultat.next())
               {
                  obj=new Utilisateur();
                  
                    obj.setUser_Name(Format.getChaineWithCharSpecial(resultat.getString("User_Name")));
                    // The password is copied as stored, without the Format conversion applied to
                    // the name and question.
                    obj.setPassWord(resultat.getString("PassWord"));
                    obj.setQuestion(Format.getChaineWithCharSpecial(resultat.getString("Question")));

                    obj.setAdmin(resultat.getBoolean("Admin"));
                           obj.setOperatrice(resultat.getBoolean("Operatrice"));
                            obj.setPrixInfCmp(resultat.getBoolean("Prix_Inf_Cmp"));
                    obj.setFichier(resultat.getString("Fichier"));
                    obj.setTennue_Stock(resultat.getString("Tennue_Stock"));
                    obj.setGestion_Achat(resultat.getString("Gestion_Achat"));
                    obj.setGestion_Vente(resultat.getString("Gestion_Vente"));
                    obj.setContoir(resultat.getString("Contoir"));
                    obj.setProduction(resultat.getString("Production"));
                    obj.setTresore(resultat.getString("Tresore"));
                    obj.setAchat(resultat.getString("Achat"));
                    obj.setUtilitaire(resultat.getString("Utilitaire"));
                    obj.setCharge(resultat.getString("Charge"));
                   
                    obj.setParametrage(resultat.getString("Parametrage"));
      
                    obj.setEtat(resultat.getString("etat"));
                    obj.setImportation(resultat.getString("impor"));
                    obj.setProcedure(resultat.getString("procedure"));
                    
                    obj.setMasquerPrixVente(resultat.getBoolean("masquer_pv"));

                   All_User.add(obj);

               }

          }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();}
         return All_User;
    }
   
  /**
   * Upserts a user in two tables, first the account row and then the rights row, each by trying an
   * insert and falling back to an update when the insert added nothing. The steps run as separate
   * statements in this order, so the account row is written even if the rights step then fails.
   */
  @Override
    public synchronized int Update_Utilisateur(Utilisateur A )throws RemoteException{
      
      st=stub_con.getSt1();

          int rs=0;
          
          try{
                // insert first; when the row already exists nothing is inserted and an update follows
                PreparedStatement ps=st.getConnection().prepareStatement("INSERT INTO client.`authentification`" +
                                    "( `User_Name`, `PassWord`, `Question`, `Admin`) " +
                                    "select * from (select ?" +
                                    " AS a,? AS b,? AS c,?"
                                    +" As d) as tmp where not exists(SELECT * FROM client.`authentification`" +" WHERE `User_Name`=?)");
                ps.setString(1, Format.getChaineWithoutCharSpecial(A.getUser_Name()));
                ps.setString(2, A.getPassWord());
                ps.setString(3, Format.getChaineWithoutCharSpecial(A.getQuestion()));
                ps.setBoolean(4, A.getAdmin());
                ps.setString(5, Format.getChaineWithoutCharSpecial(A.getUser_Name()));
                rs=ps.executeUpdate();
                ps.close();

                  // A count of zero means the NOT EXISTS guard found the user already present, so
                  // the same values are applied as an update.
                  if(rs==0)
                  {
                      ps=st.getConnection().prepareStatement("UPDATE client.`authentification` SET `PassWord`=?,`Question`=?,`Admin`=? WHERE `User_Name`=?");
                      ps.setString(1, A.getPassWord());
                      ps.setString(2, Format.getChaineWithoutCharSpecial(A.getQuestion()));
                      ps.setBoolean(3, A.getAdmin());
                      ps.setString(4, Format.getChaineWithoutCharSpecial(A.getUser_Name()));
                      rs=ps.executeUpdate();
                      ps.close();
                   }

                       // The insert lists 21 columns, and 20 of them take placeholders; Caisse
                       // always receives the literal '', so the select aliases and the column list
                       // line up one to one.
                       ps=st.getConnection().prepareStatement("INSERT INTO client.`Authentification_Detaille`" +
                                        "( `User_Name`, `Fichier`,`Tennue_Stock`," +
                                        " `Gestion_Achat`, `Gestion_Vente`, `Contoir`," +
                                        " `Production`, `Tresore`, `Achat`, `Utilitaire`," +
                                        " `Charge`, Caisse ,`Parametrage` , etat , impor ," +
                                        "Prix_achat, Operatrice ,`Acces_caisse`, Prix_Inf_Cmp" +
                                        " ,`procedure`, masquer_pv )" +
                                        " select * from (select " +
                                        "?" +
                                        " AS a,? AS b,? As c," +
                                        "? As d," +
                                        "? As e," +
                                        "? As f," +
                                        "? As g," +
                                        "? As h," +
                                        "? As i," +
                                        "? As j," +
                                        "? As k," +
                                        "'' As caisse," + "? As l , " +
                                        "? as o," +
                                        "? as p, ? as aa, " +
                                        "? as bb , " +
                                        "? AS cc,  " +
                                        "? AS dd "+
                                        " , ?  as pp, "+
                                        "? AS nn " +
                                        ")as tmp where not exists(SELECT * FROM client.`authentification_detaille`" +
                                        " WHERE `User_Name`=?)");
                       // Bindings 1 to 20 follow the column list in order, skipping Caisse, and
                       // binding 21 repeats the user name for the NOT EXISTS guard.
                       ps.setString(1, Format.getChaineWithoutCharSpecial(A.getUser_Name ()));
                       ps.setString(2, A.getFichier());
                       ps.setString(3, A.getTennue_Stock());
                       ps.setString(4, A.getGestion_Achat ());
                       ps.setString(5, A.getGestion_Vente ());
                       ps.setString(6, A.getContoir ());
                       ps.setString(7, A.getProduction ());
                       ps.setString(8, A.getTresore ());
                       ps.setString(9, A.getAchat ());
                       ps.setString(10, A.getUtilitaire ());
                       ps.setString(11, A.getCharge ());
                       ps.setString(12, A.getParametrage());
                       ps.setString(13, A.getEtat());
                       ps.setString(14, A.getImportation ());
                       ps.setBoolean(15, A.isPrix_achat ());
                       ps.setBoolean(16, A.isOperatrice ());
                       // The value from getAcces_base is stored in the Acces_caisse column;
                       // Get_Utilisateur reads it back the same way.
                       ps.setString(17, A.getAcces_base ());
                       ps.setBoolean(18, A.isPrixInfCmp());
                       ps.setString(19, A.getProcedure());
                       ps.setBoolean(20, A.isMasquerPrixVente());
                       ps.setString(21, Format.getChaineWithoutCharSpecial(A.getUser_Name ()));
                       rs=ps.executeUpdate();
                       ps.close();
                      
                  // As with the account table, zero inserted rows means the rights row exists and
                  // must be updated, and Caisse is reset to '' there too.
                  if(rs ==0)
                  {
                     ps=this.st.getConnection().prepareStatement("UPDATE client.`authentification_detaille`" +
                                              " SET `Fichier`=?,`Tennue_Stock`=?,`Gestion_Achat`=?," +
                                              "`Gestion_Vente`=?,`Contoir`=?," +
                                              "`Production`=?,`Tresore`=?," +
                                              "`Achat`=?,`Utilitaire`=?," +
                                              "`Charge`=?,`Caisse`='',`Parametrage`=? , etat=? , impor=" +
                                              "? , Prix_achat=?," +
                                              " Operatrice = ? ," +
                                              " `Acces_caisse`=? ," +
                                              " Prix_Inf_Cmp = ? "+
                                              " , `procedure`=?, "+
                                              "masquer_pv = ? "   +
                                              "WHERE `User_Name`= ?");
                     ps.setString(1, A.getFichier());
                     ps.setString(2, A.getTennue_Stock());
                     ps.setString(3, A.getGestion_Achat());
                     ps.setString(4, A.getGestion_Vente());
                     ps.setString(5, A.getContoir());
                     ps.setString(6, A.getProduction());
                     ps.setString(7, A.getTresore());
                     ps.setString(8, A.getAchat());
                     ps.setString(9, A.getUtilitaire());
                     ps.setString(10, A.getCharge());
                     ps.setString(11, A.getParametrage());
                     ps.setString(12, A.getEtat());
                     ps.setString(13, A.getImportation());
                     ps.setBoolean(14, A.isPrix_achat ());
                     ps.setBoolean(15, A.isOperatrice ());
                     ps.setString(16, A.getAcces_base ());
                     ps.setBoolean(17, A.isPrixInfCmp());
                     ps.setString(18, A.getProcedure());
                     ps.setBoolean(19, A.isMasquerPrixVente());
                     ps.setString(20, Format.getChaineWithoutCharSpecial(A.getUser_Name()));
                     rs=ps.executeUpdate();
                     ps.close();
                  }

          }catch(Exception e){rs=-1;e.printStackTrace();outil.Rapport_Erreur(e);}
          
   // The result reflects only the rights step: 1 when one row was inserted or updated, or -1 if
   // any step threw.
   return rs;

 }
  
  /**
   * Returns the names of the databases the user may open. This method is not synchronized, unlike
   * most of the others that share st.
   */
  @Override
  public List<String> Get_Utilisateur_Acce(String Utilisateur)throws RemoteException{
    
    st=stub_con.getSt1();
      
    List<String> l=new ArrayList<String>();
    
     try
    {     
       String qry="SELECT ifnull(base, '') as base FROM client.`authentification` as a left outer join client.acces_base as c \n" +
                    "ON a.`User_Name`= c.`User_Name`  where `a`.`User_Name`=?";
        PreparedStatement ps=st.getConnection().prepareStatement(qry);
        ps.setString(1, Format.getChaineWithoutCharSpecial(Utilisateur));
        ResultSet res=ps.executeQuery ();
       
        while(res.next())
        {
            String chaine = res.getString("base");
            
            // ifnull turns the left-join miss of a user with no access rows into '', which is
            // skipped here, so such a user yields an empty list, as does an unknown user.
            if(!chaine.equals(""))l.add(chaine);
        }
        ps.close();
        
    }
     catch(Exception e)
   {
       e.printStackTrace();
       outil.Rapport_Erreur(e);
   }
     
     return l;
  }
    
/**
 * Loads one user's account and rights by name, returning null when the name is unknown or the
 * query fails.
 */
@Override
    public synchronized Utilisateur Get_Utilisateur(String Utilisateur1 )throws RemoteException{
 
      Utilisateur A=null;
       st=stub_con.getSt1();
            
     try
    {     
       String qry="SELECT * FROM client.`authentification` as a LEFT OUTER JOIN client.`authentification_detaille` as b" +
                   "  ON `a`.`User_Name`= `b`.`User_Name`  " +
                   " left outer join client.acces_base as c \n" +
                    "ON a.`User_Name`= c.`User_Name`"+
                   "  where `a`.`User_Name`=?";
        PreparedStatement ps=st.getConnection().prepareStatement(qry);
        ps.setString(1, Format.getChaineWithoutCharSpecial(Utilisateur1));
        ResultSet res=ps.executeQuery ();
        List<String> l_base=new ArrayList<String> ();
            // The join with acces_base can return one row per accessible database; each row
            // rebuilds A, so the last row's values are the ones returned.
            while(res.next()){
                A=new Utilisateur();
                  // The name is taken from the argument as passed, not from the stored,
                  // Format-converted column.
                  A.setUser_Name(Utilisateur1);
                  A.setPassWord(res.getString ("PassWord"));
                  A.setQuestion(Format.getChaineWithCharSpecial(res.getString ("Question")));
                  A.setAdmin(res.getBoolean("Admin"));
                  A.setOperatrice(res.getBoolean ("Operatrice"));
                  A.setFichier(res.getString("Fichier"));

                  A.setTennue_Stock (res.getString("Tennue_Stock"));
                  A.setGestion_Vente (res.getString("Gestion_Vente"));
                  A.setGestion_Achat (res.getString("Gestion_Achat"));
                  A.setContoir (res.getString("Contoir"));
                  A.setProduction (res.getString("Production"));
                  A.setTresore (res.getString("Tresore"));
                  A.setUtilitaire (res.getString("Utilitaire"));
                  A.setAchat (res.getString("Achat"));
                  A.setCharge (res.getString("Charge"));
                  A.setParametrage (res.getString("Parametrage"));
                  A.setEtat (res.getString("etat"));
                  A.setImportation (res.getString ("impor"));
                  A.setPrix_achat (res.getBoolean ("Prix_achat"));
                  // The Acces_caisse column fills the acces_base property, mirroring how
                  // Update_Utilisateur writes it.
                  A.setAcces_base (res.getString ("Acces_caisse"));
                  
                  res.getString("base");
                  
                  A.setPrixInfCmp (res.getBoolean("Prix_Inf_Cmp"));
                  A.setProcedure (res.getString("procedure"));
                  A.setMasquerPrixVente (res.getBoolean("masquer_pv"));
                  // l_base is never filled here, so the returned user always carries an empty
                  // database list; Get_Utilisateur_Acce supplies that list.
                  A.setL_base (l_base);
            } 
            ps.close();
        
    }
     catch(Exception e)
   {
       e.printStackTrace();
       outil.Rapport_Erreur(e);
   }
     
     return A;
   }
  
  /**
   * Acts as the login lookup: a user is returned only when both the name and the password match a
   * stored row, otherwise null.
   */
  @Override
   public synchronized Utilisateur Get_Utilisateur(String Utilisateur1 ,String mot)throws RemoteException
   {
       Utilisateur A=null;

       st=stub_con.getSt1();

       try
       {
           String qry="SELECT * FROM client.`authentification` as a LEFT OUTER JOIN client.`authentification_detaille` as b"
                   + " ON a.`User_Name`= b.`User_Name` where "
                   + "a.`User_Name`=? and a.PassWord=?";

          PreparedStatement ps=st.getConnection().prepareStatement(qry);
          ps.setString(1, Format.getChaineWithoutCharSpecial(Utilisateur1));
          // The password is bound exactly as given, so it must equal the stored text character for
          // character.
          ps.setString(2, mot);
          ResultSet res=ps.executeQuery ();

          while(res.next())
          {
              A=new Utilisateur();

              A.setUser_Name(Utilisateur1);

              A.setPassWord(res.getString ("PassWord"));

              A.setQuestion(Format.getChaineWithCharSpecial(res.getString ("Question")));

               A.setAdmin(res.getBoolean("Admin"));
               
               // A failure reading Operatrice is only printed, leaving the flag at whatever the
               // new Utilisateur holds.
               try {  A.setOperatrice(res.getBoolean ("Operatrice")); }
               catch(Exception ex){ ex.printStackTrace();}
                  
                  A.setFichier(res.getString("Fichier"));
                  
                  A.setTennue_Stock (res.getString("Tennue_Stock"));
                  A.setGestion_Vente (res.getString("Gestion_Vente"));
                  A.setGestion_Achat (res.getString("Gestion_Achat"));
                  A.setContoir (res.getString("Contoir"));
                  A.setProduction (res.getString("b.Production"));
                  A.setTresore (res.getString("Tresore"));
                  A.setUtilitaire (res.getString("Utilitaire"));
                  A.setAchat (res.getString("Achat"));
                  A.setCharge (res.getString("Charge"));
                  A.setParametrage (res.getString("Parametrage"));
                  
                  A.setEtat (res.getString("etat"));
                  A.setImportation(res.getString ("impor"));
                  A.setPrix_achat(res.getBoolean ("Prix_achat") );
                  A.setAcces_caisse(res.getString ("Acces_caisse") );
                  try 
                  {  
                      // Prix_Inf_Cmp and, below, masquer_pv fall back to false if the column
                      // cannot be read, so the login still succeeds.
                      A.setPrixInfCmp (res.getBoolean ("Prix_Inf_Cmp") );  
                  }
                  catch(Exception e){ A.setPrixInfCmp (false);}
                  
                  
                  try 
                  {  
                      A.setMasquerPrixVente (res.getBoolean ("masquer_pv") );  
                  }
                  catch(Exception e){ A.setMasquerPrixVente (false);}
                  
                  A.setProcedure(res.getString ("procedure"));
                  
                  
          }
          
      }
      catch(Exception e)
          {
          e.printStackTrace();
          outil.Rapport_Erreur(e);
          }
       return A;
  }
      
  
   
   /**
    * Removes the user's rows from all three user tables. It returns 1 once the deletes have run,
    * whatever their counts, and -1 if one throws.
    */
   @Override
   public synchronized int Delete_Utilisateur(String user_name )throws RemoteException{
       
            int rs=0;
            
            st=stub_con.getSt1();
          try
          {
            PreparedStatement ps=st.getConnection().prepareStatement("DELETE  FROM client.`authentification` WHERE `User_Name` = ?");
            ps.setString(1, Format.getChaineWithoutCharSpecial(user_name));
            rs=ps.executeUpdate();
            ps.close();
            
              
            // executeUpdate never returns below zero, so the rights and access rows are removed
            // even when no account row matched.
            if(rs>-1)
            {
              ps=st.getConnection().prepareStatement("DELETE  FROM client.`authentification_detaille` WHERE `User_Name` = ?");
              ps.setString(1, Format.getChaineWithoutCharSpecial(user_name));
              rs=ps.executeUpdate();
              ps.close();
              ps=st.getConnection().prepareStatement("DELETE FROM client.`acces_base` WHERE `User_Name` =? ");
              ps.setString(1, Format.getChaineWithoutCharSpecial(user_name));
              rs=ps.executeUpdate();
              ps.close();
            }
           
          }
          catch(Exception e){e.printStackTrace();outil.Rapport_Erreur(e);return -1;}
   return 1;
   
   }
   
     
   /**
    * Replaces the user's database access list with getL_base(): every existing acces_base row for
    * the user is deleted, then each listed base is inserted.
    */
   @Override
     public int Inserer(Utilisateur A )throws RemoteException{
          
            int rs =0;
          try
          {    
              st=stub_con.getSt1();
              
            PreparedStatement ps=st.getConnection().prepareStatement("DELete from client.`acces_base` where `User_Name`=?  ");
            ps.setString(1, Format.getChaineWithoutCharSpecial(A.getUser_Name ()));
            ps.executeUpdate();
            ps.close();
            
            for(int i=0;i<A.getL_base().size();i++)
          {
            
            // The NOT EXISTS guard makes a base repeated in the list insert only once; the repeat
            // returns 0.
            ps=st.getConnection().prepareStatement("INSERT INTO client.`acces_base`(`User_Name`, `base`) select * from "+
                    "  ( select ? as a  ,? as b  )as tmp "+
                   "where not exists(SELECT * FROM client.`acces_base` WHERE `User_Name`=?"+
                                " and base =?)");
            ps.setString(1, Format.getChaineWithoutCharSpecial(A.getUser_Name()));
            ps.setString(2, A.getL_base().get(i));
            ps.setString(3, Format.getChaineWithoutCharSpecial(A.getUser_Name()));
            ps.setString(4, A.getL_base().get(i));
            rs=ps.executeUpdate();
            ps.close();
         
           }
           
          }
          catch(Exception e){rs=-1;e.printStackTrace();}
           
   // Holds the count of the last insert only, so it is 0 for an empty list and -1 after any
   // failure, such as a null list. Errors here are printed but not sent to Rapport_Erreur.
   return rs;
     }
   
   
   /**
    * Revokes one database from one user, returning nothing; a failure is only printed.
    */
   @Override
   public void Delete_base(String Utilisateur ,String db_name )throws RemoteException{
         
     st=stub_con.getSt1();
         
     try
    {
        // The delete runs only when stub_BD.tester_base() returns true; otherwise the call does
        // nothing.
        if(stub_BD.tester_base()){
             PreparedStatement ps=st.getConnection().prepareStatement ("DELETE FROM client.`acces_base` WHERE `User_Name`=? and `base` =? ");
             ps.setString(1, Format.getChaineWithoutCharSpecial(Utilisateur));
             ps.setString(2, db_name);
             ps.executeUpdate();
             ps.close();
                              }
    }
    catch(Exception e){e.printStackTrace();}
       

     }


}
