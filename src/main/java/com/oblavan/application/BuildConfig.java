package com.oblavan.application;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
