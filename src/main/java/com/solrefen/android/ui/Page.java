/*
 * Four ordered phase markers; UpgradeDialog logs their names with each offer.
 */
package com.solrefen.android.ui;

enum Page {A, B, C, D};
