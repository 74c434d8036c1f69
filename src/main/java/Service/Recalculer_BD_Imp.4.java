package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Partie_parametrage;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Remote service that recomputes stored amounts of movement documents, with detail lines in
 * detail_mvts and headers in entete_mvts. Each call rewrites the whole named database, not a
 * single document.
 */
public class Recalculer_BD_Imp extends UnicastRemoteObject implements Recalculer_BD_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    /**
     * Runs the recalculation steps in a fixed order. Later steps read columns written by earlier
     * ones, so reordering them changes results. Returns 1 when every statement ran and -1 when one
     * threw. Statements already executed are not reversed by this method.
     */
    @Override
    public int Recalculer_TTC(String machine, String dbName, boolean mode_Global, String code, String type_mvt,
            String type_bon, boolean Calcul_cal, boolean type_cal, double aroun, Partie_parametrage parametrage,
            boolean generer_entete) throws RemoteException {
        Connection connection;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
				///////////////////MISE A JOUR/////////////////
                connection = stub.getCnx2(machine);
                // Wraps the name in backticks so it is spliced into every statement below as one
                // identifier.
                dbName = quoteIdentifier(dbName);

                // Together with the next statement this forces BA and FA quantities to be negative
                // or zero whatever sign they had, so 5 and -5 both end as -5. Repeating the run
                // gives the same result.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` \nSET `Quantite`=ABS(Quantite)\n"
                        + "WHERE  (type_bon='BA' or type_bon='FA')");
                pstm.executeUpdate();

                pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` \nSET `Quantite`=-Quantite\n"
                        + "WHERE  (type_bon='BA' or type_bon='FA')");
                pstm.executeUpdate();

                /// Calcul valeur DB
                if (!parametrage.isCalculerPrixAPartirValeur()) {
                    // ABS keeps valeur positive even for the negative BA/FA quantities set above,
                    // so -5 * 20 gives 100.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts`"
                            + " SET valeur = ABS(Quantite * prix ); ");
                    pstm.executeUpdate();
                } else {
                    // prix_ttc is price plus tax rounded to cents, so prix 100 with T_TVA 19 gives
                    // 119.00. Here valeur also counts qte_plus.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts`"
                            + " SET `prix_ttc` = ROUND(prix+(prix*(T_TVA/100)),2), valeur = ABS((quantite + qte_plus )*prix) ;");
                    pstm.executeUpdate();
                }

                /// Calcul de la Taxe sur 1
                if (parametrage.isTaux_1()) {
                    // Adds 2% to valeur for products with Taxe_produit '1', so 1000 becomes 1020.
                    // It relies on valeur having just been recomputed from quantity and price;
                    // otherwise the 2% would compound on each run.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`detail_mvts` AS tmp1\n"
                            + "INNER JOIN (SELECT code FROM " + dbName + ".`produit` where Taxe_produit = '1') AS tmp2\n"
                            + "ON tmp1.produit_code = tmp2.code\n"
                            + "SET tmp1.valeur = tmp1.valeur + (tmp1.valeur * 0.02); ");
                    pstm.executeUpdate();
                }

                ///////recalcule la TVA detail mvt sachant que la remise est exprimé en pourcentage
                pstm = connection.prepareStatement("UPDATE " + dbName + ".detail_mvts AS res \n"
                        + "INNER JOIN\n"
                        + "(SELECT code, e.type_mvt, e.type_bon, d.Produit_Code, d.Lot, d.Quantite, d.prix, \n\n"
                        + "valeur, T_TVA , TX_Remise, (valeur-(valeur*TX_Remise/100))*T_TVA/100 AS TVA FROM \n"
                        + "(SELECT * FROM " + dbName + ".`entete_mvts` WHERE TX_Remise != '0' and calculer= 0) AS e\n"
                        + "INNER JOIN " + dbName + ".`detail_mvts` AS d \n"
                        + "ON d.`Entete_mvts_Code` = e.`Code` and d.type_mvt = e.`Type_mvt` and d.type_bon = e.Type_bon ) AS tmp2\n\n"
                        + "ON res.Entete_mvts_Code = tmp2.code AND res.type_mvt = tmp2.type_mvt AND res.type_bon = tmp2.type_bon\n"
                        + "AND res.`Produit_Code`=tmp2.`Produit_Code` AND res.`Lot` = tmp2.`Lot` AND res.`Quantite` = tmp2.`Quantite` and res.`Prix` = tmp2.`Prix` and res.`T_TVA` = tmp2.`T_TVA`\n\n"
                        + "SET res.tva = tmp2.tva");
                // The statement above sets line TVA for headers with a percentage discount and
                // calculer 0 as (valeur less TX_Remise%) times T_TVA%. For valeur 1000, TX_Remise
                // 10 and T_TVA 19 that is 900 * 0.19 = 171. Lines are matched back on header key,
                // product, lot, quantity, price and rate.
                pstm.executeUpdate();

                /// insert table emtete 
                pstm = connection.prepareStatement("INSERT INTO " + dbName + ".`entete_mvts`(\n"
                        + "`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Objet`, `Obs`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, \n"
                        + "`Date_BC`, `Num_Ref`, `Total`, `TVA`, `Timbre`, `TTC`, `Reference` , `total_march`, `total_prod`\n"
                        + ") \n\n\n"
                        + "SELECT\n"
                        + "tmp1.code AS code, '01' AS mag, '999999999' AS code_fc, tmp1.`Type_mvt`, tmp1.`Type_bon`, tmp1.`Date`, '' AS obj, '' AS obs, '0' AS s_tva, \n"
                        + "'0' AS remise, '0' AS tx_remise, '0' AS garant, '' As bc, \n"
                        + "'1200-01-01' AS date_bc, '' As num_ref, '0' As total, '0' AS tva, '0' AS timbre, '0' As ttc, '0' as ref, '0' as total_march, '0' as total_prod\n"
                        + "\n FROM\n\n\n(SELECT Distinct(`Entete_mvts_Code`) AS code, `Type_mvt`, `Type_bon`, date\n"
                        + "FROM " + dbName + ". `detail_mvts`) AS tmp1\n\n"
                        + "LEFT OUTER JOIN (SELECT code,type_mvt, `Type_bon` FROM " + dbName + ". `entete_mvts` ) AS tmp2\n\n"
                        + "ON tmp1.code=tmp2.code AND tmp1.type_mvt = tmp2.type_mvt AND tmp1.`Type_bon`= tmp2.type_bon\n\n"
                        + "WHERE tmp2.code IS NULL");
                // The statement above creates a placeholder header for each detail group whose
                // code, type_mvt and type_bon have no header yet, using a left join that keeps
                // only unmatched rows. It has to run before the total steps so those headers
                // receive totals too.
                pstm.executeUpdate();

                ////////////////////rommer les remises des nv bon livraisons ayant un rabais au niveau produits
                pstm = connection.prepareStatement("UPDATE  " + dbName + ".detail_mvts as d inner join \n\n"
                        + "(select tmp.code, tmp.type_mvt, tmp.type_bon, tmp.rabais  from \n\n"
                        + "(SELECT `Code`, `Type_mvt`, `Type_bon`,  ROUND(((total_fix - Net_HT)/total_fix) *100 , 2)  AS rabais\n"
                        + "FROM " + dbName + ".`entete_mvts` \n"
                        + "WHERE type_mvt = 'E' and type_bon = 'BL'\n"
                        + "and (total_fix - Net_HT) > 0 and(ROUND(((total_fix - Net_HT)/total_fix) *100 , 2) MOD 1) = 0 ) AS tmp\n\n"
                        + "INNER JOIN ( SELECT `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, `RABAIS` from " + dbName + ". detail_mvts where type_mvt= 'E' and type_bon = 'BL' )AS d\n"
                        + "ON tmp.code =d.`Entete_mvts_Code` and tmp.`Type_mvt` = d.type_mvt and tmp.`Type_bon` = d.type_bon) AS tmp\n\n"
                        + "ON d.`Entete_mvts_Code` = tmp.code and d.type_mvt = tmp.type_mvt and d.type_bon = tmp.type_bon\n\n"
                        + "set  d.rabais = tmp.rabais\n");
                // For E/BL headers, the statement above turns the gap between total_fix and Net_HT
                // into a percentage. When that percentage is a whole number it is copied to every
                // line's RABAIS, so 1000 and 900 give 10.00. It reads the figures left by the
                // previous run, so it has to come before the reset below zeroes them.
                pstm.executeUpdate();

                // Clears header totals before recomputation. Headers with Mode_Reg_reg 'TAT' or a
                // calculer other than 0 keep their stored amounts.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".entete_mvts \n"
                        + "SET total = '0', total_fix = '0', tva = '0', tva_fix='0', ttc='0', ttc_fix ='0', `Remise` ='0', `Timbre` = '0',  tva1 ='0', tva2 = '0', tva3 = '0', tva4 = '0', Net_HT ='0', HT_stock='0', TVA_stock = '0', HT_tva2 = '0', HT_tva3 = '0' WHERE Mode_Reg_reg != 'TAT' and calculer =0  ");
                pstm.executeUpdate();

                ////////////////////remises non rabais des nv bon de livraisons
                pstm = connection.prepareStatement("UPDATE " + dbName + ".entete_mvts AS e INNER JOIN\n\n\n"
                        + "(SELECT `Code`, `Type_mvt`, `Type_bon`,  ROUND(((total_fix - Net_HT)/total_fix) *100 , 2)  AS mont_remise\n"
                        + "FROM " + dbName + ".`entete_mvts` \n"
                        + "WHERE type_mvt = 'E' and type_bon = 'BL'\n"
                        + "and (total_fix - Net_HT) > 0 and(ROUND(((total_fix - Net_HT)/total_fix) *100 , 2) MOD 1) != 0) AS tmp\n\n"
                        + "ON e.code = tmp.code and e.type_mvt=tmp.type_mvt and e.type_bon = tmp.type_bon\n\n"
                        + "SET e.Remise = ROUND(tmp.mont_remise, 2) ");
                // In the statement above, percentages with a fractional part go to the header
                // Remise instead of the line RABAIS, so 1000 and 912.50 give 8.75. It reads
                // total_fix and Net_HT as they stand after the reset above, so only headers the
                // reset skipped can pass the > 0 test.
                pstm.executeUpdate();
                /////////Calcul du total et de la remise ////////
                pstm = connection.prepareStatement("update   " + dbName + ". entete_mvts as entet\n"
                        + "inner join (select code, `Type_mvt` , `Type_bon` , ifnull( sum( if (t_tva != '0', ((val_remise_fix*`T_TVA`)/100) ,0)) ,0)   as  total_tva_fix , ifnull( sum( if(ref is not null,if (t_tva != '0', ((val_remise*`T_TVA`)/100) ,0),0)) ,0) , total_fix , total , total_fix-sum(val_remise_fix) as total_remise_fix , total-sum(val_remise) as total_remise\n"
                        + "from (select  code ,e.`Type_mvt`  as type_mvt, e.`Type_bon`  as type_bon ,  tmp.valeur as total_fix  ,\n"
                        + "(((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100)  as val_remise_fix , \n"
                        + "tmp.valeur_ref as total  ,if( d.ref is not null, (((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -   (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100),0)  as val_remise , ref , t_tva\n"
                        + "from \n"
                        + "(SELECT  `Entete_mvts_Code` as code_m , `Type_mvt`,`Type_bon`, sum(`Valeur`) as valeur , sum( if( `Ref` is not null, Valeur,0)) as valeur_ref\n"
                        + "FROM  " + dbName + ".`detail_mvts` \n"
                        + "group by  `Entete_mvts_Code`, `Type_mvt`,`Type_bon` ) as tmp \n"
                        + "inner join    " + dbName + ".`detail_mvts` as d  on  tmp.`code_m`=  d.Entete_mvts_Code and  d.`Type_mvt`=tmp.`Type_mvt` and d.`Type_bon`=tmp.`Type_bon`\n"
                        + "inner join  " + dbName + ".`entete_mvts` as e on `Entete_mvts_Code`=code  and  d.`Type_mvt`=e.`Type_mvt` and d.`Type_bon`=e.`Type_bon`    \n"
                        + "  ) as tmp2\n"
                        + "group by code , `Type_mvt` , `Type_bon` ) as t  \n"
                        + "set      \n"
                        + "entet.`Total`= ROUND(ifnull(T. total_fix,0), 2)   ,   entet.`total_fix`=ROUND(ifnull(T.total_fix,0), 2), \n"
                        + "entet .remise =  ROUND(ifnull(total_remise_fix,0), 2)    \n"
                        + "where entet.code=T.code and entet.Type_mvt =T.Type_mvt and entet.Type_bon=T.Type_bon AND entet.Mode_Reg_reg != 'TAT'  and entet.calculer =0");
                // The statement above computes a net value per line. It takes valeur minus free
                // units (ug * prix), applies RABAIS%, subtracts the line's share of Montant_Remise
                // in proportion to its valeur, then applies TX_Remise%. Take valeur 1000, ug 1,
                // prix 100, RABAIS 10, Montant_Remise 50 on a 1000 total and TX_Remise 10: the
                // value goes 900, 810, 769.50, then 692.55. Total and total_fix become the sum of
                // valeur, and remise is that sum minus the summed net values.
                pstm.executeUpdate();
                String reqTva = "";
                // Number of decimals kept for TVA amounts. Being an int, it can only add digits to
                // the SQL text.
                int IntValue = parametrage.getNombre_dicimal_calcul_tva();
                // ARROUNDI rounds each bucket through a DECIMAL cast; otherwise the value is
                // truncated. With 2 decimals, 12.345 gives 12.35 in the first case and 12.34 in
                // the second. tva and tva_fix add the already rounded buckets, so they always
                // equal tva1 + tva2 + tva3. A null mode throws here and the method returns -1.
                if (parametrage.getCalcul_TVA().equals("ARROUNDI")) {
                    reqTva = " e.tva1 = cast(ifnull(tmp.tva1,0)as DECIMAL(16, " + IntValue + ")) , "
                            + " e.tva2 =  cast(ifnull(tmp .tva2,0)as DECIMAL(16, " + IntValue + ")) , "
                            + " e.tva3 =  cast(ifnull(tmp .tva3,0)as DECIMAL(16, " + IntValue + ")) ,"
                            + " e.HT_tva2 = cast(ifnull(tmp.HT_tva2,0)as DECIMAL(16," + IntValue + ")) "
                            + " ,  "
                            + "e.HT_tva3 = cast(ifnull(tmp.HT_tva3,0)as DECIMAL(16, " + IntValue + "))"
                            + "       , "
                            + "e.tva = cast(ifnull(tmp.tva1   ,0)as DECIMAL(16," + IntValue + "))"
                            + "           +  cast(ifnull(tmp .tva2  ,0)as DECIMAL(16, " + IntValue + "))"
                            + " +    "
                            + "        cast(ifnull(tmp .tva3  ,0)as DECIMAL(16," + IntValue + ")) ,"
                            + " e.tva_fix = cast(ifnull(tmp.tva1,0)as DECIMAL(16, " + IntValue + "))"
                            + " + cast(ifnull(tmp .tva2,0)as DECIMAL(16, " + IntValue + "))"
                            + "+  cast(ifnull(tmp .tva3,0)as DECIMAL(16, " + IntValue + "))  ";

                } else {
                    reqTva = " e.tva1 = truncate(ifnull(tmp.tva1,0) ," + IntValue + ") , "
                            + " e.tva2 =  truncate(ifnull(tmp .tva2,0), " + IntValue + ") , "
                            + " e.tva3 =  truncate(ifnull(tmp .tva3,0)," + IntValue + ") ,"
                            + " e.HT_tva2 = truncate(ifnull(tmp.HT_tva2,0)," + IntValue + ") "
                            + " ,  "
                            + "e.HT_tva3 = truncate(ifnull(tmp.HT_tva3,0), " + IntValue + ")"
                            + "     , "
                            + "e.tva =   truncate(ifnull(tmp.tva1,0) ," + IntValue + ") +"
                            + "truncate(ifnull(tmp .tva2,0), " + IntValue + ")"
                            + "+  truncate(ifnull(tmp .tva3,0)," + IntValue + ") ,"
                            + " e.tva_fix = truncate(ifnull(tmp.tva1,0) ," + IntValue + ") +"
                            + "truncate(ifnull(tmp .tva2,0), " + IntValue + ")"
                            + "+  truncate(ifnull(tmp .tva3,0)," + IntValue + ") ";
                }
                // Splits tax by rate: tva3 for 17 and 19, tva2 for 7 and 9, and tva1 for every
                // other rate including 0. HT_tva2 and HT_tva3 hold the matching net bases. The net
                // formula matches the totals step but divides Montant_Remise by e.total, so it has
                // to run after that step has filled total. It has no calculer or TAT filter and
                // updates every header that has detail lines.
                pstm = connection.prepareStatement("update " + dbName + ".`entete_mvts` as e \n"
                        + " inner join (\n"
                        + "  select E.`Code` as code ,E.`Type_bon`as type_bon,E.type_mvt as  type_mvt ,  \n"
                        + "  sum(if((D.`T_TVA`='17' or D.`T_TVA`='19'),(((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - "
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) )) "
                        + "*e.TX_Remise/100))*`T_TVA`/100),0)) as tva3, \n"
                        + "sum(if((D.`T_TVA`='7' or D.`T_TVA`='9'),(((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - "
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) )) "
                        + "*e.TX_Remise/100))*`T_TVA`/100),0))  as tva2,\n"
                        + "sum(if((D.T_TVA!='7'  and D.T_TVA!='9' ) and (D.T_TVA!='17'  and D.T_TVA!='19' ),(((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -"
                        + "(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - "
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) "
                        + "* (e.Montant_Remise / e.total) )) * e.TX_Remise/100))*`T_TVA`/100),0))  as tva1  , "
                        + "sum(if((D.`T_TVA`='17' or D.`T_TVA`='19'),(((((d.valeur -(d.ug* d.prix)) -\n"
                        + " (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * \n"
                        + " (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -\n"
                        + " (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) )) "
                        + "*e.TX_Remise/100))),0)) as HT_tva3,\n"
                        + "sum(if((D.`T_TVA`='7' or D.`T_TVA`='9'),(((((d.valeur -(d.ug* d.prix)) - \n"
                        + "(((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "-(((d.valeur -(d.ug* d.prix))-\n"
                        + "((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / e.total) ))- ((((d.valeur -(d.ug* d.prix)) -\n"
                        + " (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) "
                        + "- (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * \n"
                        + " (e.Montant_Remise / e.total) )) *e.TX_Remise/100))),0))  as HT_tva2\n"
                        + "from " + dbName + ".`entete_mvts`  as E   \n"
                        + "inner join " + dbName + ".`detail_mvts` as D on  E. `Code`= D.`Entete_mvts_Code`   and  E. `Type_mvt` =D. `Type_mvt` and E.`Type_bon` =D.`Type_bon`\n"
                        + " group by  E.`Code`,E.`Type_mvt`,E.`Type_bon` \n"
                        + " )as tmp on  E. `Code`= tmp.code   and  E. `Type_mvt` =tmp. `Type_mvt` and E.`Type_bon` =tmp.`Type_bon`\n"
                        + " set " + reqTva);
                pstm.executeUpdate();

                //traitement du calcul du timbre
                if (!parametrage.isArround_Timbre()) {
                    // Stamp duty applies only to headers with a reglement_bon entry of Mode_Reg
                    // 'EAT'. It needs tva and remise from the steps above and is read by the TTC
                    // step below. Without rounding off, it charges one unit per started 100 of
                    // (total + tva - remise), capped at 2500, so 123456 gives 1235 and 300000
                    // gives 2500.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` as e \n"
                            + "inner join (SELECT tmp.Entete_mvts_Code, tmp.type_mvts, tmp.type_bon, tmp.ttc, tmp.total, tmp.tva, tmp.remise, \n"
                            + "if (\n"
                            + "(if (cast(((tmp.total+tmp.tva-tmp.remise) MOD 100)AS UNSIGNED) = 0 ,\n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) , \n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) + 1\n"
                            + ") )> '2500'\n"
                            + ", '2500' , (if (cast(((tmp.total+tmp.tva-tmp.remise) MOD 100)AS UNSIGNED) = 0 ,\n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) , \n"
                            + "TRUNCATE((tmp.total+tmp.tva-tmp.remise) / 100, 0) + 1\n"
                            + ") )) as timbre FROM\n"
                            + "(SELECT distinct(b.`Entete_mvts_Code`), b.type_mvts, b.type_bon, a.ttc, a.total, a.tva, a.remise \n"
                            + "FROM " + dbName + ".reglement_bon as b\n"
                            + "inner join " + dbName + ".entete_mvts as a  \n"
                            + "on a.code =b.`Entete_mvts_Code` and a.type_mvt =b.`Type_Mvts` and a.type_bon =b.`Type_Bon`\n"
                            + "where `Mode_Reg` = 'EAT' and calculer =0 ) as tmp) as res\n\n"
                            + "SET e.timbre = res.timbre\n"
                            + "Where res.Entete_mvts_Code = e.code and res.type_mvts = e.type_mvt and res.type_bon=e.type_bon AND e.Mode_Reg_reg != 'TAT' and e.calculer =0  ");
                    pstm.executeUpdate();
                } else {
                    // With rounding off, the quotient is kept as is under the same 2500 cap, so
                    // 123456 gives 1234.56.
                    pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` as e \n"
                            + "inner join (SELECT tmp.Entete_mvts_Code, tmp.type_mvts, tmp.type_bon, tmp.ttc, tmp.total, tmp.tva, tmp.remise, \n"
                            + "if (\n"
                            + " ((tmp.total+tmp.tva-tmp.remise) /100) > '2500'\n"
                            + ", '2500' , ((tmp.total+tmp.tva-tmp.remise) / 100)) as timbre FROM\n"
                            + "(SELECT distinct(b.`Entete_mvts_Code`), b.type_mvts, b.type_bon, a.ttc, a.total, a.tva, a.remise \n"
                            + "FROM " + dbName + ".reglement_bon as b\n"
                            + "inner join " + dbName + ".entete_mvts as a  \n"
                            + "on a.code =b.`Entete_mvts_Code` and a.type_mvt =b.`Type_Mvts` and a.type_bon =b.`Type_Bon`\n"
                            + "where `Mode_Reg` = 'EAT' and a.calculer= 0) as tmp) as res\n\n"
                            + "SET e.timbre = res.timbre\n"
                            + "Where res.Entete_mvts_Code = e.code and res.type_mvts = e.type_mvt and res.type_bon=e.type_bon AND Mode_Reg_reg != 'TAT' and e.calculer=0 ");
                    pstm.executeUpdate();
                }

                String tva = "";
                // type_cal picks rounding or truncation of tva in TTC on its own, independently of
                // the Calcul_TVA setting used above.
                if (type_cal) {
                    tva = "cast(ifnull(tva,0)as DECIMAL(16, " + IntValue + "))";
                } else {
                    tva = "truncate(ifnull(tva,0)," + IntValue + ")";
                }
                //calcul du TTC et du Net HT
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` \n"
                        + "SET `TTC`= ROUND(total + " + tva + " - ifnull(remise,0)  "
                        + "+taxe1+taxe2+taxe3 + timbre, 2)  , ttc_fix = ttc  \n"
                        + ",Net_HT=ROUND((`total` - `Remise`), 2)");
                // The statement above sets TTC = total + tva - remise + taxe1..3 + timbre, rounded
                // to cents. MySQL applies single-table SET assignments left to right, so ttc_fix
                // receives the new TTC. Net_HT written here feeds the rabais steps of the next
                // run.
                pstm.executeUpdate();
                // Guarantee withholding, so TTC 1000 with Garantie 5 gives 950. It has to follow
                // the TTC step, which rebuilds TTC from scratch; otherwise the deduction would
                // compound on each run.
                pstm = connection.prepareStatement("UPDATE " + dbName + ".`entete_mvts` \n"
                        + "SET TTC = TTC - (TTC * Garantie / 100), TTC_FIX = TTC_FIX - (TTC_FIX * Garantie / 100)\n"
                        + "WHERE Garantie != 0  ");
                pstm.executeUpdate();
                //////////Calcul HT_stock
                pstm = connection.prepareStatement(" update   " + dbName + ". entete_mvts as entet\n"
                        + "inner join (select code, `Type_mvt` , `Type_bon` , \n"
                        + "ifnull( sum( if (t_tva != '0', ((val_remise_fix*`T_TVA`)/100) ,0)) ,0)   as  total_tva_fix , \n"
                        + "ifnull( sum( if(ref is not null,if (t_tva != '0', ((val_remise*`T_TVA`)/100) ,0),0)) ,0) ,\n"
                        + " total_fix , \n"
                        + " total , \n"
                        + " total_fix-sum(val_remise_fix) as total_remise_fix , \n"
                        + " total-sum(val_remise) as total_remise \n"
                        + "from (select  code ,e.`Type_mvt`  as type_mvt, e.`Type_bon`  as type_bon ,  tmp.valeur as total_fix  ,\n"
                        + "(((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100)  as val_remise_fix , \n"
                        + "tmp.valeur_ref as total  ,\n"
                        + "if( d.ref is not null, (((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) -   (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) ))- ((((d.valeur -(d.ug* d.prix)) - (((d.valeur -(d.ug* d.prix)) * `RABAIS`/100))) - (((d.valeur -(d.ug* d.prix))-((d.valeur -(d.ug* d.prix)) * `RABAIS`/100)) * (e.Montant_Remise / tmp.valeur) )) *e.TX_Remise/100),0)  as val_remise , ref , t_tva \n"
                        + "from \n"
                        + "(SELECT  `Entete_mvts_Code` as code_m , `Type_mvt`,`Type_bon`, sum(`Valeur`) as valeur , sum( if( `Ref` is not null, Valeur,0)) as valeur_ref\n"
                        + "FROM  " + dbName + ".`detail_mvts` \n"
                        + "inner join " + dbName + ".produit as p on p .code  = produit_code group by  `Entete_mvts_Code`, `Type_mvt`,`Type_bon` ) as tmp \n"
                        + "inner join    " + dbName + ".`detail_mvts` as d  on  tmp.`code_m`=  d.Entete_mvts_Code and  d.`Type_mvt`=tmp.`Type_mvt` and d.`Type_bon`=tmp.`Type_bon`\n"
                        + "inner join  " + dbName + ".`entete_mvts` as e on `Entete_mvts_Code`=code  and  d.`Type_mvt`=e.`Type_mvt` and d.`Type_bon`=e.`Type_bon`    \n"
                        + "  ) as tmp2\n"
                        + "group by code , `Type_mvt` , `Type_bon`) as t  \n"
                        + "set    \n"
                        + "  \n\n"
                        + "entet.`TVA_stock`= cast(ifnull(total_tva_fix,0)as DECIMAL(16, " + IntValue + ")), \n"
                        + "entet.`ht_stock`=ifnull(T.total_fix,0) - ifnull(total_remise,0)\n"
                        + " \n"
                        + "where entet.code=T.code and entet.Type_mvt =T.Type_mvt and entet.Type_bon=T.Type_bon   and entet.calculer =0");
                // In the statement above, the per-header sum counts only lines whose produit_code
                // exists in produit. TVA_stock is always rounded by DECIMAL cast, whatever
                // Calcul_TVA says. ht_stock is that sum less the discount computed over lines that
                // have a Ref.
                pstm.executeUpdate();
                return 1;
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
                return -1;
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
                    return -1;
                }
            }
    }

    /**
     * Doubles embedded backticks and wraps the name, so a`b becomes `a``b`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

}
