/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.soltelin.globocomtapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.nvt.gamesalley.gcm.permission.C2D_MESSAGE";
  }
}
