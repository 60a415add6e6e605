/*
 * Stand-in for the Open Measurement partner SDK (no registry here serves it): only the members the
 * core's Open Measurement manager calls, keeping the SDK's session rules. It measures nothing;
 * it logs each session event under the tag "OMID".
 */
package com.iab.omid.library.smartadserver1.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name and version cannot be empty");
        }
        return new Partner(name, version);
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
