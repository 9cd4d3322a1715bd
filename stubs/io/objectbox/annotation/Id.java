// Stands in for ObjectBox's io.objectbox.annotation.Id: marks the long id field of an entity
// (kept at run time, so an id getter can find the field).
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
