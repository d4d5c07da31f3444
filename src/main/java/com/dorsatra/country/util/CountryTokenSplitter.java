/*
 * Finds a country name at the start or end of a free-text address line. getCountryNames first
 * strips a trailing all-digit token such as a postal code. It then tries the whole remaining text
 * as a map key, and otherwise scans the map entries for a key, primary or display name at either
 * end. A match also removes the name from the working StringBuilder, but only the CountryNames is
 * returned. The instance keeps the last input in adjustedString, so calls on one instance must not
 * overlap.
 */
package com.dorsatra.country.util;

import com.dorsatra.country.CountryNames;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CountryTokenSplitter {

    private String adjustedString;

    private Map<String, CountryNames> countryNamesMap;

    public CountryTokenSplitter(Map<String, CountryNames> countryNamesMap) {
        this.countryNamesMap = countryNamesMap;
    }

    /**
     * Acts only while sb still holds uppercaseString, ignoring case, and only for names of at
     * least three characters, so two-letter codes never match inside longer text. On a match it
     * removes the name from sb and returns true.
     */
    protected static boolean findStringAtStartOrEnd(String uppercaseString, StringBuilder sb, String stringToFind) {
        if (uppercaseString == null || sb == null || stringToFind == null) {
            return false;
        }

        if (!uppercaseString.equalsIgnoreCase(sb.toString())) {
            return false;
        }

        int lenToFind = stringToFind.length();
        if ((lenToFind < 3) || lenToFind > uppercaseString.length()) {
            return false;
        }

        // find the last occurrence of stringToFind in the requested string
        int foundIdx = uppercaseString.lastIndexOf(stringToFind);
        if (foundIdx < 0) {
            return false;
        }
        int totalLen = foundIdx + lenToFind;

        // check if this is the complete string found
        // "Germany" finds "GERMANY" at 0 and stopping at totalLen
        if ((foundIdx == 0) && ((uppercaseString.length() == totalLen) || (uppercaseString.charAt(totalLen) == ' '))) {
            sb.replace(0, lenToFind, "");
            String remaining = sb.toString();
            if (remaining.length() > 0) {
                sb.replace(0, remaining.length(), remaining.trim());
            }
            return true;
        }

        // at the end, preceded by a space
        if ((foundIdx > 0) && (totalLen == uppercaseString.length())
                && (uppercaseString.charAt(foundIdx - 1) == ' ')) {
            // Deletes the name and the space before it; e.g. "BERLIN GERMANY" with "GERMANY" gives
            // foundIdx 7 and totalLen 14, and delete(6,14) leaves "BERLIN".
            sb.delete(foundIdx - 1, totalLen);
            return true;
        }

        // at the beginning, but there is something more after that, e.g CANADA NATIONAL PARK VISITOR CENTER
        // make sure the character after the name at the start is a space
        if ((lenToFind < uppercaseString.length()) && (uppercaseString.indexOf(stringToFind) == 0)
                && (uppercaseString.charAt(lenToFind) == ' ')) {
            sb.replace(0, lenToFind, "");
            String remaining = sb.toString();
            if (remaining.length() > 0) {
                sb.replace(0, remaining.length(), remaining.trim());
            }
            return true;
        }
        return false;
    }

    public CountryNames getCountryNames(String originalString) {
        adjustedString = originalString;

        if (StringUtils.isEmpty(adjustedString)) {
            return null;
        }

        // For "PARIS FRANCE 75001", spaceIdx is 12 and characters 13 to 16 are all digits, so the
        // text becomes "PARIS FRANCE". A token that mixes letters and digits, or a string whose
        // only space is at index 0, is kept as is.
        if (Character.isDigit(adjustedString.charAt(adjustedString.length() - 1))) {

            int spaceIdx = adjustedString.lastIndexOf(' ');
            boolean lastTokenNumeric = true;
            if (spaceIdx > 0) {
                for (int i = adjustedString.length() - 2; i > spaceIdx; i--) {
                    if (!Character.isDigit(adjustedString.charAt(i))) {
                        lastTokenNumeric = false;
                        break;
                    }
                }
                if (lastTokenNumeric) {
                    adjustedString = adjustedString.substring(0, spaceIdx);
                }
            }
        }

        StringBuilder testForCountry = new StringBuilder(adjustedString);
        return findCountryNameOnEndsOfString(testForCountry);
    }

    private CountryNames findCountryNameOnEndsOfString(StringBuilder possibleCountry) {
        if (possibleCountry == null || possibleCountry.length() == 0) {
            return null;
        }

        String upperString = possibleCountry.toString().toUpperCase();
        // A whole-string match clears the builder and skips the scan.
        CountryNames names = countryNamesMap.get(upperString);
        if (names != null) {
            possibleCountry.replace(0, possibleCountry.length(), "");
            return names;
        }
        // The first entry in the map's iteration order that fits wins, so when two names could
        // match, the result depends on that order.
        for (Map.Entry<String, CountryNames> entry : countryNamesMap.entrySet()) {
            String key = entry.getKey();
            CountryNames countryNames = entry.getValue();
            if (findStringAtStartOrEnd(upperString, possibleCountry, key)) {
                return countryNames;
            }

            String primary = countryNames.getPrimary();

            if (findStringAtStartOrEnd(upperString, possibleCountry, primary)) {
                return countryNames;
            }

            // An empty display name fails the three-character check and never matches.
            String displayName = StringUtils.isEmpty(countryNames.getDisplayName()) ? "" : countryNames.getDisplayName().toUpperCase();

            if (findStringAtStartOrEnd(upperString, possibleCountry, displayName)) {
                return countryNames;

            }

        }
        return null;

    }

}
