package de.dfki.sds.servicia.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A config parameter of a service method, for its manpage; read at run time by ServiciaDef.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Config {

  String name();
  String descr() default "";

}
