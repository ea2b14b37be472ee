/*
 * Runtime-retained method annotation whose name, description and version are read by reflection
 * when a service function becomes a definition.
 */
package de.dfki.sds.servicia.addon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OperationInfo {
  
  String name() default "";
  String description() default "";
  /**
   * ServiciaDef treats this exact default value as "no version given".
   */
  String version() default "0.1.0";
  String input() default "";
  String output() default "";
  String config() default "";
  
}
