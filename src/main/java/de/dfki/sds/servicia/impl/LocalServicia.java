package de.dfki.sds.servicia.impl;

import de.dfki.sds.servicia.api.RunnableServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaDef.Manpage;
import de.dfki.sds.servicia.api.ServiciaDef.VersionedFn;
import de.dfki.sds.servicia.api.ServiciaDefAware;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.api.UnknownVersionException;
import de.dfki.sds.servicia.api.VersionAware;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A service running its functions in this process. Each job runs on a daemon thread of a shared
 * pool, and all jobs are kept in the order they were created.
 */
public class LocalServicia implements ServiciaApi, ServiciaDefAware, VersionAware {

  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
    Thread thread = new Thread(runnable, "servicia-job");
    thread.setDaemon(true);
    return thread;
  });

  private final ServiciaDef serviceDef;
  private final Map<String, LocalServiciaJob> jobs = new LinkedHashMap<>();

  /**
   * A version without manpage gets the default manpage of its name and version.
   */
  public LocalServicia(ServiciaDef def) {
    List<VersionedFn> versionedFns = new ArrayList<>();
    for (VersionedFn vf : def.getVersionedFunctions()) {
      Manpage manpage = Manpage.isMissing(vf.manpage()) ? Manpage.makeDefault(def.getName(), vf.version()) : vf.manpage();
      versionedFns.add(new VersionedFn(vf.version(), vf.serviceFn(), manpage));
    }
    this.serviceDef = new ServiciaDef(def.getName(), versionedFns);
  }

  @Override
  public String getName() {
    return serviceDef.getName();
  }

  @Override
  public ServiciaDef getServiceDef() {
    return serviceDef;
  }

  @Override
  public List<String> getAvailableVersions() {
    List<String> versions = new ArrayList<>();
    serviceDef.getVersionedFunctions().forEach(vf -> versions.add(vf.version()));
    return versions;
  }

  /**
   * The function of the asked version. Options without version (or with "none") take the first
   * function, and a function of version "none" serves any version.
   */
  protected VersionedFn resolve(String version) {
    List<VersionedFn> versionedFns = serviceDef.getVersionedFunctions();
    boolean anyVersion = version == null || ServiciaDef.NO_VERSION.equalsIgnoreCase(version);
    for (VersionedFn vf : versionedFns) {
      if (version != null && version.equals(vf.version())) {
        return vf;
      }
    }
    for (VersionedFn vf : versionedFns) {
      if (anyVersion || ServiciaDef.NO_VERSION.equalsIgnoreCase(vf.version())) {
        return vf;
      }
    }
    throw new UnknownVersionException("Service '" + getName() + "' has no version '" + version + "', available: " + getAvailableVersions());
  }

  /**
   * The job is registered as PENDING and runs only when call() is invoked.
   */
  @Override
  public RunnableServiciaJobApi createNewJob(ServiciaOptions options) throws Exception {
    VersionedFn vf = resolve(options.getVersion());
    LocalServiciaJob job = new LocalServiciaJob(UUID.randomUUID().toString(), getName(), vf, options);
    synchronized (jobs) {
      jobs.put(job.getJobId(), job);
    }
    return job;
  }

  @Override
  public ServiciaJobApi startNewJob(ServiciaOptions options) throws Exception {
    RunnableServiciaJobApi job = createNewJob(options);
    EXECUTOR.submit(job);
    return job;
  }

  /**
   * The infos of the most recent jobs, at most limit of them, oldest first.
   */
  @Override
  public Map<String, ServiciaJobInfo> getJobInfos(int limit) throws Exception {
    List<LocalServiciaJob> recent;
    synchronized (jobs) {
      recent = new ArrayList<>(jobs.values());
    }
    recent = recent.subList(Math.max(0, recent.size() - limit), recent.size());
    Map<String, ServiciaJobInfo> infos = new LinkedHashMap<>();
    recent.forEach(job -> infos.put(job.getJobId(), job.getJobInfo()));
    return infos;
  }

  /**
   * Gives null for an unknown id.
   */
  @Override
  public ServiciaJobApi getJobById(String jobId) throws Exception {
    synchronized (jobs) {
      return jobs.get(jobId);
    }
  }

  @Override
  public String toString() {
    return String.format("LocalServicia [%s]", getName());
  }

}
