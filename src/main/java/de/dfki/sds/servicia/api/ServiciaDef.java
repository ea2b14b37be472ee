/*
 * Turns a service function, or a static method, into a named definition holding versioned
 * functions, each with its version string and manual page. fromFn reads @OperationInfo, @Input,
 * @Output and @Config from the linked method, then applies forced name and version overrides, then
 * falls back to defaults. Manpage keeps descriptions as name-to-text maps and can render itself as
 * a data container.
 */
package de.dfki.sds.servicia.api;

import de.dfki.commons.array.Easy;
import de.dfki.commons.reflection.LambdaMethodFinder;
import de.dfki.sds.servicia.addon.Config;
import de.dfki.sds.servicia.addon.Input;
import de.dfki.sds.servicia.addon.OperationInfo;
import de.dfki.sds.servicia.addon.Output;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ServiciaDef {

  /**
   * Version given to functions that state none; makeDefault compares against it ignoring case.
   */
  public static final String NO_VERSION = "none";



  private String name;
  private List<VersionedFn> versionedFunctions;



  /**
   * Single work method, taking the job context and returning the result; the inherited method()
   * gives the reflective Method used to read annotations.
   */
  @FunctionalInterface
  public interface ServiceFn extends LambdaMethodFinder {
    DataContainer doWork(JobContext ctxt) throws Exception;
  }

  public record Manpage(
      String info,
      Map<String, String> input,
      Map<String, String> output,
      Map<String, String> config
      ) {
    
    /**
     * Sentinel for "no manual page"; isMissing compares by identity, so an equal-looking separate
     * instance does not count as missing.
     */
    public static final Manpage NONE = new Manpage("Description: n/a", Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());

    public Manpage(String info) {
      this(info, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
    }

    public Manpage(
        String info,
        Input[] input,
        Output[] output,
        Config[] config
        ) {
      this(
          info, 
          from(input, Input::name, Input::descr), 
          from(output, Output::name, Output::descr), 
          from(config, Config::name, Config::descr)
          );
    }

    /**
     * A null array gives an empty map; when two elements share a name, the later description
     * replaces the earlier one.
     */
    private static <T> Map<String, String> from(
            T[] source, 
            Function<T,String> name, 
            Function<T,String> descr
            ) {
      Map<String,String> result = new HashMap<>();
      if (source == null) return Collections.emptyMap();
      for (T elt : source) {
        result.put(name.apply(elt), descr.apply(elt));
      }
      return result;
    }


    
    /**
     * Example: ("sum", "NONE") gives "Service: sum. Any version will match.", while ("sum", "1.2")
     * gives "Service: sum. Version: 1.2".
     */
    public static Manpage makeDefault(String name, String version) {
      if (NO_VERSION.equalsIgnoreCase(version)) {
        return new Manpage("Service: " + name + ". Any version will match.");
      } else {
        return new Manpage("Service: " + name + ". Version: " + version);
      }
    }

    public static boolean isMissing(Manpage d) {
      return (d == null) || d == NONE;
    }

    /**
     * Result has the keys description, input, output and config, each of the last three a nested
     * container built from its name-to-description map.
     */
    public DataContainer asContainer() {
      MutableDataContainer dc = DataContainer.create();
      dc.put("description", info());
      DataContainer input = DataContainer.createFrom(input());
      DataContainer output = DataContainer.createFrom(output());
      DataContainer config = DataContainer.createFrom(config());
      dc.put("input", input);
      dc.put("output", output);
      dc.put("config", config);
      return dc;
    }

  }

  public record VersionedFn(
      String version, 
      ServiceFn serviceFn, 
      Manpage manpage
      ) {
  }


  public ServiciaDef(
      String name,
      List<VersionedFn> versionedFunctions) {
    super();
    this.name = name;
    this.versionedFunctions = versionedFunctions;
  }

  /**
   * Varargs form, converted to a list with Easy.nullToEmpty before delegating.
   */
  public ServiciaDef(
      String name,
      VersionedFn... versionedFunctions) {
    this(name, Easy.nullToEmpty(versionedFunctions));
  }


  public String getName() {
    return name;
  }

  public List<VersionedFn> getVersionedFunctions() {
    return versionedFunctions;
  }



  /**
   * fromFn always yields exactly one versioned function, so index 0 is that function's manual
   * page.
   */
  public static Manpage getManpageFromFn(ServiceFn fn) {
    return fromFn(fn).getVersionedFunctions().get(0).manpage();
  }

  /**
   * Passes the Method itself as the receiver; Method.invoke ignores the receiver for static
   * methods, and errors thrown inside come back as InvocationTargetException.
   */
  public static ServiciaDef fromStaticMethod(Method method) {
    return fromFn(null, null, ctxt->{
      return (DataContainer) method.invoke(method, ctxt);
    }, method);
  }

  public static ServiciaDef fromFn(ServiceFn fn) {
    return fromFn(null, null, fn);
  }

  public static ServiciaDef fromFn(
      String forcedName,
      String forcedVersion,
      ServiceFn fn) {
    // Gets the linked Method through method().getObject() so annotations can be read from it.
    Method linkedMethod = fn.method().getObject();
    return fromFn(forcedName, forcedVersion, fn, linkedMethod);
  }

  protected static ServiciaDef fromFn(
      String forcedName,
      String forcedVersion,
      ServiceFn fn, 
              Method method) {
    String name = null;
    String version = null;
    Manpage manpage = Manpage.NONE;
    String defaultVersion = NO_VERSION;
    String defaultName = fn.toString();

    if (method != null) {
      defaultName = method.getName();
      OperationInfo opInfo = method.getAnnotation(OperationInfo.class);
      // getAnnotationsByType returns an empty array, not null, when no annotation is present.
      Input[] input = method.getAnnotationsByType(Input.class);
      Output[] output = method.getAnnotationsByType(Output.class);
      Config[] config = method.getAnnotationsByType(Config.class);

      boolean makeManpage = false;
      String description = null;
      if (opInfo != null) {
        name = opInfo.name();
        version = opInfo.version();
        if ("0.1.0".equals(version)) {
          version = null; // default from @OperationInfo is 0.1.0, but we want 'none' if none was set explicitly by the user
        }
        if (Easy.isNotEmpty(opInfo.description())) {
          description = opInfo.description();
          makeManpage = true;
        }      
      }
      if (Easy.isNotEmpty(input) || Easy.isNotEmpty(output) || Easy.isNotEmpty(config)) {
        makeManpage = true;
      }

      // The description may still be null here when only Input, Output or Config annotations
      // triggered the manual page.
      if (makeManpage) {
        manpage = new Manpage(
            description, 
            input, 
            output, 
            config
            );
      }
    }

    if (forcedName != null) {
      name = forcedName;
    }
    if (forcedVersion != null) {
      version = forcedVersion;
    }

    // Also catches the annotation's default empty name.
    if (Easy.isEmpty(name)) {
      name = defaultName;
    }

    if (Easy.isEmpty(version)) {
      version = defaultVersion;
    }

    VersionedFn vf = new VersionedFn(version, fn, manpage);
    
    return new ServiciaDef(name, vf);
  }

  @Override
  public String toString() {
    return String.format("ServiciaDef [name=%s, versionedFunctions=%s]", name, versionedFunctions);
  }

}
