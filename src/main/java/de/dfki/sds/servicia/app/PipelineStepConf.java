/*
 * One step of an execution plan: where its service runs and the job options sent to it. A null
 * location or "local", in any letter case, selects the local pool. Any other value is used as the
 * base URL of a remote REST service.
 */
package de.dfki.sds.servicia.app;

import de.dfki.sds.servicia.api.ServiciaOptions;

public class PipelineStepConf {
    public static final String LOCAL = "local";

    private String location;
    
    private ServiciaOptions job;


    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }

    public ServiciaOptions getJob() {
        return job;
    }
    public void setJob(ServiciaOptions job) {
        this.job = job;
    }

    @Override
    public String toString() {
        return String.format("PipelineStepConf [location=%s, job=%s]", location, job);
    }
}
