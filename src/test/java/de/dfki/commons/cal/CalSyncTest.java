/*
 * Tests CalSync end to end against a radicale process that the class starts once and stops at the
 * end, so all tests share one server and one user home and each creates its calendar under its own
 * name. Each test makes a calendar with MKCALENDAR, writes events built by event, and reads them
 * back through CalSync's sync info, sync listing and event fetch calls, comparing hrefs and ETags.
 * Two tests route requests through etaglessProxy, a local HTTP server that forwards to radicale
 * without the ETag header, to check the extra ETag fetch and that finished requests close their
 * connections.
 */
package de.dfki.commons.cal;

import de.dfki.commons.cal.data.CalEvent;
import de.dfki.commons.cal.data.CalEventSyncInfo;
import de.dfki.commons.cal.data.CalSyncInfo;
import de.dfki.commons.cal.data.EventsToSyncResult;
import de.dfki.commons.cal.data.PutEventOptions;
import de.dfki.commons.cal.ical.ICal;
import de.dfki.commons.cal.ical.ICalComponent;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import kong.unirest.Unirest;

/**
 * Runs the client against a real CalDAV server: Debian's radicale, started on 127.0.0.1 with a
 * throwaway storage folder and one test user.
 */
public class CalSyncTest {

    /**
     * Matches the test:secret line that startRadicale writes to the users file.
     */
    private static final BasicAuth AUTH = new BasicAuth("test", "secret");
    /**
     * A fixed Berlin time, so date round trips can be compared with equals, which also compares
     * the zone.
     */
    private static final ZonedDateTime START = ZonedDateTime.of(2024, 3, 5, 14, 30, 0, 0, ZoneId.of("Europe/Berlin"));

    /**
     * Set by startRadicale and read by every test; base is the server root without a trailing
     * slash.
     */
    private static File dir;
    private static Process radicale;
    private static String base;

