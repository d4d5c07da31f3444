package com.dorsatra.country.search;

/**
 * An empty class in the search package with no fields or methods.
 */
public class Index {
}
