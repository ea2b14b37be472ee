package de.dfki.sds.servicia.rest;

import java.util.function.Function;

import kong.unirest.Config;
import kong.unirest.HttpResponse;
import kong.unirest.UnirestInstance;

public class ServiciaRestBase {

    protected String endpoint;
    protected final Config restConfig;
    private UnirestInstance restClient;

    public ServiciaRestBase(Config restConfig, String endpoint) {
        this.restConfig = restConfig;
        this.endpoint = endpoint;
    }

    /**
     *
     * @return the service/registry endpoint
     */
    public String getEndpoint() {
        return this.endpoint;
    }

    public Config getRestConfig() {
        return restConfig;
    }

    /**
     * maybe in extending class: set custom disconnect strategy
     *
     * @return
     */
    public UnirestInstance getRestClient() {
        // Created on first use and then reused for every call on this instance.
        if (this.restClient == null) {
            this.restClient = new UnirestInstance(getRestConfig());
        }
        return this.restClient;
    }

    /**
     * Executes the call and in case of a redirection, follows the redirect.
     * This is done because the used rest client, internally used by unirest is
     * having problems with redirection - probably...
     *
     * @param <T>
     * @param url
     * @param call
     * @return
     */
    protected <T> HttpResponse<T> doRequest(String url, Function<String, HttpResponse<T>> call) {
        // Only one hop is followed, and only for status 302 with a Location header. Any other
        // status, or a 302 without Location, returns the first response.
        HttpResponse<T> response = call.apply(url);
        if (response.getStatus() == 302) {
            String l = response.getHeaders().getFirst("Location");
            if (l != null) {
                response = call.apply(l);
            }
        }
        return response;
    }
}
