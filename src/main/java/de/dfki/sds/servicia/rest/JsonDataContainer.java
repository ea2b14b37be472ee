package de.dfki.sds.servicia.rest;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.MutableDataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

/**
 * DataContainer over a JSON object. Typed getters convert the stored value (e.g. "5" gives 5 from
 * getInt) and give null for a missing or null member; nested containers wrap the nested object
 * itself, so writes into them show in this container.
 */
public class JsonDataContainer implements MutableDataContainer {

    private final JSONObject json;

    public JsonDataContainer() {
        this(new JSONObject());
    }

    /**
     * Null or empty text gives an empty container; invalid JSON throws.
     */
    public JsonDataContainer(String jsonAsString) {
        this(jsonAsString == null || jsonAsString.isEmpty() ? new JSONObject() : new JSONObject(jsonAsString));
    }

    /**
     * Wraps the given object itself, so writes show in it.
     */
    public JsonDataContainer(JSONObject json) {
        this.json = json;
    }

    protected boolean isSet(String key) {
        return json.has(key) && !json.isNull(key);
    }

    @Override
    public Integer getInt(String key) {
        return isSet(key) ? json.getInt(key) : null;
    }

    @Override
    public Integer getInt(Enum<?> key) {
        return getInt(key.name());
    }

    @Override
    public Boolean getBoolean(String key) {
        if (!isSet(key)) {
            return null;
        }
        Object value = json.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    @Override
    public Boolean getBoolean(Enum<?> key) {
        return getBoolean(key.name());
    }

    @Override
    public boolean isBooleanTrue(String key, boolean defaultIfNotSet) {
        Boolean value = getBoolean(key);
        return value == null ? defaultIfNotSet : value;
    }

    @Override
    public boolean isBooleanTrue(Enum<?> key, boolean defaultIfNotSet) {
        return isBooleanTrue(key.name(), defaultIfNotSet);
    }

    @Override
    public Double getDouble(String key) {
        return isSet(key) ? json.getDouble(key) : null;
    }

    @Override
    public Double getDouble(Enum<?> key) {
        return getDouble(key.name());
    }

    @Override
    public String getString(String key) {
        return isSet(key) ? json.getString(key) : null;
    }

    @Override
    public String getString(Enum<?> key) {
        return getString(key.name());
    }

    @Override
    public DataContainer getNested(String key) {
        JSONObject nested = json.optJSONObject(key);
        return nested == null ? null : new JsonDataContainer(nested);
    }

    protected <T> List<T> getList(String key, BiFunction<JSONArray, Integer, T> elt) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(elt.apply(array, i));
        }
        return result;
    }

    @Override
    public List<String> getStrListOrNull(String key) {
        return getList(key, JSONArray::getString);
    }

    @Override
    public List<Integer> getIntListOrNull(String key) {
        return getList(key, JSONArray::getInt);
    }

    @Override
    public List<Double> getDoubleListOrNull(String key) {
        return getList(key, JSONArray::getDouble);
    }

    @Override
    public List<DataContainer> getNestedListOrNull(String key) {
        return getList(key, (array, i) -> new JsonDataContainer(array.getJSONObject(i)));
    }

    @Override
    public String asJson() {
        return json.toString();
    }

    @Override
    public Map<String, Object> asMap() {
        return json.toMap();
    }

    @Override
    public boolean isEmpty() {
        return json.isEmpty();
    }

    /**
     * A DataContainer value is stored as a JSON object (a copy unless it is a JsonDataContainer,
     * whose object is linked); other values are stored as the JSON library converts them.
     */
    @Override
    public MutableDataContainer put(String key, Object value) {
        if (value instanceof JsonDataContainer) {
            value = ((JsonDataContainer) value).json;
        } else if (value instanceof DataContainer) {
            value = new JSONObject(((DataContainer) value).asJson());
        }
        json.put(key, value);
        return this;
    }

    @Override
    public MutableDataContainer putJson(String key, String jsonAsString) {
        json.put(key, new JSONObject(jsonAsString));
        return this;
    }

    /**
     * Replaces the whole content by the given entries.
     */
    @Override
    public MutableDataContainer setData(Map<String, Object> keyValues) {
        new ArrayList<>(json.keySet()).forEach(json::remove);
        keyValues.forEach(this::put);
        return this;
    }

    /**
     * Puts each top-level entry of the other container into this one; on the same key the other
     * container's value wins.
     */
    @Override
    public MutableDataContainer merge(DataContainer other) {
        JSONObject source = new JSONObject(other.asJson());
        source.keySet().forEach(key -> json.put(key, source.get(key)));
        return this;
    }

    @Override
    public String toString() {
        return asJson();
    }
}
