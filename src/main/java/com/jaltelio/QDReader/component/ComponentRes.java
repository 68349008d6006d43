/*
 * Re-exports a single string id from the module's R class under a nested StringIds holder, holding
 * the same int value as R.
 */
package com.jaltelio.QDReader.component;

/**
 * String ids of the component module, the same values as R.string.
 */
public final class ComponentRes {
    public static final class StringIds {
        public static final int fenzu = R.string.fenzu;
    }
}
