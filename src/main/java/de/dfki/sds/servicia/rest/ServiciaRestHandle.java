package de.dfki.sds.servicia.rest;

import de.dfki.commons.stream.Streams;
import de.dfki.sds.servicia.api.RunnableServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kong.unirest.Config;
import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each handle builds its own config with the same timeouts as the registry default and with a
 * shutdown hook enabled.
 */
public class ServiciaRestHandle extends ServiciaRestBase implements ServiciaApi {

    private static final Logger logger = LoggerFactory.getLogger(ServiciaRestHandle.class);

    private String serviceName;

    public ServiciaRestHandle(String serviceName, String endpoint) {
        super(new Config()
                .connectTimeout((int) TimeUnit.MINUTES.toMillis(15))
                .socketTimeout((int) TimeUnit.HOURS.toMillis(1))
                .followRedirects(true)
                .addShutdownHook(true),
                endpoint);
        this.serviceName = serviceName;
    }

    @Override
    public String getName() {
        return this.serviceName;
    }

    public String getServiceEndpoint() {
        return getEndpoint();
    }

    @Override
    public RunnableServiciaJobApi createNewJob(ServiciaOptions options) throws Exception {
        // Only local services can hand out runnable jobs; over REST, use startNewJob.
        throw new UnsupportedOperationException("Cannot create a runnable job for non-local service");
    }

    /**
     * Starts the service execution immediately
     *
     * @param options
     * @return
     */
    @Override
    public ServiciaJobApi startNewJob(ServiciaOptions options) throws Exception {
        logger.debug("startNewJob(options={})", options);

        // check should be done bevor, but .... we can live with redundancy here
        String serviceName = options.getService();
        // The server needs the target service inside the options. When none is set, this handle's
        // name is filled in on an edited copy.
        if (serviceName == null) {
            // TODO should be done in options, but good mechanism for setting from this parameter targetted service?
            options = options.edit().setService(this.serviceName);
        }

        String jsonAsString = options.asJson();
        String url = getServiceEndpoint();
        HttpResponse<JsonNode> httpResponse = doRequest(url, requestUrl -> getRestClient().post(requestUrl)
                .contentType("application/json")
                .body(jsonAsString)
                .asJson()
        );
        // Any status of 400 or above fails with the status text. The job is not tracked on this
        // side.
        if (httpResponse.getStatus() >= 400) {
            // the history of the job will be handled by an other entity.
            throw new Exception(httpResponse.getStatusText()); //TODO maybe another exception
        }
        // The job URL is taken from the Location header and the id from the "id" member of the
        // JSON body.
        String jobUrl = httpResponse.getHeaders().getFirst("Location");

        JSONObject json = httpResponse.getBody().getObject();
        String jobId = json.getString("id");
        return new ServiciaRestJobHandle(getRestConfig(), jobId, jobUrl);
    }

    /**
     *
     * @param lastN
     * @return a list of all jobs registered for this service
     * @throws Exception
     */
    @Override
    public Map<String, ServiciaJobInfo> getJobInfos(int lastN) throws Exception {
        logger.debug("getJobInfos(lastN={})", lastN);
        String url = getServiceEndpoint();
        HttpResponse<JsonNode> httpResponse = doRequest(url, requestUrl -> getRestClient().get(requestUrl)
                .queryString("limit", String.valueOf(lastN))
                .asJson());
        if (httpResponse.getStatus() >= 400) {
            // the history of the job will be handled by an other entity.
            throw new Exception(httpResponse.getStatusText()); //TODO maybe another exception
        }
        JsonNode jobListAsNode = httpResponse.getBody();
        JSONObject jsonObject = jobListAsNode.getObject();
        JsonJobInfoList jobList = new JsonJobInfoList(jsonObject);
        List<ServiciaJobInfo> jobs = jobList.getJobInfos();
        // The map is keyed by job id.
        return Streams.mapToMapFromValues(jobs, ServiciaJobInfo::getJobId);
    }

    @Override
    public ServiciaJobApi getJobById(String jobId) throws Exception {
        ServiciaJobInfo jobInfo = getJobInfos().get(jobId);
        String jobEndpoint = null;
        if (jobInfo instanceof JsonJobInfo) {
            JsonJobInfo jsonJobInfo = (JsonJobInfo) jobInfo;
            String selfLink = jsonJobInfo.getLinks().getSelf();
            if (selfLink != null) {
                // relative self links are completed with the endpoint
                if (!selfLink.startsWith("http")) {
                    jobEndpoint = getEndpoint() + selfLink;
                } else {
                    jobEndpoint = selfLink;
                }
            } else {
                // Without a self link, "/job/<jobId>" is appended to the service endpoint.
                jobEndpoint = getEndpoint() + ServiciaRest.Path.Job.FALLBACK_BASE_PATTERN.replace(ServiciaRest.Path.Job.JOB_ID_PATTERN, jobId);
            }
        }

        // jobEndpoint stays null when the info is not a JsonJobInfo.
        return new ServiciaRestJobHandle(getRestConfig(), jobId, jobEndpoint);
    }

}
