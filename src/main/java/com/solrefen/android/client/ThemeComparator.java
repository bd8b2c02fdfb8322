package com.solrefen.android.client;

import java.util.Comparator;

/**
 * Orders theme packages by package name for the installed-themes report.
 */
final class ThemeComparator implements Comparator<ClientInfo> {
    final UsageReporter reporter;

    ThemeComparator(UsageReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final int compare(ClientInfo a, ClientInfo b) {
        return a.packageName.compareTo(b.packageName);
    }
}
