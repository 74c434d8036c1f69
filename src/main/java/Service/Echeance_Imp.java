/*
 * Exposes the instalment (`echeance`) table of a chosen schema on a chosen machine as remote
 * methods: insert, read, update, count and delete instalments, plus a combined statement of
 * instalments, unscheduled bons and advance payments for one party. Every method is synchronized,
 * so one caller at a time uses the shared `stub` and `outil` fields. Each method gets a connection
 * from `stub.getCnx2(machine)` and quotes the schema name with `quoteIdentifier` before splicing
 * it into SQL. Failures are reported through `outil.Rapport_Erreur`; int methods then return -1,
 * and list methods return what was collected so far.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Echeance;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
 public class Echeance_Imp  extends UnicastRemoteObject implements Echeance_Remote  {
  
 
 /**
  * Source of JDBC connections; every method asks it for a connection per statement using the
  * `machine` argument.
  */
 Connexion_Imp stub=new  Connexion_Imp();
 /**
  * Used only to report caught exceptions; date literals come from the static `Format.format` and
  * `Format.format_bd`.
  */
 Format  outil= new Format();
 public Echeance_Imp () throws RemoteException {
         super() ;
         
 }

 /**
  * Wraps a schema name in backticks and doubles any backtick inside it, so `my`db` becomes ``
  * `my``db` `` and cannot end the identifier early.
  */
 private static String quoteIdentifier(String name) {
         return "`" + name.replace("`", "``") + "`";
 }
  /**
   * Inserts every instalment in `lis`, one prepared INSERT per element, and returns 1 once all
   * succeed. An empty list inserts nothing and still returns 1. If one insert throws, earlier rows
   * stay inserted and -1 is returned.
   */
  public synchronized int Save_Echeance(String machine, String BD,List<Echeance> lis ) throws RemoteException 
  { Statement st=null ;
  try 
  {st= stub.getCnx2(machine).createStatement();
                 BD = quoteIdentifier(BD);
                 for(int i=0;i<lis.size();i++){
                 // The plain Statement is closed and `st` is pointed at each new
                 // PreparedStatement, so the previous one is closed on the next pass and `finally`
                 // closes only the last. `Date_Echeance` is spliced in from `Format.format`
                 // instead of bound.
                 st.close(); PreparedStatement ps= stub.getCnx2(machine).prepareStatement("INSERT INTO " + BD + ".`echeance`( `Code_Mvt`, `type_mvt`, `type_bon`, `Code_FC`, `Montant`, `Montant_Echeance`, `Echeance_paie`, `Date_Echeance`) VALUES (?,?,?,?,?,?,?,"+Format.format(lis.get(i).getDate_echeance())+")"); st=ps;
                 // Values are bound as strings via `""+value`, so a null field is sent as the text
                 // "null".
                 ps.setString(1, ""+lis.get(i).getCode_mvt()); ps.setString(2, ""+lis.get(i).getType_m()); ps.setString(3, ""+lis.get(i).getType_bon()); ps.setString(4, ""+lis.get(i).getCode_fc());
                 ps.setString(5, ""+lis.get(i).getMontant()); ps.setString(6, ""+lis.get(i).getEcheance_m()); ps.setString(7, ""+lis.get(i).getM_paie()); ps.executeUpdate(); }
                 
                 return 1; 
  
  } catch (Exception e) {
        outil.Rapport_Erreur(e) ;e.printStackTrace();}
  finally {if(st !=  null){   try {st.close();}
                  catch (Exception e) {
                 outil.Rapport_Erreur(e) ;e.printStackTrace();}}}  
           return -1 ;
  
  } 
  
  /**
   * Returns the instalments matching the four keys in `obj`. `Code_FC`, `type_mvt` and `type_bon`
   * are copied from `obj`, not read from the row. No match gives an empty list, and an error
   * part-way returns the rows read so far.
   */
  public synchronized List<Echeance> Get_Echeance(String machine, String BD, Echeance obj) throws RemoteException
      {List<Echeance> lis= new  ArrayList<Echeance> () ;
      Statement st=null ;try {
      st= stub.getCnx2(machine).createStatement();
                 BD = quoteIdentifier(BD);
                 st.close(); PreparedStatement ps= stub.getCnx2(machine).prepareStatement("SELECT * FROM " + BD + ".`echeance` WHERE `Code_Mvt`=?  and `type_mvt`=? and `type_bon`=? and `Code_FC`=? "); st=ps;
                 ps.setString(1, ""+obj.getCode_mvt()); ps.setString(2, ""+obj.getType_m()); ps.setString(3, ""+obj.getType_bon()); ps.setString(4, ""+obj.getCode_fc());
                 ResultSet set = ps.executeQuery();
                 while(set.next()){Echeance ech=new Echeance();ech.setAuto(set.getInt("Auto"));ech.setCode_fc(obj.getCode_fc());ech.setType_m(obj.getType_m());ech.setType_bon(obj.getType_bon());
                 // The stored date string is converted by `Format.format_bd` before it is set on
                 // the instalment.
                 ech.setMontant(set.getDouble("Montant")); ech.setM_paie(set.getDouble("Echeance_paie"));ech.setEcheance_m(set.getDouble("Montant_Echeance"));ech.setDate_echeance( Format.format_bd(set.getString("Date_Echeance"))); lis.add(ech);}
                 
                return lis;  
      } catch (Exception e) {
                  outil.Rapport_Erreur(e) ;e.printStackTrace();}
         finally {if(st !=  null){   try {st.close();}
                         catch (Exception e) {
                        outil.Rapport_Erreur(e) ;e.printStackTrace();}}}  
                  return lis ;
      
      } 
  
  
  
   /**
    * Records the paid amount of the instalments matching the four keys and the exact due date.
    * Returns the driver's affected-row count, so 0 means no match and more than 1 means duplicates
    * shared that date.
    */
   public synchronized int Update_Echeance(String machine, String BD,Echeance echea) throws RemoteException
  {Statement st=null ;  try { st= stub.getCnx2(machine).createStatement();
  BD = quoteIdentifier(BD);
  st.close(); PreparedStatement ps= stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`echeance` SET `Echeance_paie`=? WHERE `Code_Mvt`= ? and `type_mvt`=? and `type_bon`= ? and `Code_FC`=? and `Date_Echeance`="+Format.format(echea.getDate_echeance())+" "); st=ps;
  ps.setString(1, ""+echea.getM_paie()); ps.setString(2, ""+echea.getCode_mvt()); ps.setString(3, ""+echea.getType_m()); ps.setString(4, ""+echea.getType_bon()); ps.setString(5, ""+echea.getCode_fc());
  return 
    ps.executeUpdate();
   
   } catch (Exception e) {
            outil.Rapport_Erreur(e) ;e.printStackTrace();}
  finally {if(st !=  null){   try {st.close();}
                  catch (Exception e) {
                 outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
  return -1 ;
  }
   /**
    * Counts the instalments of one document. Note that the parameter order differs from the
    * placeholder order: bindings go code_mvt, type_mouv, type_bon, code_FC.
    */
   public synchronized int Count_Echeance(String machine , String BD, String code_mvt,String code_FC, String type_mouv,String type_bon, boolean Non_Paie) throws RemoteException { 
        int count = 0; 
        Statement st = null;  
        try {
            st = stub.getCnx2(machine).createStatement();
            BD = quoteIdentifier(BD);
            String sql= "select count(`Auto`) as count from " + BD + ". Echeance  where `Code_Mvt`=? and `type_mvt`=? and `type_bon` =?   and `Code_FC`= ?    ";
        // With `Non_Paie`, only rows whose scheduled amount differs from the paid amount are
        // counted. In other words, it counts instalments not fully settled.
        if(Non_Paie)     sql+= "  and `Montant_Echeance`!=`Echeance_paie` ";
          st.close(); PreparedStatement ps = stub.getCnx2(machine).prepareStatement(sql); st=ps;
          ps.setString(1, code_mvt); ps.setString(2, type_mouv); ps.setString(3, type_bon); ps.setString(4, code_FC);
          ResultSet set = ps.executeQuery();
            // An aggregate count yields one row, so a document without instalments gives 0; -1 is
            // set only by the catch.
            if (set.next())  count = set.getInt("count");}
        catch (Exception e) {outil.Rapport_Erreur(e) ;e.printStackTrace(); count = -1;}   finally {if(st != null) {
                        try {
                                st.close();
                        }catch (Exception e) {
                            outil.Rapport_Erreur(e) ;e.printStackTrace();}}}
                return count;
            }
      
   
   /**
    * Deletes one instalment by `Auto` together with the `reglement_bon` payments recorded for it.
    * Payments are matched on the same party, document, type and a `date` equal to the instalment's
    * due date.
    */
   public synchronized int Supprimer_Echeance(String machine,String BD,String Auto )  throws RemoteException{
     Statement st=null ; try { st= stub.getCnx2(machine).createStatement();  
  
   BD = quoteIdentifier(BD);
   st.close(); PreparedStatement ps=stub.getCnx2(machine).prepareStatement("select * from "+BD +".echeance where  `Auto`= ? "); st=ps; ps.setString(1, Auto);
   ResultSet set=ps.executeQuery(); 
   // The five values are copied into `v` before `st.close()`, because closing the statement also
   // closes this ResultSet. Their order matches the five placeholders of the following DELETE.
   if(set.next())
   {String[] v={set.getString("Code_FC"),set.getString("Code_Mvt"),set.getString("Type_Mvt"),set.getString("Type_Bon"),set.getString("Date_Echeance")}; st.close();
   ps=stub.getCnx2(machine).prepareStatement("DELETE FROM " + BD + ".`reglement_bon` WHERE `Code_FC`= ?  and `Entete_mvts_Code` = ?  and `Type_Mvts` =  ?  and `Type_Bon` =? and `date`=? "); st=ps;
   for(int k=0;k<v.length;k++) ps.setString(k+1, v[k]); ps.executeUpdate();}
   // Runs whether or not the lookup found a row, so an unknown `Auto` deletes nothing yet still
   // returns 1.
   st.close(); ps=stub.getCnx2(machine).prepareStatement("DELETE FROM " + BD + ".`echeance` WHERE `Auto`= ? "); st=ps; ps.setString(1, Auto);
   ps.executeUpdate();
       return 1; } catch (Exception e) {
            outil.Rapport_Erreur(e) ;e.printStackTrace();}
   finally {if(st !=  null){   try {st.close();}
                   catch (Exception e) {
                  outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
      return -1 ;
    
   }
   
   
    /**
     * Sets a new scheduled amount and due date on the instalment with key `Auto`. `m` is spliced
     * into the SQL as a quoted literal, and the date comes from `Format.format`. Returns 1 whether
     * or not a row matched.
     */
    public synchronized int Update_Echeance(String machine,String BD,String Auto,double m ,String Date)  throws RemoteException{
     Statement st=null ; try { st= stub.getCnx2(machine).createStatement();  
       BD = quoteIdentifier(BD);
       st.close(); PreparedStatement ps=stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`echeance` SET `Montant_Echeance`='"+m+"',`Date_Echeance`=  "+Format.format(Date)+" WHERE `Auto`=?"); st=ps;
       ps.setString(1, Auto); ps.executeUpdate(); 
   
       return 1; } catch (Exception e) {
            outil.Rapport_Erreur(e) ;e.printStackTrace();}
   finally {if(st !=  null){   try {st.close();}
                   catch (Exception e) {
                  outil.Rapport_Erreur(e) ;e.printStackTrace();}}} 
      return -1 ;
    }     

     
  
	 /**
	  * Builds one party's statement as a single UNION query for `type_bon` "Tout", "F" or "BL".
	  * Any other value leaves `req` empty; preparing or binding it then throws, and the catch
	  * returns the empty list. Each row becomes a `Detail_Achat_Vente`.
	  */
	 public synchronized List<Detail_Achat_Vente> get_List(String machine,String db_name, String code_FC,String type_mouv,String type_bon,String date1,String date2,String code_mag)  throws RemoteException
    {List<Detail_Achat_Vente> lis=new ArrayList <Detail_Achat_Vente>();
       Statement st= null ; try {
      st=stub.getCnx2(machine).createStatement();
    db_name = quoteIdentifier(db_name);
    String req="";
    String req1="";
    String req2="";
    String req3="";
	 
      // Three sub-queries are assembled. `req3` lists instalments joined to their document header.
      // `req1` lists documents with no instalment (the left join leaves `e.Code_Mvt` null),
      // totalling their `reglement_bon` payments. `req2` opens with `req1`'s GROUP BY, then unions
      // advance payments from `reglement`.
      if (type_bon.equals("Tout")){
                 req3="SELECT  `Code_Mvt` as code , `Echeance_paie` as somme ,b.Date , `Montant_Echeance` as TTC,  `Date_Echeance` as date_echeance  , e.`type_bon` as type ,'Echeance' as bon, Auto as auto\n" +
"FROM  "+db_name+".`echeance` as e\n" +
"inner join "+db_name+".entete_mvts as b on b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` \n" +
"where ( e.Code_FC=? and e.Type_mvt=? and (e.Type_bon='BL' OR e.Type_bon='F' or e.Type_bon='BLST' OR e.Type_bon='FST') )";
		 
 
                 // For return types FA and BA, both the paid sum and TTC are negated so they
                 // offset sales. For example, a BA of TTC 100 with 40 paid shows as -100 and -40.
                 req1=" SELECT b.`Code` as code ,if(b.`Type_bon` ='FA' or   b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) )  as somme,b.`Date` as date , if( b.`Type_bon` ='FA' or  b.Type_bon='BA',- b.`TTC`, b.`TTC` ) as TTC  , '1200-01-01' as date_echeance ,b.`Type_bon` as type, 'bon' as bon ,'' as auto  FROM "+db_name+".entete_mvts as b  left outer join "+db_name+".Echeance as e on  b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC`  left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code  where ( b.Code_FC=? and b.Type_mvt=? and (b.Type_bon='BL' OR b.Type_bon='F' or b.Type_bon='BLST' OR b.Type_bon='FST'  or  b.`Type_bon` ='FA' or   b.Type_bon='BA')   and e.`Code_Mvt` is null  )";
		 
		  req2=" group by b.`Code`  UNION  SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date ,0 as TTC,'1200-01-01' as date_echeance, b.type_bon  as type ,'avance' as bon ,'' as auto  FROM "+db_name+".reglement as b  where ( b.FC_Code=? and b.Type_mvts=?  and ( b.type_bon='F' or b.type_bon='FST' OR  b.type_bon='BL' or b.type_bon='BLST')  )   ";
		 
		        // The date filter applies only when `date2` is set. Both set gives BETWEEN, and
		        // `date2` alone gives an upper bound; `date1` alone is ignored. Values are spliced
		        // as-is, so callers pass ready SQL date literals.
		        if(!date2.equals("")){if(!date1.equals("")){
                    // Appended to `req1`, this condition lands before the GROUP BY that `req2`
                    // starts with, so it filters rows rather than groups.
                    req1 += "and b.Date between "+date1+" and "+date2+" ";
                    req2 += "and b.Date between "+date1+" and "+date2+" ";
		    req3 += "and b.Date between "+date1+" and "+date2+" ";}
					     else{req1 += "and b.Date <= "+date2+" ";
					req2 += "and b.Date <= "+date2+" ";req3 += "and b.Date <= "+date2+" ";}}

                 
		// This ORDER BY ends the whole UNION, sorting every part by date, then type descending,
		// due date and code.
		req2+=" order by date ASC , type DESC, date_echeance , code ASC  ";
		// Part order is instalments, bons, advances. Each part has one party/movement placeholder
		// pair, which gives the six bindings made later.
		req=req3+"  union   "+req1+req2;
                }
      
       else if (type_bon.equals("F")){
           // Same structure as "Tout", limited to invoice types F and FST; among returns, only FA
           // is included and negated in `req1`.
           req3="SELECT  `Code_Mvt` as code , `Echeance_paie` as somme ,b.Date , `Montant_Echeance` as TTC,  `Date_Echeance` as date_echeance  , e.`type_bon` as type ,'Echeance' as bon ,Auto as auto\n" +
"FROM  "+db_name+".`echeance` as e\n" +
"inner join "+db_name+".entete_mvts as b on b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` \n" +
"where ( e.Code_FC=? and e.Type_mvt=? and ( e.Type_bon='F' OR e.Type_bon='FST' ) )";
		 
 
                 req1= " SELECT  b.`Code` as code ,if(b.`Type_bon` ='FA'  ,-sum(a.`Montant_Reg`) ,sum(a.`Montant_Reg`) ) as somme ,b.`Date`,if( b.`Type_bon` ='FA' ,- b.`TTC`, b.`TTC` ) as TTC,'1200-01-01'as date_echeance , b.`Type_bon`  as type, 'bon' as bon ,'' as auto  FROM "+db_name+".entete_mvts as b  left outer join "+db_name+".Echeance as e on  b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC`  left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code  where ( b.Code_FC=? and b.Type_mvt=? and ( b.Type_bon='F' OR b.Type_bon='FST'  or  b.`Type_bon` ='FA'  )  and e.`Code_Mvt` is null) ";
		 
		   req2="group by b.`Code`  UNION  SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date ,0 as TTC ,'1200-01-01'as date_echeance  , b.type_bon  as type,'avance' as bon ,'' as auto  FROM "+db_name+".reglement as b  where  b.FC_Code=? and b.Type_mvts=? and ( b.type_bon='F' or b.type_bon='FST')  ";
		   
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
                    
                    
		 
                      // Same structure again for delivery notes BL and BLST; among returns, only
                      // BA is included and negated.
                      req3="SELECT  `Code_Mvt` as code , `Echeance_paie` as somme ,b.Date , `Montant_Echeance` as TTC,`Date_Echeance` as date_echeance  , e.`type_bon` as type ,'Echeance' as bon ,Auto as auto\n" +
"FROM  "+db_name+".`echeance` as e\n" +
"inner join "+db_name+".entete_mvts as b on b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` \n" +
"where ( e.Code_FC=? and e.Type_mvt=? and (e.Type_bon='BL' or e.Type_bon='BLST' ) )";
		 
 
                 req1="SELECT  b.`Code` as code ,if(  b.Type_bon='BA' ,-sum(a.`Montant_Reg`),sum(a.`Montant_Reg`) ) as  somme ,b.`Date`,if(   b.Type_bon='BA',- b.`TTC`, b.`TTC` ) as TTC,'1200-01-01' as date_echeance ,  b.`Type_bon`  as type,'bon' as bon , '' as auto FROM "+db_name+".entete_mvts as b  left outer join "+db_name+".Echeance as e on  b.Type_mvt= e.`type_mvt` and b.Type_bon=e.`type_bon` and b.Code=e.code_mvt and   b.Code_FC=e.`Code_FC` left outer join "+db_name+".reglement_bon as a on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code  where ( b.Code_FC=? and b.Type_mvt=? and (b.Type_bon='BL' or b.Type_bon='BLST' or b.`Type_bon` ='BA'  )    and e.`Code_Mvt` is null) ";
		 
		 
		 req2="group by b.`Code`  UNION  SELECT b.Id_Reg as code ,b.Montant as somme,b.date as date ,0 as TTC , '1200-01-01' as date_echeance , b.type_bon  as type , 'avance' as bon ,'' as auto  FROM "+db_name+".reglement as b   where  b.FC_Code=? and b.Type_mvts=? and  ( b.type_bon='BL' or b.type_bon='BLST' )  ";
		 
                    
                                  if(!date2.equals("")){if(!date1.equals("")){
                    req1 += "and b.Date between "+date1+" and "+date2+" ";
                    req2 += "and b.Date between "+date1+" and "+date2+" ";
		    req3 += "and b.Date between "+date1+" and "+date2+" ";}
					     else{req1 += "and b.Date <= "+date2+" ";
					req2 += "and b.Date <= "+date2+" ";req3 += "and b.Date <= "+date2+" ";}}

		req2+=" order by date ASC , type DESC,date_echeance , code ASC  ";
		req=req3+"  union   "+req1+req2;
                         
		}
       
	 // Prints the final SQL to standard output on every call.
	 System.out.println("REQ===="+req);
      st.close(); PreparedStatement ps=stub.getCnx2(machine).prepareStatement(req); st=ps;
      // k = 1, 3, 5 binds (code_FC, type_mouv) to placeholders 1-2, 3-4 and 5-6, matching `req3`,
      // `req1` and `req2` in turn.
      for(int k=1;k<=6;k+=2){ps.setString(k, code_FC); ps.setString(k+1, type_mouv);}
      ResultSet rs3 = ps.executeQuery();
      while(rs3.next())
     {  Detail_Achat_Vente obj2=new Detail_Achat_Vente();
	obj2.setCode_facture(rs3.getString("code"));
	// `""+` turns a null date into the text "null" rather than leaving it null.
	obj2.setDate(""+rs3.getDate("date"));
	obj2.setMontant(rs3.getDouble("TTC"));
        // The `bon` marker says which sub-query produced the row. Advances get the label "Avance",
        // and instalments get their `Auto` key. Plain bons leave `Auto` unset.
        if(rs3.getString("bon").equals("avance"))
	obj2.setAuto("Avance");
        else if ( rs3.getString("bon").equals("Echeance"))
	obj2.setAuto(rs3.getString("auto"));
	obj2.setType(rs3.getString("type"));
	obj2.setMon_reg(rs3.getDouble("somme"));
	// For bons and advances, this is the fixed literal that `req1` and `req2` put in
	// `date_echeance`. Only instalments carry a real due date here.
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
