package com.solrefen.android.ui;

/** The button sets a dialog can show. */
public enum DialogButton {
	Yes_No, Ok_Cancel, Ok, DownloadNow_Later
}
