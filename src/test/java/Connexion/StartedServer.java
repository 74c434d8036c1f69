package Connexion;

import Configuration.Configuration_2;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Test support: starts the server once per test JVM as its main does, and hands out the
 * services it binds, looked up over RMI, with company databases made through them.
 */
public final class StartedServer {

    private static boolean started;
    private static int companies;

    private StartedServer() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            // -Drmi.port=N lets two test runs share a machine; the program's own port is the default.
            Configuration_2.port = Integer.getInteger("rmi.port", Configuration_2.port);
            System.setProperty("java.awt.headless", "true");
            SystemTrayDemo.main(new String[0]);
            // connect() binds the services on a thread of its own: wait for the last one
            for (int i = 0; i < 600 && !java.util.Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", Configuration_2.port).list()).contains("bk54"); i++) {
                Thread.sleep(100);
            }
            started = true;
            // the client's first step: the users database `client` and its functions
            StartedServer.<Connexion_Remote>lookup("bk").Cient_Database();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Remote> T lookup(String name) throws Exception {
        start();
        return (T) LocateRegistry.getRegistry("127.0.0.1", Configuration_2.port).lookup(name);
    }

    /** A new company database made by bk's cn, named prefix_N; dropped first if a run left it. */
    public static synchronized String newCompany(String prefix) throws Exception {
        String name = (prefix + "_" + (companies++)).toLowerCase();
        try (Connection c = sql()) {
            c.createStatement().executeUpdate("DROP DATABASE IF EXISTS `" + name + "`");
        }
        Connexion_Remote bk = lookup("bk");
        if (!bk.cn(name)) {
            throw new IllegalStateException("cn refused " + name);
        }
        return name;
    }

    /** A JDBC connection of the test's own, non-strict as the server's sessions, to look at what the services wrote. */
    public static Connection sql() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useUnicode=yes&characterEncoding=UTF-8&jdbcCompliantTruncation=false", "root", "");
    }
}
