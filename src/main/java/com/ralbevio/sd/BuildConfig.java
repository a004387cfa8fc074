package com.ralbevio.sd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
