package com.belvinor.a13716821501686392796;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
