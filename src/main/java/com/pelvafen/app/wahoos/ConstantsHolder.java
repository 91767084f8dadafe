/*
 * Declares an empty, final class with no fields or methods.
 */
package com.pelvafen.app.wahoos;

public final class ConstantsHolder {
}
