package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Objet;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    
    @Override
    public synchronized List<Entete_Mouvement> getMvt_AutreDossier(String machine, String bd_autreDossier 
    		, String db_name, String Type_Mvt, String Type_Bon, Objet obj_, boolean bon_commande_imporation ,String code_maga) throws RemoteException {
        List<Entete_Mouvement> CodeMvt = new ArrayList<>();
        PreparedStatement st = null;
        String ref = "";
        try {
            ResultSet res = null;
            String req = "";
            // values bound to the placeholders of req, in their order
            List<String> params = new ArrayList<>();
            if (obj_ != null) {
                if (obj_.getCh1() != null) {
                    req = "AND a.Code LIKE ? ";
                    params.add(obj_.getCh1() + "%");
                    if (obj_.getCh2() != null && Format.format(obj_.getCh2()) != null) {
                        req += "AND a.Date >= " + Format.format(obj_.getCh2()) + " ";
                    }
                    if (obj_.getCh3() != null && Format.format(obj_.getCh3()) != null) {
                        req += "AND a.Date <= " + Format.format(obj_.getCh3()) + " ";
                    }
                }
                if (!obj_.getDate_1().equals("") && !obj_.getDate_2().equals("")) {
                    req += " and  a.date between   " + Format.format(obj_.getDate_1()) + "  and   " + Format.format(obj_.getDate_2()) + " ";
                }

                Type_Bon = "BL";
            }
            if (!code_maga.trim().equals("")) {
                req += "  and  magasin_code =?";
                params.add(code_maga);
            }

            String query = "select * from (SELECT"
                    + "  a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, \n"
                    + "a.`Code`, a.`Magasin_Code`,a.Libelle_Client AS lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                    + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, \n"
                    + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,\n"
                    + "a. `TTC_FIX`, `Reference`, a.`refAutreDossier` ,`Facture_`, \n"
                    + "montant_reg_reg AS somme, `Mode_Reg_reg`, `date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache  ,code_tiers FROM " + quoteIdentifier(bd_autreDossier) + ".`entete_mvts` as a \n"
                    + "WHERE a.`Type_mvt`=? and a.`Type_bon`=? " + req + " \n) as a left outer join("
                    + "select * from " + quoteIdentifier(db_name) + ".`entete_mvts`  )as t2 on t2.refAutreDossier = concat(?,'/',a.code) where t2.refAutreDossier not like '%/%' OR t2.refAutreDossier IS NULL group by a.`Code` \n"
                    + "order by a.Date ASC   ,cast(a.`Code` as UNSIGNED) ASC ";
            st = stub.getCnx2(machine).prepareStatement(query);
            int index = 1;
            st.setString(index++, Type_Mvt);
            st.setString(index++, Type_Bon);
            for (String param : params) {
                st.setString(index++, param);
            }
            st.setString(index, bd_autreDossier);
            res = st.executeQuery();
            System.err.println("in hjere ==== ");
            System.err.println(query);
            while (res.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setDocumentsAttaches(Format.getChaineWithCharSpecial(res.getString("document_attache")));
                obj.setCode_tiers(res.getString("code_tiers"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                obj.setCode_fc(res.getString("a.Code_FC"));
                Client cl = new Client();
                cl.setRaison(Format.getChaineWithCharSpecial(res.getString("lib")));
                obj.setCli(cl);
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                if (res.getDate("a.Date") != null) {
                    obj.setDate(Format.format_bd("" + res.getDate("a.Date")));
                } else {
                    obj.setDate("");
                }
                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);
                Entete_Ref reff = new Entete_Ref();
                if (res.getDate("Echeance") != null) {
                    reff.setDate_echeance(Format.format_bd("" + res.getDate("Echeance")));
                } else {
                    reff.setDate_echeance("");
                }
                reff.setBC(res.getString("BC"));
                if (res.getString("Date_BC") != null) {
                    reff.setDate_BC(res.getString("Date_BC"));
                } else {
                    reff.setDate_BC("");
                }
                
                reff.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") != null) {
                    reff.setDate_ref(Format.format_bd("" + res.getDate("Date_Ref")));
                } else {
                    reff.setDate_ref("");
                }
                reff.setRef(res.getInt("Reference"));
                obj.setRef(reff);
                //-------- montant ----------
                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTTC(res.getDouble("a.ttc"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                mon.setTva_fix(res.getDouble("a.tva_fix"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                mon.setMontant_remise(res.getDouble("a.Montant_Remise"));

                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));

                // -------- reglement -----------
                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(res.getString("Mode_Reg_reg"));
                if (res.getDate("date_reg") != null) {
                    reg.setDate_reg(Format.format_bd("" + res.getDate("date_reg")));
                } else {
                    reg.setDate_reg("");
                }
                reg.setCode_piece(res.getString("code_piece_reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));

                obj.setReg(reg);

                if (Type_Mvt.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_Bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        if (obj.getCode_D().equals("")) {
                            colla.setLibelle("");
                        } else {
                            colla.setLibelle(Format.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                        }
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }

                CodeMvt.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return CodeMvt;
    }

    public synchronized List<Entete_Mouvement> getF_AutreDossier(String machine, String db_name, String Type_Mvt, String Type_Bon, Objet obj_, boolean bon_commande_imporation, String code_maga) throws RemoteException {
        List<Entete_Mouvement> CodeMvt = new ArrayList<>();
        PreparedStatement st = null;
       
        try {
        	System.err.println("******************> "+Type_Mvt);
            ResultSet res = null;
            String req = "";
            // values bound to the placeholders of req, in their order
            List<String> params = new ArrayList<>();
            if (obj_ != null) {
                if (obj_.getCh1() != null) {
                    req = "AND a.Code LIKE ? ";
                    params.add(obj_.getCh1() + "%");
                    if (obj_.getCh3() != null && Format.format(obj_.getCh3()) != null) {
                        req = req + " and  a.date between   " + Format.format(obj_.getDate_1()) + "  and   " + Format.format(obj_.getDate_2()) + " ";

                    }
                }

            }

            String query = "SELECT "
                    + "  a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, \n"
                    + "a.`Code`, a.`Magasin_Code`,a.Libelle_Client AS lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                    + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, \n"
                    + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,\n"
                    + "a. `TTC_FIX`, `Reference`, `Facture_`, \n"
                    + "montant_reg_reg AS somme, `Mode_Reg_reg`, `date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache  ,code_tiers FROM " + quoteIdentifier(db_name) + ".`entete_mvts` as a \n"
                    + "WHERE a.`Type_mvt`=? and a.`Type_bon`=? " + req + " \n"
                    + "group by `Code` \n"
                    + "order by a.Date ASC   ,cast(a.`Code` as UNSIGNED) ASC ";
            st = stub.getCnx2(machine).prepareStatement(query);
            int index = 1;
            st.setString(index++, Type_Mvt);
            st.setString(index++, Type_Bon);
            for (String param : params) {
                st.setString(index++, param);
            }
           
            if (Type_Mvt.equals("E") || Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
                res = st.executeQuery();
                System.err.println("in hjere ==== ");
                System.err.println(query);
            }
            while (res.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setDocumentsAttaches(Format.getChaineWithCharSpecial(res.getString("document_attache")));
                obj.setCode_tiers(res.getString("code_tiers"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                obj.setCode_fc(res.getString("a.Code_FC"));
                Client cl = new Client();
                cl.setRaison(Format.getChaineWithCharSpecial(res.getString("lib")));
                obj.setCli(cl);
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                if (res.getDate("a.Date") != null) {
                    obj.setDate(Format.format_bd("" + res.getDate("a.Date")));
                } else {
                    obj.setDate("");
                }
                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);
                Entete_Ref ref = new Entete_Ref();
                if (res.getDate("Echeance") != null) {
                    ref.setDate_echeance(Format.format_bd("" + res.getDate("Echeance")));
                } else {
                    ref.setDate_echeance("");
                }
                ref.setBC(res.getString("BC"));
                if (res.getString("Date_BC") != null) {
                    ref.setDate_BC(res.getString("Date_BC"));
                } else {
                    ref.setDate_BC("");
                }
                
                ref.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") != null) {
                    ref.setDate_ref(Format.format_bd("" + res.getDate("Date_Ref")));
                } else {
                    ref.setDate_ref("");
                }
                ref.setRef(res.getInt("Reference"));
                obj.setRef(ref);
                //-------- montant ----------
                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTTC(res.getDouble("a.ttc"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                mon.setTva_fix(res.getDouble("a.tva_fix"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));

                // -------- reglement -----------
                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(res.getString("Mode_Reg_reg"));
                if (res.getDate("date_reg") != null) {
                    reg.setDate_reg(Format.format_bd("" + res.getDate("date_reg")));
                } else {
                    reg.setDate_reg("");
                }
                reg.setCode_piece(res.getString("code_piece_reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));

                obj.setReg(reg);

                if (Type_Mvt.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_Bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        if (obj.getCode_D().equals("")) {
                            colla.setLibelle("");
                        } else {
                            colla.setLibelle(Format.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                        }
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }

                CodeMvt.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return CodeMvt;
    }

    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
    
  
}
