/*
 * Declares an empty Store type with no fields or methods.
 */
package com.pelleza.android.model;

public class Store {
}
