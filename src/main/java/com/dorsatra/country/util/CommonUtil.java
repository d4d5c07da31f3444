/*
 * Builds the map from country names and codes to CountryNames entries that the resolver uses.
 * Entries from Locale.getISOCountries come first, keyed by upper-case ISO3 code. Entries that
 * Jackson reads from alternateCountryNames.json are then laid over them, keyed also by ISO2,
 * numeric code and each alternate name. The JSON comes from the given directory when the file
 * exists there, and otherwise from the classpath root. Each put stores its own copy, so changing
 * the value under one key leaves the other keys unchanged.
 */
package com.dorsatra.country.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsatra.country.Countries;
import com.dorsatra.country.CountryNames;
import com.dorsatra.country.CountryResolver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CommonUtil {

    private static final String COUNTRY_NAMES = "alternateCountryNames.json";

    /**
     * A null path or a missing file falls back to the classpath resource, and the result is null
     * if that is absent too; the caller owns and closes the stream.
     */
    public static InputStream getCountryFileStream(String path) throws FileNotFoundException {
        InputStream stream = null;
        Path filePath = null;
        if (path != null) {
            filePath = Paths.get(path, COUNTRY_NAMES);
        }
        if (filePath != null && Files.exists(filePath)) {
            stream = new FileInputStream(filePath.toFile());
        } else {
            stream = CountryResolver.class.getResourceAsStream("/" + COUNTRY_NAMES);
        }
        return stream;
    }

    /**
     * A null stream yields null rather than an exception; closing the InputStreamReader also
     * closes the given stream.
     */
    public static Countries getCountries(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            ObjectMapper mapper = new ObjectMapper();
            try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);) {
                return mapper.readValue(reader, Countries.class);
            }
        }
        return null;
    }

    public static Map<String, CountryNames> getCountryNames(String path) throws IOException {
        String[] countries = Locale.getISOCountries();
        Map<String, CountryNames> countryNamesMap = new HashMap<>(countries.length);
        for (String country : countries) {
            Locale locale = new Locale("", country);

            // The display name follows the JVM default locale, and the key is the ISO3 code, e.g.
            // "DE" gives key "DEU".
            CountryNames countryNames = new CountryNames(locale.getISO3Country().toUpperCase(), locale.getDisplayName());
            countryNames.setIsoAlpha2(country);
            countryNamesMap.put(locale.getISO3Country().toUpperCase(), countryNames);
        }

        try (InputStream inputStream = getCountryFileStream(path)) {
            Countries countriesFromFile = getCountries(inputStream);
            if (countriesFromFile != null && countriesFromFile.getCountries() != null) {
                for (CountryNames country : countriesFromFile.getCountries()) {
                    CountryNames countryNames = copy(country);
                    // Alternate names are dropped from the stored entry; they are used only as
                    // extra keys below.
                    countryNames.setAltNames(null);
                    countryNames.setDisplayName(displayNameFromLocale(country.getIsoAlpha2(), country.getDisplayName()));
                    // A file entry replaces any Locale entry under the same primary, and every
                    // file entry must have a primary or this line throws.
                    countryNamesMap.put(country.getPrimary().toUpperCase(), countryNames);
                    if (StringUtils.isNotEmpty(country.getIsoAlpha2())) {
                        // ISO2 and numeric keys overwrite whatever was stored under them before,
                        // including entries from the Locale step.
                        countryNamesMap.put(country.getIsoAlpha2().toUpperCase(), copy(countryNames));
                    }
                    if (StringUtils.isNotEmpty(country.getNumeric())) {
                        countryNamesMap.put(country.getNumeric(), copy(countryNames));
                    }
                    // An entry without altNames is keyed by its codes alone.
                    for (String altName : country.getAltNames() != null ? country.getAltNames() : new HashSet<String>()) {
                        altName = altName.trim().toUpperCase();
                        CountryNames existingNames = countryNamesMap.get(altName);
                        // Alternate names never overwrite an existing key, so codes and earlier
                        // names win; when two file entries share an alternate name, the one
                        // processed first keeps it.
                        if (existingNames == null) {
                            existingNames = copy(countryNames);
                            countryNamesMap.put(altName, existingNames);
                        }
                    }
                }
            }
        }
        return countryNamesMap;
    }

    /**
     * Prefers the JVM's localized name for the ISO2 code. Locale falls back to the code itself
     * when it has no name, and in that case, or when iso2 is null and construction throws, the
     * file's display name is used.
     */
    private static String displayNameFromLocale(String iso2, String displayName) {
        String displayCountry;
        try {
            Locale locale = new Locale("", iso2);
            displayCountry = locale.getDisplayCountry();
            if (StringUtils.isNotEmpty(displayCountry) && displayCountry.equals(iso2)) {
                displayCountry = displayName;
            }
        } catch (Exception e) {
            displayCountry = displayName;
        }
        return displayCountry;
    }

    /**
     * Returns null for null; the altNames set is copied into a new HashSet so the copies never
     * share it.
     */
    private static CountryNames copy(CountryNames other) {
        if (other == null) {
            return null;
        }
        CountryNames countryNames = new CountryNames(other.getPrimary(), other.getDisplayName());
        countryNames.setIsoAlpha2(other.getIsoAlpha2());
        countryNames.setNumeric(other.getNumeric());
        countryNames.setDisplayName(other.getDisplayName());
        countryNames.setPrimary(other.getPrimary());
        if (other.getAltNames() != null) {
            countryNames.setAltNames(new HashSet<>(other.getAltNames()));
        }
        return countryNames;
    }

}
