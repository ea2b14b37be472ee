package de.dfki.sds.servicia.app;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.rest.DefaultServiciaRestGlassContainer;
import de.dfki.sds.servicia.rest.ServiciaRestGlassContainer;
import de.dfki.sds.servicia.services.FolderCopyService;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Serves the project's services over REST on 127.0.0.1 until the process is stopped. The registry
 * is at http://127.0.0.1:PORT/registry, each service at http://127.0.0.1:PORT/NAME.
 */
public class ServiciaRestServer {

    public static final String HOST = "127.0.0.1";

    /**
     * Starts Jetty with the services registered; port 0 picks a free port, see {@link #port}.
     */
    public static Server start(int port, ServiciaApi... services) throws Exception {
        ServiciaRestGlassContainer container = new DefaultServiciaRestGlassContainer();
        for (ServiciaApi service : services) {
            container.addService(service);
        }
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(container.getAsServlet()), "/*");
        Server server = new Server(new InetSocketAddress(HOST, port));
        server.setHandler(context);
        server.start();
        return server;
    }

    public static int port(Server server) {
        // After start this gives the port actually bound; with port 0 it is the free port the
        // system chose.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        LogbackUtil.setRootLoggerLevelToInfo();
        LogbackUtil.setLoggerLevel("org.eclipse.jetty", Level.WARN);

        if (args.length < 1) {
            System.err.println("usage: <port>");
            // Exit code 2 marks a usage error, raised before any server is started.
            System.exit(2);
        }
        Server server = start(Integer.parseInt(args[0]), ServiciaEchoBot.SERVICE, FolderCopyService.SERVICE);
        System.out.println("Servicia REST server: http://" + HOST + ":" + port(server) + "/registry");
        // join blocks until the server stops, which keeps the process alive.
        server.join();
    }
}
