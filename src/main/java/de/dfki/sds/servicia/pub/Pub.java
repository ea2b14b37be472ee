package de.dfki.sds.servicia.pub;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.impl.LocalServicia;
import de.dfki.sds.servicia.rest.ServiciaRestHandle;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

/**
 * Entry points: services from functions or URLs, and jobs run on them. The function should be
 * serializable (cast to ServiceFn & Serializable), so the annotations of the method behind it can
 * be read.
 */
public class Pub {

  /**
   * Name given; version and manpage come from the function's annotations.
   */
  public static ServiciaApi localServicia(String name, ServiciaDef.ServiceFn fn) {
    return localServicia(name, null, fn);
  }

  /**
   * A null version is taken from the function's annotations.
   */
  public static ServiciaApi localServicia(String name, String version, ServiciaDef.ServiceFn fn) {
    return new LocalServicia(ServiciaDef.fromFn(name, version, fn));
  }

  /**
   * The given manpage replaces the one read from the annotations.
   */
  public static ServiciaApi localServicia(String name, String version, ServiciaDef.ServiceFn fn, ServiciaDef.Manpage manpage) {
    ServiciaDef def = ServiciaDef.fromFn(name, version, fn);
    ServiciaDef.VersionedFn vf = def.getVersionedFunctions().get(0);
    return new LocalServicia(new ServiciaDef(def.getName(), new ServiciaDef.VersionedFn(vf.version(), fn, manpage)));
  }

  public static ServiciaApi remoteRestServicia(String name, String serviceUrl) {
    return new ServiciaRestHandle(name, serviceUrl);
  }

  /**
   * Starts a job and gives the waiter that follows it.
   */
  public static ServiciaJobWaiter kickstart(ServiciaApi service, ServiciaOptions options) throws Exception {
    return service.startNewJob(options).getWaiter();
  }

  /**
   * Starts a job and blocks until it is finished.
   */
  public static DataContainer getJobResult(ServiciaApi service, ServiciaOptions options) throws Exception {
    return kickstart(service, options).waitForFinalJobInfo().getResult();
  }

}
