/*
 * Declares the app's custom permission name as a constant for use in code.
 */
package com.mivitec;

public final class Manifest {
  public static final class permission {
    public static final String mivitec="getui.permission.GetuiService.com.mivitec";
  }
}
