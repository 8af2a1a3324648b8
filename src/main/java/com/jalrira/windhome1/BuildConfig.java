package com.jalrira.windhome1;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
