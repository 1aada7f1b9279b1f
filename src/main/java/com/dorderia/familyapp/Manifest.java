/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.dorderia.familyapp;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dorderia.familyapp.permission.JPUSH_MESSAGE";
  }
}
