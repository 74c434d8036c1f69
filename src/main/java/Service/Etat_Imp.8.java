package Service;

import Connexion.Connexion_Imp;

import QuaroRo.BonBesoin;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.EtatProductionGlobal;
import QuaroRo.Lot;
import QuaroRo.ProductionObjectForEtatProductionGlobal;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Etat_Imp extends UnicastRemoteObject implements Etat_Remote
	{
	//-----------------------------------------------------
	Connexion_Imp stub= new Connexion_Imp();
	//-----------------------------------------------------
	
	Format outil = new Format();
	
	//=====================================================   
	@Override
	public synchronized List<Detail_mouvement> getBons(String machine, String requete, String typeMvt, boolean masquerPrixVente) throws RemoteException 
		{
        Detail_mouvement detail_mouvement		= null;
        List<Detail_mouvement> lis				= new ArrayList<Detail_mouvement>();
        ResultSet res							= null;
		Statement st							= null;
        
        try					{
			st=stub.getCnx2(machine).createStatement();
			res=st.executeQuery(requete);
			
			while (res.next())
				{
				detail_mouvement			=new  Detail_mouvement();
					
                detail_mouvement.setCodeMagasin(res.getString("Magasin_Code"));
 				detail_mouvement.setCodeClient(res.getString("Code_FC"));
 				detail_mouvement.setLibelleClient(outil.getChaineWithCharSpecial(res.getString("libelle_client")));
 				
 				detail_mouvement.setCode_mouv(res.getString("entete_mvts_code"));    				
                detail_mouvement.setType_M(res.getString("type_mvt"));				
                detail_mouvement.setType_B(res.getString("type_bon"));
                detail_mouvement.setDate(outil.format_Null_bd(res.getString("date")));
                				               				
                detail_mouvement.setCode_produit(res.getString("D.Produit_Code"));   				
                detail_mouvement.setLibelle(outil.getChaineWithCharSpecial(res.getString("P.Libelle")));       	
			               			                
                detail_mouvement.setQuantite(res.getDouble("quantite")); 				
				if(typeMvt.equalsIgnoreCase("S") && masquerPrixVente)
					{
					detail_mouvement.setPrix(0);
	                detail_mouvement.setPrix_ttc(0);
					}
				else
					{
					detail_mouvement.setPrix(res.getDouble("prix")); 					
	                detail_mouvement.setPrix_ttc(res.getDouble("prix_ttc"));
					}
								
                detail_mouvement.setLot(res.getString("lot"));
                detail_mouvement.setT_tva(res.getDouble("t_tva"));	 // taux tva du produit	
                
                Lot lot=new Lot();
                lot.setDateFabrication(outil.format_Null_bd(res.getString("Date_Fab"))); // date fabrication
                lot.setDatePrem(outil.format_Null_bd(res.getString("Date_Per"))); // date de peremption
                detail_mouvement.setPro(lot);
				lis.add(detail_mouvement);
    		    }
        	}
        catch(Exception e)
            {   	
        	outil.Rapport_Erreur(e);
            e.printStackTrace();
            }
        finally
	        {
	        if(st != null)
                try
                    {
                    st.close();
                    }
                catch(Exception ex)
                    {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                    }
            }
		return lis;
		}
	//------------------------------------------------------------------------
	
	//======================================================================
	@Override
	public List<EtatProductionGlobal> getEtatProductionGlobal(String machine, String db_name, String dateE, String dateS) throws RemoteException 
		{
		List<EtatProductionGlobal> listResult				= new ArrayList<EtatProductionGlobal>();
		EtatProductionGlobal obj							= null;		
		Statement st										= null;
		ResultSet rs										= null;
        String req=null;
        double inf											= 0;
        double production									= 0;
        String produit										= "";
        double prixUnitaire									= 0;
        List<ProductionObjectForEtatProductionGlobal> list	= new ArrayList<ProductionObjectForEtatProductionGlobal>();
        ProductionObjectForEtatProductionGlobal production_Obj= null;
        
		try
			{
			st=stub.getCnx2(machine).createStatement();
			
            req="SELECT tmp2.*, IFNULL(tmp3.stock_initial, 0) AS  stock_initial,  IFNULL(tmp3.stock, 0) AS stock"
            		+ " FROM"
            		+ "  (SELECT DISTINCT(`Produit_mere`) FROM "+db_name+".`nomenclature` ) As tmp1 "
            		+ " LEFT OUTER JOIN ( SELECT tmp.Produit_Code, (SUM(qte_inv) + SUM(ET_Ini) - SUM(ST_Ini)) As stock_initial, (SUM(qte_inv) +  SUM(ET_F) - SUM(ST_F)) AS stock"
            		+ " FROM 	(SELECT `Produit_Code`, SUM(`Qte`) AS qte_inv, '0' as ET_Ini, '0' as ST_Ini, '0' AS ET_F, '0' AS ST_F"
            		+ " FROM "+db_name+".`inventaire_debut`"
            		+ "	GROUP BY `Produit_Code`"
            		+ "	UNION ALL"
            		+ " SELECT `Produit_Code`,   '0' AS qte_inv,   ifnull(sum(if (`Type_mouv`= 'E' and Date < "+outil.format(dateE)+" , `Quantite`, 0)),0) as ET_Ini,"
            		+ "  ifnull(sum(if (`Type_mouv`= 'S' and Date < "+outil.format(dateE)+"  , `Quantite`, 0)),0) as ST_Ini,"
            		+ " ifnull(sum(if (`Type_mouv`= 'E' and Date <= "+outil.format(dateS)+" , `Quantite`, 0)),0) as ET_F,"
            		+ " ifnull(sum(if (`Type_mouv`= 'S' and Date <= "+outil.format(dateS)+"  , `Quantite`, 0)),0) as ST_F"
            		+ " FROM "+db_name+".`trensfert` "
            		+ "	WHERE `Magasin_Source` = ''"
            		+ " GROUP BY `Produit_Code`) AS tmp"
            		+ " 	GROUP BY produit_code  ) AS tmp3 "
            		+ "  ON tmp1.Produit_mere = tmp3.produit_code"
            		+ " INNER JOIN (SELECt Code, libelle, Marge1 FROM "+db_name+".produit) AS tmp2"
            		+ " ON tmp1.`Produit_mere` = tmp2.code ";
		     
			rs = st.executeQuery(req);
    		while (rs.next())
    			{
	        	obj=new EtatProductionGlobal();
	
	        	obj.setCode(rs.getString("code"));
	        	obj.setDesignation(rs.getString("Libelle"));
	        	obj.setStockDebutPeriode(rs.getDouble("stock_initial"));
	        	obj.setMarge(rs.getDouble("marge1")); // revoir la marge;
	        	// les deux cmp sont settés dans la boucle for
	        	obj.setStockFinal(rs.getDouble("stock"));
	        	
	        	listResult.add(obj);
	        	}
    		
    		for (int i = 0; i < listResult.size(); i++){
    			produit= listResult.get(i).getCode();
    			
    			String req2 = " SELECT produit_code, cmp FROM"
    					+ " (SELECT produit_code, `Cmp` FROM "+db_name+".`trensfert` WHERE `Produit_Code`='"+ produit+"' "
						+ " and `Date`=(select Max(`Date`) from "+db_name+".`trensfert` where `Produit_Code`='"+ produit+"' "
					    + " and  `Date`< "+outil.format(dateE)+" "
						+ " and `Num_Entree`= (select Max(`Num_Entree`) from "+db_name+".`trensfert` "
						+ " where `Produit_Code`='"+ produit+"' and  `Date`< "+outil.format(dateE)+" ))"
						+ " limit 1) AS tmp1 "
						+ " UNION ALL (SELECT produit_code, prix As cmp FROM "+db_name+".inventaire_debut where produit_code = '"+produit+"')"
						+ "  LIMIT 1 ";
    			
    			rs = st.executeQuery(req2); 
    					
    					
						 if (rs.next()) 
				    		 {
						    listResult.get(i).setCmpDebutPeriode(rs.getDouble("cmp"));
						    listResult.get(i).setCmp(listResult.get(i).getCmpDebutPeriode());
    					 				    	 
				    		 }
						 
						 req2 = "SELECT tmp.Produit_Fils, tmp.Libelle, tmp.lot,  tmp.quantite, tmp.obligatoire, \n"
							+"tmp.cmp1, SUM(stock) As stock\n"
							+"\n"
							+"FROM \n"
							+"(select nomenclature.`Produit_mere`, nomenclature.`Produit_Fils`, nomenclature.`quantite`, nomenclature.`obligatoire`,t.Entete_mvts_Code,d.lot AS lot, t.lot as nlot, t.produit_code, \n"
							// si le cmp est à 0 on prend le prix de l'entrée
							+"(if(t.cmp=0,t.`Prix`, t.cmp)) as cmp1,\n"
							+"(IFNULL(t.stock, 0) ) as stock, t.date, d.libelle ,l.Date_Per \n"
							+"from\n "+db_name+".nomenclature\n"
							+"left outer join ( select  tmp.Entete_mvts_Code, tmp.lot, tmp.produit_code ,tmp.`Prix`, tmp.cmp,\n"
							+"tmp.date, sum(ifnull(tmp.stock,0)) as stock from  (SELECT tmp1.Entete_mvts_Code, tmp1.lot, tmp1.produit_code ,tmp1.`Prix`, tmp1.cmp,\n"
							+"tmp1.date, tmp2.stock FROM\n"
							+"(select f.Entete_mvts_Code,f.lot, f.produit_code ,f.`Prix`, f.cmp,\n"
							+"x.minprice AS date \n"
							+"from (\n" 
							+"   select produit_code, lot, max(date) as minprice\n"
							+"   from "+db_name+". detail_mvts \n"
							+"   where date <= "+outil.format(dateS) +" \n"
							+"   group by produit_code , lot\n"
							+") as x inner join  "+db_name+".detail_mvts as f \n"
							+"on f.produit_code = x.produit_code and f.lot=x.lot and f.date = x.minprice\n"
							+"GROUP BY f.produit_code, f.lot ) AS tmp1\n"
							+"\n"
							+"INNER JOIN ( SELECT produit_code, lot, SUM(if(type_mvt='E' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'A' ), quantite, 0) \n"
							+"- if(type_mvt='S' AND (type_mvt_ref is null or type_mvt_ref = '' or type_mvt_ref = 'V' ), quantite, 0) ) AS stock\n"
							+"FROM "+db_name+".detail_mvts\n"
							+"WHERE date <= "+outil.format(dateS) +" \n"
							+"GROUP BY produit_code, lot \n"
							+" ) AS tmp2\n"
							+"\n"
							+"ON tmp1.produit_code=tmp2.produit_code and tmp1.lot = tmp2.lot \n"
							+"\n"
							+"union all \n"
							+"\n"
							+"select '', lot, produit_code ,`Prix`, `Prix`,\n"
							+"'1200-01-01', qte as stock from  "+db_name+". inventaire_debut  \n"
							+"GROUP BY produit_code, lot ) as tmp\n"
							+"GROUP BY produit_code, lot ) as t on Produit_Fils= t.produit_code\n"
							+"left outer join "+db_name+".`entete_mvts` as a on a.Code= t.`Entete_mvts_Code` \n"
							+"left outer join "+db_name+".produit as d on Produit_Fils= d.Code \n"
							+"left outer join "+db_name+".lots as l on Produit_Fils= l.Produit_Code and t.lot= l.Lot \n"
							+"where Produit_mere='"+listResult.get(i).getCode()+"' AND (l.bloquer = '0' OR l.bloquer is null ) \n"
							+"group by Produit_Fils ,d.lot , t.lot \n"
							+" ) AS tmp\n"
							+"\n"
							+"GROUP BY Produit_Fils  \n"
							+"order by Produit_Fils ";

						rs = st.executeQuery(req2);
										 
						 list=new ArrayList<ProductionObjectForEtatProductionGlobal>();
						 production_Obj = null;
						
						 while (rs.next()) 
						 	{
							production_Obj = new ProductionObjectForEtatProductionGlobal();
					    	
							production_Obj.setCode(rs.getString("Produit_Fils"));
							production_Obj.setLibelle(rs.getString("Libelle"));
							production_Obj.setQte_A(rs.getDouble("quantite"));
							production_Obj.setOblig(rs.getBoolean("obligatoire"));
							production_Obj.setPrix_unitaire(rs.getDouble("cmp1"));
							production_Obj.setQte_D(rs.getDouble("stock"));
							production_Obj.setValeur(production_Obj.getPrix_unitaire() * production_Obj.getQte_A());
							 
							if (production_Obj.getQte_A() != 0 && production_Obj.getQte_D() != 0)
								{
								production_Obj.setDisponible(production_Obj.getQte_D()/production_Obj.getQte_A());
								} 
							else production_Obj.setDisponible(0);
							 
							list.add(production_Obj);
							 
							if (rs.isFirst())
								{
								inf = rs.getDouble("stock")/rs.getDouble("quantite");
								prixUnitaire = rs.getDouble("cmp1") * rs.getDouble("quantite");
								}
							else
								{
								prixUnitaire = prixUnitaire + (rs.getDouble("cmp1") * rs.getDouble("quantite"));
								
								if (rs.getDouble("quantite") != 0 || rs.getDouble("stock") != 0)
									{
									production = rs.getDouble("stock")/rs.getDouble("quantite");
									if (production < inf) inf = production;
									}
								}
						 	}
						if (inf > 0)
							{
							listResult.get(i).setQteDisponible(inf);
							listResult.get(i).setPrixRevient(prixUnitaire);
							// on enregistre dans l'objet la liste des produits impliqués dans la production 
							listResult.get(i).setListDesProduitsDeConsommation(list);
							listResult.get(i).setPrix1(listResult.get(i).getCmp());
							}
						// on supprime de la liste listResult tout produit dont la disponibilité n'est pas positive (stock épuisé)
						else 
							{
							listResult.remove(i);
							i--;
							}
    			}

    		}
        catch (Exception e)
        	{
        	outil.Rapport_Erreur(e);
            e.printStackTrace();
            }
        finally
        	{
            if (st != null)
        		{
        		try
        			{
        			st.close();
        			}
                catch (Exception ex)
                	{
                	outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                	}
        		}
        	}

		return listResult;
		}
	//----------------------------------------------------------------------------------
		
	//=======================================================================	
	@Override
	public synchronized List<BonBesoin> getEtatBonsBesoin(String machine, String db_name, String dateE, String dateS, String type_ref, String filtreLivraison) throws RemoteException 
		{
        BonBesoin Etat 								= null;
        List<BonBesoin> lis							= new ArrayList<BonBesoin>();
        ResultSet res 								= null;
		Statement st								= null;
        String req=null;
        String code									= null;
		
        req=" select tmp2.CodeBSN, tmp1.codeBCM "
        		+" ,tmp2.date, tmp2.code_demand , tmp2.lib_demand , tmp2.code_produit, tmp2.lib_produit "
        		+" , tmp2.Qte , tmp2.stock , tmp2.qte_diff , tmp2.codeDF , tmp2.QteSortie , tmp2.refDF "
        		+" ,tmp1.qteCommande , tmp1.refBCM , t3.codeBRS, t3.QteLivre "
        		+" from  "
        		+" (select sum(Quantite)as qteCommande , ref as refBCM , Produit_code , entete_mvts_code as codeBCM from "+db_name+".detail_mvts "
        		+" where type_bon = 'BCM' and type_mvt = 'A'  and date between "+ outil.format(dateE) +"  and   "+outil.format(dateS)
        		+" group by Produit_code, Ref) as tmp1 "
        		+" right outer join "
        		+"  ( select tmp1.code as CodeBSN, tmp1.date , tmp1.code_demand , tmp1.lib_demand , tmp1.code_produit , tmp1.libelle as lib_produit "
        		+" , tmp1.Qte, tmp1.stock , tmp1.qte_diff , tmp2.Entete_mvts_Code as codeDF , tmp1.qte_livre as QteSortie, tmp2.ref as refDF "
        		+" from  "
        		+" (select * from "+db_name+".bon_besoin where date between  "+ outil.format(dateE) +"  and   "+outil.format(dateS)+" ";
        if(!type_ref.equals(" "))
        	{
        	// critère de recherche sur code_demand, passé en paramètre
        	req+="  and code_demand = ? ";
            }
        req+=" ) as tmp1 "

        	+" left outer join	"
 			+" (select code , tmp.date, code_demand, lib_demand, code_produit, tmp1.libelle, Qte , tmp1.stock ,  qte_diff , tmp.entete_mvts_code ,Qte_livre, ref  "
 	 		+" from  ( select * from "+db_name+".bon_besoin ) as tmp1 \n"
 	 		+" inner join\n"
 	 		+" (select * from "+db_name+".detail_mvts where type_bon = 'DF') as tmp "
 	 		+" on tmp1.code+'/BSN' = ref  group by code_produit )  as tmp2 "
 	 		+" on tmp1.code = tmp2.code   group by tmp1.code_produit , tmp1.code ORDER BY `tmp1`.`code` ASC "
 	 		+"  ) as tmp2"
 	 		+" on tmp1.Produit_code = tmp2.code_produit and tmp2.codeDF+'/DF' = tmp1.refBCM "
 	 		+" left outer join "
 	 		+" (select sum(Quantite) as QteLivre , Entete_mvts_Code as codeBRS, Produit_code , ref from "+db_name+".detail_mvts "
 	 		+" where type_mvt = 'E' and ref like '%/BCM' "
 	 		+" group by Produit_code , ref ) "
 	 		+"    as t3 "
 	 		+" on t3.Produit_code = tmp2.code_produit and t3.ref = tmp1.codeBCM+'/BCM' ";
		
		if(!filtreLivraison.equals(" where 0 ")) req+=filtreLivraison; 
 	
		// tri par code bon de besoin
        req+=" ORDER BY `tmp2`.`CodeBSN` ASC ";
		
		String codeBSN = "";
        try
        	{
			PreparedStatement ps=stub.getCnx2(machine).prepareStatement(req);
			st=ps;
			if(!type_ref.equals(" ")) ps.setString(1, type_ref);
			if (!req.trim().equals(""))
				{
				res=ps.executeQuery();
				while (res.next()) 
					{ 
					Etat = new BonBesoin();
					
					// ligne d'en-tête à chaque nouveau bon de besoin
					if( ! codeBSN.equals( res.getString("CodeBSN")))
						{
						code = res.getString("CodeBSN");					
						Etat.setCodeBSN("Bon de besoin : "+res.getString("CodeBSN"));
				 		Etat.setCodeProduit("Code demandeur : "+res.getString("code_demand"));
		                Etat.setLibelle(res.getString("lib_demand"));
		                
					    Etat.setDate("Date : "+outil.format_bd(res.getString("date")));
					    Etat.setQte(0);
					    Etat.setQteDemandée(0);
					    Etat.setQteCommandée(0);
					    Etat.setQteLivrée(0);
					    Etat.setQteSortie(0);

					    lis.add(Etat);
				 			
				 		codeBSN= res.getString("CodeBSN") ; 
						}
					
					Etat = new BonBesoin();
					Collaborateur coll=new Collaborateur();
					Etat.setCodeBSN("#");
					Etat.setCodeProduit(res.getString("code_produit"));
		 			Etat.setLibelle(res.getString("lib_produit"));

		 			Etat.setQteStock(res.getDouble("stock"));
		 			Etat.setQte(res.getDouble("Qte"));
		 			Etat.setQteDemandée(res.getDouble("qte_diff"));
		 			Etat.setQteCommandée(res.getDouble("qteCommande"));
		 			Etat.setQteLivrée(res.getDouble("QteLivre"));
		 			
					Etat.setDate("");
					Etat.setCollab(coll);
					Etat.getCollab().setCode(res.getString("code_demand"));
					Etat.getCollab().setLibelle(res.getString("lib_demand"));
					Etat.setEntete_mvts_code(res.getString("codeDF"));					
		 			Etat.setQteSortie(res.getDouble("QteSortie"));
					
					lis.add(Etat);
    		    	}
				}
        	}
        catch(Exception e)
            {   	
        	outil.Rapport_Erreur(e);
            e.printStackTrace();
            }
        finally
	         {
	         if(st != null)
                 try
                     {
                     st.close();
                     }
                 catch(Exception ex)
                     {
                 	outil.Rapport_Erreur(ex);
                     ex.printStackTrace();
                     }
             }
		return lis;
		}
	//=======================================================================
	
}
