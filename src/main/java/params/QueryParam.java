/*
 * RUNTIME retention keeps the annotation readable by reflection, and it may be placed only on
 * fields.
 */
package params;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a hit field that Tracker.toQueryString() sends. An empty name sends the field's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QueryParam
{
  String name() default "";
}
