/*
 * Marks fields that GsonHelper's exclusion strategy leaves out; runtime retention lets the
 * strategy see it.
 */
package com.jaltelio.QDReader.component.bookshelf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonExclude
{
}
