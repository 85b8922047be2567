/*
 * Declares only an empty nested permission class, with no permission constants.
 */
package com.welronix.bpo;

public final class Manifest {
  public static final class permission {
  }
}
