package com.TalmeLia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
