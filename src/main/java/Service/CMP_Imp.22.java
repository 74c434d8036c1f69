package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.IndexStation;
import QuaroRo.Objet_Parametrage;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * RMI service for quantity details, station indexes and the negative-stock check. Each method gets
 * its connection from stub.getCnx2(machine) and quotes the database name with nomBase. Errors go
 * to outil.Rapport_Erreur and are not rethrown: lists come back empty or partial, ints come back
 * -1. All methods are synchronized, so calls on one instance run one at a time.
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote
{
	
	Connexion_Imp stub=new Connexion_Imp();
	Format outil=new Format();
	
	/**
	 * Quotes a database name as a MySQL identifier so it can be concatenated into SQL; embedded
	 * backticks are doubled, for example a`b becomes `a``b`. Null is returned unchanged.
	 */
	private static String nomBase(String nom)
	{
		if(nom==null) return nom;
		return "`"+nom.replace("`","``")+"`";
	}
	
	// ------------------------------------- Detail qte reservation --------------------------------------
	
		@Override
		public synchronized List<Detail_mouvement> getList_Qte_Poids(String machine,String BD,Detail_mouvement obj) throws RemoteException 
		{
			BD=nomBase(BD);
			List<Detail_mouvement> lis=new ArrayList<Detail_mouvement>();
			PreparedStatement st =null;
			try
			{
				
		         	Connection cnx=stub.getCnx2( machine);
			        // rechercher d'abord dans detail_qte_tmp
			        boolean trouv=false;
			        st=cnx.prepareStatement("select * from "+BD+".detail_qte_tmp "
			        		                     +" where code=?  "
			        		                     + "and type_mvt = ? "
			        		                     + "and type_bon=?  "
			        		                     + "and produit_code =?  "
			        		                     + "and  lot =?   order by num",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			        st.setString(1,obj.getCode_mouv());
			        st.setString(2,obj.getType_M());
			        st.setString(3,obj.getType_B());
			        st.setString(4,obj.getCode_produit());
			        st.setString(5,obj.getLot());
			        ResultSet set=st.executeQuery();
			        Detail_mouvement obj_obj=null;
			        while(set.next())
			        {
			        	 trouv =true;
			        	 obj_obj=new Detail_mouvement();
			        	 obj_obj.setCode_mouv(obj.getCode_mouv());
				         obj_obj.setType_M(obj.getType_M()); 
				         obj_obj.setType_B(obj.getType_B());
			             obj_obj.setCode_produit(set.getString("produit_code"));
			             obj_obj.setLot(set.getString("lot"));
			             obj_obj.setNum_entre(set.getInt("Num"));
			             obj_obj.setQuantite(set.getDouble("Qte"));
			        	 lis.add(obj_obj);
			        }
			        // si il n'a pas trouver us detail_qte_tmp on look detail_qte
			        if(!trouv) { 
			              		String req=" select q. produit_code , q.lot , quantite  , num , Qte  from "+BD+".detail_mvts as m  " 
			                       +" inner join "
						           +BD+".detail_qte  as q on  m.entete_mvts_code = code   and m.type_mvt = q.type_mvt"
						           +"  and m.type_bon = q.type_bon  and m.produit_code = q.produit_code  and m.lot = q.lot  "  
						           +"  where entete_mvts_code =? and m.type_mvt = ? "
						           + "and m.type_bon=?  and m.produit_code =?  "
						           + "and  m .lot =?   order by num ";
			                    // The first statement is closed before it is replaced; the finally
			                    // block closes only the last one assigned.
			                    st.close();
			                    st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			                    st.setString(1,obj.getCode_mouv());
			                    st.setString(2,obj.getType_M());
			                    st.setString(3,obj.getType_B());
			                    st.setString(4,obj.getCode_produit());
			                    st.setString(5,obj.getLot());
			                    set=st.executeQuery();
					            while(set.next())
					            {	
					        	    obj_obj=new Detail_mouvement();
							        obj_obj.setCode_mouv(obj.getCode_mouv());
								    obj_obj.setType_M(obj.getType_M()); 
								    obj_obj.setType_B(obj.getType_B());
								    obj_obj.setCode_produit(set.getString("produit_code"));
								    obj_obj.setLot(set.getString("lot"));
								    obj_obj.setNum_entre(set.getInt("Num"));
								    obj_obj.setQuantite(set.getDouble("Qte"));
								    obj_obj.setQte_dispo(set.getDouble("quantite"));
								    lis.add(obj_obj);
					            }
		        }
				
			}catch (Exception e) {outil.Rapport_Erreur(e); e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			return lis;
		}
		
		
		@Override
		public synchronized  int Delete_Detail_Qte_tmp(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException {
			BD=nomBase(BD);
			 PreparedStatement st=null;
	           try
	           {  		
		         	 st=stub.getCnx2( machine).prepareStatement("delete from  "+BD+".detail_qte_tmp where code = ?"
		         			 	 + "  and type_mvt =?"
		         			 	 + "  and type_bon =?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		         	 st.setString(1,code);
		         	 st.setString(2,type_mvt);
		         	 st.setString(3,type_bon);
		         	 st.executeUpdate();
		         	 // Returns 1 even when no row matched; -1 only on an exception.
		         	 return  1;
	           }
	           catch (Exception e) { outil.Rapport_Erreur(e); e.printStackTrace();return -1;}
	           finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			
			
		}
		
		
		// get list detail qte pour sortie  pour facturation
		@Override
		public synchronized List<Detail_mouvement> getList_Qte_Poids_facture(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException 
		{
			BD=nomBase(BD);
			List<Detail_mouvement> lis=new ArrayList<Detail_mouvement>();
			PreparedStatement st =null;
			try
			{
				
		         Connection cnx=stub.getCnx2( machine);
			     Detail_mouvement obj_obj=null;
			     // The left join on produit keeps rows whose product is missing; their libelle is
			     // then null.
			     String req="select q. produit_code , q.lot , quantite  , num , Qte  , p.libelle  from "+BD+".detail_mvts as m"  
                       						 +"   inner join "+BD+".detail_qte  as q on  m.entete_mvts_code = code"
                       						 +"   and m.type_mvt = q.type_mvt "
                       						 +" and m.type_bon = q.type_bon "
                       						 +" and m.produit_code = q.produit_code"
                       						 +"  and m.lot = q.lot left outer join "+BD+".produit as p "
                       						 + "on  p.code= m.produit_code "
                       						 +" where entete_mvts_code =?"
						                     +"  and m.type_mvt = ? and m.type_bon=?   "
						                     + "ORDER BY indice_auto ,  if( num = '0' ,20000 , cast(num as UNSIGNED ) )  ";
			     System.out.println("req "+req);
			     st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			     st.setString(1,code);
			     st.setString(2,type_mvt);
			     st.setString(3,type_bon);
			     ResultSet set=st.executeQuery();
				    
					 while(set.next())
					    {	
					        	obj_obj=new Detail_mouvement();
					            obj_obj.setCode_mouv(code);
						        obj_obj.setType_M(type_mvt); 
						        obj_obj.setType_B(type_bon);
						        obj_obj.setLibelle(set.getString("libelle"));
						        obj_obj.setCode_produit(set.getString("produit_code"));
						        obj_obj.setLot(set.getString("lot"));
						        obj_obj.setNum_entre(set.getInt("Num"));
						        obj_obj.setQuantite(set.getDouble("Qte"));
						        System.out.println("embalage "+set.getDouble("Qte"));
						        obj_obj.setQte_dispo(set.getDouble("quantite"));
						        lis.add(obj_obj);
					    }
				
			}catch (Exception e) {outil.Rapport_Erreur(e);e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
			return lis;
		}
		
		
		
		
		    
	// ------------------------------------------------- station index -------------------------------------
		

		
		@Override
		public synchronized int Insert_DetailStation(String machine,String BD,IndexStation station) throws RemoteException 
		{
			BD=nomBase(BD);
			
				PreparedStatement st =null;
				try
				{
					
			         Connection cnx=stub.getCnx2( machine);
			         // Removes any existing temporary row for the same code, movement type, bon
			         // type, product and lot before inserting, so the insert acts as a replace for
			         // that key.
			         if(station!=null) {
			         String req_supp=" delete from "+BD+". StationIndex_tmp where  code=?"
				                    		   + " and  type_mvt =?"
						                       +" and type_bon =?"
						                       +" and   produit_code =?"
						                       +" and   lot=? " ;
				             st=cnx.prepareStatement(req_supp,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				             st.setString(1,station.getCode());
				             st.setString(2,station.getTypeMvt());
				             st.setString(3,station.getTypeBon());
				             st.setString(4,station.getCodeProduit());
				             st.setString(5,station.getLot());
				             st.executeUpdate();
				             st.close();}
					    // inserer 
					    String req=" INSERT INTO "+BD+".`StationIndex_tmp`(`code`, `type_mvt`, "
               			+ "`type_bon`, `Num`, `produit_code`, `lot`, `index1`,`index2`) "
               			+ "  VALUES ( ?"
               			+ ",?,"
               			+ "? ,"
               			+ "?,"
               			+ "?,"
               			+ "?,"
               			+ "?,"
               			+ "? )";
					    st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
					    st.setString(1,station.getCode());
					    st.setString(2,station.getTypeMvt());
					    st.setString(3,station.getTypeBon());
					    // Num and both indexes are bound as text through String.valueOf. For
					    // example, an index of 12.5 is sent as "12.5".
					    st.setString(4,String.valueOf(station.getNum()));
					    st.setString(5,station.getCodeProduit());
					    st.setString(6,station.getLot());
					    st.setString(7,String.valueOf(station.getIndex1()));
					    st.setString(8,String.valueOf(station.getIndex2()));
					    
					    if(station!=null) {
			             st.executeUpdate();}
					    // Returns 1 after the insert and -1 on any exception.
					    return 1;
					
				}catch (Exception e) {outil.Rapport_Erreur(e);e.printStackTrace();}
				finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
				return -1;
			}
		
		
		
		@Override
		public synchronized  IndexStation getListIndexStation(String machine,String BD,IndexStation station) throws RemoteException 
		{
			BD=nomBase(BD);
			
			PreparedStatement st =null;
			IndexStation obj_obj=null;
			try
			{
				
		         Connection cnx=stub.getCnx2( machine);
			     // rechercher d'abord dans StationIndex_tmp
			     boolean trouv=false;
			     st=cnx.prepareStatement("select `code`, `type_mvt`, "
               			                      + "`type_bon`, `Num`, `produit_code`, `lot`, `index1`,`index2` "
               			                      + "from "+BD+".StationIndex_tmp "
			                        +" where code=?"
				                    + "  and type_mvt = ?"
				                    + " and type_bon=?  "
				                    + "and produit_code =?  "
				                    + "and  lot =? limit 1 ",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			     st.setString(1,station.getCode());
			     st.setString(2,station.getTypeMvt());
			     st.setString(3,station.getTypeBon());
			     st.setString(4,station.getCodeProduit());
			     st.setString(5,station.getLot());
			     ResultSet set=st.executeQuery();
				    if(set.next())
				    {
				        	 trouv=true;
				        	 obj_obj=new IndexStation();
				        	 obj_obj.setCode(station.getCode());
					         obj_obj.setTypeMvt(station.getTypeMvt()); 
					         obj_obj.setTypeBon(station.getTypeBon());
				             obj_obj.setCodeProduit(set.getString("produit_code"));
				             obj_obj.setLot(set.getString("lot"));
				             obj_obj.setNum(set.getInt("Num"));
				             obj_obj.setIndex1(set.getDouble("index1"));
				             obj_obj.setIndex2(set.getDouble("index2"));
				             
				    }
				    // si il n'a pas trouver dans StationIndex_tmp on look StationIndex
				    if(!trouv) { 
				              		String req=" select q. produit_code , q.lot , quantite  , num , index1, index2  from "+BD+".detail_mvts as m  " 
				                       +" inner join "
							           +BD+".StationIndex  as q on  m.entete_mvts_code = code   and m.type_mvt = q.type_mvt"
							           +"  and m.type_bon = q.type_bon  and m.produit_code = q.produit_code  and m.lot = q.lot  "  
							           +"  where entete_mvts_code =? and m.type_mvt = ? "
							           + "and m.type_bon=?  and m.produit_code =?  "
							           + "and  m .lot =?  limit 1  ";
				                    st.close();
				                    st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				                    st.setString(1,station.getCode());
				                    st.setString(2,station.getTypeMvt());
				                    st.setString(3,station.getTypeBon());
				                    st.setString(4,station.getCodeProduit());
				                    st.setString(5,station.getLot());
				                    set=st.executeQuery();
						            if(set.next())
						            {	
						        	    obj_obj=new IndexStation();
								        obj_obj.setCode(station.getCode());
								        obj_obj.setTypeMvt(station.getTypeMvt()); 
								        obj_obj.setTypeBon(station.getTypeBon());
								        obj_obj.setCodeProduit(set.getString("produit_code"));
								        obj_obj.setLot(set.getString("lot"));
								        obj_obj.setNum(set.getInt("Num"));
								        obj_obj.setIndex1(set.getDouble("index1"));
								        obj_obj.setIndex2(set.getDouble("index2"));
								        // Quantite is filled only from the saved table, not from
								        // the temporary one.
								        obj_obj.setQuantite(set.getDouble("quantite"));
						            }
			        }
					
			}catch (Exception e) {outil.Rapport_Erreur(e); e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
			// Null when neither table has a matching row, or when an error occurred.
			return obj_obj;
		}
		
		
		// supprimer list Index station 
		@Override
		public synchronized  int DeleteIndexStation(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException 
		{
			BD=nomBase(BD);
			 PreparedStatement st=null;
	           try
	           {  		
		         	 // Clears every temporary index row of the movement, across all products and
		         	 // lots.
		         	 st=stub.getCnx2( machine).prepareStatement("delete from  "+BD+".StationIndex_tmp where code = ? "
		         			 	 + " and type_mvt =?"
		         			 	 + "  and type_bon =?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		         	 st.setString(1,code);
		         	 st.setString(2,type_mvt);
		         	 st.setString(3,type_bon);
		         	 st.executeUpdate();
		         	 return  1;
	           }
	           catch (Exception e) { outil.Rapport_Erreur(e);e.printStackTrace();return -1;}
	           finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
			
			
		}
		
		
		@Override
		public synchronized  List<Detail_mouvement> getListIndexStationFacture(String machine,String BD,String code,String type_mvt,String type_bon ,boolean isOrder_Alphabiteque,String format_qte) throws RemoteException 
		{
			BD=nomBase(BD);
			List<Detail_mouvement> lis=new ArrayList<Detail_mouvement>();
			PreparedStatement st =null;
			try
			{
				
		         Connection cnx=stub.getCnx2( machine);
			     Detail_mouvement obj_obj=null;
			     String req=" select q. produit_code , q.lot , quantite  , num , index1 , index2  , m.libelle , m .t_tva , m.prix , m.valeur  from "+BD+".detail_mvts as m   " 
                       +"inner join "+BD+".StationIndex  as q on  m.entete_mvts_code = code   and m.type_mvt = q.type_mvt"
                       +"  and m.type_bon = q.type_bon  and m.produit_code = q.produit_code  and m.lot = q.lot"
                       +" where entete_mvts_code =?  and m.type_mvt = ? and m.type_bon=?  ";
			     
			     // Alphabetical order sorts by product label, then by lot; otherwise rows keep
			     // their entry order through indice_auto.
			     if(isOrder_Alphabiteque)
			     	{req=req+" ORDER BY m.Libelle asc ,m.lot asc ";}
			     else 
			     	{req=req+" ORDER BY indice_auto ";}
			     
			     st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			     st.setString(1,code);
			     st.setString(2,type_mvt);
			     st.setString(3,type_bon);
			     ResultSet set=st.executeQuery();
				    while(set.next())
				    {	
				        	obj_obj=new Detail_mouvement();
				            obj_obj.setCode_mouv(code);
					        obj_obj.setType_M(type_mvt); 
					        obj_obj.setType_B(type_bon);
					        obj_obj.setLibelle(set.getString("libelle"));
					        obj_obj.setCode_produit(set.getString("produit_code"));
					        obj_obj.setLot(set.getString("lot"));
					        obj_obj.setQuantite(set.getDouble("quantite"));
					        obj_obj.setT_tva(set.getDouble("m.t_tva"));
							obj_obj.setPrix(set.getDouble("m.prix"));
							// The displayed quantity is formatted with format_qte, while the raw
							// double stays in Quantite.
							obj_obj.setQte_decimal_format(outil.Format_Dicimal_double(obj_obj.getQuantite(),format_qte));
							obj_obj.setValeur(set.getDouble("m.valeur"));
					        IndexStation station = new IndexStation();
					        station.setNum(set.getInt("num"));
					        station.setIndex1(set.getDouble("index1"));
					        station.setIndex2(set.getDouble("index2"));
					        obj_obj.setStation(station);
					        lis.add(obj_obj);
				    }
					
			}catch (Exception e) {outil.Rapport_Erreur(e); e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			return lis;
		}
		
		
		
		
	
	// ---------------------------------------- test negative
		@Override
		public synchronized boolean isNegative_Stock_Sortie(Objet_Parametrage para,String machine,String db_name, String code , double qte, String code_mag, String date, String lot,String id,String type_m,String type_b) throws RemoteException {
			
			boolean bol=false;
			PreparedStatement st=null;
			   try
			   {     
				
			   Connection cnx =  stub.getCnx2(machine);
			   
			   // An entry adds to stock, so its quantity is negated here. The final "sum - ?" then
			   // adds it. For example, with stock 10, a sortie of 12 gives 10 - 12 = -2
			   // (negative), while an entry of 5 gives 10 - (-5) = 15.
			   if(type_m.equals("E"))
			   		{qte=-qte;}
			   lot=Format.getString(lot);
			   db_name=nomBase(db_name);
			 
			   int nbreDecimal=2;
			   // Only "S" and "V" use the sale decimal count; every other movement type uses the
			   // purchase one, so the initial 2 is always overwritten. The count goes into ROUND
			   // as a literal integer, not as a parameter.
			   if(type_m.equals("S")||type_m.equals("V"))
	        		{nbreDecimal=para.getParametrage().getNbreDecimalVente();}
	        	else
	        		{nbreDecimal=para.getParametrage().getNbreDecimalAchat();}
			   
			   StringBuilder  sql = new StringBuilder("SELECT ROUND(SUM(tmp.qte), ");
			   sql.append(nbreDecimal);
			   sql.append(") - ");
			   sql.append("?");
			   sql.append(" AS qte FROM\n"+ 
		        		"(SELECT \n"+ 
		        		"(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`trensfert` \n"+ 
		        		"WHERE Magasin_source = '' AND Magasin_dest = ");
			   sql.append("?");
			   sql.append(" \n"+ 
		        		"AND Produit_Code = ");
			   sql.append("?");
			   sql.append("  and  `Lot`=");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"and date <= ");
			  
			   sql.append("?");
			   // Each movement block excludes the movement being checked (same id, movement type
			   // and bon type), so its own quantity is counted only through the parameter and not
			   // twice when it is edited.
			   sql.append(" AND !(`Id_Trensfert` =");
			   sql.append("?");
			   sql.append("  and `Type_mouv`=");
			   sql.append("?");
			   sql.append("  and  `Type_bon`=");
			   sql.append("?");
			   sql.append(")\n"+ 
		        		"GROUP BY produit_code, lot\n"+ 
		        		"\n"+ 
		        		"UNION All\n"+ 
		        		"\n"+ 
		        		"\n"+ 
		        		"SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`trensfert` \n"+ 
		        		"WHERE Magasin_source !='' AND Magasin_dest = ");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"AND Produit_Code = ");
			   sql.append("?");
			   sql.append("  and  `Lot`=");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"and date <= ");
			   sql.append("?");
			   sql.append("  AND !(`Id_Trensfert` =");
			   sql.append("?");
			   sql.append("  and `Type_mouv`=");
			   sql.append("?");
			   sql.append("  and  `Type_bon`=");
			   sql.append("?");
			   sql.append(")\n"+ 
		        		"GROUP BY produit_code, lot\n"+ 
		        		"\n"+ 
		        		"union all \n"+ 
		        		"\n"+ 
		        		"SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`trensfert` \n"+ 
		        		"WHERE Magasin_source =");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"AND Produit_Code = ");
			   sql.append("?");
			   sql.append("  and  `Lot`=");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"and date <= ");
			   sql.append("?");
			   sql.append("  AND !(`Id_Trensfert` =");
			   sql.append("?");
			   sql.append("  and `Type_mouv`=");
			   sql.append("?");
			   sql.append("  and  `Type_bon`=");
			   sql.append("?");
			   sql.append(")\n"+ 
		        		"GROUP BY produit_code, lot\n"+ 
		        		"\n"+ 
		        		"\n"+ 
		        		"UNION ALL\n"+ 
		        		"\n"+ 
		        		"SELECT ifnull(Sum(qte),0) as qte \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`inventaire_debut` \n"+ 
		        		"WHERE Magasin_Code=");
			   sql.append("?");
			   sql.append(" \n"+ 
		        		"and `Produit_Code`=");
			   sql.append("?");
			   sql.append(" AND lot = ");
			   sql.append("?");
			   sql.append(" \n"+ 
		        		"\n"+
		        		"UNION ALL\n"+
		        		"\n"+
		        		"SELECT -ifnull(sum(`qte`),0) as qte \n"+
		        		"FROM ");
			   sql.append(db_name);
			   // Reservations are filtered by product and lot only, not by store, and are
			   // subtracted from the available stock.
			   sql.append(".`reservation` \n"+
		        		"WHERE `code_produit`=");
			   sql.append("?");
			   sql.append(" AND lot = ");
			   sql.append("?");
			   sql.append(" \n"+
		        		"\n"+
		        		") AS tmp");
			   // The appended SQL and the setter order below must match placeholder for
			   // placeholder: 1 quantity, then 3 movement blocks of 7 each, then 3 for the opening
			   // inventory and 2 for reservations, 27 in all. Adding or moving a clause means
			   // reordering these setters.
			   st = cnx.prepareStatement(sql.toString());
			   int i=1;
			   st.setDouble(i++,qte);
			   // the three movement blocks share the same filters
			   for(int bloc=0;bloc<3;bloc++)
			   {
				   st.setString(i++,code_mag);
				   st.setString(i++,code);
				   st.setString(i++,lot);
				   st.setString(i++,date);
				   st.setString(i++,id);
				   st.setString(i++,type_m);
				   st.setString(i++,type_b);
			   }
			   st.setString(i++,code_mag);
			   st.setString(i++,code);
			   st.setString(i++,lot);
			   st.setString(i++,code);
			   st.setString(i++,lot);
			   ResultSet rs = st.executeQuery();
			   // The result is true only when the rounded available stock minus the requested
			   // quantity is below zero. On any exception the method returns false.
			   if(rs.next())
			   {
				   if(rs.getDouble("qte")<0.0) bol=true ;
			   }
			}
			 catch (Exception e) { outil.Rapport_Erreur(e); e.printStackTrace();}
			 finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			 return bol;
				
		}
		
		
}
