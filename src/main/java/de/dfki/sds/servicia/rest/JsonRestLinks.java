/*
 * Holds hypermedia links in one JSON object, each stored under a relation key (self, error, log,
 * result, state, cancel) as a nested object {"href": value}. The setters write through putHref and
 * return this for chaining. The getters read back through fromHref and give null when the relation
 * entry is missing.
 */
package de.dfki.sds.servicia.rest;

import de.dfki.sds.servicia.api.DataContainer;

import kong.unirest.json.JSONObject;

public class JsonRestLinks {

    public static interface Key {
        
        public static final String SELF = "self";
        public static final String ERROR = "error";
        public static final String LOG = "log";
        public static final String RESULT = "result";
        public static final String STATE = "state";
        public static final String CANCEL = "cancel";

        public static final String HREF = "href";
    }

    private JSONObject links;

    public JsonRestLinks() {
        this.links = new JSONObject();
    }

    /**
     * The given object is used directly, so changes made through the setters show up in it too.
     */
    public JsonRestLinks(JSONObject json) {
        this.links = json;
    }

    protected void putHref(String key, String v) {
        // Each call builds a fresh {"href": v} wrapper, so setting the same relation again
        // replaces the previous link.
        JSONObject href = new JSONObject();
        href.put(Key.HREF, v); // link or pointer
        this.links.put(key, href);
    }

    protected String fromHref(String key) {
        // optJSONObject gives null both when the key is missing and when its value is not an
        // object, and both cases return null here.
        JSONObject elt = this.links.optJSONObject(key);
        if (elt == null) {
            return null;
        } else {
            return elt.optString(Key.HREF);
        }
    }

    /**
     *
     * @param relPath relative path or url
     * @return
     */
    public JsonRestLinks setSelf(String relPath) {
        putHref(Key.SELF, relPath);
        return this;
    }

    public String getSelf() {
        return fromHref(Key.SELF);
    }

    /**
     *
     * @param relPath relative path or url
     * @return
     */
    public JsonRestLinks setError(String relPath) {
        putHref(Key.ERROR, relPath);
        return this;
    }

    public String getError() {
        return fromHref(Key.ERROR);
    }

    /**
     *
     * @param relPath relative path or url
     * @return
     */
    public JsonRestLinks setLog(String relPath) {
        putHref(Key.LOG, relPath);
        return this;
    }

    public String getLog() {
        return fromHref(Key.LOG);
    }

    /**
     *
     * @param relPath relative path or url
     * @return
     */
    public JsonRestLinks setResult(String relPath) {
        putHref(Key.RESULT, relPath);
        return this;
    }

    public String getResult() {
        return fromHref(Key.RESULT);
    }

    /**
     *
     * @param relPath relative path or url
     * @return
     */
    public JsonRestLinks setState(String relPath) {
        putHref(Key.STATE, relPath);
        return this;
    }

    public String getState() {
        return fromHref(Key.STATE);
    }

    /**
     *
     * @param relPath relative path or url
     * @return
     */
    public JsonRestLinks setCancel(String relPath) {
        putHref(Key.CANCEL, relPath);
        return this;
    }

    public String getCancel() {
        return fromHref(Key.CANCEL);
    }

    /**
     * Serializes the whole links object. For example, setSelf("/s/job/1") alone gives
     * {"self":{"href":"/s/job/1"}}.
     */
    public String asJson() {
        return this.links.toString();
    }

    public DataContainer asDataContainer() {
        return new JsonDataContainer(this.links); // uses reference, so changes are in both
    }
}
