/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package in.pay1.rmapp;

public class DataBindingInfo {
}
