/*
 * Starts the server once through StartedServer and checks that its RMI registry holds 38 names,
 * including bk, bk1, bk3, bk17, bk18, bk53 and bk54. It then writes a family through bk7 and reads
 * it back, on a session opened by bk's connect.
 */
package Connexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Configuration.Configuration_2;
import QuaroRo.Famille;
import Service.Famille_Remote;

import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServerStartTest {

    @Test
    public void mainBindsEveryServiceAndTheyAnswerFromTheCompanyDatabase() throws Exception {
        StartedServer.start();
        List<String> names = Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", Configuration_2.port).list());
        for (String bk : new String[]{"bk", "bk1", "bk3", "bk17", "bk18", "bk53", "bk54"}) {
            assertTrue(bk + " in " + names, names.contains(bk));
        }
        // 38 is the exact number of bound names, so adding or removing a service without changing
        // this count fails the test.
        assertEquals(38, names.size());

        String db = StartedServer.newCompany("start");
        Connexion_Remote bk = StartedServer.lookup("bk");
        String machine = bk.connect(db);
        // The machine name from connect is what the other services take as their machine argument.
        assertTrue(machine, machine.startsWith("user"));

        Famille_Remote familles = StartedServer.lookup("bk7");
        assertEquals(1, familles.Ajouter(machine, "F1", "M1 Magasin", "Boissons", db, "1"));
        Famille famille = familles.get_Famille(machine, "F1", db);
        assertEquals("Boissons", famille.getLibelle());
    }
}
