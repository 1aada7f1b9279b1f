/*
 * Turns a reflected Field into the String name chosen for it.
 */
package com.sn.google.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    String translateName(Field f);
}
