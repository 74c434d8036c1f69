package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Partie_parametrage;
import QuaroRo.Transfert;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote{
	Connexion_Imp stub = new Connexion_Imp();
	Format outil=new Format();
	@Override
	public synchronized int Supprimer(String machine, String BD,Entete_Mouvement obj,boolean bool,String mode,boolean sure_delete, boolean delete_ref, boolean garder_trace, String sup,boolean Calcul_cal,boolean type_cal,double aroun,Partie_parametrage para) throws RemoteException{
		Statement st=null;
		String sql="";
		try{
			double mont = 0;
			double tva = 0;
		    st=stub.getCnx2(machine).createStatement();
		    ResultSet rs = null;
		    boolean isHasRef = false;
		    // clear is_all_ref on the bons referenced by this one
		    PreparedStatement pstmUpdateEntete = stub.getCnx2(machine).prepareStatement("UPDATE "+ BD + ".entete_mvts SET is_all_ref = false WHERE code = ? AND type_mvt = ? AND type_bon = ? "); 
			PreparedStatement pstmUpdateDetail = stub.getCnx2(machine).prepareStatement("UPDATE "+ BD + ".detail_mvts SET is_all_ref = false WHERE entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? ");
			PreparedStatement pstm = stub.getCnx2(machine).prepareStatement("SELECT DISTINCT(ref), type_mvt_ref FROM " + BD + ".detail_mvts WHERE ref LIKE ? AND entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? ");
			pstm.setString(1, "%/%"); pstm.setString(2, obj.getCode()); pstm.setString(3, obj.getType_mvt()); pstm.setString(4, obj.getType_bon());
			System.out.println("\n\nService.CMP_Imp.Supprimer() = " + pstm.toString() + "\n\n");
			rs = pstm.executeQuery();
			while(rs.next()){ 
				pstmUpdateEntete.setString(1, rs.getString("ref").split("\\/")[0]);
				pstmUpdateEntete.setString(2, rs.getString("type_mvt_ref"));
				pstmUpdateEntete.setString(3, rs.getString("ref").split("\\/")[1]);
				System.out.println("\n\npstmUpdateEntete = " + pstmUpdateEntete.toString() + "\n\n");
				pstmUpdateEntete.addBatch();
				pstmUpdateDetail.setString(1, rs.getString("ref").split("\\/")[0]);
				pstmUpdateDetail.setString(2, rs.getString("type_mvt_ref"));
				pstmUpdateDetail.setString(3, rs.getString("ref").split("\\/")[1]);
				pstmUpdateDetail.addBatch();
			}
			pstmUpdateEntete.executeBatch(); pstmUpdateDetail.executeBatch();
			
			if(obj!=null){
				if(sure_delete==false){
					Retour_BL(machine, BD, obj);
					String typeMvt = obj.getType_mvt();
					if(obj.getType_bon().equals("F")){
						if((obj.getType_mvt().equals("E")&&para.getFact_Non_Destock_S().equalsIgnoreCase("Oui"))){
							typeMvt = "A";
						}else if((obj.getType_mvt().equals("S")&&para.getFact_Non_Destock().equalsIgnoreCase("Oui"))){
							typeMvt = "V";
						}
					}
					PreparedStatement pstmRef = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+ BD + ".`detail_mvts` WHERE Ref = ? AND `Type_mvt` = ?  ");
					pstmRef.setString(1, obj.getCode()+"/"+obj.getType_bon());
					pstmRef.setString(2, typeMvt);
				    rs=pstmRef.executeQuery();
				    if(rs.next()){
					return 0;
				    }
				}
			    if(delete_ref==true){
			    st=stub.getCnx2(machine).createStatement();
			    if(!obj.getL().isEmpty()){
				    executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`\n (`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, \n"
								+ " `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, \n "
								+ " `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) \n "
								+ " select * from  \n "
								+ " (SELECT `Entete_mvts_Code` , `Produit_Code` , `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`,  `T_TVA`, \n  "
								+ " `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, \n "
								+ " `qte_sub`, `Mvt_Ref_Is_Bool` ,  "+outil.add_date_bd(""+((Detail_mouvement)obj.getL().get(0)).getDate_Saisie())+" as date_saisie , \n  "
								+" ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um \n  "
						    		+ " FROM "+ BD + ". `detail_mvts` WHERE `Type_mvt` = ? AND `Ref` = ?  ) as tmp",
						    		((Detail_mouvement)obj.getL().get(0)).getUser(), outil.getChaineWithoutCharSpecial(((Detail_mouvement)obj.getL().get(0)).getMachine()),
						    		obj.getType_mvt(), obj.getCode()+"/"+obj.getType_bon()) ;	
			    }
				executerRequete(machine, "DELETE FROM "+ BD + ".`detail_mvts` where\n"
							+ "`Type_mvt` = ? AND `Ref` = ? ", obj.getType_mvt(), obj.getCode()+"/"+obj.getType_bon()) ;
				if(obj.getType_bon().equals("F")){
					if(!obj.getL().isEmpty()){
						executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`\n"
								+ " (`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, \n"
								+ "  `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, \n"
								+ " `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um)"
								+ " \n select * from \n  (SELECT tmp.c  as Entete_mvts_Code, tmp.`Produit_Code` as Produit_Code ,"
								+ " tmp.type_mvt as Type_mvt , tmp.t as type_bon, d.date  as date , Quantite as Quantite ,tmp.lot as lot, tmp.prix as prix , d.t_tva  as t_tva , d.`Ref`, d.`UG`,d. `RABAIS`, d.`ID_Produit`,d. `Facteur`, d.`Type_Mvt_ref`, d.`Fact_Is_Bool`, d.`libelle`, \n"
								+ " d.`qte_sub`,d.`Mvt_Ref_Is_Bool` ,   "+outil.add_date_bd(""+((Detail_mouvement)obj.getL().get(0)).getDate_Saisie())+"  as date_saisie , \n  ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um \n"
								+ " FROM  "+ BD + ". detail_mvts as d \n"
								+ " INNER JOIN \n"
								+ " (SELECT DISTINCT(ref), client.SPLIT_STRING('/',Ref,1) as c, type_mvt, \n client.SPLIT_STRING('/',Ref,2) as t , Produit_Code, lot, prix \n"
								+ " FROM "+ BD + ". `detail_mvts` \n"
								+ " WHERE `Entete_mvts_Code` = ?   and `Type_mvt` =  ? AND type_bon = ? AND `Fact_Is_Bool` = '1') AS  tmp ON d.`Entete_mvts_Code`=tmp.c AND d.`Type_mvt`=? AND d.`Type_bon`=tmp.t AND d.`Produit_Code` = tmp.`Produit_Code` \n"
								+ "  AND d.lot = tmp.lot AND d.prix = tmp.prix\n"
								+ "  ORDER BY d.date ) as tmp2",
								((Detail_mouvement)obj.getL().get(0)).getUser(), outil.getChaineWithoutCharSpecial(((Detail_mouvement)obj.getL().get(0)).getMachine()),
								obj.getCode(), obj.getType_mvt(), obj.getType_bon(), obj.getType_mvt()) ;
					
					}
					executerRequete(machine, "DELETE FROM "+ BD + ".detail_mvts using "+ BD + ". detail_mvts \n"
							+"INNER JOIN (SELECT \n" + 
							"tmp.c, tmp.type_mvt, tmp.t, tmp.`Produit_Code`, tmp.lot, tmp.prix\n" + 
							"FROM "+ BD + ".detail_mvts as d \n" + 
							"INNER JOIN \n" + 
							"(SELECT DISTINCT(ref), client.SPLIT_STRING('/',Ref,1) as c, type_mvt, client.SPLIT_STRING('/',Ref,2) as t , Produit_Code, lot, prix \n" + 
							"FROM "+ BD + ".`detail_mvts` WHERE `Entete_mvts_Code` = ? and `Type_mvt` = ? AND type_bon = ? AND `Fact_Is_Bool` = '1') AS tmp\n" + 
							"ON d.`Entete_mvts_Code`=tmp.c AND d.`Type_mvt`=? AND d.`Type_bon`=tmp.t AND d.`Produit_Code` = tmp.`Produit_Code` AND d.lot = tmp.lot AND d.prix = tmp.prix\n" + 
							"ORDER BY d.date ) as tmp2\n" + 
							"   ON detail_mvts.`Entete_mvts_Code`=tmp2.c AND detail_mvts.`Type_mvt`=tmp2.type_mvt AND detail_mvts.type_bon = tmp2.t AND detail_mvts.`Produit_Code` = tmp2.`Produit_Code` AND detail_mvts.lot = tmp2.lot AND detail_mvts.prix = tmp2.prix ",
							obj.getCode(), obj.getType_mvt(), obj.getType_bon(), obj.getType_mvt()) ;
					
				 }
			    }
			}
		    if(sup.equals("sup")){
		    	if(obj.getType_bon().equals("BRS")&&obj.getType_mvt().equals("V")){
					executerRequete(machine, "DELETE FROM "+ BD + ".`reservation` WHERE `Code`=? AND type_bon = ? ", obj.getCode(), obj.getType_bon());
				}
				if(obj.getType_mvt().equals("E") && obj.getType_bon().equals("FAI") && obj.getRef() != null) {
					this.delete_fact_Bon_commande(machine, BD, obj.getRef().getNum_ref());
				}
			}
			
			st=stub.getCnx2(machine).createStatement();
			if(bool==true){
	    		executerRequete(machine, "DELETE FROM "+ BD + ".`reglement_bon` WHERE `Entete_mvts_Code` = ? and `Type_Mvts` = ? and type_bon = ? ", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
				if(!obj.getL().isEmpty()){
					executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) "
				+"select * from  (SELECT `Entete_mvts_Code` , `Produit_Code` , `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`,  `T_TVA`,   "
				+"`Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool` ,"+outil.add_date_bd(""+((Detail_mouvement)obj.getL().get(0)).getDate_Saisie())+"  ,  ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um "
		        +" FROM "+ BD + ".`detail_mvts` WHERE `Entete_mvts_Code`= ? AND `Type_mvt` = ? AND `Type_bon` = ? ) as tmp",
		        ((Detail_mouvement)obj.getL().get(0)).getUser(), outil.getChaineWithoutCharSpecial(((Detail_mouvement)obj.getL().get(0)).getMachine()),
		        obj.getCode(), obj.getType_mvt(), obj.getType_bon()) ;
				}
	    		
	    		sql="delete from "+ BD + ".entete_mvts , "+ BD + ".detail_mvts   using "+ BD + ".entete_mvts left outer JOIN "+ BD + ".detail_mvts  ON entete_mvts.`Code`= detail_mvts.Entete_mvts_Code  and entete_mvts.`Type_mvt`=detail_mvts.Type_mvt  and entete_mvts.`Type_bon`=detail_mvts.Type_bon where (entete_mvts.`Code`=?  and entete_mvts.`Type_mvt`=? and entete_mvts.`Type_bon`=?)";
	    	
	    	}
	    	else{
	    		if (garder_trace==true){
		    	executerRequete(machine, "UPDATE "+ BD + ".`entete_mvts` SET ttc = '0', ttc_fix = '0', tva='0', tva_fix = '0', total='0', total_fix='0' where `Code` = ? and `Type_mvt` = ? AND type_bon = ? ", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
		    	}
		    	if(!obj.getL().isEmpty()){
					executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`,  `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) "
					+"select * from  (SELECT `Entete_mvts_Code` , `Produit_Code` , `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`,  `T_TVA`,   "
					+"`Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool` ,"+outil.add_date_bd(""+((Detail_mouvement)obj.getL().get(0)).getDate_Saisie())+"  ,  ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um "
			        +" FROM "+ BD + ".`detail_mvts` WHERE `Entete_mvts_Code`= ? AND `Type_mvt` = ? AND `Type_bon` = ? ) as tmp",
			        ((Detail_mouvement)obj.getL().get(0)).getUser(), outil.getChaineWithoutCharSpecial(((Detail_mouvement)obj.getL().get(0)).getMachine()),
			        obj.getCode(), obj.getType_mvt(), obj.getType_bon()) ;
		    	}
		    	sql="DELETE FROM  "+BD+".detail_mvts "
		    			+" where (`Entete_mvts_Code`=?  and `Type_mvt`=? and `Type_bon`=?)";
		    }
			obj.setMAJ("S");
            this.insertEnteteBonHistorique(stub.getCnx2(machine), BD, machine, obj);
	        executerRequete(machine, "Delete from  "+ BD + ".detail_Qte where code =? and  `Type_mvt`=? and  `Type_bon`=?", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
			int res=0;
			st=stub.getCnx2(machine).createStatement();
			res=executerRequete(machine, sql, obj.getCode(), obj.getType_mvt(), obj.getType_bon());
			if(!obj.getType_mvt().equals("A") && !obj.getType_mvt().equals("V")){
			res=executerRequete(machine, "DELETE FROM "+BD+".`trensfert` WHERE `Id_Trensfert`=? and `Type_mouv`=? and `Type_bon`=? ", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
			
			if(res>=1){
				String supp="supp";
				if(mode.equals("Chronologique")){
					for(int i=0;i<obj.getL().size();i++){
						 Recalcul_CMP_Chrno(machine,BD,(Detail_mouvement)obj.getL().get(i), para);
					}
				}
			}
			}
			if(obj.getType_mvt().equals("E") && obj.getType_bon().equals("BPR")){
				executerRequete(machine, "UPDATE "+BD+".`detail_mvts` SET `codeEnteteProduction` = '' WHERE `codeEnteteProduction` = ? AND type_mvt = 'S' ", obj.getCode());
			}
			if(obj.getType_mvt().equals("V") && obj.getType_bon().equals("FP") ){
				executerRequete(machine, "DELETE FROM "+ BD + ".`reservation` where\n"
						+ "`Type_bon` = ? AND `Code` = ? ", obj.getType_bon(), obj.getCode()) ;
			}
			return 1;
		}
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return -1;
		}
		finally
		{
			if (st != null)
			{
				try
				{
					st.close();
				}catch (Exception ex)
				{
					outil.Rapport_Erreur(ex);
		            ex.printStackTrace();
				}
			}
		}
		
	}
	@Override
	public synchronized boolean delete_fact_Bon_commande(String machine,String BD,String Bon_commande) throws RemoteException{
		Statement st=null;
		try
		{
		    PreparedStatement ps=stub.getCnx2(machine).prepareStatement("UPDATE "+BD+". `etat_importation` SET `date_livre`='1200-01-01',`code_facture_Importation`='' WHERE code =?  ");
		    st=ps;
		    ps.setString(1, Bon_commande);
	    	ps.executeUpdate();
			return true;
		}
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (st != null)
			{
				try
				{
					st.close();
				}catch (Exception ex)
				{
					outil.Rapport_Erreur(ex);
		            ex.printStackTrace();
				}
			}
		}
	}
	public List<Transfert> Tester_Stock_Ref(String machine,String db_name,String code,String type_mvt,String type_bon) throws RemoteException{
		List<Transfert> list = new ArrayList<Transfert>();
		Statement st = null;
		try
		{
			PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT *  "
					+ "FROM "+db_name+".`detail_mvts` as a "
				     + "RIGHT outer join "+db_name+".trensfert as b on a.Entete_mvts_Code=b.Id_Trensfert and a.type_mvt=b.Type_mouv and a.type_bon=b.type_bon "
						+ "WHERE a.`Type_mvt` = ? and a.ref = ? and (a.Type_Mvt_ref != 'A' and a.Type_Mvt_ref != 'V' and a.Type_Mvt_ref != 'XX')");
			st = ps;
			ps.setString(1, type_mvt);
			ps.setString(2, code+"/"+type_bon);
		   ResultSet	rs = ps.executeQuery(); 
		    while(rs.next()){
		    	Transfert obj = new Transfert();
		    	obj.setId(rs.getString("Id_Trensfert"));
		    	obj.setTypeB(rs.getString("b.type_bon"));
		    	obj.setTypeM(rs.getString("Type_mouv"));
		    	obj.setMagasin_Dest(rs.getString("Magasin_dest"));
		    	obj.setMagsin_s(rs.getString("Magasin_Source"));
		    	obj.setCode_pro(rs.getString("b.Produit_Code"));
		    	obj.setLot(rs.getString("b.lot"));
		    	obj.setDate(rs.getString("b.date"));
		    	obj.setQte(rs.getDouble("a.Quantite"));
		    	list.add(obj);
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
				}catch (Exception ex)
				{
					outil.Rapport_Erreur(ex);
		            ex.printStackTrace();
				}
			}
		}
		return list;
	}
	private int executerRequete(String machine, String sql, String... params) throws Exception {
		PreparedStatement ps = stub.getCnx2(machine).prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
