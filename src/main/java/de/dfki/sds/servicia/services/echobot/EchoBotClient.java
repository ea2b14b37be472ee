/*
 * Command-line client that runs one echo-bot job against a remote REST Servicia endpoint and logs
 * its final job info. main sets up Logback, reads the base URL, mode, job time and stop delay plus
 * optional input and output JSON, then creates the client, calls start, builds the options and
 * runs the job. start must come before runJob, because runJob uses the service handle that start
 * fills in. runJob blocks until the job has reached its final state.
 */
package de.dfki.sds.servicia.services.echobot;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.MutableServiciaOptions;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot.CONFIG;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoBotClient {

   private static final Logger logger = LoggerFactory.getLogger(EchoBotClient.class);
   
   public static void main(String[] args) throws Exception {
      
      // Logs from the de.dfki.sds.servicia packages at TRACE, everything else at INFO.
      LogbackUtil.LogbackConfig logbackCfg = new LogbackUtil.LogbackConfig()
            .pattern("%-44(%d{yyyy-MM-dd}|%d{HH:mm:ss}|%-30.30logger{0}) %-30([%thread]) %msg\n")
            .logger("de.dfki.sds.servicia", Level.TRACE)
            .rootLoggerLevel(Level.INFO);
      LogbackUtil.setupLogback(logbackCfg);
      
      // The first four arguments are required; with fewer, usage is printed and the process exits
      // with status 1.
      if(args.length < 4) {
         System.out.println("Usage: EchoBotClient <baseurl> <mode> <jobTime(ms)> <requestStopAfter(ms)> <(opt)options.input> <(opt)options.output>");
         System.exit(1);
      }
      
      String baseUrl = args[0];
      String mode = args[1];
      String jobTime = args[2];
      String requestStopAfter = args[3];
      
      // The two JSON arguments are optional and are passed on as null when absent.
      String inputJson = (args.length > 4) ? args[4] : null; 
      String outputJson = (args.length > 5) ? args[5] : null; 

      EchoBotClient echoBotClient = new EchoBotClient(baseUrl);
      
      // start the client
      echoBotClient.start();
      // A non-numeric time argument throws NumberFormatException here, after start has already
      // created the service handle.
      long jobTimeMillis = Long.parseLong(jobTime);
      long requestStopAfterMillis = Long.parseLong(requestStopAfter);
      ServiciaOptions options = createOptions(mode, inputJson, outputJson, jobTimeMillis, requestStopAfterMillis);
      
      echoBotClient.runJob(options);
   }
   
   private String baseUrl;
   private ServiciaApi echoBotService;

   public String getBaseUrl() {
      return baseUrl;
   }
   
   public ServiciaApi getEchoBotService() {
      return echoBotService;
   }
   
   public EchoBotClient(String baseUrl) {
      this.baseUrl = baseUrl;
   }
   
   public void start() throws Exception {
      // Creates the handle to the remote echo-bot service at baseUrl; until this runs
      // getEchoBotService returns null.
      echoBotService = Pub.remoteRestServicia(ServiciaEchoBot.NAME, baseUrl);
   }
   
   public static DataContainer createInput(String json) throws Exception {
      return DataContainer.createFrom(json);
   }
   
   public static DataContainer createOutput(String json) throws Exception {
      return DataContainer.createFrom(json);
   }
   
   /**
    * The mode string is not checked here; the echo bot maps it to its MODE enum and treats -1 for
    * either time value as no limit.
    */
   public static ServiciaOptions createOptions(String mode, String inputJson, String outputJson, long jobTimeMillis, long requestStopInMillies) throws Exception {
      MutableServiciaOptions options = ServiciaOptions.create()
            .setService(ServiciaEchoBot.NAME)
            .setVersion("1.0");

      options.config()
         .put(CONFIG.MODE.KEY, mode)
         .put(CONFIG.JOB_TIME_MS.KEY, jobTimeMillis)
         .put(CONFIG.REQUEST_STOP_AFTER_MS.KEY, requestStopInMillies);

      options.setInput(createInput(inputJson));
      options.setOutput(createOutput(outputJson));

      return options;
   }

   public void runJob(ServiciaOptions options) throws Exception {
      logger.info("Starting job with options: {}", options.asPrettyJson());
      
      // Starts the job on the remote service and returns a waiter used to block for its outcome.
      ServiciaJobWaiter job = Pub.kickstart(getEchoBotService(), options);
      
      // wait for final job info
      ServiciaJobInfo jobInfo = job.waitForFinalJobInfo();
      
      logger.info("Job finished. Result: \n{}", jobInfo.asPrettyJson());
   }
   
   
}
