/*
 * Write side of service options: service name, version, input, output, config and custom entries.
 * The setters return the options object so calls can be chained.
 */
package de.dfki.sds.servicia.api;

import java.util.Map;

public interface MutableServiciaOptions extends ServiciaOptions {

  MutableServiciaOptions setService(String service);
  MutableServiciaOptions setVersion(String version);

  /**
   * Gives a mutable container for adding input values, while setInput replaces it as a whole.
   */
  MutableDataContainer input();
  MutableServiciaOptions setInput(DataContainer input);
  
  MutableDataContainer output();
  MutableServiciaOptions setOutput(DataContainer output);
  
  MutableDataContainer config();
  MutableServiciaOptions setConfig(DataContainer config);

  <T> MutableServiciaOptions putCustom(String key, T value);
  
  MutableServiciaOptions setCustom(Map<String,Object> customOptions);
  
}
