/*
 * Starts an embedded Jetty server that hosts the echo bot and folder copy services, then drives it
 * over HTTP through the REST client classes and through raw Unirest calls. The server and its base
 * URL are static and shared by every test, so startServer must run before any helper is used. Jobs
 * from earlier tests stay on the server, which is why list checks always ask for a small limit.
 * The helpers chain together: remote builds a handle for one service's URL, run starts a job
 * through it and blocks until its final state, and ids turns job lists into comparable id lists.
 */
package de.dfki.sds.servicia.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.app.ServiciaRestServer;
import de.dfki.sds.servicia.services.FolderCopyService;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DefaultServiciaRestGlassContainerTest {

    private static final String ECHO = ServiciaEchoBot.NAME;
    private static final String COPY = FolderCopyService.NAME;
    /**
     * Options JSON that puts the echo bot into help mode, used wherever a test only needs some
     * finished echo job.
     */
    private static final String HELP = "{\"config\":{\"mode\":\"help\"}}";

    /**
     * Set once in startServer and read by every test and helper, so all tests share one server and
     * its job history.
     */
    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        LogbackUtil.setLoggerLevel("org.eclipse.jetty", Level.WARN);
        // Port 0 lets the system choose a free port, so the base URL has to be built from the port
        // read back from the running server.
        server = ServiciaRestServer.start(0, ServiciaEchoBot.SERVICE, FolderCopyService.SERVICE);
        base = "http://127.0.0.1:" + ServiciaRestServer.port(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static ServiciaApi remote(String service) {
        return new ServiciaRestHandle(service, base + "/" + service);
    }

    /**
     * Blocks until the job reaches a final state; callers that only need the side effect ignore
     * the returned info.
     */
    static ServiciaJobInfo waitFor(ServiciaJobApi job) throws Exception {
        ServiciaJobWaiter waiter = job.getWaiter();
        // Polling every 50 ms keeps waits short against a local server.
        waiter.getWaiterOptions().setSleepBetweenPolls(50);
        return waiter.waitForFinalJobInfo();
    }

    static ServiciaJobApi run(String service, String optionsJson) throws Exception {
        ServiciaJobApi job = remote(service).startNewJob(ServiciaOptions.fromJson(optionsJson));
        waitFor(job);
        return job;
    }

    /**
     * Keeps list order, so assertEquals on the result also checks the order the registry returned.
     */
    static List<String> ids(List<ServiciaJobApi> jobs) {
        return jobs.stream().map(ServiciaJobApi::getJobId).collect(Collectors.toList());
    }

    @Test
    public void registryListsServicesAndRecentJobsNewestFirst() throws Exception {
        RestServiciaRegistry registry = new RestServiciaRegistry(base + "/registry");
        Map<String, ServiciaApi> services = registry.getRegisteredServices();
        assertEquals(Set.of(ECHO, COPY), services.keySet());
        assertEquals(base + "/" + ECHO, ((ServiciaRestHandle) services.get(ECHO)).getServiceEndpoint());

        String echo1 = run(ECHO, HELP).getJobId();
        String echo2 = run(ECHO, HELP).getJobId();
        String copy = run(COPY, "{}").getJobId();
        // Jobs were started echo1, echo2, copy, so newest first with a limit of 2 gives [copy,
        // echo2]; filtering by ECHO skips copy and gives [echo2, echo1].
        assertEquals(List.of(copy, echo2), ids(registry.getRecentJobs(2)));
        assertEquals(List.of(echo2, echo1), ids(registry.getRecentJobsOfService(ECHO, 2)));
        ServiciaJobInfo info = registry.getRecentJobs(1).get(0).getJobInfo();
        assertEquals(COPY, info.getOptions().getService());
        assertEquals(base + "/" + COPY + "/job/" + copy, ((JsonJobInfo) info).getLinks().getSelf());
        // a job that is created but not yet started has no start date
        String pending = ServiciaEchoBot.SERVICE.createNewJob(ServiciaOptions.create().setService(ECHO)).getJobId();
        assertEquals(List.of(pending, copy), ids(registry.getRecentJobs(2)));
    }

    @Test
    public void jobHandleStopsAndReadsWhatTheJobWrote() throws Exception {
        ServiciaJobApi std = remote(ECHO).startNewJob(ServiciaOptions.fromJson(
                "{\"config\":{\"mode\":\"std\",\"job-time-ms\":20000}}"));
        // Polls at most 100 times 50 ms, about 5 seconds, for the job to reach running before stop
        // is sent.
        for (int i = 0; i < 100 && !std.getState().isRunning(); i++) {
            Thread.sleep(50);
        }
        std.stop();
        assertTrue(waitFor(std).getState().isStopped());
        // Integer.MAX_VALUE asks for every log line.
        List<String> log = std.getLog(Integer.MAX_VALUE);
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.endsWith("Started job " + std.getJobId())));
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.endsWith("Stopping processing. Requested externally.")));

        // "src" is relative, so the copy service rejects it and the validation message comes back
        // through the REST job handle.
        ServiciaJobApi relative = run(COPY, "{\"input\":{\"source-folder\":\"src\"},\"output\":{\"target-folder\":\"/t\"}}");
        assertEquals("sourceFolder must be an absolute path", relative.getErrorMsg());
        // Empty options leave the copy service without parameters, and its result carries the
        // description text.
        assertEquals("Service for copying folders within the filesystem", run(COPY, "{}").getResult().getString("description"));
    }

    @Test
    public void limitsJobListsAndAnswersUnknownsWithStatus() throws Exception {
        run(ECHO, HELP);
        run(ECHO, HELP);
        // At least two echo jobs exist here, so a limit of 1 must cut the list down to exactly
        // one.
        assertEquals(1, remote(ECHO).getJobInfos(1).size());

        assertEquals(404, Unirest.get(base + "/no-such-service").asString().getStatus());
        assertEquals(404, Unirest.get(base + "/" + ECHO + "/job/no-such-job").asString().getStatus());
        // The copy service rejects an unknown version with 400, and the body names the rejected
        // version.
        HttpResponse<String> badVersion = Unirest.post(base + "/" + COPY).body("{\"version\":\"9.9.9\"}").asString();
        assertEquals(400, badVersion.getStatus());
        assertTrue(badVersion.getBody(), badVersion.getBody().contains("9.9.9"));
    }
}
