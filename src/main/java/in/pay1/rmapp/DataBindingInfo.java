package in.pay1.rmapp;

/**
 * Has no fields or methods, so it carries no state.
 */
public class DataBindingInfo {
}
