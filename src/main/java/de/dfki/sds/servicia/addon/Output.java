package de.dfki.sds.servicia.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One output parameter of a service method, for its manpage; read at run time by ServiciaDef.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(OutputDescription.class)
public @interface Output {

  String name();
  String descr() default "";

}
