package com.callalix.om.telolet.om;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
