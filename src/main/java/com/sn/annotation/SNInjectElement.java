/*
 * Field annotation with runtime retention, so it can be read by reflection while the app runs.
 */
package com.sn.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an SNElement field that SNManager.inject fills with the view of the given id.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SNInjectElement {
    // A view id resource.
    int id();
}
