/*
 * Write side of a data container, adding put, JSON insertion, whole-map replacement and merging.
 */
package de.dfki.sds.servicia.api;

import java.util.Map;

public interface MutableDataContainer extends DataContainer {
  
  MutableDataContainer put(String key, Object value);
  MutableDataContainer putJson(String key, String jsonAsString);
  
  MutableDataContainer setData(Map<String,Object> keyValues);
  
  MutableDataContainer merge(DataContainer other);

}
