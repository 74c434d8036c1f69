package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Partie_parametrage;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Produit_Imp  extends UnicastRemoteObject implements Produit_Remote{

Connexion_Imp stub=new Connexion_Imp();
Format outil=new Format();

    private static void bind(PreparedStatement ps, List<String> params) throws SQLException
    {
        for (int i = 0; i < params.size(); i++)
        {
            ps.setString(i + 1, params.get(i));
        }
    }

@Override
      public synchronized List<Produit> List_Produit_CMP_Sans_Sub(String machine,String NB,String Codemaga,String search,Partie_parametrage parametrage,boolean produit_bloque,boolean conditionProduitNonVendable,String Filtre1 , String Filtre2 ) throws RemoteException
      {
          Statement st=null;         
        String codeFiltre = "";
          List<Produit> resultat=new   ArrayList<Produit>();
            
          try
          {
             List<String> params=new ArrayList<String>();
             String S="";
             if(produit_bloque)
             { S=" and produit_bloque = false  "; }
             if(conditionProduitNonVendable)
             {
                 S=S+ "and produitNonVendable =  false "; 
             }
             int limite=parametrage.getLimit();
             String sql="";
             if(Codemaga.trim().equals(""))
             {
                 if (Filtre1.equals("Famille")) {
                     if (!Filtre2.equals("Famille")) {

                       
                                    sql = "select b.famille_code as famille_code, d.libelle as libelle_famille ,p.*  from "+NB+".produit as p "
                            + " left outer join "+NB+".produit_famille as b on p.Code = b.Produit_Code \n"
                            + " left outer JOIN \n " + NB+".famille as d on d.code = Famille_Code  \n"
                            + "where `Substitution` = '' \n"+S+"" ;
                     }
                                
                    } else if (Filtre1.equals("Sous Famille")) {
                        
                              sql = "select b.sousFamille_code as famille_code , d.libelle as libelle_famille ,p.*  from "+NB+".produit as p "
                            + " left outer join "+NB+".produit_sousfammille as b on p.Code = b.Produit_Code \n"
                            + " left outer JOIN \n " + NB+".sous_famille as d on d.code = b.sousFamille_code  \n"
                            + "where `Substitution` = '' \n"+S+"" ;
                        } else {


                          
                              sql = "select p.*  from "+NB+".produit as p where `Substitution` = '' \n"+S+"" ;
                      } 
               
             } else { 
         
             sql="select code_,p.*  from "+NB+".produit as p\n"
                 + "inner JOIN \n"
                 + "(select distinct(det.Produit_Code) as code_ from "+NB+".detail_mvts as det \n"
                 + "inner join "+NB+".entete_mvts as entet  on entet.code = det.Entete_mvts_Code and entet.Type_mvt = det.Type_mvt and entet.Type_bon = det.Type_bon\n"
                 + "where  entet.Magasin_Code = ?\n"
                 + "UNION ALL\n"
                 + "select distinct(inv.Produit_Code) as code_ from "+NB+".inventaire_debut as inv\n"
                 + "left outer join "+NB+".detail_mvts as det on inv.Produit_Code = det.Produit_Code \n"
                 + "where  inv.Magasin_Code = ?"
                 + "  and det.`Produit_Code` is null)as tmp "
                 + " on tmp.code_ = p.code\n"
                 + "where `Substitution` = '' \n"+S+"" ;
             params.add(Codemaga);
             params.add(Codemaga);
                 }
             if(!search.trim().equals(""))
             { sql+=" and  p.concate like ?"; params.add((parametrage.isSearch_pro()?"%":"")+search+"%"); }
               
             if (Filtre1.equals("Famille") ) {
                 if(!Filtre2.equals("")) {
                     sql += " and famille_code= ? ";
                     params.add(Filtre2.split("\\|")[0]);
                 }
                  sql += " order by famille_code desc  LIMIT 0 ," + limite + "";
             }  else  if (Filtre1.equals("Sous Famille") ) {
                 
                 if(!Filtre2.equals("")) {
                     sql += " and sousFamille_code= ? ";
                     params.add(Filtre2.split("\\|")[0]);
                 }
                  sql += " order by sousFamille_code desc  LIMIT 0 ," + limite + "";
             }else {
                 sql += " order by trim(p.libelle)  LIMIT 0 ," + limite + "";
             }
             
              System.err.println("req=== "+sql);
          
  PreparedStatement ps=stub. getCnx2(machine).prepareStatement(sql);
  st=ps;
  bind(ps, params);
  ResultSet res1=ps.executeQuery();
       while (res1.next())
     { 
         
          // a header row is inserted each time the family code changes
          if (sql.contains("Famille")) {
                 Produit obj = new Produit();
                 if (!codeFiltre.equals(Format.getString(res1.getString("famille_code")))) {

                     obj.setCode(Filtre1 + ": " + Format.getString(res1.getString("famille_code")));
                     obj.setLibelle(Format.getString(res1.getString("libelle_famille")));
                      obj.setQte(0);
                          obj.setPrix(0);
                          obj.setP1(0);
                          obj.setP2(0);
                          obj.setP3(0);
                          obj.setP4(0);
                          obj.setP5(0);  
                           obj.setLot(false);
                    obj.setTva(0);
                    obj.setType("");
                    obj.setTaxe_1(false);
                          resultat.add(obj);
                 }

                 codeFiltre = Format.getString(res1.getString("famille_code"));
             }
         
    Produit obj=new Produit();
    if(sql.contains("code_"))
    {obj.setCode(res1.getString("code_"));}
    else
    {obj.setCode(res1.getString("Code"));}
    
    obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("Libelle")));  
     obj.setQte(res1.getDouble("Stock"));
    obj.setPrix(res1.getDouble("CMP"));
    obj.setP1(res1.getDouble("Prix1"));
    obj.setP2(res1.getDouble("Prix2"));
    obj.setP3(res1.getDouble("Prix3"));
    obj.setP4(res1.getDouble("Prix4"));
    obj.setP5(res1.getDouble("Prix5"));
    obj.setLot(res1.getBoolean("Lot"));
    obj.setTva(res1.getInt("TVA"));
    obj.setType(res1.getString("Type_art"));
    obj.setTaxe_1(res1.getBoolean("Taxe_produit")); 
    obj.setDescription_AR(outil.getChaineWithCharSpecial(res1.getString("description_AR")));
    obj.setAnnee_edition(res1.getInt("Annee_Edition"));
    obj.setRef(res1.getString("Reference"));
    resultat.add(obj);
     }
          }
          catch(Exception ex)
          {
                this.outil.Rapport_Erreur(ex);
              ex.printStackTrace();
          }
          finally 
          {
              if (st != null) 
              {
                  try 
                  {
                      st.close();
                  } 
                  catch(Exception ex)
                  {
                this.outil.Rapport_Erreur(ex);
                      ex.printStackTrace();
                  }
              }
          }
          
       return resultat;  
      }

    @Override
    public synchronized List<Produit> getListProduit_Mvt(String machine,String NB,String CodeMvt,String TypeMvt,String TypeBon, String search, Partie_parametrage parametrage,String Filtre1 , String Filtre2 ) throws RemoteException 
    {
        String codeFiltre = "|";
        List<Produit> lis=new ArrayList<Produit>(); 
        Statement st=null;
        try 
        {
      List<String> params=new ArrayList<String>();
      String req="select ";
       if (Filtre1.equals("Famille")) {
                 req+=  " b.famille_code as famille_code, f.libelle as libelle_famille , ";

             } else if (Filtre1.equals("Sous Famille")) {
                 
                 req+=  " b.sousFamille_code as famille_code , f.libelle as libelle_famille ,  ";
             }
            int limite=parametrage.getLimit();
                 
            req+="  p.`Code`,d.`Libelle`,Quantite,\n"
            + "if(p.`Substitution`='',d.cmp,d.cmp*p.Facteur ) as CMP  ,\n"
                + "`Prix1`,`Prix2`,`Prix3`,`Prix4`,`Prix5` , Type_art ,p.`TVA`,d.`Lot`,d.Facteur ,\n"
                + " p.Reference , p.Description ,concate , Type_art , p.taxe_produit , description_AR, Annee_Edition, Prix1 , TX_Remise \n"
                + "FROM "+NB+". `produit` as p\n"
                + "inner join "+NB+".  `detail_mvts`  as d on if(d.ID_Produit ='' or d.ID_Produit is null  ,d.Produit_Code= p.Code,d.ID_Produit= p.code ) inner join "+NB+".entete_mvts  as e on d.entete_mvts_code= e.code and d.type_bon = e.type_bon and d.type_mvt = e.type_mvt  \n";
            if (Filtre1.equals("Famille")) {
               req+= " left outer join "+NB+".produit_famille as b on p.Code = b.Produit_Code \n"
            + " left outer JOIN "+NB+".famille as f on f.code = Famille_Code  ";
             }  else if (Filtre1.equals("Sous Famille")) {
                 req+= " left outer join "+NB+".produit_sousfammille as b on p.Code = b.Produit_Code \n"
            + " left outer JOIN "+NB+".sous_famille as f on f.code = b.sousFamille_code  ";
             }
         req+="where  `Entete_mvts_Code`=? and d.`Type_mvt`=?  and  concate like ? and d.`Type_bon`=? " ;
         params.add(CodeMvt);
         params.add(TypeMvt);
         params.add((parametrage.isSearch_pro()?"%":"")+search+"%");
         params.add(TypeBon);
         
          if (Filtre1.equals("Famille") ) {
              if(!Filtre2.equals("")) {
                
                req += " and famille_code= ? ";
                params.add(Filtre2.split("\\|")[0]);
            }
              
                req += " order by famille_code desc  limit 0, "+limite+"";
            } else if (Filtre1.equals("Sous Famille") ) {
                if(!Filtre2.equals("")) {
                
                req += " and sousFamille_code= ? ";
                params.add(Filtre2.split("\\|")[0]);
            }
                 req += "  order by sousFamille_code desc  limit 0, "+limite+"";
            } else {
                req += " order by trim(d.`Libelle`)  limit 0, "+limite+"";
            }

                      System.out.println(" req " + req);
      PreparedStatement ps=stub. getCnx2(machine).prepareStatement(req);
      st=ps;
      bind(ps, params);
      ResultSet res1=ps.executeQuery();
      
        while (res1.next())
      {
           
            // a header row is inserted each time the family code changes
            if (req.contains("Famille")) {
                Produit obj = new Produit();
                if (!codeFiltre.equals(Format.getString(res1.getString("famille_code")))) {
                    obj.setCode(Filtre1 + " : " + Format.getString(res1.getString("famille_code")));
                    obj.setLibelle(Format.getString(res1.getString("libelle_famille")));

                    obj.setQte(0);
                          obj.setPrix(0);
                          obj.setP1(0);
                          obj.setP2(0);
                          obj.setP3(0);
                          obj.setP4(0);
                          obj.setP5(0);   
                           obj.setLot(false);
                    obj.setTva(0);
                    obj.setType("");
                    obj.setTaxe_1(false);
                    
                    lis.add(obj);
                }

                codeFiltre = Format.getString(res1.getString("famille_code"));
            }
            // quantity expressed in units of the line's conversion factor
            double qte = 0;
            if( res1.getInt("d.Facteur") !=0)
            {
                qte=res1.getDouble("Quantite")/res1.getInt("d.Facteur");
            }
            Produit obj=new Produit();
            obj.setCode(res1.getString("Code"));
            obj.setLibelle(outil.getChaineWithCharSpecial(res1.getString("d.Libelle")));     
             obj.setQte(qte);
            obj.setPrix(res1.getDouble("CMP"));
            obj.setP1(res1.getDouble("Prix1"));
            obj.setP2(res1.getDouble("Prix2"));
            obj.setP3(res1.getDouble("Prix3"));
            obj.setP4(res1.getDouble("Prix4"));
            obj.setP5(res1.getDouble("Prix5"));
            obj.setRef(res1.getString("d.Lot"));
            obj.setTva(res1.getInt("p.TVA"));
            obj.setCode1(res1.getString("Reference"));
            obj.setCode2(res1.getString("Description"));
            obj.setType(res1.getString("Type_art"));
            obj.setType(res1.getString("Type_art"));
            obj.setTaxe_1(res1.getBoolean("p.Taxe_produit"));
            obj.setDescription_AR(outil.getChaineWithCharSpecial(res1.getString("description_AR")));
            obj.setAnnee_edition(res1.getInt("Annee_Edition"));
            obj.setP1(res1.getDouble("Prix1"));
            obj.setDD(res1.getDouble("TX_Remise"));
        lis.add(obj);
      } 
      }
        catch(Exception e) 
        {
            this.outil.Rapport_Erreur(e);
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
                catch(Exception ex) 
                {
                    this.outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return lis; 
    }

    
    
    
      @Override
    public synchronized String getMax_Lot(String machine, String BD,String Code_Pro, String ID_) throws RemoteException {
        String ID ="";
        Statement st = null;
        try {
            String sql = "SELECT max(`Lot`) as lot FROM " + BD + ".`lots` WHERE `Produit_Code`=?";
            
            if (!ID_.isEmpty()) {
                sql += " and lot like ?";
            }
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement(sql);
            st = ps;
            ps.setString(1, Code_Pro);
            if (!ID_.isEmpty()) {
                ps.setString(2, ID_ + "%");
            }
            ResultSet set = ps.executeQuery();
            if (set.next() ) {
                if (set.getString("lot") != null) {
                    ID = set.getString("lot");
                }
            } 

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return ID;
    }

    @Override
    public Produit Get_Stock_Conversion(String machine,String db_name, String code_prod) throws RemoteException 
    {
        Produit obj = null; 
        Statement st = null;
        try 
        {
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT * FROM " +  db_name +
                    ".`stock` WHERE `code_produit` = ?");
            st = ps;
            ps.setString(1, outil.getChaineWithoutCharSpecial(code_prod.trim()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) 
            {
                obj = new Produit();
                obj.setCode(rs.getString("code_produit"));
                obj.setEmplacement("empla");
                obj.setP1(rs.getDouble("Prix1"));
                obj.setP2(rs.getDouble("Prix2"));
                obj.setP3(rs.getDouble("Prix3"));
                obj.setP4(rs.getDouble("Prix4"));
                obj.setP5(rs.getDouble("Prix5"));
                obj.setMarge1(rs.getDouble("Marge1"));
                obj.setMarge2(rs.getDouble("Marge2"));
                obj.setMarge3(rs.getDouble("Marge3"));
                obj.setMarge4(rs.getDouble("Marge4"));
                obj.setMarge5(rs.getDouble("Marge5"));
            } 
        } catch (Exception ex) 
        {this.outil.Rapport_Erreur(ex);
        ex.printStackTrace();
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch(Exception ex)
                {
                    this.outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
    return obj;
}

    @Override
    public int Update_Marge_Special_Prod(String machine, String BD ,Produit pro,  boolean bol) throws RemoteException
    {
       
            Statement st=null;
        try
        {
            int res=0;
            String sql;
           
            if(bol)
            {
                sql="UPDATE "+BD+".`produit` SET  "
                        + "`Prix1`= IF(Marge1 = '0', Prix1, (`CMP`+(`CMP`*? )/100 )) "
                        + ",`Prix2` = IF(Marge2 = '0', Prix2, (`CMP`+(`CMP`*? )/100 ))  "
                        + ",`Prix3` =  IF(Marge3 = '0', Prix3, (`CMP`+(`CMP`*? )/100 ))  "
                        + ", `Prix4` = IF(Marge4 = '0', Prix4, (`CMP`+(`CMP`*? )/100 ))  "
                        + ",`Prix5` = IF(Marge5 = '0', Prix5, (`CMP`+(`CMP`*? )/100 ))  "
                        + ", `Marge1`=?,`Marge2`=?,`Marge3`=?,`Marge4`=?,`Marge5`=? "
                        + "WHERE code = ? ";
            }
            else
            { 
                sql="UPDATE "+BD+".`produit` SET  "
                        + "`Prix1` = IF(Marge1 = '0', Prix1, (`Prix_Achat`+(`Prix_Achat`*? )/100 )) "
                        + ",`Prix2` = IF(Marge2 = '0', Prix2, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ",`Prix3`= IF(Marge3 = '0', Prix3, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ", `Prix4`= IF(Marge4 = '0', Prix4, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ",`Prix5`= IF(Marge5 = '0', Prix5, (`Prix_Achat`+(`Prix_Achat`*? )/100 ))  "
                        + ", `Marge1`=?,`Marge2`=?,`Marge3`=?,`Marge4`=?,`Marge5`=? "
                        + "WHERE code = ? ";
            }
            PreparedStatement ps=stub. getCnx2(machine).prepareStatement(sql);
            st=ps;
            String[] marges={String.valueOf(pro.getMarge1()),String.valueOf(pro.getMarge2()),String.valueOf(pro.getMarge3()),String.valueOf(pro.getMarge4()),String.valueOf(pro.getMarge5())};
            for(int i=0;i<marges.length;i++)
            {
                ps.setString(i+1, marges[i]);
                ps.setString(i+6, marges[i]);
            }
            ps.setString(11, pro.getCode());
            res=ps.executeUpdate();
            return res;
        }
        catch(Exception e) 
        {
            outil.Rapport_Erreur(e);
            e.printStackTrace(); return -1;
        }
        
        finally 
        {
            if (st != null) 
            {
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
        }
    }
 
}
