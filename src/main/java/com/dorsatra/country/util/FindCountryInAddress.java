/*
 * Looks for a country in an address's free-text lines, but only when none of the area names and no
 * postal code are filled in. The last line is tried first and the main line second, both through
 * one CountryTokenSplitter over the given map. A null result means no country was found or the
 * address already had structured fields.
 */
package com.dorsatra.country.util;

import com.dorsatra.country.CountryNames;
import com.dorsatra.country.CountryResolver;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FindCountryInAddress {

    public CountryNames findCountryInAddress(Map<String, String> address, Map<String, CountryNames> countryNamesMap) {
        String mainAddress = address.get(CountryResolver.MAIN_ADDRESS_LINE);
        String lastLine = address.get(CountryResolver.ADDRESS_LAST_LINE);

        if (StringUtils.isEmpty(mainAddress) && StringUtils.isEmpty(lastLine)) {
            return null;
        }

        if (StringUtils.isEmpty(address.get(CountryResolver.AREA_NAME_1))
                && StringUtils.isEmpty(address.get(CountryResolver.AREA_NAME_2))
                && StringUtils.isEmpty(address.get(CountryResolver.AREA_NAME_3))
                && StringUtils.isEmpty(address.get(CountryResolver.AREA_NAME_4))
                && StringUtils.isEmpty(address.get(CountryResolver.POSTAL_CODE))) {

            CountryTokenSplitter cs = new CountryTokenSplitter(countryNamesMap);

            if (StringUtils.isNotEmpty(lastLine)) {
                CountryNames countryNames = cs.getCountryNames(lastLine);
                if (countryNames == null) {
                    // mainAddress may be empty here, and the splitter returns null for it.
                    countryNames = cs.getCountryNames(mainAddress);
                }
                return countryNames;
            } else {
                return cs.getCountryNames(mainAddress);
            }

        }
        return null;
    }
}
