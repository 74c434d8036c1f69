package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote{
	
	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();
	
	@Override
	public synchronized Entete_Mouvement getStockBSN(String machine, String db_name, String code, String req) throws RemoteException {
		System.err.println("requette "+req);
		Statement st= null;
		ResultSet rs= null;
		
		Entete_Mouvement obj = null;
		
		List<Detail_mouvement> list = new ArrayList<Detail_mouvement>();
		Detail_mouvement obj1 =null;
		
		int co = 0;
		try 
		{		
		    st = stub.getCnx2(machine).createStatement();
		    rs = st.executeQuery(req);
			
			
		    System.err.println("req1 = "+req.contains("STSTOCK"));
		    if(req.contains("STSTOCK")){
		    	
		    	if(co == 0){
		    		obj = new Entete_Mouvement();
		    		obj.setCode(code);
		    	}			
				obj1 = new Detail_mouvement();
				
				if(rs.next()){
				  obj1.setCode_produit(code);
				  obj1.setStock(rs.getDouble("stock"));
				  list.add(obj1);
				  co ++;
				}else{
				  obj1.setCode_produit(code);
				  obj1.setStock(0);
				  list.add(obj1);
				  co ++;
				}
				
		    }else 
			while (rs.next()) {
				
				if(co == 0){
					obj = new Entete_Mouvement();
					obj.setCode(code);
					obj.setCode_D(rs.getString("lib_demand"));
					obj.setCode_fc(rs.getString("code_demand"));
					obj.setDate(Format.format_bd(rs.getDate("date")+""));
				}			
				obj1 = new Detail_mouvement();
				obj1.setCode_produit(rs.getString("code_produit"));
				obj1.setLibelle(rs.getString("libelle"));
				obj1.setQuantite(rs.getDouble("Qte"));
				obj1.setStock(rs.getDouble("stock"));
				obj1.setRef(rs.getString("code_maga"));
				obj1.setQte_sub(rs.getDouble("qte_diff"));
				list.add(obj1);
				co ++;
			}  
			if(!list.isEmpty())
			obj.setL(list);
			
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}
		}
		
		return obj;
	}
	
	
	@Override
	public double getReglementFact(String machine, String db_name, String code, String typeM, String typeB) throws RemoteException {
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try {
			
			String sql = " SELECT SUM(`Montant_Reg`)as sumR  \n"+
			             "FROM "+db_name+".`reglement_bon` \n"+
			             "WHERE Entete_mvts_Code = ? and `Type_Mvts` = ?  and type_bon = ? \n";
			st = this.stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, code);
			st.setString(2, typeM);
			st.setString(3, typeB);
			
			System.err.println("req reglement =========== "+sql);
			
			rs = st.executeQuery();
			if(rs.next()){
			return rs.getString("sumR")==null?0:rs.getDouble("sumR");	
			}
			
		} 
		catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}
		}
		
		return 0;
	}
	
}
