package in.pay1.rmapp;

/**
 * Holds only the constant _all, whose value is 0.
 */
public class BR {
    public static final int _all = 0;
}
