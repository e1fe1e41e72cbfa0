/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorrelix.neodoctor;

public class AddEditPtaientAdapter {
}
