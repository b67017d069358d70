package com.telrolio.copaamerica;

/**
 * Constants for permissions this package declares, grouped like R classes.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to use GCM Service
     */
    public static final String C2D_MESSAGE="com.telrolio.copaamerica.permission.C2D_MESSAGE";
  }
}
