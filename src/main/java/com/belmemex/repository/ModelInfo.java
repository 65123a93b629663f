/*
 * Works as a read-only holder. The constructor sets all three strings once and does not check them
 * for null or empty values. No setters exist, so only the getters read them afterwards.
 */
package com.belmemex.repository;

/**
 * The name, version and provider of a business model.
 */
public class ModelInfo {

    private String name;
    private String version;
    private String provider;

    public ModelInfo(String name, String version, String provider) {
        this.name = name;
        this.version = version;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getProvider() {
        return provider;
    }
}
