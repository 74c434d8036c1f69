package Service;

import Connexion.Connexion_Imp;
import QuaroRo.DetailMouvement;
import QuaroRo.Objet;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Recalculer_BD_Imp extends UnicastRemoteObject implements Recalculer_BD_Remote {

	Connexion_Imp stub = new Connexion_Imp();
	Format outil = new Format();

    @Override
	public int Recalcuer_Quantite(String machine, String db_name) throws RemoteException {

		int rep = -1;
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			rep = st.executeUpdate("update " + db_name + ". detail_mvts as d\n"
					+ "left outer  join (SELECT `Connditionnement_Code` as code ,`Produit_Code` , ifnull(if(facture='0','1',facture),'1') as uc\n"
					+ "FROM " + db_name + ". `produit_conditionnement` as p \n" + "inner join  " + db_name
					+ ".  conditionnement as c on c.code = p.`Connditionnement_Code` ) as tmp\n"
					+ "on tmp.`Produit_Code` = d.`Produit_Code`\n" + "set d.uc= ifnull(if(tmp.uc='0','1',tmp.uc),'1') ,\n"
					+ "d.colis= if(d.quantite<0,-TRUNCATE((abs(d.quantite) / ifnull(if(tmp.uc='0','1',tmp.uc),'1') ) ,0 ) ,\n"
					+ "TRUNCATE((abs(d.quantite) / ifnull(if(tmp.uc='0','1',tmp.uc),'1') ) ,0 )) ,  vrac =if(d.quantite<0, -(abs(d.quantite)%ifnull(if(tmp.uc='0','1',tmp.uc),'1'))"
					+ ",(abs(d.quantite)%ifnull(if(tmp.uc='0','1',tmp.uc),'1'))) ");

		} catch (Exception e) {
			this.outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					this.outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return rep;

	}

    @Override
	public int Recalcul_Prix_Promo(String machine, String req) throws RemoteException {

		int res = -1;
		Statement st = null;

		try {

			st = stub.getCnx2(machine).createStatement();
			res = st.executeUpdate(req);

		} catch (Exception e) {
			this.outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					this.outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}

		return res;

	}

    @Override
	public int ADD_Prod_Lot(String machine, String db_name) throws RemoteException {
		int rep = -1;
		Statement st = null;
		try {
			st = stub.getCnx2(machine).createStatement();
			rep = st.executeUpdate("insert into " + db_name + ".produit(code, lot )\n" + "\n"
					+ "SELECT tmp.prod as prod, if(tmp.lot!='',1,0) as lot   FROM\n" + "(SELECT distinct (produit_code) as prod , d.lot as lot\n"
					+ "FROM " + db_name + ".`detail_mvts` as d\n" + "left  outer join " + db_name
					+ ".produit as p on d.produit_code= p.code\n" + "WHERE p.code is null\n" + "union \n"
					+ "SELECT distinct (produit_code) as prod , t.lot as lot\n" + "FROM " + db_name
					+ ".`trensfert` as t\n" + "left  outer join " + db_name + ".produit as p on t.produit_code= p.code\n"
					+ "WHERE p.code is null\n" + "union\n" + "SELECT DISTINCT (produit_code )as prod, t.lot as lot\n"
					+ "FROM  " + db_name + ".`inventaire_debut` AS t\n" + "LEFT OUTER JOIN " + db_name
					+ ".produit AS p ON t.produit_code = p.code\n" + "WHERE p.code IS NULL ) AS tmp\n" + "group by prod");
			rep = st.executeUpdate("INSERT INTO " + db_name + ".`lots`(`Produit_Code`, `Lot`) \n" + "\n" + "SELECT tmp.prod, tmp.lot FROM(\n"
					+ "SELECT distinct(d.produit_code) as prod, d.lot as lot\n" + "FROM " + db_name + ".`detail_mvts` as d\n"
					+ "left  outer join " + db_name + ".lots as l on d.produit_code= l.produit_code and d.lot = l.lot\n"
					+ "WHERE l.produit_code  is null and l.lot is null and d.lot != ''\n" + "\n" + "UNION\n" + "\n"
					+ "SELECT distinct(t.produit_code) as prod, t.lot as lot\n" + "FROM " + db_name + ".`trensfert` as t\n"
					+ "left  outer join " + db_name + ".lots as l on t.produit_code=l.produit_code and l.lot = t.lot\n"
					+ "WHERE l.produit_code  is null and l.lot is null and t.lot != ''\n" + "\n" + "UNION \n" + "\n"
					+ "SELECT distinct(i.produit_code) as prod, i.lot as lot\n" + "FROM " + db_name + ".`inventaire_debut` AS i\n"
					+ "left  outer join " + db_name + ".lots as l on i.produit_code=l.produit_code and l.lot = i.lot\n"
					+ "WHERE l.produit_code  is null and l.lot is null and i.lot != ''\n" + ") AS tmp\n" + "Group BY prod, lot");
		} catch (Exception e) {
			this.outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					this.outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}
			}
		}
		return rep;
	}

       	// *************** Recalculer produit**********//
    @Override
    public int Recalculer(String machine, String BD, Objet_Parametrage para) throws RemoteException {

        int res = 1;
        Statement st_1 = null;
        Statement st_2 = null;
        List<DetailMouvement> lis = null;
      
        try {

            st_1 = stub.getCnx2(machine).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY );
            st_2 = stub.getCnx2(machine).createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE );
           
            System.err.println("=== start " + new Date().toLocaleString()+ "=====" +Calendar.getInstance().get(Calendar.MILLISECOND)  );
              boolean update_prix = para.getParametrage().isUpdate_prix_cmp_reclcule();
              st_2.executeUpdate("DELETE FROM " + BD + ".trensfert WHERE Type_mouv != 'T' ");

            // detail des mvms
            String Sql = "select *    \n"
                    + "from  " + BD + ".detail_mvts as d  where type_mvt !='A'  and type_mvt !='V' \n"
                    + "order by  D.date asc ,d. Type_mvt  asc ,d. type_bon  asc ,D.Entete_mvts_Code asc, D.Produit_Code asc ,D.lot ";

            System.err.println(" sql " + Sql);

            //  preparedStatement
            String select = " select magasin_code from " + BD + " .entete_mvts where code = ?  and type_mvt= ?  and type_bon= ?   ";
            PreparedStatement preparedStatement = stub.getCnx2(machine).prepareStatement(select);

            lis = get_inventaire(machine, BD);
           
            
            List<String> list = new ArrayList<String>();
            ResultSet rs = st_2.executeQuery(Sql);
            
            ResultSet rs_s = null ;
            
            
            int i= 0 ;
             double quntite = 0.0;
            double somme  =0.0;
              String insert_trensfert = "";
						while (rs.next()) {
                                                    i++;
                                                  DetailMouvement d = new DetailMouvement();
                                                    d.setCodeMvt(rs.getString("Entete_mvts_Code"));
                                                    d.setTypeM(rs.getString("Type_mvt"));
                                                    d.setTypeB(rs.getString("type_bon"));
                                                    d.setQuantite(rs.getDouble("quantite"));
                                                    d.setDate(rs.getString("date"));
                                                    d.setPrix(rs.getDouble("prix"));
                                                    d.setCodeProduit(rs.getString("produit_code").toLowerCase().trim());
                                                   
                                                    d.setLot(outil.getString(rs.getString("lot").toLowerCase().trim()));
                                                    d.setTypeMvtRef(outil.getString(rs.getString("Type_Mvt_ref")));
                                                    d.setTaxeProduit(rs.getString("Taxe_produit"));
                                                    d.setValeur(rs.getDouble("valeur"));
                                                    
                                                    // liste des mvmts
                                                    int num_entree  = 0 ;
                                                    
                                                    // recuperer le numero d'entree 
                                                     if (rs.getString("Type_mvt").equals("E"))
                                                   {
                                                       // si existe
                                                   	if(!list.contains(rs.getString("Entete_mvts_Code") + " " + rs.getString("type_bon")))
                                                   		{
                                                           list.add(rs.getString("Entete_mvts_Code") + " " + rs.getString("type_bon"));
                                                   		}
                                                          num_entree=list.size();
                                                   
                                                   }  
                                                    
                                                    // EXISTE DANS LA LISTE
                                                   double cmp  =0.0;
                                                   double stock = 0 ;
                                                   int index  = lis.indexOf(d);
                                                   if (index != -1)
                                                   {
                                                         cmp = lis.get(index).getCmp();
                                                         stock = lis.get(index).getStock();
                                                   
                                                   }
                                                   
                                                    quntite = d.getQuantite();
                                                    somme = d.getQuantite() * d.getPrix();
                                                    int pos = 0;
                                                    if (rs.next()) {
                                                        boolean has_next = true;
                                                        while (has_next && d.getCodeMvt().equals(rs.getString("Entete_mvts_Code")) && d.getTypeM().equals(rs.getString("type_mvt")) && d.getTypeB().equals(rs.getString("type_bon"))
                                                                && d.getCodeProduit().equals(outil.getString(rs.getString("produit_code")).toLowerCase())
                                                                && d.getLot().equals(outil.getString(rs.getString("lot")).toLowerCase())) {

                                                            quntite += rs.getDouble("Quantite");
                                                            somme += rs.getDouble("Quantite") * rs.getDouble("prix");
                                                            has_next = rs.next();
                                                            pos++;
                                                        }

                                                        if (pos != 0) {
                                                            pos++;
                                                        }
                                                    }
                                                    
                                                    
                                                    
                                                    
                                                    // tester si la facture non destocke
                                                    boolean fact_non_destock_pas = false;
                                                    if (d.getTypeB().equals("F") || d.getTypeB().equals("FA") || d.getTypeB().equals("FAI") ) {
													if (d.getTypeM().equals("E")) {
                            //                     factuer fournisseur
                                                                            if (para.getParametrage().getFact_Non_Destock_S().equals("Oui")) {
                                                                                fact_non_destock_pas = true;
                                                                            }
														
													} else if (d.getTypeM().equals("S")) {
                                    //                                factuer client
														
														if (para.getParametrage().getFact_Non_Destock().equals("Oui"))// non destocke
														{
                                                                                    fact_non_destock_pas = true;
														}
													}
                                                    }

                                                  // recalcule le prix moyen
												boolean insert = false;
										
												// BL ESCANS OU INV
												// ,F,FA.FAI
												// !,A,V

												if (d.getTypeB().equalsIgnoreCase("F") || d.getTypeB().equalsIgnoreCase("FA") || d.getTypeB().equalsIgnoreCase("FAI") ) {
							// facture reçu
													if (!fact_non_destock_pas) {
														// non cliquer

														if (d.getTypeMvtRef().trim().equalsIgnoreCase("A")
																|| d.getTypeMvtRef().trim().equalsIgnoreCase("V")
																|| d.getTypeMvtRef().trim().equals(""))
														{
															// ************************** RECALCUL ***************************************************// 
                                                                            
															insert = true;

														}

													}

												} else {

                                                
													if (d.getTypeMvtRef().trim().equalsIgnoreCase("A")
															|| d.getTypeMvtRef().trim().equalsIgnoreCase("V")
															|| d.getTypeMvtRef().trim().equalsIgnoreCase("")) {
														insert = true;
													}

												}

												// facture et bl escan il ne doit pas etre non stocke  --
												if (insert) {

                                                                                Objet oo = calculer_cmp(d.getTypeM(), quntite, somme, cmp, stock);
                                                                                d.setCmp(oo.getMont1());

                                                                                d.setStock(oo.getMont3());

      
                                                } else {
                                                                d.setCmp(cmp);
                                                                d.setStock(stock);

                                                }
               
// cal prix
                if (quntite != 0) {
                    d.setPrix(somme / quntite);
                } else {
                    d.setPrix(somme);
                }   

                // prix =  cmp / prix_manuel 
                if (update_prix )
                                  {
                if (d.getTypeM().equals("S") && d.getTypeB().equals("BS")) {

                      d.setPrix(cmp);

                }

                 }
                 if (d.getTypeM().equals("S") && d.getTypeB().equals("F")  && para.getParametrage().isRecalculerPrixDeVenteSelonMarge() &&  outil.Conversion(para.getParametrage().getMarge1()) != 0 && para.getParametrage().getPrix_Vente().equalsIgnoreCase("CMP"))
                                  {
                                                      d.setPrix(cmp + ((cmp  *outil.Conversion(para.getParametrage().getMarge1())) / 100)  ) ;
                                  
                                  }
       
                 // le dernier element

                                        rs.previous();

                                        if (pos == 0) {
                    rs.updateDouble("Cmp", d.getCmp());
                    if (update_prix )
                                  {
                    if (d.getTypeM().equals("S") && d.getTypeB().equals("BS")) {

                           
                                    rs.updateDouble("prix", d.getCmp());
                    
                   }
                   
                    } 
                    
                     if (d.getTypeM().equals("S") && d.getTypeB().equals("F")  && para.getParametrage().isRecalculerPrixDeVenteSelonMarge() &&  outil.Conversion(para.getParametrage().getMarge1()) != 0 && para.getParametrage().getPrix_Vente().equalsIgnoreCase("CMP"))
                                  {
                                                                  
                           
                                    rs.updateDouble("prix", d.getPrix());
                   
                                  
                    }
                    
                    // ma3roufa taw
                    rs.updateDouble("valeur",  Math.abs(d.getValeur())     );
                    rs.updateRow();
                } else {
                    for (int j = 0; j < pos; j++) {
                        rs.updateDouble("Cmp", d.getCmp());
                        if (update_prix )
                                  {
                    if (d.getTypeM().equals("S") && d.getTypeB().equals("BS")) {

                           
                                    rs.updateDouble("prix", d.getCmp());
                    
                   }
                   
                    }
                   if (d.getTypeM().equals("S") && d.getTypeB().equals("F")  && para.getParametrage().isRecalculerPrixDeVenteSelonMarge() &&  outil.Conversion(para.getParametrage().getMarge1()) != 0 && para.getParametrage().getPrix_Vente().equalsIgnoreCase("CMP"))
                                  {
                                                                  
                           
                                    rs.updateDouble("prix", d.getPrix());
                   
                                  
                    }
				
						
	// mise a jour prix modifie avec cmp
						// mise a jour
						// ma3roufa taw
						rs.updateDouble("valeur", Math.abs(d.getValeur()));

						rs.updateRow();
						if (j != pos - 1)
							rs.previous();
					} // end for

					i = i + pos - 1;

					rs.absolute(i);
				}

			
				System.out.println("insert " + insert + " d.getCodeMvt() " + d.getCodeMvt() + " d.getTypeM() " + d.getTypeM() + " d.getTypeB() " + d.getTypeB() ) ;
								if (insert) {

									preparedStatement.setString(1, d.getCodeMvt());
									preparedStatement.setString(2, d.getTypeM());
									preparedStatement.setString(3, d.getTypeB());

									rs_s = preparedStatement.executeQuery();

									String maga = "01";
									if (rs_s.next()) {
										maga = rs_s.getString("magasin_code");

									}
									
                                                        if (!insert_trensfert.equals("")) {
                                                            insert_trensfert = insert_trensfert + ", ";
                                                        }
                                                        insert_trensfert = insert_trensfert + "('" + d.getCodeMvt() + "' ,'" + d.getTypeM() + "','" + d.getTypeB()
                                                                + "' ,'" + d.getCodeProduit() + "','" + d.getLot() + "' ,'' ,'" + maga + "' ,'" + quntite + "' ,'" + d.getCmp() + "'  ,'"
                                                                + d.getDate() + "' ,'0' ,'0', '', '" + d.getPrix() + "', '" + num_entree  + "' )";

								}

												if (index != -1) {

													lis.get(index).setCmp(d.getCmp());
													lis.get(index).setStock(d.getStock());
												} else {

													lis.add(d);
												}
												
                                                                                                if (i % 1000 == 0 && !insert_trensfert.trim().equals("")) {
												System.out.println("INSERT INTO " + BD
																+ ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																+ insert_trensfert);
												st_1.executeUpdate(
														"INSERT INTO " + BD + ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																+ insert_trensfert);
                                                                                                insert_trensfert = "";																
											}					
										
                                                }
												
												if (!insert_trensfert.trim().equals("")) {

													System.out.println(
															"INSERT INTO " + BD + ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																	+ insert_trensfert);
													st_1.executeUpdate(
															"INSERT INTO " + BD + ".trensfert(Id_Trensfert, Type_mouv, Type_bon, Produit_Code, lot, Magasin_Source, Magasin_dest, Quantite, CMP, Date, Quantite_Source, Quantite_Dest, Ref, prix, num_entree) values  "
																	+ insert_trensfert);
												}
                                            
                if (rs != null ) rs.close() ;
                 if (rs_s != null ) rs_s.close() ;
                 
                   String sql = " select * from  " + BD + " .trensfert WHERE Type_mouv = 'T' order by  date asc ,id_trensfert asc, Produit_Code asc ,lot ";
               rs = st_2.executeQuery(sql);
                String code_produit = "";
                String lot = "";
                String date = "";
                double cmp = 0;
				select  = "select ifnull(ifnull((select cmp from " + BD + ".trensfert where `Type_mouv`='E' and `Produit_Code`=? and `lot`= ? and date <= ?  order by date desc , Id_Trensfert desc limit 1 ) ,(select  avg(prix) from "
									+ BD + ".inventaire_debut where `Produit_Code`=? and `lot`=? \n"
									+ "group by `Produit_Code`,`lot`)),0) as cmp ";
				preparedStatement = stub.getCnx2(machine).prepareStatement(select);

                while (rs.next()) {
                    
                    
                    code_produit = rs.getString("produit_code");
                    lot = rs.getString("lot");
                    date = rs.getString("date");
                    
									preparedStatement.setString(1, code_produit);
									preparedStatement.setString(2, lot);
									preparedStatement.setString(3, date);
									preparedStatement.setString(4, code_produit);
									preparedStatement.setString(5, lot);

                    rs_s = preparedStatement.executeQuery();

                   
                    cmp = 0;
                    if (rs_s.next()) {
                       
                        cmp = rs_s.getDouble("cmp");

                    }
                     rs.updateDouble("cmp", cmp);
                    rs.updateDouble("prix", cmp);
                   
                    rs.updateRow();

                }
                
                
        setValeurDetailMvts(machine, BD, para.getParametrage() );
                 if (rs != null ) rs.close() ;
                 if (rs_s != null ) rs_s.close() ;

            System.err.println("=== fin 1111 === " + new Date().toLocaleString() + "=====" + Calendar.getInstance().get(Calendar.MILLISECOND));

        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            res = -1;
        } finally {
            try {
                if (st_1 != null) {
                    st_1.close();
                }
                if (st_2 != null) {
                    st_2.close();
                }
            } catch (Exception ex) {
                this.outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

	

}
