/*
 * Keeps one XML settings file per database and copies a few of its values into a MySQL table,
 * serving both through RMI. Read_File_Para turns the file into an Objet_Parametrage and fills a
 * default for most elements the file lacks. When the file cannot be parsed at all, it rebuilds the
 * file with Create_File_Para(String) and reads it again. Enregistrer and Change_File_Para write a
 * whole Objet_Parametrage back, and the two set_ methods patch one element in place. insert_data
 * replaces the rows of the parametre table when Read_File_Para_Exclusive, Create_File_Para(String)
 * or Change_File_Para runs. Every public method is synchronized on the instance, so remote calls
 * run one at a time.
 */
package Service;

import Connexion.Connexion_Imp;

import QuaroRo.Objet_Parametrage;
import QuaroRo.Partie_Info_General;
import QuaroRo.Partie_Report;
import QuaroRo.Partie_parametrage;

import Outils.Format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * The two fields below are shared by all remote calls; the synchronized methods keep calls from
 * overlapping, so outil and stub are never used from two threads at once. The superclass exports
 * the instance when it is constructed.
 */
public class Para_Coms_Imp extends UnicastRemoteObject implements Para_Coms_Remote {

    /**
     * Source of the JDBC connections used by insert_data; connect1 is given the database name that
     * a caller passes in or that is derived from the settings file name.
     */
    Connexion_Imp stub = new Connexion_Imp();
    /**
     * Shared helper used for error reporting through Rapport_Erreur and for the string conversions
     * applied to free-text fields when they are written to and read from the file.
     */
    Format outil = new Format();

    /**
     * The implicit super() call exports this object to RMI on an anonymous port, and that export
     * can fail, which is why the constructor declares RemoteException although its body is empty.
     */
    public Para_Coms_Imp() throws RemoteException {
    }

    /**
     * Answers only whether something exists at path, a file or a directory alike; the content is
     * neither opened nor parsed. Exist gives exactly the same answer for the same path.
     */
    @Override
    public synchronized boolean get_Fich_XML(String path) throws RemoteException {
        if (new File(path).exists())
            return true;
        return false;
    }

