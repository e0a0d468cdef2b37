package com.mirebex.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
