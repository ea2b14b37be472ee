package de.dfki.sds.servicia.app;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.ServiciaContainer;
import de.dfki.sds.servicia.impl.DefaultServiciaContainer;
import de.dfki.sds.servicia.services.FolderCopyService;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class Pipeline {

    /**
     * Checks the arguments and the existence of the configuration file, runs the execution plan it
     * describes with a local pool of the project's services, and writes the plan's final result as
     * JSON to the result path.
     */
    public static void main(String[] args) throws Exception {
        LogbackUtil.setRootLoggerLevelToInfo();
        LogbackUtil.setLoggerLevel("org.eclipse.jetty", Level.WARN);
        LogbackUtil.setLoggerLevel("org.jabsorb", Level.WARN);

        if (args.length < 2) {
            System.err.println("usage: <path to pipeline conf yml> <path to result yml>");
            // Exit status 2 means too few arguments. Exit status 1 means the configuration file
            // does not exist.
            System.exit(2);
        }

        Path path = Path.of(args[0]);
        File confFile = path.toFile();
        if (!confFile.exists()) {
            System.err.println("file does not exist: " + confFile.getAbsolutePath());
            System.exit(1);
        }

        Path resultPath = Path.of(args[1]);

        ExecutionPlanConf conf = ExecutionPlanConf.readFromJson(Files.readString(path));
        ServiciaContainer pool = new DefaultServiciaContainer()
                .addService(ServiciaEchoBot.SERVICE)
                .addService(FolderCopyService.SERVICE);
        DataContainer result = new ServiciaExecutionPlan(conf, pool).startExecution(null);
        Files.writeString(resultPath, result.asPrettyJson());
    }
}
