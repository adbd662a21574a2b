package com.lanvelor.sdk.media;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
