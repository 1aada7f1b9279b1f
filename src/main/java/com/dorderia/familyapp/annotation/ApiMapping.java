/*
 * Runtime-retained annotation that carries one required string value, which can be read by
 * reflection.
 */
package com.dorderia.familyapp.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiMapping {

    String value();
}
