// Stand-in for the grid-inventory mod's RulesManager: loads its footprint rules once (the stand-in has only the default 1x1 rule).
package com.garnovel.inv.config;

public final class RulesManager {
    private static volatile boolean loaded;

    private RulesManager() {
    }

    public static void ensureLoaded() {
        loaded = true;
    }
}
