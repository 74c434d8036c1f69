package Service.Bon;
import QuaroRo.Objet_Parametrage;

import Outils.Format;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Every method here is synchronized on the instance, so calls through one SaveBonOptimiser run one
 * at a time, even with different connections.
 */
public class SaveBonOptimiser {

    private Format outil = new Format();

    /**
     *
     * Cette fonction vas permetre de tester s'il s'agit d'un bon BCM va
     * modifier le Collaborateur de bon stoker dans la entete_mvts par le
     * Collaborateur de Bon DF s'il y en a un
     *
     * @param connection
     * @param machine
     * @param dbName
     * @param codeBon
     * @param typeMvt
     * @param typeBon
     * @return
     */
    synchronized boolean traitementSpecialBCM(Connection connection, String machine, String dbName, String codeBon, String typeMvt, String typeBon) {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        boolean retour = false;
        try {
            // Only purchase movements ("A") of type BCM are touched. Any other bon falls through
            // and still returns true.
            if (typeMvt.equalsIgnoreCase("A") && typeBon.equalsIgnoreCase("BCM")) {
                String refernce = "";
                pstm = connection.prepareStatement(""
                        + "SELECT distinct(`Ref`) \n"
                        + "FROM " + dbName + ".`detail_mvts` \n"
                        + "WHERE `Entete_mvts_Code` = ? and `Type_mvt` = ? and type_bon = ?\n"
                        + "AND ref LIKE '%/DF'\n"
                        + "LIMIT 1; ");
                pstm.setString(1, codeBon);
                pstm.setString(2, typeMvt);
                pstm.setString(3, typeBon);

                rs = pstm.executeQuery();
                // When no line has a reference ending in "/DF", refernce stays "" and no update
                // runs.
                if (rs.next()) {
                    refernce = rs.getString("ref");
                }
                if (!refernce.equals("")) {
                    // The DF bon code is the part before the slash, e.g. "123/DF" gives "123".
                    String code_ref = refernce.split("\\/")[0].trim();
                    pstm = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".entete_mvts  AS tmp1\n"
                            + "INNER JOIN (SELECT code_d FROM " + dbName + ".`entete_mvts` WHERE `Code` = ? and type_mvt = 'A' and type_bon = 'DF') AS tmp2\n\n"
                            + "SET tmp1.colla_code = tmp2.code_d\n"
                            + "WHERE code = ? and type_mvt = 'A' AND type_bon = 'BCM'\n; ");
                    pstm.setString(1, code_ref);
                    pstm.setString(2, codeBon);
                    pstm.executeUpdate();
                    // This must run after the previous update because it joins on the colla_code
                    // just written, copying the matching collaborateur Libelle into libelle_colla.
                    pstm = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".entete_mvts  AS tmp1\n"
                            + "INNER JOIN (SELECT `Code`, `Libelle`  FROM " + dbName + ".`collaborateur`) AS tmp2\n"
                            + "ON tmp1.colla_code = tmp2.code\n"
                            + "SET tmp1.libelle_colla = tmp2.Libelle\n"
                            + "WHERE tmp1.code = ? and type_mvt = 'A' AND type_bon = 'BCM'\n; ");
                    pstm.setString(1, codeBon);
                    pstm.executeUpdate();
                }
            }
            retour = true;
        } catch (Exception e) {
            e.printStackTrace();
            outil.Rapport_Erreur(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                outil.Rapport_Erreur(e);
                // A failure while closing also makes the method return false.
                retour = false;
            }
        }
        return retour;
    }

    /**
     * Cette fonction vas permet de recalculer cmp du bon cree ou modifier a la
     * date donner le dateDebutCalculCmp
     *
     * @param connection
     * @param machine
     * @param dbName
     * @param pm
     * @param dateDebutCalculCmp
     * @param codeBon
     * @param typeMvt
     * @param typeBon
     * @param numEntree
     * @param listInitialForRecalculCmp ORDER BY date , type_mouv ,
     * type_bon,num_entree , produit_code, lot
     * @param logPrefix
     * @return
     * @throws Exception
     */
    public synchronized boolean recalculerCmpAnterieur(Connection connection, String machine, String dbName, Objet_Parametrage pm, String dateDebutCalculCmp, String codeBon, String typeMvt, String typeBon, int numEntree, List<ObjectForRecalculCmp> listInitialForRecalculCmp, String logPrefix) throws Exception {
        // With nothing to recalculate the method succeeds without touching the database.
        if (listInitialForRecalculCmp.isEmpty()) {
            return true;
        }
        System.err.println(" listInitialForRecalculCmp " + listInitialForRecalculCmp.toString());
        // Recalculation only happens in "Chronologique" CMP mode. In any other mode, and for a
        // typeMvt other than E, S or I, the method returns true with no change.
        if (pm.getParametrage().getCMP().equalsIgnoreCase("Chronologique")) {
            boolean recalculerCmp = false;
            if ((typeMvt.equalsIgnoreCase("E") || typeMvt.equalsIgnoreCase("S") || typeMvt.equalsIgnoreCase("I"))) {
                if (!typeBon.equalsIgnoreCase("F") && !typeBon.equalsIgnoreCase("FA")) {
                    recalculerCmp = true;
                } else if ((typeMvt.equalsIgnoreCase("E") && pm.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui"))
                        || (typeMvt.equalsIgnoreCase("S") && pm.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui"))) {
                    recalculerCmp = false;
                } else {
                    recalculerCmp = true;
                }
            }

            if (recalculerCmp) {
                boolean retour = false;
                PreparedStatement pstm = null;
                ResultSet rs = null;
                String produitCode, lot;
                boolean isExisteBS = false, isUpdatePrixBS = false;
                ObjectForRecalculCmp object = null;
                int index = -1;
                PreparedStatement pstmUpdateTransfertSetCmp = null, pstmUpdateTransfertSetPrixWhereBS = null, pstmUpdateDetailSetCmp = null, pstmUpdateDetailSetCmpNeDestockPas = null;
                try {
                    // Filtre sur les couples (produit_code, lot)
                    String req1 = "AND (produit_code, lot) in ( ";
                    for (int i = 0; i < listInitialForRecalculCmp.size(); i++) {
                        if (i > 0 && i <= (listInitialForRecalculCmp.size() - 1)) {
                            req1 += ", ";
                        }
                        req1 += " ( ?, ? ) ";
                    }
                    req1 += ") ";
                    
                    String reqNumEntreeCasEntree = "" ;
                    if(typeMvt.equalsIgnoreCase("E")) {
                        // For an entry, rows of type E on the same date only count when their
                        // num_entree is higher, so earlier entries of that day keep their cmp.
                        reqNumEntreeCasEntree = "AND IF (type_mouv = 'E' and date = ? ,  num_entree > ?  , true)" ;
                    }
                    pstm = connection.prepareStatement(""
                            + "SELECT * FROM " + dbName + ".trensfert "
                            + "WHERE " + ((typeMvt.equalsIgnoreCase("I")) ? "" : "date >= ? AND ") + " "
                            + " !(Id_Trensfert = ? AND type_mouv = ? AND type_bon = ?) "
                            + "AND type_mouv != 'T' "
                            + req1 + " "+reqNumEntreeCasEntree+" "
                            + "ORDER BY date, type_mouv, type_bon,  if(Type_mouv ='E' , num_entree , 'a'), produit_code, lot ");
                    // Bind order must follow the placeholders: the optional start date, the
                    // excluded bon, the product/lot pairs, then the E-only date and numEntree.
                    int indice = 1;
                    if (!typeMvt.equalsIgnoreCase("I")) {
                        // Quotes are removed because the date is bound as a parameter, not spliced
                        // into the SQL.
                        pstm.setString(indice, Format.format(dateDebutCalculCmp).replace("'", ""));
                        indice++;
                    }
                    pstm.setString(indice, codeBon);
                    indice++;
                    pstm.setString(indice, typeMvt);
                    indice++;
                    pstm.setString(indice, typeBon);
                    indice++;
                    for (int i = 0; i < listInitialForRecalculCmp.size(); i++) {
                        pstm.setString(indice, listInitialForRecalculCmp.get(i).getProduitCode());
                        indice++;
                        pstm.setString(indice, listInitialForRecalculCmp.get(i).getLot());
                        indice++;
                    }
                    
                    if (typeMvt.equalsIgnoreCase("E")) {
                        pstm.setString(indice, Format.format(dateDebutCalculCmp).replace("'", ""));
                        indice++;
                        pstm.setInt(indice, numEntree);
                    }
                    System.err.println(logPrefix + "pstm---- "+pstm.toString()) ;
                    pstmUpdateTransfertSetCmp = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".trensfert SET cmp = ? "
                            + "WHERE id_trensfert = ? AND type_mouv = ? AND type_bon = ? AND produit_code = ? AND lot = ? ");

                    pstmUpdateTransfertSetPrixWhereBS = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".trensfert SET prix = ? "
                            + "WHERE id_trensfert = ? AND type_mouv = ? ANd type_bon = ? "
                            + "AND produit_code = ? AND lot = ? ");

                    pstmUpdateDetailSetCmp = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".detail_mvts SET cmp = ? "
                            + "WHERE "
                            + "(entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? AND produit_code = ? AND lot = ? ) and  trim(Type_Mvt_ref) in (null , '' , 'A' , 'V') ");

                    pstmUpdateDetailSetCmpNeDestockPas = connection.prepareStatement(""
                            + "UPDATE " + dbName + ".detail_mvts SET cmp = ? "
                            + "WHERE "
                            + "(   produit_code = ? AND lot = ? and date between ? and ?   ) and ref is not null and ref !='' and Type_Mvt_ref!='A'  and Type_Mvt_ref!='V' ");

                    
                    System.out.println(logPrefix+"ERREUR = "+pstm.toString());
                    rs = pstm.executeQuery();
                    object = null;
                    produitCode = "";
                    lot = "";
                    index = -1;
                    // When this setting is on, the prix of S/BS rows is replaced by the
                    // recalculated cmp.
                    isUpdatePrixBS = pm.getParametrage().isUpdate_prix_cmp_reclcule();
                    isExisteBS = false;
                    double cmp = 0 ;
                    while (rs.next()) {
                        produitCode = rs.getString("produit_code");
                        lot = rs.getString("lot");
                        // The SQL filter only returns pairs taken from the list. The lookup here
                        // ignores case.
                        object = getObjectForRecalculCmpByProduitCodeAndLot(listInitialForRecalculCmp, produitCode, lot);
                        index = listInitialForRecalculCmp.indexOf(object);
                        if (rs.getString("type_mouv").equalsIgnoreCase("E")) {
                            // An entry folds its value (quantity × prix, e.g. 10 × 2.5 = 25) and
                            // its quantity into the running cmp and stock kept in the list
                            // element. The stock then grows by the quantity.
                            cmp = calculCmp(object.getInfoCmp().getCmpMaxDate(), object.getInfoCmp().getStockMaxDate(), (rs.getDouble("quantite") * rs.getDouble("prix")), rs.getDouble("quantite"));
                            object.getInfoCmp().setCmpMaxDate(cmp);
                            object.getInfoCmp().setStockMaxDate(object.getInfoCmp().getStockMaxDate() + rs.getDouble("quantite"));
                            object.getInfoCmp().setCmp(cmp);
                        } else{
                            cmp = object.getInfoCmp().getCmp();
                            object.getInfoCmp().setStockMaxDate(object.getInfoCmp().getStockMaxDate() - rs.getDouble("quantite"));
                        }

                        // The element is the same instance that was just mutated. The caller's
                        // list therefore ends holding the last cmp and stock per product/lot.
                        listInitialForRecalculCmp.set(index, object);
                        pstmUpdateTransfertSetCmp.setDouble(1, cmp);
                        pstmUpdateTransfertSetCmp.setString(2, rs.getString("id_trensfert"));
                        pstmUpdateTransfertSetCmp.setString(3, rs.getString("type_mouv"));
                        pstmUpdateTransfertSetCmp.setString(4, rs.getString("type_bon"));
                        pstmUpdateTransfertSetCmp.setString(5, produitCode);
                        pstmUpdateTransfertSetCmp.setString(6, lot);
                        pstmUpdateTransfertSetCmp.addBatch();

                        pstmUpdateDetailSetCmp.setDouble(1, cmp);
                        pstmUpdateDetailSetCmp.setString(2, rs.getString("id_trensfert"));
                        pstmUpdateDetailSetCmp.setString(3, rs.getString("type_mouv"));
                        pstmUpdateDetailSetCmp.setString(4, rs.getString("type_bon"));
                        pstmUpdateDetailSetCmp.setString(5, produitCode);
                        pstmUpdateDetailSetCmp.setString(6, lot);
                        pstmUpdateDetailSetCmp.addBatch();

                        if (isUpdatePrixBS && rs.getString("type_mouv").equalsIgnoreCase("S") && rs.getString("type_bon").equalsIgnoreCase("BS")) {
                            isExisteBS = true;
                            pstmUpdateTransfertSetPrixWhereBS.setDouble(1, cmp);
                            pstmUpdateTransfertSetPrixWhereBS.setString(2, rs.getString("id_trensfert"));
                            pstmUpdateTransfertSetPrixWhereBS.setString(3, rs.getString("type_mouv"));
                            pstmUpdateTransfertSetPrixWhereBS.setString(4, rs.getString("type_bon"));
                            pstmUpdateTransfertSetPrixWhereBS.setString(5, produitCode);
                            pstmUpdateTransfertSetPrixWhereBS.setString(6, lot);
                            pstmUpdateTransfertSetPrixWhereBS.addBatch();
                        }
                        // Detail lines that carry a reference other than A/V get this cmp when
                        // their date lies between this row's date and the next row's date. On the
                        // last row both bounds are the row's own date.
                        pstmUpdateDetailSetCmpNeDestockPas.setDouble(1, cmp);
                        pstmUpdateDetailSetCmpNeDestockPas.setString(2, produitCode);
                        pstmUpdateDetailSetCmpNeDestockPas.setString(3, lot);
                        pstmUpdateDetailSetCmpNeDestockPas.setString(4, rs.getString("date"));
                        if (rs.isLast()) {
                            pstmUpdateDetailSetCmpNeDestockPas.setString(5, rs.getString("date"));
                        } else {
                            // The code peeks at the next row's date and steps back so the while
                            // loop's next() does not skip that row.
                            rs.next();
                            pstmUpdateDetailSetCmpNeDestockPas.setString(5, rs.getString("date"));
                            rs.previous();
                        }
                        pstmUpdateDetailSetCmpNeDestockPas.addBatch();
                    }
                    // Nothing is written until every row has been read. A failure is reported and
                    // returns false, and batches already executed are not rolled back here.
                    pstmUpdateTransfertSetCmp.executeBatch();
                    pstmUpdateDetailSetCmp.executeBatch();
                    pstmUpdateDetailSetCmpNeDestockPas.executeBatch();
                    // The BS batch is only run when at least one S/BS row was added to it.
                    if (isExisteBS) {
                        pstmUpdateTransfertSetPrixWhereBS.executeBatch();
                    }
                    retour = true;
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                } finally {
                    try {
                        if (pstm != null) {
                            pstm.close();
                        }
                        if (rs != null) {
                            rs.close();
                        }
                        if (pstmUpdateTransfertSetCmp != null) {
                            pstmUpdateTransfertSetCmp.close();
                        }
                        if (pstmUpdateTransfertSetPrixWhereBS != null) {
                            pstmUpdateTransfertSetPrixWhereBS.close();
                        }
                        if (pstmUpdateDetailSetCmp != null) {
                            pstmUpdateDetailSetCmp.close();
                        }
                        if (pstmUpdateDetailSetCmpNeDestockPas != null) {
                            pstmUpdateDetailSetCmpNeDestockPas.close();
                        }
                    } catch (Exception e) {
                        outil.Rapport_Erreur(e);
                        e.printStackTrace();
                        retour = false;
                    }
                }
                return retour;
            }
        }
        return true;
    }

    /**
     * Matching ignores case and returns null when the product/lot pair is absent.
     */
    synchronized ObjectForRecalculCmp getObjectForRecalculCmpByProduitCodeAndLot(List<ObjectForRecalculCmp> list, String produitCode, String lot) {
        System.out.println("list  " + list.toString()+"\t\t\t" + "produitCode"+produitCode+"lot" + lot + "f") ;
        return list.stream().filter(o -> o.getProduitCode().equalsIgnoreCase(produitCode) && o.getLot().equalsIgnoreCase(lot)).findAny().orElse(null);
    }

    /**
     * Each call builds its own seen map, so one returned predicate keeps only the first element
     * for each combination of key values. Reusing it in a second stream treats keys seen in the
     * first as duplicates.
     */
    private static synchronized <T> Predicate<T> distinctByKeys(Function<? super T, ?>... keyExtractors) {
        // Keys are compared as lists, so the order of the extractors matters.
        final Map<List<?>, Boolean> seen = new ConcurrentHashMap();

        return t -> {
            final List<?> keys = Arrays.stream(keyExtractors)
                    .map(ke -> ke.apply(t))
                    .collect(Collectors.toList());

            return seen.putIfAbsent(keys, Boolean.TRUE) == null;
        };
    }

    /**
     * Cette fonction vas permettre de convertire une liste de
     * DetailMvtsForRecalculerCmp ver le typeObjet ObjectForRecalculCmp en
     * calculant le cmp de chaque ligne
     *
     * @param machine
     * @param dbName
     * @param list
     * @return
     */
    synchronized List<ObjectForRecalculCmp> convertDetailMvtsForRecalculerCmpToObjectForRecalculCmp(String machine, String dbName, List<DetailMvtsForRecalculerCmp> list) {
        // Builds one element per detail line, in the same order.
        List<ObjectForRecalculCmp> listResult = new ArrayList<>();
        try {
            ObjectForRecalculCmp objectForRecalculCmp = null;
            InfoCmp infoCmp = null;
            double sumQte = 0;
            for (int i = 0; i < list.size(); i++) {
                objectForRecalculCmp = new ObjectForRecalculCmp();
                objectForRecalculCmp.setCodeBon(list.get(i).getEnteteMvtCode());
                objectForRecalculCmp.setTypeMvt(list.get(i).getTypeMvt());
                objectForRecalculCmp.setTypeBon(list.get(i).getTypeBon());
                objectForRecalculCmp.setProduitCode(list.get(i).getProduitCode());
                objectForRecalculCmp.setLot(list.get(i).getLot());
                objectForRecalculCmp.setDate(list.get(i).getDate());
                // The value passed is quantity × prix of the line, e.g. 4 × 12.5 = 50.
                infoCmp = getCmp(machine, dbName, list.get(i).getEnteteMvtCode(), list.get(i).getTypeMvt(), list.get(i).getTypeBon(), list.get(i).getDate(), list.get(i).getProduitCode(), list.get(i).getLot(), list.get(i).getQuantite(), (list.get(i).getQuantite() * list.get(i).getPrix()), list.get(i).getNumeroEntree());
                objectForRecalculCmp.setInfoCmp(infoCmp);

                listResult.add(objectForRecalculCmp);

            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return listResult;
    }

    synchronized boolean traitementSpecialRef(Connection connection, String machine, String dbName, String code, String typeMvt, String typeBon) {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        boolean retour = false;
        try {
            pstm = connection.prepareStatement(""
                    + "SELECT DISTINCT(ref) FROM " + dbName + ".detail_mvts "
                    + "WHERE entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? AND ref LIKE ? LIMIT 1 " 
            	);
            pstm.setString(1, code);
            pstm.setString(2, typeMvt);
            pstm.setString(3, typeBon);
            pstm.setString(4, "%/%");
            rs = pstm.executeQuery() ;
            // Flags are only recomputed when a line of this bon references another bon as
            // "code/type_bon".
            if(rs.next()) {
            	// The flag is first reset to 0 on every line of this bon.
            	pstm = connection.prepareStatement(""
            			+ "UPDATE " + dbName + ".detail_mvts SET is_all_ref = '0' WHERE entete_mvts_code =? AND type_mvt = ? AND type_bon = ? ;");
            	pstm.setString(1, code);
                pstm.setString(2, typeMvt);
                pstm.setString(3, typeBon);
                pstm.executeUpdate();
            	
	            // The join goes through the referenced bon's unreferenced lines (ref = ''). So the
	            // lines set to 1 belong to the referenced bon: those whose quantity per
	            // product/lot is fully covered, with this bon's referenced total ≥ that quantity.
	            // The inner tmp1/tmp2 are separate from the outer aliases.
	            pstm = connection.prepareStatement(""
	                    + "UPDATE " + dbName + ".detail_mvts AS tmp1 \n"
	                    + "INNER JOIN (SELECT tmp2.* FROM \n"
	                    + "    (SELECT `Produit_Code`, `Lot`, SUM(`Quantite`) As qte_ref, `Ref`, `Type_Mvt_ref`, client.SPLIT_STRING('/',Ref,1) AS code, "
	                    + "client.SPLIT_STRING('/',Ref,2) AS type_bon\n"
	                    + "FROM " + dbName + ".`detail_mvts` \n"
	                    + "WHERE ref LIKE ? AND entete_mvts_code =? AND type_mvt = ? AND type_bon = ? \n"
	                    + "GROUP BY `Produit_Code`, `Lot`,  `Ref`, `Type_Mvt_ref`) AS tmp1 \n\n"
	                    + "INNER JOIN (SELECT Entete_mvts_Code, type_mvt, type_bon, SUM(quantite) AS qte, produit_code, lot \n"
	                    + "            FROM " + dbName + ".detail_mvts \n"
	                    + "            WHERE ref = '' GROUP BY Entete_mvts_Code, type_mvt, type_bon, produit_code, lot  ) AS tmp2 \n"
	                    + "ON tmp1.`Produit_Code` = tmp2.`Produit_Code` AND tmp1.lot = tmp2.lot \n"
	                    + "AND tmp1.Type_Mvt_ref = tmp2.type_mvt AND tmp1.code = tmp2.Entete_mvts_Code AND tmp1.type_bon = tmp2.type_bon \n"
	                    + "WHERE tmp1.qte_ref >= tmp2.qte) AS tmp2 \n\n"
	                    + "ON tmp1.Entete_mvts_Code = tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon \n"
	                    + "AND tmp1.produit_code = tmp2.produit_code AND tmp1.lot = tmp2.lot\n\n"
	                    + "SET tmp1.is_all_ref = '1' ;");
	            pstm.setString(1, "%/%");
	            pstm.setString(2, code);
	            pstm.setString(3, typeMvt);
	            pstm.setString(4, typeBon);
	            pstm.executeUpdate();
	
	            // The WHERE keeps only flagged lines, so co is 1 for every group. This header
	            // update is not limited to the current bon.
	            pstm = connection.prepareStatement(""
	                    + "UPDATE " + dbName + ".entete_mvts AS tmp1 \n"
	                    + "INNER JOIN (SELECT COUNT(DISTINCT(is_all_ref)) AS co, `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
	                    + "FROM " + dbName + ".`detail_mvts` \n"
	                    + "WHERE is_all_ref = true  \n"
	                    + "GROUP BY `Entete_mvts_Code`, `Type_mvt`, `Type_bon` \n"
	                    + "HAVING co = 1) AS tmp2 \n"
	                    + "ON tmp1.code= tmp2.Entete_mvts_Code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.type_bon = tmp2.type_bon\n"
	                    + "SET tmp1.is_all_ref = '1'");
	            pstm.executeUpdate();
            }
            // True also when the bon has no "/" reference and nothing was updated.
            retour = true;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return retour;

    }
}
