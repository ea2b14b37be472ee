/*
 * Copies a directory tree into a target directory as a Servicia job, with an optional dry run and
 * optional shared-volume settings on each copied entry. doWork reads the source folder and dry-run
 * flag from the job input, and the target folder and share flag from the job output container. It
 * requires both folders to be absolute paths, then walks the source tree and copies each entry to
 * the same relative location under the target. A failed copy of one entry is logged and skipped,
 * while any other failure during the walk marks the job failed; in both cases the copied count is
 * logged and an empty container returned.
 */
package de.dfki.sds.servicia.services;

import de.dfki.commons.error.ErrorUtil;
import de.dfki.commons.util.SharedVolume;
import de.dfki.sds.servicia.addon.Input;
import de.dfki.sds.servicia.addon.InputDescription;
import de.dfki.sds.servicia.addon.OperationInfo;
import de.dfki.sds.servicia.addon.Output;
import de.dfki.sds.servicia.addon.OutputDescription;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.JobContext;
import de.dfki.sds.servicia.api.JobState;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaLogger;
import de.dfki.sds.servicia.pub.Pub;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class FolderCopyService {

   /**
    * Keys read from the job's output container, not its input.
    */
   public interface OutputParam {
      String share = "share";
      String targetFolder = "target-folder";
   }
   public interface InputParam {
      String sourceFolder = "source-folder";
      String dryrun = "dryrun";
   }
   
   public static final String NAME = "folder-copy";
   /**
    * The intersection cast makes the method reference Serializable as well as a ServiceFn when
    * doWork is registered as a local service under NAME.
    */
   public static final ServiciaApi SERVICE = Pub.localServicia(NAME, (ServiciaDef.ServiceFn & Serializable) FolderCopyService::doWork);
   
   @OperationInfo( description = "Service for copying folders within the filesystem", version="1.0.0")
   @InputDescription( {
      @Input(name=InputParam.sourceFolder, descr="source folder to copy"),
      @Input(name=InputParam.dryrun, descr="=\"true\": do not perform the copy. Just log the candidate files")
   })
   @OutputDescription( {
      @Output(name=OutputParam.share, descr="=\"true\": target folder is a shared volume. Try to adjust owner,group,permissions with de.dfki.commons.util.SharedVolume"),
      @Output(name=OutputParam.targetFolder, descr="target copy folder")
   })
   public static DataContainer doWork(JobContext ctxt) throws Exception {
      
      ServiciaLogger log = ctxt.getLogger();
      DataContainer input = ctxt.getOptions().getInput();
      DataContainer output = ctxt.getOptions().getOutput();
      
      final String sourceFolder = input.getString(InputParam.sourceFolder);
      final String targetFolder = output.getString(OutputParam.targetFolder);
      // Only a case-insensitive "true" enables the flag; a missing key or any other value gives
      // false, since equalsIgnoreCase(null) is false.
      final boolean isDryRun = "true".equalsIgnoreCase(input.getString(InputParam.dryrun));
      final boolean isShare = "true".equalsIgnoreCase(output.getString(OutputParam.share));
      
      // Without both folders the job answers with its manpage rather than an error.
      if(sourceFolder == null || targetFolder == null) {
         return ctxt.getManpage().asContainer();
      }
      
      Path sourcePath = Paths.get(sourceFolder);
      Path targetPath = Paths.get(targetFolder);
      
      if(!sourcePath.isAbsolute()) {
         ctxt.setErrorMsg("sourceFolder must be an absolute path");
         return DataContainer.EMPTY;
      }
      if(!targetPath.isAbsolute()) {
         ctxt.setErrorMsg("targetFolder must be an absolute path");
         return DataContainer.EMPTY;
      }
      
      // The lambda below can only capture effectively final locals, so the count lives in a
      // mutable holder.
      AtomicInteger copiedFiles = new AtomicInteger();
      
      if(isDryRun) {
         log.info("Performing a dry-run");
      }
      
      if(isShare) {
         log.info("Applying share settings to target");
      }

      
      // Files.walk visits the tree depth-first with each directory before its contents, so
      // Files.copy creates a directory entry before any child is copied into it.
      try (java.util.stream.Stream<Path> files = java.nio.file.Files.walk(sourcePath)) {
         files.forEach(source -> {
            
            // For source /data/in and entry /data/in/a/b.txt this yields "a/b.txt", so the
            // destination is /data/out/a/b.txt when the target is /data/out; the root itself
            // relativizes to "" and maps to the target folder.
            String targetName = sourcePath.relativize(source).toString();
            Path destination = Paths.get(targetFolder, targetName);
            
            log.debug("{} -> {} ", source, destination);
            
            if(isDryRun) {
               // A dry run copies nothing and only warns about destinations that already exist, so
               // the final log reports 0 files.
               if(destination.toFile().exists()) {
                  log.warn(" - Target file {} already exists", destination);
               }
            } else {
               try {
                  // Without copy options an existing destination raises
                  // FileAlreadyExistsException, an IOException, which is logged below and leaves
                  // that entry out of the count.
                  Files.copy(source, destination);
                  if(isShare) {
                     SharedVolume.get().applyShareSettings(destination);
                  }
                  copiedFiles.incrementAndGet();
               } catch (IOException e) {
                  log.error("File not copied: ", e);
               }
            }
         });
      } catch(Exception e) {
         // Unchecked exceptions from the walk or the lambda end the whole walk here; entries
         // copied before that remain in place and stay counted.
         ctxt.setErrorMsg("Error copying from '" + sourceFolder + "' to '" + targetFolder + "': " + ErrorUtil.toStringShort(e));
         ctxt.setState(JobState.FAILED);
      }
      
      log.info("{} files copied", copiedFiles.get());
      
      return DataContainer.EMPTY;
   }
   
}
