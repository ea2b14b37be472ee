/*
 * Stores service options as one JSON object with the keys service, version, input, output and
 * config, plus a separate map of custom options that asJson leaves out. getInput, getOutput and
 * getConfig build a container from the string form of their section. input(), output() and
 * config() instead pass the section object itself, created on first use by getOrCreate. The set
 * methods parse the given container's JSON and replace the whole section. Every mutator returns
 * this so calls can be chained.
 */
package de.dfki.sds.servicia.rest;

import de.dfki.commons.array.Easy;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.MutableDataContainer;
import de.dfki.sds.servicia.api.MutableServiciaOptions;

import java.util.HashMap;
import java.util.Map;

import kong.unirest.json.JSONObject;

public class JsonServiciaOptions implements MutableServiciaOptions {

    private JSONObject jsonServiceOptions;
    private Map<String, Object> customOptions;

    public JsonServiciaOptions() {
        this.jsonServiceOptions = new JSONObject();
        this.customOptions = new HashMap<>();
    }

    public JsonServiciaOptions(String jsonAsString, Map<String, Object> customOptions) {
        // A string that Easy.isEmpty rejects yields a null object, which the other constructor
        // replaces with an empty one. Any other string is parsed, and text that is not a JSON
        // object throws.
        this(Easy.isEmpty(jsonAsString) ? null : new JSONObject(jsonAsString), customOptions);
    }

    public JsonServiciaOptions(JSONObject json, Map<String, Object> customOptions) {
        if (json == null) {
            json = new JSONObject();
        }
        this.jsonServiceOptions = json;
        // The map may be null here; putCustom creates one on first use, and custom and getCustom
        // then give null.
        this.customOptions = customOptions;
    }

    /**
     * Gets or creates a jsonobject
     *
     * @param key
     * @return
     */
    protected JSONObject getOrCreate(String key) {
        // A missing key and a non-object value both give null here, so a non-object value under
        // key is overwritten with a new empty object.
        JSONObject jsonObject = jsonServiceOptions.optJSONObject(key);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            jsonServiceOptions.put(key, jsonObject);
        }
        return jsonObject;
    }

    @Override
    public String getService() {
        // Passing null as the default makes a missing service come back as null rather than an
        // empty string.
        return this.jsonServiceOptions.optString(Key.SERVICE, null);
    }

    @Override
    public MutableServiciaOptions setService(String serviceName) {
        this.jsonServiceOptions.put(Key.SERVICE, serviceName);
        return this;
    }

    @Override
    public String getVersion() {
        return this.jsonServiceOptions.optString(Key.VERSION, null);
    }

    @Override
    public MutableServiciaOptions setVersion(String v) {
        // The literal "none" removes the version key instead of storing it, so getVersion then
        // gives null.
        if ("none".equals(v)) {
            this.jsonServiceOptions.remove(Key.VERSION);
        } else {
            this.jsonServiceOptions.put(Key.VERSION, v);
        }
        return this;
    }

    @Override
    public DataContainer getInput() {
        JSONObject jsonObject = this.jsonServiceOptions.optJSONObject(Key.INPUT);
        // A missing section becomes a null string, so the container is built from null rather than
        // from "{}".
        String json = jsonObject == null ? null : jsonObject.toString();
        return new JsonDataContainer(json);
    }

    @Override
    public MutableDataContainer input() {
        // Unlike getInput, this creates the input section if needed and hands the container the
        // section object itself, not a string.
        return new JsonDataContainer(getOrCreate(Key.INPUT));
    }

    @Override
    public MutableServiciaOptions setInput(DataContainer c) {
        // The container's JSON is parsed into a new object, so c must be non-null and its JSON
        // must be an object.
        String jsonAsString = c.asJson();
        JSONObject json = new JSONObject(jsonAsString);
        this.jsonServiceOptions.put(Key.INPUT, json);
        return this;
    }

    @Override
    public DataContainer getOutput() {
        JSONObject jsonObject = this.jsonServiceOptions.optJSONObject(Key.OUTPUT);
        String json = jsonObject == null ? null : jsonObject.toString();
        return new JsonDataContainer(json);
    }

    @Override
    public MutableDataContainer output() {
        return new JsonDataContainer(getOrCreate(Key.OUTPUT));
    }

    @Override
    public MutableServiciaOptions setOutput(DataContainer c) {
        String jsonAsString = c.asJson();
        JSONObject json = new JSONObject(jsonAsString);
        this.jsonServiceOptions.put(Key.OUTPUT, json);
        return this;
    }

    @Override
    public DataContainer getConfig() {
        JSONObject jsonObject = this.jsonServiceOptions.optJSONObject(Key.CONFIG);
        String json = jsonObject == null ? null : jsonObject.toString();
        return new JsonDataContainer(json);
    }

    @Override
    public MutableDataContainer config() {
        return new JsonDataContainer(getOrCreate(Key.CONFIG));
    }

    @Override
    public MutableServiciaOptions setConfig(DataContainer c) {
        String jsonAsString = c.asJson();
        JSONObject json = new JSONObject(jsonAsString);
        this.jsonServiceOptions.put(Key.CONFIG, json);
        return this;
    }

    /**
     * Checks whether config, input and output are all empty or '{}'.
     *
     * @return
     */
    @Override
    public boolean isEmpty() {
        // Service and version are not consulted, so options that name only a service still count
        // as empty.
        return getConfig().isEmpty() && getInput().isEmpty() && getOutput().isEmpty();
    }

    @Override
    public String asJson() {
        return this.jsonServiceOptions.toString();
    }

    @Override
    public <T> T custom(String param) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return this.customOptions == null ? null : (T) this.customOptions.get(param);
    }

    @Override
    public <T> MutableServiciaOptions putCustom(String key, T value) {
        if (this.customOptions == null) {
            // Creating the map lazily covers instances built with a null map or after
            // setCustom(null).
            this.customOptions = new HashMap<>();
        }
        this.customOptions.put(key, value);
        return this;
    }

    @Override
    public MutableServiciaOptions setCustom(Map<String, Object> customOptions) {
        // The map is stored by reference, so later putCustom calls write into the caller's map.
        this.customOptions = customOptions;
        return this;
    }

    @Override
    public <T> T getCustom(String param) {
        return this.customOptions == null ? null : (T) this.customOptions.get(param);
    }

    @Override
    public Map<String, Object> getCustom() {
        return this.customOptions;
    }

    @Override
    public String toString() {
        return String.format("JsonServiciaOptions [json=%s, customOptions=%s]", jsonServiceOptions, customOptions);
    }

    /**
     * Top-level keys of the serialized options, for example
     * {"service":"s","version":"1","input":{}}.
     */
    private static interface Key {

        public static final String SERVICE = "service";
        public static final String VERSION = "version";
        public static final String INPUT = "input";
        public static final String OUTPUT = "output";
        public static final String CONFIG = "config";
    }
}
