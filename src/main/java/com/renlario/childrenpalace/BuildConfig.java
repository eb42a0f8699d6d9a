package com.renlario.childrenpalace;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
