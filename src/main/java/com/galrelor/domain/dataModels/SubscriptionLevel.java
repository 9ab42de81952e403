package com.galrelor.domain.dataModels;

/** A studio's subscription level with the platform, by the server's key. */
public enum SubscriptionLevel {
    ESSENTIAL("Essential"),
    ACCELERATE("Accelerate"),
    ULTIMATE("Ultimate");

    private final String key;

    SubscriptionLevel(String key) {
        this.key = key;
    }

    /** The level of the key (any case), or null for an unknown key. */
    public static SubscriptionLevel fromKey(String key) {
        for (SubscriptionLevel level : values()) {
            if (level.key.equalsIgnoreCase(key)) {
                return level;
            }
        }
        return null;
    }
}
