package jp.torbetra.benkyo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
