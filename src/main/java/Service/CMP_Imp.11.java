package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Facture;
import QuaroRo.FicheStock;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote{
	Connexion_Imp stub=new Connexion_Imp();
	Format outil=new Format();
	
	@Override
	public synchronized double get_Diff_QteInitial_Et_QteRef_Magasin(String machine,String db_name,String code_Mag,String date ,String code,String type_mvt,String type_bon,String ref,String type_mvt_ref,String code_prod,String lot) throws RemoteException{
		String Sql;
		double qte=0;
		PreparedStatement st=null;
		
		try{
			String[] refParts=ref.split("\\/");
			String refCode=refParts[0];
			String refBon=refParts[1];
			
			Sql="SELECT (tmp1.QteI-tmp2.QteRef) AS diff from "+db_name+".detail_mvts as d   inner join\n"
					+ "(SELECT `Entete_mvts_Code`, d.`Type_mvt`, d.`Type_bon`, ifnull(sum(`Quantite`),0) as QteI \n"
					+ "FROM "+db_name+".`detail_mvts` as d   inner join "+db_name+".entete_mvts as e\n"
					+ "ON e.code=d.`Entete_mvts_Code` AND e.type_mvt=d.type_mvt AND e.type_bon=d.type_bon\n"
					+ "WHERE `Produit_Code` = ? AND lot = ? AND `Entete_mvts_Code` = ? AND d.type_bon = ? AND d.`Type_mvt` = ? AND e.Magasin_Code = ? AND d.date <= "+outil.format(date)+") AS tmp1 \n"
					+ "on d.`Entete_mvts_Code`=tmp1.`Entete_mvts_Code` AND d.`Type_mvt`=tmp1.`Type_mvt` AND d.`Type_bon`=tmp1.`Type_bon`\n"
					+ "\n"
					+ "inner join\n"
					+ "(SELECT `Entete_mvts_Code`, d.`Type_mvt`, d.`Type_bon`, ifnull(sum(`Quantite`),0) as QteRef \n"
					+ "FROM "+db_name+".`detail_mvts` as d  inner join "+db_name+".entete_mvts as e\n"
					+ "ON e.code=d.`Entete_mvts_Code` AND e.type_mvt=d.type_mvt AND e.type_bon=d.type_bon\n"
					+ "WHERE `Produit_Code` = ? AND lot = ? AND ref = ? \n"
					+ "AND `Type_Mvt_ref` = ?\n"
					+ "AND !(`Entete_mvts_Code` = ? AND d.type_bon = ? AND d.`Type_mvt` = ? ) AND e.Magasin_Code = ? AND d.date <= "+ outil.format(date)+
					" ) AS tmp2 \n"
							+ "on d.`Entete_mvts_Code`=? AND d.`Type_mvt`=? AND d.`Type_bon`=?\n"
							+ "order by d.date\n";

			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, code_prod);
			st.setString(2, lot);
			st.setString(3, refCode);
			st.setString(4, refBon);
			st.setString(5, type_mvt_ref);
			st.setString(6, code_Mag);
			st.setString(7, code_prod);
			st.setString(8, lot);
			st.setString(9, ref);
			st.setString(10, type_mvt_ref);
			st.setString(11, code);
			st.setString(12, type_bon);
			st.setString(13, type_mvt);
			st.setString(14, code_Mag);
			st.setString(15, refCode);
			st.setString(16, type_mvt_ref);
			st.setString(17, refBon);
			ResultSet rs= st.executeQuery();
			if(rs.next()){
				qte=rs.getDouble("diff");
			}
			st.close();
			Sql="SELECT Sum(qte) as qte FROM "+db_name+".`inventaire_debut` WHERE Magasin_Code=? and `Produit_Code`=?  and  `Lot`=? ";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, code_Mag);
			st.setString(2, code_prod);
			st.setString(3, lot);
			rs= st.executeQuery();
			if(rs.next()){
				qte+=rs.getDouble("qte");
			}
		}catch(Exception e){
			outil.Rapport_Erreur(e);e.printStackTrace();
		}finally {
			if(st!=null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);e.printStackTrace();
				}
			}
		}
		return qte;
	}
	@Override
	public synchronized double get_Diff_QteInitial_Et_QteRef_Global(String machine,String db_name,String date ,String code,String type_mvt,String type_bon,String ref,String type_mvt_ref,String code_prod,String lot) throws RemoteException{
		String Sql;
		double qte=0;
		PreparedStatement st=null;
		
		try{
			String trimmedProd=code_prod.trim();
			String[] refParts=ref.split("\\/");
			String refCode=refParts[0];
			String refBon=refParts[1];
			
			Sql="SELECT (tmp1.QteI-tmp2.QteRef) AS diff FROM "+db_name+".detail_mvts as d   inner join\n"
					+ "(SELECT `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, ifnull(sum(`Quantite`),0) as QteI FROM "+db_name+".`detail_mvts`    WHERE `Produit_Code` = ? AND lot = ? AND ref = '' AND `Entete_mvts_Code` = ? AND type_bon = ? AND `Type_mvt` = ? AND date <= "+outil.format(date)+") AS tmp1 \n"
					+ "on d.`Entete_mvts_Code`=tmp1.`Entete_mvts_Code` AND d.`Type_mvt`=tmp1.`Type_mvt` AND d.`Type_bon`=tmp1.`Type_bon`\n"
					+ "\n"
					+ "inner join\n"
					+ "(SELECT `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, ifnull(sum(`Quantite`),0) as QteRef FROM "+db_name+".`detail_mvts`   WHERE `Produit_Code` = ? AND lot = ? AND ref = ? \n"
					+ "AND `Type_Mvt_ref` = ?\n"
					+ "AND !(`Entete_mvts_Code` = ? AND type_bon = ? AND `Type_mvt` = ?) AND date <= "+ outil.format(date)+
					") AS tmp2 \n"
							+ "on d.`Entete_mvts_Code`=? AND d.`Type_mvt`=? AND d.`Type_bon`=?\n"
							+ "order by d.date ";

			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, trimmedProd);
			st.setString(2, lot);
			st.setString(3, refCode);
			st.setString(4, refBon);
			st.setString(5, type_mvt_ref);
			st.setString(6, code_prod);
			st.setString(7, lot);
			st.setString(8, ref);
			st.setString(9, type_mvt_ref);
			st.setString(10, code);
			st.setString(11, type_bon);
			st.setString(12, type_mvt);
			st.setString(13, refCode);
			st.setString(14, type_mvt_ref);
			st.setString(15, refBon);
			ResultSet rs= st.executeQuery();
			if(rs.next()){
				qte=rs.getDouble("diff");
			}
			st.close();
			Sql="SELECT Sum(qte) as qte   FROM "+db_name+".`inventaire_debut` WHERE `Produit_Code`=?  and  `Lot`=? ";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, code_prod);
			st.setString(2, lot);
			rs= st.executeQuery();
			if(rs.next()){
				qte+=rs.getDouble("qte");
			}
		}catch(Exception e){
			outil.Rapport_Erreur(e);e.printStackTrace();
		}finally {
			if(st!=null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);e.printStackTrace();
				}
			}
		}
		return qte;
	}
	
	@Override
	public synchronized List<Facture> get_List_Produit_CMP(String machine,String NB,Detail_mouvement obj) throws RemoteException{
		List<Detail_mouvement>lisdetail=null;
		Detail_mouvement detail=null;
		List<Facture>facN=new ArrayList<Facture>();
      	Facture fac;
		List<Facture>res=new ArrayList<Facture>();
		PreparedStatement st=null;
		Entete_Mouvement entete ;
		Entete_Montant obj1 ;
		Entete_Ref obj2 ;
		Entete_Observation obj3;
		String Sql="";
		try {
		if(outil.getString(obj.getDate()).equals("")) {	Sql="SELECT `Entete_mvts_Code`, `Produit_Code`, a.`Type_mvt`,a. `Type_bon`, a.`Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, a.`TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`,`Code`, `Magasin_Code`, `Code_FC`, b.`Type_mvt`, b.`Type_bon`, b.`Date`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, b.`TVA`, `Timbre`, `TTC_FIX`, `Reference`    FROM "+NB+".`detail_mvts` as a inner join "+NB+".`entete_mvts`as b on a.`Entete_mvts_Code`=b.`Code`  and a.`Type_mvt`=b.`Type_mvt` and a.`Type_bon`=b.`Type_bon` where  `Produit_Code`=?";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setObject(1, obj.getCode_produit());
		}
		else	{	Sql="SELECT `Entete_mvts_Code`, `Produit_Code`, a.`Type_mvt`,a. `Type_bon`, a.`Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, a.`TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`,`Code`, `Magasin_Code`, `Code_FC`, b.`Type_mvt`, b.`Type_bon`, b.`Date`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, b.`TVA`, `Timbre`, `TTC_FIX`, `Reference`  FROM "+NB+".`detail_mvts` as a   inner join "+NB+".`entete_mvts`as b on a.`Entete_mvts_Code`=b.`Code`  and a.`Type_mvt`=b.`Type_mvt` and a.`Type_bon`=b.`Type_bon` where a.`Date`>= "+outil.format(obj.getDate())+" and `Produit_Code`=? AND lot = ? and !(`Entete_mvts_Code`=? and  a.`Type_mvt`=? and a.`Type_bon`=?)";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setObject(1, obj.getCode_produit());
			st.setObject(2, obj.getLot());
			st.setObject(3, obj.getCode_mouv());
			st.setObject(4, obj.getType_M());
			st.setObject(5, obj.getType_B());
		}
		ResultSet rs= st.executeQuery();
		while(rs.next()){
			fac=new Facture();
			entete =new Entete_Mouvement();
			entete.setCode(rs.getString("Code"));
			entete.setCode_magasin(rs.getString("Magasin_Code"));
			entete.setCode_fc(rs.getString("Code_FC"));
			entete.setType_mvt(rs.getString("b.Type_mvt"));
			entete.setType_bon(rs.getString("b.Type_bon"));
			entete.setDate(outil.format_bd(""+rs.getDate("b.Date")));
			
			obj3=new Entete_Observation();
			obj3.setObjet( rs.getString("Objet"));
			obj3.setObser(rs.getString("Obs"));
			obj2=new Entete_Ref();
			obj2.setDate_echeance(outil.format_bd(""+rs.getDate("Echeance")));
			obj2.setBC(rs.getString("BC"));
			obj2.setDate_BC(rs.getString("Date_BC"));
			obj2.setRef(rs.getInt("Reference"));
			obj2.setNum_ref(rs.getString("Num_Ref"));
			obj2.setDate_ref(outil.format_bd(""+rs.getDate("Date_Ref")));
			obj1=new Entete_Montant();
			obj1.setRemise(rs.getDouble("Remise"));
			obj1.setTX_remise(rs.getDouble("TX_Remise"));
			obj1.setS_TVA(rs.getBoolean("S_TVA"));
			obj1.setGarantie(rs.getDouble("Garantie"));
			obj1.setTVA(rs.getDouble("b.TVA"));
			obj1.setTotal(rs.getDouble("Total"));
			obj1.setTTC_FIX(rs.getDouble("TTC_FIX"));
			obj1.setTimbre(rs.getDouble("Timbre"));
			
			entete.setMon(obj1);
			entete.setRef(obj2);
			entete.setObs(obj3);
			
			detail=new Detail_mouvement();
			    lisdetail=new ArrayList<Detail_mouvement>();
			detail.setCode_mouv(rs.getString("Entete_mvts_Code"));
			detail.setCode_produit(rs.getString("Produit_Code"));
			detail.setType_M(rs.getString("a.Type_mvt"));
			detail.setType_B(rs.getString("a.Type_bon"));
			detail.setDate(outil.format_bd(""+rs.getDate("b.Date")));
			detail.setQuantite(rs.getDouble("Quantite"));
			detail.setLot(rs.getString("Lot"));
			detail.setPrix(rs.getDouble("Prix"));
			detail.setValeur(rs.getDouble("Valeur"));
			detail.setT_tva(rs.getDouble("T_TVA"));
			detail.setTva(rs.getDouble("b.TVA"));
			detail.setCmp(rs.getDouble("Cmp"));
			detail.setStock(rs.getDouble("Stock"));
			detail.setNum_entre(rs.getInt("Num_Entree"));
			detail.setRef(rs.getString("Ref"));
			detail.setUG(rs.getDouble("UG"));
			detail.setRabais(rs.getDouble("RABAIS"));
			
			fac.setEntet(entete);
			lisdetail.add(detail);
			fac.setLisDetail(lisdetail);
			res.add(fac);
		}
		// merge the detail lines of rows sharing the same movement header
		if(!res.isEmpty()){
			facN.add(res.get(0));
			res.remove(0);
			for(int j=0;j<facN.size();j++){
			for(int i=0;i<res.size();i++){
				if((res.get(i).getEntet().getCode()==facN.get(j).getEntet().getCode())&&(res.get(i).getEntet().getType_mvt()==facN.get(j).getEntet().getType_mvt())&&(res.get(i).getEntet().getType_bon()==facN.get(j).getEntet().getType_bon())){
					facN.get(j).getLisDetail().addAll(res.get(i).getLisDetail());
					res.remove(i);i--;
				}else{facN.add(res.get(i));res.remove(i);i--;}
			}
			
		}
		
		}
		}catch (Exception e) {
			outil.Rapport_Erreur(e);e.printStackTrace();
		}finally {
			if(st!=null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);e.printStackTrace();
				}
			}
		}
		return facN;
	}

	
	@Override
	public synchronized List<FicheStock> getFicheStock(String machine,String Sql,boolean prix_achat,boolean masquerPrixDeVente) throws RemoteException{
		List<FicheStock>lis=new ArrayList<FicheStock>();
		Statement st=null;
		try {
			st = stub.getCnx2(machine).createStatement();
if(Sql!=null&&!Sql.equals("")){
ResultSet rs= st.executeQuery(Sql);
			
			while(rs.next()){
				FicheStock f=new FicheStock(rs.getString("T.Id_Trensfert"),rs.getString("T.Type_mouv"),rs.getString("T.Type_bon"),"",rs.getString("T.Produit_Code"),rs.getString("T.Date"),0,rs.getDouble("T.Prix"),rs.getDouble("T.CMP"),rs.getString("T.lot"),rs.getString("L.Date_Per"));
				if(rs.getString("T.Type_mouv").equals("T")){
					f.setCodeTires(rs.getString("T.Magasin_Source"));
					f.setCode_magasin(rs.getString("T.Magasin_dest"));
					f.setCMP(rs.getDouble("T.CMP"));
					f.setPrix(f.getCMP());
					f.setQte(rs.getDouble("T.Quantite"));
				}else{
					f.setCodeTires(rs.getString("E.Code_FC"));
					f.setCode_magasin(rs.getString("E.Magasin_Code"));
					f.setQte(rs.getDouble("T.Quantite"));
				}
				if(prix_achat&& f.getType_m().equals("E")){
					f.setCMP(0);
					f.setPrix(0);
				}
				else if(masquerPrixDeVente)f.setPrix(0);
					
					lis.add(f);

			    }
}
			}catch (Exception e) {
				outil.Rapport_Erreur(e);e.printStackTrace();
			}finally {
				if(st!=null) {
					try {
						st.close();
					} catch (Exception e) {
						outil.Rapport_Erreur(e);e.printStackTrace();
					}
				}
			}

		
		return lis;
	}

	@Override
	public synchronized String getMinDate(String machine,String db_name) throws RemoteException{
		String Sql="";
		String date=null;
		Statement st=null;
		try {
			st = stub.getCnx2(machine).createStatement();
			Sql="SELECT Min(`Date`) as date   FROM "+db_name+".`detail_mvts`";
			ResultSet res=st.executeQuery( Sql);
			while(res.next()){
				date=res.getString("date");
if(date!=null)				date=outil.format_bd(date);
			}
			}catch (Exception e) {
				outil.Rapport_Erreur(e);e.printStackTrace();
			}finally {
				if(st!=null) {
					try {
						st.close();
					} catch (Exception e) {
						outil.Rapport_Erreur(e);e.printStackTrace();
					}
				}
			}

		return date;
	}
}
