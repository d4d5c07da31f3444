/*
 * Resolves an address map to a country code string. It looks first in a names map built by
 * CommonUtil, keyed by upper-case codes and alternate names. When that fails it tries the
 * Lucene-backed Reader, which only the configuration constructor opens, and as a last resort it
 * returns the raw country value. The public key constants name the address fields, and
 * FindCountryInAddress and Reader read the same keys. close releases the index when one was
 * opened.
 */
package com.dorsatra.country;

import com.dorsatra.country.search.Reader;
import com.dorsatra.country.util.CommonUtil;
import com.dorsatra.country.util.FindCountryInAddress;
import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryResolver implements Closeable {

    public static final String COUNTRY = "country";
    public static final String MAIN_ADDRESS_LINE = "mainAddressLine";
    public static final String ADDRESS_LAST_LINE = "addressLastLine";
    public static final String AREA_NAME_1 = "areaName1";
    public static final String AREA_NAME_2 = "areaName2";
    public static final String AREA_NAME_3 = "areaName3";
    public static final String AREA_NAME_4 = "areaName4";
    public static final String POSTAL_CODE = "postCode1";

    private static final Logger logger = LoggerFactory.getLogger(CountryResolver.class);

    private static final String CORE_SETTINGS = "CORE_SETTINGS";
    private static final String PATH_NAME = "DICTIONARY_PATH1";

    /**
     * Stays null unless the configuration constructor opened the index; every use checks for null
     * before calling it.
     */
    Reader reader;

    /**
     * Maps upper-cased ISO3, ISO2 and numeric codes and alternate names to their entry, so several
     * keys can share one primary.
     */
    Map<String, CountryNames> countryNamesMap;

    /**
     * Builds only the names map; no index reader is created, so lookups never fall back to the
     * search index. Throws IllegalStateException when the names cannot be loaded.
     */
    public CountryResolver(Path configLocation) {

        try {
            // A null path is passed on as null, which makes CommonUtil read the bundled classpath
            // file instead of a directory.
            String configLocationString = configLocation == null ? null : configLocation.toAbsolutePath().toString();
            countryNamesMap = CommonUtil.getCountryNames(configLocationString);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The index is opened only when CORE_SETTINGS gives a DICTIONARY_PATH1 that exists on disk; an
     * index that fails to open is skipped, but names that cannot be loaded throw
     * IllegalStateException.
     */
    public CountryResolver(GeocodingConfiguration configuration) {
        Objects.requireNonNull(configuration, "configuration must not be null");
        try {
            String configLocation = (String) configuration.getConfig("config.location");

            countryNamesMap = CommonUtil.getCountryNames(configLocation);
            Properties properties = (Properties) configuration.getCountryProperties().get(CORE_SETTINGS);
            if (properties != null) {
                String pathString = properties.getProperty(PATH_NAME);
                if (StringUtils.isNotEmpty(pathString)) {
                    Path path = Paths.get(pathString);
                    if (Files.exists(path)) {
                        reader = new Reader(path);
                    }
                }
            }
        } catch (Exception e) {
            // A non-null map here means only the index step failed, so the resolver keeps working
            // without a reader and the error is only logged at debug level.
            if (countryNamesMap == null) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Lookup order: an explicit country field, trimmed and upper-cased, goes straight to the map,
     * e.g. " deu " becomes "DEU" and returns ["DEU"]. Without a country field, the free-text lines
     * are scanned instead. Either miss falls through to the index and then to the raw value.
     */
    public List<String> getCountries(Map<String, String> address, int max) {
        if (StringUtils.isNotEmpty(address.get(COUNTRY))) {
            String country = address.get(COUNTRY).trim().toUpperCase();
            CountryNames countryNames = countryNamesMap.get(country);
            if (countryNames != null) {
                return Arrays.asList(countryNames.getPrimary());
            }
        } else {
            //CHECKSTYLE:OFF
            FindCountryInAddress countryInAddress = new FindCountryInAddress();
            //CHECKSTYLE:ON
            CountryNames countryNames = countryInAddress.findCountryInAddress(address, countryNamesMap);
            if (countryNames != null) {
                return Arrays.asList(countryNames.getPrimary());
            }
        }
        // Reached when the country value is not a map key or no country was found in the lines; an
        // empty index result counts as no result.
        if (reader != null) {
            List<String> countries = reader.getCountries(address, max);
            if (countries != null && countries.size() > 0) {
                return countries;
            }
        }
        // This list always has one element, and that element is null when the address had no
        // country key.
        return Arrays.asList(address.get(COUNTRY));
    }

    public String getCountry(Map<String, String> address) {
        // getCountries never returns an empty list, so get(0) does not throw, but the value can be
        // null.
        return getCountries(address, 1).get(0);
    }

    public boolean isISO3Country(String country) {
        if (StringUtils.isNotEmpty(country)) {
            country = country.trim().toUpperCase();
            CountryNames countryNames = countryNamesMap.get(country);
            // Only a key that equals its own entry's primary passes: "DEU" does, while an ISO2
            // code or alternate name maps to an entry whose primary differs and fails.
            return countryNames != null && countryNames.getPrimary().equals(country);
        }
        return false;
    }

    public CountryNames getCountryNames(String country) {
        if (StringUtils.isNotEmpty(country)) {
            // The value is resolved to a primary first and that primary is looked up again, so an
            // unknown value that falls back to itself or to an index result can still yield null.
            return countryNamesMap.get(getCountry(Collections.singletonMap(COUNTRY, country)));
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }
}
