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
 
  Connexion_Imp stub_con=new Connexion_Imp();
 
  Base_Donnees_Implements stub_BD=new Base_Donnees_Implements();
  
       Statement st=null;
       
       Format outil=new Format();


    public Gestion_User_Coms_Imp() throws RemoteException {
         
    }
  @Override
  
    public synchronized String Get_Fichier(String db_name,String type_mvt,String type_bon,String nom )throws RemoteException{
   
      st=stub_con.getSt1();
      String rep="";
      try
      {
         ResultSet rs=st.executeQuery("SELECT `fichier` FROM "+db_name+".`report` WHERE `type_mvt` = '"+Format.getChaineWithoutCharSpecial(type_mvt)+"' AND `type_bon` = '"+Format.getChaineWithoutCharSpecial(type_bon)+"' AND `nom` = '"+Format.getChaineWithoutCharSpecial(nom.trim())+"'");
         
         if(rs.next())
         {
             rep=Format.getChaineWithCharSpecial(rs.getString("fichier"));
         }
     }catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}
      
      return rep;
    
   }
    
    
  @Override
  
    public synchronized List<Special_Report> Get_Distinct_Nom(String db_name,String type_mvt,String type_bon )throws RemoteException{
   
      st=stub_con.getSt1();
      List<Special_Report> l=new ArrayList<Special_Report>();
     try
     {
        System.err.println("\n\nSELECT `nom`, `fichier` FROM "+db_name+".`report` WHERE `type_mvt` = '"+Format.getChaineWithoutCharSpecial(type_mvt)+"' AND `type_bon` = '"+Format.getChaineWithoutCharSpecial(type_bon)+"'\n\n");
         ResultSet rs=st.executeQuery("SELECT `nom`, `fichier` FROM "+db_name+".`report` WHERE `type_mvt` = '"+Format.getChaineWithoutCharSpecial(type_mvt)+"' AND `type_bon` = '"+Format.getChaineWithoutCharSpecial(type_bon)+"'");
         
         while(rs.next())
         {
               Special_Report obj=new  Special_Report ();

               obj.setNom(Format.getChaineWithCharSpecial(rs.getString("nom")));
               obj.setFichier(Format.getChaineWithCharSpecial(rs.getString("fichier")));
            
            l.add(obj);
         }
     }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();}
      return l;
    
   }
    
    
 
 @Override
 public  synchronized int Insert_Report(String db_name,Special_Report obj )throws RemoteException{
     
       st=stub_con.getSt1();
       
       int rep=0;

          try
          {
             // inserts only when an identical report row does not exist yet
             rep=st.executeUpdate("INSERT INTO "+db_name+".`report`(`type_mvt`, `type_bon`, `nom`, `fichier`) SELECT * FROM (SELECT '"+Format.getChaineWithoutCharSpecial(obj.getType_mvt().trim())+"' AS a, '"+Format.getChaineWithoutCharSpecial(obj.getType_bon().trim())+"' AS b, '"+Format.getChaineWithoutCharSpecial(obj.getNom().trim())+"' AS c, '"+Format.getChaineWithoutCharSpecial(obj.getFichier().trim())+"' AS d)AS tmp WHERE NOT EXISTS (SELECT * FROM "+db_name+".report WHERE `type_mvt` = '"+Format.getChaineWithoutCharSpecial(obj.getType_mvt().trim())+"' AND `type_bon` = '"+Format.getChaineWithoutCharSpecial(obj.getType_bon().trim())+"' AND `nom` = '"+Format.getChaineWithoutCharSpecial(obj.getNom().trim())+"' AND `fichier` = '"+Format.getChaineWithoutCharSpecial(obj.getFichier().trim())+"' ) ");

                      
          }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();rep=-1;}
         
    return rep;
 
 
 }
 
 @Override
 public  synchronized int Delete_Report(String db_name,Special_Report obj )throws RemoteException{

       st=stub_con.getSt1();
       
       int rep=0;
          try
          {
                rep=st.executeUpdate("DELETE FROM "+db_name+".`report` WHERE  `type_mvt` = '"+Format.getChaineWithoutCharSpecial(obj.getType_mvt().trim())+"' AND `type_bon` = '"+Format.getChaineWithoutCharSpecial(obj.getType_bon().trim())+"' AND `nom` = '"+Format.getChaineWithoutCharSpecial(obj.getNom().trim())+"' AND `fichier` = '"+Format.getChaineWithoutCharSpecial(obj.getFichier().trim())+"' ");
          
          }catch(Exception e){outil.Rapport_Erreur(e);e.printStackTrace();rep=-1;}
          
          return rep;

  }
    
    @Override
    public  synchronized List<Special_Report> Get_Reports(String db_name  )throws RemoteException{
      
       List<Special_Report> All_Reports=new ArrayList();
       
       Special_Report obj=null;

         st=stub_con.getSt1();
         
         String qry = "SELECT * FROM "+db_name+".`report`";
         try
         {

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
    
    
      @Override
    public synchronized  List<Utilisateur> Affichage_Utilisateur()throws RemoteException{
  
        List<Utilisateur> All_User=new ArrayList();
        
        Utilisateur obj=null;

         st=stub_con.getSt1();
         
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
   
  @Override
    public synchronized int Update_Utilisateur(Utilisateur A )throws RemoteException{
      
      st=stub_con.getSt1();

          int rs=0;
          
          try{
                // insert first; when the row already exists nothing is inserted and an update follows
                rs=st.executeUpdate("INSERT INTO client.`authentification`" +
                                    "( `User_Name`, `PassWord`, `Question`, `Admin`) " +
                                    "select * from (select '"+Format.getChaineWithoutCharSpecial(A.getUser_Name())+"'" +
                                    " AS a,'"+A.getPassWord()+"' AS b,'"+Format.getChaineWithoutCharSpecial(A.getQuestion())+"' AS c," +A.getAdmin()
                                    +" As d) as tmp where not exists(SELECT * FROM client.`authentification`" +" WHERE `User_Name`='"+Format.getChaineWithoutCharSpecial (A.getUser_Name())+"')");

                  if(rs==0)
                  {
                      rs=st.executeUpdate("UPDATE client.`authentification` SET `PassWord`='"+A.getPassWord()+"',`Question`='"+Format.getChaineWithoutCharSpecial(A.getQuestion())+"',`Admin`="+A.getAdmin()+" WHERE `User_Name`='"+A.getUser_Name()+"'");
                   }

                       rs=st.executeUpdate("INSERT INTO client.`Authentification_Detaille`" +
                                        "( `User_Name`, `Fichier`,`Tennue_Stock`," +
                                        " `Gestion_Achat`, `Gestion_Vente`, `Contoir`," +
                                        " `Production`, `Tresore`, `Achat`, `Utilitaire`," +
                                        " `Charge`, Caisse ,`Parametrage` , etat , impor ," +
                                        "Prix_achat, Operatrice ,`Acces_caisse`, Prix_Inf_Cmp" +
                                        " ,`procedure`, masquer_pv )" +
                                        " select * from (select " +
                                        "'"+Format.getChaineWithoutCharSpecial(A.getUser_Name ())+"'" +
                                        " AS a,'"+A.getFichier()+"' AS b,'"+A.getTennue_Stock()+"' As c," +
                                        "'"+A.getGestion_Achat ()+"' As d," +
                                        "'"+A.getGestion_Vente ()+"' As e," +
                                        "'"+A.getContoir ()+"' As f," +
                                        "'"+A.getProduction ()+"' As g," +
                                        "'"+A.getTresore ()+"' As h," +
                                        "'"+A.getAchat ()+"' As i," +
                                        "'"+A.getUtilitaire ()+"' As j," +
                                        "'"+A.getCharge ()+"' As k," +
                                        "'' As caisse," + "'"+A.getParametrage()+"' As l , " +
                                        "'"+A.getEtat()+"' as o," +
                                        "'"+A.getImportation ()+"' as p, "+A.isPrix_achat ()+" as aa, " +
                                        A.isOperatrice ()+" as bb , " +
                                        "'"+A.getAcces_base ()+"' AS cc,  " +
                                        A.isPrixInfCmp()+" AS dd "+
                                        " , '"+A.getProcedure()+"'  as pp, "+
                                        A.isMasquerPrixVente()+" AS nn " +
                                        ")as tmp where not exists(SELECT * FROM client.`authentification_detaille`" +
                                        " WHERE `User_Name`='"+A.getUser_Name ()+"')");
                      
                  if(rs ==0)
                  {
                     rs=this.st.executeUpdate("UPDATE client.`authentification_detaille`" +
                                              " SET `Fichier`='"+A.getFichier()+"',`Tennue_Stock`='"+A.getTennue_Stock()+"',`Gestion_Achat`='" +
                                              A.getGestion_Achat()+"',`Gestion_Vente`='"+A.getGestion_Vente()+"',`Contoir`='" +
                                              A.getContoir()+"',`Production`='"+A.getProduction()+"',`Tresore`='" +
                                              A.getTresore()+"',`Achat`='"+A.getAchat()+"',`Utilitaire`='"+A.getUtilitaire()+"'," +
                                              "`Charge`='"+A.getCharge()+"',`Caisse`='',`Parametrage`='"+A.getParametrage()+"' , etat='"+A.getEtat()+"' , impor='" +
                                              A.getImportation()+"' , Prix_achat="+A.isPrix_achat ()+"," +
                                              " Operatrice = "+A.isOperatrice ()+" ," +
                                              " `Acces_caisse`='"+A.getAcces_base ()+"' ," +
                                              " Prix_Inf_Cmp = "+A.isPrixInfCmp()+" "+
                                              " , `procedure`='"+A.getProcedure()+"', "+
                                              "masquer_pv = "+A.isMasquerPrixVente()+" "   +
                                              "WHERE `User_Name`= '"+A.getUser_Name()+"'");
                  }

          }catch(Exception e){rs=-1;e.printStackTrace();outil.Rapport_Erreur(e);}
          
   return rs;

 }
  
  @Override
  public List<String> Get_Utilisateur_Acce(String Utilisateur)throws RemoteException{
    
    st=stub_con.getSt1();
      
    List<String> l=new ArrayList<String>();
    
     try
    {     
       String qry="SELECT ifnull(base, '') as base FROM client.`authentification` as a left outer join client.acces_base as c \n" +
                    "ON a.`User_Name`= c.`User_Name`  where `a`.`User_Name`='"+Format.getChaineWithoutCharSpecial(Utilisateur)+"'";
        ResultSet res=st.executeQuery (qry);
       
        while(res.next())
        {
            String chaine = res.getString("base");
            
            if(!chaine.equals(""))l.add(chaine);
        }
        
    }
     catch(Exception e)
   {
       e.printStackTrace();
       outil.Rapport_Erreur(e);
   }
     
     return l;
  }
    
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
                   "  where `a`.`User_Name`='"+Format.getChaineWithoutCharSpecial(Utilisateur1)+"'";
        ResultSet res=st.executeQuery (qry);
        List<String> l_base=new ArrayList<String> ();
            while(res.next()){
                A=new Utilisateur();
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
                  A.setAcces_base (res.getString ("Acces_caisse"));
                  
                  res.getString("base");
                  
                  A.setPrixInfCmp (res.getBoolean("Prix_Inf_Cmp"));
                  A.setProcedure (res.getString("procedure"));
                  A.setMasquerPrixVente (res.getBoolean("masquer_pv"));
                  A.setL_base (l_base);
            } 
        
    }
     catch(Exception e)
   {
       e.printStackTrace();
       outil.Rapport_Erreur(e);
   }
     
     return A;
   }
  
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
          ps.setString(2, mot);
          ResultSet res=ps.executeQuery ();

          while(res.next())
          {
              A=new Utilisateur();

              A.setUser_Name(Utilisateur1);

              A.setPassWord(res.getString ("PassWord"));

              A.setQuestion(Format.getChaineWithCharSpecial(res.getString ("Question")));

               A.setAdmin(res.getBoolean("Admin"));
               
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
      
  
   
   @Override
   public synchronized int Delete_Utilisateur(String user_name )throws RemoteException{
       
            int rs=0;
            
            st=stub_con.getSt1();
          try
          {
            rs=st.executeUpdate("DELETE  FROM client.`authentification` WHERE `User_Name` = '"+Format.getChaineWithoutCharSpecial(user_name)+"'");
            
              
            if(rs>-1)
            {
              rs=st.executeUpdate("DELETE  FROM client.`authentification_detaille` WHERE `User_Name` = '"+Format.getChaineWithoutCharSpecial(user_name)+"'");
              rs=st.executeUpdate("DELETE FROM client.`acces_base` WHERE `User_Name` ='"+Format.getChaineWithoutCharSpecial(user_name)+"' ");
            }
           
          }
          catch(Exception e){e.printStackTrace();outil.Rapport_Erreur(e);return -1;}
   return 1;
   
   }
   
     
   @Override
     public int Inserer(Utilisateur A )throws RemoteException{
          
            int rs =0;
          try
          {    
              st=stub_con.getSt1();
              
            st.executeUpdate("DELete from client.`acces_base` where `User_Name`='"+A.getUser_Name ()+"'  ");
            
            for(int i=0;i<A.getL_base().size();i++)
          {
            
            rs=st.executeUpdate("INSERT INTO client.`acces_base`(`User_Name`, `base`) select * from "+
                    "  ( select '"+A.getUser_Name()+"' as a  ,'"+A.getL_base().get(i)+"' as b  )as tmp "+
                   "where not exists(SELECT * FROM client.`acces_base` WHERE `User_Name`='"+A.getUser_Name()+"'"+
                                " and base ='"+A.getL_base().get(i)+"')");
         
           }
           
          }
          catch(Exception e){e.printStackTrace();}
           
   return rs;
     }
   
   
   @Override
   public void Delete_base(String Utilisateur ,String db_name )throws RemoteException{
         
     st=stub_con.getSt1();
         
     try
    {
        if(stub_BD.tester_base()){
             st.executeUpdate ("DELETE FROM client.`acces_base` WHERE `User_Name`='"+Utilisateur+"' and `base` ='"+db_name+"' ");
                              }
    }
    catch(Exception e){e.printStackTrace();}
       

     }


}
