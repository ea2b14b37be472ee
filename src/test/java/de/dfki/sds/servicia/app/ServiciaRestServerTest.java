/*
 * Starts one embedded Jetty server for the whole class, serving the echo bot and folder copy
 * services on a free port. The tests then drive it over HTTP in three ways: through the JobRunner
 * command line (options given as arguments or read from a file), through EchoBotClient, and
 * through an execution plan step whose location is the server URL. Each test checks the jobs it
 * ran against the server's own job list or the printed output.
 */
package de.dfki.sds.servicia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.impl.DefaultServiciaContainer;
import de.dfki.sds.servicia.rest.JsonJobInfo;
import de.dfki.sds.servicia.rest.ServiciaRestHandle;
import de.dfki.sds.servicia.services.FolderCopyService;
import de.dfki.sds.servicia.services.echobot.EchoBotClient;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kong.unirest.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import picocli.CommandLine;

public class ServiciaRestServerTest {

    /**
     * The service name is also the path segment of the echo service URL.
     */
    private static final String ECHO = ServiciaEchoBot.NAME;

    private static Server server;
    private static String echoUrl;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Jetty logging is cut to WARN so that it does not flood the test output.
        LogbackUtil.setLoggerLevel("org.eclipse.jetty", Level.WARN);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = ServiciaRestServer.start(0, ServiciaEchoBot.SERVICE, FolderCopyService.SERVICE);
        echoUrl = "http://127.0.0.1:" + ServiciaRestServer.port(server) + "/" + ECHO;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Runs the action with System.out captured and gives what it printed.
     */
    private static String stdout(Runnable action) {
        PrintStream orig = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(orig);
        }
        // The text is decoded with the same charset the capturing PrintStream used to encode it.
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int jobRunner(String... args) {
        return new CommandLine(new JobRunner()).execute(args);
    }

    @Test
    public void jobRunnerPrintsOrWritesTheAnswer() throws Exception {
        // A one-element array carries the exit code out of the lambda, since a lambda cannot
        // assign a local variable.
        int[] code = new int[1];
        String printed = stdout(() -> code[0] = jobRunner("-url", echoUrl, "-s", ECHO, "-poll", "50",
                "-config", "{\"mode\":\"monkey_island\"}", "-input", "{\"query\":\"Woof\"}"));
        assertEquals(0, code[0]);
        assertTrue(printed, printed.contains("Aruff roof"));

        Path options = tmp.newFile().toPath();
        Files.writeString(options, "{\"service\":\"" + ECHO + "\",\"config\":{\"mode\":\"monkey_island\"},\"input\":{\"query\":\"LeChuck\"}}");
        Path result = tmp.getRoot().toPath().resolve("result.json");
        JobRunner fromFile = new JobRunner();
        assertEquals(0, new CommandLine(fromFile).execute("-url", echoUrl, "-f", options.toString(), "-result", result.toString(), "-poll", "50"));
        assertTrue(new JSONObject(Files.readString(result)).getString("answer").contains("Governor Marley"));
        // The service name was taken from the options file, not from a -s argument.
        assertEquals(ECHO, fromFile.getService().getName());

        // With no -s argument and the config mode "help", the run ends with exit code 1.
        assertEquals(1, jobRunner("-url", echoUrl, "-config", "{\"mode\":\"help\"}"));
    }

    @Test
    public void echoBotClientJobEndsCancelledAndIsLogged() throws Exception {
        String log = stdout(() -> {
            try {
                EchoBotClient.main(new String[] {echoUrl, "std", "3000", "1000"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // The de.dfki.sds.servicia logger level is set back to INFO after the client runs,
                // even if it fails.
                LogbackUtil.setLoggerLevel("de.dfki.sds.servicia", Level.INFO);
            }
        });
        // getJobInfos(1) returns only the newest job on the server, the one the client just ran.
        ServiciaJobInfo newest = new ServiciaRestHandle(ECHO, echoUrl).getJobInfos(1).values().iterator().next();
        assertTrue(newest.getState().isStopped());
        assertTrue(log, log.contains("Job finished. Result:") && log.contains(newest.getJobId()));
    }

    @Test
    public void planStepWithServerLocationRunsThere() throws Exception {
        // Because the step's location is the server URL, the step runs there; the local container
        // passed below is empty.
        ExecutionPlanConf conf = ExecutionPlanConf.readFromJson("{\"steps\":[{\"location\":\"" + echoUrl + "\",\"job\":"
                + "{\"service\":\"" + ECHO + "\",\"config\":{\"mode\":\"monkey_island\"},\"input\":{\"query\":\"Woof\"}}}]}");
        ServiciaExecutionPlan plan = new ServiciaExecutionPlan(conf, new DefaultServiciaContainer());
        plan.getWaiterOptions().setSleepBetweenPolls(50);
        DataContainer result = plan.startExecution(null);

        JsonJobInfo step = new JsonJobInfo(new JSONObject(result.getNested("0:" + ECHO).asJson()));
        assertTrue(step.getState().isCompleted());
        assertTrue(step.getResult().getString("answer").contains("Aruff roof"));
        // The server's job list contains the step's job id, which shows the job ran remotely.
        assertTrue(new ServiciaRestHandle(ECHO, echoUrl).getJobInfos().containsKey(step.getJobId()));
    }
}
