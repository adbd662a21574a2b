package com.welvaren.sdk.assistant;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
