/*
 * Searches a Lucene index on disk for documents that match an address's country value. The
 * constructor opens the directory, the index reader and the searcher in that order and keeps them
 * open for later searches. getCountries turns the country value into a phrase on the altName field
 * and returns the stored country field of each hit, up to max. Search failures degrade to
 * returning the raw country value, and close releases the directory and the reader.
 */
package com.dorsatra.country.search;

import com.dorsatra.country.CountryResolver;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class Reader implements Closeable {

    IndexReader reader;
    IndexSearcher searcher;
    Analyzer analyzer;
    Directory directory;

    public Reader(Path path) throws IOException {
        Objects.requireNonNull(path, "index directory must not be null");
        directory = FSDirectory.open(path);
        try {
            // If the index cannot be opened, the directory just opened is closed before the
            // exception propagates, so a failed constructor holds no file handle.
            reader = DirectoryReader.open(directory);
        } catch (IOException e) {
            directory.close();
            throw e;
        }
        searcher = new IndexSearcher(reader);
        analyzer = new StandardAnalyzer();
    }

    /**
     * Each token from StandardAnalyzer becomes the next position in the phrase, so a multi-word
     * value matches altName only where its lower-cased tokens appear adjacent and in order.
     */
    private TopDocs findCountry(Map<String, String> fields, int max) throws Exception {

        PhraseQuery.Builder builder = new PhraseQuery.Builder();

        if (StringUtils.isNotEmpty(fields.get(CountryResolver.COUNTRY))) {
            try (TokenStream tokenStream = analyzer.tokenStream("altName", fields.get(CountryResolver.COUNTRY));) {
                CharTermAttribute termAttribute = tokenStream.addAttribute(CharTermAttribute.class);
                // The TokenStream contract requires reset before the first incrementToken and end
                // after the last, or the stream throws.
                tokenStream.reset();
                while (tokenStream.incrementToken()) {
                    builder.add(new Term("altName", termAttribute.toString()));
                }
                tokenStream.end();
            }
        }
        if (searcher != null) {
            return searcher.search(builder.build(), max);
        }
        return null;
    }

    /**
     * Matches documents whose country or altName field holds exactly this term; SHOULD on both
     * clauses means either one suffices.
     */
    private Query countryQuery(String country) {
        Query primary = new TermQuery(new Term("country", country));
        Query altName = new TermQuery(new Term("altName", country));

        return new BooleanQuery.Builder().add(primary, BooleanClause.Occur.SHOULD)
                .add(altName, BooleanClause.Occur.SHOULD).build();
    }

    /**
     * Hits come back in score order, and no match gives an empty list, which CountryResolver
     * treats as no result; any exception instead gives a list holding the raw country value.
     */
    public List<String> getCountries(Map<String, String> address, int max) {
        List<String> countries = new ArrayList<>();
        try {
            TopDocs docs = findCountry(address, max);
            if (docs != null) {
                for (ScoreDoc sd : docs.scoreDocs) {
                    // The country field must be a stored field in the index, otherwise d.get
                    // returns null for every hit.
                    Document d = searcher.doc(sd.doc);
                    countries.add(d.get("country"));
                }
            } else {
                countries.add(address.get(CountryResolver.COUNTRY));
            }
        } catch (Exception e) {
            countries.add(address.get(CountryResolver.COUNTRY));
        }

        return countries;
    }

    @Override
    public void close() throws IOException {
        if (directory != null) {
            directory.close();
        }
        if (reader != null) {
            reader.close();
        }
    }
}
