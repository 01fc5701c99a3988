/*
 * Nests the ServiceType enum, which names three service kinds: delivery, takeout and vcs.
 */
package com.pelleza.android.model;

public class Service {
    public static enum ServiceType {
        delivery, takeout, vcs
    }
}
