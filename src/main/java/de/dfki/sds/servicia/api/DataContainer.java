/*
 * Key-value data passed into and out of service jobs, with typed getters by string or enum key,
 * list getters and JSON or map views. The static factories build the JSON-backed implementation,
 * from a JSON string, a map, a supplier or alternating key-value arguments; the mutable variant
 * adds put and merge.
 */
package de.dfki.sds.servicia.api;

import de.dfki.commons.array.Easy;
import de.dfki.sds.servicia.rest.JsonDataContainer;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kong.unirest.json.JSONObject;

public interface DataContainer {

  /**
   * Built through create(), so it is a fresh JSON-backed container typed as read-only and shared
   * by all users.
   */
  DataContainer EMPTY = create();

  Integer getInt(String key);
  Integer getInt(Enum<?> key);
  Boolean getBoolean(String key);
  Boolean getBoolean(Enum<?> key);
  boolean isBooleanTrue(String key, boolean defaultIfNotSet);
  boolean isBooleanTrue(Enum<?> key, boolean defaultIfNotSet);
  Double getDouble(String key);
  Double getDouble(Enum<?> key);
  String getString(String key);
  String getString(Enum<?> key);
  DataContainer getNested(String key);
  
  /**
   * Each list getter wraps its OrNull variant in Easy.nullToEmpty, so a missing key can be handled
   * without a null check.
   */
  default List<String> getStrList(String key) {
    return Easy.nullToEmpty(getStrListOrNull(key));
  }
  List<String> getStrListOrNull(String key);
  
  default List<Integer> getIntList(String key) {
    return Easy.nullToEmpty(getIntListOrNull(key));
  }
  List<Integer> getIntListOrNull(String key);
  
  default List<Double> getDoubleList(String key) {
    return Easy.nullToEmpty(getDoubleListOrNull(key));
  }
  List<Double> getDoubleListOrNull(String key);
  
  default List<DataContainer> getNestedList(String key) {
    return Easy.nullToEmpty(getNestedListOrNull(key));
  }
  List<DataContainer> getNestedListOrNull(String key);
  
  String asJson();
  
  Map<String, Object> asMap();
  
  /**
   * Re-parses asJson() into a JSONObject and renders it with an indent factor of 0.
   */
  default String asPrettyJson() {
    return new JSONObject(asJson()).toString(0);
  }
  
  boolean isEmpty();
  

  static DataContainer createFrom(String jsonAsString) throws Exception {
    return new JsonDataContainer(jsonAsString);
  }

  /**
   * Copies every entry through put on a new mutable container, so value conversion is left to the
   * implementation's put.
   */
  static DataContainer createFrom(Map<String, ?> keyValues) {
    MutableDataContainer c = DataContainer.create();
    keyValues.forEach((k,v)->c.put(k, v));
    return c;
  }

  static MutableDataContainer createMutableFrom(String jsonAsString) throws Exception {
    return new JsonDataContainer(jsonAsString);
  }

  static MutableDataContainer create() {
    return create(JsonDataContainer::new);
  }

  /**
   * The supplier picks the concrete implementation; the other factories pass
   * JsonDataContainer::new.
   */
  static <T extends MutableDataContainer> T create(
      Supplier<T> ctor
      ) {
    return ctor.get();
  }

  static <T extends MutableDataContainer> MutableDataContainer withData(Object... args) {
    return withData(JsonDataContainer::new, args);
  }

  /**
   * Arguments alternate key and value: withData("a", 1, "b", 2) puts a=1 and b=2. An odd count
   * throws Error, and a key that is not a String fails its cast with ClassCastException.
   */
  static <T extends MutableDataContainer> MutableDataContainer withData(
      Supplier<T> ctor, 
      Object... args) {
    T dc = ctor.get();
    if (args.length % 2 != 0) {
      throw new Error("bad args for DataContainer.withData - expecting key-value pairs");
    }
    for(int i = 0; i < args.length; i+=2) {
      dc.put((String)args[i], args[i+1]);
    }
    return dc;
  }

  
}
