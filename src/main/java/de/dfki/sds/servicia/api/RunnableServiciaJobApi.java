/*
 * Job handle that can also be submitted as a Callable producing the job's result container.
 */
package de.dfki.sds.servicia.api;

import java.util.concurrent.Callable;

public interface RunnableServiciaJobApi extends ServiciaJobApi, Callable<DataContainer> {
  
}
