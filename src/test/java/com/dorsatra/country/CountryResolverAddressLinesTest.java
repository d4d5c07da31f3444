/*
 * Checks how CountryResolver finds a country in free-text address lines when no country field is
 * given. The last line is tried before the main line. A name counts only as a whole word at the
 * start of a line or after a space at its end. Two-letter codes are not matched inside text, and
 * setting any area or postal field turns the guess off.
 */
package com.dorsatra.country;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Finding the country in free address lines when none is given.
 */
class CountryResolverAddressLinesTest {

    private final CountryResolver resolver = new CountryResolver(CountryResolverExample.configuration(null, null));

    private String mainLine(String line) {
        return resolver.getCountry(Map.of(CountryResolver.MAIN_ADDRESS_LINE, line));
    }

    @Test
    void lastLineIsTriedFirstAndTrailingPostalCodeIsCut() {
        // The last line gives FRA over the main line's Germany, so the trailing "75001" must be
        // cut for France to end the line. In the second call "Nowhere" matches nothing, so the
        // main line gives ITA.
        assertEquals("FRA", resolver.getCountry(Map.of(CountryResolver.MAIN_ADDRESS_LINE, "Unter den Linden Germany",
                CountryResolver.ADDRESS_LAST_LINE, "Paris France 75001")));
        assertEquals("ITA", resolver.getCountry(Map.of(CountryResolver.MAIN_ADDRESS_LINE, "Via Roma Italy",
                CountryResolver.ADDRESS_LAST_LINE, "Nowhere")));
    }

    @Test
    void nameAtStartFollowedByMoreWords() {
        assertEquals("MCO", mainLine("Monaco Monaco-Ville"));
        assertEquals("CAN", mainLine("Canada National Park Visitor Center"));
        // Here "Chad" is only inside the text, and "Chadwick" at the start is not a whole-word
        // match, so nothing is found.
        assertNull(mainLine("Chadwick Chad Road"));
    }

    @Test
    void nameAtEndAfterSpace() {
        assertEquals("NZL", mainLine("12 Queen Street Auckland New Zealand"));
        // Without a space before "New Zealand" the name is not taken as ending the line.
        assertNull(mainLine("12 Queen Street AucklandNew Zealand"));
    }

    @Test
    void twoLetterCodesNeverMatchInsideText() {
        assertNull(mainLine("Queen Street DE"));
        assertNull(mainLine("DE Queen Street"));
    }

    @Test
    void noGuessWhenAnyAreaOrPostalFieldIsSet() {
        // Each field goes into its own fresh map, so each one alone is shown to stop the guess;
        // the field name is the failure message.
        for (String field : Arrays.asList(CountryResolver.AREA_NAME_1, CountryResolver.AREA_NAME_2,
                CountryResolver.AREA_NAME_3, CountryResolver.AREA_NAME_4, CountryResolver.POSTAL_CODE)) {
            Map<String, String> address = new HashMap<>();
            address.put(CountryResolver.MAIN_ADDRESS_LINE, "Berlin Germany");
            address.put(field, "10117");
            assertNull(resolver.getCountry(address), field);
        }
    }
}
