/*
 * Wraps a Callable or Runnable so that, while it runs, the thread running it carries a chosen
 * name, and the previous name comes back afterwards even when the task throws. Each wrapper is a
 * function from a name to a runnable task, so one wrapper can produce tasks with different names.
 * The Runnable variant reuses the Callable renaming logic.
 */
package de.dfki.commons.thread;

import java.util.concurrent.Callable;
import java.util.function.Function;

public class Wrapped {

	public static interface ThreadRenameCallable<V> extends Function<String, Callable<V>> {

		public static final String NAME_PLACEHOLDER = "$name";

		/**
		 * If the current name holds "$name", the rest of its text is kept around the new name, so
		 * "worker-$name" with "load" gives "worker-load"; otherwise the whole name is replaced,
		 * and a null current name also yields just the new name.
		 */
		public static String replaceNamePatternOrAll(String src, String name) {
			if (src != null &&  src.contains(NAME_PLACEHOLDER)) {
				return src.replace(NAME_PLACEHOLDER, name);
			}
			else {
				return name;
			}
		}
		
		public static <T> Callable<T> wrapTask(String name, Callable<T> task) {
			// Nothing happens until the returned Callable is called, and the rename applies to
			// whichever thread calls it.
			Callable<T> wrappedTask = () -> {
				String origName = Thread.currentThread().getName();
				try {
					String newName = replaceNamePatternOrAll(origName, name);
					Thread.currentThread().setName(newName);
					return task.call();
				} finally {
					Thread.currentThread().setName(origName);
				}
			};
			return wrappedTask;
		}

		
		public static <T> ThreadRenameCallable<T> of(Callable<T> task) {
			return (name) -> wrapTask(name, task);
		}

        default Callable<V> usingName(String name) {
            return this.apply(name);
        }
		
	}
	
	public static interface ThreadRenameRunnable extends Function<String, Runnable> {

		
		public static <T> ThreadRenameRunnable of(Runnable task) {
			Callable<Void> runnableAsCallable = () -> {
				task.run();
				return null;
			};

			// run() cannot throw checked exceptions, so an exception from the task is rethrown
			// unchecked here, after the name has been restored.
			return name -> () -> {
				try {
					ThreadRenameCallable.wrapTask(name, runnableAsCallable).call();
				}
				catch (RuntimeException e) {
					throw e;
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			};
		}

        default Runnable usingName(String name) {
            return this.apply(name);
        }

	}
	
	public static <T> ThreadRenameCallable<T> threadRename(Callable<T> task) {
		return ThreadRenameCallable.of(task);
	}
	
	public static ThreadRenameRunnable threadRename(Runnable task) {
		return ThreadRenameRunnable.of(task);
	}
	
	
}
