package com.pb.geocoding.config.api;

import java.util.Map;

/**
 * Stand-in for the calling geocoder's configuration type, which its SDK provides and no registry
 * serves. It holds only the two members that CountryResolver calls; the geocoder hands in the real
 * one, so the packaged jar leaves this out.
 */
public interface GeocodingConfiguration {

    /**
     * The value of a named setting, such as "config.location", or null when it is not set.
     */
    Object getConfig(String name);

    /**
     * Country settings by group name; CORE_SETTINGS maps to a Properties.
     */
    Map<String, Object> getCountryProperties();
}
