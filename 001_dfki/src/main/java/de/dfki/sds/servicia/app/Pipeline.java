package de.dfki.sds.servicia.app;

import ch.qos.logback.classic.Level;

import de.dfki.commons.logging.LogbackUtil;

import java.io.File;
import java.nio.file.Path;

public class Pipeline {

    /**
     * Checks the arguments and the existence of the configuration file, then returns without doing
     * anything more.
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

    }
}
