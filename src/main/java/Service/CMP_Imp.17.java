package Service;

import Connexion.Connexion_Imp;

import QuaroRo.BonBesoin;
import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Lot;
import QuaroRo.Objet;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();


	@Override
	public synchronized List<Entete_Mouvement> getMvt_Date(String machine, String db_name,String Type_Mvt,String Type_Bon, Objet obj_,boolean bon_commande_imporation, String code_maga)throws RemoteException {
		List<Entete_Mouvement> CodeMvt = new ArrayList<Entete_Mouvement>();
		PreparedStatement st = null;
		try {
			System.err.println("******************> "+Type_Mvt);
			ResultSet res = null;

			String req = "";
			// values bound, in order, to the placeholders of the query
			List<String> params = new ArrayList<String>();
			if(obj_ != null){
				if(obj_.getCh1() != null) {
					req = "AND a.Code LIKE ? ";
					params.add(obj_.getCh1()+"%");
					if(obj_.getCh2() != null && outil.format(obj_.getCh2()) != null) {
						req +="AND a.Date >= "+outil.format(obj_.getCh2())+" ";
					}
					if(obj_.getCh3() != null && outil.format(obj_.getCh3()) != null) {
						req +="AND a.Date <= "+outil.format(obj_.getCh3())+" ";
					}
					System.err.println("===="+obj_.getCh4()+"======");
					if(!obj_.getCh4().trim().equals("")){
						req +="AND a.`Code_FC` = ? ";
						params.add(obj_.getCh4());
					}
				}
				if(!obj_.getDate_1().equals("") && !obj_.getDate_2().equals("")) {
					req += " and  a.date between   "+outil.format(obj_.getDate_1())+"  and   "+outil.format(obj_.getDate_2())+" ";
				}
			}
				if(!code_maga.trim().equals("")){
					req +="  and  magasin_code =?";
					params.add(code_maga);
				}
			// the movement and voucher types come before the filters of req
			params.add(0, Type_Bon);
			params.add(0, Type_Mvt);


			if(Type_Mvt.equals("E") || Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
				st = stub.getCnx2(machine).prepareStatement("SELECT   a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, \n" + 
						"a.`Code`, a.`Magasin_Code`,a.Libelle_Client AS lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n" + 
						"a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, \n" + 
						"`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,\n" + 
						"a. `TTC_FIX`, `Reference`, `Facture_`, \n" + 
						"montant_reg_reg AS somme, `Mode_Reg_reg`, `date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache  ,code_tiers, is_all_ref FROM "+db_name+".`entete_mvts` as a \n" + 
						"WHERE a.`Type_mvt`=? and a.`Type_bon`=? "+req+" \n" + 
						"group by `Code` \n" + 
						"order by a.Date ASC   ,cast(a.`Code` as UNSIGNED) ASC ");
			}

			else if(Type_Mvt.equals("A")) {
				if(Type_Bon.equals("DF")) {
					st = stub.getCnx2(machine).prepareStatement("SELECT    a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, (`Montant_Reg_reg`) as somme, `Mode_Reg_reg`,`date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.code_D, cl.`Libelle`, a.ttc, document_attache  ,code_tiers, is_all_ref FROM "+db_name+".`entete_mvts` as a LEFT OUTER JOIN "+db_name+".collaborateur AS cl ON a.`code_D` = cl.Code\n" + 
							"WHERE a.`Type_mvt`=? and a.`Type_bon`=? "+req+" group by `Code` order by a.Date  ASC  ,cast(a.`Code` as UNSIGNED) ASC");
				}else {
					String Left_outer_join = "";
					String where = "";
					if(bon_commande_imporation == true) {
						Left_outer_join=" left outer join "+db_name+".etat_importation  as t on  t.code = a.code\n" ;
						where="  and (t.`code_facture_Importation` is null or t.`code_facture_Importation`='') ";
					}

					st = stub.getCnx2(machine).prepareStatement("SELECT a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client AS lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n" + 
							"a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, \n" + 
							"`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, \n" + 
							"`Facture_` , a.code_D, (`Montant_Reg_reg` ) AS somme, `Mode_Reg_reg`,`date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache ,code_tiers, is_all_ref FROM "+db_name+".`entete_mvts` as a "
							+ Left_outer_join
							+ "WHERE  a.`Type_mvt`=? and a.`Type_bon`=? "+req+" "+where+" group by `Code` order by a.Date ASC  ,cast(a.`Code` as UNSIGNED) ASC ");
				}
			}else if(Type_Mvt.equals("T")) {
				st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name
						+ ".`trensfert` WHERE `Type_mouv`='T' group by `Id_Trensfert` order by Date ASC   ,cast(a.`Id_Trensfert` as UNSIGNED) ASC ");
				params.clear();
			}

			if(st != null) {
				for(int i = 0; i < params.size(); i++) {
					st.setString(i + 1, params.get(i));
				}
				res = st.executeQuery();
			}


			while(res.next()) {

				if(Type_Mvt.equals("S") && Type_Bon.equals("BSN")) {
					BonBesoin bonBesoin = new BonBesoin();
					bonBesoin.setCodeBSN(res.getString("code"));
					bonBesoin.setCode_DF(res.getString("code_demand"));
					bonBesoin.setCodeProduit(res.getString("code_produit"));
					bonBesoin.setLibelle(res.getString("libelle"));
					bonBesoin.setQte(res.getDouble("Qte"));
					bonBesoin.setQteLivrée(res.getDouble("qte_livre"));
					System.err.println("hereooo");
				}else {
					Entete_Mouvement obj = new Entete_Mouvement();

					obj.setIsAllRef(res.getBoolean("is_all_ref"));
					obj.setDocumentsAttaches(outil.getChaineWithCharSpecial(res.getString("document_attache")));

					obj.setCode_tiers(res.getString("code_tiers"));
					obj.setCode(res.getString("a.Code"));
					obj.setCode_magasin(res.getString("a.Magasin_Code"));
					obj.setCode_fc(res.getString("a.Code_FC"));
					Client cl = new Client();
					cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
					obj.setCli(cl);
					obj.setType_mvt(res.getString("a.Type_mvt"));
					obj.setType_bon(res.getString("a.Type_bon"));
					if(res.getDate("a.Date")!= null) {
						obj.setDate(outil.format_bd(""+res.getDate("a.Date")));
					}else {
						obj.setDate("");
					}
					Entete_Observation obs = new Entete_Observation();
					obs.setObjet(res.getString("a.Objet"));
					obs.setObser(res.getString("a.Obs"));

					obj.setObs(obs);
					Entete_Ref ref = new Entete_Ref();
					if(res.getDate("Echeance")!= null)
						ref.setDate_echeance(outil.format_bd(""+res.getDate("Echeance")));
					else
						ref.setDate_echeance("");

					ref.setBC(res.getString("BC"));
					if(res.getString("Date_BC")!= null)
						ref.setDate_BC(res.getString("Date_BC"));
					else
						ref.setDate_BC("");
					ref.setNum_ref(res.getString("Num_Ref"));
					if(res.getDate("Date_Ref")!= null)
						ref.setDate_ref(outil.format_bd(""+res.getDate("Date_Ref")));
					else
						ref.setDate_ref("");
					ref.setRef(res.getInt("Reference"));

					obj.setRef(ref);
					Entete_Montant mon = new Entete_Montant();
					mon.setS_TVA(res.getBoolean("S_TVA"));
					mon.setRemise(res.getDouble("Remise"));
					mon.setTX_remise(res.getDouble("TX_Remise"));
					mon.setGarantie(res.getDouble("Garantie"));
					mon.setTotal(res.getDouble("a.Total"));
					mon.setTVA(res.getDouble("a.TVA"));
					mon.setTimbre(res.getDouble("Timbre"));
					mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
					mon.setTTC(res.getDouble("a.ttc"));
					mon.setTotal_fix(res.getDouble("a.total_fix"));
					mon.setTva_fix(res.getDouble("a.tva_fix"));
					mon.setTaxe1(res.getDouble("a.Taxe1"));
					mon.setTaxe2(res.getDouble("a.Taxe2"));
					mon.setTaxe3(res.getDouble("a.Taxe3"));
					mon.setMontant_remise(res.getDouble("a.Montant_Remise"));

					obj.setMon(mon);
					obj.setCodeMvtR(res.getString("Facture_"));
					Reglement reg = new Reglement();
					reg.setMontant_reg(res.getDouble("somme"));
					reg.setMod_reg(res.getString("Mode_Reg_reg"));
					if(res.getDate("date_reg")!= null)
						reg.setDate_reg(outil.format_bd(""+res.getDate("date_reg")));
					else
						reg.setDate_reg("");
					reg.setCode_piece(res.getString("code_piece_reg"));
					reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
					obj.setReg(reg);

					if(Type_Mvt.equals("A")){
						Collaborateur colla = new Collaborateur();
						if(Type_Bon.equals("DF")) {	
							obj.setCode_D(res.getString("a.code_D"));
							if(obj.getCode_D().equals("")) {
								colla.setLibelle("");
							}else {
								colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
							}
						}else {
							obj.setCode_D("");
							colla.setLibelle("");
						}
						obj.setCol(colla);
					}

					CodeMvt.add(obj);
				}

			}
			
			
		} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			
				return CodeMvt;

			}


		@Override
		public synchronized double getPrix(String machine, String NB,String Type_Mvt,String Type_Bon,String CodeMvt,String Codeproduit, String Lot)throws RemoteException {
			double prix = 0;
			String Req = "";

			PreparedStatement st = null;
			try {
				boolean sansLot = outil.getString(Lot).equals("");

				if (sansLot) {
					Req = "SELECT Prix FROM "+NB+". `detail_mvts` as a, "+NB+".`entete_mvts` as c WHERE  a.`Entete_mvts_Code`= c.`code`  and a.`Type_mvt`= c.`Type_mvt`  and a.`Type_bon`=c.`Type_bon` and a.`Entete_mvts_Code`=? and a.`Type_mvt`=? and  a.`Type_bon`=? and if(a.Facteur = 0  or  a.Facteur =1  or  a.Facteur is NULL ,a.`Produit_Code`= ?,a.ID_Produit =?)";
				}else {
					Req = "SELECT Prix FROM "+NB+". `detail_mvts` as a, "+NB+".`entete_mvts` as c WHERE  a.`Entete_mvts_Code`= c.`code`  and a.`Type_mvt`= c.`Type_mvt`  and a.`Type_bon`=c.`Type_bon` and a.`Entete_mvts_Code`=? and a.`Type_mvt`=? and  a.`Type_bon`=? and if(a.Facteur = 0  or  a.Facteur =1  or  a.Facteur is NULL ,a.`Produit_Code`= ?,a.ID_Produit =?) and a.Lot=?";
				}

				st = stub.getCnx2(machine).prepareStatement(Req);
				st.setString(1, CodeMvt);
				st.setString(2, Type_Mvt);
				st.setString(3, Type_Bon);
				st.setString(4, Codeproduit);
				st.setString(5, Codeproduit);
				if (!sansLot) {
					st.setString(6, Lot);
				}

				ResultSet res = st.executeQuery();
				while (res.next()) {
					prix = res.getDouble("Prix");
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return prix;
		}

		@Override
		public synchronized List<String> getListProduit_Mvt(String machine, String NB,String CodeMvt,String TypeMvt,String TypeBon)throws RemoteException {
			List<String> lis = new ArrayList<String>();
			PreparedStatement st = null;
			try {
				String req = "";
				req = "SELECT `Produit_Code`,Libelle ,`Quantite` FROM "+NB+".`detail_mvts`   left outer join "+NB+".`produit`  "
						+ " on  `Produit_Code`=`Code` "
						+ "   WHERE    `Entete_mvts_Code`=? and `Type_mvt`=? and `Type_bon`=?";
				st = stub.getCnx2(machine).prepareStatement(req);
				st.setString(1, CodeMvt);
				st.setString(2, TypeMvt);
				st.setString(3, TypeBon);
				ResultSet res = st.executeQuery();
				while (res.next()) {					
					lis.add(res.getString("Produit_Code")+" "+outil.getChaineWithCharSpecial(res.getString("Libelle")));
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return lis;
		}

		@Override
		public synchronized double getPrixAchat(String machine, String code,String Lot, String NB) throws RemoteException {
			double prix = 0;
			PreparedStatement st = null;
			try {

				String rq = "";
				if (outil.getString(Lot).equals("")) {
					rq = "SELECT `Prix` FROM "+NB+".`trensfert` WHERE `Produit_Code`=? "
							+ " and `Date`=(select Max(`Date`) from "+NB+".`trensfert` where `Produit_Code`=? and ( `Type_mouv`='E') "
							+ "  ) "
							+ "  and `Num_Entree`= (select Max(`Num_Entree`) from "+NB+". `trensfert` where `Produit_Code`=?  and ( `Type_mouv`='E') )";
					st = stub.getCnx2(machine).prepareStatement(rq);
					st.setString(1, code);
					st.setString(2, code);
					st.setString(3, code);
				}else {
					rq = "SELECT `Prix` FROM "+NB+".`trensfert` WHERE `Produit_Code`=? and  `lot`=? "
							+ "and `Date`=(select Max(`Date`) from "+NB+".`trensfert` where `Produit_Code`=? and  `lot`=? and ( `Type_mouv`='E') "
							+ "   ) "
							+ " and `Num_Entree`= (select Max(`Num_Entree`) from "+NB+". `trensfert` where `Produit_Code`=?  and  `lot`=? "
							+ " and ( `Type_mouv`='E') )  ";
					st = stub.getCnx2(machine).prepareStatement(rq);
					st.setString(1, code);
					st.setString(2, Lot);
					st.setString(3, code);
					st.setString(4, Lot);
					st.setString(5, code);
					st.setString(6, Lot);
				}

				ResultSet res = st.executeQuery();
				while (res.next()) {
					prix = res.getDouble("Prix");
				}
				if (prix == 0.0) {
					boolean avecLot = !Lot.isEmpty();
					if (avecLot) {
						rq = "SELECT * FROM  "+NB+". `inventaire_debut` WHERE `Produit_Code`=?  and `Lot`=? ";
					}else {
						rq = "SELECT * FROM  "+NB+". `inventaire_debut` WHERE `Produit_Code`=? ";
					}
					st.close();
					st = stub.getCnx2(machine).prepareStatement(rq);
					st.setString(1, code);
					if (avecLot) {
						st.setString(2, Lot);
					}
					res = st.executeQuery();
					if (res.next()) {
						prix = res.getDouble("Prix");
					}
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return prix;
		}

		@Override
		public synchronized double getstock_Max(String machine, String code,String NB) throws RemoteException {
			double prix = 0;
			PreparedStatement st = null;
			try {

				String rq = "SELECT `Stock` FROM "+NB+". `detail_mvts`   "
						+ "WHERE `Date` =(select max(`Date`)from detail_mvts where `Produit_Code`=?) "
						+ " and `Produit_Code`=?";
				st = stub.getCnx2(machine).prepareStatement(rq);
				st.setString(1, code);
				st.setString(2, code);

				ResultSet res = st.executeQuery();
				while (res.next()) {
					prix = res.getDouble("Stock");
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return prix;
		}
	}
