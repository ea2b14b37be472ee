/*
 * Keeps a job's info inside one JSON object: each setter writes a member under a Key name and each
 * getter reads it back. Setting null removes the member, so the getter then sees it as missing.
 * The REST servlet sends this JSON and adds the links member to a copy of it. Results and options
 * are stored as copies, and the log is kept as a JSON array of lines that is rebuilt into a
 * ServiciaJobLog on each read.
 */
package de.dfki.sds.servicia.rest;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.JobState;
import de.dfki.sds.servicia.api.MutableServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaJobLog;
import de.dfki.sds.servicia.api.ServiciaOptions;

import java.util.List;

import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

/**
 * A job's info as one JSON object, the form the REST clients read:
 * {"id":..., "options":{...}, "state":"RUNNING", "progress":0.5, "error":..., "log":[lines],
 * "result":{...}, "start":..., "end":..., "_links":{...}}.
 */
public class JsonJobInfo implements MutableServiciaJobInfo {

    /**
     * Member names of the JSON form; the REST servlet also uses LINKS when it lists services.
     */
    public static interface Key {

        public static final String ID = "id";
        public static final String OPTIONS = "options";
        public static final String STATE = "state";
        public static final String PROGRESS = "progress";
        public static final String ERROR = "error";
        public static final String LOG = "log";
        public static final String RESULT = "result";
        public static final String START = "start";
        public static final String END = "end";
        public static final String LINKS = "_links";
    }

    private final JSONObject json;

    public JsonJobInfo() {
        this(new JSONObject());
    }

    /**
     * Wraps the given object itself, so setters write into it.
     */
    public JsonJobInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * Gives the links of this job, adding an empty link object first if there is none.
     */
    public JsonRestLinks getLinks() {
        // The new empty object is stored in the info before it is wrapped, so a second call finds
        // and wraps the same one.
        JSONObject links = json.optJSONObject(Key.LINKS);
        if (links == null) {
            links = new JSONObject();
            json.put(Key.LINKS, links);
        }
        return new JsonRestLinks(links);
    }

    protected void putOrRemove(String key, Object value) {
        // Removing the member, rather than storing JSON null, keeps optString with a null default
        // returning null for unset members.
        if (value == null) {
            json.remove(key);
        } else {
            json.put(key, value);
        }
    }

    @Override
    public String getJobId() {
        return json.optString(Key.ID, null);
    }

    @Override
    public void setJobId(String jobId) {
        putOrRemove(Key.ID, jobId);
    }

    /**
     * Options without custom entries, since those never go into the JSON form.
     */
    @Override
    public ServiciaOptions getOptions() {
        return new JsonServiciaOptions(json.optJSONObject(Key.OPTIONS), ServiciaOptions.NO_CUSTOM_OPTIONS);
    }

    @Override
    public void setOptions(ServiciaOptions options) {
        // Stored as a new object built from the options' JSON, so later changes to the options do
        // not reach the info.
        putOrRemove(Key.OPTIONS, options == null ? null : new JSONObject(options.asJson()));
    }

    @Override
    public String getErrorMsg() {
        return json.optString(Key.ERROR, null);
    }

    @Override
    public void setErrorMsg(String msg) {
        putOrRemove(Key.ERROR, msg);
    }

    protected ServiciaJobLog log() {
        // Rebuilt from the array on every call; String.valueOf turns entries that are not strings
        // into text.
        ServiciaJobLog log = new ServiciaJobLog();
        JSONArray lines = json.optJSONArray(Key.LOG);
        if (lines != null) {
            lines.forEach(line -> log.addLine(String.valueOf(line)));
        }
        return log;
    }

    @Override
    public List<String> getLog(int lastNLines) {
        return log().getLogMessagesAsList(lastNLines);
    }

    @Override
    public String getFullLog() {
        return log().getLogMessagesAsText();
    }

    @Override
    public void setLog(ServiciaJobLog logMessages) {
        // Replaces the whole array.
        json.put(Key.LOG, new JSONArray(logMessages.getLogMessagesAsList()));
    }

    @Override
    public void addLog(String logMessage) {
        // The array is created when the first line is added.
        if (!json.has(Key.LOG)) {
            json.put(Key.LOG, new JSONArray());
        }
        json.getJSONArray(Key.LOG).put(logMessage);
    }

    @Override
    public JobState getState() {
        // A missing state gives a JobState built from null, not null itself.
        return new JobState(json.optString(Key.STATE, null));
    }

    @Override
    public void setState(JobState state) {
        putOrRemove(Key.STATE, state == null ? null : state.getValue());
    }

    /**
     * Gives the stored result, or an empty container if there is none yet.
     */
    @Override
    public DataContainer getResult() {
        JSONObject result = json.optJSONObject(Key.RESULT);
        // A stored result is wrapped as it is, so writing into the returned container changes the
        // info; the empty container for a missing result is detached from it.
        return result == null ? new JsonDataContainer() : new JsonDataContainer(result);
    }

    /**
     * Stores a copy of the result.
     */
    @Override
    public void setResult(DataContainer result) {
        putOrRemove(Key.RESULT, result == null ? null : new JSONObject(result.asJson()));
    }

    @Override
    public double getProgress() {
        // A missing progress reads as 0.
        return json.optDouble(Key.PROGRESS, 0);
    }

    @Override
    public void setProgress(double progress) {
        json.put(Key.PROGRESS, progress);
    }

    @Override
    public String getStartDate() {
        return json.optString(Key.START, null);
    }

    @Override
    public void setStartDate(String timestamp) {
        putOrRemove(Key.START, timestamp);
    }

    @Override
    public String getEndDate() {
        return json.optString(Key.END, null);
    }

    @Override
    public void setEndDate(String timestamp) {
        putOrRemove(Key.END, timestamp);
    }

    @Override
    public String asJson() {
        return json.toString();
    }

    @Override
    public String asPrettyJson() {
        // Indented by two spaces per level.
        return json.toString(2);
    }
}
