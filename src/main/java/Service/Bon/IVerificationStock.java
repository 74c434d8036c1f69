/*
 * RMI contract for one stock check over a list of DetailMvtsForRecalculerCmp rows; it declares
 * Exception, which RMI accepts because it covers RemoteException.
 */
package Service.Bon;

import QuaroRo.IsNegative;
import QuaroRo.Objet_Parametrage;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface IVerificationStock extends Remote {

    IsNegative isNegatifStockAnterieur(String machine, String dbName, Objet_Parametrage parametrage, List<DetailMvtsForRecalculerCmp> listDetailBon, String mode, String maj, String nouveauCodeMagasinCasDeModifierMagasinSeuelemnt) throws Exception;
}
