/*
 * Kept at run time and allowed only on fields, so reflection can read value from a field while
 * copying.
 */
package app.log.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The source path (dotted) that ProtoUtils copies into the annotated field, instead of the
 * field's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAlias {
    String value();
}
