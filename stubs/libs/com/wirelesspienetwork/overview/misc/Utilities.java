// Stand-in for the "overview" card-stack library (com.wirelesspienetwork.overview): a small working
// replacement written for this project from its callers; not the original library's code.
package com.wirelesspienetwork.overview.misc;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class Utilities {
    private static final Map<String, String> sShadowProperties = new HashMap<>();

    // A rendering hint for the cards' shadows; Overview reads "ambientRatio" to scale card elevation.
    // The exceptions are declared because callers handle them.
    public static void setShadowProperty(String property, String value)
            throws IllegalAccessException, InvocationTargetException {
        sShadowProperties.put(property, value);
    }

    public static String getShadowProperty(String property) {
        return sShadowProperties.get(property);
    }
}
