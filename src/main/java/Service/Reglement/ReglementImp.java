/*
 * Stores and reads customer and supplier payments for a server reached over RMI. Each payment has
 * a header row in reglementglobale and one line per paid document in reglement_bon, on the
 * connection that Connexion_Imp gives for a machine, inside the schema named by nameBase.
 * saveReglementGlobale picks insert or update by id, writes the header first and then its lines,
 * because the lines carry the header id. deleteReglement removes the lines before the header, and
 * reglementAutomatique spreads header balances over the unpaid documents that
 * getListFactureNonRegler's query computes. All methods except insertReglement and updateReglement
 * catch their own exceptions, report them through Format.Rapport_Erreur and return null or false.
 */
package Service.Reglement;

import Connexion.Connexion_Imp;

import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Reglement;
import QuaroRo.ReglementGlobale;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extending UnicastRemoteObject exports each instance for remote calls as it is built. Every
 * method is synchronized, so calls on one instance run one at a time over the connections they
 * share through stub.
 */
public class ReglementImp extends UnicastRemoteObject implements IReglement
{
  /**
   * Every method gets its connection from here through getCnx2(machine). The methods close only
   * their statements and result sets, never the connection.
   */
  Connexion_Imp stub = new Connexion_Imp();
  /**
   * Converts dates between display and database form, encodes or decodes text fields, maps
   * document types and reports errors for every method.
   */
  Format outil = new Format();
  /**
   * The body is empty because all setup happens in the UnicastRemoteObject constructor, which can
   * throw RemoteException.
   */
  public ReglementImp()
    throws RemoteException
  {
  }
  /**
   * Turns a database name into a quoted identifier that the SQL strings place in front of
   * ".`table`".
   */
  private String schema(String nameBase)
  {
    // Doubling each backtick keeps a name from closing the quote early, so "a`b" becomes "`a``b`".
    // An empty name gives an empty string rather than a pair of empty quotes.
    return nameBase.isEmpty() ? "" : "`" + nameBase.replace("`", "``") + "`";
  }
  /**
   * Returns every header for one client or supplier code and movement type. The list is empty when
   * nothing matches and null when an error occurs, so callers must treat those two cases apart.
   */
  @Override
  public synchronized List<ReglementGlobale> getListReglementByClient(String machine,String nameBase,String code,String typeMvt) throws RemoteException
  {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    List<ReglementGlobale> reglementGlobales = new ArrayList<>();
    try {
      // Only the schema is joined into the text. The code and the movement type are bound as
      // parameters.
      String sql = " SELECT `id`, typeBon,  `date`, `dateEcheance`, `codePiece`,  `BanqueClient`, `codeBanqueOuCaisse`, `modeReglement`, `montantCheque`, `reste`  FROM "+schema(nameBase)+".`reglementglobale`   WHERE codeFc = ?  and  typeMvt = ?  ";
      pstm = stub.getCnx2(machine).prepareStatement(sql);
      pstm.setString(1, code);
      pstm.setString(2, typeMvt);
      rs = pstm.executeQuery();
      ReglementGlobale reglementGlobale = null;
      while (rs.next()) {
        reglementGlobale = new ReglementGlobale();
        reglementGlobale.setId(rs.getInt("id"));
        // codeFc and typeMvt are not selected, so they are copied from the arguments that filtered
        // the rows.
        reglementGlobale.setCodeFc(code);
        reglementGlobale.setTypeMvt(typeMvt);
        reglementGlobale.setTypeBon(rs.getString("typeBon"));
        // Dates come back through format_bd. codePiece and BanqueClient are decoded with
        // getChaineWithCharSpecial, while insert and update store them through
        // getChaineWithoutCharSpecial.
        reglementGlobale.setDate(outil.format_bd(rs.getString("date")));
        reglementGlobale.setDateEcheance(outil.format_bd(rs.getString("dateEcheance")));
        reglementGlobale.setCodePiece(outil.getChaineWithCharSpecial(rs.getString("codePiece")));
        reglementGlobale.setBanqueClient(outil.getChaineWithCharSpecial(rs.getString("BanqueClient")));
        reglementGlobale.setCodeBanqueOuCaisse(rs.getString("codeBanqueOuCaisse"));
        reglementGlobale.setModeReglement(rs.getString("modeReglement"));
        reglementGlobale.setMontantCheque(rs.getDouble("montantCheque"));
        reglementGlobale.setReste(rs.getDouble("reste"));
        reglementGlobales.add(reglementGlobale);
      }
      return reglementGlobales;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return null;
    }
    finally {
      // Failures while closing are only reported, so they never replace the list already returned.
      try {
	if (rs != null) {
	  rs.close();
	}
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  /**
   * Adds one header row and returns the same object with its generated id set. It returns null on
   * any failure, and it writes no lines.
   */
  @Override
  public synchronized ReglementGlobale insertReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException
  {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    try {
      String sql = " INSERT INTO "+schema(nameBase)+".`reglementglobale` (  codeFc ,  typeMvt , typeBon ,`date`, `dateEcheance`, `codePiece`,  `BanqueClient`, `codeBanqueOuCaisse`, `modeReglement`, `montantCheque`, `reste` ) VALUES    (  ?, ?, ?,  ?, ?, ?, ?, ?, ? ,? , ?  )   ";
      // RETURN_GENERATED_KEYS is needed for getGeneratedKeys below.
      // When no key comes back, the id stays as it was passed.
      pstm = stub.getCnx2(machine).prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      // The index i must follow the order of the eleven columns in the INSERT, from codeFc to
      // reste. Adding a column means adding a placeholder and a setter at the same position.
      int i = 1;
      pstm.setString(i, reglementGlobale.getCodeFc());
      i++;
      pstm.setString(i, reglementGlobale.getTypeMvt());
      i++;
      pstm.setString(i, reglementGlobale.getTypeBon());
      i++;
      // Any single quotes in outil.format's output are stripped, because a bound parameter needs
      // no SQL quoting. The update and line inserts treat dates the same way.
      pstm.setString(i, outil.format(reglementGlobale.getDate()).replaceAll("'", ""));
      i++;
      pstm.setString(i, outil.format(reglementGlobale.getDateEcheance()).replaceAll("'", ""));
      i++;
      pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getCodePiece()));
      i++;
      pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getBanqueClient()));
      i++;
      pstm.setString(i, reglementGlobale.getCodeBanqueOuCaisse());
      i++;
      pstm.setString(i, reglementGlobale.getModeReglement());
      i++;
      pstm.setDouble(i, reglementGlobale.getMontantCheque());
      i++;
      pstm.setDouble(i, reglementGlobale.getReste());
      i++;
      
      pstm.executeUpdate();
      
      rs = pstm.getGeneratedKeys();
      
      // Only the first generated key is read. The INSERT adds one row, so it yields at most one
      // key.
      if (rs.next()) {
	reglementGlobale.setId(rs.getInt(1));
      }
      return reglementGlobale;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return null;
    } finally {
      try {
	if (rs != null) {
	  rs.close();
	}
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  /**
   * Rewrites only date, due date, codePiece, BanqueClient, bank or cash code and payment mode.
   * codeFc, typeMvt, typeBon, montantCheque and reste stay as stored. The object comes back
   * unchanged even when no row has that id, and null comes back only on an exception.
   */
  @Override
  public synchronized ReglementGlobale updateReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException
  {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    try {
      
      String sql = " update "+schema(nameBase)+".`reglementglobale` set   `date` = ?  , `dateEcheance` = ? , `codePiece` = ? ,  `BanqueClient` =? , `codeBanqueOuCaisse` = ? , `modeReglement` = ?    where id  = ?   ";
      pstm = stub.getCnx2(machine).prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      int i = 1;
      pstm.setString(i, outil.format(reglementGlobale.getDate()).replaceAll("'", ""));
      i++;
      pstm.setString(i, outil.format(reglementGlobale.getDateEcheance()).replaceAll("'", ""));
      i++;
      pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getCodePiece()));
      i++;
      pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getBanqueClient()));
      i++;
      pstm.setString(i, reglementGlobale.getCodeBanqueOuCaisse());
      i++;
      pstm.setString(i, reglementGlobale.getModeReglement());
      i++;
      // The id is the only key in the WHERE clause. An id of 0 would match no existing row, which
      // is why saveReglementGlobale sends id 0 to insert instead.
      pstm.setLong(i, reglementGlobale.getId());
      i++;
      pstm.executeUpdate();
      
