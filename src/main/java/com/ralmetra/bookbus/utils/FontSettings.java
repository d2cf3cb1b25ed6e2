/*
 * Declares an empty class with no fields or methods.
 */
package com.ralmetra.bookbus.utils;

public class FontSettings {
}
