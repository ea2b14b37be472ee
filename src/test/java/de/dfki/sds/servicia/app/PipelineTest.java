/*
 * Runs the Pipeline command line on a conf file written to a temporary folder and reads back the
 * JSON result file it writes. The conf has two steps: a local folder copy and an echo bot job. One
 * run copies a real folder and completes both steps. A second run points the copy at a folder that
 * does not exist and checks that the plan stops after the failed step.
 */
package de.dfki.sds.servicia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kong.unirest.json.JSONObject;

public class PipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The source and target paths are placed into the JSON conf text as they are.
     */
    private JSONObject runPipeline(String copySource, Path target) throws Exception {
        String conf = "{\"steps\":["
                + "{\"location\":\"local\",\"job\":{\"service\":\"folder-copy\","
                + "\"input\":{\"source-folder\":\"" + copySource + "\"},\"output\":{\"target-folder\":\"" + target + "\"}}},"
                + "{\"job\":{\"service\":\"servicia-echo-bot\",\"config\":{\"mode\":\"monkey_island\"},\"input\":{\"query\":\"Woof\"}}}]}";
        Path confFile = tmp.newFile().toPath();
        // Both runs write to the same result.json, so the second run's result replaces the first.
        Path resultFile = tmp.getRoot().toPath().resolve("result.json");
        Files.writeString(confFile, conf);
        Pipeline.main(new String[] {confFile.toString(), resultFile.toString()});
        return new JSONObject(Files.readString(resultFile));
    }

    @Test
    public void runsTheStepsOfTheConfAndWritesTheResult() throws Exception {
        Path source = tmp.newFolder("source").toPath();
        Files.writeString(source.resolve("a.txt"), "hello");
        // The target folder does not exist yet; the copy step creates it, as the later read of
        // a.txt shows.
        Path target = tmp.getRoot().toPath().resolve("target");

        JSONObject result = runPipeline(source.toString(), target);
        assertEquals("COMPLETED", result.getJSONObject("0:folder-copy").getString("state"));
        assertEquals("hello", Files.readString(target.resolve("a.txt")));
        JSONObject echo = result.getJSONObject("1:servicia-echo-bot");
        assertEquals("COMPLETED", echo.getString("state"));
        assertTrue(echo.getJSONObject("result").getString("answer").contains("WOOF"));

        // a failed first step ends the plan: the second never starts
        result = runPipeline(source.resolve("missing").toString(), target.resolveSibling("target2"));
        assertEquals("FAILED", result.getJSONObject("0:folder-copy").getString("state"));
        assertEquals("UNKNOWN", result.getJSONObject("1:servicia-echo-bot").getString("state"));
    }
}
