/*
 * Answers HTTP requests for the container's services. The servlet matches the request path against
 * regexes built from the route templates, in the order registry, service, job, cancel, and each
 * route also needs its own HTTP method. A matching route looks up the service by name and the job
 * by id, then writes JSON or plain text; jobs are sent with their info plus absolute links built
 * from the request base. Lookups that find nothing throw NoSuchElementException, which the one
 * catch chain turns into 404; bad input becomes 400 and any other exception a logged 500.
 */
package de.dfki.sds.servicia.rest;

import de.dfki.commons.http.ForwardOrigin;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaJobLog;
import de.dfki.sds.servicia.api.UnknownVersionException;
import de.dfki.sds.servicia.impl.DefaultServiciaContainer;
import de.dfki.sds.servicia.rest.ServiciaRest.Path.Job;
import de.dfki.sds.servicia.rest.ServiciaRest.Path.Service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A container whose servlet serves its services over HTTP with the routes of
 * {@link ServiciaRest.Path}, answering in the JSON that the REST clients of this package read. All
 * links are absolute, built from the request's outside origin.
 */
public class DefaultServiciaRestGlassContainer extends DefaultServiciaContainer implements ServiciaRestGlassContainer {

    /**
     * Used only for requests that end in a 500.
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultServiciaRestGlassContainer.class);

    /**
     * Compiled once from the templates; a path must match a whole pattern, since the servlet calls
     * matches rather than find.
     */
    private static final Pattern REGISTRY = route(ServiciaRest.Path.Registry.BASE_PATTERN);
    private static final Pattern SERVICE = route(Service.BASE_PATTERN + Service.START);
    /**
     * The optional part group takes a slash and lowercase letters after the job path, so one
     * pattern covers the job info and each job sub-resource.
     */
    private static final Pattern JOB = route(Job.BASE_PATTERN + "(?<part>/[a-z]+)?");
    private static final Pattern CANCEL = route(Job.FULL_CANCEL);

    /**
     * One servlet per container; getAsServlet hands out this same instance on each call.
     */
    private final HttpServlet servlet = new RestServlet();

    @Override
    public Servlet getAsServlet() {
        return servlet;
    }

    /**
     * Turns a route template into a regex: "{service: [^:/]+}" becomes the group "service".
     */
    static Pattern route(String template) {
        // The outer regex takes everything up to the first closing brace as the group's regex, so
        // a template's regex cannot itself hold a brace. quoteReplacement is needed because
        // replaceAll would otherwise read backslashes and dollar signs in that regex as
        // replacement syntax. Example: "/{service: [^:/]+}" becomes "/(?<service>[^:/]+)".
        return Pattern.compile(Pattern.compile("\\{(\\w+):\\s*([^}]+)}").matcher(template)
                .replaceAll(m -> Matcher.quoteReplacement("(?<" + m.group(1) + ">" + m.group(2) + ")")));
    }

    private static String serviceUrl(String base, String service) {
        // Puts the real name where the name placeholder stands in the service template and
        // prefixes the request base.
        return base + Service.BASE_PATTERN.replace(Service.SERVICE_NAME_PATTERN, service);
    }

    private static String jobUrl(String base, String service, String jobId) {
        // The service name is filled in before the job id; both are plain text replacements, not
        // regex ones.
        return base + Job.BASE_PATTERN.replace(Service.SERVICE_NAME_PATTERN, service).replace(Job.JOB_ID_PATTERN, jobId);
    }

    private static JSONObject links(JsonRestLinks links) {
        return new JSONObject(links.asJson());
    }

    /**
     * The job info with the links of its resources.
     */
    private static JSONObject jobJson(String base, String service, ServiciaJobInfo info) {
        // Built from the info's JSON text, so adding the links leaves the info object unchanged.
        JSONObject json = new JSONObject(info.asJson());
        String url = jobUrl(base, service, info.getJobId());
        // Each sub-resource link is the job URL plus the suffix that the JOB pattern's part group
        // matches later.
        json.put(JsonJobInfo.Key.LINKS, links(new JsonRestLinks().setSelf(url).setResult(url + Job.RESULT)
                .setError(url + Job.ERROR).setLog(url + Job.LOG).setCancel(url + Job.CANCEL_APPENDIX)));
        return json;
    }

    private ServiciaApi serviceOf(Matcher m) {
        // An unknown name becomes a NoSuchElementException, which the servlet answers with 404.
        String name = m.group(Service.SERVICE_NAME);
        ServiciaApi service = getServiceByName(name);
        if (service == null) {
            throw new NoSuchElementException("Unknown service: " + name);
        }
        return service;
    }

    private ServiciaJobApi jobOf(Matcher m) throws Exception {
        String jobId = m.group(Job.JOB_ID);
        // The service is looked up first, so a request that names an unknown service reports that
        // before any job lookup.
        ServiciaJobApi job = serviceOf(m).getJobById(jobId);
        if (job == null) {
            throw new NoSuchElementException("Unknown job: " + jobId);
        }
        return job;
    }

    /**
     * A non-static inner class, so request handling reaches the container's own service registry.
     */
    private class RestServlet extends HttpServlet {

