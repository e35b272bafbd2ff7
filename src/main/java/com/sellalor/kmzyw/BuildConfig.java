package com.sellalor.kmzyw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
