/*
 * Runs the folder copy service in-process through Pub.kickstart, with each test working inside a
 * fresh temporary folder. The copy helper puts the source folder and dry-run flag under input and
 * the target folder under output, then waits for the job's final info. The tests cover dry run
 * against a real copy, a source path with a trailing separator, errors for relative and missing
 * paths, and the manpage returned when parameters are missing.
 */
package de.dfki.sds.servicia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.MutableServiciaOptions;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.services.FolderCopyService.InputParam;
import de.dfki.sds.servicia.services.FolderCopyService.OutputParam;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderCopyServiceTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  ServiciaJobInfo copy(String source, String target, boolean dryrun) throws Exception {
    MutableServiciaOptions options = ServiciaOptions.create().setService(FolderCopyService.NAME);
    // The dry-run flag is passed as the string "true" or "false", not as a boolean.
    options.input().put(InputParam.sourceFolder, source).put(InputParam.dryrun, String.valueOf(dryrun));
    options.output().put(OutputParam.targetFolder, target);
    ServiciaJobWaiter waiter = Pub.kickstart(FolderCopyService.SERVICE, options);
    // Polling every 10 ms keeps these short local jobs quick to observe.
    waiter.getWaiterOptions().setSleepBetweenPolls(10);
    return waiter.waitForFinalJobInfo();
  }

  /**
   * Builds the tree a.txt, sub/ and sub/b.txt, holding "A" and "B", and returns its root.
   */
  Path sourceTree() throws Exception {
    File source = tmp.newFolder("source");
    Files.writeString(source.toPath().resolve("a.txt"), "A");
    Files.createDirectory(source.toPath().resolve("sub"));
    Files.writeString(source.toPath().resolve("sub/b.txt"), "B");
    return source.toPath();
  }

  @Test
  public void copiesTheTreeToANewAbsoluteTargetUnlessDryrun() throws Exception {
    Path source = sourceTree();
    Path target = tmp.getRoot().toPath().resolve("target");

    ServiciaJobInfo dry = copy(source.toString(), target.toString(), true);
    assertTrue(dry.getState().isCompleted());
    // A dry run still completes, but creates no target and reports 0 files copied.
    assertFalse(Files.exists(target));
    assertTrue(dry.getFullLog().contains("INFO 0 files copied"));

    ServiciaJobInfo done = copy(source.toString(), target.toString(), false);
    assertTrue(done.getState().isCompleted());
    assertEquals("A", Files.readString(target.resolve("a.txt")));
    assertEquals("B", Files.readString(target.resolve("sub/b.txt")));
    // The expected count of 4 is larger than the two regular files, so entries other than regular
    // files are counted too.
    assertTrue(done.getFullLog().contains("INFO 4 files copied"));

    Path slashTarget = tmp.getRoot().toPath().resolve("target2");
    // A trailing separator on the source still copies its contents straight into target2, so b.txt
    // lands at target2/sub/b.txt.
    assertTrue(copy(source + File.separator, slashTarget.toString(), false).getState().isCompleted());
    assertEquals("B", Files.readString(slashTarget.resolve("sub/b.txt")));
  }

  @Test
  public void relativePathsAndAMissingSourceGiveTheErrorMessage() throws Exception {
    Path source = sourceTree();
    assertEquals("targetFolder must be an absolute path", copy(source.toString(), "relative/target", false).getErrorMsg());
    assertEquals("sourceFolder must be an absolute path", copy("relative/source", "/target", false).getErrorMsg());

    String missing = tmp.getRoot().toPath().resolve("missing").toString();
    // The source path is absolute but does not exist, so validation passes and the copy itself
    // fails.
    ServiciaJobInfo failed = copy(missing, tmp.getRoot().toPath().resolve("t").toString(), false);
    assertTrue(failed.getState().isFailed());
    // The error message starts with the missing source path in quotes.
    assertTrue(failed.getErrorMsg(), failed.getErrorMsg().startsWith("Error copying from '" + missing + "'"));
  }

  @Test
  public void missingParametersGiveTheManpageFromTheAnnotations() throws Exception {
    // Options without any parameters make the service answer with its manpage as the job result.
    DataContainer manpage = Pub.getJobResult(FolderCopyService.SERVICE, ServiciaOptions.create());
    assertEquals("Service for copying folders within the filesystem", manpage.getString("description"));
    assertEquals("source folder to copy", manpage.getNested("input").getString(InputParam.sourceFolder));
    assertTrue(manpage.getNested("input").getString(InputParam.dryrun).contains("do not perform the copy"));
    assertEquals("target copy folder", manpage.getNested("output").getString(OutputParam.targetFolder));
    // The config section is present but empty.
    assertTrue(manpage.getNested("config").isEmpty());
  }
}
