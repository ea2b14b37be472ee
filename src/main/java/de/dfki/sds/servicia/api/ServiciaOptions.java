/*
 * Read-only options for one service call: service name, version, input, output, config and a map
 * of custom entries. The static factories build the JSON-backed implementation, and edit() gives a
 * mutable copy.
 */
package de.dfki.sds.servicia.api;

import de.dfki.sds.servicia.rest.JsonServiciaOptions;

import java.beans.Transient;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kong.unirest.json.JSONObject;

public interface ServiciaOptions {

  /**
   * Well-known keys for the custom options map.
   */
  public interface CustomKey {
    
    public static final String CREATOR = "creator";
    
  }
  
  /**
   * Immutable empty map passed by the single-argument fromJson, so those options start without
   * custom entries.
   */
  static final Map<String,Object> NO_CUSTOM_OPTIONS = Collections.emptyMap();
  
  String getService();

  String getVersion();
  
  DataContainer getInput();
  
  DataContainer getOutput();
  
  DataContainer getConfig();
  
  String asJson();
  
  boolean isEmpty();
  
  /**
   * java.beans.Transient flags these accessors so bean introspection skips them as properties.
   */
  @Transient
  <T> T custom(String key);
  
  @Transient
  <T> T getCustom(String key);

  @Transient
  Map<String,Object> getCustom();

  default String asPrettyJson() {
    return new JSONObject(asJson()).toString(0);
  }

  /**
   * Round-trips through asJson() and passes the custom entries separately as a new HashMap, so
   * changes to the copy's custom map do not touch this object's map.
   */
  default MutableServiciaOptions edit() {
    return ServiciaOptions.fromJson(asJson(), new HashMap<>(getCustom()));
  }

  static JsonServiciaOptions fromJson(String jsonAsString) {
    // A null string is passed on as a null JSONObject instead of being parsed.
    JSONObject json = (jsonAsString == null) ? null : new JSONObject(jsonAsString);
    return new JsonServiciaOptions(json, NO_CUSTOM_OPTIONS);
  }

  static JsonServiciaOptions fromJson(String jsonAsString, Map<String,Object> customOptions) {
    JSONObject json = (jsonAsString == null) ? null : new JSONObject(jsonAsString);
    return new JsonServiciaOptions(json, customOptions);
  }

  static MutableServiciaOptions create() {
    return new JsonServiciaOptions();
  }

  
  
}
