package com.dorsatra.country;

import java.util.Set;

/**
 * One country entry: its primary alpha-3 code, display name, alpha-2 and numeric codes, and the
 * other names it is known by; read from the names JSON file or seeded from the JDK locales.
 */
public class CountryNames {
    String primary;
    String displayName;
    String isoAlpha2;
    String numeric;
    /**
     * Null when the entry lists no other names; the resolver tests show such an entry is still
     * found by its codes.
     */
    Set<String> altNames;

    /**
     * Used by Jackson when reading the names file.
     */
    public CountryNames() {
    }

    /**
     * Leaves the alpha-2 code, the numeric code and the other names null.
     */
    public CountryNames(String primary, String displayName) {
        this.primary = primary;
        this.displayName = displayName;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIsoAlpha2() {
        return isoAlpha2;
    }

    public void setIsoAlpha2(String isoAlpha2) {
        this.isoAlpha2 = isoAlpha2;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public Set<String> getAltNames() {
        return altNames;
    }

    public void setAltNames(Set<String> altNames) {
        this.altNames = altNames;
    }
}
