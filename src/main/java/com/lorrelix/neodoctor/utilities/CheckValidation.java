/*
 * Treats null and the empty string alike as missing; whitespace-only strings count as present.
 */
package com.lorrelix.neodoctor.utilities;

public class CheckValidation {
    public static boolean isStringNotNullOrEmpty(String string) {
        return string != null && !string.isEmpty();
    }
}