      return reglementGlobale;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return null;
    } finally {
      try {
	if (rs != null) {
	  rs.close();
	}
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  
  /**
   * Lists the lines linked to a header. It reads only reglementGlobale.getId(), so a bare object
   * carrying just an id is enough.
   */
  @Override
  public synchronized List<Reglement> getReglementBonsByReglementGlobale(String  machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    List<Reglement> reglements = new ArrayList<>();
    try {
      String sql = " SELECT `Id_Reg`, `Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`, `date`, `Heure`, `monnaie`, `code_piece`, `Banque_Client`, `Date_Echeance_Cheque`, `montant_avance`, `Reglement_plus`, `idReglementGlobale`   FROM "+schema(nameBase)+".`reglement_bon` WHERE `idReglementGlobale` = ?   ";
      pstm = stub.getCnx2(machine).prepareStatement(sql);
      pstm.setLong(1, reglementGlobale.getId());
      rs = pstm.executeQuery();
      Reglement reglement = null;
      while (rs.next()) {
	reglement = new Reglement();
	
	reglement.setCode_facture(rs.getString("Entete_mvts_Code"));
	reglement.setMontant_reg(rs.getDouble("Montant_Reg"));
	// Id_Reg is kept as a string. updateReglement binds it back the same way to find the row.
	reglement.setId_reg(rs.getString("Id_Reg"));
	reglement.setCode_piece(outil.getChaineWithCharSpecial(rs.getString("code_piece")));
	reglement.setMod_reg(rs.getString("Mode_Reg"));
	reglement.setId_Bnk(rs.getString("Banques_Id_Banque"));
	reglement.setMoney(rs.getDouble("monnaie"));
	reglement.setDate_reg(rs.getString("date"));
	reglement.setHeure(rs.getString("Heure"));
	reglement.setType_bon(rs.getString("Type_Bon"));
	reglement.setType_mvt(rs.getString("Type_Mvts"));
	reglement.setFc_code(rs.getString("Code_FC"));
	// JDBC matches column labels without regard to case, so "banque_client" reads the selected
	// Banque_Client column.
	reglement.setBanque_client(outil.getChaineWithCharSpecial(rs.getString("banque_client")));
	// Joining the Date to "" turns it into yyyy-mm-dd text, and a SQL NULL into the word null,
	// before format_bd converts it.
	reglement.setDate_echeance_date(outil.format_bd("" + rs.getDate("Date_Echeance_Cheque")));
	reglement.setMontant_avance(rs.getDouble("montant_avance"));
	reglements.add(reglement);
      }
      return reglements;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return null;
    } finally {
      try {
	if (rs != null) {
	  rs.close();
	}
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  
  
  
  /**
   * Loads one header by id. It returns null both when no row matches and when an error occurs.
   */
  @Override
  public synchronized ReglementGlobale getReglementGlobaleById(String machine,String nameBase,long id) throws RemoteException
  {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    List<ReglementGlobale> reglementGlobales = new ArrayList<>();
    try {
      String sql = " SELECT `id`, codeFc,typeMvt ,typeBon,   `date`, `dateEcheance`, `codePiece`,  `BanqueClient`, `codeBanqueOuCaisse`, `modeReglement`, `montantCheque`, `reste`  FROM "+schema(nameBase)+".`reglementglobale`   WHERE id = ?  ";
      pstm = stub.getCnx2(machine).prepareStatement(sql);
      pstm.setLong(1, id);
      rs = pstm.executeQuery();
      ReglementGlobale reglementGlobale = null;
      // Only the first row is read.
      if (rs.next()) {
	reglementGlobale = new ReglementGlobale();
	reglementGlobale.setId(rs.getInt("id"));
	reglementGlobale.setCodeFc(rs.getString("codeFc"));
	reglementGlobale.setTypeMvt(rs.getString("typeMvt"));
	reglementGlobale.setTypeBon(rs.getString("typeBon"));
	reglementGlobale.setDate(outil.format_bd(rs.getString("date")));
	reglementGlobale.setDateEcheance(outil.format_bd(rs.getString("dateEcheance")));
	// Unlike getListReglementByClient, codePiece and BanqueClient are returned as stored, without
	// getChaineWithCharSpecial.
	reglementGlobale.setCodePiece(rs.getString("codePiece"));
	reglementGlobale.setBanqueClient(rs.getString("BanqueClient"));
	reglementGlobale.setCodeBanqueOuCaisse(rs.getString("codeBanqueOuCaisse"));
	reglementGlobale.setModeReglement(rs.getString("modeReglement"));
	reglementGlobale.setMontantCheque(rs.getDouble("montantCheque"));
	reglementGlobale.setReste(rs.getDouble("reste"));
	reglementGlobales.add(reglementGlobale);
      }
      
      return reglementGlobale;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return null;
    } finally {
      try {
	if (rs != null) {
	  rs.close();
	}
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  
  /**
   * Lists a client's or supplier's documents that still have an amount left to pay, oldest first,
   * together with the total and the amount already paid on each.
   */
  @Override
  public synchronized List<Detail_Achat_Vente> getListFactureNonRegler(String machine,String nameBase,String codeFc,String typeMvt,String typeBon) throws RemoteException
  {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    List<Detail_Achat_Vente> lis = new ArrayList<>();
    try {
      // typeBon "F" keeps invoices F and FA, and "BL" keeps delivery notes BL and BA. Any other
      // value keeps all four. A null typeBon throws at equals, and the catch then returns null.
      String sqlTypeBon = " (b.type_bon ='F' Or b.type_bon='BL' OR b.type_Bon ='BA' OR b.type_bon='FA') ";
      if(typeBon.equals("F")){
	sqlTypeBon = "( b.type_bon ='F' OR b.type_bon='FA' ) ";
      }else if(typeBon.equals("BL")){
	sqlTypeBon = " (b.type_bon ='BL' OR b.type_bon='BA' ) ";
      }
      // The inner query groups each document with its payment lines, matched on type, code and
      // client, and sums the paid amounts, using 0 when there are none. For FA, BA and Frais both
      // TTC and the sum are negated. An F with TTC 100 and lines of 30 and 20 gives somme 50 and
      // resteARegler 50.00, while an FA of TTC 40 gives -40. The outer HAVING drops documents with
      // a balance of exactly 0. Date 0000-00-00 becomes 1200-01-01, so such documents sort first.
      String sql="select * , round(ttc-somme , 2)  as resteARegler \n"+
                  " from (  SELECT b.`Code` as code ,type_mvt as type_mvt , \n"+
                  "  if(  b.type_Bon='FA' OR b.type_Bon='BA' or b.type_Bon='Frais'  ,-ifnull(sum(a.`Montant_Reg`),0), \n"+
                  "  ifnull(sum(a.`Montant_Reg`),0) )as somme ,\n"+
                  "  if(b.`Date` = '0000-00-00', '1200-01-01', b.`Date` ) as date,\n"+
                  "  if(  b.type_Bon='FA' OR b.type_Bon='BA' or b.type_Bon='Frais'   ,-b.`TTC`,b.`TTC`) as TTC, \n"+
                  "  b.`Type_bon`  as type, \n"+
                  "  'bon' as bon     \n"+
                  "  FROM "+schema(nameBase)+". entete_mvts as b \n"+
                  "  left outer join "+schema(nameBase)+".reglement_bon as a \n"+
                  "  on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code and b.code_fc= a.code_fc  \n"+
                  "  where ( b.Code_FC=?     and    Type_mvt= ?  and   "+sqlTypeBon+"  )   group by b.`Code`  ,b.type_mvt , b.type_bon  \n"+
                  "  ) as tmp \n"+
                  "  having resteARegler != 0  order by date ASC , type DESC, code ASC ; ";
      pstm = stub.getCnx2(machine).prepareStatement(sql);
      pstm.setString(1, codeFc);
      pstm.setString(2, typeMvt);
      // Prints the SQL with its bound values to standard output on every call.
      System.out.println(" pstm"+pstm.toString());
      rs = pstm.executeQuery();
      Detail_Achat_Vente detail_Achat_Vente = null;
      while (rs.next()) {
	detail_Achat_Vente = new Detail_Achat_Vente();
	detail_Achat_Vente.setCode_facture(rs.getString("code"));
	detail_Achat_Vente.setType(rs.getString("type"));
	detail_Achat_Vente.setDate(outil.format_bd(rs.getString("date")));
	// The "ttc" label reads the TTC alias, which is already negated for credit types.
	detail_Achat_Vente.setMontant(rs.getDouble("ttc"));
	detail_Achat_Vente.setMon_reg(rs.getDouble("somme"));
	detail_Achat_Vente.setReste(rs.getDouble("resteARegler"));
	lis.add(detail_Achat_Vente);
      }
      
      return lis;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      
      return null;
    } finally {
      try {
	if (pstm != null) {
	  pstm.close();
	}
	if (rs != null) {
	  rs.close();
	}
      }
      catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  /**
   * Saves a header together with its lines. An id of 0 means the header is new. Any other id
   * updates the existing header and its lines. insertReglement and updateReglement throw instead
   * of catching, so a failed line write rolls back here and null is returned. If the header write
   * itself returns null, the lines are skipped and null is returned.
   */
  @Override
  public synchronized ReglementGlobale saveReglementGlobale(String machine,String nameBase,ReglementGlobale reglementGlobale) throws RemoteException {
    try {
      // With auto-commit off, the header and its lines go through one transaction. An error rolls
      // back in the catch. The finally then commits and restores auto-commit.
      stub.getCnx2(machine).setAutoCommit(false);
      ReglementGlobale reglementGlobaleResultat;
      if (reglementGlobale.getId() == 0L) {
	reglementGlobaleResultat = insertReglementGlobale(machine,nameBase,reglementGlobale);
	if (reglementGlobaleResultat != null) {
	  // The header id must be set before insertReglement, which writes it into every line's
	  // idReglementGlobale.
	  reglementGlobale.setId(reglementGlobaleResultat.getId());
	  reglementGlobaleResultat.setReglementBons(insertReglement(machine,nameBase,reglementGlobale));
	}
      } else {
	reglementGlobaleResultat = updateReglementGlobale(machine,nameBase,reglementGlobale);
	if (reglementGlobaleResultat != null) {
	  reglementGlobale.setId(reglementGlobaleResultat.getId());
	  // On update, each line is matched by its Id_Reg, so the lines must come from stored rows. No
	  // line is added or removed, and amounts are not changed.
	  reglementGlobaleResultat.setReglementBons(updateReglement(machine,nameBase,reglementGlobale));
	}
	
      }
      return reglementGlobaleResultat;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      try {
	stub.getCnx2(machine).rollback();
      } catch (Exception e1) {
	outil.Rapport_Erreur(e1);
	e1.printStackTrace();
      }
      return null;
    } finally {
      try {
	// This runs after success and after a rollback, and it puts the connection back in auto-commit
	// mode for the other methods.
	stub.getCnx2(machine).commit();
	stub.getCnx2(machine).setAutoCommit(true);
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
      
    }
  }
  /**
   * Writes one reglement_bon row per Reglement in a single batch. Each row repeats the header
   * fields and adds its own document code, document type, amount, time, money and advance. It
   * returns the input list as is, without generated Id_Reg values, and lets any exception reach
   * the caller.
   */
  public synchronized List<Reglement> insertReglement(String machine,String nameBase,ReglementGlobale reglementGlobale) throws Exception
  {
    PreparedStatement pstm = null;
    
    try
    {
      // A null list of lines throws here. An empty list leads to an empty batch and inserts
      // nothing.
      System.out.println(" lis "+reglementGlobale.getReglementBons().size());
      String sql = "INSERT INTO "+schema(nameBase)+".`reglement_bon`(`Banques_Id_Banque`, `Code_FC`, `Entete_mvts_Code`, `Type_Mvts`, `Type_Bon`, `Montant_Reg`, `Mode_Reg`,`date`, `heure`,`monnaie`, `code_piece` , banque_client , Date_Echeance_Cheque , montant_avance , Reglement_plus  , idReglementGlobale ) VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? , ?)";
      
      pstm = stub.getCnx2(machine).prepareStatement(sql);
      for (int j = 0; j < reglementGlobale.getReglementBons().size(); j++) {
	
	
	int i = 1;
	pstm.setString(i, reglementGlobale.getCodeBanqueOuCaisse());
	i++;
	pstm.setString(i, reglementGlobale.getCodeFc());
	i++;
	pstm.setString(i, reglementGlobale.getReglementBons().get(j).getCode_facture());
	i++;
	pstm.setString(i, reglementGlobale.getTypeMvt());
	i++;
	pstm.setString(i, reglementGlobale.getReglementBons().get(j).getType_bon());
	i++;
	pstm.setDouble(i, reglementGlobale.getReglementBons().get(j).getMontant_reg());
	i++;
	pstm.setString(i, reglementGlobale.getModeReglement());
	i++;
	pstm.setString(i, outil.format(reglementGlobale.getDate()).replaceAll("'", ""));
	i++;
	// Quotes are stripped from the time, so the "'14:05:09'" that reglementAutomatique builds is
	// stored as 14:05:09.
	pstm.setString(i, reglementGlobale.getReglementBons().get(j).getHeure().replaceAll("'", ""));
	i++;
	pstm.setDouble(i, reglementGlobale.getReglementBons().get(j).getMoney());
	i++;
	pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getCodePiece()));
	i++;
	pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getBanqueClient()));
	i++;
	pstm.setString(i, outil.format(reglementGlobale.getDateEcheance()).replaceAll("'", ""));
	i++;
	pstm.setDouble(i, reglementGlobale.getReglementBons().get(j).getMontant_avance());
	i++;
	pstm.setBoolean(i, false);
	i++;
	// This links the row to its header. An id left at 0 would store lines that
	// existeReglementParChequeGlobale and casDeleteReglementParSuppressionBon both ignore.
	pstm.setLong(i, reglementGlobale.getId());
	i++;
	pstm.addBatch();
	
      }
      
      
      pstm.executeBatch();
      return reglementGlobale.getReglementBons();
    }finally
    {
      try {
	if (pstm != null) {
	  pstm.close();
	}
      }
      catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
      
    }
  }
  /**
   * Copies the header's bank or cash code, mode, date, codePiece, bank name and due date onto each
   * line, matched by Id_Reg, in one batch. Amounts, document codes and types stay as stored.
   */
  public synchronized List<Reglement> updateReglement(String machine,String nameBase,ReglementGlobale reglementGlobale) throws Exception
  {
    PreparedStatement pstm = null;
    
    try {
      String sql = " update "+schema(nameBase)+".`reglement_bon`  set `Banques_Id_Banque` =? ,    `Mode_Reg` = ? ,`date`= ? ,  `code_piece` = ?  , banque_client = ?  ,  Date_Echeance_Cheque = ?  where Id_Reg =  ? ";
      pstm = stub.getCnx2(machine).prepareStatement(sql);
      
      for (int j = 0; j < reglementGlobale.getReglementBons().size(); j++) {
	
	
	int i = 1;
	pstm.setString(i, reglementGlobale.getCodeBanqueOuCaisse());
	i++;
	pstm.setString(i, reglementGlobale.getModeReglement());
	i++;
	pstm.setString(i, outil.format(reglementGlobale.getDate()).replaceAll("'", ""));
	i++;
	pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getCodePiece()));
	i++;
	pstm.setString(i, outil.getChaineWithoutCharSpecial(reglementGlobale.getBanqueClient()));
	i++;
	pstm.setString(i, outil.format(reglementGlobale.getDateEcheance()).replaceAll("'", ""));
	i++;
	pstm.setString(i, reglementGlobale.getReglementBons().get(j).getId_reg());
	i++;
	
	pstm.addBatch();
      }
      pstm.executeBatch();
      return reglementGlobale.getReglementBons();
    } finally {
      try {
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
      
    }
  }
  /**
   * Deletes a header and its lines together. The lines go first, then the header. Both helpers
   * catch their own errors and return false, which leads to the rollback. The commit in finally is
   * what makes the deletes permanent after return true.
   */
  @Override
  public boolean deleteReglement(String machine,String nameBase,long id) throws RemoteException
  {
    try {
      stub.getCnx2(machine).setAutoCommit(false);
      if (deleteReglementByIdReglementGlobale(machine,nameBase,id)) {
	if (deleteReglementGlobale(machine,nameBase,id)) {
	  return true;
	}
      }
      stub.getCnx2(machine).rollback();
      return false;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return false;
    } finally {
      try {
	stub.getCnx2(machine).commit();
	stub.getCnx2(machine).setAutoCommit(true);
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
      
    }
  }
  
  /**
   * Returns true whenever the statement runs, even if no row had that id, because the update count
   * is not checked.
   */
  public boolean deleteReglementGlobale(String machine,String nameBase,long id) throws RemoteException
  {
    PreparedStatement pstm = null;
    try {
      pstm = stub.getCnx2(machine).prepareStatement(" delete from  "+schema(nameBase)+" . reglementglobale where id  = ? ");
      pstm.setLong(1, id);
      pstm.executeUpdate();
      return true;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return false;
    } finally {
      try {
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  
  /**
   * Removes every line of the header. Like deleteReglementGlobale, it returns true even when there
   * were no lines.
   */
  public boolean deleteReglementByIdReglementGlobale(String machine,String nameBase,long id) throws RemoteException
  {
    PreparedStatement pstm = null;
    try {
      pstm = stub.getCnx2(machine).prepareStatement(" delete from  "+schema(nameBase)+" . reglement_bon where idReglementGlobale  = ? ");
      pstm.setLong(1, id);
      pstm.executeUpdate();
      return true;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return false;
    } finally {
      try {
	if (pstm != null) { pstm.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  /**
   * Reports whether any payment line for this document belongs to a header, that is, has
   * idReglementGlobale other than 0. A query error also gives false, the same as finding nothing.
   */
  @Override
  public boolean existeReglementParChequeGlobale(String machine,String nameBase,Entete_Mouvement entete_Mouvement) throws RemoteException
  {
    PreparedStatement pstm = null;
    ResultSet rs = null;
    try {
      pstm = stub.getCnx2(machine).prepareStatement(" select id_reg from  "+schema(nameBase)+" . reglement_bon  where `Entete_mvts_Code` =? and `Type_Mvts` =? and `Type_Bon` =?  and idReglementGlobale  !=0 ");
      pstm.setString(1, entete_Mouvement.getCode());
      pstm.setString(2, entete_Mouvement.getType_mvt());
      pstm.setString(3, entete_Mouvement.getType_bon());
      // Prints the SQL with its values to standard error.
      System.err.println(" pstm"+pstm.toString());
      rs = pstm.executeQuery();
      if (rs.next()) {
	return true;
      }
      return false;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return false;
    }
    finally {
      try {
	if (pstm != null) { pstm.close();
	}
	if (rs != null) { rs.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }
  
  /**
   * Before a document goes away, gives back to each header the amount its lines had put on that
   * document, by adding it to the header's reste. The lines themselves are not deleted here. For
   * example, lines of 30 and 20 under header 7 and 15 under header 9 raise header 7's reste by 50
   * and header 9's by 15.
   */
  @Override
  public boolean casDeleteReglementParSuppressionBon(String machine,String nameBase,Entete_Mouvement entete_Mouvement) throws RemoteException
  {
    PreparedStatement pstm = null;
    PreparedStatement pstm1 = null;
    ResultSet rs = null;
    try {
      // The update is prepared first and bound once per group row below. One batch then applies
      // all the refunds.
      pstm1 = stub.getCnx2(machine).prepareStatement(" update   \n"+
                                                     "  "+schema(nameBase)+" .`reglementglobale` set reste = reste + ?  \n"+
                                                     " WHERE  `id` = ?  \n ");
      pstm = stub.getCnx2(machine).prepareStatement(" SELECT idReglementGlobale ,  sum(`Montant_Reg`)as montant  \n"+
                                                    " FROM "+schema(nameBase)+".`reglement_bon` \n"+
                                                    " WHERE  `Entete_mvts_Code` =? and `Type_Mvts` =? and `Type_Bon` =?  and `idReglementGlobale` !=0 \n  group by idReglementGlobale ");
      pstm.setString(1, entete_Mouvement.getCode());
      pstm.setString(2, entete_Mouvement.getType_mvt());
      pstm.setString(3, entete_Mouvement.getType_bon());
      rs = pstm.executeQuery();
      boolean existe=false;
      // The GROUP BY gives one row per header, so each header gets a single update holding its
      // total.
      while(rs.next()){
        pstm1.setDouble(1, rs.getDouble("montant"));
        pstm1.setLong(2, rs.getLong("idReglementGlobale"));
        pstm1.addBatch();
        existe=true;
      }
      // The batch runs only when at least one header matched. true is returned either way, and
      // false only on an error.
      if(existe){
        System.out.println(" pstm1 "+pstm1.toString());
        pstm1.executeBatch();
      }
      return true;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return false;
    }
    finally {
      try {
	if (pstm != null) { pstm.close();
	}
	if (pstm1 != null) { pstm1.close();
	}
	if (rs != null) { rs.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }    
  }
  // Spreads the remaining amount of each open global payment over the client's unpaid documents, oldest first, skipping FA and BA documents.
  public boolean reglementAutomatique(String machine,String nameBase,String codeFc,String typeMvt)throws RemoteException {
    PreparedStatement pstm = null;
    PreparedStatement pstm1 = null;
    PreparedStatement pstm2 = null;
    ResultSet rsSelect1=null;
    ResultSet rs1=null;
    try {
      // One time is taken per run and wrapped in single quotes, so every line created in this run
      // gets the same heure. insertReglement strips the quotes before storing it.
      String time="'" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "'";
      // Only headers with a balance left are loaded. Each one is handled in turn by the loop
      // below.
      pstm = stub.getCnx2(machine).prepareStatement(" select `id`, `codeFc`, `typeMvt`, `typeBon`, `date`, `dateEcheance`,  `codePiece`, `BanqueClient`, `codeBanqueOuCaisse`, `modeReglement`, `montantCheque`, `reste` from  "+schema(nameBase)+" . reglementglobale  where codeFc = ? and typeMvt =  ?   and reste != 0 ");
      pstm.setString(1, codeFc);
      pstm.setString(2, typeMvt);
      // Prepared once and reused for each header to store the balance left after allocation.
      pstm2 = stub.getCnx2(machine).prepareStatement(" update   "+schema(nameBase)+" . reglementglobale set reste =?   where  id  =?   ");
      System.out.println(" pstm"+pstm.toString());
      rsSelect1 = pstm.executeQuery();
      while(rsSelect1.next()){
        ReglementGlobale reglementGlobale=new ReglementGlobale();
        reglementGlobale.setId(rsSelect1.getLong("id"));
        reglementGlobale.setCodeFc(codeFc);
        reglementGlobale.setTypeMvt(typeMvt);
        reglementGlobale.setTypeBon(rsSelect1.getString("typeBon"));
        // Dates are kept as read here, without format_bd, and they pass through outil.format when
        // the lines are inserted.
        reglementGlobale.setDate(rsSelect1.getString("date"));
        reglementGlobale.setDateEcheance(rsSelect1.getString("dateEcheance"));
        reglementGlobale.setCodePiece(rsSelect1.getString("codePiece"));
        reglementGlobale.setBanqueClient(rsSelect1.getString("BanqueClient"));
        reglementGlobale.setCodeBanqueOuCaisse(rsSelect1.getString("codeBanqueOuCaisse"));
        reglementGlobale.setModeReglement(rsSelect1.getString("modeReglement"));
        reglementGlobale.setMontantCheque(rsSelect1.getDouble("montantCheque"));
        reglementGlobale.setReste(rsSelect1.getDouble("reste"));
        // The header's typeBon chooses the same document filter as getListFactureNonRegler. A null
        // typeBon throws, and the method returns false.
        String typeBon=reglementGlobale.getTypeBon();
        double reste=reglementGlobale.getReste();
        String sqlTypeBon = " (b.type_bon ='F' Or b.type_bon='BL' OR b.type_Bon ='BA' OR b.type_bon='FA') ";
        if(typeBon.equals("F")){
          sqlTypeBon = "( b.type_bon ='F' OR b.type_bon='FA' ) ";
        }else if(typeBon.equals("BL")){
          sqlTypeBon = " (b.type_bon ='BL' OR b.type_bon='BA' ) ";
        }
        // The query is run again for each header, after the lines of earlier headers were
        // inserted, so those amounts already count in somme.
        String sql="select * , round(ttc-somme , 2)  as resteARegler \n"+
                  " from (  SELECT b.`Code` as code ,type_mvt as type_mvt , \n"+
                  "  if(  b.type_Bon='FA' OR b.type_Bon='BA' or b.type_Bon='Frais'  ,-ifnull(sum(a.`Montant_Reg`),0), \n"+
                  "  ifnull(sum(a.`Montant_Reg`),0) )as somme ,\n"+
                  "  if(b.`Date` = '0000-00-00', '1200-01-01', b.`Date` ) as date,\n"+
                  "  if(  b.type_Bon='FA' OR b.type_Bon='BA' or b.type_Bon='Frais'   ,-b.`TTC`,b.`TTC`) as TTC, \n"+
                  "  b.`Type_bon`  as type, \n"+
                  "  'bon' as bon     \n"+
                  "  FROM "+schema(nameBase)+". entete_mvts as b \n"+
                  "  left outer join "+schema(nameBase)+".reglement_bon as a \n"+
                  "  on b.Type_mvt= a.Type_Mvts and b.Type_bon=a.Type_Bon and b.Code=a.Entete_mvts_Code and b.code_fc= a.code_fc  \n"+
                  "  where ( b.Code_FC=?     and    Type_mvt= ?  and   "+sqlTypeBon+"  )   group by b.`Code`  ,b.type_mvt , b.type_bon  \n"+
                  "  ) as tmp \n"+
                  "  having resteARegler != 0  order by date ASC , type DESC, code ASC ; ";
        // The previous header's result set and statement are closed before the variables are
        // reused.
        if (rs1 != null) { rs1.close();
        }
        if (pstm1 != null) { pstm1.close();
        }
        pstm1 = stub.getCnx2(machine).prepareStatement(sql);
        pstm1.setString(1, codeFc);
        pstm1.setString(2, typeMvt);
        System.out.println(" pstm1"+pstm1.toString());
        rs1 = pstm1.executeQuery();
        List<Reglement> lis=new ArrayList<>();
        while(rs1.next()){
          // Once the header's balance reaches 0, the remaining documents are left for the next
          // header.
          if(reste==0)
            break;
          if(outil.Get_Type_Bon(outil.getString(rs1.getString("type"))).equals("FA") || outil.Get_Type_Bon(outil.getString(rs1.getString("type"))).equals("BA")){
            continue;
          }
          double montant = rs1.getDouble("resteARegler");
          // A document whose balance fits is paid in full, otherwise the rest of the header is
          // used on it. With a reste of 150 and documents of 100 and then 80, the first gets 100
          // and leaves 50, the second gets 50 and leaves 0, and the loop stops at the next row.
          if (montant <= reste && montant > 0) {
            Reglement reglement=new Reglement();
            reglement.setCode_facture(rs1.getString("code"));
            reglement.setType_bon(rs1.getString("type"));
            reglement.setMontant_reg(montant);
            reglement.setHeure(time);
            reglement.setMoney(0);
            reglement.setMontant_avance(0);
            reglement.setReglement_plus(true);
            lis.add(reglement);
            reste = reste - montant;
          } else {
            // Documents with a zero or negative balance get no line.
            if(montant>0){
              Reglement reglement=new Reglement();
              reglement.setCode_facture(rs1.getString("code"));
              reglement.setType_bon(rs1.getString("type"));
              reglement.setMontant_reg(reste);
              reglement.setHeure(time);
              reglement.setMoney(0);
              reglement.setMontant_avance(0);
              reglement.setReglement_plus(true);
              lis.add(reglement);
              reste = 0;
            }
          }
        }
        // Only headers that received at least one line are written: their lines are inserted, then
        // reste is set to what was left over. If insertReglement throws, that header's reste is
        // not updated and the method returns false.
        if(!lis.isEmpty()){
          reglementGlobale.setReglementBons(lis);
          List<Reglement> llis=insertReglement(machine,nameBase,reglementGlobale);
          if(llis!=null){
            // In the example above the stored reste becomes 0, and with a single document of 100
            // it would become 50.
            pstm2.setDouble(1, reste);
            pstm2.setLong(2, reglementGlobale.getId());
            pstm2.executeUpdate();
          }
        }
      }
      return true;
    } catch (Exception e) {
      outil.Rapport_Erreur(e);
      e.printStackTrace();
      return false;
    }
    finally {
      // Closing failures are only reported and do not change the result already returned.
      try {
	if (pstm != null) { pstm.close();
	}
	if (pstm1 != null) { pstm1.close();
	}
        if (pstm2 != null) { pstm2.close();
	}
        if (rsSelect1 != null) { rsSelect1.close();
	}
        if (rs1 != null) { rs1.close();
	}
      } catch (Exception e) {
	outil.Rapport_Erreur(e);
	e.printStackTrace();
      }
    }
  }

  
  
}
