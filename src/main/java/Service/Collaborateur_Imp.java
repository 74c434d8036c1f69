/*
 * Serves reads and writes over RMI for the `collaborateur` table and its `collaborateur_client`
 * links to clients, in a database whose name is passed on each call. Each method gets a JDBC
 * connection for the given machine from the shared Connexion_Imp, runs one or two statements, and
 * maps rows into Collaborateur, Client__2 or Client objects. Text written goes through Format's
 * getChaineWithoutCharSpecial, and text read back goes through getChaineWithCharSpecial. Every
 * method is synchronized on the instance, so remote calls run one at a time. Errors are passed to
 * Rapport_Erreur and become an empty or partial list, null, or -1 instead of reaching the caller.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Client;
import QuaroRo.Client__2;
import QuaroRo.Collaborateur;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Collaborateur_Imp extends UnicastRemoteObject implements Colla_Remote {
	/**
	 * Source of connections per machine. The methods close only their own statements, never the
	 * connection they receive.
	 */
	Connexion_Imp stub=new Connexion_Imp();
	Format outil=new Format();
	/**
	 * The UnicastRemoteObject super constructor exports this object for remote calls and throws
	 * RemoteException if export fails.
	 */
	public Collaborateur_Imp()throws RemoteException{}
	/**
	 * Quotes a database name as a MySQL identifier by doubling embedded backticks, so "my`db"
	 * becomes "`my``db`" and cannot end the quoted name early. A null name becomes `null` through
	 * String.valueOf.
	 */
	private static String base(String nom){
		return "`"+String.valueOf(nom).replace("`","``")+"`";
	}
	/**
	 * Returns at most 50 rows whose label or code contains the search text, each as a Client__2
	 * carrying only code and label (Raison).
	 */
	@Override
		public synchronized  List<Client__2> SearchCode_Or_Raison(String machine,String db_name,String Code)throws RemoteException {
		 

		 List <Client__2>l=new ArrayList <Client__2>();
		 ResultSet rs=null;PreparedStatement st=null;
		 try{
		         st=stub.getCnx2(machine).prepareStatement("SELECT * FROM "+base(db_name)+".`collaborateur` where `libelle` LIKE ? OR `code` LIKE ? LIMIT 0 , 50");
		          // Label values are stored in converted form (see Ajouter), so the label pattern
		          // uses the same conversion. The code pattern uses the raw text.
		          st.setString(1,"%"+outil.getChaineWithoutCharSpecial(Code)+"%");
		          st.setString(2,"%"+Code+"%");
		          rs=st.executeQuery();
		          while (rs.next()){
		        	  Client__2 obj=new Client__2();
		        	  obj.setCode(rs.getString("Code"));
		        	  // The stored label is converted back before it goes to the caller.
		        	  obj.setRaison(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
		        	  l.add(obj);}
		 }catch(Exception ex){  outil.Rapport_Erreur(ex);ex.printStackTrace();}  finally { if(st!=null) try { st.close(); } catch (Exception x) {outil.Rapport_Erreur(x); x.printStackTrace(); } }
	
		
		 return l;
	}

	/**
	 * Lists every collaborator in database NB with no row limit. A failure partway through returns
	 * the rows read so far.
	 */
	@Override
	public synchronized  List<Collaborateur> Affichage_Colla(String machine,String NB)throws RemoteException {
		 
		 Statement st=null;
		 List <Collaborateur>l=new ArrayList<Collaborateur>();
		 try{
		        st=stub.getCnx2(machine).createStatement();
		          ResultSet rs=st.executeQuery("SELECT * FROM "+base(NB)+".`collaborateur`");
		          while (rs.next()){
		        	 Collaborateur obj=new Collaborateur();
		             obj.setCode(rs.getString("Code"));
		        	 obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
		        	 obj.setUtilisateur(rs.getString("Utilisateur"));
		        	 l.add(obj);
		              
		}}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();} finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		return l;
	}
	
	/**
	 * Searches code and label for the text in part and sorts up to 50 matches. part also picks the
	 * sort column, so part "D" with tri "desc" searches "%D%" and orders by `Code` DESC.
	 */
	@Override
	public synchronized  List<Collaborateur> Get_With_Part(String machine,String db_name,String part,String tri)throws RemoteException{
		 PreparedStatement st=null;
		 List <Collaborateur>l=new ArrayList<Collaborateur>();
		 try{
		     Connection cnx=stub.getCnx2(machine);
		        String sql="",valeur="";
		       // Any part other than exactly "D" sorts by label. A null part throws here and
		       // yields an empty list.
		       if (part.equals("D"))valeur="`Code`";else valeur="`Libelle`";
		       // only a known sort direction goes into the ORDER BY clause
		       String ordre="DESC".equalsIgnoreCase(tri)?"DESC":"ASC";
		          String re="SELECT * FROM "+base(db_name)+".`collaborateur` WHERE `Libelle` LIKE ? OR `Code` LIKE ? order by  "+valeur+" "+ordre+"  LIMIT 0 , 50 ";
		         sql=   re;
		         st=cnx.prepareStatement(sql);
		         st.setString(1,"%"+outil.getChaineWithoutCharSpecial(part)+"%");
		         st.setString(2,"%"+part+"%");
		         ResultSet rs=st.executeQuery();
		          while (rs.next()){
		        	   Collaborateur obj=new Collaborateur();
		        	   obj.setCode(rs.getString("Code"));
		        	   obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
		        	   obj.setUtilisateur(rs.getString("Utilisateur"));
		        	    l.add(obj);}
		            }catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}  finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace();} }
	       	return l;
}
	
	/**
	 * Prefix search on code after trimming, so "A1 " matches codes starting with "A1", capped at
	 * 50 rows.
	 */
	@Override
	public synchronized  List<Collaborateur> Get_All(String machine,String db_name,String Code)throws RemoteException{
		 
		 List<Collaborateur> l=new ArrayList<Collaborateur>();
		 PreparedStatement st=null;
		 try{
		     st=stub.getCnx2(machine).prepareStatement("SELECT * FROM "+base(db_name)+".`collaborateur` WHERE Code LIKE ? LIMIT 0 , 50");
		       	 // An empty Code gives the pattern "%", which matches every row up to the limit.
		       	 st.setString(1,Code.trim()+"%");
		       	 ResultSet rs=st.executeQuery();
		          while (rs.next()){
		        	  Collaborateur obj=new Collaborateur();
		        	  obj.setCode(rs.getString("Code"));
		        	  obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
		        	  obj.setUtilisateur(rs.getString("Utilisateur"));
		        	  l.add(obj);
		        	}
		 }catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}  finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		 return l;
		}
	
	/**
	 * Returns one entry per joined row, covering every client whether or not a collaborator is
	 * linked. Each Collaborateur carries its Client in full.
	 */
	@Override
	public synchronized  List<Collaborateur> get_client_colla(String machine,String NB)throws RemoteException{
		 
		 List<Collaborateur> l=new  ArrayList<Collaborateur>();
		 Statement st=null;
		 ResultSet rs=null;
	
                 // Left outer joins keep clients with no link or no matching collaborator. Their
                 // collaborator code, label and user come back null.
                 String re="SELECT * "+
                          " FROM  "+base(NB)+".`client`"+
                          " LEFT OUTER JOIN "+base(NB)+".`collaborateur_client`  "+
                          " ON `client`.`Client_Code`= `collaborateur_client`.`Client_Code`"+
                          "LEFT OUTER JOIN "+base(NB)+".`collaborateur`  "+
                          " ON `collaborateur`.Code= `collaborateur_client`.`Collaborateur_Code`";
                           System.err.println("****** "+re);
		 try{
		     st=stub.getCnx2(machine).createStatement();
		        rs=st.executeQuery(re);
		         while (rs.next()){
		        	 Collaborateur obj=new Collaborateur();
		        	 // Table-qualified labels select the right column, because `client` and
		        	 // `collaborateur_client` both have Client_Code.
		        	 obj.setCode(rs.getString("collaborateur_client.Collaborateur_Code"));
		        	 obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
		        	 obj.setUtilisateur(rs.getString("Utilisateur"));
		        	 Client obj_cl=new Client();
		        	 obj_cl.setCode(rs.getString("client.Client_Code"));
		        	 obj_cl.setRaison(outil.getChaineWithCharSpecial(rs.getString("Raison")));
		        	 obj_cl.setDesc(outil.getChaineWithCharSpecial(rs.getString("Description")));
		        	 obj_cl.setAdress(outil.getChaineWithCharSpecial(rs.getString("Adresse")));
		        	 obj_cl.setTel(rs.getString("Telephone"));
		        	 obj_cl.setFax(rs.getString("Fax"));
		        	 obj_cl.setEmail(outil.getChaineWithCharSpecial(rs.getString("Email")));
		        	 obj_cl.setWillaya(outil.getChaineWithCharSpecial(rs.getString("Wilaya")));
		        	 obj_cl.setIden(rs.getString("Iden_Fic"));
			 		 obj_cl.setArt(rs.getString("Art_imp"));
			 		 obj_cl.setReg(rs.getString("Reg_Com"));
			 		 obj_cl.setNis(rs.getString("Nis"));
			 		 obj_cl.setCp(rs.getString("C_Prix"));
			 		 obj_cl.setPrix(rs.getDouble("Prix"));
			 		 obj_cl.setRemise(outil.getChaineWithCharSpecial(rs.getString("Remise")));
			 		 obj_cl.setAsb(rs.getDouble("An_Solde_Bl"));
		        	 obj_cl.setAsf(rs.getDouble("An_Solde_F"));
		        	 obj_cl.setTva(rs.getBoolean("TVA"));
		        	 obj_cl.setPCF(rs.getDouble("Plafond_Credit_F"));
		        	 obj_cl.setPCB(rs.getDouble("Plafond_Credit_BL"));
		        	 obj_cl.setSF(rs.getDouble("Solde_FC"));
		        	 obj_cl.setSB(rs.getDouble("Solde_BL"));
		        	 obj_cl.setDl(rs.getDouble("Delais"));
		        	 obj.setClient(obj_cl);
		        	 l.add(obj);
		        	}
		 }catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();}  finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		
		return l;}
	
	/**
	 * Fetches a single collaborator, either by code or by user name, and returns null when nothing
	 * matches or an error occurs.
	 */
	@Override	
	public synchronized  Collaborateur get_Colla(String machine,String CodeColla,String Utilisateur,String NB)throws RemoteException{
		 
	 	 Collaborateur obj=null;
	 	PreparedStatement st=null;
	 	 try{
		 Connection cnx=stub.getCnx2(machine);
		          String sql="",valeur="";
		         // Searches by code only when no user is given and a code is. Otherwise it
		         // searches by user, so two empty strings look up Utilisateur=''.
		         if (Utilisateur.equals("")&& !CodeColla.equals("")){
		        	 sql="SELECT * FROM "+base(NB)+".`collaborateur` WHERE `Code`=?";valeur=CodeColla;}
		         else {sql="SELECT * FROM "+base(NB)+".`collaborateur` WHERE `Utilisateur`=?";valeur=Utilisateur;}
		        
		         st=cnx.prepareStatement(sql);
		         st.setString(1,valeur);
		         ResultSet  rs=st.executeQuery();
		         // Only the first matching row is used.
		         if (rs.next()){
                           obj=new Collaborateur();
		        	obj.setCode(rs.getString("Code"));
			        
		        	obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
		        	obj.setUtilisateur(rs.getString("Utilisateur"));}
		}catch(Exception ex){outil.Rapport_Erreur(ex);ex.printStackTrace();} finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		
		return obj;
		}

	/**
	 * Finds the collaborator linked to a client and returns only code and label, or null when the
	 * client has no non-empty link.
	 */
	@Override
	public synchronized  Collaborateur get_Colla_client(String machine,String BD,String code_client)throws RemoteException{
		 
		  Collaborateur obj=null;
		  PreparedStatement st=null;
		 try{
			 Connection cnx=stub.getCnx2(machine);
		          String sql="";
                 // The left join keeps a link whose collaborator row is gone, and Libelle is then
                 // null. The condition Collaborateur_Code != '' skips blank links.
                 sql="SELECT `Collaborateur_Code` ,  `Libelle`\n" +
						"FROM "+base(BD)+".`collaborateur_client` as  t\n" +
						"left outer join "+base(BD)+".collaborateur as c on c.code = t.Collaborateur_Code\n" +
						"WHERE `Client_Code`=? and Collaborateur_Code !='' ";
		         
		          st=cnx.prepareStatement(sql);
		          st.setString(1,code_client);
		          ResultSet  rs=st.executeQuery();
		         if (rs.next()){
	                  obj=new Collaborateur();
			          obj.setCode(rs.getString("Collaborateur_Code"));
				      obj.setLibelle(outil.getChaineWithCharSpecial(rs.getString("Libelle")));
                      	}
		}catch(Exception ex){ outil.Rapport_Erreur(ex);ex.printStackTrace();} finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		
		return obj;
		}
	
	
	/**
	 * Inserts a collaborator, or updates an existing one by code. Returns rows affected, or -1 on
	 * error.
	 */
	@Override
	public synchronized  int Ajouter(String machine,String Code,String Libelle,String  utilisateur,String NB)throws RemoteException {
		
		 int rs=0;  PreparedStatement st=null;
		 try{
			 Connection cnx=stub.getCnx2(machine);
		        String user="";
		        // The user test is added only for a non-empty user, so the statement has 4 or 5
		        // parameters. Parameter 5 below is set under the same condition.
		        if (!utilisateur.equals(""))user=" or  `Utilisateur`=? ";
		       st=cnx.prepareStatement(
		    		   "INSERT INTO "+base(NB)+".`collaborateur`(`Code`,  `Libelle`,`Utilisateur`)"
		        		+ " SELECT * FROM ( SELECT ? AS a,? AS b,? AS c)AS tmp "
		        		+ "WHERE NOT EXISTS(SELECT * FROM "+base(NB)+".`collaborateur` WHERE `Code`=? "+user+" ) ");
		       st.setString(1,Code);
		       st.setString(2,outil.getChaineWithoutCharSpecial(Libelle));
		       st.setString(3,outil.getChaineWithoutCharSpecial(utilisateur));
		       st.setString(4,Code);
		       if (!utilisateur.equals(""))st.setString(5,outil.getChaineWithoutCharSpecial(utilisateur));
		       rs= st.executeUpdate();
		       // Zero inserted rows means the code, or the given user, already exists, so label
		       // and user are rewritten for that code. If only the user matched, under another
		       // code, this update touches 0 rows and 0 is returned.
		       if (rs==0) {
		    	   st.close();
		    	   st=cnx.prepareStatement("UPDATE "+base(NB)+".`collaborateur` SET `Libelle`= ?,`Utilisateur`= ? WHERE `Code`=?");
		    	   st.setString(1,outil.getChaineWithoutCharSpecial(Libelle));
		    	   st.setString(2,outil.getChaineWithoutCharSpecial(utilisateur));
		    	   st.setString(3,Code);
		    	   rs=  st.executeUpdate();
		       }
		}catch(Exception ex){rs=-1;outil.Rapport_Erreur(ex);ex.printStackTrace();}finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		return rs;}
 
	/**
	 * Deletes the collaborator row, then all its client links. The returned count is the number of
	 * links removed, or -1 on error.
	 */
	@Override
	public synchronized  int Supprimer(String machine,String CodeColla,String NB)throws RemoteException {
		 
		 int rs=0;
		 PreparedStatement st=null;
		 try{
			 Connection cnx=stub.getCnx2(machine);
			 st=cnx.prepareStatement("DELETE FROM "+base(NB)+".`collaborateur` WHERE `Code`=?");
			 st.setString(1,CodeColla);
			 rs= st.executeUpdate();
		              // executeUpdate returns a count of 0 or more, so the link delete runs
		              // whenever the first delete does not throw.
		              if(rs>=0){
		            	  st.close();
		            	  st=cnx.prepareStatement("DELETE FROM "+base(NB)+".`collaborateur_client` WHERE `Collaborateur_Code`=?");
		            	  st.setString(1,CodeColla);
		            	  rs= st.executeUpdate();
		              }
		              else rs=-1;
		}catch(Exception ex){rs=-1; outil.Rapport_Erreur(ex);ex.printStackTrace();} finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		
		return rs;}

		/**
		 * Assigns a collaborator to a client, keeping one link row per client. Returns rows
		 * affected, or -1 on error.
		 */
		@Override
	public synchronized  int Affecter_Colla(String machine,String Codeclient,String CodeColla,String NB)throws RemoteException {
		 
		 int rs=1;PreparedStatement st=null;
		 try{
			 Connection cnx=stub.getCnx2(machine);
			 // The insert runs only when the client has no link row yet, whatever collaborator it
			 // holds.
			 st=cnx.prepareStatement("INSERT INTO "+base(NB)+".`collaborateur_client`(`Client_Code`, `Collaborateur_Code`) "
					    	+ "select * from (select ? AS a,? AS b) as tmp "
					    	+ "where not exists (SELECT `Client_Code` FROM "+base(NB)+".`collaborateur_client` WHERE `Client_Code`=?)");
			 st.setString(1,Codeclient);
			 st.setString(2,CodeColla);
			 st.setString(3,Codeclient);
			 rs=st.executeUpdate();
		           // When a link already exists, it is repointed at the new collaborator instead
		           // of a second row being added.
		           if (rs==0) {
		        	   st.close();
		        	   st=cnx.prepareStatement("UPDATE "+base(NB)+".`collaborateur_client`"
					    	+ "SET `Collaborateur_Code` =? WHERE `Client_Code`=?");
		        	   st.setString(1,CodeColla);
		        	   st.setString(2,Codeclient);
		        	   rs=  st.executeUpdate();
		           }
		}catch(Exception  e){rs=-1;outil.Rapport_Erreur(e);e.printStackTrace();} finally { if(st!=null) try { st.close(); } catch (Exception x) { outil.Rapport_Erreur(x);x.printStackTrace(); } }
		
		return rs;}



		
}
