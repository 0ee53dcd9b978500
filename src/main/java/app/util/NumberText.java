/*
 * Passes an int and the number 10 to a helper, returning its String.
 */
package app.util;

import com.moloco.sdk.internal.utils.f;

public final class NumberText {

    public static String toDecimalString(int n) {
        return f.a(n, 10);
    }
}
