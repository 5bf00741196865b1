package me.tangle;

/** Wrapper class that exposes the Manifest nested classes and fields as 
    constants for compile-time checks. */
public final class Manifest {
  /**
   * Each value is a full permission name, kept as a compile-time String constant.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "me.tangle.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "me.tangle.map.MAPS_RECEIVE";
    public static final String UA_DATA = "me.tangle.permission.UA_DATA";
  }
}
