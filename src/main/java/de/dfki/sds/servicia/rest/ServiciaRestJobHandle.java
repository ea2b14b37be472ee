/*
 * Wraps one job on a remote service in the job API, sending one HTTP request per call through
 * doRequest with the config and URL held by the base class. stop sends a DELETE, while the error,
 * log, result and info reads are GETs: the first three on sub-paths, and the info on the job URL
 * itself, parsed into a JsonJobInfo. A status of 400 or more fails each call, and the methods that
 * declare Exception use the response body as the message. The waiter is handed this handle itself.
 */
package de.dfki.sds.servicia.rest;

import de.dfki.commons.array.Easy;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.waiter.ServiciaDefaultWaiter;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.util.Collections;
import java.util.List;

import kong.unirest.Config;
import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to one job URL. Every sub-resource is addressed by appending a path or a suffix to that
 * URL.
 */
public class ServiciaRestJobHandle extends ServiciaRestBase implements ServiciaJobApi {

    private static final Logger logger = LoggerFactory.getLogger(ServiciaRestJobHandle.class);

    private String jobId;

    /**
     * The caller supplies the config. ServiciaRestHandle passes the one from its getRestConfig,
     * together with a job URL taken from a Location header or from a self link.
     */
    public ServiciaRestJobHandle(Config restConfig, String jobId, String endpointUrl) {
        super(restConfig, endpointUrl);
        this.jobId = jobId;
    }

    @Override
    public String getJobId() {
        return this.jobId;
    }

    @Override
    public void stop() throws Exception {
        logger.debug("{}: stop()", getEndpoint());
        // A suffix rather than a path segment: "<job>:cancel", sent as DELETE, matches
        // Job.FULL_CANCEL.
        String url = getEndpoint() + ServiciaRest.Path.Job.CANCEL_APPENDIX;
        HttpResponse<String> httpResponse = doRequest(url, requestUrl -> getRestClient().delete(requestUrl)
                .asString());
        // Unlike getJobInfo, a failure here carries the response body rather than the status text,
        // so the server's own message reaches the caller.
        if (httpResponse.getStatus() >= 400) {
            throw new Exception(httpResponse.getBody());
        }
    }

    @Override
    public String getErrorMsg() throws Exception {
        logger.debug("{}: getErrorMsg()", getEndpoint());
        String url = getEndpoint() + ServiciaRest.Path.Job.ERROR;
        HttpResponse<String> httpResponse = doRequest(url, requestUrl -> getRestClient().get(requestUrl)
                .asString());
        if (httpResponse.getStatus() >= 400) {
            throw new Exception(httpResponse.getBody());
        }
        // The error text is returned as the unparsed response body.
        return httpResponse.getBody();
    }

    @Override
    public ServiciaJobInfo getJobInfo() {
        logger.debug("{}: getJobInfo()", getEndpoint());
        String url = getEndpoint();
        HttpResponse<JsonNode> httpResponse = doRequest(url, requestUrl -> getRestClient().get(requestUrl)
                .asJson()
        );
        // getJobInfo declares no checked exception, so a failed status is raised as a
        // RuntimeException carrying the status text.
        if (httpResponse.getStatus() >= 400) {
            throw new RuntimeException(httpResponse.getStatusText());
        }

        JsonNode jsonNode = httpResponse.getBody();
        return new JsonJobInfo(jsonNode.getObject());
    }

    @Override
    public List<String> getLog(int limit) throws Exception {
        logger.debug("{}: getLogs()", getEndpoint());
        String url = getEndpoint() + ServiciaRest.Path.Job.LOG;
        HttpResponse<String> httpResponse = doRequest(url, requestUrl -> getRestClient().get(requestUrl)
                .asString()
        );
        if (httpResponse.getStatus() >= 400) {
            throw new Exception(httpResponse.getBody());
        }
        String linesAsString = httpResponse.getBody();
        if (Easy.isEmpty(linesAsString)) {
            return Collections.emptyList();
        }
        // Lines are split on CRLF. An empty body gives an empty list. The server sends the whole
        // log, and only the last limit lines are kept.
        String[] lines = linesAsString.split("\r\n");
        List<String> allLines = Easy.listOf(lines);
        // Example: with 10 lines and limit 3 this is subList(7, 10), the last three lines. With
        // limit 20 the start is clamped from -10 to 0, and all 10 lines come back. Limit 0 gives
        // an empty list.
        return allLines.subList(Math.max(0, allLines.size() - limit), allLines.size());
    }

    @Override
    public DataContainer getResult() throws Exception {
        logger.debug("{}: getResult()", getEndpoint());
        String url = getEndpoint() + ServiciaRest.Path.Job.RESULT;
        HttpResponse<String> httpResponse = doRequest(url, requestUrl -> getRestClient().get(requestUrl)
                .asString()
        );
        if (httpResponse.getStatus() >= 400) {
            throw new Exception(httpResponse.getBody());
        }
        String json = httpResponse.getBody();
        // The raw body is handed over as JSON text, with no parsing here.
        return new JsonDataContainer(json);
    }

    @Override
    public ServiciaJobWaiter getWaiter() {
        // A new waiter is created on every call.
        return new ServiciaDefaultWaiter(this);
    }

}
