/*
 * Single-method callback: implementers define recreateNavigationDrawer, which takes no arguments
 * and returns nothing.
 */
package com.lorrelix.neodoctor;

public interface RecreateNavigationDrawerObserver
{
    void recreateNavigationDrawer();
}
