package uk.co.rentanix.google.twistpilot;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
