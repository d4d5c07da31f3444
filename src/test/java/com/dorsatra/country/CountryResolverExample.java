/*
 * Builds a GeocodingConfiguration as a calling geocoder would and runs CountryResolver from the
 * command line. The tests reuse configuration, passing null for whichever value they do not need.
 * main splits each argument at its first '='. It sends the two setting names into the
 * configuration and every other pair into the address map, then prints the candidates and the
 * lookups on the first of them.
 */
package com.dorsatra.country;

import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runnable example that does the calling geocoder's part: builds a GeocodingConfiguration from
 * {@code config.location} and {@code DICTIONARY_PATH1} arguments, takes every other
 * {@code name=value} argument as an address field, and prints what CountryResolver answers.
 */
public class CountryResolverExample {

    /**
     * A configuration as the geocoder hands it in; either value may be null, and without a
     * dictionary path there are no CORE_SETTINGS.
     */
    public static GeocodingConfiguration configuration(String configLocation, String dictionaryPath) {
        Map<String, Object> countryProperties = new HashMap<>();
        // Without a dictionary path CORE_SETTINGS is not added at all, so the map stays empty
        // instead of holding a Properties that lacks DICTIONARY_PATH1.
        if (dictionaryPath != null) {
            Properties coreSettings = new Properties();
            coreSettings.setProperty("DICTIONARY_PATH1", dictionaryPath);
            countryProperties.put("CORE_SETTINGS", coreSettings);
        }
        return new GeocodingConfiguration() {
            @Override
            public Object getConfig(String name) {
                // Only "config.location" is answered, and every other setting name gives null.
                return "config.location".equals(name) ? configLocation : null;
            }

            @Override
            public Map<String, Object> getCountryProperties() {
                return countryProperties;
            }
        };
    }

    public static void main(String[] args) throws Exception {
        String configLocation = null;
        String dictionaryPath = null;
        Map<String, String> address = new HashMap<>();
        for (String arg : args) {
            // Only the first '=' splits, so a value may contain '=': "a=b=c" gives name "a" and
            // value "b=c".
            int equals = arg.indexOf('=');
            if (equals < 0) {
                System.err.println("Ignored, not name=value: " + arg);
                continue;
            }
            String name = arg.substring(0, equals);
            String value = arg.substring(equals + 1);
            if ("config.location".equals(name)) {
                configLocation = value;
            } else if ("DICTIONARY_PATH1".equals(name)) {
                dictionaryPath = value;
            } else {
                address.put(name, value);
            }
        }

        // try-with-resources closes the resolver on exit; the index test shows that close releases
        // the index.
        try (CountryResolver resolver = new CountryResolver(configuration(configLocation, dictionaryPath))) {
            List<String> countries = resolver.getCountries(address, 5);
            System.out.println("address:        " + address);
            System.out.println("countries:      " + countries);
            // The tests show getCountries gives a one-element list even for an empty address,
            // where that element is null, so get(0) has an element to read.
            String first = countries.get(0);
            System.out.println("isISO3Country:  " + resolver.isISO3Country(first));
            CountryNames names = resolver.getCountryNames(first);
            // getCountryNames may return null, so the names are printed only when an entry exists.
            if (names == null) {
                System.out.println("country names:  none");
            } else {
                System.out.println("country names:  primary=" + names.getPrimary() + ", displayName="
                        + names.getDisplayName() + ", isoAlpha2=" + names.getIsoAlpha2() + ", numeric="
                        + names.getNumeric());
            }
        }
    }
}
