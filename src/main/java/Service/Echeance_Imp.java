package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Echeance;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
 public class Echeance_Imp  extends UnicastRemoteObject implements Echeance_Remote  {
  
 
 Connexion_Imp stub=new  Connexion_Imp();
 Format  outil= new Format();
 public Echeance_Imp () throws RemoteException {
         super() ;
         
 }
  public synchronized int Save_Echeance(String machine, String BD,List<Echeance> lis ) throws RemoteException 
  { Statement st=null ;
  try 
  {st= stub.getCnx2(machine).createStatement();
                 for(int i=0;i<lis.size();i++){
                 st.executeUpdate("INSERT INTO " + BD + ".`echeance`( `Code_Mvt`, `type_mvt`, `type_bon`, `Code_FC`, `Montant`, `Montant_Echeance`, `Echeance_paie`, `Date_Echeance`) VALUES ('"+lis.get(i).getCode_mvt()+"','"+lis.get(i).getType_m()+"','"+lis.get(i).getType_bon() +"','"+lis.get(i).getCode_fc()+"','"+lis.get(i).getMontant()+"','"+lis.get(i).getEcheance_m()+"','"+lis.get(i).getM_paie()+"',"+Format.format(lis.get(i).getDate_echeance())+")"); }
                 
                 return 1; 
  
  } catch (Exception e) {
        outil.Rapport_Erreur(e) ;e.printStackTrace();}
  finally {if(st !=  null){   try {st.close();}
                  catch (Exception e) {
                 outil.Rapport_Erreur(e) ;e.printStackTrace();}}}  
           return -1 ;
  
  } 
  
  public synchronized List<Echeance> Get_Echeance(String machine, String BD, Echeance obj) throws RemoteException
      {List<Echeance> lis= new  ArrayList<Echeance> () ;
      Statement st=null ;try {
      st= stub.getCnx2(machine).createStatement();
                 ResultSet set = st.executeQuery("SELECT * FROM " + BD + ".`echeance` WHERE `Code_Mvt`='"+obj.getCode_mvt()+"'  and `type_mvt`='"+obj.getType_m()+"' and `type_bon`='"+obj.getType_bon()+"' and `Code_FC`='"+obj.getCode_fc()+"' ");
                 while(set.next()){Echeance ech=new Echeance();ech.setAuto(set.getInt("Auto"));ech.setCode_fc(obj.getCode_fc());ech.setType_m(obj.getType_m());ech.setType_bon(obj.getType_bon());
                 ech.setMontant(set.getDouble("Montant")); ech.setM_paie(set.getDouble("Echeance_paie"));ech.setEcheance_m(set.getDouble("Montant_Echeance"));ech.setDate_echeance( Format.format_bd(set.getString("Date_Echeance"))); lis.add(ech);}
                 
                return lis;  
      } catch (Exception e) {
                  outil.Rapport_Erreur(e) ;e.printStackTrace();}
         finally {if(st !=  null){   try {st.close();}
                         catch (Exception e) {
                        outil.Rapport_Erreur(e) ;e.printStackTrace();}}}  
                  return lis ;
      
      } 
  
  
  
   public synchronized int Update_Echeance(String machine, String BD,Echeance echea) throws RemoteException
  {Statement st=null ;  try { st= stub.getCnx2(machine).createStatement();
  return 
    st.executeUpdate("UPDATE " + BD + ".`echeance` SET `Echeance_paie`='"+echea.getM_paie()+"' WHERE `Code_Mvt`= '"+echea.getCode_mvt()+"' and `type_mvt`='"+echea.getType_m()+"' and `type_bon`= '"+echea.getType_bon()+"' and `Code_FC`='"+echea.getCode_fc()+"' and `Date_Echeance`="+Format.format(echea.getDate_echeance())+" ");
   
   } catch (Exception e) {
            outil.Rapport_Erreur(e) ;e.printStackTrace();}
  finally {if(st !=  null){   try {st.close();}
                  catch (Exception e) {
                 outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
  return -1 ;
  }
   public synchronized int Count_Echeance(String machine , String BD, String code_mvt,String code_FC, String type_mouv,String type_bon, boolean Non_Paie) throws RemoteException { 
        int count = 0; 
        Statement st = null;  
        try {
            st = stub.getCnx2(machine).createStatement();
            String sql= "select count(`Auto`) as count from " + BD + ". Echeance  where `Code_Mvt`='"+code_mvt+"' and `type_mvt`='"+type_mouv+"' and `type_bon` ='"+type_bon+"'   and `Code_FC`= '"+code_FC+"'    ";
        if(Non_Paie)     sql+= "  and `Montant_Echeance`!=`Echeance_paie` ";
          ResultSet set = st.executeQuery(sql);
            if (set.next())  count = set.getInt("count");}
        catch (Exception e) {outil.Rapport_Erreur(e) ;e.printStackTrace();}   finally {if(st != null) {
                        try {
                                st.close();
                        }catch (Exception e) {
                            outil.Rapport_Erreur(e) ;e.printStackTrace();}}}
                return count;
            }
      
   
   public synchronized int Supprimer_Echeance(String machine,String BD,String Auto )  throws RemoteException{
     Statement st=null ; try { st= stub.getCnx2(machine).createStatement();  
  
   ResultSet set=st.executeQuery("select * from "+BD +".echeance where  `Auto`= '"+Auto+"' "); 
   if(set.next())
   st.executeUpdate("DELETE FROM " + BD + ".`reglement_bon` WHERE `Code_FC`= '"+set.getString("Code_FC")+"'  and `Entete_mvts_Code` = '"+set.getString("Code_Mvt")+"'  and `Type_Mvts` =  '"+set.getString("Type_Mvt")+"'  and `Type_Bon` ='"+set.getString("Type_Bon")+"' and `date`='"+set.getString("Date_Echeance")+"' ");
   st.executeUpdate("DELETE FROM " + BD + ".`echeance` WHERE `Auto`= '"+Auto+"' ");
       return 1; } catch (Exception e) {
            outil.Rapport_Erreur(e) ;e.printStackTrace();}
   finally {if(st !=  null){   try {st.close();}
                   catch (Exception e) {
                  outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
      return -1 ;
    
   }
   
   
    public synchronized int Update_Echeance(String machine,String BD,String Auto,double m ,String Date)  throws RemoteException{
     Statement st=null ; try { st= stub.getCnx2(machine).createStatement();  
       st.executeUpdate("UPDATE " + BD + ".`echeance` SET `Montant_Echeance`='"+m+"',`Date_Echeance`=  "+Format.format(Date)+" WHERE `Auto`='"+Auto+"'"); 
   
       return 1; } catch (Exception e) {
            outil.Rapport_Erreur(e) ;e.printStackTrace();}
   finally {if(st !=  null){   try {st.close();}
                   catch (Exception e) {
                  outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
      return -1 ;
    }     

     
  
	 public synchronized List<Detail_Achat_Vente> get_List(String machine,String db_name, String code_FC,String type_mouv,String type_bon,String date1,String date2,String code_mag)  throws RemoteException
    {List<Detail_Achat_Vente> lis=new ArrayList <Detail_Achat_Vente>();
       Statement st= null ; try {
      st=stub.getCnx2(machine).createStatement();
    String req="";
    String req1="";
    String req2="";
    String req3="";
	 
      if (type_bon.equals("Tout")){
                 req3="SELECT  `Code_Mvt` as code , `Echeance_paie` as somme ,b.Date , `Montant_Echeance` as TTC,  `Date_Echeance` as date_echeance  , e.`type_bon` as type ,'Echeance' as bon, Auto as auto\n" +
"FROM  "+db_name+".`echeance` as e\n" +
"inner join "+db_name+".entete_mvts as b on b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` \n" +
"where ( e.Code_FC='"+code_FC+"' and e.Type_mvt='"+type_mouv+"' and (e.Type_bon='BL' OR e.Type_bon='F' or e.Type_bon='BLST' OR e.Type_bon='FST') )";
		 
 
                 req1=" SELECT b.`Code` as code ,if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) )  as somme,b.`Date` as date , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` ) as TTC  , '1200-01-01' as date_echeance ,b.`Type_bon` as type, 'bon' as bon ,'' as auto  FROM "+db_name+".entete_mvts as b  left outer join "+db_name+".Echeance as e on  b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC`  left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code  where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"' and (b.Type_bon='BL' OR b.Type_bon='F' or b.Type_bon='BLST' OR b.Type_bon='FST'  or  b.`Type_bon` ='FA' or   b.Type_bon='BA')   and e.`Code_Mvt` is null  )";
		 
		  req2=" group by b.`Code`  UNION  SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date ,0 as TTC,'1200-01-01' as date_echeance, b.type_bon  as type ,'avance' as bon ,'' as auto  FROM "+db_name+".reglement as b  where ( b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"'  and ( b.type_bon='F' or b.type_bon='FST' OR  b.type_bon='BL' or b.type_bon='BLST')  )   ";
		 
		        if(!date2.equals("")){if(!date1.equals("")){
                    req1 += "and b.Date between "+date1+" and "+date2+" ";
                    req2 += "and b.Date between "+date1+" and "+date2+" ";
		    req3 += "and b.Date between "+date1+" and "+date2+" ";}
					     else{req1 += "and b.Date <= "+date2+" ";
					req2 += "and b.Date <= "+date2+" ";req3 += "and b.Date <= "+date2+" ";}}

                 
		req2+=" order by date ASC , type DESC, date_echeance , code ASC  ";
		req=req3+"  union   "+req1+req2;
                }
      
       else if (type_bon.equals("F")){
           req3="SELECT  `Code_Mvt` as code , `Echeance_paie` as somme ,b.Date , `Montant_Echeance` as TTC,  `Date_Echeance` as date_echeance  , e.`type_bon` as type ,'Echeance' as bon ,Auto as auto\n" +
"FROM  "+db_name+".`echeance` as e\n" +
"inner join "+db_name+".entete_mvts as b on b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` \n" +
"where ( e.Code_FC='"+code_FC+"' and e.Type_mvt='"+type_mouv+"' and ( e.Type_bon='F' OR e.Type_bon='FST' ) )";
		 
 
                 req1= " SELECT  b.`Code` as code ,if(b.`Type_bon` ='FA'  ,-sum(a.`Montant_Reg`) ,sum(a.`Montant_Reg`) ) as somme ,b.`Date`,if( b.`Type_bon` ='FA' ,- b.`TTC`, b.`TTC` ) as TTC,'1200-01-01'as date_echeance , b.`Type_bon`  as type, 'bon' as bon ,'' as auto  FROM "+db_name+".entete_mvts as b  left outer join "+db_name+".Echeance as e on  b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC`  left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code  where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"' and ( b.Type_bon='F' OR b.Type_bon='FST'  or  b.`Type_bon` ='FA'  )  and e.`Code_Mvt` is null) ";
		 
		   req2="group by b.`Code`  UNION  SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date ,0 as TTC ,'1200-01-01'as date_echeance  , b.type_bon  as type,'avance' as bon ,'' as auto  FROM "+db_name+".reglement as b  where  b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"' and ( b.type_bon='F' or b.type_bon='FST')  ";
		   
		      if(!date2.equals("")){if(!date1.equals("")){
                    req1 += "and b.Date between "+date1+" and "+date2+" ";
                    req2 += "and b.Date between "+date1+" and "+date2+" ";
		    req3 += "and b.Date between "+date1+" and "+date2+" ";}
					     else{req1 += "and b.Date <= "+date2+" ";
					req2 += "and b.Date <= "+date2+" ";req3 += "and b.Date <= "+date2+" ";}}

		req2+=" order by date ASC , type DESC,date_echeance , code ASC  ";
		req=req3+"  union   "+req1+req2;  
		}
      else if (type_bon.equals("BL")){  
                    
                    
		 
                      req3="SELECT  `Code_Mvt` as code , `Echeance_paie` as somme ,b.Date , `Montant_Echeance` as TTC,`Date_Echeance` as date_echeance  , e.`type_bon` as type ,'Echeance' as bon ,Auto as auto\n" +
"FROM  "+db_name+".`echeance` as e\n" +
"inner join "+db_name+".entete_mvts as b on b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` \n" +
"where ( e.Code_FC='"+code_FC+"' and e.Type_mvt='"+type_mouv+"' and (e.Type_bon='BL' or e.Type_bon='BLST' ) )";
		 
 
                 req1="SELECT  b.`Code` as code ,if(  b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as  somme ,b.`Date`,if(   b.Type_bon='BA',- b.`TTC`, b.`TTC` ) as TTC,'1200-01-01' as date_echeance ,  b.`Type_bon`  as type,'bon' as bon , '' as auto FROM "+db_name+".entete_mvts as b  left outer join "+db_name+".Echeance as e on  b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code  where ( b.Code_FC='"+code_FC+"' and b.Type_mvt='"+type_mouv+"' and (b.Type_bon='BL' or b.Type_bon='BLST' or b.`Type_bon` ='BA'  )    and e.`Code_Mvt` is null) ";
		 
		 
		 req2="group by b.`Code`  UNION  SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date ,0 as TTC , '1200-01-01' as date_echeance , b.type_bon  as type , 'avance' as bon ,'' as auto  FROM "+db_name+".reglement as b   where  b.FC_Code='"+code_FC+"' and b.Type_mvts='"+type_mouv+"' and  ( b.type_bon='BL' or b.type_bon='BLST' )  ";
		 
                    
                                  if(!date2.equals("")){if(!date1.equals("")){
                    req1 += "and b.Date between "+date1+" and "+date2+" ";
                    req2 += "and b.Date between "+date1+" and "+date2+" ";
		    req3 += "and b.Date between "+date1+" and "+date2+" ";}
					     else{req1 += "and b.Date <= "+date2+" ";
					req2 += "and b.Date <= "+date2+" ";req3 += "and b.Date <= "+date2+" ";}}

		req2+=" order by date ASC , type DESC,date_echeance , code ASC  ";
		req=req3+"  union   "+req1+req2;
                         
		}
       
	 System.out.println("REQ===="+req);
      ResultSet rs3 = st.executeQuery(req);
      while(rs3.next())
     {  Detail_Achat_Vente obj2=new Detail_Achat_Vente();
	obj2.setCode_facture(rs3.getString("code"));
	obj2.setDate(""+rs3.getDate("date"));
	obj2.setMontant(rs3.getDouble("TTC"));
        if(rs3.getString("bon").equals("avance"))
	obj2.setAuto("Avance");
        else if ( rs3.getString("bon").equals("Echeance"))
	obj2.setAuto(rs3.getString("auto"));
	obj2.setType(rs3.getString("type"));
	obj2.setMon_reg(rs3.getDouble("somme"));
	obj2.setDate_(""+rs3.getDate("date_echeance"));
	lis.add(obj2);
	}
      
      return lis;}
    catch (Exception e) {
     outil.Rapport_Erreur(e) ;e.printStackTrace();}
      finally {if(st !=  null){  
      try {st.close();
      }catch (Exception e) { 
     outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
    return lis ; 
    }

     
 
 
}
