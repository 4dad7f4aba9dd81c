/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package org.obvolix.browser;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="org.obvolix.browser.permission.C2D_MESSAGE";
  }
}
