package net.pelbetro.mhegepg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