    @BeforeClass
    public static void startRadicale() throws Exception {
        // Holds the users file, the config, the log and the collections folder, all removed in
        // stopRadicale.
        dir = Files.createTempDirectory("radicale").toFile();
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so radicale can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        base = "http://127.0.0.1:" + port;
        FileUtils.writeStringToFile(new File(dir, "users"), "test:secret\n", StandardCharsets.UTF_8);
        File config = new File(dir, "config");
        // With htpasswd_encryption plain the users file holds the password as written.
        FileUtils.writeStringToFile(config, "[server]\nhosts = 127.0.0.1:" + port + "\n"
                + "[auth]\ntype = htpasswd\nhtpasswd_filename = " + new File(dir, "users") + "\nhtpasswd_encryption = plain\n"
                + "[rights]\ntype = owner_only\n"
                + "[storage]\nfilesystem_folder = " + new File(dir, "collections") + "\n"
                + "[web]\ntype = none\n", StandardCharsets.UTF_8);
        File log = new File(dir, "radicale.log");
        // Output and errors both go to the log file, which the startup loop prints if radicale
        // fails.
        radicale = new ProcessBuilder("radicale", "--config", config.toString())
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the port every 100 ms until a connection succeeds; it fails the class setup if the
        // process has died or after 200 failed tries, about 20 seconds.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!radicale.isAlive() || i == 200) {
                    Assert.fail("radicale did not start: " + FileUtils.readFileToString(log, StandardCharsets.UTF_8));
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopRadicale() throws Exception {
        // radicale is null if setup failed before starting it; waitFor makes sure the process has
        // exited before its folder is deleted.
        if (radicale != null) {
            radicale.destroy();
            radicale.waitFor();
        }
        FileUtils.deleteDirectory(dir);
    }

    /** Creates a calendar of the test user as a client does, and gives its URL. */
    private static String calendar(String name) {
        // Calendars live under the test user's home /test/, the same path the listing test reads.
        String url = base + "/test/" + name + "/";
        // MKCALENDAR is the CalDAV method for new calendars; the body sets the display name that
        // getSyncInfos later reports.
        int status = Unirest.request("MKCALENDAR", url).basicAuth(AUTH.getUsername(), AUTH.getPassword())
                .contentType("application/xml; charset=utf-8")
                .body("<C:mkcalendar xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><D:set><D:prop>"
                        + "<D:displayname>" + name + "</D:displayname></D:prop></D:set></C:mkcalendar>")
                .asEmpty().getStatus();
        // 201 Created proves a new calendar, which is why each test passes a name no other test
        // uses while the server outlives single tests.
        Assert.assertEquals(201, status);
        return url;
    }

    private static CalEvent event(String calendarUrl, String uid, String summary) {
        CalEvent event = new CalEvent(calendarUrl, uid);
        // The event runs one hour from START, with summary, start and end set on the VEVENT and
        // version, product id and default timezone set on the enclosing calendar before
        // updateIcal.
        event.getIcalEvent().setSummary(summary).setDate(ICal.DTSTART, START).setDate(ICal.DTEND, START.plusHours(1));
        event.getIcalObject().getCalendar().setVersion("2.0").setProdId("-//Servicia//Cal Test//EN")
                .setDefaultTimezoneInGermany();
        event.updateIcal();
        return event;
    }

    private static Map<String, String> etagsByHref(EventsToSyncResult result) {
        // toMap throws on a repeated href, so a duplicate in a listing fails the test.
        return result.getEventsToSync().stream().collect(Collectors.toMap(CalEventSyncInfo::getHref, CalEventSyncInfo::getEtag));
    }

    @Test
    public void syncInfosListTheCalendarsOfAHome() throws Exception {
        // Other tests may add calendars to the same home, so only Work and Home are checked, never
        // the size of the listing.
        calendar("Work");
        String homeUrl = calendar("Home");
        Map<String, CalSyncInfo> infos = new CalSync(AUTH, base + "/test/").getSyncInfos().stream()
                .collect(Collectors.toMap(CalSyncInfo::getHref, info -> info));
        // the home itself answers ctag and sync token as not found, so it is left out
        Assert.assertFalse(infos.containsKey("/test/"));
        Assert.assertEquals("Work", infos.get("/test/Work/").getDisplayname());
        CalSyncInfo listed = infos.get("/test/Home/");
        Assert.assertEquals("Home", listed.getDisplayname());
        Assert.assertNotNull(listed.getCtag());
        Assert.assertNotNull(listed.getSyncToken());

        // A CalSync on the calendar itself must report the same ctag and sync token as the home
        // listing.
        CalSyncInfo own = new CalSync(AUTH, homeUrl).getSyncInfo();
        Assert.assertEquals("/test/Home/", own.getHref());
        Assert.assertEquals("Home", own.getDisplayname());
        Assert.assertEquals(listed.getCtag(), own.getCtag());
        Assert.assertEquals(listed.getSyncToken(), own.getSyncToken());
    }

    @Test
    public void putEventStoresTheEventAndGivesItsEtag() throws Exception {
        String url = calendar("Put");
        CalSync sync = new CalSync(AUTH, url);
        // A null options argument makes a plain PUT, and the ETag is taken from the server's
        // answer.
        String etag = sync.putEvent(event(url, "put-1", "Lunch"), null).getSync().getEtag();
        Assert.assertNotNull(etag);
        // The listing holds the one event under href /test/Put/put-1 with the same ETag, so the
        // ETag from the PUT matches the stored event.
        Assert.assertEquals(Map.of("/test/Put/put-1", etag), etagsByHref(sync.getAllEventsToSync(null)));

        // through a server that answers without ETag header, the option fetches the ETag afterwards
        HttpServer proxy = etaglessProxy();
        try {
            String proxied = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/test/Put/";
            CalSync proxiedSync = new CalSync(AUTH, proxied);
            // Without ETag header and without the option, the result's ETag is null.
            Assert.assertNull(proxiedSync.putEvent(event(proxied, "put-2", "Dinner"), null).getSync().getEtag());
            String fetched = proxiedSync.putEvent(event(proxied, "put-3", "Breakfast"),
                    new PutEventOptions().withAdditionalGetForEtag()).getSync().getEtag();
            Assert.assertNotNull(fetched);
            // The proxy writes into the same radicale calendar, so the direct listing shows put-3
            // with the ETag fetched through the proxy.
            Assert.assertEquals(fetched, etagsByHref(sync.getAllEventsToSync(null)).get("/test/Put/put-3"));
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void syncListsAllEventsThenOnlyTheChanges() throws Exception {
        String url = calendar("Sync");
        CalSync sync = new CalSync(AUTH, url);
        String etag1 = sync.putEvent(event(url, "sync-1", "First"), null).getSync().getEtag();
        // Taken between the two PUTs, so its sync token marks the state holding only sync-1.
        CalSyncInfo before = sync.getSyncInfo();
        String etag2 = sync.putEvent(event(url, "sync-2", "Second"), null).getSync().getEtag();

        // getAllEventsToSync lists every event even when given sync info, unlike getEventsToSync
        // below.
        Assert.assertEquals(Map.of("/test/Sync/sync-1", etag1, "/test/Sync/sync-2", etag2),
                etagsByHref(sync.getAllEventsToSync(before)));
        EventsToSyncResult changes = sync.getEventsToSync(before);
        Assert.assertEquals(Map.of("/test/Sync/sync-2", etag2), etagsByHref(changes));
        // The changes carry a newer token than the one they were asked from.
        Assert.assertNotEquals(before.getSyncToken(), changes.getSyncToken());
        // the new token is where the next sync starts: nothing changed since
        CalSyncInfo after = new CalSyncInfo(url, null, null, changes.getSyncToken());
        Assert.assertTrue(sync.getEventsToSync(after).getEventsToSync().isEmpty());
    }

    @Test
    public void getEventsGivesTheParsedEventsThatWerePut() throws Exception {
        String url = calendar("Get");
        CalSync sync = new CalSync(AUTH, url);
        CalEvent put = event(url, "get-1", "Review");
        String etag = sync.putEvent(put, null).getSync().getEtag();

        // getEvents takes hrefs, here the href of the event as put, with a null second argument.
        List<CalEvent> events = sync.getEvents(List.of(put.getHref()), null).getEvents();
        Assert.assertEquals(1, events.size());
        CalEvent got = events.get(0);
        Assert.assertEquals("/test/Get/get-1", got.getHref());
        // The fetched ETag equals the one the PUT returned, as the event was not changed in
        // between.
        Assert.assertEquals(etag, got.getEtag());
        Assert.assertEquals("get-1", got.getIcalUid());
        ICalComponent vevent = got.getIcalEvent();
        Assert.assertEquals("Review", vevent.getSummary());
        // ZonedDateTime equality includes the zone, so the stored TZID must read back as
        // Europe/Berlin, not merely as the same instant.
        Assert.assertEquals(START, vevent.getDate(ICal.DTSTART));
        Assert.assertEquals(START.plusHours(1), vevent.getDate(ICal.DTEND));
    }

    @Test
    public void failingRequestNamesTheUrl() {
        String url = base + "/test/Missing/";
        // No calendar named Missing was created, so the server answers 404.
        Exception e = Assert.assertThrows(Exception.class, () -> new CalSync(AUTH, url).getSyncInfo());
        Assert.assertTrue(e.getMessage(), e.getMessage().contains(url));
        // The outer message names the URL and the cause carries the status.
        Assert.assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("404"));
    }

    @Test
    public void requestsLeaveNoConnectionOpen() throws Exception {
        // through a server that keeps connections alive, each finished call must close its own
        HttpServer proxy = etaglessProxy();
        try {
            // A first call before counting puts any descriptors that a first request opens into
            // the baseline.
            CalSync sync = new CalSync(AUTH, "http://127.0.0.1:" + proxy.getAddress().getPort() + "/test/");
            sync.getSyncInfos();
            // openFiles counts the process's open descriptors, sockets included, and the proxy
            // runs in this process too.
            long before = openFiles();
            for (int i = 0; i < 5; i++) {
                sync.getSyncInfos();
            }
            // The pause gives closing sockets time to be released before the second count.
            Thread.sleep(200);
            // Five leaked connections would raise the count by at least five; fewer than five
            // extra descriptors passes.
            Assert.assertTrue(before + " -> " + openFiles(), openFiles() < before + 5);
        } finally {
            proxy.stop(0);
        }
    }

    private static long openFiles() throws IOException {
        // Lists /proc/self/fd, so the count works only where the process file system is mounted,
        // as on Linux.
        try (Stream<Path> files = Files.list(Path.of("/proc/self/fd"))) {
            return files.count();
        }
    }

    /** Forwards every request to radicale and drops the ETag header from the answers. */
    private static HttpServer etaglessProxy() throws IOException {
        HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
        // Port 0 picks a free port and backlog 0 leaves the queue length to the system default.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Each request goes to the same path on radicale with the same method and body.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + exchange.getRequestURI()))
                    .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes()));
            // Only these headers pass: credentials, body type and the WebDAV Depth header that
            // PROPFIND and REPORT depend on.
            for (String header : List.of("Authorization", "Content-Type", "Depth")) {
                if (exchange.getRequestHeaders().containsKey(header)) {
                    request.header(header, exchange.getRequestHeaders().getFirst(header));
                }
            }
            try {
                HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
                // Only Content-Type is copied back, which drops ETag and every other response
                // header.
                response.headers().firstValue("Content-Type").ifPresent(type -> exchange.getResponseHeaders().add("Content-Type", type));
                // A length of -1 tells HttpServer there is no body; 0 would announce a chunked
                // body of unknown length.
                exchange.sendResponseHeaders(response.statusCode(), response.body().length == 0 ? -1 : response.body().length);
                exchange.getResponseBody().write(response.body());
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so the interrupt is wrapped.
                throw new IOException(e);
            } finally {
                // Closing in finally ends the exchange even when forwarding fails.
                exchange.close();
            }
        });
        proxy.start();
        return proxy;
    }
}
