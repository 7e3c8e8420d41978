/*
 * Declares one public integer constant, _all, set to zero.
 */
package in.pay1.rmapp;

public class BR {
    public static final int _all = 0;
}
