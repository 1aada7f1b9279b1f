/*
 * Two predicates, one for classes and one for field attributes, that decide what gets skipped.
 */
package com.sn.google.gson;

public interface ExclusionStrategy {
    boolean shouldSkipClass(Class<?> clazz);

    boolean shouldSkipField(FieldAttributes f);
}