    /**
     * Reads only the settings that insert_data stores, namely Prix_Vente and the two
     * purchase-invoice sale-price fields, and pushes them into the parametre table of db_name.
     * Info_General and Report come back as new empty objects. Referencier_Qte_Complet is not read,
     * so the isReferenceComplet row gets whatever default Partie_parametrage holds. Any failure is
     * reported, and the partly filled object is still returned.
     */
    public synchronized Objet_Parametrage Read_File_Para_Exclusive(String Path, String db_name) throws RemoteException {
        Objet_Parametrage PARA = new Objet_Parametrage();
        try {
            File Fichier = new File(Path);
            Element Fichier_Parametrage = new Element("PARAMETRAGE");

            SAXBuilder builder = new SAXBuilder();
            Document document = null;
            try {
                // A parse failure is only reported here and document stays null. The
                // getRootElement call below then throws, which is caught by the outer catch, so
                // nothing reaches the database in that case.
                document = builder.build(Fichier);
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
            Fichier_Parametrage = document.getRootElement();
            Partie_Info_General IG = new Partie_Info_General();
            Fichier_Parametrage.getChildren("Information_general");
            PARA.setInfo_General(IG);

            Partie_parametrage para = new Partie_parametrage();
            // Every Parametre element writes into the same para, so when there are several, the
            // last one wins. When there are none, Prix_Vente stays unset and both flags keep the
            // Partie_parametrage defaults.
            List<Element> list1 = Fichier_Parametrage.getChildren("Parametre");
            Iterator<Element> i1 = list1.iterator();
            while (i1.hasNext()) {
                Element courant1 = i1.next();
                para.setPrix_Vente(courant1.getChildText("Prix_Vente"));
                // A file without these two elements gets false and "1". These are the same values
                // Create_File_Para writes for a new file and Read_File_Para uses as its fallbacks.
                if (courant1.getChild("is_prix_vente_facture_achat") == null) {
                    para.setPrix_vente_facture_achat(false);
                } else {
                    para.setPrix_vente_facture_achat(Boolean.parseBoolean(courant1.getChildText("is_prix_vente_facture_achat")));
                }
                if (courant1.getChild("prix_vente_facture_achat") == null) {
                    para.setFacture_achat_prix_vente("1");
                } else {
                    para.setFacture_achat_prix_vente(courant1.getChildText("prix_vente_facture_achat"));
                }
            }
            PARA.setParametrage(para);
            Partie_Report report = new Partie_Report();
            PARA.setReport(report);
            // Runs only when the whole parse succeeded. A failure inside insert_data is reported
            // there and returns -1, which is not checked, so the object returned here is
            // unaffected.
            insert_data(db_name, PARA);

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return PARA;
    }

    /**
     * Builds the settings file for another year from an existing one. Path is replaced by a copy
     * of Path_before, the copy is read back, given year as its Exercice and rewritten. The result
     * is whatever Enregistrer returns, 1 on success, or -1 when an exception stops the method
     * before Enregistrer returns.
     */
    @Override
    public synchronized int Create_File_Para(String Path, String Path_before, String year) throws RemoteException {
        int res = -1;
        try {
            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException when the
            // target exists, so the old file is deleted first. If the delete fails, the copy
            // throws, the catch reports it and -1 is returned.
            File fff = new File(Path);
            if (fff.exists())
                fff.delete();
            Files.copy(new File(Path_before).toPath(), new File(Path).toPath());
            // Reading the copy through Read_File_Para, instead of copying the file alone, also
            // fills defaults for elements missing from the source file. Enregistrer then writes
            // those defaults out, so the new file holds every element it knows.
            Objet_Parametrage setting = Read_File_Para(Path);
            // Only Exercice changes. Every other value, Suffixe and DB_Name included, is carried
            // over from Path_before as read, so a caller wanting a different suffix must change it
            // separately.
            setting.getInfo_General().setExercice(year);
            res = Enregistrer(setting, Path);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Serializes the whole setting object into a new document and overwrites Path with it. It
     * returns 1 on success and 0 when an IOException occurs while writing. Unlike
     * Change_File_Para, it does not call insert_data. Its Report section gets fixed flag values
     * beside the two paths taken from the object.
     */
    @Override
    public synchronized int Enregistrer(Objet_Parametrage setting, String Path) throws RemoteException {
        FileOutputStream fo = null;
        int rs = 0;
        try {
            try {
                Element Information_general = null;
                Element Parametre = null;
                Element Report = null;

                // The document is rebuilt from scratch on each call, so any element of the old
                // file not listed below is lost on save. This includes Afficher_Client_2 and
                // Nbre_decimal, which Read_File_Para uses only as fallbacks.
                Element PARAMETRAGE = new Element("PARAMETRAGE");
                Document document = new Document(PARAMETRAGE);

                Information_general = new Element("Information_general");
                // Free-text fields pass through getChaineWithoutCharSpecial before they are
                // stored. On load, Read_File_Para passes several of the same fields through
                // getChaineWithCharSpecial, so a field added here should get the matching call
                // there.
                Information_general.addContent(new Element("Raison_Social").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getRaison_Social())));
                Information_general.addContent(new Element("Raison_Social_AR").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getRaison_Social_AR())));
                Information_general.addContent(new Element("Activite").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getActivite())));
                Information_general.addContent(new Element("Activite_AR").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getActivite_AR())));
                Information_general.addContent(new Element("Statut").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getStatut())));
                Information_general.addContent(new Element("Capital_Social").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getCapital_Social())));
                Information_general.addContent(new Element("Adresse").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getAdresse())));
                Information_general.addContent(new Element("Adresse_AR").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getAdresse_AR())));
                // Telephone and Fax are stored exactly as the object holds them, without the
                // conversion applied to the text fields around them.
                Information_general.addContent(new Element("Telephone").setText(setting.getInfo_General().getTel()));
                Information_general.addContent(new Element("Fax").setText(setting.getInfo_General().getFax()));
                Information_general.addContent(new Element("Email").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getEmail())));
                Information_general.addContent(new Element("Site_Web").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getSite_web())));
                Information_general.addContent(new Element("Registre_Commerce").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getRegistre())));
                Information_general.addContent(new Element("Article_Imposition").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getArticle_impo())));
                Information_general.addContent(new Element("Nis").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getNIS())));
                Information_general.addContent(new Element("NIF").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getNIF())));
                Information_general.addContent(new Element("Compte_Bancaire").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getCompte_Bancaire())));
                Information_general.addContent(new Element("Banque").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getBanque())));
                // Exercice is written raw. Create_File_Para(String, String, String) relies on this
                // element to carry the year it sets into the copied file.
                Information_general.addContent(new Element("Exercice").setText(setting.getInfo_General().getExercice()));
                Information_general.addContent(new Element("Signataire1").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getSigna1())));
                Information_general.addContent(new Element("Signataire2").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getSigna2())));
                Information_general.addContent(new Element("Signataire3").setText(outil.getChaineWithoutCharSpecial(setting.getInfo_General().getSigna3())));
                Information_general.addContent(new Element("Journal_Achat").setText(setting.getInfo_General().getJournal_achat()));
                Information_general.addContent(new Element("Journal_Vente").setText(setting.getInfo_General().getJournal_vente()));
                Information_general.addContent(new Element("Journal_Stock").setText(setting.getInfo_General().getJournal_stock()));
                Information_general.addContent(new Element("Journal_Consom").setText(setting.getInfo_General().getJournal_consom()));
                Information_general.addContent(new Element("Journal_Banque").setText(setting.getInfo_General().getJournal_banq()));
                Information_general.addContent(new Element("Journal_Caisse").setText(setting.getInfo_General().getJournal_caisse()));
                Information_general.addContent(new Element("Journal_BL").setText(setting.getInfo_General().getJournal_BL()));
                Information_general.addContent(new Element("Wilaya").setText(setting.getInfo_General().getWilaya()));
                Information_general.addContent(new Element("Commune").setText(setting.getInfo_General().getCommune()));
                Information_general.addContent(new Element("Inspection").setText(setting.getInfo_General().getInspection()));

                document.getRootElement().addContent(Information_general);

                Parametre = new Element("Parametre");
                // Booleans and numbers become text by concatenation with "", which gives "true" or
                // "false" and Java's default number format, for example 1000 becomes "1000" and
                // 0.0 becomes "0.0". The reader parses them back with Boolean.parseBoolean,
                // Integer.parseInt or Double.parseDouble.
                Parametre.addContent(new Element("Gerer_Stocks").setText(setting.getParametrage().isStock() + ""));
                Parametre.addContent(new Element("limit").setText(setting.getParametrage().getLimit() + ""));
                Parametre.addContent(new Element("Banque_Principal").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBanque_principal())));
                Parametre.addContent(new Element("Caisse_Principal").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getCaisse_principal())));
                Parametre.addContent(new Element("Vide_caisse").setText(setting.getParametrage().isVider_caisse() + ""));
                Parametre.addContent(new Element("Eclater_TVA").setText(setting.getParametrage().isEclater_TVA() + ""));
                Parametre.addContent(new Element("Mode_Reglement").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getMode_Reg())));
                Parametre.addContent(new Element("Mode_Saisie").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getMode_saisi())));
                Parametre.addContent(new Element("Taille_Code").setText(setting.getParametrage().getTaille_code_bar() + ""));
                Parametre.addContent(new Element("Tranc_a").setText(setting.getParametrage().getTranc_a() + ""));

                Parametre.addContent(new Element("Code_Client_prod").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getCode_Client_p())));
                Parametre.addContent(new Element("Code_Fournisseur_prod").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getCode_Fourn_p())));

                Parametre.addContent(new Element("Chronologie_CMP").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getCMP())));
                Parametre.addContent(new Element("Gestion_Lot").setText(setting.getParametrage().getGestion_Lot() + ""));
                Parametre.addContent(new Element("Magasin_Principal").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getMagasin_Principal())));
                Parametre.addContent(new Element("Sortie_Magasin_Principal").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getSortie_Magasin_principal())));
                Parametre.addContent(new Element("Magasin_Cours").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getMagasin_enCours())));
                // Prix_Vente is one of the values insert_data mirrors into the database. Because
                // Enregistrer never calls insert_data, the database row keeps its previous value
                // after a save through this method. It changes only when a file is created,
                // changed or read exclusively.
                Parametre.addContent(new Element("Prix_Vente").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getPrix_Vente())));
                Parametre.addContent(new Element("Type_Gestion").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getType_Gest_Lot())));
                Parametre.addContent(new Element("PrixComptable").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getPrixStockComptable())));
                Parametre.addContent(new Element("Unite_Gratuite").setText(setting.getParametrage().getUnite_Gra() + ""));
                Parametre.addContent(new Element("Unite_Mesur").setText(setting.getParametrage().isUnite_Mesur() + ""));
                Parametre.addContent(new Element("updateUM").setText(setting.getParametrage().isUpdateUM() + ""));
                Parametre.addContent(new Element("updateCDT").setText(setting.getParametrage().isUpdateCdt() + ""));
                Parametre.addContent(new Element("vracNull").setText(setting.getParametrage().isVracNull() + ""));
                Parametre.addContent(new Element("Unite_Condi").setText(setting.getParametrage().isUnite_Condi() + ""));
                Parametre.addContent(new Element("Dernier_Prix").setText(setting.getParametrage().isDernier_Prix() + ""));
                Parametre.addContent(new Element("Rabais").setText(setting.getParametrage().isRabais() + ""));
                Parametre.addContent(new Element("firstPrix").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getFirstPrix())));
                Parametre.addContent(new Element("secondPrix").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getSecondPrix())));
                Parametre.addContent(new Element("Monnaie").setText(setting.getParametrage().getMonnaie() + ""));
                // The element name ClintComptoir is spelled this way in every writer and in
                // Read_File_Para, which reads it with no fallback. Renaming it in one place only
                // would make the reader pass null to setClientComptoir.
                Parametre.addContent(new Element("ClintComptoir").setText(setting.getParametrage().getClientComptoir()));
                Parametre.addContent(new Element("Impremir_Ticket").setText(setting.getParametrage().isTicket() + ""));
                Parametre.addContent(new Element("Qte_Detail").setText(setting.getParametrage().getQte_Detail() + ""));
                Parametre.addContent(new Element("Solde_Fact").setText(setting.getParametrage().getSolde_Fact()));
                Parametre.addContent(new Element("Qte_Complet").setText(setting.getParametrage().getQte_Complet()));
                Parametre.addContent(new Element("Qte_Dispo").setText(setting.getParametrage().getQte_Dispo()));
                Parametre.addContent(new Element("Fact_Produit_Prod").setText(setting.getParametrage().getFact_Produit_Prod()));
                Parametre.addContent(new Element("Fact_Comptoire_Avec_TVA").setText(setting.getParametrage().getFact_Comptoire_Avec_TVA()));
                Parametre.addContent(new Element("Fact_BC_Etat_Vente").setText(setting.getParametrage().getFact_BC_Etat_Vente()));
                // Taux_TVA is one string holding a semicolon-separated list, "0;9;19" in a new
                // file. It is written and read back whole, with no splitting in this class.
                Parametre.addContent(new Element("Taux_TVA").
                        setText(setting.getParametrage().getTaux_TVA()));
                Parametre.addContent(new Element("Afficher_Code_Produit_Comptoire").setText(setting.getParametrage().getAfficher_Code_Produit_Comptoire()));
                Parametre.addContent(new Element("Fact_Non_Destock").
                        setText(setting.getParametrage().getFact_Non_Destock()));
                Parametre.addContent(new Element("Fact_Non_Destock_S").
                        setText(setting.getParametrage().getFact_Non_Destock_S()));
                // String.valueOf on a boolean produces the same text as concatenating it with "",
                // so the mix of both forms in this method has no effect on the file.
                Parametre.addContent(new Element("Calcul_Cal").setText(String.valueOf(setting.getParametrage().isCalcul_cal())));
                Parametre.addContent(new Element("Arround_Timbre").setText(String.valueOf(setting.getParametrage().isArround_Timbre())));
                Parametre.addContent(new Element("PrixValDivQte").setText(String.valueOf(setting.getParametrage().isCalculerPrixAPartirValeur())));
                Parametre.addContent(new Element("Afficher_Dernier_Solde").setText(String.valueOf(setting.getParametrage().isAfficher_Dernier_Solde())));
                Parametre.addContent(new Element("Afficher_Marge_JpanleCMP").setText(String.valueOf(setting.getParametrage().isAfficher_Marge_JPanelCMP())));
                Parametre.addContent(new Element("taxe_mont_par_produit").
                        setText(setting.getParametrage().isTaxe_mont1_par_produit() + ""));
                Parametre.addContent(new Element("taxe_mont2_par_produit").
                        setText(setting.getParametrage().isTaxe_mont2_par_produit() + ""));

                Parametre.addContent(new Element("Taxe_facture").
                        setText(String.valueOf(setting.getParametrage().isTaux_1())));
                Parametre.addContent(new Element("Taxe_facture_importation").
                        setText(String.valueOf(setting.getParametrage().isTaux_1_impo())));
                Parametre.addContent(new Element("Afficher_Taxe_Prix_Import").
                        setText(String.valueOf(setting.getParametrage().isAfficher_taxe_prix_import())));
                Parametre.addContent(new Element("afficherFiltreListProduit").
                        setText(String.valueOf(setting.getParametrage().isAfficherFiltreListProduit())));
                // The element name is spelled Vesrion in every writer and in the reader. When the
                // element is absent, the reader uses "2.0.0", the same value a new file stores.
                Parametre.addContent(new Element("Vesrion").setText(setting.getParametrage().getVersion()));
                Parametre.addContent(new Element("Referencier_Qte_Complet").
                        setText(String.valueOf(setting.getParametrage().isReferencier_Qte_Complet())));
                Parametre.addContent(new Element("Taux_Entete").
                        setText(String.valueOf(setting.getParametrage().isTaux_Entete())));
                Parametre.addContent(new Element("Afficher_user").
                        setText(String.valueOf(setting.getParametrage().getAfficher_User())));
                // AffTC is what Read_File_Para prefers. The reader falls back to Afficher_Client_2
                // only when AffTC is absent, and this method never writes that element.
                Parametre.addContent(new Element("AffTC").
                        setText(String.valueOf(setting.getParametrage().getAfficherTiersOrCollaborateur())));

                Parametre.addContent(new Element("Sauv_vente").setText(setting.getParametrage().isSauv_vente() + ""));

                Parametre.addContent(new Element("Taxe1").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getTaxe1())));
                Parametre.addContent(new Element("Taxe2").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getTaxe2())));
                Parametre.addContent(new Element("Taxe3").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getTaxe3())));
                // DB_Name is stored here but is not what insert_data uses. The database name comes
                // from the caller or from the file name.
                Parametre.addContent(new Element("DB_Name").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getDb_name())));
                Parametre.addContent(new Element("Notif_Stock_Zero").setText(setting.getParametrage().isNotif_Stock_Zero() + ""));
                Parametre.addContent(new Element("Notif_Stock_Inf_Alerte").setText(setting.getParametrage().isNotif_Stock_Inf_Alerte() + ""));
                Parametre.addContent(new Element("Notif_Date_Prem").setText(setting.getParametrage().isNotif_Date_Prem() + ""));
                Parametre.addContent(new Element("Nbr_jr").setText("" + setting.getParametrage().getNbr_jr()));
                Parametre.addContent(new Element("Notif_Client").setText(setting.getParametrage().isNotif_Client() + ""));
                Parametre.addContent(new Element("PrixInfCmp").setText(setting.getParametrage().isPrixInfCmp() + ""));
                // The custom voucher labels are free text and get the same conversion as the
                // general information. On load, each falls back to "" when its element is missing.
                Parametre.addContent(new Element("Bon_personalise1").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBn_perso1())));
                Parametre.addContent(new Element("Bon_personalise2").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBn_perso2())));
                Parametre.addContent(new Element("Bon_personalise3").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBn_perso3())));
                Parametre.addContent(new Element("Bon_personalise4").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBn_perso4())));
                Parametre.addContent(new Element("Bon_personalise_ND1").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBn_perso_ND1())));
                Parametre.addContent(new Element("Bon_personalise_ND2").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBn_perso_ND2())));

                Parametre.addContent(new Element("Bon_Perso_Stock_E_1").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBon_Perso_Stock_E_1())));
                Parametre.addContent(new Element("Bon_Perso_Stock_E_2").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBon_Perso_Stock_E_2())));
                Parametre.addContent(new Element("Bon_Perso_Stock_S_1").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBon_Perso_Stock_S_1())));
                Parametre.addContent(new Element("Bon_Perso_Stock_S_2").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getBon_Perso_Stock_S_2())));

                Parametre.addContent(new Element("prix_editable").setText(setting.getParametrage().isPrix_editable() + ""));
                Parametre.addContent(new Element("Recherche_par").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getRecherche_par())));
                Parametre.addContent(new Element("Modifier_Prix").setText(setting.getParametrage().getUpdate_Prix()));
                Parametre.addContent(new Element("Modifier_Fact").setText(setting.getParametrage().getUpdate_Fac()));
                Parametre.addContent(new Element("Supprimer_Fact").setText(setting.getParametrage().getDelet_Fac()));
                Parametre.addContent(new Element("Garder_Trace").setText(setting.getParametrage().getGarder_Trace()));
                Parametre.addContent(new Element("Update_Lib").setText(setting.getParametrage().getUpdate_lib()));
                Parametre.addContent(new Element("Marge1").setText(setting.getParametrage().getMarge1()));
                Parametre.addContent(new Element("Marge2").setText(setting.getParametrage().getMarge2()));
                Parametre.addContent(new Element("Marge3").setText(setting.getParametrage().getMarge3()));
                Parametre.addContent(new Element("Marge4").setText(setting.getParametrage().getMarge4()));
                // Margins are kept as strings exactly as the object holds them. A new file stores
                // "0,00" with a comma, and neither side parses them as numbers in this class.
                Parametre.addContent(new Element("Marge5").setText(setting.getParametrage().getMarge5()));

                Parametre.addContent(new Element("Repete_produit").setText("" + setting.getParametrage().isRepete_produit()));
                // The reader treats a missing or empty decimal count as 2 and parses any other
                // text with Integer.parseInt. These values must therefore be written as plain
                // integers such as "3".
                Parametre.addContent(new Element("Nbre_decimal_Imp").setText("" + setting.getParametrage().getNbre_decimal_impor()));
                Parametre.addContent(new Element("Nbre_decimal_Prix_Fact").setText("" + setting.getParametrage().getNbr_decimal_prix_fact()));

                Parametre.addContent(new Element("Nbre_decimal_etat_stock_detail").setText("" + setting.getParametrage().getNbr_decimal_etat_stock_detail()));
                Parametre.addContent(new Element("Nbre_decimal_Qte_Composants").setText("" + setting.getParametrage().getNbreDecimalComposants()));
                Parametre.addContent(new Element("Imprimer_Colla").setText("" + setting.getParametrage().isImprimer_Colla()));
                Parametre.addContent(new Element("Verrou_Bon").setText(setting.getParametrage().isVerrou_Bon() + ""));
                Parametre.addContent(new Element("Nbre_verrou").setText("" + setting.getParametrage().getNbre_verrou()));
                Parametre.addContent(new Element("Multi_Liste").setText("" + setting.getParametrage().isList_multi()));
                Parametre.addContent(new Element("Autre_TX").setText("" + setting.getParametrage().isAutre_TX()));
                Parametre.addContent(new Element("affiche_tva").setText("" + setting.getParametrage().isAfficher_tva()));
                Parametre.addContent(new Element("Recap_FC").setText("" + setting.getParametrage().isRecap_FC()));
                Parametre.addContent(new Element("EtatCaisse_Anterieur").setText("" + setting.getParametrage().isEtatCaisse_Anterieur()));
                Parametre.addContent(new Element("Ecart_val").setText("" + setting.getParametrage().isEcart_valeur()));
                Parametre.addContent(new Element("Consolidation").setText("" + setting.getParametrage().isConsol()));
                Parametre.addContent(new Element("Unite_Consol").setText(setting.getParametrage().getUnite()));
                Parametre.addContent(new Element("Prix_Ref").setText("" + setting.getParametrage().isPrix_referance()));
                Parametre.addContent(new Element("Imprim_auto_BL").setText(setting.getParametrage().isImprimer_BL() + ""));
                Parametre.addContent(new Element("Imprim_auto_Consom").setText(setting.getParametrage().isImprimer_Consom() + ""));
                Parametre.addContent(new Element("afficher_cmp").setText(setting.getParametrage().isAfficher_cmp_qte() + ""));
                Parametre.addContent(new Element("Recherche_code").setText("" + setting.getParametrage().isRecherche_Code()));
                Parametre.addContent(new Element("type_bon_defaut").setText("" + setting.getParametrage().getType_bon_Defaut()));
                Parametre.addContent(new Element("date_defaut").setText("" + setting.getParametrage().getDate_defaut()));
                Parametre.addContent(new Element("filtre_heure").setText("" + setting.getParametrage().isFiltre_heure()));
                Parametre.addContent(new Element("limite_remise").setText("" + setting.getParametrage().getLimit_Remise()));
                Parametre.addContent(new Element("remise_taux").setText("" + setting.getParametrage().isRemise_Taux()));
                Parametre.addContent(new Element("TTC_comptoir").setText("" + setting.getParametrage().isTtc_comptoir()));
                Parametre.addContent(new Element("raccourci_libelle").setText("" + setting.getParametrage().isRaccourci_Libelle()));
                Parametre.addContent(new Element("raccourci_icon").setText("" + setting.getParametrage().isRaccourci_Icon()));
                Parametre.addContent(new Element("Transferer_Reglement").setText("" + setting.getParametrage().isTransfert_detail()));
                Parametre.addContent(new Element("Recal_Inv_Fin").setText("" + setting.getParametrage().isRecalcul_inventaire_fin_auto()));

                // Suffixe is written raw. When it is missing, the reader uses the current year
                // formatted as four digits, the same value a new file gets.
                Parametre.addContent(new Element("Suffixe").setText(setting.getParametrage().getSuffixe()));
                Parametre.addContent(new Element("Search_Produit").setText("" + setting.getParametrage().isSearch_pro()));

                Parametre.addContent(new Element("Qte_Null").setText("" + setting.getParametrage().isQte_Null()));
                Parametre.addContent(new Element("Editeur").setText("" + setting.getParametrage().isEditeur()));

                Parametre.addContent(new Element("calcul_tva").setText("" + setting.getParametrage().getCalcul_TVA()));
                Parametre.addContent(new Element("nombre_dicimal_tva").setText("" + setting.getParametrage().getNombre_dicimal_calcul_tva()));

                // These two values are also mirrored into the database by insert_data. The element
                // names read is_prix_vente_facture_achat and prix_vente_facture_achat while the
                // getters read the other way round.
                Parametre.addContent(new Element("is_prix_vente_facture_achat").setText(setting.getParametrage().isPrix_vente_facture_achat() + ""));
                Parametre.addContent(new Element("prix_vente_facture_achat").setText("" + setting.getParametrage().getFacture_achat_prix_vente()));
                Parametre.addContent(new Element("imprimer_ref_produit").setText(setting.getParametrage().isImprimer_ref_produit() + ""));


                // Only ref_autre_dossier is written here. Read_File_Para first takes
                // Reference_Autre_Dossier and then overwrites it with ref_autre_dossier, or with
                // "" when that element is absent. So the value written here is the one the reader
                // keeps.
                Parametre.addContent(new Element("ref_autre_dossier").setText("" + setting.getParametrage().getReferencier_autre_dossier()));

                Parametre.addContent(new Element("FactImprtPoid").setText(setting.getParametrage().isFactImportPoid() + ""));
                Parametre.addContent(new Element("ProdSortie").setText(setting.getParametrage().isSauvegarderQueSortie() + ""));
                Parametre.addContent(new Element("genererProd").setText(setting.getParametrage().isGenererProdAuto() + ""));
                Parametre.addContent(new Element("prixParColis").setText(setting.getParametrage().isPrixParColis() + ""));
                Parametre.addContent(new Element("update_prix_cmp_BS").setText(setting.getParametrage().isUpdate_prix_cmp_reclcule() + ""));
                Parametre.addContent(new Element("date_default_list_bons").setText(setting.getParametrage().getDate_defaut_list_bons() + ""));
               
                Parametre.addContent(new Element("Ancien_Dossier").setText("" + setting.getParametrage().getAncien_Dossier()));
                Parametre.addContent(new Element("prod_photo").setText(outil.getChaineWithoutCharSpecial(setting.getParametrage().getProd_photo())));

                Parametre.addContent(new Element("Affiche_Qte").setText(setting.getParametrage().getAffiche_Qte()));

                Parametre.addContent(new Element("filtre_date_Bon_Reg").setText(setting.getParametrage().isFiltre_date_Bon_Reg() + ""));

                Parametre.addContent(new Element("affiche_qte_poids").setText(setting.getParametrage().isAfficher_Qte_Poids() + ""));

                Parametre.addContent(new Element("Order_Alphabitique_produit_Bon").setText("" + setting.getParametrage().isOrder_Alphabitique_produit_Bon()));

                Parametre.addContent(new Element("AfficherSoldeFacture").setText("" + setting.getParametrage().isAfficherSoldeFacture()));
                Parametre.addContent(new Element("ServiceStation").setText("" + setting.getParametrage().isServiceStation()));
                Parametre.addContent(new Element("ProtegerFichierExcel").setText("" + setting.getParametrage().isProtgerFichierExcel()));
                // ClientConsommation is written raw. The reader falls back to the same nine-digit
                // code that a new file stores for the counter client.
                Parametre.addContent(new Element("ClientConsommation").setText(setting.getParametrage().getClientConsomationAuto()));
                
                Parametre.addContent(new Element("F5NouveauProduit").setText(""+setting.getParametrage().isF5NouveauProduitJdialog()));
                Parametre.addContent(new Element("AgenceVoyage").setText(""+setting.getParametrage().isAgenceDeVoyage()));
                Parametre.addContent(new Element("Modifier_Prix_retourEnStock").setText(""+setting.getParametrage().isModifier_prix_retourEnStock()));
                Parametre.addContent(new Element("SommeQteEtatProduit").setText("" + setting.getParametrage().isIsSommeQteEtatProduit()));
                Parametre.addContent(new Element("ComptabilisationPar").setText("" + setting.getParametrage().getComptabilisationPar()));
                
                 Parametre.addContent(new Element("ActiverToucheMajusculeClavier").setText("" + setting.getParametrage().isActiverToucheMajusculeClavier()));
                 Parametre.addContent(new Element("GenererAutoamtiqueLesNumeroLots").setText("" + setting.getParametrage().isGenererAutomatiqueLesNumeroLots()));
                 Parametre.addContent(new Element("DivisionAutomatiqueDesLots").setText("" + setting.getParametrage().isDivisionAutomatiqueDesLots()));
                 
                 Parametre.addContent(new Element("DernierPrixAchat").setText("" + setting.getParametrage().isDernierPrixAchat()));
                 Parametre.addContent(new Element("ImpressionFactureDeBL").setText("" + setting.getParametrage().isImpressionFactureDeBl()));
                 Parametre.addContent(new Element("ImpressionFactureGrouperParModel").setText("" + setting.getParametrage().isImpressionFactureGrouperParModel()));
                 Parametre.addContent(new Element("ImprimerFactureParFamille").setText("" + setting.getParametrage().isImprimerFactureParFamilleSousFamille()));
                  Parametre.addContent(new Element("ProductionPharmaceutique").setText("" + setting.getParametrage().isProductionPharmaceutique()));
                  // Concatenating with "" turns a null reference into the text "null". If
                  // getNameBasePharma returns null, the file stores "null" and the reader hands
                  // back that four-letter string rather than null.
                  Parametre.addContent(new Element("nameBasePharma").setText("" + setting.getParametrage().getNameBasePharma()));
                   Parametre.addContent(new Element("prixEnTtcBL").setText("" + setting.getParametrage().isPrixEnTtcBL()));
                   
                   Parametre.addContent(new Element("modeReglementAutomatique").setText(setting.getParametrage().getModeReglementAutomatique()+""));
                   Parametre.addContent(new Element("factureProformaAvecLots").setText(setting.getParametrage().isFactureProformaAvecLots()+""));
                   
                   // Writing both split decimal counts means the reader never needs the older
                   // single Nbre_decimal for a file saved here, since each count is read directly.
                   Parametre.addContent(new Element("NbreDecimalVente").setText(""+setting.getParametrage().getNbreDecimalVente()));
                    Parametre.addContent(new Element("NbreDecimalAchat").setText(""+setting.getParametrage().getNbreDecimalAchat()));
                    Parametre.addContent(new Element("RecalculerPrixDeVenteSelonMarge").setText(""+setting.getParametrage().isRecalculerPrixDeVenteSelonMarge()));

                document.getRootElement().addContent(Parametre);

                // Only the two paths come from setting. CodeBar is always written empty and every
                // other report flag always as "true". Read_File_Para reads back only Chemin_Sauv
                // and Chemin_Sauv_logo.
                Report = new Element("Report");
                Report.addContent(new Element("Chemin_Sauv").setText(setting.getReport().getChemin_Sauvgarde()));
                Report.addContent(new Element("Chemin_Sauv_logo").setText(setting.getReport().getChemin_sauvgarde_logo()));
                Report.addContent(new Element("CodeBar").setText(""));
                Report.addContent(new Element("Ticket").setText("true"));
                Report.addContent(new Element("FicheStock").setText("true"));
                Report.addContent(new Element("EtatStock").setText("true"));
                Report.addContent(new Element("LesEtat").setText("true"));
                Report.addContent(new Element("EtatInventaire").setText("true"));
                Report.addContent(new Element("EtatStock_Recap").setText("true"));
                Report.addContent(new Element("Detail").setText("true"));
                Report.addContent(new Element("Recap").setText("true"));
                Report.addContent(new Element("Facture").setText("true"));
                document.getRootElement().addContent(Report);

                // The whole document is built before the stream opens. FileOutputStream truncates
                // Path when it opens, so an exception while building leaves the old file as it
                // was. Once the stream is open, the old content is gone.
                XMLOutputter xmlOutput = new XMLOutputter();
                xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
                fo = new FileOutputStream(Path);
                xmlOutput.output(document, fo);
            } finally {
                // Closing in finally releases the file handle even when output fails. fo is null
                // only when the FileOutputStream constructor itself threw.
                if (fo != null) {
                    fo.close();
                }
                // rs is set to 1 in finally, so it is 1 whenever no IOException escapes. For an
                // IOException, the catch below runs after this finally and resets it to 0. Other
                // exceptions, such as from a null part of setting, are not caught and reach the
                // RMI caller.
                rs = 1;
            }
        } catch (IOException io) {
            // Reached for an IOException from opening, writing or closing the file; the error is
            // reported and the method returns 0 instead of throwing.
            rs = 0;
            outil.Rapport_Erreur(io);
            io.printStackTrace();
        }
        return rs;
    }

    /**
     * Writes a settings file at Path with a default value for every element, overwriting any file
     * already there. It also stores matching defaults in the database named after the file. It
     * returns 1 once the file is written and 0 on an IOException. Read_File_Para calls it to
     * rebuild a file it cannot parse.
     */
    @Override
    public synchronized int Create_File_Para(String Path) throws RemoteException {
        Objet_Parametrage PARA = new Objet_Parametrage();
        // The database name is the last backslash-separated part of Path with ".xml" removed, so
        // "D:\dossiers\shop.xml" gives "shop". A path using forward slashes is not split at all.
        // replace removes every ".xml" in that part, not only a final one.
        String[] vect = Path.split("\\\\");
        String db_name = vect[vect.length - 1].replace(".xml", "");
        FileOutputStream fo = null;
        int rs = 0;
        try {
            try {
                Element Information_general = null;
                Element Parametre = null;
                Element Report = null;

                Element PARAMETRAGE = new Element("PARAMETRAGE");
                Document document = new Document(PARAMETRAGE);

                Information_general = new Element("Information_general");
                Information_general.addContent(new Element("Raison_Social").setText(""));
                Information_general.addContent(new Element("Raison_Social_AR").setText(""));
                Information_general.addContent(new Element("Activite").setText(""));
                Information_general.addContent(new Element("Activite_AR").setText(""));
                Information_general.addContent(new Element("Statut").setText(""));
                Information_general.addContent(new Element("Capital_Social").setText(""));
                Information_general.addContent(new Element("Adresse").setText(""));
                Information_general.addContent(new Element("Adresse_AR").setText(""));
                Information_general.addContent(new Element("Telephone").setText(""));
                Information_general.addContent(new Element("Fax").setText(""));
                Information_general.addContent(new Element("Email").setText(""));
                Information_general.addContent(new Element("Site_Web").setText(""));
                Information_general.addContent(new Element("Registre_Commerce").setText(""));
                Information_general.addContent(new Element("Article_Imposition").setText(""));
                Information_general.addContent(new Element("Nis").setText(""));
                Information_general.addContent(new Element("NIF").setText(""));
                Information_general.addContent(new Element("Compte_Bancaire").setText(""));
                Information_general.addContent(new Element("Banque").setText(""));
                // Exercice is set from the server clock as a four-digit year. Suffixe further down
                // gets the same value, so a new file starts with both equal.
                Information_general.addContent(new Element("Exercice").setText(new SimpleDateFormat("yyyy").format(new Date())));
                Information_general.addContent(new Element("Signataire1").setText(""));
                Information_general.addContent(new Element("Signataire2").setText(""));
                Information_general.addContent(new Element("Signataire3").setText(""));
                Information_general.addContent(new Element("Journal_Achat").setText(""));
                Information_general.addContent(new Element("Journal_Vente").setText(""));
                Information_general.addContent(new Element("Journal_Stock").setText(""));
                Information_general.addContent(new Element("Journal_Consom").setText(""));
                Information_general.addContent(new Element("Journal_Banque").setText(""));
                Information_general.addContent(new Element("Journal_Caisse").setText(""));
                Information_general.addContent(new Element("Journal_BL").setText(""));
                Information_general.addContent(new Element("Wilaya").setText(""));
                Information_general.addContent(new Element("Commune").setText(""));
                Information_general.addContent(new Element("Inspection").setText(""));

                document.getRootElement().addContent(Information_general);

                Parametre = new Element("Parametre");
                Parametre.addContent(new Element("Gerer_Stocks").setText("true"));
                Parametre.addContent(new Element("limit").setText("1000"));
                // The bank and cash-desk defaults each combine a code and a label separated by " |
                // ", stored as one string. The reader takes them back unchanged.
                Parametre.addContent(new Element("Banque_Principal").setText("01 | BANQUE"));
                Parametre.addContent(new Element("Caisse_Principal").setText("01 | CAISSE PRINCIPALE"));
                Parametre.addContent(new Element("Vide_caisse").setText("false"));
                Parametre.addContent(new Element("Mode_Reglement").setText(""));
                // Mode_Saisie, Taille_Code and Tranc_a get "BL", "0" and "droite". The reader
                // parses Taille_Code with Integer.parseInt, so it must stay numeric.
                Parametre.addContent(new Element("Mode_Saisie").setText("BL"));
                Parametre.addContent(new Element("Prix_Defaut").setText(""));
                Parametre.addContent(new Element("Taille_Code").setText("0"));
                Parametre.addContent(new Element("Tranc_a").setText("droite"));

                Element Article = new Element("Article");
                Article.addContent(new Element("Code_Article").setText(""));
                Article.addContent(new Element("Type_Code").setText(""));
                Parametre.addContent(Article);

                Parametre.addContent(new Element("Code_Client").setText(""));
                Parametre.addContent(new Element("Code_Fournisseur").setText(""));
                // The same nine-digit code is written for Code_Client_prod, Code_Fournisseur_prod,
                // ClintComptoir and ClientConsommation. Read_File_Para also falls back to it for
                // ClientConsommation when that element is missing.
                Parametre.addContent(new Element("Code_Client_prod").setText("999999999"));
                Parametre.addContent(new Element("Code_Fournisseur_prod").setText("999999999"));
                Parametre.addContent(new Element("Type_Numerotation_Facture").setText(""));
                Parametre.addContent(new Element("Taux_Credit").setText(""));
                Parametre.addContent(new Element("Mode_Calcul").setText(""));
                // Several options from here on are stored as the strings "Oui" and "Non" rather
                // than as booleans. Read_File_Para normalises most of these so that any unexpected
                // text maps to one of the two values.
                Parametre.addContent(new Element("Chronologie_CMP").setText("Chronologique"));
                Parametre.addContent(new Element("Gestion_Lot").setText("Non"));
                Parametre.addContent(new Element("Quantite_Livree").setText(""));
                Parametre.addContent(new Element("Magasin_Principal").setText("01"));
                Parametre.addContent(new Element("Sortie_Magasin_Principal").setText("Oui"));
                Parametre.addContent(new Element("Magasin_Cours").setText("01"));
                Parametre.addContent(new Element("Prix_Vente").setText("CMP"));
                Parametre.addContent(new Element("Type_Gestion").setText("Standard"));
                // PrixComptable defaults to "Prix2", which is also the reader's fallback when the
                // element is missing.
                Parametre.addContent(new Element("PrixComptable").setText("Prix2"));
                Parametre.addContent(new Element("Unite_Gratuite").setText("Non"));
                Parametre.addContent(new Element("Unite_Mesur").setText("false"));
                Parametre.addContent(new Element("updateUM").setText("false"));
                Parametre.addContent(new Element("updateCDT").setText("false"));
                Parametre.addContent(new Element("vracNull").setText("false"));
                Parametre.addContent(new Element("Unite_Condi").setText("false"));
                Parametre.addContent(new Element("Dernier_Prix").setText("false"));
                Parametre.addContent(new Element("Rabais").setText("false"));
                Parametre.addContent(new Element("firstPrix").setText("CMP"));
                Parametre.addContent(new Element("secondPrix").setText("Prix 1"));
                // Monnaie is stored as "0.0" because the reader parses it with Double.parseDouble.
                // A comma decimal such as "0,5" would throw there.
                Parametre.addContent(new Element("Monnaie").setText("0.0"));
                Parametre.addContent(new Element("ClintComptoir").setText("999999999"));
                Parametre.addContent(new Element("Impremir_Ticket").setText("false"));
                Parametre.addContent(new Element("Qte_Detail").setText("Oui"));
                Parametre.addContent(new Element("Solde_Fact").setText("Non"));
                Parametre.addContent(new Element("Qte_Complet").setText("Oui"));
                Parametre.addContent(new Element("Qte_Dispo").setText("Non"));
                Parametre.addContent(new Element("Fact_Produit_Prod").setText("Non"));
                Parametre.addContent(new Element("Fact_Comptoire_Avec_TVA").setText("Oui"));
                Parametre.addContent(new Element("Fact_BC_Etat_Vente").setText("Non"));
                // The default tax list here equals the reader's fallback for a missing Taux_TVA,
                // so files with and without the element start from the same list.
                Parametre.addContent(new Element("Taux_TVA").setText("0;9;19"));
                Parametre.addContent(new Element("Sauv_vente").setText("false"));

                Parametre.addContent(new Element("Afficher_Code_Produit_Comptoire").setText("Non"));
                Parametre.addContent(new Element("Fact_Non_Destock").
                        setText("Non"));
                Parametre.addContent(new Element("Fact_Non_Destock_S").
                        setText("Non"));
                Parametre.addContent(new Element("Calcul_Cal").setText("false"));
                Parametre.addContent(new Element("Arround_Timbre").setText("false"));
                Parametre.addContent(new Element("PrixValDivQte").setText("false"));
                // A new file stores true for Afficher_Dernier_Solde. When the element is missing,
                // Read_File_Para uses false, so the value depends on whether the file came from
                // this method.
                Parametre.addContent(new Element("Afficher_Dernier_Solde").setText("true"));
                Parametre.addContent(new Element("Afficher_Marge_JpanleCMP").setText("false"));

                Parametre.addContent(new Element("taxe_mont_par_produit").setText("false"));
                Parametre.addContent(new Element("taxe_mont2_par_produit").setText("false"));
                Parametre.addContent(new Element("Taxe_facture").setText("false"));
                Parametre.addContent(new Element("Taxe_facture_importation").setText("false"));
                Parametre.addContent(new Element("Afficher_Taxe_Prix_Import").setText("false"));
                Parametre.addContent(new Element("afficherFiltreListProduit").setText("false"));
                Parametre.addContent(new Element("Eclater_TVA").setText("false"));
                Parametre.addContent(new Element("Vesrion").setText("2.0.0"));

                // Referencier_Qte_Complet is written as true here and also set to true on
                // Parametrage_ below. This keeps the isReferenceComplet database row equal to the
                // file.
                Parametre.addContent(new Element("Referencier_Qte_Complet").setText("true"));
                Parametre.addContent(new Element("Taux_Entete").setText("false"));
                Parametre.addContent(new Element("Afficher_Client_2").setText("false"));
                Parametre.addContent(new Element("Aff_Colla_E").setText("false"));
                Parametre.addContent(new Element("Aff_Colla_S").setText("false"));
                // Afficher_user starts as "Utilisateur". AffTC starts as "-----", which
                // Read_File_Para turns into an empty string on load.
                Parametre.addContent(new Element("Afficher_user").setText("Utilisateur"));
                Parametre.addContent(new Element("AffTC").setText("-----"));

                Parametre.addContent(new Element("Taxe1").setText(""));
                Parametre.addContent(new Element("Taxe2").setText(""));
                Parametre.addContent(new Element("Taxe3").setText(""));
                Parametre.addContent(new Element("DB_Name").setText(""));

                Parametre.addContent(new Element("Notif_Stock_Zero").setText("false"));
                Parametre.addContent(new Element("Notif_Stock_Inf_Alerte").setText("false"));
                Parametre.addContent(new Element("Notif_Date_Prem").setText("false"));
                Parametre.addContent(new Element("Nbr_jr").setText("0"));

                Parametre.addContent(new Element("Notif_Client").setText("false"));
                // PrixInfCmp is true in a new file, and the reader also uses true when the element
                // is missing.
                Parametre.addContent(new Element("PrixInfCmp").setText("true"));

                Parametre.addContent(new Element("Bon_personalise1").setText(""));
                Parametre.addContent(new Element("Bon_personalise2").setText(""));
                Parametre.addContent(new Element("Bon_personalise3").setText(""));
                Parametre.addContent(new Element("Bon_personalise4").setText(""));
                Parametre.addContent(new Element("Bon_personalise_ND1").setText(""));
                Parametre.addContent(new Element("Bon_personalise_ND2").setText(""));
                Parametre.addContent(new Element("Bon_Perso_Stock_E_1").setText(""));
                Parametre.addContent(new Element("Bon_Perso_Stock_E_2").setText(""));
                Parametre.addContent(new Element("Bon_Perso_Stock_S_1").setText(""));
                Parametre.addContent(new Element("Bon_Perso_Stock_S_2").setText(""));
                Parametre.addContent(new Element("prix_editable").setText("false"));
                Parametre.addContent(new Element("Recherche_par").setText("Code"));
                Parametre.addContent(new Element("Modifier_Prix").setText("Oui"));
                Parametre.addContent(new Element("Modifier_Fact").setText("Oui"));
                Parametre.addContent(new Element("Supprimer_Fact").setText("Oui"));
                Parametre.addContent(new Element("Garder_Trace").setText("Non"));
                Parametre.addContent(new Element("Update_Lib").setText("Oui"));
                Parametre.addContent(new Element("Marge1").setText("0,00"));
                Parametre.addContent(new Element("Marge2").setText("0,00"));
                Parametre.addContent(new Element("Marge3").setText("0,00"));
                Parametre.addContent(new Element("Marge4").setText("0,00"));
                Parametre.addContent(new Element("Marge5").setText("0,00"));
                Parametre.addContent(new Element("Applique").setText("false"));
                Parametre.addContent(new Element("Repete_produit").setText("true"));
                // All decimal counts start at "2". This matches the reader's fallbacks for missing
                // or empty counts, including the sale and purchase counts further down.
                Parametre.addContent(new Element("Nbre_decimal_Imp").setText("2"));
                Parametre.addContent(new Element("Nbre_decimal_Prix_Fact").setText("2"));
                Parametre.addContent(new Element("Nbre_decimal_etat_stock_detail").setText("2"));
                Parametre.addContent(new Element("Nbre_decimal_Qte_Composants").setText("2"));
                Parametre.addContent(new Element("Imprimer_Colla").setText("false"));
                Parametre.addContent(new Element("Verrou_Bon").setText("false"));
                Parametre.addContent(new Element("Verrou_Facture").setText("false"));
                Parametre.addContent(new Element("Nbre_verrou").setText("0"));
                Parametre.addContent(new Element("Valeur_Qte_Null").setText("false"));
                Parametre.addContent(new Element("Multi_Liste").setText("true"));
                Parametre.addContent(new Element("Autre_TX").setText("false"));
                Parametre.addContent(new Element("affiche_tva").setText("false"));
                Parametre.addContent(new Element("Recap_FC").setText("false"));
                Parametre.addContent(new Element("EtatCaisse_Anterieur").setText("true"));
                Parametre.addContent(new Element("Ecart_val").setText("false"));
                Parametre.addContent(new Element("Consolidation").setText("false"));
                Parametre.addContent(new Element("Unite_Consol").setText(""));
                Parametre.addContent(new Element("prix_Ref").setText("false"));
                Parametre.addContent(new Element("Recherche_code").setText("true"));
                // type_bon_defaut and date_defaut start as "Facture" and "Annuelle", which are
                // also the reader's fallbacks when those elements are absent.
                Parametre.addContent(new Element("type_bon_defaut").setText("Facture"));
                Parametre.addContent(new Element("date_defaut").setText("Annuelle"));
                Parametre.addContent(new Element("filtre_heure").setText("false"));
                Parametre.addContent(new Element("Imprim_auto_BL").setText("false"));
                Parametre.addContent(new Element("Imprim_auto_Consom").setText("false"));
                Parametre.addContent(new Element("afficher_cmp").setText("false"));
                Parametre.addContent(new Element("limite_remise").setText("0.0"));
                Parametre.addContent(new Element("remise_taux").setText("false"));
                Parametre.addContent(new Element("TTC_comptoir").setText("false"));
                Parametre.addContent(new Element("raccourci_libelle").setText("true"));
                Parametre.addContent(new Element("raccourci_icon").setText("false"));
                Parametre.addContent(new Element("Transferer_Reglement").setText("false"));
                Parametre.addContent(new Element("Recal_Inv_Fin").setText("true"));

                // Suffixe repeats the year written to Exercice above. The reader uses the same
                // four-digit current year when Suffixe is missing.
                Parametre.addContent(new Element("Suffixe").setText(new SimpleDateFormat("yyyy").format(new Date())));
                Parametre.addContent(new Element("Search_Produit").setText("true"));
                Parametre.addContent(new Element("Qte_Null").setText("true"));
                Parametre.addContent(new Element("Editeur").setText("false"));

                // The spelling "ARROUNDI" must match what other code compares against. The reader
                // uses the same string as its fallback.
                Parametre.addContent(new Element("calcul_tva").setText("ARROUNDI"));
                Parametre.addContent(new Element("nombre_dicimal_tva").setText("2"));

                // These two defaults equal those set on Parametrage_ below and the reader's
                // fallbacks. This keeps the file and the database rows in agreement.
                Parametre.addContent(new Element("is_prix_vente_facture_achat").setText("false"));
                Parametre.addContent(new Element("prix_vente_facture_achat").setText("1"));
                Parametre.addContent(new Element("imprimer_ref_produit").setText("false"));


                Parametre.addContent(new Element("ref_autre_dossier").setText(""));
                Parametre.addContent(new Element("FactImprtPoid").setText("false"));

                Parametre.addContent(new Element("ProdSortie").setText("false"));

                Parametre.addContent(new Element("genererProd").setText("false"));

                Parametre.addContent(new Element("prixParColis").setText("false"));

                Parametre.addContent(new Element("update_prix_cmp_BS").setText("false"));
                Parametre.addContent(new Element("date_default_list_bons").setText("Annuelle"));

                Parametre.addContent(new Element("Ancien_Dossier").setText(""));
                Parametre.addContent(new Element("prod_photo").setText("Code"));
                Parametre.addContent(new Element("Affiche_Qte").setText("Non"));
                Parametre.addContent(new Element("filtre_date_Bon_Reg").setText("true"));
                 Parametre.addContent(new Element("affiche_qte_poids").setText("false"));

                 Parametre.addContent(new Element("Order_Alphabitique_produit_Bon").setText("false"));
                 
                 Parametre.addContent(new Element("AfficherSoldeFacture").setText("false"));
                 Parametre.addContent(new Element("ServiceStation").setText("false"));
                 Parametre.addContent(new Element("ProtegerFichierExcel").setText("false"));
                 Parametre.addContent(new Element("ClientConsommation").setText("999999999"));
                 Parametre.addContent(new Element("F5NouveauProduit").setText("false"));
                 Parametre.addContent(new Element("AgenceVoyage").setText("false"));
                 Parametre.addContent(new Element("Modifier_Prix_retourEnStock").setText("false"));
                 Parametre.addContent(new Element("SommeQteEtatProduit").setText("false"));
                 
                 // ComptabilisationPar starts as "Code Client", which is also the reader's
                 // fallback for a missing element.
                 Parametre.addContent(new Element("ComptabilisationPar").setText("Code Client"));
                 Parametre.addContent(new Element("ActiverToucheMajusculeClavier").setText("true"));
                 Parametre.addContent(new Element("GenererAutoamtiqueLesNumeroLots").setText("false"));
                 Parametre.addContent(new Element("DivisionAutomatiqueDesLots").setText("false"));
                 
                 Parametre.addContent(new Element("DernierPrixAchat").setText("false"));
                 Parametre.addContent(new Element("ImpressionFactureDeBL").setText("false"));
                 Parametre.addContent(new Element("ImpressionFactureGrouperParModel").setText("false"));
                 Parametre.addContent(new Element("ImprimerFactureParFamille").setText("false"));
                 
                 Parametre.addContent(new Element("ProductionPharmaceutique").setText("false"));
                 Parametre.addContent(new Element("nameBasePharma").setText(""));
                 
                 Parametre.addContent(new Element("prixEnTtcBL").setText("false"));
                 Parametre.addContent(new Element("modeReglementAutomatique").setText(""));
                 
                 Parametre.addContent(new Element("factureProformaAvecLots").setText("false"));
                 
                 // Writing both split decimal counts stops the reader from falling back to the
                 // single older Nbre_decimal element for a new file.
                 Parametre.addContent(new Element("NbreDecimalVente").setText("2"));
                 Parametre.addContent(new Element("NbreDecimalAchat").setText("2"));
                 Parametre.addContent(new Element("RecalculerPrixDeVenteSelonMarge").setText("false"));

                document.getRootElement().addContent(Parametre);

                Report = new Element("Report");
                // The report folder and logo defaults are fixed absolute Windows paths.
                // Read_File_Para reads them back into Partie_Report as they are.
                Report.addContent(new Element("Chemin_Sauv").setText("C:\\IDWEB\\IDCOMS\\Report"));
                Report.addContent(new Element("Chemin_Sauv_logo").setText("C:\\IDWEB\\IDCOMS\\report\\creation-logo.jpg"));
                Report.addContent(new Element("CodeBar").setText("true"));
                Report.addContent(new Element("Ticket").setText("true"));
                Report.addContent(new Element("FicheStock").setText("true"));
                Report.addContent(new Element("EtatStock").setText("true"));
                Report.addContent(new Element("LesEtat").setText("true"));
                Report.addContent(new Element("EtatInventaire").setText("true"));
                Report.addContent(new Element("EtatStock_Recap").setText("true"));
                Report.addContent(new Element("Detail").setText("true"));
                Report.addContent(new Element("Recap").setText("true"));
                Report.addContent(new Element("Facture").setText("true"));

                document.getRootElement().addContent(Report);

                // The object passed to insert_data is built apart from the XML and carries only
                // the four values insert_data stores. "CMP", "1", false and true must stay equal
                // to the elements written above, or the file and database will disagree.
                Partie_Info_General Info_General_ = new Partie_Info_General();
                Partie_parametrage Parametrage_ = new Partie_parametrage();
                Partie_Report Report_ = new Partie_Report();

                Parametrage_.setPrix_Vente("CMP");
                Parametrage_.setFacture_achat_prix_vente("1");
                Parametrage_.setPrix_vente_facture_achat(false);
                Parametrage_.setReferencier_Qte_Complet(true);

                PARA.setInfo_General(Info_General_);
                PARA.setParametrage(Parametrage_);
                PARA.setReport(Report_);
                // The database is updated before the file is written. If insert_data fails, it
                // reports the error and returns -1, which is not checked, so the file is still
                // written. If the file write fails afterwards, the database already holds the
                // defaults.
                insert_data(db_name, PARA);
                XMLOutputter xmlOutput = new XMLOutputter();
                xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
                // As in Enregistrer, the document is complete before the stream opens and
                // truncates Path. Any exception thrown while the elements are built leaves the
                // existing file unchanged.
                fo = new FileOutputStream(Path);
                xmlOutput.output(document, fo);

            } finally {
                if (fo != null) {
                    fo.close();
                }
                // Same pattern as in Enregistrer: rs is 1 unless the catch below runs for an
                // IOException and resets it. Other exceptions reach the caller.
                rs = 1;
            }
        } catch (IOException io) {
            rs = 0;
            outil.Rapport_Erreur(io);
            io.printStackTrace();
        }
        return rs;
    }

    /**
     * Parses Path into a new Objet_Parametrage, one section at a time, and applies a fixed default
     * for most elements the file lacks. A file that cannot be parsed is rebuilt with defaults and
     * read again. For any other failure, the method returns what was assembled before the error.
     */
    @Override
    public synchronized Objet_Parametrage Read_File_Para(String Path) throws RemoteException {
        Objet_Parametrage PARA = new Objet_Parametrage();
        // document is declared outside the try so that the outer catch can tell a parse failure,
        // where it is still null, from a failure while reading values.
        Document document = null;
        try {
            File Fichier = new File(Path);
            Element Fichier_Parametrage = new Element("PARAMETRAGE");
            SAXBuilder builder = new SAXBuilder();
            try {
                // Parse errors are reported and swallowed here. The getRootElement call below then
                // throws NullPointerException, which reaches the outer catch with document still
                // null and triggers the rebuild.
                document = builder.build(Fichier);
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
            Fichier_Parametrage = document.getRootElement();
            Partie_Info_General IG = new Partie_Info_General();
            // Each Information_general child is copied into IG, and with several of them, later
            // ones overwrite earlier ones. With none, IG stays empty but is still set on PARA.
            List<Element> list = Fichier_Parametrage.getChildren("Information_general");
            Iterator<Element> i = list.iterator();
            while (i.hasNext()) {
                Element courant = i.next();
                // getChildText returns null for a missing child. In this section, absent elements
                // pass null into getChaineWithCharSpecial or straight into the setter, and no
                // default is applied.
                IG.setRaison_Social(outil.getChaineWithCharSpecial(courant.getChildText("Raison_Social")));
                IG.setRaison_Social_AR(outil.getChaineWithCharSpecial(courant.getChildText("Raison_Social_AR")));
                IG.setActivite(outil.getChaineWithCharSpecial(courant.getChildText("Activite")));
                IG.setActivite_AR(outil.getChaineWithCharSpecial(courant.getChildText("Activite_AR")));
                IG.setStatut(outil.getChaineWithCharSpecial(courant.getChildText("Statut")));
                IG.setCapital_Social(outil.getChaineWithCharSpecial(courant.getChildText("Capital_Social")));
                IG.setAdresse(outil.getChaineWithCharSpecial(courant.getChildText("Adresse")));
                IG.setAdresse_AR(outil.getChaineWithCharSpecial(courant.getChildText("Adresse_AR")));
                // Telephone, Fax and the registration and journal fields below are taken exactly
                // as stored, without the conversion applied to the descriptive text fields.
                IG.setTel(courant.getChildText("Telephone"));
                IG.setFax(courant.getChildText("Fax"));
                IG.setEmail(outil.getChaineWithCharSpecial(courant.getChildText("Email")));
                IG.setSite_web(courant.getChildText("Site_Web"));
                IG.setRegistre(courant.getChildText("Registre_Commerce"));
                IG.setArticle_impo(courant.getChildText("Article_Imposition"));
                IG.setNIS(courant.getChildText("Nis"));
                IG.setNIF(courant.getChildText("NIF"));
                IG.setCompte_Bancaire(courant.getChildText("Compte_Bancaire"));
                IG.setBanque(outil.getChaineWithCharSpecial(courant.getChildText("Banque")));
                IG.setExercice(courant.getChildText("Exercice"));
                IG.setSigna1(courant.getChildText("Signataire1"));
                IG.setSigna2(courant.getChildText("Signataire2"));
                IG.setSigna3(courant.getChildText("Signataire3"));
                IG.setJournal_achat(courant.getChildText("Journal_Achat"));
                IG.setJournal_vente(courant.getChildText("Journal_Vente"));
                IG.setJournal_stock(courant.getChildText("Journal_Stock"));
                IG.setJournal_consom(courant.getChildText("Journal_Consom"));
                IG.setJournal_banq(courant.getChildText("Journal_Banque"));
                IG.setJournal_caisse(courant.getChildText("Journal_Caisse"));
                IG.setJournal_BL(courant.getChildText("Journal_BL"));
                IG.setWilaya(courant.getChildText("Wilaya"));
                IG.setCommune(courant.getChildText("Commune"));
                IG.setInspection(courant.getChildText("Inspection"));
            }
            PARA.setInfo_General(IG);

            Partie_parametrage para = new Partie_parametrage();
            // The pattern from here to the end of the loop is to test getChild for null, apply a
            // fixed default when the element is absent, and otherwise parse its text. As above,
            // with several Parametre sections the last one wins.
            List<Element> list1 = Fichier_Parametrage.getChildren("Parametre");
            Iterator<Element> i1 = list1.iterator();
            while (i1.hasNext()) {
                Element courant1 = i1.next();
                // Boolean.parseBoolean returns false for null and for any text other than "true"
                // in any letter case. A missing Gerer_Stocks therefore reads as false without a
                // presence check.
                para.setStock(Boolean.parseBoolean(courant1.getChildText("Gerer_Stocks")));
                // A missing limit gives 1000. A present but empty or non-numeric limit makes
                // Integer.parseInt throw NumberFormatException, which ends the read in the outer
                // catch without a rebuild, because document is not null.
                Element limit = courant1.getChild("limit");
                if (limit == null) {
                    para.setLimit(1000);
                } else {
                    para.setLimit(Integer.parseInt(courant1.getChildText("limit")));
                }
                para.setMode_Reg(courant1.getChildText("Mode_Reglement"));

                // The two principal accounts and Mode_Saisie fall back to "" when absent, so
                // callers get an empty string rather than null for them.
                Element banque_princ = courant1.getChild("Banque_Principal");
                if (banque_princ == null) {
                    para.setBanque_principal("");
                } else {
                    para.setBanque_principal(courant1.getChildText("Banque_Principal"));
                }

                Element caisse_princ = courant1.getChild("Caisse_Principal");
                if (caisse_princ == null) {
                    para.setCaisse_principal("");
                } else {
                    para.setCaisse_principal(courant1.getChildText("Caisse_Principal"));
                }
                if (courant1.getChild("Vide_caisse") == null) {
                    para.setVider_caisse(false);
                } else {
                    para.setVider_caisse(Boolean.parseBoolean(courant1.getChildText("Vide_caisse")));
                }

                if (courant1.getChild("Eclater_TVA") == null) {
                    para.setEclater_TVA(false);
                } else {
                    para.setEclater_TVA(Boolean.parseBoolean(courant1.getChildText("Eclater_TVA")));
                }
                Element taille = courant1.getChild("Taille_Code");
                if (taille == null) {
                    para.setTaille_code_bar(0);
                } else {
                    para.setTaille_code_bar(Integer.parseInt(courant1.getChildText("Taille_Code")));
                }
                // A missing Tranc_a leaves null, unlike the empty-string defaults around it. A new
                // file stores "droite".
                Element t_a = courant1.getChild("Tranc_a");
                if (t_a == null) {
                    para.setTranc_a(null);
                } else {
                    para.setTranc_a(courant1.getChildText("Tranc_a"));
                }

                Element nbre = courant1.getChild("Mode_Saisie");
                if (nbre == null) {
                    para.setMode_saisi("");
                } else {
                    para.setMode_saisi(courant1.getChildText("Mode_Saisie"));
                }

                // The production codes and the lot and store fields below have no fallback. A
                // missing element sets null.
                para.setCode_Client_p(courant1.getChildText("Code_Client_prod"));
                para.setCode_Fourn_p(courant1.getChildText("Code_Fournisseur_prod"));

                para.setCMP(courant1.getChildText("Chronologie_CMP"));
                para.setGestion_Lot(courant1.getChildText("Gestion_Lot"));
                para.setMagasin_Principal(courant1.getChildText("Magasin_Principal"));
                para.setSortie_Magasin_principal(courant1.getChildText("Sortie_Magasin_Principal"));
                para.setMagasin_enCours(courant1.getChildText("Magasin_Cours"));
                para.setPrix_Vente(courant1.getChildText("Prix_Vente"));
                para.setType_Gest_Lot(courant1.getChildText("Type_Gestion"));

                // PrixComptable falls back to "Prix2", the same value a new file stores.
                if (courant1.getChild("PrixComptable") == null) {
                    para.setPrixStockComptable("Prix2");
                } else {
                    para.setPrixStockComptable(courant1.getChildText("PrixComptable"));
                }

                para.setUnite_Gra(courant1.getChildText("Unite_Gratuite"));

                // Unite_Mesur is compared with "true" exactly, so "TRUE" counts as false here,
                // although parseBoolean would accept it. The element must be present, because its
                // text is used without a null test.
                if (courant1.getChildText("Unite_Mesur").equals("true")) {
                    para.setUnite_Mesur(true);
                } else {
                    para.setUnite_Mesur(false);
                }
                // updateUM, updateCDT and vracNull test the text instead of the element. This
                // comes to the same thing, since a missing child also gives null text.
                if (courant1.getChildText("updateUM") == null) {
                    para.setUpdateUM(false);
                } else {
                    para.setUpdateUM(Boolean.parseBoolean(courant1.getChildText("updateUM")));
                }
                para.setUpdateCdt(courant1.getChildText("updateCDT") == null ? false : Boolean.parseBoolean(courant1.getChildText("updateCDT")));
                para.setVracNull(courant1.getChildText("vracNull") == null ? false : Boolean.parseBoolean(courant1.getChildText("vracNull")));
                // Like Unite_Mesur, Unite_Condi and Rabais below need their elements present and
                // count only the exact text "true" as true.
                if (courant1.getChildText("Unite_Condi").equals("true")) {
                    para.setUnite_Condi(true);
                } else {
                    para.setUnite_Condi(false);
                }
                if (courant1.getChild("Dernier_Prix") == null) {
                    para.setDernier_Prix(false);
                } else {
                    para.setDernier_Prix(Boolean.parseBoolean(courant1.getChildText("Dernier_Prix")));
                }
                if (courant1.getChildText("Rabais").equals("true")) {
                    para.setRabais(true);
                } else {
                    para.setRabais(false);
                }
                if (courant1.getChild("Sauv_vente") == null) {
                    para.setSauv_vente(false);
                } else {
                    para.setSauv_vente(Boolean.parseBoolean(courant1.getChildText("Sauv_vente")));
                }
                if (courant1.getChild("TTC_comptoir") == null) {
                    para.setTtc_comptoir(false);
                } else {
                    para.setTtc_comptoir(Boolean.parseBoolean(courant1.getChildText("TTC_comptoir")));
                }

                para.setFirstPrix(courant1.getChildText("firstPrix"));
                para.setSecondPrix(courant1.getChildText("secondPrix"));

                // Monnaie is parsed with Double.parseDouble, so "0.0" gives 0.0. A missing element
                // gives 0.0, and text such as "0,5" throws and ends the read in the outer catch.
                Element nbre1 = courant1.getChild("Monnaie");
                if (nbre1 == null) {
                    para.setMonnaie(0.0);
                } else {
                    para.setMonnaie(Double.parseDouble(courant1.getChildText("Monnaie")));
                }

                para.setClientComptoir(courant1.getChildText("ClintComptoir"));
                if (courant1.getChild("Impremir_Ticket") == null) {
                    para.setTicket(false);
                } else {
                    para.setTicket(Boolean.parseBoolean(courant1.getChildText("Impremir_Ticket")));
                }
                // Qte_Detail keeps whatever text is stored. Only a missing element gives "Non",
                // although a new file writes "Oui".
                if (courant1.getChild("Qte_Detail") == null) {
                    para.setQte_Detail("Non");
                } else {
                    para.setQte_Detail(courant1.getChildText("Qte_Detail"));
                }
                // Solde_Fact is normalised: a missing element gives "Oui", the exact text "Oui"
                // keeps "Oui", and anything else, including "oui" or an empty element, becomes
                // "Non".
                if (courant1.getChild("Solde_Fact") == null) {
                    para.setSolde_Fact("Oui");
                } else {
                    if (courant1.getChildText("Solde_Fact").equals("Oui")) {
                        para.setSolde_Fact("Oui");
                    } else {
                        para.setSolde_Fact("Non");
                    }
                }
                // Qte_Complet and Qte_Dispo follow the same rule with "Non" as the fallback. Only
                // the exact text "Oui" yields "Oui".
                if (courant1.getChild("Qte_Complet") == null) {
                    para.setQte_Complet("Non");
                } else {
                    if (courant1.getChildText("Qte_Complet").equals("Oui")) {
                        para.setQte_Complet("Oui");
                    } else {
                        para.setQte_Complet("Non");
                    }
                }
                if (courant1.getChild("Qte_Dispo") == null) {
                    para.setQte_Dispo("Non");
                } else {
                    if (courant1.getChildText("Qte_Dispo").equals("Oui")) {
                        para.setQte_Dispo("Oui");
                    } else {
                        para.setQte_Dispo("Non");
                    }
                }
                // The test is reversed here. Only the exact text "Non" gives "Non", so "oui", ""
                // or any other text becomes "Oui". A missing element still gives "Non".
                if (courant1.getChild("Fact_Produit_Prod") == null) {
                    para.setFact_Produit_Prod("Non");
                } else {
                    if (courant1.getChildText("Fact_Produit_Prod").equals("Non")) {
                        para.setFact_Produit_Prod("Non");
                    } else {
                        para.setFact_Produit_Prod("Oui");
                    }
                }
                // Fact_Comptoire_Avec_TVA falls back to "Oui" when absent. The next blocks,
                // through Fact_Non_Destock_S, fall back to "Non" and keep "Oui" only for that
                // exact text.
                if (courant1.getChild("Fact_Comptoire_Avec_TVA") == null) {
                    para.setFact_Comptoire_Avec_TVA("Oui");
                } else {
                    if (courant1.getChildText("Fact_Comptoire_Avec_TVA").equals("Oui")) {
                        para.setFact_Comptoire_Avec_TVA("Oui");
                    } else {
                        para.setFact_Comptoire_Avec_TVA("Non");
                    }
                }
                if (courant1.getChild("Fact_BC_Etat_Vente") == null) {
                    para.setFact_BC_Etat_Vente("Non");
                } else {
                    if (courant1.getChildText("Fact_BC_Etat_Vente").equals("Oui")) {
                        para.setFact_BC_Etat_Vente("Oui");
                    } else {
                        para.setFact_BC_Etat_Vente("Non");
                    }
                }

                // A missing Taux_TVA gives the same three-value list a new file stores. A present
                // element is taken as text without checking its format.
                Element taux_tva = courant1.getChild("Taux_TVA");
                if (taux_tva == null) {
                    para.setTaux_TVA("0;9;19");
                } else {
                    para.setTaux_TVA(courant1.getChildText("Taux_TVA"));
                }
                if (courant1.getChild("Afficher_Code_Produit_Comptoire") == null) {
                    para.setAfficher_Code_Produit_Comptoire("Non");

                } else {
                    if (courant1.getChildText("Afficher_Code_Produit_Comptoire").equals("Oui")) {
                        para.setAfficher_Code_Produit_Comptoire("Oui");
                    } else {
                        para.setAfficher_Code_Produit_Comptoire("Non");
                    }
                }

                if (courant1.getChild("Fact_Non_Destock") == null) {
                    para.setFact_Non_Destock("Non");
                } else {
                    if (courant1.getChildText("Fact_Non_Destock").equals("Oui")) {
                        para.setFact_Non_Destock("Oui");
                    } else {
                        para.setFact_Non_Destock("Non");
                    }
                }
                if (courant1.getChild("Fact_Non_Destock_S") == null) {
                    para.setFact_Non_Destock_S("Non");
                } else {
                    if (courant1.getChildText("Fact_Non_Destock_S").equals("Oui")) {
                        para.setFact_Non_Destock_S("Oui");
                    } else {
                        para.setFact_Non_Destock_S("Non");
                    }
                }

                // Each custom voucher label falls back to "" when absent. Otherwise it passes
                // through getChaineWithCharSpecial, which Enregistrer and Change_File_Para pair
                // with getChaineWithoutCharSpecial on write.
                if (courant1.getChild("Bon_personalise1") == null) {
                    para.setBn_perso1("");
                } else {
                    para.setBn_perso1(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_personalise1")));
                }

                if (courant1.getChild("Bon_personalise2") == null) {
                    para.setBn_perso2("");
                } else {
                    para.setBn_perso2(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_personalise2")));
                }
                if (courant1.getChild("Bon_personalise3") == null) {
                    para.setBn_perso3("");
                } else {
                    para.setBn_perso3(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_personalise3")));
                }
                if (courant1.getChild("Bon_personalise4") == null) {
                    para.setBn_perso4("");
                } else {
                    para.setBn_perso4(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_personalise4")));
                }
                if (courant1.getChild("Bon_personalise_ND1") == null) {
                    para.setBn_perso_ND1("");
                } else {
                    para.setBn_perso_ND1(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_personalise_ND1")));
                }
                if (courant1.getChild("Bon_personalise_ND2") == null) {
                    para.setBn_perso_ND2("");
                } else {
                    para.setBn_perso_ND2(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_personalise_ND2")));
                }
                if (courant1.getChild("Bon_Perso_Stock_E_1") == null) {
                    para.setBon_Perso_Stock_E_1("");
                } else {
                    para.setBon_Perso_Stock_E_1(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_Perso_Stock_E_1")));
                }
                if (courant1.getChild("Bon_Perso_Stock_E_2") == null) {
                    para.setBon_Perso_Stock_E_2("");
                } else {
                    para.setBon_Perso_Stock_E_2(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_Perso_Stock_E_2")));
                }
                if (courant1.getChild("Bon_Perso_Stock_S_1") == null) {
                    para.setBon_Perso_Stock_S_1("");
                } else {
                    para.setBon_Perso_Stock_S_1(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_Perso_Stock_S_1")));
                }
                if (courant1.getChild("Bon_Perso_Stock_S_2") == null) {
                    para.setBon_Perso_Stock_S_2("");
                } else {
                    para.setBon_Perso_Stock_S_2(outil.getChaineWithCharSpecial(courant1.getChildText("Bon_Perso_Stock_S_2")));
                }

                // The calculation and display flags that follow all default to false when their
                // element is missing, and otherwise use parseBoolean.
                Element calcul_cal = courant1.getChild("Calcul_Cal");
                if (calcul_cal == null) {
                    para.setCalcul_cal(false);
                } else {
                    para.setCalcul_cal(Boolean.parseBoolean(courant1.getChildText("Calcul_Cal")));
                }

                Element timber = courant1.getChild("Arround_Timbre");
                if (timber == null) {
                    para.setArround_Timbre(false);
                } else {
                    para.setArround_Timbre(Boolean.parseBoolean(courant1.getChildText("Arround_Timbre")));
                }

                Element calculerPrixAPartirValeur = courant1.getChild("PrixValDivQte");
                if (calculerPrixAPartirValeur == null) {
                    para.setCalculerPrixAPartirValeur(false);
                } else {
                    para.setCalculerPrixAPartirValeur(Boolean.parseBoolean(courant1.getChildText("PrixValDivQte")));
                }

                Element aficher_Dern_solde = courant1.getChild("Afficher_Dernier_Solde");
                if (aficher_Dern_solde == null) {
                    para.setAfficher_Dernier_Solde(false);
                } else {
                    para.setAfficher_Dernier_Solde(Boolean.parseBoolean(courant1.getChildText("Afficher_Dernier_Solde")));
                }

                if (courant1.getChild("Afficher_Marge_JpanleCMP") == null) {
                    para.setAfficher_Marge_JPanelCMP(false);
                } else {
                    para.setAfficher_Marge_JPanelCMP(Boolean.parseBoolean(courant1.getChildText("Afficher_Marge_JpanleCMP")));
                }
                if (courant1.getChild("taxe_mont_par_produit") == null) {
                    para.setTaxe_mont1_par_produit(false);
                } else {
                    para.setTaxe_mont1_par_produit(Boolean.parseBoolean(courant1.getChildText("taxe_mont_par_produit")));
                }
                if (courant1.getChild("taxe_mont2_par_produit") == null) {
                    para.setTaxe_mont2_par_produit(false);
                } else {
                    para.setTaxe_mont2_par_produit(Boolean.parseBoolean(courant1.getChildText("taxe_mont2_par_produit")));
                }

                // Element and property names differ here. Taxe_facture feeds Taux_1 and
                // Taxe_facture_importation feeds Taux_1_impo, matching the names the writers use.
                if (courant1.getChild("Taxe_facture") == null) {
                    para.setTaux_1(false);
                } else {
                    para.setTaux_1(Boolean.parseBoolean(courant1.getChildText("Taxe_facture")));
                }
                if (courant1.getChild("Taxe_facture_importation") == null) {
                    para.setTaux_1_impo(false);
                } else {
                    para.setTaux_1_impo(Boolean.parseBoolean(courant1.getChildText("Taxe_facture_importation")));
                }
                
                if (courant1.getChild("Afficher_Taxe_Prix_Import") == null) {
                    para.setAfficher_taxe_prix_import(false);
                } else {
                    para.setAfficher_taxe_prix_import(Boolean.parseBoolean(courant1.getChildText("Afficher_Taxe_Prix_Import")));
                }

                if (courant1.getChild("afficherFiltreListProduit") == null) {
                    para.setAfficherFiltreListProduit(false);
                } else {
                    para.setAfficherFiltreListProduit(Boolean.parseBoolean(courant1.getChildText("afficherFiltreListProduit")));
                }

                if (courant1.getChild("Vesrion") == null) {
                    para.setVersion("2.0.0");
                } else {
                    para.setVersion(courant1.getChildText("Vesrion"));
                }

                // A missing Referencier_Qte_Complet gives false, although a new file stores true.
                // This value is also what insert_data mirrors as isReferenceComplet.
                if (courant1.getChild("Referencier_Qte_Complet") == null) {
                    para.setReferencier_Qte_Complet(false);
                } else {
                    para.setReferencier_Qte_Complet(Boolean.parseBoolean(courant1.getChildText("Referencier_Qte_Complet")));
                }

                if (courant1.getChild("Reference_Autre_Dossier") == null) {
                    // Whatever is set here is replaced later at the ref_autre_dossier step, which
                    // uses "" when that element is absent. So this value never survives the loop.
                    para.setReferencier_autre_dossier((courant1.getChildText("Reference_Autre_Dossier")));
                } else {
                    para.setReferencier_autre_dossier(courant1.getChildText("Reference_Autre_Dossier"));
                }

                if (courant1.getChild("Taux_Entete") == null) {
                    para.setTaux_Entete(false);
                } else {
                    para.setTaux_Entete(Boolean.parseBoolean(courant1.getChildText("Taux_Entete")));
                }
                
                // A missing Afficher_user gives "Utilisateur", the same text a new file stores.
                if(courant1.getChild("Afficher_user")==null)
                    para.setAfficher_User("Utilisateur");
                else 
                    para.setAfficher_User(courant1.getChildText("Afficher_user"));
                
                // Files without AffTC fall back on the older Afficher_Client_2 flag
                if(courant1.getChild("AffTC")==null){
                    // Afficher_Client_2 maps to "Tiers" only when its text parses as true. A false
                    // or missing value gives "".
                    if (courant1.getChild("Afficher_Client_2") == null) {
                        para.setAfficherTiersOrCollaborateur("");
                        
                    } else if (Boolean.parseBoolean(courant1.getChildText("Afficher_Client_2"))) {
                        para.setAfficherTiersOrCollaborateur("Tiers");
                    }
                    else para.setAfficherTiersOrCollaborateur("");
                }
                else para.setAfficherTiersOrCollaborateur(courant1.getChildText("AffTC"));
                // The placeholder "-----" written by Create_File_Para becomes "", so a new file
                // reads the same as one with neither AffTC nor a true Afficher_Client_2. The call
                // needs a non-null value, which an existing AffTC element always supplies, as an
                // empty element gives "".
                if(para.getAfficherTiersOrCollaborateur().equals("-----"))para.setAfficherTiersOrCollaborateur("");
                
                // Taxe1 to Taxe3 and DB_Name fall back to "" and otherwise go through
                // getChaineWithCharSpecial, matching the conversion on write.
                if (courant1.getChild("Taxe1") == null) {
                    para.setTaxe1("");
                } else {
                    para.setTaxe1(outil.getChaineWithCharSpecial(courant1.getChildText("Taxe1")));
                }
                if (courant1.getChild("Taxe2") == null) {
                    para.setTaxe2("");
                } else {
                    para.setTaxe2(outil.getChaineWithCharSpecial(courant1.getChildText("Taxe2")));
                }
                if (courant1.getChild("Taxe3") == null) {
                    para.setTaxe3("");
                } else {
                    para.setTaxe3(outil.getChaineWithCharSpecial(courant1.getChildText("Taxe3")));
                }
                if (courant1.getChild("DB_Name") == null) {
                    para.setDb_name("");
                } else {
                    para.setDb_name(outil.getChaineWithCharSpecial(courant1.getChildText("DB_Name")));
                }
                if (courant1.getChild("Notif_Stock_Zero") == null) {
                    para.setNotif_Stock_Zero(false);
                } else {
                    para.setNotif_Stock_Zero(Boolean.parseBoolean(courant1.getChildText("Notif_Stock_Zero")));
                }
                if (courant1.getChild("Notif_Stock_Inf_Alerte") == null) {
                    para.setNotif_Stock_Inf_Alerte(false);
                } else {
                    para.setNotif_Stock_Inf_Alerte(Boolean.parseBoolean(courant1.getChildText("Notif_Stock_Inf_Alerte")));
                }
                if (courant1.getChild("Notif_Date_Prem") == null) {
                    para.setNotif_Date_Prem(false);
                } else {
                    para.setNotif_Date_Prem(Boolean.parseBoolean(courant1.getChildText("Notif_Date_Prem")));
                }
                // Nbr_jr is parsed with Integer.parseInt. A missing element gives 0, while an
                // empty one throws and ends the read in the outer catch.
                if (courant1.getChild("Nbr_jr") == null) {
                    para.setNbr_jr(0);
                } else {
                    para.setNbr_jr(Integer.parseInt(courant1.getChildText("Nbr_jr")));
                }
                if (courant1.getChild("Notif_Client") == null) {
                    para.setNotif_Client(false);
                } else {
                    para.setNotif_Client(Boolean.parseBoolean(courant1.getChildText("Notif_Client")));
                }

                // PrixInfCmp defaults to true when missing, matching the value a new file stores.
                if (courant1.getChild("PrixInfCmp") == null) {
                    para.setPrixInfCmp(true);
                } else {
                    para.setPrixInfCmp(Boolean.parseBoolean(courant1.getChildText("PrixInfCmp")));
                }

                // prix_editable needs no presence check, because parseBoolean turns missing text
                // into false.
                para.setPrix_editable(Boolean.parseBoolean(courant1.getChildText("prix_editable")));
                // The presence test is on the text, which is null exactly when the element is
                // missing, so a missing Recherche_par gives "Code".
                if (courant1.getChildText("Recherche_par") == null) {
                    para.setRecherche_par("Code");
                } else {
                    para.setRecherche_par(courant1.getChildText("Recherche_par"));
                }
                // The three permission strings have no fallback, so a missing element sets null.
                // Garder_Trace and Update_Lib below fall back to "Non".
                para.setUpdate_Prix(courant1.getChildText("Modifier_Prix"));
                para.setUpdate_Fac(courant1.getChildText("Modifier_Fact"));
                para.setDelet_Fac(courant1.getChildText("Supprimer_Fact"));
                if (courant1.getChild("Garder_Trace") == null) {
                    para.setGarder_Trace("Non");
                } else {
                    para.setGarder_Trace(courant1.getChildText("Garder_Trace"));
                }

                if (courant1.getChild("Update_Lib") == null) {
                    para.setUpdate_lib("Non");
                } else {
                    para.setUpdate_lib(courant1.getChildText("Update_Lib"));
                }

               
                // Margins are copied as raw strings, null when missing, and are never parsed here.
                para.setMarge1(courant1.getChildText("Marge1"));
                para.setMarge2(courant1.getChildText("Marge2"));
                para.setMarge3(courant1.getChildText("Marge3"));
                para.setMarge4(courant1.getChildText("Marge4"));
                para.setMarge5(courant1.getChildText("Marge5"));

                para.setRepete_produit(Boolean.parseBoolean(courant1.getChildText("Repete_produit")));

                // nbr is reused for three counts. Each falls back to 2 when the element is missing
                // or empty: an empty Nbre_decimal_Imp element gives 2, while "3" gives 3.
                String nbr = courant1.getChildText("Nbre_decimal_Imp");
                if (nbr == null || nbr.equals("")) {
                    para.setNbre_decimal_impor(2);
                } else {
                    para.setNbre_decimal_impor(Integer.parseInt(nbr));
                }

                nbr = courant1.getChildText("Nbre_decimal_Prix_Fact");
                if (nbr == null || nbr.equals("")) {
                    para.setNbr_decimal_prix_fact(2);
                } else {
                    para.setNbr_decimal_prix_fact(Integer.parseInt(nbr));
                }

                nbr = courant1.getChildText("Nbre_decimal_Qte_Composants");
                if (nbr == null || nbr.equals("")) {
                    para.setNbreDecimalComposants(2);
                } else {
                    para.setNbreDecimalComposants(Integer.parseInt(nbr));
                }

                // This count alone has no fallback. When it is missing, the setter is skipped and
                // para keeps the Partie_parametrage default, while an empty element makes parseInt
                // throw.
                String nbr1 = courant1.getChildText("Nbre_decimal_etat_stock_detail");
                if (nbr1 != null) {
                    para.setNbr_decimal_etat_stock_detail(Integer.parseInt(nbr1));
                }
                if (courant1.getChild("Imprimer_Colla") != null) {
                    para.setImprimer_Colla(Boolean.parseBoolean(courant1.getChildText("Imprimer_Colla")));
                } else {
                    para.setImprimer_Colla(false);
                }
                if (courant1.getChild("Verrou_Bon") == null) {
                    para.setVerrou_Bon(false);
                } else {
                    para.setVerrou_Bon(Boolean.parseBoolean(courant1.getChildText("Verrou_Bon")));
                }
                if (courant1.getChild("Imprim_auto_BL") == null) {
                    para.setImprimer_BL(false);
                } else {
                    para.setImprimer_BL(Boolean.parseBoolean(courant1.getChildText("Imprim_auto_BL")));
                }

                if (courant1.getChild("Imprim_auto_Consom") == null) {
                    para.setImprimer_Consom(false);
                } else {
                    para.setImprimer_Consom(Boolean.parseBoolean(courant1.getChildText("Imprim_auto_Consom")));
                }
                if (courant1.getChild("afficher_cmp") == null) {
                    para.setAfficher_cmp_qte(false);
                } else {
                    para.setAfficher_cmp_qte(Boolean.parseBoolean(courant1.getChildText("afficher_cmp")));
                }

                // Nbre_verrou is an integer with 0 as the fallback. Non-numeric text throws and
                // ends the read.
                if (courant1.getChild("Nbre_verrou") == null) {
                    para.setNbre_verrou(0);
                } else {
                    para.setNbre_verrou(Integer.parseInt(courant1.getChildText("Nbre_verrou")));
                }

                // Multi_Liste defaults to true when missing. Most neighbouring flags default to
                // false.
                if (courant1.getChild("Multi_Liste") == null) {
                    para.setList_multi(true);
                } else {
                    para.setList_multi(Boolean.parseBoolean(courant1.getChildText("Multi_Liste")));
                }
                if (courant1.getChild("Autre_TX") == null) {
                    para.setAutre_TX(false);
                } else {
                    para.setAutre_TX(Boolean.parseBoolean(courant1.getChildText("Autre_TX")));
                }
                if (courant1.getChild("affiche_tva") == null) {
                    para.setAfficher_tva(false);
                } else {
                    para.setAfficher_tva(Boolean.parseBoolean(courant1.getChildText("affiche_tva")));
                }

                if (courant1.getChild("Recap_FC") == null) {
                    para.setRecap_FC(false);
                } else {
                    para.setRecap_FC(Boolean.parseBoolean(courant1.getChildText("Recap_FC")));
                }

                // EtatCaisse_Anterieur defaults to true when missing, which matches a new file.
                if (courant1.getChild("EtatCaisse_Anterieur") == null) {
                    para.setEtatCaisse_Anterieur(true);
                } else {
                    para.setEtatCaisse_Anterieur(Boolean.parseBoolean(courant1.getChildText("EtatCaisse_Anterieur")));
                }

                if (courant1.getChild("Ecart_val") == null) {
                    para.setEcart_valeur(false);
                } else {
                    para.setEcart_valeur(Boolean.parseBoolean(courant1.getChildText("Ecart_val")));
                }

                if (courant1.getChild("Consolidation") == null) {
                    para.setConsol(false);
                } else {
                    para.setConsol(Boolean.parseBoolean(courant1.getChildText("Consolidation")));
                }

                // Unite_Consol falls back to "" and is otherwise kept raw.
                if (courant1.getChild("Unite_Consol") == null) {
                    para.setUnite("");
                } else {
                    para.setUnite(courant1.getChildText("Unite_Consol"));
                }

                if (courant1.getChild("Prix_Ref") == null) {
                    para.setPrix_referance(false);
                } else {
                    // Boolean.valueOf gives the same result as parseBoolean for any text, null
                    // included. Prix_Ref, Recherche_code and the flags below that use it behave
                    // like the rest.
                    para.setPrix_referance(Boolean.valueOf(courant1.getChildText("Prix_Ref")));
                }

                // Recherche_code defaults to true when missing. type_bon_defaut and date_defaut
                // fall back to "Facture" and "Annuelle".
                if (courant1.getChild("Recherche_code") == null) {
                    para.setRecherche_Code(true);
                } else {
                    para.setRecherche_Code(Boolean.valueOf(courant1.getChildText("Recherche_code")));
                }
                if (courant1.getChild("type_bon_defaut") == null) {
                    para.setType_bon_Defaut("Facture");
                } else {
                    para.setType_bon_Defaut(courant1.getChildText("type_bon_defaut"));
                }
                if (courant1.getChild("date_defaut") == null) {
                    para.setDate_defaut("Annuelle");
                } else {
                    para.setDate_defaut(courant1.getChildText("date_defaut"));
                }
                if (courant1.getChild("filtre_heure") == null) {
                    para.setFiltre_heure(false);
                } else {
                    para.setFiltre_heure(Boolean.valueOf(courant1.getChildText("filtre_heure")));
                }

                // limite_remise is parsed with Double.parseDouble, 0.0 when missing. Text that is
                // not a number throws and ends the read.
                if (courant1.getChild("limite_remise") == null) {
                    para.setLimit_Remise(0.0);
                } else {
                    para.setLimit_Remise(Double.parseDouble(courant1.getChildText("limite_remise")));
                }

                if (courant1.getChild("remise_taux") == null) {
                    para.setRemise_Taux(false);
                } else {
                    para.setRemise_Taux(Boolean.valueOf(courant1.getChildText("remise_taux")));
                }

                // raccourci_libelle defaults to true and raccourci_icon to false, matching a new
                // file.
                if (courant1.getChild("raccourci_libelle") == null) {
                    para.setRaccourci_Libelle(true);
                } else {
                    para.setRaccourci_Libelle(Boolean.valueOf(courant1.getChildText("raccourci_libelle")));
                }

                if (courant1.getChild("raccourci_icon") == null) {
                    para.setRaccourci_Icon(false);
                } else {
                    para.setRaccourci_Icon(Boolean.valueOf(courant1.getChildText("raccourci_icon")));
                }

                // The element Transferer_Reglement feeds the Transfert_detail property, so the two
                // names must be kept paired in every writer.
                if (courant1.getChild("Transferer_Reglement") == null) {
                    para.setTransfert_detail(false);
                } else {
                    para.setTransfert_detail(Boolean.parseBoolean(courant1.getChildText("Transferer_Reglement")));
                }

                // Recal_Inv_Fin defaults to true when missing, which matches a new file.
                if (courant1.getChild("Recal_Inv_Fin") == null) {
                    para.setRecalcul_inventaire_fin_auto(true);
                } else {
                    para.setRecalcul_inventaire_fin_auto(Boolean.parseBoolean(courant1.getChildText("Recal_Inv_Fin")));
                }

                // A missing Suffixe gives the current four-digit year from the server clock.
                // Reading such a file in different years therefore gives different suffixes until
                // the file is saved.
                if (courant1.getChild("Suffixe") == null) {
                    para.setSuffixe((new SimpleDateFormat("yyyy")).format(new Date()));
                } else {
                    para.setSuffixe((courant1.getChildText("Suffixe")));
                }
                // Search_Produit and Qte_Null default to true when missing. set_Qte_Null rewrites
                // the latter in place.
                if (courant1.getChild("Search_Produit") == null) {
                    para.setSearch_pro(true);
                } else {
                    para.setSearch_pro(Boolean.parseBoolean(courant1.getChildText("Search_Produit")));
                }
                if (courant1.getChild("Qte_Null") == null) {
                    para.setQte_Null(true);
                } else {
                    para.setQte_Null(Boolean.parseBoolean(courant1.getChildText("Qte_Null")));
                }
                if (courant1.getChild("Editeur") == null) {
                    para.setEditeur(false);
                } else {
                    para.setEditeur(Boolean.parseBoolean(courant1.getChildText("Editeur")));
                }

                // A missing calcul_tva gives "ARROUNDI" and a missing nombre_dicimal_tva gives 2.
                // The latter is parsed with parseInt when present.
                if (courant1.getChild("calcul_tva") == null) {
                    para.setCalcul_TVA("ARROUNDI");
                } else {
                    para.setCalcul_TVA(courant1.getChildText("calcul_tva"));
                }

                if (courant1.getChild("nombre_dicimal_tva") == null) {
                    para.setNombre_dicimal_calcul_tva(2);
                } else {
                    para.setNombre_dicimal_calcul_tva(Integer.parseInt(courant1.getChildText("nombre_dicimal_tva")));
                }

                // Same fallbacks as in Read_File_Para_Exclusive, so both readers hand insert_data
                // identical values for a given file.
                if (courant1.getChild("is_prix_vente_facture_achat") == null) {
                    para.setPrix_vente_facture_achat(false);
                } else {
                    para.setPrix_vente_facture_achat(Boolean.parseBoolean(courant1.getChildText("is_prix_vente_facture_achat")));
                }
                if (courant1.getChild("prix_vente_facture_achat") == null) {
                    para.setFacture_achat_prix_vente("1");
                } else {
                    para.setFacture_achat_prix_vente(courant1.getChildText("prix_vente_facture_achat"));
                }
                if (courant1.getChild("imprimer_ref_produit") == null) {
                    para.setImprimer_ref_produit(false);
                } else {
                    para.setImprimer_ref_produit(Boolean.parseBoolean(courant1.getChildText("imprimer_ref_produit")));
                }
                // This is the last assignment of Referencier_autre_dossier in the loop, so it
                // decides the value: the ref_autre_dossier text, or "" when that element is
                // absent.
                if (courant1.getChild("ref_autre_dossier") == null) {
                    para.setReferencier_autre_dossier("");
                } else {
                    para.setReferencier_autre_dossier(courant1.getChildText("ref_autre_dossier"));
                }
               
                
                if (courant1.getChild("FactImprtPoid") == null) {
                    para.setFactImportPoid(false);
                } else {
                    para.setFactImportPoid(Boolean.parseBoolean(courant1.getChildText("FactImprtPoid")));
                }
                
                // The element ProdSortie feeds SauvegarderQueSortie, and genererProd feeds
                // GenererProdAuto. These element names must be kept paired with their properties
                // in every writer.
                if (courant1.getChild("ProdSortie") == null) {
                    para.setSauvegarderQueSortie(false);
                } else {
                    para.setSauvegarderQueSortie(Boolean.parseBoolean(courant1.getChildText("ProdSortie")));
                }
                if (courant1.getChild("genererProd") == null) {
                    para.setGenererProdAuto(false);
                } else {
                    para.setGenererProdAuto(Boolean.parseBoolean(courant1.getChildText("genererProd")));
                }
                
                if(courant1.getChild("prixParColis")==null){
                    para.setPrixParColis(false);
                }else{
                    para.setPrixParColis(Boolean.parseBoolean(courant1.getChildText("prixParColis")));
                }
                
                if(courant1.getChild("update_prix_cmp_BS")==null){
                    para.setUpdate_prix_cmp_reclcule(false);
                }else{
                    para.setUpdate_prix_cmp_reclcule(Boolean.parseBoolean(courant1.getChildText("update_prix_cmp_BS")));
                }
                // date_default_list_bons falls back to "Annuelle" and Ancien_Dossier to "". Both
                // are otherwise kept raw.
                if(courant1.getChild("date_default_list_bons")==null){
                    para.setDate_defaut_list_bons("Annuelle");
                }else{
                    para.setDate_defaut_list_bons((courant1.getChildText("date_default_list_bons")));
                }
                
                if(courant1.getChild("Ancien_Dossier")==null){
                    para.setAncien_Dossier("");
                }else{
                    para.setAncien_Dossier(courant1.getChildText("Ancien_Dossier"));
                }
                // prod_photo falls back to "Code" and otherwise goes through
                // getChaineWithCharSpecial, matching the conversion on write.
                if(courant1.getChild("prod_photo")==null){
                    para.setProd_photo("Code");
                }else{
                     para.setProd_photo(outil.getChaineWithCharSpecial(courant1.getChildText("prod_photo")));
                }
                
                // Affiche_Qte uses the reversed test: only the exact text "Non" gives "Non", and
                // any other present text gives "Oui".
                if(courant1.getChild("Affiche_Qte")==null){
                    para.setAffiche_Qte("Non");
                }else {
                    if(courant1.getChildText("Affiche_Qte").equals("Non")) para.setAffiche_Qte("Non");
                    else para.setAffiche_Qte("Oui");
                }
                
                // filtre_date_Bon_Reg defaults to true when missing.
                // set_para_Situation_filtre_date_Bon_Reg adds or updates the element directly in
                // the file.
                if(courant1.getChild("filtre_date_Bon_Reg")==null)
                    para.setFiltre_date_Bon_Reg(true);
                else para.setFiltre_date_Bon_Reg(Boolean.parseBoolean(courant1.getChildText("filtre_date_Bon_Reg")));
                

                if (courant1.getChild("affiche_qte_poids") == null) {
                    para.setAfficher_Qte_Poids(false);
                } else {
                    para.setAfficher_Qte_Poids(Boolean.parseBoolean(courant1.getChildText("affiche_qte_poids")));
                }

                if(courant1.getChild("Order_Alphabitique_produit_Bon")==null){
                para.setOrder_Alphabitique_produit_Bon(false);
                }else para.setOrder_Alphabitique_produit_Bon(Boolean.parseBoolean(courant1.getChildText("Order_Alphabitique_produit_Bon")));
                
                if(courant1.getChild("AfficherSoldeFacture")==null) para.setAfficherSoldeFacture(false);
                else  para.setAfficherSoldeFacture(Boolean.parseBoolean(courant1.getChildText("AfficherSoldeFacture")));
                
                if(courant1.getChild("ServiceStation")==null) para.setServiceStation(false);
                else  para.setServiceStation(Boolean.parseBoolean(courant1.getChildText("ServiceStation")));
                
                if(courant1.getChild("ProtegerFichierExcel")==null) para.setProtgerFichierExcel(false);
                else  para.setProtgerFichierExcel(Boolean.parseBoolean(courant1.getChildText("ProtegerFichierExcel")));
                
                // A missing ClientConsommation falls back to the same nine-digit code a new file
                // stores.
                Element client = courant1.getChild("ClientConsommation");
                if (client == null) {
                    para.setClientConsomationAuto("999999999");
                } else {
                    para.setClientConsomationAuto(courant1.getChildText("ClientConsommation"));
                }
                
                if(courant1.getChild("F5NouveauProduit")==null)para.setF5NouveauProduitJdialog(false);
                else para.setF5NouveauProduitJdialog(Boolean.parseBoolean(courant1.getChildText("F5NouveauProduit")));
                
                if(courant1.getChild("AgenceVoyage")==null)para.setAgenceDeVoyage(false);
                else para.setAgenceDeVoyage(Boolean.parseBoolean(courant1.getChildText("AgenceVoyage")));
                
                if(courant1.getChild("Modifier_Prix_retourEnStock")==null)para.setModifier_prix_retourEnStock(false);
                else para.setModifier_prix_retourEnStock(Boolean.parseBoolean(courant1.getChildText("Modifier_Prix_retourEnStock")));
                
                if(courant1.getChild("SommeQteEtatProduit")==null)para.setIsSommeQteEtatProduit(false);
                else para.setIsSommeQteEtatProduit(Boolean.parseBoolean(courant1.getChildText("SommeQteEtatProduit")));
                
                
                // ComptabilisationPar falls back to "Code Client", matching a new file.
                if(courant1.getChild("ComptabilisationPar")==null)para.setComptabilisationPar("Code Client");
                else para.setComptabilisationPar(courant1.getChildText("ComptabilisationPar"));
                
                
                // ActiverToucheMajusculeClavier defaults to true when missing. The next flag's
                // element is spelled GenererAutoamtiqueLesNumeroLots in every writer and here.
                if(courant1.getChild("ActiverToucheMajusculeClavier")==null)para.setActiverToucheMajusculeClavier(true);
                else para.setActiverToucheMajusculeClavier(Boolean.parseBoolean(courant1.getChildText("ActiverToucheMajusculeClavier")));
                
                
                if(courant1.getChild("GenererAutoamtiqueLesNumeroLots")==null)para.setGenererAutomatiqueLesNumeroLots(false);
                else para.setGenererAutomatiqueLesNumeroLots(Boolean.parseBoolean(courant1.getChildText("GenererAutoamtiqueLesNumeroLots")));
                
                
                if(courant1.getChild("DivisionAutomatiqueDesLots")==null)para.setDivisionAutomatiqueDesLots(false);
                else para.setDivisionAutomatiqueDesLots(Boolean.parseBoolean(courant1.getChildText("DivisionAutomatiqueDesLots")));
                
                
                if(courant1.getChild("DernierPrixAchat")==null)para.setDernierPrixAchat(false);
                else para.setDernierPrixAchat(Boolean.parseBoolean(courant1.getChildText("DernierPrixAchat")));
                
                if(courant1.getChild("ImpressionFactureDeBL")==null)para.setImpressionFactureDeBl(false);
                else para.setImpressionFactureDeBl(Boolean.parseBoolean(courant1.getChildText("ImpressionFactureDeBL")));
                
                if(courant1.getChild("ImpressionFactureGrouperParModel")==null)para.setImpressionFactureGrouperParModel(false);
                else para.setImpressionFactureGrouperParModel(Boolean.parseBoolean(courant1.getChildText("ImpressionFactureGrouperParModel")));
                
                if(courant1.getChild("ImprimerFactureParFamille")==null)para.setImprimerFactureParFamilleSousFamille(false);
                else para.setImprimerFactureParFamilleSousFamille(Boolean.parseBoolean(courant1.getChildText("ImprimerFactureParFamille")));
                
                if(courant1.getChild("ProductionPharmaceutique")==null)para.setProductionPharmaceutique(false);
                else para.setProductionPharmaceutique(Boolean.parseBoolean(courant1.getChildText("ProductionPharmaceutique")));
                
                // nameBasePharma falls back to "". A file written from a null value holds the text
                // "null", which is read back as that text.
                if(courant1.getChild("nameBasePharma")==null)para.setNameBasePharma("");
                else para.setNameBasePharma(courant1.getChildText("nameBasePharma"));
                
                if(courant1.getChild("prixEnTtcBL")==null)para.setPrixEnTtcBL(false);
                else para.setPrixEnTtcBL(Boolean.parseBoolean(courant1.getChildText("prixEnTtcBL")));
                
                
                // modeReglementAutomatique falls back to "" and is otherwise kept raw.
                if(courant1.getChild("modeReglementAutomatique")==null)para.setModeReglementAutomatique("");
                else para.setModeReglementAutomatique(courant1.getChildText("modeReglementAutomatique"));
                
                if(courant1.getChild("factureProformaAvecLots")==null)para.setFactureProformaAvecLots(false);
                else para.setFactureProformaAvecLots(Boolean.parseBoolean(courant1.getChildText("factureProformaAvecLots")));
                
                // Older files keep a single Nbre_decimal used for both sales and purchases
                int nbreAncienDecimal=2;
                // With a Nbre_decimal of 3 and no NbreDecimalVente element, sales get 3. An empty
                // or missing Nbre_decimal gives 2. Once NbreDecimalVente or NbreDecimalAchat is
                // present, its own value is used and the older one is ignored for it.
                String s=courant1.getChildText("Nbre_decimal");
                if(s!=null&&!s.equals("")){
                    nbreAncienDecimal=Integer.parseInt(s);
                    
                }
                if(courant1.getChild("NbreDecimalVente")==null)para.setNbreDecimalVente(nbreAncienDecimal);
                else para.setNbreDecimalVente(Integer.parseInt(courant1.getChildText("NbreDecimalVente")));
                if(courant1.getChild("NbreDecimalAchat")==null)para.setNbreDecimalAchat(nbreAncienDecimal);
                else para.setNbreDecimalAchat(Integer.parseInt(courant1.getChildText("NbreDecimalAchat")));
                
                
                if(courant1.getChild("RecalculerPrixDeVenteSelonMarge")==null)para.setRecalculerPrixDeVenteSelonMarge(false);
                else para.setRecalculerPrixDeVenteSelonMarge(Boolean.parseBoolean(courant1.getChildText("RecalculerPrixDeVenteSelonMarge")));
                
                
            }
            // setParametrage runs only after the loop completes. An exception inside the loop
            // skips this step and the Report section, so PARA then carries only the Info_General
            // set above.
            PARA.setParametrage(para);

            Partie_Report report = new Partie_Report();
            // Only the two paths are read from Report. The fixed report flags written by
            // Enregistrer and Create_File_Para are not loaded.
            List<Element> list3 = Fichier_Parametrage.getChildren("Report");
            Iterator<Element> i3 = list3.iterator();
            while (i3.hasNext()) {
                Element courant2 = i3.next();
                report.setChemin_Sauvgarde(courant2.getChildText("Chemin_Sauv"));
                report.setChemin_sauvgarde_logo(courant2.getChildText("Chemin_Sauv_logo"));
            }
            PARA.setReport(report);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            // Unreadable file: rebuild it with default values, then read it again.
            // A file that was read but holds a bad value is kept as it is, with what was read.
            if (document == null) {
                // The rebuilt default file replaces whatever was at Path, including a file that
                // exists but is malformed. Create_File_Para also resets the database rows for the
                // file's name. The recursive read runs on the thread that already holds the
                // instance lock, so the synchronized call re-enters without blocking.
                int i = Create_File_Para(Path);
                if (i == 1) {
                    PARA = Read_File_Para(Path);
                } else {
                    // If the default file could not be written either, PARA stays the empty object
                    // created at the start of the method.
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return PARA;
    }

    /**
     * Saves PARA to Path and mirrors its database-held values into the database named after the
     * file. It returns 1 once the file is written and 0 on an IOException. Other exceptions, such
     * as from a null part of PARA, propagate to the caller.
     */
    @Override
    public synchronized int Change_File_Para(String Path, Objet_Parametrage PARA) throws RemoteException {
        FileOutputStream fo = null;
        int rs = 0;
        try {
            // The database name comes from Path the same way as in Create_File_Para(String): the
            // last backslash-separated part with ".xml" removed.
            String[] vect = Path.split("\\\\");
            String db_name = vect[vect.length - 1].replace(".xml", "");
            // The database is updated first and its result is not checked, so a failed insert_data
            // still lets the file be written.
            insert_data(db_name, PARA);
            Element Information_general = null;
            Element Parametre = null;
            Element Report = null;

            Element PARAMETRAGE = new Element("PARAMETRAGE");
            Document document = new Document(PARAMETRAGE);

            Information_general = new Element("Information_general");
            Information_general.addContent(new Element("Raison_Social").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getRaison_Social())));
            Information_general.addContent(new Element("Raison_Social_AR").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getRaison_Social_AR())));
            Information_general.addContent(new Element("Activite").setText(outil.getChaineWithCharSpecial(PARA.getInfo_General().getActivite())));
            Information_general.addContent(new Element("Activite_AR").setText(outil.getChaineWithCharSpecial(PARA.getInfo_General().getActivite_AR())));
            Information_general.addContent(new Element("Statut").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getStatut())));
            Information_general.addContent(new Element("Capital_Social").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getCapital_Social())));
            Information_general.addContent(new Element("Adresse").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getAdresse())));
            Information_general.addContent(new Element("Adresse_AR").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getAdresse_AR())));
            // Telephone, Fax and the identifiers below are written raw. Read_File_Para likewise
            // reads them without conversion.
            Information_general.addContent(new Element("Telephone").setText(PARA.getInfo_General().getTel()));
            Information_general.addContent(new Element("Fax").setText(PARA.getInfo_General().getFax()));
            Information_general.addContent(new Element("Email").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getEmail())));
            Information_general.addContent(new Element("Site_Web").setText(PARA.getInfo_General().getSite_web()));
            Information_general.addContent(new Element("Registre_Commerce").setText(PARA.getInfo_General().getRegistre()));
            Information_general.addContent(new Element("Article_Imposition").setText(PARA.getInfo_General().getArticle_impo()));
            Information_general.addContent(new Element("Nis").setText(PARA.getInfo_General().getNIS()));
            Information_general.addContent(new Element("NIF").setText(PARA.getInfo_General().getNIF()));
            Information_general.addContent(new Element("Compte_Bancaire").setText(PARA.getInfo_General().getCompte_Bancaire()));
            Information_general.addContent(new Element("Banque").setText(outil.getChaineWithoutCharSpecial(PARA.getInfo_General().getBanque())));
            Information_general.addContent(new Element("Exercice").setText(PARA.getInfo_General().getExercice()));
            Information_general.addContent(new Element("Signataire1").setText(PARA.getInfo_General().getSigna1()));
            Information_general.addContent(new Element("Signataire2").setText(PARA.getInfo_General().getSigna2()));
            Information_general.addContent(new Element("Signataire3").setText(PARA.getInfo_General().getSigna3()));
            Information_general.addContent(new Element("Journal_Achat").setText(PARA.getInfo_General().getJournal_achat()));
            Information_general.addContent(new Element("Journal_Vente").setText(PARA.getInfo_General().getJournal_vente()));
            Information_general.addContent(new Element("Journal_Stock").setText(PARA.getInfo_General().getJournal_stock()));
            Information_general.addContent(new Element("Journal_Consom").setText(PARA.getInfo_General().getJournal_consom()));
            Information_general.addContent(new Element("Journal_Banque").setText(PARA.getInfo_General().getJournal_banq()));
            Information_general.addContent(new Element("Journal_Caisse").setText(PARA.getInfo_General().getJournal_caisse()));
            Information_general.addContent(new Element("Journal_BL").setText(PARA.getInfo_General().getJournal_BL()));
            Information_general.addContent(new Element("Wilaya").setText(PARA.getInfo_General().getWilaya()));
            Information_general.addContent(new Element("Commune").setText(PARA.getInfo_General().getCommune()));
            Information_general.addContent(new Element("Inspection").setText(PARA.getInfo_General().getInspection()));

            document.getRootElement().addContent(Information_general);

            Parametre = new Element("Parametre");
            Parametre.addContent(new Element("Gerer_Stocks").setText(String.valueOf(PARA.getParametrage().isStock())));
            Parametre.addContent(new Element("limit").setText(String.valueOf(PARA.getParametrage().getLimit())));
            // Element order differs from Enregistrer; prod_photo comes early here, for example.
            // Read_File_Para looks children up by name, so the order has no effect on reading.
            Parametre.addContent(new Element("prod_photo").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getProd_photo())));

            // Banque_Principal and Caisse_Principal are written raw here, while Enregistrer passes
            // them through getChaineWithoutCharSpecial. The reader takes them back without
            // conversion.
            Parametre.addContent(new Element("Banque_Principal").setText(PARA.getParametrage().getBanque_principal()));
            Parametre.addContent(new Element("Caisse_Principal").setText(PARA.getParametrage().getCaisse_principal()));
            Parametre.addContent(new Element("Vide_caisse").setText(String.valueOf(PARA.getParametrage().isVider_caisse())));
            Parametre.addContent(new Element("Eclater_TVA").setText(String.valueOf(PARA.getParametrage().isEclater_TVA())));
            Parametre.addContent(new Element("Taille_Code").setText(String.valueOf(PARA.getParametrage().getTaille_code_bar())));
            Parametre.addContent(new Element("Tranc_a").setText(PARA.getParametrage().getTranc_a()));
            Parametre.addContent(new Element("Mode_Reglement").setText(PARA.getParametrage().getMode_Reg()));
            Parametre.addContent(new Element("Mode_Saisie").setText(PARA.getParametrage().getMode_saisi()));

            Parametre.addContent(new Element("Code_Client_prod").setText(PARA.getParametrage().getCode_Client_p()));
            Parametre.addContent(new Element("Code_Fournisseur_prod").setText(PARA.getParametrage().getCode_Fourn_p()));

            Parametre.addContent(new Element("Chronologie_CMP").setText(PARA.getParametrage().getCMP()));
            Parametre.addContent(new Element("Gestion_Lot").setText(PARA.getParametrage().getGestion_Lot()));
            Parametre.addContent(new Element("Magasin_Principal").setText(PARA.getParametrage().getMagasin_Principal()));
            Parametre.addContent(new Element("Sortie_Magasin_Principal").setText(PARA.getParametrage().getSortie_Magasin_principal()));
            Parametre.addContent(new Element("Magasin_Cours").setText(PARA.getParametrage().getMagasin_enCours()));
            Parametre.addContent(new Element("Prix_Vente").setText(PARA.getParametrage().getPrix_Vente()));
            Parametre.addContent(new Element("Type_Gestion").setText(PARA.getParametrage().getType_Gest_Lot()));
            Parametre.addContent(new Element("PrixComptable").setText(PARA.getParametrage().getPrixStockComptable()));
            Parametre.addContent(new Element("Unite_Gratuite").setText(PARA.getParametrage().getUnite_Gra()));
            Parametre.addContent(new Element("Unite_Mesur").setText(String.valueOf(PARA.getParametrage().isUnite_Mesur())));

            Parametre.addContent(new Element("updateUM").setText(String.valueOf(PARA.getParametrage().isUpdateUM())));
            Parametre.addContent(new Element("updateCDT").setText(String.valueOf(PARA.getParametrage().isUpdateCdt())));
            Parametre.addContent(new Element("vracNull").setText(String.valueOf(PARA.getParametrage().isVracNull())));

            Parametre.addContent(new Element("Unite_Condi").setText(String.valueOf(PARA.getParametrage().isUnite_Condi())));
            Parametre.addContent(new Element("Dernier_Prix").setText(String.valueOf(PARA.getParametrage().isDernier_Prix())));
            Parametre.addContent(new Element("Rabais").setText(String.valueOf(PARA.getParametrage().isRabais())));
            Parametre.addContent(new Element("firstPrix").setText(PARA.getParametrage().getFirstPrix()));
            Parametre.addContent(new Element("secondPrix").setText(PARA.getParametrage().getSecondPrix()));
            Parametre.addContent(new Element("Monnaie").setText(String.valueOf(PARA.getParametrage().getMonnaie())));
            Parametre.addContent(new Element("ClintComptoir").setText(PARA.getParametrage().getClientComptoir()));
            Parametre.addContent(new Element("Impremir_Ticket").setText(String.valueOf(PARA.getParametrage().isTicket())));
            // String.valueOf with an object argument gives "null" for a null reference. An unset
            // string property is therefore saved as the text "null", which the reader returns as
            // that text.
            Parametre.addContent(new Element("Qte_Detail").setText(String.valueOf(PARA.getParametrage().getQte_Detail())));
            Parametre.addContent(new Element("Solde_Fact").setText(String.valueOf(PARA.getParametrage().getSolde_Fact())));
            Parametre.addContent(new Element("Qte_Complet").setText(String.valueOf(PARA.getParametrage().getQte_Complet())));
            Parametre.addContent(new Element("Qte_Dispo").setText(String.valueOf(PARA.getParametrage().getQte_Dispo())));
            Parametre.addContent(new Element("Fact_Produit_Prod").setText(PARA.getParametrage().getFact_Produit_Prod()));
            Parametre.addContent(new Element("Fact_Comptoire_Avec_TVA").setText(String.valueOf(PARA.getParametrage().getFact_Comptoire_Avec_TVA())));
            Parametre.addContent(new Element("Fact_BC_Etat_Vente").setText(String.valueOf(PARA.getParametrage().getFact_BC_Etat_Vente())));
            Parametre.addContent(new Element("Taux_TVA").setText(String.valueOf(PARA.getParametrage().getTaux_TVA())));
            Parametre.addContent(new Element("Sauv_vente").setText(String.valueOf(PARA.getParametrage().isSauv_vente())));
            Parametre.addContent(new Element("TTC_comptoir").setText(String.valueOf(PARA.getParametrage().isTtc_comptoir())));
            Parametre.addContent(new Element("Afficher_Code_Produit_Comptoire").setText(String.valueOf(PARA.getParametrage().getAfficher_Code_Produit_Comptoire())));

            Parametre.addContent(new Element("Fact_Non_Destock").
                    setText(String.valueOf(PARA.getParametrage().getFact_Non_Destock())));
            Parametre.addContent(new Element("Fact_Non_Destock_S").
                    setText(String.valueOf(PARA.getParametrage().getFact_Non_Destock_S())));
            Parametre.addContent(new Element("Calcul_Cal").setText(String.valueOf(PARA.getParametrage().isCalcul_cal())));
            Parametre.addContent(new Element("Arround_Timbre").setText(String.valueOf(PARA.getParametrage().isArround_Timbre())));
            Parametre.addContent(new Element("PrixValDivQte").setText(String.valueOf(PARA.getParametrage().isCalculerPrixAPartirValeur())));
            Parametre.addContent(new Element("Afficher_Dernier_Solde").setText(String.valueOf(PARA.getParametrage().isAfficher_Dernier_Solde())));
            Parametre.addContent(new Element("Afficher_Marge_JpanleCMP").setText(String.valueOf(PARA.getParametrage().isAfficher_Marge_JPanelCMP())));
            Parametre.addContent(new Element("taxe_mont_par_produit").
                    setText(String.valueOf(PARA.getParametrage().isTaxe_mont1_par_produit())));
            Parametre.addContent(new Element("taxe_mont2_par_produit").
                    setText(String.valueOf(PARA.getParametrage().isTaxe_mont2_par_produit())));
            Parametre.addContent(new Element("Taxe_facture").
                    setText(String.valueOf(PARA.getParametrage().isTaux_1())));
            Parametre.addContent(new Element("Taxe_facture_importation").
                    setText(String.valueOf(PARA.getParametrage().isTaux_1_impo())));
            Parametre.addContent(new Element("Afficher_Taxe_Prix_Import").
                    setText(String.valueOf(PARA.getParametrage().isAfficher_taxe_prix_import())));
            Parametre.addContent(new Element("afficherFiltreListProduit").
                    setText(String.valueOf(PARA.getParametrage().isAfficherFiltreListProduit())));
            Parametre.addContent(new Element("Vesrion").setText(PARA.getParametrage().getVersion()));
            Parametre.addContent(new Element("Referencier_Qte_Complet").
                    setText(String.valueOf(PARA.getParametrage().isReferencier_Qte_Complet())));
            // Reference_Autre_Dossier and ref_autre_dossier carry the same value here.
            // Read_File_Para ends with the latter, so only ref_autre_dossier decides the loaded
            // value.
            Parametre.addContent(new Element("Reference_Autre_Dossier").
                    setText(String.valueOf(PARA.getParametrage().getReferencier_autre_dossier())));
            Parametre.addContent(new Element("Taux_Entete").
                    setText(String.valueOf(PARA.getParametrage().isTaux_Entete())));
            Parametre.addContent(new Element("Afficher_user").
                    setText(String.valueOf(PARA.getParametrage().getAfficher_User())));
            // AffTC is written from the object as it stands. When Read_File_Para loaded "-----",
            // it already turned it into "", so the placeholder is not written back.
            Parametre.addContent(new Element("AffTC").
                    setText(String.valueOf(PARA.getParametrage().getAfficherTiersOrCollaborateur())));

            Parametre.addContent(new Element("Taxe1").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getTaxe1())));
            Parametre.addContent(new Element("Taxe2").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getTaxe2())));
            Parametre.addContent(new Element("Taxe3").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getTaxe3())));
            Parametre.addContent(new Element("DB_Name").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getDb_name())));

            Parametre.addContent(new Element("Notif_Stock_Zero").setText(String.valueOf(PARA.getParametrage().isNotif_Stock_Zero())));
            Parametre.addContent(new Element("Notif_Stock_Inf_Alerte").setText(String.valueOf(PARA.getParametrage().isNotif_Stock_Inf_Alerte())));
            Parametre.addContent(new Element("Notif_Date_Prem").setText(String.valueOf(PARA.getParametrage().isNotif_Date_Prem())));
            Parametre.addContent(new Element("Nbr_jr").setText("" + PARA.getParametrage().getNbr_jr()));
            Parametre.addContent(new Element("Notif_Client").setText(String.valueOf(PARA.getParametrage().isNotif_Client())));
            Parametre.addContent(new Element("PrixInfCmp").setText(String.valueOf(PARA.getParametrage().isPrixInfCmp())));

            Parametre.addContent(new Element("Bon_personalise1").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBn_perso1())));
            Parametre.addContent(new Element("Bon_personalise2").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBn_perso2())));
            Parametre.addContent(new Element("Bon_personalise3").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBn_perso3())));
            Parametre.addContent(new Element("Bon_personalise4").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBn_perso4())));
            Parametre.addContent(new Element("Bon_personalise_ND1").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBn_perso_ND1())));
            Parametre.addContent(new Element("Bon_personalise_ND2").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBn_perso_ND2())));
            Parametre.addContent(new Element("Bon_Perso_Stock_E_1").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBon_Perso_Stock_E_1())));
            Parametre.addContent(new Element("Bon_Perso_Stock_E_2").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBon_Perso_Stock_E_2())));
            Parametre.addContent(new Element("Bon_Perso_Stock_S_1").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBon_Perso_Stock_S_1())));
            Parametre.addContent(new Element("Bon_Perso_Stock_S_2").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getBon_Perso_Stock_S_2())));

            Parametre.addContent(new Element("prix_editable").setText(String.valueOf(PARA.getParametrage().isPrix_editable())));
            Parametre.addContent(new Element("Recherche_par").setText(outil.getChaineWithoutCharSpecial(PARA.getParametrage().getRecherche_par())));
            Parametre.addContent(new Element("Modifier_Prix").setText(PARA.getParametrage().getUpdate_Prix()));
            Parametre.addContent(new Element("Modifier_Fact").setText(PARA.getParametrage().getUpdate_Fac()));
            Parametre.addContent(new Element("Supprimer_Fact").setText(PARA.getParametrage().getDelet_Fac()));
            Parametre.addContent(new Element("Garder_Trace").setText(PARA.getParametrage().getGarder_Trace()));
            Parametre.addContent(new Element("Update_Lib").setText(PARA.getParametrage().getUpdate_lib()));
            Parametre.addContent(new Element("Marge1").setText(PARA.getParametrage().getMarge1()));
            Parametre.addContent(new Element("Marge2").setText(PARA.getParametrage().getMarge2()));
            Parametre.addContent(new Element("Marge3").setText(PARA.getParametrage().getMarge3()));
            Parametre.addContent(new Element("Marge4").setText(PARA.getParametrage().getMarge4()));
            Parametre.addContent(new Element("Marge5").setText(PARA.getParametrage().getMarge5()));

            // outil.getString turns these values into text. Whatever format it produces must still
            // parse with the parseInt, parseDouble or parseBoolean calls Read_File_Para applies to
            // the same elements.
            Parametre.addContent(new Element("Repete_produit").setText(outil.getString(PARA.getParametrage().isRepete_produit())));
            Parametre.addContent(new Element("Nbre_decimal_Imp").setText(outil.getString(PARA.getParametrage().getNbre_decimal_impor())));
            Parametre.addContent(new Element("Nbre_decimal_Prix_Fact").setText(outil.getString(PARA.getParametrage().getNbr_decimal_prix_fact())));
            Parametre.addContent(new Element("Nbre_decimal_etat_stock_detail").setText(outil.getString(PARA.getParametrage().getNbr_decimal_etat_stock_detail())));
            Parametre.addContent(new Element("Nbre_decimal_Qte_Composants").setText(outil.getString(PARA.getParametrage().getNbreDecimalComposants())));
            Parametre.addContent(new Element("Imprimer_Colla").setText(outil.getString(PARA.getParametrage().isImprimer_Colla())));
            Parametre.addContent(new Element("Verrou_Bon").setText(String.valueOf(PARA.getParametrage().isVerrou_Bon())));
            Parametre.addContent(new Element("Nbre_verrou").setText(outil.getString(PARA.getParametrage().getNbre_verrou())));
            Parametre.addContent(new Element("Multi_Liste").setText(outil.getString(PARA.getParametrage().isList_multi())));
            Parametre.addContent(new Element("Autre_TX").setText(outil.getString(PARA.getParametrage().isAutre_TX())));
            Parametre.addContent(new Element("affiche_tva").setText(outil.getString(PARA.getParametrage().isAfficher_tva())));
            Parametre.addContent(new Element("Recap_FC").setText(outil.getString(PARA.getParametrage().isRecap_FC())));
            Parametre.addContent(new Element("EtatCaisse_Anterieur").setText(outil.getString(PARA.getParametrage().isEtatCaisse_Anterieur())));
            Parametre.addContent(new Element("Ecart_val").setText(outil.getString(PARA.getParametrage().isEcart_valeur())));
            Parametre.addContent(new Element("Consolidation").setText(outil.getString(PARA.getParametrage().isConsol())));
            Parametre.addContent(new Element("Unite_Consol").setText(outil.getString(PARA.getParametrage().getUnite())));
            Parametre.addContent(new Element("Prix_Ref").setText(outil.getString(PARA.getParametrage().isPrix_referance())));
            Parametre.addContent(new Element("Imprim_auto_BL").setText(String.valueOf(PARA.getParametrage().isImprimer_BL())));
            Parametre.addContent(new Element("Imprim_auto_Consom").setText(String.valueOf(PARA.getParametrage().isImprimer_Consom())));
            Parametre.addContent(new Element("afficher_cmp").setText(String.valueOf(PARA.getParametrage().isAfficher_cmp_qte())));
            Parametre.addContent(new Element("Recherche_code").setText(outil.getString(PARA.getParametrage().isRecherche_Code())));
            Parametre.addContent(new Element("type_bon_defaut").setText(outil.getString(PARA.getParametrage().getType_bon_Defaut())));
            Parametre.addContent(new Element("date_defaut").setText(outil.getString(PARA.getParametrage().getDate_defaut())));

            Parametre.addContent(new Element("filtre_heure").setText(outil.getString(PARA.getParametrage().isFiltre_heure())));

            // limite_remise is read back with Double.parseDouble, so the text from getString has
            // to be a plain Java double.
            Parametre.addContent(new Element("limite_remise").setText(outil.getString(PARA.getParametrage().getLimit_Remise())));
            Parametre.addContent(new Element("remise_taux").setText(outil.getString(PARA.getParametrage().isRemise_Taux())));

            Parametre.addContent(new Element("raccourci_libelle").setText(outil.getString(PARA.getParametrage().isRaccourci_Libelle())));
            Parametre.addContent(new Element("raccourci_icon").setText(outil.getString(PARA.getParametrage().isRaccourci_Icon())));
            Parametre.addContent(new Element("Transferer_Reglement").setText(outil.getString(PARA.getParametrage().isTransfert_detail())));

            Parametre.addContent(new Element("Recal_Inv_Fin").setText("" + PARA.getParametrage().isRecalcul_inventaire_fin_auto()));

            Parametre.addContent(new Element("Suffixe").setText(outil.getString(PARA.getParametrage().getSuffixe())));
            Parametre.addContent(new Element("Search_Produit").setText(outil.getString(PARA.getParametrage().isSearch_pro())));
            Parametre.addContent(new Element("Qte_Null").setText(outil.getString(PARA.getParametrage().isQte_Null())));
            Parametre.addContent(new Element("Editeur").setText(outil.getString(PARA.getParametrage().isEditeur())));

            // calcul_tva is written raw. On load, the reader uses "ARROUNDI" only when the element
            // is missing.
            Parametre.addContent(new Element("calcul_tva").setText(PARA.getParametrage().getCalcul_TVA()));
            Parametre.addContent(new Element("nombre_dicimal_tva").setText(outil.getString(PARA.getParametrage().getNombre_dicimal_calcul_tva())));

            Parametre.addContent(new Element("is_prix_vente_facture_achat").setText(PARA.getParametrage().isPrix_vente_facture_achat() + ""));
            Parametre.addContent(new Element("prix_vente_facture_achat").setText(PARA.getParametrage().getFacture_achat_prix_vente()));
            Parametre.addContent(new Element("imprimer_ref_produit").setText(PARA.getParametrage().isImprimer_ref_produit() + ""));

            Parametre.addContent(new Element("ref_autre_dossier").setText(PARA.getParametrage().getReferencier_autre_dossier()));


            Parametre.addContent(new Element("FactImprtPoid").setText(PARA.getParametrage().isFactImportPoid() + ""));

            Parametre.addContent(new Element("ProdSortie").setText(PARA.getParametrage().isSauvegarderQueSortie() + ""));

            Parametre.addContent(new Element("genererProd").setText(PARA.getParametrage().isGenererProdAuto() + ""));

            Parametre.addContent(new Element("prixParColis").setText(PARA.getParametrage().isPrixParColis() + ""));

            Parametre.addContent(new Element("update_prix_cmp_BS").setText(PARA.getParametrage().isUpdate_prix_cmp_reclcule() + ""));

            Parametre.addContent(new Element("date_default_list_bons").setText(PARA.getParametrage().getDate_defaut_list_bons() + ""));
           
            Parametre.addContent(new Element("Ancien_Dossier").setText(PARA.getParametrage().getAncien_Dossier() + ""));
            Parametre.addContent(new Element("Affiche_Qte").setText(PARA.getParametrage().getAffiche_Qte()));

            Parametre.addContent(new Element("filtre_date_Bon_Reg").setText(PARA.getParametrage().isFiltre_date_Bon_Reg() + ""));
            Parametre.addContent(new Element("affiche_qte_poids").setText(PARA.getParametrage().isAfficher_Qte_Poids() + ""));

            Parametre.addContent(new Element("Order_Alphabitique_produit_Bon").setText("" + PARA.getParametrage().isOrder_Alphabitique_produit_Bon()));

            Parametre.addContent(new Element("AfficherSoldeFacture").setText("" + PARA.getParametrage().isAfficherSoldeFacture()));
            Parametre.addContent(new Element("ServiceStation").setText("" + PARA.getParametrage().isServiceStation()));
            Parametre.addContent(new Element("ProtegerFichierExcel").setText("" + PARA.getParametrage().isProtgerFichierExcel()));
            // ClientConsommation is written raw. A null value gives an element with no text, which
            // the reader takes as "" rather than the nine-digit fallback.
            Parametre.addContent(new Element("ClientConsommation").setText(PARA.getParametrage().getClientConsomationAuto()));
            
            Parametre.addContent(new Element("F5NouveauProduit").setText("" + PARA.getParametrage().isF5NouveauProduitJdialog()));
            Parametre.addContent(new Element("AgenceVoyage").setText("" + PARA.getParametrage().isAgenceDeVoyage()));
            Parametre.addContent(new Element("Modifier_Prix_retourEnStock").setText("" + PARA.getParametrage().isModifier_prix_retourEnStock()));
            Parametre.addContent(new Element("SommeQteEtatProduit").setText("" + PARA.getParametrage().isIsSommeQteEtatProduit()));
            Parametre.addContent(new Element("ComptabilisationPar").setText("" + PARA.getParametrage().getComptabilisationPar()));
            
            Parametre.addContent(new Element("ActiverToucheMajusculeClavier").setText("" + PARA.getParametrage().isActiverToucheMajusculeClavier()));
            Parametre.addContent(new Element("GenererAutoamtiqueLesNumeroLots").setText("" + PARA.getParametrage().isGenererAutomatiqueLesNumeroLots()));
            Parametre.addContent(new Element("DivisionAutomatiqueDesLots").setText("" + PARA.getParametrage().isDivisionAutomatiqueDesLots()));
            
            Parametre.addContent(new Element("DernierPrixAchat").setText("" + PARA.getParametrage().isDernierPrixAchat()));
            Parametre.addContent(new Element("ImpressionFactureDeBL").setText("" + PARA.getParametrage().isImpressionFactureDeBl()));
            Parametre.addContent(new Element("ImpressionFactureGrouperParModel").setText("" + PARA.getParametrage().isImpressionFactureGrouperParModel()));
            Parametre.addContent(new Element("ImprimerFactureParFamille").setText("" + PARA.getParametrage().isImprimerFactureParFamilleSousFamille()));
            
            Parametre.addContent(new Element("ProductionPharmaceutique").setText("" + PARA.getParametrage().isProductionPharmaceutique()));
            Parametre.addContent(new Element("nameBasePharma").setText("" + PARA.getParametrage().getNameBasePharma()));
            Parametre.addContent(new Element("prixEnTtcBL").setText("" + PARA.getParametrage().isPrixEnTtcBL()));
            
            Parametre.addContent(new Element("modeReglementAutomatique").setText("" + PARA.getParametrage().getModeReglementAutomatique()));
            
            Parametre.addContent(new Element("factureProformaAvecLots").setText("" + PARA.getParametrage().isFactureProformaAvecLots()));
            
            Parametre.addContent(new Element("NbreDecimalVente").setText(""+PARA.getParametrage().getNbreDecimalVente()));
            Parametre.addContent(new Element("NbreDecimalAchat").setText(""+PARA.getParametrage().getNbreDecimalAchat()));
            Parametre.addContent(new Element("RecalculerPrixDeVenteSelonMarge").setText(""+PARA.getParametrage().isRecalculerPrixDeVenteSelonMarge()));

            document.getRootElement().addContent(Parametre);

            // Unlike Enregistrer and Create_File_Para, the Report section here holds only the two
            // paths. The fixed report flags are left out, and Read_File_Para does not read them
            // anyway.
            Report = new Element("Report");
            Report.addContent(new Element("Chemin_Sauv").setText(PARA.getReport().getChemin_Sauvgarde()));
            Report.addContent(new Element("Chemin_Sauv_logo").setText(PARA.getReport().getChemin_sauvgarde_logo()));

            document.getRootElement().addContent(Report);

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
            // The document is complete before this stream opens and truncates Path, so an
            // exception while building leaves the old file unchanged. Here fo is always assigned
            // before the inner try.
            fo = new FileOutputStream(Path);
            try {
                xmlOutput.output(document, fo);
            } finally {
                // fo is never null at this point, so the finally closes it without a test. An
                // IOException from output or close reaches the catch below and gives 0.
                fo.close();
            }
            // Reached only when both output and close succeeded, so 1 means the whole document is
            // on disk.
            rs = 1;
        } catch (IOException io) {
            rs = 0;
            outil.Rapport_Erreur(io);
            io.printStackTrace();
        }
        return rs;
    }

    /**
     * Sets Qte_Null in every Parametre section of the file at path, adding the element where it is
     * missing, and leaves the rest of the document as parsed. Every failure, parsing included, is
     * reported through Rapport_Erreur and swallowed, so the declared exceptions never reach the
     * caller. When parsing fails, the file is not touched.
     */
    @Override
    public synchronized void set_Qte_Null(boolean Qte_Null, String path) throws JDOMException, IOException {
        FileOutputStream fo = null;
        Document document = null;
        try {

            File Fichier = new File(path);
            Element paraElement = new Element("PARAMETRAGE");
            SAXBuilder builder = new SAXBuilder();
            // The file is parsed and rewritten as a whole, so every other element keeps its value.
            // Pretty formatting may change only the whitespace between elements.
            document = builder.build(Fichier);
            paraElement = document.getRootElement();
            List<Element> list = paraElement.getChildren("Parametre");
            Iterator<Element> i = list.iterator();
            while (i.hasNext()) {
                Element courant1 = i.next();
                // A missing element is appended at the end of its Parametre section.
                // Read_File_Para looks it up by name, so its position does not matter.
                Element qte = courant1.getChild("Qte_Null");
                if (qte == null) {
                    qte = new Element("Qte_Null");
                    courant1.addContent(qte);
                }
                if (qte.getName().equals("Qte_Null")) {
                    // Stored as "true" or "false", which Read_File_Para reads back with
                    // parseBoolean. Without the element, the reader would use true.
                    qte.setText("" + Qte_Null);
                }
            }

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
            // The stream opens only after the change is made in memory, so a parse failure earlier
            // leaves the file untouched.
            fo = new FileOutputStream(path);
            try {
                xmlOutput.output(document, fo);
            } finally {
                fo.close();
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }

    /**
     * Same check as get_Fich_XML: true for any existing file or directory at path, with no look at
     * its content.
     */
    @Override
    public synchronized boolean Exist(String path) throws RemoteException {
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Wraps a MySQL identifier in backticks and doubles any backtick inside it, so the name cannot
     * end the quoting early: a`b becomes `a``b`. Identifiers cannot be bound as prepared-statement
     * parameters, so the database name is quoted and concatenated instead.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Replaces the rows of the parametre table in db_name with four settings. Prix_Vente and
     * prix_vente_facture_achat go as text into lib_var, and is_prix_vente_facture_achat and
     * isReferenceComplet go as booleans into lib_bool. It returns 0 on success and -1 after
     * reporting any failure. Rows already changed by earlier statements are not rolled back by
     * this method.
     */
    public synchronized int insert_data(String db_name, Objet_Parametrage setting) throws RemoteException {
        Connection con = null;
        Statement st = null;
        PreparedStatement ps = null;
        int rep = 0;

        try {
            // connect1 receives db_name, and every statement below also names the schema
            // explicitly through quoteIdentifier, so the table addressed does not depend on the
            // connection's default schema.
            con = stub.connect1(db_name);
            st = con.createStatement();
            // REPAIR TABLE runs before the CREATE and returns a result set, which is why execute
            // is used; that result is not read here.
            st.execute("REPAIR TABLE " + quoteIdentifier(db_name) + ".parametre ");
            // The table has one typed column per kind of value, keyed by ID, and each row fills
            // only the column for its type. For the Prix_Vente row, for example, lib_doub and
            // lib_bool take their default 0. No key is declared on ID, so its uniqueness rests on
            // the DELETE below.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(db_name) + ".`parametre` (\n"
                    + "  `ID` varchar(100) NOT NULL,\n"
                    + "  `lib_var` varchar(100) DEFAULT '',\n"
                    + "  `lib_texte` text,\n"
                    + "  `lib_doub` double NOT NULL DEFAULT '0',\n"
                    + "  `lib_bool` tinyint(1) NOT NULL DEFAULT '0',"
                    + "   `lib_int` INT( 50 ) NULL DEFAULT  '0' \n"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8; ");

            // Clearing every row first makes each call a full replacement. IDs no longer written
            // disappear, and no ID appears twice after a successful run.
            st.executeUpdate("DELETE FROM " + quoteIdentifier(db_name) + ".`parametre` ");
            // One prepared statement serves both text rows. Both parameters are set again before
            // each executeUpdate, so the second row does not reuse the first row's values.
            ps = con.prepareStatement("INSERT INTO " + quoteIdentifier(db_name) + ".`parametre`(`ID`, `lib_var`) VALUES (?, ?)");
            ps.setString(1, "Prix_Vente");
            ps.setString(2, String.valueOf(outil.getChaineWithoutCharSpecial(setting.getParametrage().getPrix_Vente())));
            ps.executeUpdate();
            // The boolean is concatenated into the SQL as the literal true or false, which MySQL
            // stores in the tinyint column as 1 or 0.
            st.executeUpdate("INSERT INTO " + quoteIdentifier(db_name) + ".`parametre`(`ID`, `lib_bool`) VALUES "
                    + "('is_prix_vente_facture_achat', " + setting.getParametrage().isPrix_vente_facture_achat() + "); ");
            // The second text row reuses the prepared statement with prix_vente_facture_achat, "1"
            // by default. String.valueOf turns a null value into the text "null".
            ps.setString(1, "prix_vente_facture_achat");
            ps.setString(2, String.valueOf(setting.getParametrage().getFacture_achat_prix_vente()));
            ps.executeUpdate();

            // isReferenceComplet is stored under a different ID from the XML element
            // Referencier_Qte_Complet. Database readers must use this ID.
            st.executeUpdate("INSERT INTO " + quoteIdentifier(db_name) + ".`parametre`(`ID`, `lib_bool`) VALUES "
                    + " ('isReferenceComplet', " + setting.getParametrage().isReferencier_Qte_Complet() + "); ");

        } catch (Exception e) {
            // Any failure among the statements, including a failed connect1, ends here. The method
            // returns -1, and the statements already run stay applied.
            rep = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
                // The statements and the connection are closed in reverse order of creation. Each
                // is null-checked because a failure can happen before it was opened.
                if (ps != null) {
                    ps.close();
                }
                if (st != null) {
                    st.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return rep;
    }

    /**
     * Sets filtre_date_Bon_Reg to Bon_reg in every Parametre section that has it. If no section
     * has it, the element is appended to the first Parametre. As in set_Qte_Null, failures are
     * reported and swallowed, and the file is rewritten only after the change is made in memory.
     */
    @Override
    public synchronized void set_para_Situation_filtre_date_Bon_Reg(boolean Bon_reg, String path) throws JDOMException, IOException {
         FileOutputStream fo = null;
        Document document = null;
        try {

            File Fichier = new File(path);
            Element paraElement = new Element("PARAMETRAGE");
            SAXBuilder builder = new SAXBuilder();
            document = builder.build(Fichier);
            paraElement = document.getRootElement();
            List<Element> list = paraElement.getChildren("Parametre");
            Iterator<Element> i = list.iterator();
            // bol records whether at least one existing filtre_date_Bon_Reg element was updated.
            // It decides whether a new element has to be added after the loop.
            boolean bol=false;
            while (i.hasNext()) {
                Element courant1 = i.next();
                Element qte = courant1.getChild("filtre_date_Bon_Reg");
                if(qte!=null)
                if (qte.getName().equals("filtre_date_Bon_Reg")) {
                    qte.setText("" + Bon_reg);bol=true;
                }
            }
            if(bol==false){
                // getChild returns the first Parametre section only. A document with no Parametre
                // makes this call throw; the catch reports it, and the file is not rewritten.
                document.getRootElement().getChild("Parametre").addContent(new Element("filtre_date_Bon_Reg").setText("" + Bon_reg));
            }

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
            // As in the other writers, Path is truncated only once the updated document is ready,
            // and the finally closes the stream whether or not output succeeds.
            fo = new FileOutputStream(path);
            try {
                xmlOutput.output(document, fo);
            } finally {
                fo.close();
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
    }
}
