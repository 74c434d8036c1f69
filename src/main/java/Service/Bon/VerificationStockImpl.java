/*
 * Checks whether saving or changing a stock bon would push a product's stock below zero, or take
 * more from a referenced bon than that bon holds. isNegatifStockAnterieur is the entry point. For
 * each stock-managed line it either checks the quantity against the referenced bon, through
 * isLaQteReferencieEstDisponibleParRapportLaQteInitiale and Is_Stock_Qte_Ini_Qte_Ref, or
 * recomputes stock with getStockGlobal, getStockByDate and getQteMaxDateParRapportDate and tests
 * the total after applying the line's quantity. Every query runs on the connection Connexion_Imp
 * gives for the machine, with values bound in placeholder order by lierParametres. The first
 * failing line stops the scan and its product code goes into the returned IsNegative;
 * isNegativeStockRef is a separate check run the same way.
 */
package Service.Bon;

import Connexion.Connexion_Imp;

import QuaroRo.IsNegative;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import Service.CMP_Imp;

import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides local variables, the only state is the two helpers built in the constructor; the machine
 * and database name are passed on every call.
 */
public class VerificationStockImpl extends UnicastRemoteObject implements IVerificationStock {
    /**
     * Reports caught exceptions through Rapport_Erreur and turns dates into SQL text through
     * format.
     */
    private Format outil;
    /**
     * Gives the JDBC connection for a machine name through getCnx2; every query in this class goes
     * through it.
     */
    private Connexion_Imp stub;

    /**
     * Declares Exception because the UnicastRemoteObject constructor exports the object and can
     * throw RemoteException.
     */
    public VerificationStockImpl() throws Exception {
        outil = new Format();
        stub = new Connexion_Imp();
    }

    /**
     * Identifiers cannot be bound as parameters, so the database name is wrapped in backticks with
     * inner backticks doubled and is read as one identifier when concatenated; ma`db becomes
     * `ma``db`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Binds each value as a string to placeholders 1..n in order; callers must pass exactly as
     * many values as the SQL has question marks, in the same order, or the driver throws.
     */
    private static void lierParametres(PreparedStatement pstm, String... valeurs) throws SQLException {
        for (int k = 0; k < valeurs.length; k++) {
            pstm.setString(k + 1, valeurs[k]);
        }
    }

