/*
 * Runs an execution plan's steps one after another and reports each step's job info. The
 * constructor wraps executePlan as a local service. startExecution rebuilds the steps from the
 * configuration, then runs that service as a job and waits for its result. executePlan, running as
 * that job, starts each step, polls it at the waiter interval, records its job info by step id and
 * returns getFinalResult. The steps list and the job-info map are cleared at the start of every
 * startExecution.
 */
package de.dfki.sds.servicia.app;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.JobContext;
import de.dfki.sds.servicia.api.JobState;
import de.dfki.sds.servicia.api.MutableDataContainer;
import de.dfki.sds.servicia.api.MutableServiciaOptions;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaContainer;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaLogger;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.impl.DefaultServiciaContainer;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.rest.JsonJobInfo;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;
import de.dfki.sds.servicia.waiter.WaiterOptions;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiciaExecutionPlan {

    private static final Logger logger = LoggerFactory.getLogger(ServiciaExecutionPlan.class);

    /**
     * Name of the local service that runs executePlan; its version is given as "none" in the
     * constructor.
     */
    public static final String PLAN_EXECUTION_SERVICE_NAME = "plan-executor-service";


    /**
     * The id has the form index:serviceName, for example "0:echo".
     */
    private record Step(String id, ServiciaApi service, ServiciaOptions options) {}


    private ExecutionPlanConf pipelineConf;
    private ServiciaContainer localServicePool;

    private WaiterOptions waiterOptions;

    /**
     * Latest known job info per step id, written by executePlan and read by getFinalResult.
     */
    private Map<String, ServiciaJobInfo> jobInfoByStepId;
    private List<Step> steps;

    private final ServiciaApi executorAsService;

    
    public ServiciaExecutionPlan(ExecutionPlanConf pipelineConf, ServiciaContainer localServicePool) {
        this.localServicePool = localServicePool;

        this.pipelineConf = pipelineConf;
        this.steps = new ArrayList<>();
        this.jobInfoByStepId = new ConcurrentHashMap<>();

        this.waiterOptions = new WaiterOptions();
        
        // The intersection cast makes the method reference serializable, which the ServiceFn type
        // alone does not guarantee.
        executorAsService = Pub.localServicia(PLAN_EXECUTION_SERVICE_NAME, "none", (ServiciaDef.ServiceFn & Serializable) this::executePlan);
    }
    /**
     * Uses a new DefaultServiciaContainer with no services added as the local pool.
     */
    public ServiciaExecutionPlan(ExecutionPlanConf pipelineConf) {
        this(pipelineConf, new DefaultServiciaContainer());
    }

    public ExecutionPlanConf getPipelineConf() {
        return pipelineConf;
    }
    public ServiciaContainer getLocalServicePool() {
        return localServicePool;
    }
    public WaiterOptions getWaiterOptions() {
        return waiterOptions;
    }
    public Map<String, ServiciaJobInfo> getJobInfoByStepId() {
        return jobInfoByStepId;
    }
    public List<Step> getSteps() {
        return steps;
    }

    public ServiciaApi getAsService() {
        return executorAsService;
    }


    /**
     * Resolves every step before any job starts, so one unresolvable service aborts the whole plan
     * with an exception. Only the global config, input and output are merged into each step; the
     * global service and version are not used.
     */
    protected void createStepsFromConfig() throws Exception {
        ExecutionPlanConf conf = getPipelineConf();
        ServiciaOptions globalSettings = conf.getGlobal();

        int count = 0;
        for (PipelineStepConf stepConf : conf.getSteps()) {
            String location = stepConf.getLocation();
            // Each step needs a job entry; a step without one throws a NullPointerException here.
            String serviceName = stepConf.getJob().getService();

            ServiciaApi service = null;
            if (location != null && !PipelineStepConf.LOCAL.equalsIgnoreCase(location)) {
                service = Pub.remoteRestServicia(serviceName, location);
            } else {
                service = getLocalServicePool().getServiceByName(serviceName);
            }
            if (service == null) {
                throw new Exception("Could not resolve service '" + serviceName + "'");
            }

            ServiciaOptions options = stepConf.getJob();
            // Merging is skipped when the global block is missing or empty, and the step's options
            // are then used as they are.
            if (globalSettings != null && !globalSettings.isEmpty()) {
                MutableServiciaOptions mergedOptions = options.edit();
                mergedOptions.config().merge(globalSettings.getConfig());
                mergedOptions.input().merge(globalSettings.getInput());
                mergedOptions.output().merge(globalSettings.getOutput());
                options = mergedOptions;
            }

            // The index keeps ids unique when a service appears twice. For example, steps echo,
            // copy, echo get the ids "0:echo", "1:copy" and "2:echo".
            Step step = new Step(count + ":" + serviceName, service, options);
            getSteps().add(step);
            count++;
        }
    }

    /**
     * Null options keep the plan's own waiter options. Each call runs the configured steps anew.
     */
    public DataContainer startExecution(WaiterOptions options) throws Exception {
        if (options != null) {
            this.waiterOptions = options;
        }
        // Clearing first keeps repeated runs from appending a second copy of every step and from
        // reporting stale job infos.
        getSteps().clear();
        getJobInfoByStepId().clear();
        createStepsFromConfig();

        // Runs the executor service with empty options and waits for its result, which is the map
        // built by getFinalResult.
        return Pub.getJobResult(getAsService(), ServiciaOptions.create());
    }

    /**
     * Steps that never started, because an earlier step failed or a stop was requested, are
     * reported with state UNKNOWN. For example, if step "1:b" of three fails, the result holds
     * "0:a", "1:b" and "2:c" with UNKNOWN for "2:c".
     */
    public DataContainer getFinalResult() {
        JsonJobInfo defaultJobInfo = new JsonJobInfo();
        defaultJobInfo.setState(JobState.UNKNOWN);

        MutableDataContainer planExecutionResult = DataContainer.create();
        getSteps().forEach((step) -> {
            ServiciaJobInfo jobInfo = getJobInfoByStepId().get(step.id());
            if (jobInfo == null) {
                jobInfo = defaultJobInfo;
            }
            planExecutionResult.putJson(step.id(), jobInfo.asJson());
        });
        return planExecutionResult;
    }


    protected DataContainer executePlan(JobContext ctxt) throws Exception {
        ServiciaLogger log = ctxt.getLogger();
        DataContainer input = ctxt.getOptions().getInput();

        boolean isFinished = false;

        // Works on a copy, so popping leaves getSteps intact for getFinalResult.
        Deque<Step> remainingSteps = new ArrayDeque<>(getSteps());
        Step currentStep = null;
        ServiciaJobWaiter stepWaiter = null;

        // Only one step runs at a time. The next one is kickstarted only after the previous step
        // has finished without failing.
        // A stop request is handled after the sleep below, so the running step is stopped too.
        while (!isFinished) {
            // A new step starts only when none is running and no stop was requested; an empty
            // queue at that point means every step has finished.
            if (currentStep == null && !ctxt.isStopRequested()) {
                if (remainingSteps.isEmpty()) {
                    break;
                }
                currentStep = remainingSteps.pop();
                log.debug("Getting next execution step: {}", currentStep);
                stepWaiter = Pub.kickstart(currentStep.service(), currentStep.options());
            }
            try {
                // wait
                long sleepTime = getWaiterOptions().getSleepBetweenPolls();
                // The interval is read on every pass, so changes to the waiter options take effect
                // while the plan runs. An interrupt only cuts the sleep short, and the loop goes
                // on to the status check.
                Thread.sleep(sleepTime);
            } catch (InterruptedException ignore) {}

            if (!ctxt.isStopRequested()) {
                // check status
                boolean stepDone = stepWaiter.isFinished();
                if (stepDone) {
                    ServiciaJobInfo finalJobInfo = stepWaiter.getFinalJobInfo();
                    // The final info replaces any progress info stored for this step earlier.
                    getJobInfoByStepId().put(currentStep.id(), finalJobInfo);
                    currentStep = null;
                    stepWaiter = null;

                    // a failed step ends the plan
                    if (finalJobInfo.getState().isFailed()) {
                        // Ending here leaves the remaining steps without job info, so they show up
                        // as UNKNOWN.
                        isFinished = true;
                    }
                } else {
                    // While the step runs, its latest info is stored so the result shows progress;
                    // a null info keeps the earlier entry.
                    ServiciaJobInfo currentJobInfo = stepWaiter.getCurrentJobInfo();
                    if (currentJobInfo != null) {
                        getJobInfoByStepId().put(currentStep.id(), currentJobInfo);
                    }
                }
            } else {
                // stepWaiter is null when the stop arrives between steps, and then there is
                // nothing to stop.
                if (stepWaiter != null) {
                    stepWaiter.requestStop();
                }
                isFinished = true;
                // The plan job is marked as stopped, and the partial result is still returned
                // below.
                ctxt.markAsStopped();
                break;
            }
        }

        // Reached on normal completion, after a failed step and after a stop.
        return getFinalResult();
    }
}
