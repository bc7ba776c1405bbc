package com.bravalio.platform.android.login.oversea;

import android.util.SparseArray;

/**
 * The messages that the normal-mode login checks show when an input is rejected before any request
 * is sent, by id. English only. An unknown id gives "".
 */
public class LanguageSupport {

    private static final SparseArray<String> strings = new SparseArray<String>();

    static {
        // binding a guest to an account
        strings.put(67, "The account must start with a letter or digit and may contain only letters, digits, '-', '.', '_' and '@'.");
        strings.put(68, "The account must be 6 to 50 characters long.");
        strings.put(69, "The password may contain only letters and digits.");
        strings.put(70, "The password must be 6 to 15 characters long.");
        // registering an account
        strings.put(99, "The account may contain only letters and digits.");
        strings.put(100, "The account must be 6 to 50 characters long.");
        strings.put(102, "The password may contain only letters and digits.");
        strings.put(103, "The password must be 6 to 15 characters long.");
        // logging in with account and password
        strings.put(116, "Please enter a valid account and password.");
        // resetting a forgotten password, by email or by account
        strings.put(136, "Please enter a valid email address.");
        strings.put(137, "Please enter a valid account.");
        // binding an email, and changing the bound email
        strings.put(164, "Please enter a valid email address.");
        strings.put(185, "Please enter a valid new email address.");
    }

    public static String getString(int id) {
        return strings.get(id, "");
    }
}
