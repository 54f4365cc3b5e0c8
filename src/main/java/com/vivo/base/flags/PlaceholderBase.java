/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.vivo.base.flags;

public class PlaceholderBase {

}
