package com.renrirex.cnfacemash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
