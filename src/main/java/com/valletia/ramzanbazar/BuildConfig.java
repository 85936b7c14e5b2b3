package com.valletia.ramzanbazar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
