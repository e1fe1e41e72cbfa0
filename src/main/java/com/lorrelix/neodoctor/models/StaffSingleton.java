/*
 * Declares an empty class with no fields or methods.
 */
package com.lorrelix.neodoctor.models;

public class StaffSingleton {
}
