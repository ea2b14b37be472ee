/*
 * Runs execution plans built from JSON against an in-process service container. The tests check
 * the result, which is keyed by step id ("index:service"). They cover the merging of global
 * options into each step, the rule that a failed step ends the plan, and what a stop request sent
 * to the plan does to the step that is running. Each check reads a step's job info back from the
 * plan's DataContainer result as a JsonJobInfo.
 */
package de.dfki.sds.servicia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaContainer;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.impl.DefaultServiciaContainer;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.rest.JsonJobInfo;
import de.dfki.sds.servicia.services.FolderCopyService;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.io.Serializable;

import kong.unirest.json.JSONObject;

import org.junit.Test;

public class LocalExecutionPlanTest {

  /**
   * A 10 ms poll sleep keeps the waits on the step jobs short.
   */
  static ServiciaExecutionPlan plan(ServiciaContainer pool, String json) {
    ServiciaExecutionPlan plan = new ServiciaExecutionPlan(ExecutionPlanConf.readFromJson(json), pool);
    plan.getWaiterOptions().setSleepBetweenPolls(10);
    return plan;
  }

  /**
   * Each step's job info is nested in the result under its step id and is rebuilt through its JSON
   * form.
   */
  static JsonJobInfo step(DataContainer result, String id) {
    return new JsonJobInfo(new JSONObject(result.getNested(id).asJson()));
  }

  @Test
  public void stepsRunInOrderWithTheGlobalOptionsMergedIn() throws Exception {
    ServiciaContainer pool = new DefaultServiciaContainer().addService(ServiciaEchoBot.SERVICE).addService(FolderCopyService.SERVICE);
    // Global config and input are merged into both steps, and the echo step also carries its own
    // job-time-ms.
    DataContainer result = plan(pool, """
        {"id":"p", "global":{"config":{"mode":"monkey_island"}, "input":{"query":"Woof"}},
         "steps":[{"job":{"service":"servicia-echo-bot", "config":{"job-time-ms":5}}},
                  {"location":"local", "job":{"service":"folder-copy"}}]}
        """).startExecution(null);

    JsonJobInfo echo = step(result, "0:servicia-echo-bot");
    assertTrue(echo.getState().isCompleted());
    assertTrue(echo.getResult().getString("answer").contains("WOOF?"));
    // The step's own config value is kept next to the merged global config.
    assertEquals(Integer.valueOf(5), echo.getOptions().getConfig().getInt("job-time-ms"));
    JsonJobInfo copy = step(result, "1:folder-copy");
    assertTrue(copy.getState().isCompleted());
    // The global input reaches the second step too, although that step sets no input of its own.
    assertEquals("Woof", copy.getOptions().getInput().getString("query"));
    assertEquals("Service for copying folders within the filesystem", copy.getResult().getString("description"));
    // Steps run one after another: the copy starts no earlier than the echo job ended.
    assertTrue(copy.getStartDate().compareTo(echo.getEndDate()) >= 0);
  }

  @Test
  public void aFailedStepEndsThePlanAndLaterStepsStayUnknown() throws Exception {
    // The intersection cast makes the lambda serializable.
    ServiciaApi failing = Pub.localServicia("failing", (ServiciaDef.ServiceFn & Serializable) ctxt -> {
      throw new IllegalStateException("step broke");
    });
    ServiciaApi echo = Pub.localServicia("echo", "none", (ServiciaDef.ServiceFn & Serializable) ServiciaEchoBot::runJob);
    DataContainer result = plan(new DefaultServiciaContainer().addService(failing).addService(echo), """
        {"steps":[{"job":{"service":"failing"}}, {"job":{"service":"echo"}}]}
        """).startExecution(null);

    JsonJobInfo failed = step(result, "0:failing");
    assertTrue(failed.getState().isFailed());
    assertTrue(failed.getErrorMsg().contains("step broke"));
    // The step after the failed one keeps the state UNKNOWN, and its service never received a job.
    assertTrue(step(result, "1:echo").getState().isUnknown());
    assertTrue(echo.getJobInfos().isEmpty());
  }

  @Test
  public void aStopRequestStopsTheRunningStep() throws Exception {
    ServiciaApi echo = Pub.localServicia("echo", "none", (ServiciaDef.ServiceFn & Serializable) ServiciaEchoBot::runJob);
    ServiciaExecutionPlan plan = plan(new DefaultServiciaContainer().addService(echo), """
        {"global":{"config":{"mode":"std", "job-time-ms":10000}},
         "steps":[{"job":{"service":"echo"}}, {"job":{"service":"echo"}}]}
        """);
    // The steps are built from the conf before the plan is started through its service form, so
    // that getJobInfoByStepId can be polled while it runs.
    plan.createStepsFromConfig();
    ServiciaJobWaiter planWaiter = Pub.kickstart(plan.getAsService(), ServiciaOptions.create());
    planWaiter.getWaiterOptions().setSleepBetweenPolls(10);
    // Busy-waits until the first step's job info exists and reports RUNNING; the global
    // job-time-ms of 10000 keeps it running long enough.
    while (plan.getJobInfoByStepId().get("0:echo") == null || !plan.getJobInfoByStepId().get("0:echo").getState().isRunning()) {
      Thread.sleep(10);
    }
    planWaiter.requestStop();
    ServiciaJobInfo planInfo = planWaiter.waitForFinalJobInfo();
    assertTrue(planInfo.getState().isStopped());
    // The plan's result shows the first step as it was when the plan stopped (still running), and
    // the second step never started.
    assertTrue(step(planInfo.getResult(), "0:echo").getState().isRunning());
    assertTrue(step(planInfo.getResult(), "1:echo").getState().isUnknown());

    // The echo service holds exactly one job, the first step, and that job is then awaited on its
    // own to see that the stop reached it.
    ServiciaJobApi stepJob = echo.getJobById(echo.getJobInfos().keySet().iterator().next());
    assertEquals(1, echo.getJobInfos().size());
    ServiciaJobWaiter stepWaiter = stepJob.getWaiter();
    stepWaiter.getWaiterOptions().setSleepBetweenPolls(10);
    ServiciaJobInfo stepInfo = stepWaiter.waitForFinalJobInfo();
    assertTrue(stepInfo.getState().isStopped());
    assertTrue(stepInfo.getFullLog().contains("Requested externally."));
  }
}
