/*
 * Demo Servicia service that picks a behaviour from the job config's mode: return its usage text,
 * run a timed dummy job that reports progress and can be stopped, or answer a fixed-text query.
 * runJob dispatches on the mode and falls back to help when none is set. help builds the manpage,
 * which is also passed in when SERVICE is registered at class initialization. runJob_std loops in
 * 100 ms steps until the job time is reached, a configured stop time passes or an external stop is
 * requested, publishing progress and an interim result each step.
 */
package de.dfki.sds.servicia.services.echobot;

import de.dfki.commons.dt.Dt;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.JobContext;
import de.dfki.sds.servicia.api.MutableDataContainer;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaLogger;
import de.dfki.sds.servicia.pub.Pub;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServiciaEchoBot {
   
   public static final String NAME = "servicia-echo-bot";
   /**
    * help() is evaluated during class initialization, so the manpage is attached at registration.
    */
   public static final ServiciaApi SERVICE = Pub.localServicia(NAME, "none", (ServiciaDef.ServiceFn & Serializable) ServiciaEchoBot::runJob, help());

   public interface CONFIG {
      interface JOB_TIME_MS {
         String KEY = "job-time-ms";
      }
      
      interface REQUEST_STOP_AFTER_MS {
         String KEY = "request-stop-after-ms";
      }
      
      /**
       * valueOf matches constant names exactly, so the config value must be "help", "std" or
       * "monkey_island", case included.
       */
      enum MODE {
         help,
         std,
         monkey_island;
         
         public static final String KEY = "mode";
      }
      
      /**
       * The constants name the two recognised queries; runJob_MonkeyIsland matches them as string
       * literals.
       */
      enum MONKEY_ISLAND {
         Woof,
         LeChuck;
         
         public static final String QUERY = "query";
         public static final String ANSWER = "answer";
      }
   }
   
   public static DataContainer runJob(JobContext ctxt) throws Exception {
      ServiciaLogger logger = ctxt.getLogger();
      
      DataContainer config = ctxt.getOptions().getConfig();
      
      String modeStr = config.getString(CONFIG.MODE.KEY);
      
      if(modeStr == null) {
         modeStr = CONFIG.MODE.help.name();
      }

      // An unknown mode such as "STD" makes valueOf throw IllegalArgumentException, failing the
      // job.
      CONFIG.MODE mode = CONFIG.MODE.valueOf(modeStr);
      
      logger.info("Mode selected from input: {}", mode);
      
      final DataContainer result;
      switch (mode) {
      case std: {
         result = runJob_std(ctxt);
      } break;
      case monkey_island: {
         result = runJob_MonkeyIsland(ctxt);
      } break;
      case help: {
         result = help().asContainer();
      } break;
      // Each constant has its own case; the default also keeps result definitely assigned for the
      // compiler.
      default: throw new IllegalArgumentException("unknown mode: " + mode);
      }
      
      return result;
   }
   
   public static ServiciaDef.Manpage help() {
      
      // The mode entry lists the allowed values, e.g. "[help, std, monkey_island]".
      Map<String, String> config = Map.of(
            CONFIG.MODE.KEY, Arrays.toString(CONFIG.MODE.values()),
            CONFIG.JOB_TIME_MS.KEY, "Set duration of job execution",
            CONFIG.REQUEST_STOP_AFTER_MS.KEY, "Request a server-side stop after this period has expired"
            );
      
      // No input or output parameters are documented; only the config keys are.
      return new ServiciaDef.Manpage("Usage for " + NAME, Collections.emptyMap(), Collections.emptyMap(), config);
   }
   
   public static DataContainer runJob_MonkeyIsland(JobContext ctxt) throws Exception {
      
      DataContainer input = ctxt.getOptions().getInput();
      
      String query = input.getString(CONFIG.MONKEY_ISLAND.QUERY);
      
      if(query == null) {
         return DataContainer.withData("hint", "Try input." + CONFIG.MONKEY_ISLAND.QUERY + " = 'Woof' or 'LeChuck'");
      }
      
      // Matching is exact and case-sensitive; any other query gets the Guybrush line.
      switch (query) {
      case "Woof":
         return DataContainer.withData(CONFIG.MONKEY_ISLAND.ANSWER,
            """
              WOOF? Aruff roof! Woof-woof arf woof... ...warroof, Mêlée
              Island™! ...a-roof wuf: ...LeChuck! Grrrrrrr!
            """);
      case "LeChuck":
         return DataContainer.withData(CONFIG.MONKEY_ISLAND.ANSWER,
            """
            Worf woof woof ruff-ruff... Wor-roof wuf? Ruff arf-arf, bow-ruff...
                           ...Governor Marley! A-OOOOOOO! A-OOOOOOO! (ruff ruff ruff) Bow-roo
                           wuf rowwf-- --Arrooof-- --LeChuck! GRRRRRRRRR! Arf, oof-oof, Monkey
                           Island™! *sniff* *sniff*
            """);
      default:         
         return DataContainer.withData(CONFIG.MONKEY_ISLAND.ANSWER, " My name's Guybrush Threepwood. I'm new in town.\n");
      }      
   }
   
   public static DataContainer runJob_std(JobContext ctxt) throws Exception {
      
      // This container is returned empty; interim state is published through setCurrentResult
      // instead.
      MutableDataContainer result = DataContainer.create();
      ServiciaLogger logger = ctxt.getLogger();

      DataContainer config = ctxt.getOptions().getConfig();
      DataContainer input = ctxt.getOptions().getInput();

      // A missing job time leaves jobTime null, so the loop never runs and the job finishes at
      // once.
      Integer jobTime = config.getInt(CONFIG.JOB_TIME_MS.KEY);
      Integer stopTime = config.getInt(CONFIG.REQUEST_STOP_AFTER_MS.KEY);
      
      // -1 means no limit: the job runs until it is stopped
      if(jobTime != null && jobTime == -1) {
         // Integer.MAX_VALUE ms is about 24.8 days, so in practice only a stop ends the loop.
         jobTime = Integer.MAX_VALUE;
      }
      
      if(stopTime != null && stopTime == -1) {
         // A null stop time disables the config-driven stop check inside the loop.
         stopTime = null;
      }
      
      logger.info("Started job {}", ctxt.getJobId());
      logger.info("Job mode: {}", config.getString(CONFIG.MODE.KEY));

      
      Dt dt = Dt.start();

      
      // The list is only logged and does not affect the run.
      List<DataContainer> list = input.getNestedList("custom-list");
      logger.info("'custom-list' = {}", list);
      
      
      // With jobTime 1000 and stopTime 500, the first iteration whose dt.millis() exceeds 500
      // marks the job stopped and breaks before jobTime is reached.
      while (jobTime != null && dt.millis() < jobTime) {

         ctxt.setProgress(dt.millis(), jobTime);
         
         // The configured stop is checked before the external stop request; both mark the job
         // stopped and leave the loop.
         if(stopTime != null && dt.millis() > stopTime) {
            logger.info("Stopping processing. Requested in config.");
            ctxt.markAsStopped();
            break;
         }
         
         logger.debug("Processing ... elapsed {} ms", dt.millis());
         if(ctxt.isStopRequested()) {
            logger.info("Stopping processing. Requested externally.");
            ctxt.markAsStopped();
            break;
         }
         
         // Both stop checks run once per iteration, so a stop is noticed within about one 100 ms
         // sleep.
         Thread.sleep(100);
         ctxt.setCurrentResult(DataContainer.withData("running", dt.formattedMillis()));
      }
      
      // Runs for a normal finish and after either stop alike.
      logger.logJobFinished();
      
      return result;
   }
}
