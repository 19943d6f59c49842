package com.app.ggma;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
