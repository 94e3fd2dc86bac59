package com.eltavo.to.draw.lessons;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
