/*
 * Tests the "bk4" customer service on new companies. Ajouter both inserts a new customer and
 * modifies an existing one. The tests also cover reading one customer, listing, the several search
 * calls and deleting. A second test checks that phone, region and blocking flag come back through
 * search as they were saved. The helpers build a filled Client and reduce the result lists to
 * their codes.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Famille;
import QuaroRo.TypeClient;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CustomersTest {

    static Client client(String code, String raison, double ancienSolde) {
        // ancienSolde is passed twice, as the opening balance and as the running balance, so a new
        // customer reads the same value for both (200 for C1).
        Client c = new Client(code, raison, "desc", "adr", "021", "022", "a@b.dz", "Alger", "if", "art", "rc", "nis",
                "Prix2", 0, "0", ancienSolde, 0, true, 0, 0, 30, ancienSolde, 0);
        c.setCode_tiers("T" + code);
        return c;
    }

    /**
     * Search returns Client objects and SearchCode_Or_RaisonCF returns Famille objects, so each
     * element is read by its own type; any other element type fails on the cast.
     */
    static List<String> codes(List<?> l) {
        List<String> r = new ArrayList<>();
        for (Object o : l) {
            r.add(o instanceof Client ? ((Client) o).getCode() : ((Famille) o).getCode());
        }
        return r;
    }

    /** Runs SQL as the server's sessions do (MySQL 5 defaults for omitted columns). */
    static void exec(String sql) throws Exception {
        // Opens its own connection for each statement and closes it afterwards.
        try (Connection c = StartedServer.sql()) {
            c.createStatement().executeUpdate(sql);
        }
    }

    @Test
    public void saveOpenListSearchAndDeleteCustomers() throws Exception {
        String db = StartedServer.newCompany("catalogue");
        Connexion_Remote bk = StartedServer.lookup("bk");
        String m = bk.connect(db);
        Client_Remote clients = StartedServer.lookup("bk4");

        Client c1 = client("C1", "Epicerie Nord", 200);
        TypeClient type = new TypeClient();
        type.setCodeClient("C1");
        type.setCodeType("GROS");
        c1.setTypeClient(type);
        // Ajouter signals success with a value of zero or more. The TypeClient attached to C1 is
        // saved with it and read back as GROS.
        assertTrue(clients.Ajouter(m, c1, db) >= 0);
        assertTrue(clients.Ajouter(m, client("C2", "Sup\u00e9rette Sud", 0), db) >= 0);

        Client read = clients.Affichage_Client(m, "C1", db);
        assertEquals("Epicerie Nord", read.getRaison());
        assertEquals("Prix2", read.getCp());
        assertEquals(200, read.getAsb(), 0);
        assertEquals(200, read.getSB(), 0);
        assertEquals("TC1", read.getCode_tiers());
        assertEquals("GROS", read.getTypeClient().getCodeType());
        // An unknown code gives null, not an empty Client.
        assertNull(clients.Affichage_Client(m, "C9", db));

        // Modify: the running balance follows the new opening balance (1000 - 200 + 350).
        exec("UPDATE " + db + ".client SET Solde_BL = 1000 WHERE Client_Code = 'C1'");
        c1.setRaison("Epicerie du Nord");
        c1.setAsb(350);
        assertTrue(clients.Ajouter(m, c1, db) >= 0);
        read = clients.Affichage_Client(m, "C1", db);
        assertEquals("Epicerie du Nord", read.getRaison());
        assertEquals(350, read.getAsb(), 0);
        assertEquals(1150, read.getSB(), 0);

        assertTrue(codes(clients.Affichage_Liste_Client(m, db)).containsAll(List.of("C1", "C2")));
        assertTrue(codes(clients.Get_ListClient_Famille(m, db)).containsAll(List.of("C1", "C2")));
        assertEquals(List.of("C2"), codes(clients.Search(m, "Sud", db)));
        // With false, "Epicerie" finds C1 but "Nord", which sits inside the name, finds nothing.
        // With true, the inner word matches as well.
        assertEquals(List.of("C1"), codes(clients.SearchCode_Or_Raison(m, "Epicerie", db, false)));
        assertEquals(List.of(), codes(clients.SearchCode_Or_Raison(m, "Nord", db, false)));
        assertEquals(List.of("C1"), codes(clients.SearchCode_Or_Raison(m, "Nord", db, true)));
        // Searching "C" on the customer code in descending order puts C2 before C1; only the first
        // two results are compared.
        assertEquals(List.of("C2", "C1"), codes(clients.SearchCode_Or_RaisonCF(m, "C", db, "Code Client", "DESC", "C")).subList(0, 2));
        // Names are stored converted (accents coded); the search word goes through the same conversion.
        List<Famille> found = clients.SearchCode_Or_RaisonCF(m, "p\u00e9rette", db, "Code Client", "", "R");
        assertEquals(List.of("C2"), codes(found));
        assertEquals("Sup\u00e9rette Sud", found.get(0).getLibelle());

        // A customer with a sale document is refused; one without is deleted.
        exec("INSERT INTO " + db + ".entete_mvts (Code, Code_FC, Type_mvt, Type_bon) VALUES ('BL1', 'C1', 'S', 'BL')");
        // A customer used by a sale document is refused with -2 and stays readable, as the last
        // line checks.
        assertEquals(-2, clients.Supprimer(m, "C1", db));
        // C2 has no document, so it is deleted and then reads as null.
        assertTrue(clients.Supprimer(m, "C2", db) >= 0);
        assertNull(clients.Affichage_Client(m, "C2", db));
        assertEquals("Epicerie du Nord", clients.Affichage_Client(m, "C1", db).getRaison());
    }

    @Test
    public void searchReturnsPhoneRegionAndBlockingAsSaved() throws Exception {
        String db = StartedServer.newCompany("catalogue");
        String m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(db);
        Client_Remote clients = StartedServer.lookup("bk4");
        Client c = client("C3", "Quincaillerie Est", 0);
        // The phone holds two numbers joined by an ampersand. Search must return the text
        // unchanged, as the read by code does.
        c.setTel("021 11 22 33 & 0550 12 34 56");
        c.setWillaya("M\u00e9d\u00e9a");
        c.setBlocage(true);
        assertTrue(clients.Ajouter(m, c, db) >= 0);

        Client found = (Client) clients.Search(m, "Quincaillerie", db).get(0);
        assertEquals("021 11 22 33 & 0550 12 34 56", found.getTel());
        assertEquals("M\u00e9d\u00e9a", found.getWillaya());
        assertTrue(found.isBlocage());
        assertEquals("021 11 22 33 & 0550 12 34 56", clients.Affichage_Client(m, "C3", db).getTel());
    }
}