        private static final long serialVersionUID = 1L;

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // A request to the servlet root has no path info and is treated as the container's
            // base path.
            String path = req.getPathInfo() == null ? ServiciaRest.Path.ServiceContainer.BASE_PATTERN : req.getPathInfo();
            String method = req.getMethod();
            // Every link in a response starts with this base: the origin the client used, plus the
            // context and servlet paths.
            String base = ForwardOrigin.from(req).toHttp() + req.getContextPath() + req.getServletPath();
            try {
                Matcher m;
                if ("GET".equals(method) && REGISTRY.matcher(path).matches()) {
                    JSONArray services = new JSONArray();
                    for (ServiciaApi s : getServices()) {
                        services.put(new JSONObject().put("service", s.getName())
                                .put(JsonJobInfo.Key.LINKS, links(new JsonRestLinks().setSelf(serviceUrl(base, s.getName())))));
                    }
                    send(resp, 200, "application/json", new JSONObject().put("services", services).toString());
                } else if ((m = SERVICE.matcher(path)).matches() && "GET".equals(method)) {
                    // No limit means all jobs; a non-numeric limit throws NumberFormatException
                    // and ends in 400.
                    String limit = req.getParameter("limit");
                    // the services give their most recent jobs oldest first
                    List<ServiciaJobInfo> infos = new ArrayList<>(serviceOf(m).getJobInfos(limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit)).values());
                    // Reversed so the response lists the newest job first.
                    Collections.reverse(infos);
                    JSONArray jobs = new JSONArray();
                    for (ServiciaJobInfo info : infos) {
                        jobs.put(jobJson(base, m.group(Service.SERVICE_NAME), info));
                    }
                    send(resp, 200, "application/json", new JSONObject().put("jobs", jobs).toString());
                } else if (m.matches() && "POST".equals(method)) {
                    String name = m.group(Service.SERVICE_NAME);
                    String body = req.getReader().lines().collect(Collectors.joining("\n"));
                    // The map of custom options is empty, since only JSON arrives over HTTP; the
                    // service name from the path is written into the options.
                    ServiciaJobApi job = serviceOf(m).startNewJob(new JsonServiciaOptions(body, new HashMap<>()).setService(name));
                    // Answers 201 with a Location header for the new job, plus the job info as it
                    // stands right after the start.
                    resp.setHeader("Location", jobUrl(base, name, job.getJobId()));
                    send(resp, 201, "application/json", jobJson(base, name, job.getJobInfo()).toString());
                } else if ((m = JOB.matcher(path)).matches() && "GET".equals(method)) {
                    ServiciaJobApi job = jobOf(m);
                    // A bare job path shows the job info.
                    String part = m.group("part") == null ? Job.INFO : m.group("part");
                    switch (part) {
                        case Job.INFO -> send(resp, 200, "application/json", jobJson(base, m.group(Service.SERVICE_NAME), job.getJobInfo()).toString());
                        case Job.RESULT -> send(resp, 200, "application/json", job.getResult().asJson());
                        // A job without an error answers with an empty body rather than failing.
                        case Job.ERROR -> send(resp, 200, "text/plain", job.getErrorMsg() == null ? "" : job.getErrorMsg());
                        // NO_LIMIT sends the whole log as text.
                        case Job.LOG -> send(resp, 200, "text/plain", ServiciaJobLog.getLogMessagesAsText(job.getLog(ServiciaJobLog.NO_LIMIT)));
                        default -> throw new NoSuchElementException("Unknown job resource: " + part);
                    }
                } else if ((m = CANCEL.matcher(path)).matches() && "DELETE".equals(method)) {
                    ServiciaJobApi job = jobOf(m);
                    // For a local job, stop only sets the request flag, so the info sent back may
                    // still show the job running.
                    job.stop();
                    send(resp, 200, "application/json", jobJson(base, m.group(Service.SERVICE_NAME), job.getJobInfo()).toString());
                } else {
                    // Known paths with the wrong method also end up here and get 404.
                    throw new NoSuchElementException("Not found: " + method + " " + path);
                }
            } catch (NoSuchElementException e) {
                sendError(resp, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            } catch (UnknownVersionException | NumberFormatException e) {
                // An UnknownVersionException from a service call and a non-numeric limit count as
                // client errors.
                sendError(resp, HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            } catch (Exception e) {
                logger.error("Failed request {} {}: ", method, path, e);
                // String.valueOf gives the text "null" for an exception without a message, so the
                // body is never null.
                sendError(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
            }
        }

        private void send(HttpServletResponse resp, int status, String contentType, String body) throws IOException {
            resp.setStatus(status);
            resp.setContentType(contentType);
            // The charset is set before getWriter is called, since the servlet API applies it to
            // the writer only then.
            resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
            resp.getWriter().write(body);
        }

        /**
         * The message goes both into the status line, which ServiciaRestHandle reports, and into
         * the body, which ServiciaRestJobHandle reports.
         */
        @SuppressWarnings("deprecation")
        private void sendError(HttpServletResponse resp, int status, String msg) throws IOException {
            send(resp, status, "text/plain", msg);
            // The two-argument setStatus is the servlet call that carries a status message; it
            // runs after the body is written.
            resp.setStatus(status, msg);
        }
    }
}
