package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Client;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import Service.Bon.InfoCmp;
import Service.Bon.ObjectForRecalculCmp;
import Service.Bon.SaveBonOptimiser;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Recalculer_BD_Imp extends UnicastRemoteObject implements  Recalculer_BD_Remote
{
	Connexion_Imp stub=new Connexion_Imp();
	Format outil = new Format();
	Achat_Vente_Impl stub_achat=new Achat_Vente_Impl();
/***************************************************************************************************/	
	@Override
	public int Recalculer_produit(String machine,String Code,String Lot,String NB,Objet_Parametrage parametrage)throws RemoteException
	{
		try{
			
			SaveBonOptimiser   saveBonOptimiser=new SaveBonOptimiser();
			// Type "I" with empty bon fields and zero amounts must match the single entry built
			// below.
			InfoCmp     infoCmp=saveBonOptimiser.getCmp(machine,NB,"","I","","",Code, Lot, 0.0, 0.0, 0);
			List<ObjectForRecalculCmp>  listInitialForRecalculCmp=new ArrayList<>();
			ObjectForRecalculCmp objectForRecalculCmp=new ObjectForRecalculCmp();
			objectForRecalculCmp.setCodeBon("");
			objectForRecalculCmp.setTypeMvt("I");
			objectForRecalculCmp.setTypeBon("");
			objectForRecalculCmp.setDate("");
			objectForRecalculCmp.setProduitCode(Code);
			objectForRecalculCmp.setLot(Lot);
			objectForRecalculCmp.setInfoCmp(infoCmp);
			
			listInitialForRecalculCmp.add(objectForRecalculCmp);
			
			// Returns 1 only when the recalculation reports true, otherwise -1.
			if(saveBonOptimiser.recalculerCmpAnterieur(stub.getCnx2(machine),machine,NB,parametrage,"","","I","",0,listInitialForRecalculCmp,"recalculer produit")==true) {
				return 1;
			}else {
				return -1;
			}
			
		}catch (Exception e) 
		{
			// Errors are reported and swallowed; the caller sees only -1.
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		return -1;
	}
/***************************************************************************************************/
	@Override
	public int Regler_Solde(String machine,String db_name)throws RemoteException  
	{
		int res=0;
		List<Entete_Mouvement> list= new ArrayList<Entete_Mouvement>();
		Statement st=null;
		
	        try 
	        {
	        	  String schema=quoteSchema(db_name);
	        	  // This statement is reused for both updates below; running them closes rs, so
	        	  // all rows are read into the list first.
	        	  st=stub.getCnx2(machine).createStatement();
	        	  // Yields each distinct code and type from E or S movements, plus clients with no
	        	  // S movement as type S and suppliers with no E movement as type E, so every
	        	  // party gets a balance row.
	        	  ResultSet rs=st.executeQuery("SELECT distinct(`Code_FC`) as code,`Type_mvt` as type \n"
	        	  		+ "FROM "+schema+".`entete_mvts`  \n"
	        	  		+ "where (Type_mvt='E'  OR   Type_mvt='S') \n"
	        	  		+ "union ALL \n"
	        	  		+ "SELECT `Client_Code` as code ,'S' as type FROM  "+schema+".`client`\n"
	        	  		+ "left outer join "+schema+".`entete_mvts` on `Code_FC`=`Client_Code` and Type_mvt='S'\n"
	        	  		+ "where `Code_FC` is null \n"
	        	  		+ "union ALL \n"
	        	  		+ "SELECT f.`Code` as code ,'E'as type  FROM  "+schema+".`fournisseur` as f\n"
	        	  		+ "left outer join "+schema+".`entete_mvts` as e on e.`Code_FC`=f.`Code` and Type_mvt='E'\n"
	        	  		+ "where e.`Code_FC` is null ");
	        	  while(rs.next()) 
	        	  {
	        		  Entete_Mouvement obj= new Entete_Mouvement();
	        		  obj.setCode_fc(rs.getString("code"));
	        		  obj.setType_mvt(rs.getString("type"));
	        		  list.add(obj);
	        	  }
	        	  // The two resets of entete_mvts run only after every balance is written; an
	        	  // exception here skips them. res keeps only the last Update result, and stays 0
	        	  // when the list is empty.
	        	  for(int i=0;i<list.size();i++)
	        	  { 
	        		  Entete_Achat_vente obj= Get_Solde(machine,db_name,list.get(i).getCode_fc(),list.get(i).getType_mvt());
	        		  // E.g. a_solde 100, avance 20, facture 50, regl 30, avoir 10, regle avoir 5
	        		  // gives 100-20+50-30-10+5 = 95.
	        		  double somme_F=obj.getA_solde_F()-obj.getAvance_F()+obj.getFacture()-obj.getRegl_facture_F()-obj.getAvoir_facture_F()+obj.getRegle_avoir_F();
	        		  double somme_BL=obj.getA_solde_BL()-obj.getAvance_BL()+obj.getBL()-obj.getRegl_facture_BL()-obj.getAvoir_facture_BL()+obj.getRegle_avoir_BL();
	        		  Client obj_cl=new Client();
	        		  obj_cl.setCode(list.get(i).getCode_fc());
	        		  obj_cl.setSB(somme_BL);
	        		  obj_cl.setSF(somme_F);
	        		  res=stub_achat.Update(machine,db_name,list.get(i).getType_mvt(),obj_cl);
	        	  }
	        	  //update date avant reglement avec valeur par defaut 1200-01-01
	        	  st.executeUpdate("UPDATE "+schema+".`entete_mvts` SET `date_reg`='1200-01-01', `Mode_Reg_reg` = '', `Banques_Id_Banque_reg`='', `code_piece_reg`='', `Montant_Reg_reg`='0' WHERE Mode_Reg_reg != 'TAT' ");
	        	  //update date apres reglement avec derniere date de reglement
	        	  st.executeUpdate("UPDATE "+schema+".`entete_mvts` AS e\n"
	        	  		+ "INNER JOIN \n"
	        	  		+ "(SELECT tmp.date_reg, reg.`Mode_Reg`, reg.`Banques_Id_Banque`, TRIM(tmp.`code_piece`) AS code_piece, tmp.somme_reg, tmp.`Entete_mvts_Code`, tmp.type_mvts , tmp.type_bon FROM\n"
	        	  		+ "\n"
	        	  		+ "(SELECT max(`date`) AS date_reg, if(code_piece!='', GROUP_CONCAT(code_piece SEPARATOR ' + '), '' )  AS code_piece, \n"
	        	  		+ "sum(`Montant_Reg`) AS somme_reg, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`\n"
	        	  		+ "FROM "+schema+".`reglement_bon` \n"
	        	  		+ "GROUP BY `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`) AS tmp\n"
	        	  		+ "\n"
	        	  		+ "INNER JOIN "+schema+".reglement_bon as reg \n"
	        	  		+ "ON tmp.`Entete_mvts_Code` = reg.`Entete_mvts_Code` AND tmp.`Type_Mvts` = reg.type_mvts \n"
	        	  		+ "AND tmp.`Type_Bon` = reg.type_bon\n"
	        	  		+ "\n"
	        	  		+ "where  tmp.date_reg = reg.date) AS tmp\n"
	        	  		+ "\n"
	        	  		+ "ON tmp.`Entete_mvts_Code`=e.code AND tmp.`Type_Mvts` =e.type_mvt AND tmp.`Type_Bon`=e.type_bon\n"
	        	  		+ "\n"
	        	  		+ "SET e.`date_reg`=tmp.`date_reg`, e.`Mode_Reg_reg` = tmp.mode_reg, e.`Banques_Id_Banque_reg`=tmp.`Banques_Id_Banque`, e.`code_piece_reg`=tmp.`code_piece`, e.`Montant_Reg_reg`=tmp.somme_reg WHERE e.Mode_Reg_reg != 'TAT' ");
	        	  
	        } 
	        catch (Exception e) 
			{
				outil.Rapport_Erreur(e);
				e.printStackTrace();
			}
			finally
			{
				// A failed close is reported but not rethrown, so res is still returned.
				if(st!=null){ try { st.close(); } catch (Exception e2) {outil.Rapport_Erreur(e2); e2.printStackTrace();  } } 
			}
		return res;
	}
/***************************************************************************************************/
	private static String quoteSchema(String name)
	{
		// Backticks inside the name are doubled so it stays one quoted identifier, e.g. a`b gives
		// `a``b`; a null name becomes `null`.
		return "`"+String.valueOf(name).replace("`","``")+"`";
	}
/***************************************************************************************************/
}
