/*
 * Checks a CountryResolver built with no config folder and no dictionary. A country field should
 * match by alpha-3, alpha-2, numeric code or name, in any case and with outer spaces. An
 * alternateCountryNames.json in the config folder is used in place of the default names, and a
 * broken one fails construction. The isISO3Country and getCountryNames lookups are covered too.
 */
package com.dorsatra.country;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The names map and the lookups on a given country, through CountryResolver as the geocoder
 * creates it.
 */
class CountryResolverTest {

    private final CountryResolver resolver = new CountryResolver(CountryResolverExample.configuration(null, null));

    private static String country(CountryResolver resolver, String value) {
        return resolver.getCountry(Collections.singletonMap(CountryResolver.COUNTRY, value));
    }

    @Test
    void givenCountryInAnyFormResolvesToPrimaryCode() {
        // Every form, including mixed case with outer spaces, gives DEU; the value is the failure
        // message.
        for (String value : Arrays.asList("deu", "DE", "276", " gErMaNy ")) {
            assertEquals("DEU", country(resolver, value), value);
        }
    }

    @Test
    void namesFileInConfigFolderWinsAndEntryWithoutAltNamesIsKeyedByItsCodes(@TempDir Path folder)
            throws Exception {
        // The file holds two entries: XKX with no altNames, and DEU whose only other name is
        // Teutonia.
        Files.writeString(folder.resolve("alternateCountryNames.json"), "{\"countries\":["
                + "{\"primary\":\"XKX\",\"isoAlpha2\":\"XK\",\"displayName\":\"Kosovo\"},"
                + "{\"primary\":\"DEU\",\"isoAlpha2\":\"DE\",\"altNames\":[\"Teutonia\"]}]}");
        CountryResolver own = new CountryResolver(CountryResolverExample.configuration(folder.toString(), null));

        // XKX lists no altNames, yet "xk" resolves, so an entry is found through its codes alone.
        assertEquals("XKX", country(own, "xk"));
        assertEquals("DEU", country(own, "Teutonia"));
        // "Germany" comes back unchanged: this file's DEU entry has no display name, and the
        // default names are not used alongside the file.
        assertEquals("Germany", country(own, "Germany"));
    }

    @Test
    void namesFileThatCannotBeReadFailsConstruction(@TempDir Path folder) throws Exception {
        // The JSON is cut off after the opening bracket, so it cannot be parsed.
        Files.writeString(folder.resolve("alternateCountryNames.json"), "{\"countries\":[");

        // Both the folder constructor and the configuration constructor are expected to throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new CountryResolver(folder));
        assertThrows(IllegalStateException.class,
                () -> new CountryResolver(CountryResolverExample.configuration(folder.toString(), null)));
    }

    @Test
    void nothingMatchedGivesRawValueAndGivenCountryStopsLineSearch() {
        // A given country that matches nothing comes back raw, and the main line naming Germany is
        // not searched.
        assertEquals(Arrays.asList("Atlantis"), resolver.getCountries(Map.of(CountryResolver.COUNTRY, "Atlantis",
                CountryResolver.MAIN_ADDRESS_LINE, "Berlin Germany"), 5));
        // An empty address gives a list holding one null, not an empty list.
        assertEquals(Collections.singletonList(null), resolver.getCountries(Collections.emptyMap(), 5));
    }

    @Test
    void isISO3CountryOnlyForPrimaryCodes() {
        assertTrue(resolver.isISO3Country(" fra "));
        // Only primary codes count: alpha-2, a name and the empty string are false. The " fra "
        // case shows trimming and case are ignored.
        assertFalse(resolver.isISO3Country("FR"));
        assertFalse(resolver.isISO3Country("France"));
        assertFalse(resolver.isISO3Country(""));
    }

    @Test
    void getCountryNamesGivesFullEntryForAlias() {
        // A lowercase name returns the whole DEU entry, codes included.
        CountryNames names = resolver.getCountryNames("germany");

        assertEquals("DEU", names.getPrimary());
        assertEquals("Germany", names.getDisplayName());
        assertEquals("DE", names.getIsoAlpha2());
        assertEquals("276", names.getNumeric());
    }
}