    @Override
    public IsNegative isNegatifStockAnterieur(String machine, String dbName, Objet_Parametrage parametrage, List<DetailMvtsForRecalculerCmp> listDetailBon, String mode, String maj, String nouveauCodeMagasinCasDeModifierMagasinSeuelemnt) throws Exception {

        // Left as created when nothing fails; each failure sets the flag and the product code
        // together.
        IsNegative isNegative = new IsNegative();
        double stockGlobal,stockByDate;
        // An empty list has nothing to check.
        if (listDetailBon.isEmpty()) {
            return isNegative;
        }
        // When the first line has movement type A or V, every check is skipped, whatever the other
        // lines hold.
        if(listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("A") || listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("V")){
            return isNegative;
        }
        // All checks depend on the stock flag in the settings; when it is off, the result is
        // returned as created.
        if(parametrage.getParametrage().isStock()){
            // Line dates come as dd/MM/yyyy and database dates as yyyy-MM-dd, so there are two
            // parsers; a date that fails to parse throws ParseException out of this method.
            SimpleDateFormat sdfDB  = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf    = new SimpleDateFormat("dd/MM/yyyy");
            stockGlobal = 0;
            System.err.println(maj+" ****listDetailBon  ***** "+listDetailBon.size());
            // Each break below leaves this loop, so only the first failing line, in list order, is
            // reported.
            for(int i=0; i<listDetailBon.size(); i++){

                // Lines whose product does not manage stock are skipped entirely, including the
                // reference check.
                if(listDetailBon.get(i).isGererLeStock()){
                    // A real reference type (anything other than empty, A, V or the three
                    // placeholder codes) means the line draws on an earlier bon, so only the
                    // referenced-quantity check runs and no stock total is computed.
                    if(!listDetailBon.get(i).getTypeMvtRef().equalsIgnoreCase("") &&
                            !listDetailBon.get(i).getTypeMvtRef().equalsIgnoreCase("A") &&
                            !listDetailBon.get(i).getTypeMvtRef().equalsIgnoreCase("V") &&
                            !listDetailBon.get(i).getTypeMvtRef().equalsIgnoreCase("XX/XX") &&
                            !listDetailBon.get(i).getTypeMvtRef().equalsIgnoreCase("AA/BC") &&
                            !listDetailBon.get(i).getTypeMvtRef().equalsIgnoreCase("AA/RC")){


                        // For invoice references ending in /F, the referenced movement type is
                        // overridden: E for an entry when Fact_Non_Destock_S is Oui, S for an exit
                        // when Fact_Non_Destock is Oui, otherwise the line's own type. Example:
                        // first line S, ref 12/F, Fact_Non_Destock Oui, so S is passed.
                        if(!isLaQteReferencieEstDisponibleParRapportLaQteInitiale(machine, dbName,
                                listDetailBon.get(0).getMagasinCode(), listDetailBon.get(0).getDate(),
                                listDetailBon.get(0).getEnteteMvtCode(), listDetailBon.get(0).getTypeMvt(), listDetailBon.get(0).getTypeBon(),
                                listDetailBon.get(i).getRef(),
                                (listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("E"))
                                        && (listDetailBon.get(i).getRef().endsWith("/F"))
                                        && (parametrage.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui")) ? "E" :
                                        (listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("S"))
                                                && (listDetailBon.get(i).getRef().endsWith("/F"))
                                                && (parametrage.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui")) ? "S" : listDetailBon.get(i).getTypeMvtRef(),
                                listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot(),
                                listDetailBon.get(i).getQuantite())){
                            isNegative.setIsNegative(true);
                            isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                            break;
                        }
                    }else{

                        // En modification, une sortie insérée (hors FA/BA/RC) est contrôlée comme en création
                        if(!maj.equalsIgnoreCase("C") && !(maj.equalsIgnoreCase("M") && listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("S") && mode.equalsIgnoreCase("INSERT")
                                && (!listDetailBon.get(i).getTypeBon().equalsIgnoreCase("FA") && !listDetailBon.get(i).getTypeBon().equalsIgnoreCase("BA")
                                            && !listDetailBon.get(i).getTypeBon().equalsIgnoreCase("RC")))){
                            // maj C, and maj M exits inserted on a bon type other than FA, BA or
                            // RC, go to the else branch. Every other case lands here, and only maj
                            // M is tested, so any other maj value gets no stock check in this
                            // branch.
                            if(maj.equalsIgnoreCase("M")){
                                // Under M only entries, and exit deletions on FA, BA or RC bons,
                                // are checked; any other exit reaching here goes straight to the
                                // reference check.
                                if(listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("E")
                                        || (listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("S") && mode.equalsIgnoreCase("DELETE")
                                            && (listDetailBon.get(i).getTypeBon().equalsIgnoreCase("FA") || listDetailBon.get(i).getTypeBon().equalsIgnoreCase("BA")
                                                || listDetailBon.get(i).getTypeBon().equalsIgnoreCase("RC")) )
                                ){
                                    // The total leaves out this bon's own transfer rows, so the
                                    // line's effect is applied again by hand below.
                                    stockGlobal = getStockGlobal(machine, dbName, parametrage, listDetailBon.get(i).getMagasinCode(), listDetailBon.get(i).getEnteteMvtCode(),
                                            listDetailBon.get(i).getTypeMvt(), listDetailBon.get(i).getTypeBon(), listDetailBon.get(i).getProduitCode(),
                                            listDetailBon.get(i).getLot());
                                    if (listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("E")) {
                                        // For an entry, INSERT adds the quantity; DELETE adds 0 in
                                        // either store case, because both arms of the inner choice
                                        // are 0.
                                        stockGlobal = stockGlobal + (mode.equalsIgnoreCase("DELETE") ? (listDetailBon.get(i).getMagasinCode().equalsIgnoreCase(nouveauCodeMagasinCasDeModifierMagasinSeuelemnt) ? 0 : 0) : listDetailBon.get(i).getQuantite());
                                    } else {
                                        // For an exit, INSERT subtracts the quantity; DELETE
                                        // subtracts it only when the line's store equals the new
                                        // store code. Example: stock 5, INSERT of 8 gives -3 and
                                        // flags the product.
                                        stockGlobal = stockGlobal - (mode.equalsIgnoreCase("DELETE") ? (listDetailBon.get(i).getMagasinCode().equalsIgnoreCase(nouveauCodeMagasinCasDeModifierMagasinSeuelemnt) ? listDetailBon.get(i).getQuantite() : 0) : listDetailBon.get(i).getQuantite());
                                    }

                                    if(stockGlobal < 0){
                                        isNegative.setIsNegative(true);
                                        isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                        break;
                                    }
                                    // Only entries can get here with INSERT, since the exits
                                    // admitted above are deletions.
                                    if(mode.equalsIgnoreCase("INSERT")){
                                        // Stock up to the bon date, from the first line's header
                                        // and this line's product and lot, again leaving out this
                                        // bon's rows.
                                        stockByDate = getStockByDate(machine, dbName, parametrage, listDetailBon.get(0).getMagasinCode(), listDetailBon.get(0).getEnteteMvtCode(),
                                                listDetailBon.get(0).getTypeMvt(), listDetailBon.get(0).getTypeBon(), listDetailBon.get(0).getDate(), listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot());

                                        // Latest transfer date on or before the line's date for
                                        // the same store, product and lot, as yyyy-MM-dd text, or
                                        // the early sentinel when there is none.
                                        String maxDateParRapportDate = getQteMaxDateParRapportDate(machine, dbName, listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getMagasinCode(), listDetailBon.get(i).getDate(), listDetailBon.get(i).getLot(), listDetailBon.get(i).getEnteteMvtCode(), listDetailBon.get(i).getTypeMvt(), listDetailBon.get(i).getTypeBon());
                                        // && binds tighter than ||, so zero dated stock triggers
                                        // the tests only for an exit, while negative stock
                                        // triggers them for any line.
                                        if (stockByDate < 0 || listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("S") && stockByDate == 0) {
                                            // The query keeps only dates up to the line's date, so
                                            // this is true unless the latest counted movement is
                                            // on the line's own day; the sentinel always gives
                                            // true and flags at once.
                                            if (sdf.parse(listDetailBon.get(i).getDate()).after(sdfDB.parse(maxDateParRapportDate))) {
                                                isNegative.setIsNegative(true);
                                                isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                                break;
                                            }else{
                                                // With a movement on the same day, the quantity
                                                // decides: an entry is flagged if stock plus
                                                // quantity stays below zero, for example -5 + 3 =
                                                // -2.
                                                if(listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("E") && (stockByDate + listDetailBon.get(i).getQuantite()) < 0){
                                                    isNegative.setIsNegative(true);
                                                    isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                                    break;
                                                }
                                                // Any other movement type subtracts instead; for
                                                // example 0 - 2 = -2 is flagged.
                                                if(!listDetailBon.get(i).getTypeMvt().equalsIgnoreCase("E") && (stockByDate - listDetailBon.get(i).getQuantite()) < 0){
                                                    isNegative.setIsNegative(true);
                                                    isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                                    break;
                                                }

                                            }
                                        }
                                    }
                                }
                            }

                        }else{
                                System.out.println("++++++ === "+listDetailBon.get(0).getTypeMvt()+ " listDetailBon.get(0).getEnteteMvtCode()"+listDetailBon.get(0).getEnteteMvtCode());
                                // Creation-style check keyed on the first line: an exit must leave
                                // both dated stock and global stock at zero or above. Example:
                                // dated stock 4, quantity 6 gives -2 and flags before the global
                                // query runs.
                                if(listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("S")){
                                    stockByDate = getStockByDate(machine, dbName, parametrage, listDetailBon.get(0).getMagasinCode(), listDetailBon.get(0).getEnteteMvtCode(),
                                            listDetailBon.get(0).getTypeMvt(), listDetailBon.get(0).getTypeBon(), listDetailBon.get(0).getDate(), listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot());
                                    System.err.println("**** TEST ***** "+stockByDate+"\t"+listDetailBon.get(i).getQuantite());
                                    if((stockByDate - listDetailBon.get(i).getQuantite()) < 0) {
                                        isNegative.setIsNegative(true);
                                        isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                        break;
                                    }
                                    stockGlobal = getStockGlobal(machine, dbName, parametrage, listDetailBon.get(0).getMagasinCode(),
                                            listDetailBon.get(0).getEnteteMvtCode(), listDetailBon.get(0).getTypeMvt(), listDetailBon.get(0).getTypeBon(),
                                            listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot());
                                    // Global stock covers every date, so an exit that fits at its
                                    // own date can still fail here when movements dated later
                                    // bring the total lower.
                                    stockGlobal = stockGlobal - listDetailBon.get(i).getQuantite();
                                    if(stockGlobal < 0){
                                        isNegative.setIsNegative(true);
                                        isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                        break;
                                    }
                                }else if(listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("E")
                                        && (listDetailBon.get(0).getTypeBon().equalsIgnoreCase("FA") || listDetailBon.get(0).getTypeBon().equalsIgnoreCase("BA")
                                        || listDetailBon.get(0).getTypeBon().equalsIgnoreCase("RC")) ){
                                    // An entry on an FA, BA or RC bon is tested only against dated
                                    // stock; adding the quantity goes below zero only when the
                                    // quantity, or the dated stock, is negative.
                                    stockByDate = getStockByDate(machine, dbName, parametrage, listDetailBon.get(0).getMagasinCode(), listDetailBon.get(0).getEnteteMvtCode(),
                                            listDetailBon.get(0).getTypeMvt(), listDetailBon.get(0).getTypeBon(), listDetailBon.get(0).getDate(), listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot());
                                    if((stockByDate + listDetailBon.get(i).getQuantite()) < 0) {
                                        isNegative.setIsNegative(true);
                                        isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                                        break;
                                    }
                                }

                        }
                        // Lines without a real reference type also go through this; for an empty
                        // or placeholder reference, or one ending in /BSN, it returns true without
                        // querying.
                        if(!isLaQteReferencieEstDisponibleParRapportLaQteInitiale(machine, dbName,
                                listDetailBon.get(0).getMagasinCode(), listDetailBon.get(0).getDate(),
                                listDetailBon.get(0).getEnteteMvtCode(), listDetailBon.get(0).getTypeMvt(), listDetailBon.get(0).getTypeBon(),
                                listDetailBon.get(i).getRef(),
                                (listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("E"))
                                        && (listDetailBon.get(i).getRef().endsWith("/F"))
                                        && (parametrage.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui")) ? "E" :
                                        (listDetailBon.get(0).getTypeMvt().equalsIgnoreCase("S"))
                                                && (listDetailBon.get(i).getRef().endsWith("/F"))
                                                && (parametrage.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui")) ? "S" : listDetailBon.get(i).getTypeMvtRef(),
                                listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot(),
                                listDetailBon.get(i).getQuantite())){
                            isNegative.setIsNegative(true);
                            isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                            break;
                        }
                    }
                }
            }

        }



        return isNegative;
    }




    //***************************************************************************************************************************
    /************************************* Les fonctions details de stock ********************************************************/
    //***************************************************************************************************************************


    public double getStockGlobal(String machine, String dbName, Objet_Parametrage para, String magasinCode, String codeBon, String typeMvt, String typeBon, String produitCode, String lot) throws Exception {
        // Stock of one product lot in one store over all dates. It is direct entries minus direct
        // exits, plus transfers received, minus transfers sent, plus opening inventory, minus
        // reservations for the product and lot, which are not filtered by store. Transfer rows of
        // the bon given by codeBon, typeMvt and typeBon are left out; a failure is reported and
        // rethrown.
        PreparedStatement pstm = null;
        ResultSet rs = null;
        String sql;
        double stock = 0;
        // Decimal places come from the sales settings for S or V movements and from the purchase
        // settings otherwise; the value is concatenated into the SQL, not bound.
        int nbreDecimal = 2;
        try {

            if(typeMvt.equals("S") || typeMvt.equals("V")) {
                nbreDecimal = para.getParametrage().getNbreDecimalVente();
            }else{
                nbreDecimal = para.getParametrage().getNbreDecimalAchat();
            }

            dbName = quoteIdentifier(dbName);
            // Each transfer sub-select yields no row when nothing matches, but the inventory
            // branch always yields one through ifnull. Example: entries 10, exits 3, received 5,
            // sent 2, inventory 4, reserved 6 gives 7 + 5 - 2 + 4 - 6 = 8.
            sql = "SELECT ROUND(SUM(tmp.qte), "+nbreDecimal+") AS qte FROM\n" +
                    "(SELECT \n" +
                    "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n" +
                    "FROM "+dbName+".`trensfert` \n" +
                    "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                    "AND Produit_Code = ?  and  `Lot`=?\n" +
                    "\n" +
                    "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n" +
                    "\n" +
                    "UNION All\n" +
                    "\n" +
                    "\n" +
                    "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                    "FROM "+dbName+".`trensfert` \n" +
                    "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                    "AND Produit_Code = ?  and  `Lot`=?\n" +
                    "\n" +
                    "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n" +
                    "\n" +
                    "union all \n" +
                    "\n" +
                    "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                    "FROM "+dbName+".`trensfert` \n" +
                    "WHERE Magasin_source =?\n" +
                    "AND Produit_Code = ?  and  `Lot`=?\n" +
                    "\n" +
                    "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n" +
                    "\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "SELECT ifnull(Sum(qte),0) as qte \n" +
                    "FROM "+dbName+".`inventaire_debut` \n" +
                    "WHERE Magasin_Code=? \n" +
                    "and `Produit_Code`=? AND lot = ? \n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "SELECT -ifnull(sum(`qte`),0) as qte \n" +
                    "FROM "+dbName+".`reservation` \n" +
                    "WHERE `code_produit`=? AND lot = ? \n" +
                    "\n" +
                    ") AS tmp";

            System.out.println(" "+sql);
            pstm = stub.getCnx2(machine).prepareStatement(sql);
            // 23 values: the six-value group for each of the three transfer branches, then store,
            // product and lot for inventory, then product and lot for reservations.
            lierParametres(pstm,
                    magasinCode, produitCode, lot, codeBon, typeMvt, typeBon,
                    magasinCode, produitCode, lot, codeBon, typeMvt, typeBon,
                    magasinCode, produitCode, lot, codeBon, typeMvt, typeBon,
                    magasinCode, produitCode, lot,
                    produitCode, lot);
            rs = pstm.executeQuery();
            // A NULL total is read as 0 by getDouble.
            if (rs.next()) {
                stock = rs.getDouble("qte");
            }

        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            throw e;
        } finally {
            // A close failure is only reported, so the computed stock is still returned.
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return stock;
    }


    /**
     * Same total as getStockGlobal, but only transfer rows dated up to the given date count; the
     * date goes in through Format.format, not binding. Inventory and reservations have no date
     * limit. Unlike getStockGlobal, a failure is reported and gives 0 instead of throwing.
     */
    public double getStockByDate(String machine, String dbName, Objet_Parametrage para, String magasinCode, String codeBon, String typeMvt, String typeBon, String date, String produitCode, String lot) throws Exception {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        String sql;
        double stock = 0;
        int nbreDecimal = 2;
        try {

            if(typeMvt.equals("S") || typeMvt.equals("V")) {
                nbreDecimal = para.getParametrage().getNbreDecimalVente();
            }else{
                nbreDecimal = para.getParametrage().getNbreDecimalAchat();
            }

            System.out.println("****"+lot+"****"+this.outil);

            // Un lot "#" ne filtre pas sur le lot
            boolean filtreLot = !lot.equalsIgnoreCase("#");
            // With lot #, both the lot placeholder and the lot grouping are dropped, so all lots
            // of the product are summed.
            String conditionLot = filtreLot ? " and  `Lot`=? " : "";
            String groupeLot = filtreLot ? ", lot" : "";
            dbName = quoteIdentifier(dbName);
            sql = "SELECT ROUND(SUM(tmp.qte), "+nbreDecimal+") AS qte FROM\n" +
                    "(SELECT \n" +
                    "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n" +
                    "FROM "+dbName+".`trensfert` \n" +
                    "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                    "AND Produit_Code = ? "+conditionLot+" \n" +
                    "and date <= "+this.outil.format(date)+" AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code"+groupeLot+"\n" +
                    "\n" +
                    "UNION All\n" +
                    "\n" +
                    "\n" +
                    "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                    "FROM "+dbName+".`trensfert` \n" +
                    "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                    "AND Produit_Code = ?  "+conditionLot+"\n" +
                    "and date <= "+this.outil.format(date)+" AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code"+groupeLot+"\n" +
                    "\n" +
                    "union all \n" +
                    "\n" +
                    "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                    "FROM "+dbName+".`trensfert` \n" +
                    "WHERE Magasin_source =?\n" +
                    "AND Produit_Code = ?  "+conditionLot+"\n" +
                    "and date <= "+this.outil.format(date)+" AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code"+groupeLot+"\n" +
                    "\n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "SELECT ifnull(Sum(qte),0) as qte \n" +
                    "FROM "+dbName+".`inventaire_debut` \n" +
                    "WHERE Magasin_Code=? \n" +
                    "and `Produit_Code`=? "+conditionLot+" \n" +
                    "\n" +
                    "UNION ALL\n" +
                    "\n" +
                    "SELECT -ifnull(sum(`qte`),0) as qte \n" +
                    "FROM "+dbName+".`reservation` \n" +
                    "WHERE `code_produit`=? "+conditionLot+" \n" +
                    "\n" +
                    ") AS tmp";

            // Values follow the placeholders that the lot choice left in the SQL: 23 with a lot,
            // and 18 with # (five per transfer branch, two for inventory, one for reservations).
            List<String> valeurs = new ArrayList<>();
            for (int k = 0; k < 3; k++) {
                valeurs.add(magasinCode);
                valeurs.add(produitCode);
                if (filtreLot) {
                    valeurs.add(lot);
                }
                valeurs.add(codeBon);
                valeurs.add(typeMvt);
                valeurs.add(typeBon);
            }
            valeurs.add(magasinCode);
            valeurs.add(produitCode);
            if (filtreLot) {
                valeurs.add(lot);
            }
            valeurs.add(produitCode);
            if (filtreLot) {
                valeurs.add(lot);
            }

            pstm = stub.getCnx2(machine).prepareStatement(sql);
            lierParametres(pstm, valeurs.toArray(new String[0]));
            System.out.println("\n\n\n"+pstm.toString()+"\n\n\n");

            rs = pstm.executeQuery();
            if (rs.next()) {
                stock = rs.getDouble("qte");
            }

        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            // A failed query gives 0, so callers test their quantity against zero stock.
            stock = 0;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return stock;
    }


    /**
     * Returns true when qte would overdraw the referenced bon: its quantity for the product and
     * lot, minus what other bons already take from it, minus qte, is below zero. Example: 10
     * referenced, 6 taken, qte 5 gives -1, so true. Any error also returns true.
     */
    boolean Is_Stock_Qte_Ini_Qte_Ref(String machine, String db_name, String code_mag, String date, String code,
                                    String type_mvt, String type_bon, String ref, String type_mvt_ref, String code_prod, String lot, double qte) throws Exception {
        String sql;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        double qte_ini = 0, qte_ref = 0;

        try {
            db_name = quoteIdentifier(db_name);
            sql = "SELECT ifnull(SUM(`Quantite`), 0) AS qte FROM "+db_name+".`detail_mvts` as d \n" +
                    "INNER JOIN "+db_name+".`entete_mvts` AS e \n" +
                    "ON e.`Code` = d.`Entete_mvts_Code` AND e.`Type_mvt` = d.type_mvt AND e.`Type_bon` = d.type_bon \n" +
                    "WHERE `Produit_Code` = ? AND lot = ? AND `Entete_mvts_Code` = ? AND d.type_mvt = ? AND d.type_bon = ? AND Magasin_Code = ? AND d.date <= " + this.outil.format(date) + " ";

            pstm = stub.getCnx2(machine).prepareStatement(sql);
            // ref must be code/bontype: 125/BL binds bon code 125 and bon type BL. A ref without a
            // slash makes index 1 throw, and the catch turns that into true.
            lierParametres(pstm, code_prod, lot, ref.split("\\/")[0], type_mvt_ref, ref.split("\\/")[1], code_mag);
            rs = pstm.executeQuery();

            if (rs.next()) {
                qte_ini = rs.getDouble("qte");
            }
            // Closed here because the variables are reused for the second query; finally closes
            // only the second pair.
            rs.close();
            pstm.close();

            // Quantity already taken from the same ref by lines of movement type type_mvt in this
            // store up to the date, leaving out the current bon.
            sql = "SELECT ifnull(SUM(`Quantite`), 0) AS qte_ref FROM "+db_name+".`detail_mvts` as d\n" +
                    "INNER JOIN "+db_name+".`entete_mvts` AS e\n" +
                    "ON e.`Code` = d.`Entete_mvts_Code` AND e.`Type_mvt` = d.type_mvt AND e.`Type_bon` = d.type_bon \n" +
                    "WHERE `Produit_Code` = ? AND lot = ? AND ref = ? AND d.type_mvt = ? AND Magasin_Code = ? AND d.date <= " + this.outil.format(date) + " AND !(Entete_mvts_Code = ? AND d.type_mvt = ? AND d.type_bon = ?) ";
            pstm = stub.getCnx2(machine).prepareStatement(sql);
            lierParametres(pstm, code_prod, lot, ref, type_mvt, code_mag, code, type_mvt, type_bon);
            rs = pstm.executeQuery();
            if (rs.next()) {
                qte_ref = rs.getDouble("qte_ref");
            }
            // A remainder of exactly zero is accepted; only a negative one counts as overdrawn.
            if ((qte_ini - qte_ref - qte) < 0) {
                return true;
            }
        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            return true;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Latest date on or before date among this store's transfer rows for the product and lot,
     * leaving out the current bon; it uses the three transfer branches of the stock queries. The
     * early sentinel date is returned when nothing matches and on error.
     */
    String getQteMaxDateParRapportDate(String machine, String db_name, String code, String code_mag, String date, String lot, String id, String type_m, String type_b) throws Exception {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        String sql;

        try {

            db_name = quoteIdentifier(db_name);
            sql = "SELECT IFNULL(MAX(date), '1200-01-01') As date FROM\n" +
                    "(SELECT IFNULL(MAX(date), '1200-01-01') AS date  \n" +
                    "FROM "+db_name+".`trensfert` \n" +
                    "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                    "AND Produit_Code = ?  and  `Lot`=?\n" +
                    "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= "+this.outil.format(date)+" \n" +
                    "GROUP BY produit_code, lot\n" +
                    "\n" +
                    "UNION All\n" +
                    "\n" +
                    "SELECT IFNULL(MAX(date), '1200-01-01') AS date \n" +
                    "FROM "+db_name+".`trensfert` \n" +
                    "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                    "AND Produit_Code = ?  and  `Lot`=?\n" +
                    "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= "+this.outil.format(date)+" \n" +
                    "GROUP BY produit_code, lot\n" +
                    "\n" +
                    "union all \n" +
                    "\n" +
                    "SELECT IFNULL(MAX(date), '1200-01-01') AS date \n" +
                    "FROM "+db_name+".`trensfert` \n" +
                    "WHERE Magasin_source =?\n" +
                    "AND Produit_Code = ?  and  `Lot`=?\n" +
                    "\n" +
                    "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= "+this.outil.format(date)+" \n" +
                    "GROUP BY produit_code, lot\n" +
                    ") AS tmp";

            pstm = stub.getCnx2(machine).prepareStatement(sql);
            // 18 values, six per branch: store, product, lot, bon code, movement type, bon type.
            lierParametres(pstm,
                    code_mag, code, lot, id, type_m, type_b,
                    code_mag, code, lot, id, type_m, type_b,
                    code_mag, code, lot, id, type_m, type_b);
            rs = pstm.executeQuery();
            if (rs.next()) {
                // Returned as the database renders it; the caller parses it as yyyy-MM-dd.
                return rs.getString("date");
            }


        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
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
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return "1200-01-01";
    }

    /**
     * True means the line may take qte from its reference. Empty, XX/XX, AA/BC, AA/RC and
     * references ending in /BSN are not checked and count as available. Others go to
     * Is_Stock_Qte_Ini_Qte_Ref, where true means overdrawn, hence the negation.
     */
    boolean isLaQteReferencieEstDisponibleParRapportLaQteInitiale(String machine, String dbName, String magasinCode, String date, String codeBon, String typeMvt,
                                                                  String typeBon, String reference, String typeMvtRef, String produitCode, String lot, double qte){
        if(!reference.equalsIgnoreCase("") && !reference.equalsIgnoreCase("XX/XX") && !reference.equalsIgnoreCase("AA/BC") && !reference.equalsIgnoreCase("AA/RC") && !reference.endsWith("/BSN")){
            try {
                return !Is_Stock_Qte_Ini_Qte_Ref(machine, dbName, magasinCode, date, codeBon, typeMvt, typeBon, reference, typeMvtRef, produitCode, lot, qte);
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
                // An exception escaping the delegate counts as available, while errors caught
                // inside the delegate count as overdrawn.
                return true;
            }
        }
        return true;
    }

    /**
     * Looks for any detail line whose ref is the first line's bon code and type, for example
     * 125/BL, with type_mvt_ref equal to its movement type. Only when none exists are the bon's
     * lines compared with CMP_Imp.Get_Qte_Where_It_Ref; otherwise the result is returned as
     * created.
     */
    IsNegative isNegativeStockRef(String machine, String dbName, String mode, List<DetailMvtsForRecalculerCmp> listDetailBon){
        IsNegative isNegative = new IsNegative();
        PreparedStatement pstm = null;
        ResultSet rs = null;
        String sql;
        try {
            if (!listDetailBon.isEmpty()) {
                sql = "SELECT produit_code FROM "+dbName+".detail_mvts WHERE ref = ? AND type_mvt_ref = ? LIMIT 1; ";

                pstm = this.stub.getCnx2(machine).prepareStatement(sql);
                pstm.setString(1, listDetailBon.get(0).getEnteteMvtCode() + "/" + listDetailBon.get(0).getTypeBon());
                pstm.setString(2, listDetailBon.get(0).getTypeMvt());
                System.out.println("\n\n\n"+pstm.toString());
                rs = pstm.executeQuery();
                if (!rs.next()) {
                    System.out.println("Service.Bon.VerificationStockImpl.isNegativeStockRef()"+isNegative.isIsNegative());
                    CMP_Imp cmpImpl = new CMP_Imp();
                    System.out.println("Service.Bon.VerificationStockImpl.isNegativeStockRef()"+listDetailBon.size());

                    for (int i = 0; i < listDetailBon.size(); i++) {
                        // Only lines without a reference are compared. The quantity is 0 for
                        // DELETE, the absolute value on BA, FA, RC and RS bons, and the raw
                        // quantity otherwise. It is flagged when below what Get_Qte_Where_It_Ref
                        // returns for its bon, product and lot. Example: FA quantity -4 gives 4,
                        // and a returned 6 flags it.
                        if (listDetailBon.get(i).getRef().trim().equalsIgnoreCase("")
                                && ((mode.equalsIgnoreCase("DELETE") ? 0 :
                                listDetailBon.get(i).getTypeBon().equals("BA")
                                        || listDetailBon.get(i).getTypeBon().equals("FA")
                                        || listDetailBon.get(i).getTypeBon().equals("RC")
                                        || listDetailBon.get(i).getTypeBon().equals("RS") ? Math.abs(listDetailBon.get(i).getQuantite()) : listDetailBon.get(i).getQuantite())) < cmpImpl.Get_Qte_Where_It_Ref(machine, dbName, listDetailBon.get(i).getEnteteMvtCode(), listDetailBon.get(i).getTypeMvt(), listDetailBon.get(i).getTypeBon(), listDetailBon.get(i).getProduitCode(), listDetailBon.get(i).getLot())) {
                            System.err.println(" je suis la is negative ");
                            isNegative.setIsNegative(true);
                            isNegative.setCode_Produit(listDetailBon.get(i).getProduitCode());
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            this.outil.Rapport_Erreur(e);
            e.printStackTrace();
            // Any error flags the result without setting a product code.
            isNegative.setIsNegative(true);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                this.outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
        }
        return isNegative;
    }
}
