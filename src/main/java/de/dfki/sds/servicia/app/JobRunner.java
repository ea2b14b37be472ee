/*
 * Command-line client that starts one job on a remote REST service and prints or saves its result.
 * picocli fills the option fields, then call builds the job options in layers. The base comes from
 * the -options JSON or else from the text of the -file file. The separate -config, -input,
 * -output, -service and -version values then each replace their own part. startRemote has to run
 * before runJob, because runJob uses the client that startRemote stores in the service field.
 * runJob starts the job, sets the poll interval and blocks until the final job info, returning its
 * result.
 */
package de.dfki.sds.servicia.app;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.MutableServiciaOptions;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;
import de.dfki.sds.servicia.waiter.WaiterOptions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;
import picocli.CommandLine.Option;

public class JobRunner implements Callable<Integer> {
    private static final Logger logger = LoggerFactory.getLogger(JobRunner.class);

    public interface Args {
        public static final String URL = "-url";
        public static final String SERVICE = "-service";
        public static final String VERSION = "-version";
        public static final String OPTIONS = "-options";
        public static final String CFG = "-config";
        public static final String INPUT = "-input";
        public static final String OUTPUT = "-output";
        public static final String FILE = "-file";
        public static final String RESULT = "-result";
        public static final String POLL = "-poll";
    }

    /**
     * The only required option; picocli reports a usage error and never calls call when it is
     * missing.
     */
    @Option(names = Args.URL, description = "Servicia service base url",
            required = true)
    private String baseUrl;

    @Option(names = {"-s", Args.SERVICE}, description = "Service name",
            required = false)
    private String serviceName;
    @Option(names = Args.VERSION, description = "Service version",
            required = false)
    private String version;

    @Option(names = Args.OPTIONS, description = "Job options as json",
            required = false)
    private String optionsAsJson;
    @Option(names = Args.CFG, description = "Job options.config as json. Overrides loaded/provided options.config",
            required = false)
    private String optionsConfig;
    @Option(names = Args.INPUT, description = "Job options.input as json. Overrides loaded/provided options.input",
            required = false)
    private String optionsInput;
    @Option(names = Args.OUTPUT, description = "Job options.output as json. Overrides loaded/provided options.output",
            required = false)
    private String optionsOutput;
    @Option(names = {"-f", Args.FILE}, description = "Job options from json text file",
            required = false)
    private String optionsFilename;

    @Option(names = Args.RESULT, description = "Job result output file",
            required = false)
    private String resultFilename;

    /**
     * picocli applies the default, so this holds 1000 ms unless the flag is given.
     */
    @Option(names = Args.POLL, description = "Sleep time (ms) between status polls",
            required = false, defaultValue = "1000")
    private Long pollSleep;

    /**
     * Remote client, null until startRemote runs.
     */
    private ServiciaApi service;


    public ServiciaApi getService() {
        return service;
    }

    public String getBaseUrl() {
        return baseUrl;
    }


    public String getServiceName() {
        return serviceName;
    }

    public String getVersion() {
        return version;
    }

    public String getOptionsAsJson() {
        return optionsAsJson;
    }

    public String getOptionsConfig() {
        return optionsConfig;
    }

    public String getOptionsInput() {
        return optionsInput;
    }

    public String getOptionsOutput() {
        return optionsOutput;
    }

    public String getOptionsFilename() {
        return optionsFilename;
    }

    public String getResultFilename() {
        return resultFilename;
    }

    /**
     * Falls back to the WaiterOptions default only when the field is null, which cannot happen
     * once picocli has applied its 1000 ms default.
     */
    public long getPollSleep() {
        return pollSleep == null ? WaiterOptions.DEFAULT_POLL_SLEEP.toMillis() : pollSleep;
    }


