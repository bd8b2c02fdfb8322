/*
 * Declares a final public class that has no fields, methods or constructors.
 */
package com.solrefen.android;

public final class EmptyHolder {
	
}
