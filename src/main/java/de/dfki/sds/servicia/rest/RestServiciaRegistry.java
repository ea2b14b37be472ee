package de.dfki.sds.servicia.rest;

import de.dfki.commons.stream.Streams;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaRegistry;
import de.dfki.sds.servicia.pub.Pub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kong.unirest.Config;
import kong.unirest.JsonNode;
import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for a registry endpoint listing services. The shared default config uses a 15 minute
 * connect timeout (900000 ms) and a 1 hour socket timeout (3600000 ms); both fit in an int.
 */
public class RestServiciaRegistry extends ServiciaRestBase implements ServiciaRegistry {

    private static final Logger logger = LoggerFactory.getLogger(RestServiciaRegistry.class);

    private static Config restConfig = new kong.unirest.Config()
            .connectTimeout((int) TimeUnit.MINUTES.toMillis(15))
            .socketTimeout((int) TimeUnit.HOURS.toMillis(1))
            .followRedirects(true);

    public RestServiciaRegistry(String registryEndpoint) {
        this(restConfig, registryEndpoint);
    }

    public RestServiciaRegistry(Config restConfig, String registryEndpoint) {
        super(restConfig, registryEndpoint);
    }

    /**
     *
     * @return a map of service names mapped to their handles
     */
    @Override
    public Map<String, ServiciaApi> getRegisteredServices() {
        Map<String, ServiciaApi> services = new HashMap<>();
        // Expects {"services":[{"service":name,"_links":{"self":{"href":url}}}]}. A missing member
        // throws from the get* accessors. If a name appears twice, the later entry wins.
        JsonNode jsonNode = getRestClient().get(getEndpoint()).asJson().getBody();
        JSONArray serviceList = jsonNode.getObject().getJSONArray("services");
        for (Object rawEntry : serviceList.toList()) {
            var entry = (JSONObject) rawEntry;
            String serviceName = entry.getString("service");
            var links = entry.getJSONObject("_links");
            String serviceEndpoint = links.getJSONObject("self").getString("href");
            ServiciaApi servicia = Pub.remoteRestServicia(serviceName, serviceEndpoint);
            services.put(serviceName, servicia);
        }
        return services;
    }

    /**
     * Gets most recent jobs over all services
     *
     * @param lastN
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public List<ServiciaJobApi> getRecentJobs(int lastN) throws Exception {
        List<ServiciaJobApi> result = new ArrayList<>();
        List<ServiciaJobInfo> collectedJobInfos = new ArrayList<>();
        Map<String, ServiciaApi> services = getRegisteredServices();
        // Each service is asked for up to lastN jobs. A service that fails is logged and skipped,
        // so the result covers only the services that answered.
        services.forEach((serviceName, service) -> {
            try {
                Map<String, ServiciaJobInfo> jobInfos = service.getJobInfos(lastN);
                collectedJobInfos.addAll(jobInfos.values());
            } catch (Exception ex) {
                // just report and do not jump over
                logger.warn("Faild job info fetch: ", ex);
            }
        });
        List<ServiciaJobInfo> sortedJobInfos = collectedJobInfos;
        // Newest first, across all services, with jobs not yet started (no start date) before them.
        // Example: with 3 services and lastN=5, up to 15 infos are merged and the 5 most recent are
        // kept.
        sortedJobInfos.sort(Comparator.<ServiciaJobInfo, String>comparing(ServiciaJobInfo::getStartDate,
                Comparator.nullsLast(Comparator.naturalOrder())).reversed());
        sortedJobInfos = Streams.filterFirstN(sortedJobInfos, lastN);
        for (ServiciaJobInfo ji : sortedJobInfos) {
            // Each kept job costs a further request through getJobById on its own service, which
            // is looked up by the service name stored in the job's options.
            ServiciaApi service = services.get(ji.getOptions().getService()); // TODO avoid second iteration, see foreach above
            ServiciaJobApi jobHandle = service.getJobById(ji.getJobId());
            result.add(jobHandle);
        }
        return result;
    }

    /**
     * Gets most recent jobs of given service
     *
     * @param serviceName
     * @param lastN
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public List<ServiciaJobApi> getRecentJobsOfService(String serviceName, int lastN) throws Exception {
        ServiciaApi service = getRegisteredServices().get(serviceName);
        Map<String, ServiciaJobInfo> jobInfos = service.getJobInfos(lastN);
        List<ServiciaJobApi> result = new ArrayList<>();
        for (String jobId : jobInfos.keySet()) {
            result.add(service.getJobById(jobId));
        }
        return result;
    }
}
