/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.dorrerex.prayer;

public final class Manifest {
 public static final class permission {
  public static final String C2D_MESSAGE=
                          "com.dorrerex.prayer.permission.C2D_MESSAGE";
 }
}
