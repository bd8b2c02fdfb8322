/*
 * Two orientation constants, portrait and landscape, with no fields or methods.
 */
package com.solrefen.android.settings.preferences2;

public enum Orientation
{
  PORTRAIT, LANDSCAPE;
}
