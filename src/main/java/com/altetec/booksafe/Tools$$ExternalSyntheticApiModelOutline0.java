/*
 * Declares an empty final class with no fields or methods.
 */
package com.altetec.booksafe;

public final class Tools$$ExternalSyntheticApiModelOutline0 {
}
