package com.valtavo.free.unlimited.model;

/**
 * A country on the home map.
 */
public class Country {
}
