package com.ellaria.gzl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
