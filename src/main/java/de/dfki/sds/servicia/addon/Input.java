package de.dfki.sds.servicia.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One input parameter of a service method, for its manpage; read at run time by ServiciaDef.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(InputDescription.class)
public @interface Input {

  String name();
  String descr() default "";

}
