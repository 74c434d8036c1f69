package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Client__2;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Partie_parametrage;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {
	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();
	@Override
	public synchronized Entete_Mouvement get_mvt_ref(String BD, String machine, String code, String type_mvts,
			String type_B) throws RemoteException {
		Entete_Mouvement entet = null;

		PreparedStatement st_1 = null;
		try {

			String req = "SELECT `Entete_mvts_Code`,`Type_mvt`,`Type_bon` \n" + "FROM " + BD
					+ ".`detail_mvts`\n" + "WHERE `Type_Mvt_ref`= ? and `Ref` = ?"
					+ " \n" + "group by `Entete_mvts_Code`,`Type_mvt`,`Type_bon`";

			st_1 = stub.getCnx2(machine)
					.prepareStatement(req, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st_1.setString(1, type_mvts);
			st_1.setString(2, code + "/" + type_B);
			ResultSet set = st_1.executeQuery();

			if (set.next()) {
				entet = new Entete_Mouvement();
				entet.setCode(set.getString("Entete_mvts_Code"));
				entet.setType_mvt(set.getString("Type_mvt"));
				entet.setType_bon(set.getString("Type_bon"));

			}

		} catch (Exception ex) {
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
		} finally {

			try {

				if (st_1
						!= null)

				{
					st_1.close();
				}
			} catch (Exception ex) {
				outil.Rapport_Erreur(ex);
				ex.printStackTrace();
			}
		}
		return entet;

	}
	
	/**
	 * Dernier prix d'achat (mouvements E/A) du produit jusqu'à la date donnée,
	 * filtré par lot et par fournisseur lorsqu'ils sont renseignés.
	 * */
	@Override
	public double getDernierPrixAchat(String machine, String nameDataBase, String date, String produitCode, String lot,String codeFournisseur) throws RemoteException
	{
		PreparedStatement pstm = null;
		double prix = 0;
		try {
			String  leftOuterJoin="";
			String  conditionLot = "";
			
			if(!codeFournisseur.trim().equals(""))
				leftOuterJoin = "inner join "+nameDataBase+".entete_mvts as e  on `Entete_mvts_Code` = e.Code and d.`Type_mvt` = e.`Type_mvt` and e.`Type_bon`= d.`Type_bon` and code_fc=?\n";
			if(!lot.trim().equals(""))
				conditionLot = " and lot = ? ";
			
			String sql =
					"SELECT  produit_code  , prix \n"
					+ "FROM "+nameDataBase+".`detail_mvts`  as d \n"

					+ leftOuterJoin
					+ "where `Produit_Code` = ?  "+ conditionLot +" and   (d.`Type_mvt`='E' or d.`Type_mvt`='A')  and  \n"
					+ "d.date =( select max(date) as  date from "+nameDataBase+".detail_mvts where `Produit_Code` =?\n " + conditionLot +" and   (`Type_mvt`='E' or `Type_mvt`='A') and date <= "+outil.format(date)+" " 
							+ " limit 1 ) limit 1 ";
			
			pstm = stub.getCnx2(machine).prepareStatement(sql);
			
			int i = 1;
			if(!codeFournisseur.trim().equals(""))
			{
				pstm.setString(i, codeFournisseur);
				i ++;
			}
			
			pstm.setString(i, produitCode);i++;
			if(!lot.trim().equals(""))
			{
				pstm.setString(i, lot);
				i ++;
			}
			
			pstm.setString(i, produitCode);i++;
			if(!lot.trim().equals("")) 
			{
				pstm.setString(i, lot);
				i ++;
			}

			System.out.println("pstm " +pstm.toString());
			ResultSet rs=pstm.executeQuery();
			while (rs.next()) 
			{
				prix = rs.getDouble("Prix");
			}
		} 
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally{
			if(pstm!=null) {
				try {
					pstm.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}

		}
		return prix;
	}
	
	double getQteInitialByBonDeRef(String machine, String dbName, String code,String typeMvtRef, String Type_bon, String codeInitial, String typeMvtInitial, String typeBonInitial)
	{
		PreparedStatement pstm = null;
		try {
			
			String sql = "SELECT sum(quantite) AS qte FROM "+dbName+".`detail_mvts` \n"
					+ "WHERE entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? \n"
					+ "AND ref = ? AND type_mvt_ref = ?  ";
			
			pstm = stub.getCnx2(machine).prepareStatement(sql);
			pstm.setString(1, codeInitial);
			pstm.setString(2, typeMvtInitial);
			pstm.setString(3, typeBonInitial);
			pstm.setString(4, code+"/"+Type_bon);
			pstm.setString(5, typeMvtRef);

			ResultSet rs = pstm.executeQuery();
			if(rs.next()){
				return rs.getDouble("qte");
			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally
		{
			if(pstm != null) {
				try {
					pstm.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * 
	 * Méthode permet de charger les information d'un enete sur ca code grouuper par models
	 * 
	 */
	@Override
	public synchronized Entete_Mouvement getWithCodeGrouperByModel(String machine,String db_name,
			Partie_parametrage parametrage, String code,String Type_M,String Type_bon,
			boolean bol, String bon_commande, boolean isOrder_Alphabiteque) throws RemoteException {
		Entete_Mouvement obj = null;
		ResultSet res =null;
		PreparedStatement st=null;
		String sql;
		
		try {
			Connection cnx = stub.getCnx2(machine);
			if(bol==true)
			{
				
				sql = "SELECT a.*, mag.libelle as libMag FROM (SELECT  a.`Montant_Remise` , a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net , a.`Magasin_Code` ,a.Libelle_Client as lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT ,`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`,`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`,`date_reg`,`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa, `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache , code_tiers  FROM "
				+db_name+".`entete_mvts` as a WHERE a.Code = ? AND "
				+ "a.`Type_mvt`= ? and a.`Type_bon`= ?  group by `Code` order by a.Date ASC) AS a LEFT OUTER JOIN "+db_name+".magasin AS mag ON a.Magasin_Code = mag.code ";
				System.err.println("** getWithCodeGrouperByModel **"+sql);
				st = cnx.prepareStatement(sql);
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				res = st.executeQuery();
				while(res.next()){
					obj= new Entete_Mouvement();
					Famille magasin = new Famille();
					magasin.setCode(res.getString("a.Magasin_Code"));
					magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
					obj.setMagasin(magasin);
					
					Client__2 client_2 = new Client__2();
					client_2.setCode(outil.getString(res.getString("code_cl_2")));
					client_2.setRaison(outil.getChaineWithCharSpecial(outil.getString(res.getString("lib_cl_2"))));
					obj.setClient_2(client_2);
					obj.setTaux_qte(res.getDouble("taux_qte"));
					
					obj.setCode(res.getString("a.Code"));
					obj.setCode_magasin(res.getString("a.Magasin_Code"));
					
					Client cl = new Client();
					obj.setCode_fc(res.getString("a.Code_FC"));
					cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
					obj.setCli(cl);
					
					obj.setType_mvt(res.getString("a.Type_mvt"));
					obj.setType_bon(res.getString("a.Type_bon"));
					obj.setDate(outil.format_bd(""+res.getDate("a.Date")));
					
					Entete_Observation obs = new Entete_Observation();
					obs.setObjet(res.getString("a.Objet"));
					obs.setObser(res.getString("a.Obs"));
					obj.setObs(obs);
					
					Entete_Ref ref = new Entete_Ref();
					if(res.getDate("Echeance")==null){
						ref.setDate_echeance("");
					}else{
						ref.setDate_echeance(outil.format_bd(""+res.getDate("Echeance")));
					}
					ref.setBC(outil.getString(res.getString("BC")));
					if(res.getString("Date_BC")==null){
						ref.setDate_BC("");
					}else{
						ref.setDate_BC(res.getString("Date_BC"));
					}
					ref.setNum_ref(res.getString("Num_Ref"));
					if(res.getDate("Date_Ref")==null){
						ref.setDate_ref("");
					}else{
						ref.setDate_ref(outil.format_bd(""+res.getDate("Date_Ref")));
					}
					ref.setRef(res.getInt("Reference"));
					obj.setRef(ref);
					
					Entete_Montant mon = new Entete_Montant();
					mon.setS_TVA(res.getBoolean("S_TVA"));
					mon.setRemise(res.getDouble("a.Remise"));
					mon.setTX_remise(res.getDouble("TX_Remise"));
					mon.setGarantie(res.getDouble("Garantie"));
					mon.setTotal(res.getDouble("a.Total"));
					mon.setNet_ht(res.getDouble("a.Net_HT"));
					mon.setTVA(res.getDouble("a.TVA"));
					mon.setTva2(res.getDouble("a.tva2"));
					mon.setTva3(res.getDouble("a.tva3"));
					mon.setBase_tva2(res.getDouble("a.HT_tva2"));
					mon.setBase_tva3(res.getDouble("a.HT_tva3"));
					mon.setTimbre(res.getDouble("Timbre"));
					mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
					mon.setTTC(res.getDouble("a.TTC"));
					mon.setTotal_fix(res.getDouble("a.total_fix"));
					mon.setTva_fix(res.getDouble("a.tva_fix"));
					mon.setTaxe1(res.getDouble("a.Taxe1"));
					mon.setTaxe2(res.getDouble("a.Taxe2"));
					mon.setTaxe3(res.getDouble("a.Taxe3"));
					mon.setTotal_HTaxe1(res.getDouble("a.Total_net"));
					mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
					mon.setMont_marchandise(res.getDouble("total_march"));
					mon.setMont_production(res.getDouble("total_prod"));
					
					obj.setMon(mon);
					
					
					obj.setCodeMvtR(res.getString("Facture_"));
					if(obj.getType_bon().equals("FA") || obj.getType_bon().equals("BA"))
						obj.setAncien_base_FA(res.getString("ancien_base_fa"));
					
					Reglement reg = new Reglement();
					reg.setMontant_reg(res.getDouble("somme"));
					reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("Mode_Reg_reg")));
					if(res.getDate("date_reg")==null){
						reg.setDate_reg("");
					}else{
						reg.setDate_reg(outil.format_bd(""+res.getDate("date_reg")));
					}
					
					reg.setCode_piece(res.getString("code_piece_reg"));
					if(res.getString("Banques_Id_Banque_reg")==null){
						reg.setId_Bnk("");
					}else{
						reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
					}
					
					Collaborateur colla = new Collaborateur();
					obj.setCode_D(res.getString("Colla_Code"));
					colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
					obj.setCol(colla);
					
					obj.setDocumentsAttaches( outil.getChaineWithCharSpecial(res.getString("document_attache")));
					obj.setCode_tiers(res.getString("code_tiers"));
					
					obj.setReg(reg);
				}
			}
			if(obj!=null || bol==false){
				if(obj==null) obj= new Entete_Mouvement();
				List<Detail_mouvement>l =new ArrayList<>();
				
				
				String Order_by = " ORDER BY indice_auto ";
				
				if(isOrder_Alphabiteque)
					Order_by = " ORDER BY m.libelle asc  " ;
				
				sql="select Entete_mvts_Code , Type_mvt , Type_bon ,  m.code , m.libelle ,  Date ,Sum(`Quantite`) As Quantite , "
					+ "\ta.prix , Prix_ttc ,  "
					+ "\tsum(`Valeur`) as Valeur  ,   sum(distinct(T_TVA)) as t_tva , sum(ug) as ug , sum(RABAIS) as RABAIS , sum(uc) as uc , sum(colis) as colis , sum(vrac) as vrac , um , unite_mesure.libelle ,prix_par_colis ,    taux_qte ,qte_plus , GROUP_CONCAT(distinct(a.lot)) as lots ,  GROUP_CONCAT(distinct(ref)) as ref   \n"
					+ "from "+db_name+".`detail_mvts` AS a\n"
					+ "left outer join "+db_name+".produit AS b  on  a.`Produit_Code` =b.Code \n"
					+ "LEFT OUTER JOIN "+db_name+".`produit_unite` ON b.`Code`=`produit_unite`.`Produit_Code` \n"
					+ "LEFT OUTER JOIN "+db_name+".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  \n"
					+ "left outer join "+db_name+".produit_model as d  on d.Produit_Code =  a.`Produit_Code`\n"
					+ "left outer join "+db_name+".model as m  on  m .code =  d.Model_Code\n"
					+ "WHERE   `Entete_mvts_Code` = ? and `Type_mvt` = ? and `Type_bon` = ?\n"
					+ "GROUP by  m.code , a.prix ";
				
				System.out.println(" sql "+sql);
				if(st!=null) st.close();
				st = cnx.prepareStatement(sql);
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				res = st.executeQuery();
				int nbreDecimal = 2;
				
				if(Type_M.equals("S") || Type_M.equals("V"))
					nbreDecimal = parametrage.getNbreDecimalVente();
				else
					nbreDecimal = parametrage.getNbreDecimalAchat();
				
				String format_qte = outil.FormatDicimal(nbreDecimal);
				String format_prix = outil.FormatDicimal(parametrage.getNbr_decimal_prix_fact());
				
				while(res.next()){
					Detail_mouvement obj_detail=new Detail_mouvement();
					Lot pro = new Lot();
					
					obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
					obj_detail.setType_M(res.getString("Type_mvt"));
					obj_detail.setType_B(res.getString("Type_bon"));
					obj_detail.setCode_produit(res.getString("m.code"));
					obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("m.libelle")));
					obj_detail.setDate(outil.format_bd(""+res.getDate("Date")));
					obj_detail.setQuantite(res.getDouble("Quantite"));
					obj_detail.setPrix(res.getDouble("Prix"));
					obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
					obj_detail.setValeur(res.getDouble("Valeur"));
					obj_detail.setT_tva(res.getDouble("T_TVA"));
					obj_detail.setUG(res.getDouble("UG"));
					obj_detail.setRabais(res.getDouble("RABAIS"));
					
					obj_detail.setCode_unite(outil.getString(res.getString("um")));
					obj_detail.setLibelle_unite(outil.getString(res.getString("unite_mesure.libelle")));
					
					
					obj_detail.setRef(res.getString("Ref"));
					obj_detail.setTaux_qte(res.getDouble("taux_qte"));
					obj_detail.setQte_plus(res.getDouble("qte_plus"));
					
					obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
					obj_detail.setLot(res.getString("lots"));
					obj_detail.setPrix_decimal_format(outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));
					obj_detail.setValeur_decimal_format(outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));
					obj_detail.setUG_decimal(outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));
					
					obj_detail.setFacteur(1);
					obj_detail.setUC(res.getDouble("UC"));
					
					obj_detail.setQuantite(obj_detail.getQuantite()/obj_detail.getFacteur());
					obj_detail.setColis(res.getDouble("Colis"));
					obj_detail.setVrac(res.getDouble("Vrac"));
						
					// Retours et avoirs : quantités négatives
					if(Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")){
						obj_detail.setQuantite(obj_detail.getQuantite()*-1);
						if(obj_detail.getFacteur()==1){
							obj_detail.setColis(obj_detail.getColis()*-1);
							obj_detail.setVrac(obj_detail.getVrac()*-1);
						}
					}
					
					obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), format_qte));
					obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), format_qte));
					obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
					obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), format_qte));
					
					
					obj_detail.setPrix(obj_detail.getPrix()*obj_detail.getFacteur());
					obj_detail.setPro(pro);
					
					obj_detail.setPrixParColis(res.getDouble("prix_par_colis"));
					
					l.add(obj_detail);
				}
				obj.setL(l);
			}
			
		} catch (Exception ex) {
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
		} finally {
			try {
				if(st!=null) st.close();
			} catch (Exception ex) {
				outil.Rapport_Erreur(ex);
				ex.printStackTrace();
			}
		}
		return obj;
	}
}
