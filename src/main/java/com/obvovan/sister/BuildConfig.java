package com.obvovan.sister;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
