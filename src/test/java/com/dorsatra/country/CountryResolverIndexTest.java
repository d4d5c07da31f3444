/*
 * Builds a two-entry Lucene index in a temporary folder once for the class. It checks that a
 * country value outside the names map is looked up there, with results capped by the max argument.
 * A missing path, absent CORE_SETTINGS or a closed resolver each leave the raw value instead.
 */
package com.dorsatra.country;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fallback to a Lucene index of country names at CORE_SETTINGS' DICTIONARY_PATH1.
 */
class CountryResolverIndexTest {

    private static final Map<String, String> HOLLAND = Map.of(CountryResolver.COUNTRY, "Holland");

    @TempDir
    static Path index;

    /**
     * Builds the index as the README lays it out: the code, stored, in country; names in altName.
     */
    @BeforeAll
    static void buildIndex() throws Exception {
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(index), new IndexWriterConfig(new StandardAnalyzer()))) {
            // Both names contain "Holland", so a search for it hits two documents, and the exact
            // name NLD is expected first.
            for (String[] entry : new String[][] {{"NLD", "Holland"}, {"AUS", "New Holland"}}) {
                Document document = new Document();
                // StringField keeps the code as one stored, untokenized term so it can be read
                // back. TextField runs the name through StandardAnalyzer for searching and does
                // not store it.
                document.add(new StringField("country", entry[0], Field.Store.YES));
                document.add(new TextField("altName", entry[1], Field.Store.NO));
                writer.addDocument(document);
            }
        }
    }

    @Test
    void unknownNameResolvesThroughIndexUpToMax() throws Exception {
        try (CountryResolver resolver = new CountryResolver(CountryResolverExample.configuration(null, index.toString()))) {
            // With max 5 both hits return; with max 1 only NLD.
            assertEquals(Arrays.asList("NLD", "AUS"), resolver.getCountries(HOLLAND, 5));
            assertEquals(Arrays.asList("NLD"), resolver.getCountries(HOLLAND, 1));
        }
    }

    @Test
    void noIndexWithoutExistingPathOrCoreSettings() {
        // The loop tries a path that does not exist and then no path at all; the path is the
        // failure message.
        for (String path : Arrays.asList(index.resolve("missing").toString(), null)) {
            CountryResolver resolver = new CountryResolver(CountryResolverExample.configuration(null, path));
            assertEquals(Arrays.asList("Holland"), resolver.getCountries(HOLLAND, 5), path);
        }
    }

    @Test
    void closeReleasesIndex() throws Exception {
        CountryResolver resolver = new CountryResolver(CountryResolverExample.configuration(null, index.toString()));
        resolver.close();
        // After close the call still answers, but with the raw value instead of an index hit.
        assertEquals(Arrays.asList("Holland"), resolver.getCountries(HOLLAND, 5));
    }
}
