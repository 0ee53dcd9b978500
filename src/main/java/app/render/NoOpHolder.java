/*
 * Holds one static method whose empty body makes each call do nothing.
 */
package app.render;

public final class NoOpHolder {

    public static void noOp() {
    }
}
