package com.mivotia.cyy.merchant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
