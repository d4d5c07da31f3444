/*
 * Holds the set of CountryNames entries that Jackson reads from the country names JSON file.
 */
package com.dorsatra.country;

import java.util.Set;

public class Countries {
    Set<CountryNames> countries;

    public Set<CountryNames> getCountries() {
        return countries;
    }

    public void setCountries(Set<CountryNames> countries) {
        this.countries = countries;
    }
}
