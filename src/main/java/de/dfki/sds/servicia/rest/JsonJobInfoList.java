/*
 * Wraps a JSON object whose "jobs" array holds job entries and turns each entry into a
 * JsonJobInfo. A null object is replaced by an empty one, so getJobInfos then gives an empty list.
 */
package de.dfki.sds.servicia.rest;

import de.dfki.sds.servicia.api.ServiciaJobInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

/**
 * Like {@link JsonJobInfo} but for a list.
 *
 */
public class JsonJobInfoList {

    private JSONObject jobs;

    public JsonJobInfoList(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        this.jobs = json;
    }

    public List<ServiciaJobInfo> getJobInfos() {
        JSONArray jobArr = this.jobs.optJSONArray("jobs");
        if (jobArr == null) {
            return Collections.emptyList();
        } else {
            List<ServiciaJobInfo> result = new ArrayList<>();
            jobArr.forEach(json -> {
                // Each array element is cast to JSONObject, so an element that is not an object
                // throws ClassCastException.
                result.add(new JsonJobInfo((JSONObject) json));
            });
            return result;
        }

    }
}