    @Override
    public Integer call() throws Exception {
        // Base options stay empty when neither -options nor -file is given.
        ServiciaOptions options = ServiciaOptions.create();
        // -options wins over -file, so when both are given the file is never read.
        if (getOptionsAsJson() != null) {
            options = ServiciaOptions.fromJson(getOptionsAsJson());
        } else if (getOptionsFilename() != null) {
            // The file is read as UTF-8 and closed by try-with-resources. A read or parse error
            // escapes call before the try block below, so it reaches picocli's exception handling
            // and does not produce the 666 exit code.
            try (InputStream is = new FileInputStream(getOptionsFilename())) {
                options = ServiciaOptions.fromJson(IOUtils.toString(is, StandardCharsets.UTF_8));
            }
        }

        // The casts require that both ServiciaOptions.create and fromJson return a
        // MutableServiciaOptions; otherwise a ClassCastException escapes call.
        if (getOptionsConfig() != null) {
            DataContainer cfg = DataContainer.createFrom(getOptionsConfig());
            ((MutableServiciaOptions) options).setConfig(cfg);
        }
        if (getOptionsInput() != null) {
            DataContainer input = DataContainer.createFrom(getOptionsInput());
            ((MutableServiciaOptions) options).setInput(input);
        }
        if (getOptionsOutput() != null) {
            DataContainer output = DataContainer.createFrom(getOptionsOutput());
            ((MutableServiciaOptions) options).setOutput(output);
        }

        // -s or -service overrides any service name from the loaded options, and -version does the
        // same for the version.
        if (getServiceName() != null) {
            ((MutableServiciaOptions) options).setService(getServiceName());
        }
        if (getVersion() != null) {
            ((MutableServiciaOptions) options).setVersion(getVersion());
        }

        // The service name is checked only after every layer is applied, so it may come from the
        // JSON, the file or the flag.
        if (options.getService() == null) {
            throw new Exception("Service name not provided");
        }
        // The remote client is built for the service the options name.
        serviceName = options.getService();

        // From here on, any failure is logged and turned into exit code 666, which main passes to
        // System.exit.
        try {
            startRemote();
            DataContainer result = runJob(options);
            // Writes the result as pretty-printed UTF-8 JSON, replacing any existing file; without
            // -result it goes to standard output.
            if (getResultFilename() != null) {
                try (OutputStream os = new FileOutputStream(getResultFilename())) {
                    String json = result.asPrettyJson();
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                System.out.println(result.asPrettyJson());
            }
            return 0;
        } catch (Exception e) {
            logger.error("Exception running job: ", e);
            return 666;
        }
    }


    /**
     * Uses getServiceName, which call has just set from the resolved options.
     */
    public void startRemote() throws Exception {
        this.service = Pub.remoteRestServicia(getServiceName(), getBaseUrl());
    }


    /**
     * Sets the polling interval before blocking in waitForFinalJobInfo. It logs the started
     * options and the final job info, and returns only the result part of that info.
     */
    public DataContainer runJob(ServiciaOptions options) throws Exception {
        ServiciaJobWaiter job = Pub.kickstart(getService(), options);
        job.getWaiterOptions().setSleepBetweenPolls(getPollSleep());
        logger.info("Started job with options: {}", options.asPrettyJson());
        ServiciaJobInfo jobInfo = job.waitForFinalJobInfo();
        logger.info("Job finished: \n{}", jobInfo.asPrettyJson());
        return jobInfo.getResult();
    }


    /**
     * Sets up logback with DEBUG for the servicia packages and INFO for the root logger, then
     * exits with picocli's code. That code is 0 on success, 666 when the job fails, and picocli's
     * own codes for usage errors or exceptions that escape call.
     */
    public static void main(String[] args) {
        LogbackUtil.LogbackConfig logbackCfg = new LogbackUtil.LogbackConfig()
                .pattern("%-44(%d{yyyy-MM-dd}|%d{HH:mm:ss}|%-30.30logger{0}) %-30([%thread]) %msg\n")
                .logger("de.dfki.sds.servicia", Level.DEBUG)
                .rootLoggerLevel(Level.INFO)
                ;
        LogbackUtil.setupLogback(logbackCfg);

        CommandLine command = new CommandLine(new JobRunner());
        // Usage and error messages show the fully qualified class name as the command.
        command.setCommandName(JobRunner.class.getName());
        int exitCode = command.execute(args);
        System.exit(exitCode);
    }


}
