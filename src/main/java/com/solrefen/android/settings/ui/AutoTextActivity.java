/*
 * Edits shortcut-to-text replacements kept in the private "auto_text" preferences, one string per
 * shortcut key. The shortcuts list mirrors those keys in sorted order and is rebuilt by
 * showEntries after every change, so each list position maps to its shortcut. Taps and long
 * presses look entries up by that position, and each save or removal is also reported to
 * UsageReporter.
 */
package com.solrefen.android.settings.ui;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.UsageReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The auto-text editor: each entry replaces a typed shortcut with its text. Save adds an entry or
 * changes the one with the same shortcut, a tap loads an entry for editing, a long press removes it.
 */
public class AutoTextActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

  private SharedPreferences entries;
  /**
   * A sorted copy of the preference keys: index i is the shortcut shown on row i.
   */
  private final List<String> shortcuts = new ArrayList<String>();
  private EditText shortcutView;
  private EditText textView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.auto_text);
    entries = getSharedPreferences("auto_text", MODE_PRIVATE);
    shortcutView = (EditText) findViewById(ViewIds.autoTextShortcut);
    textView = (EditText) findViewById(ViewIds.autoTextExpansion);
    findViewById(ViewIds.autoTextSave).setOnClickListener(this);
    getListView().setOnItemLongClickListener(this);
    showEntries();
  }

  private void showEntries() {
    shortcuts.clear();
    // getAll gives no key order, so the keys are sorted to give a stable row order.
    shortcuts.addAll(entries.getAll().keySet());
    Collections.sort(shortcuts);
    List<String> lines = new ArrayList<String>();
    for (String shortcut : shortcuts) {
      // The row text reads "shortcut → text", for example "brb → be right back".
      lines.add(shortcut + " \u2192 " + entries.getString(shortcut, ""));
    }
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
  }

  public void onClick(View v) {
    // The shortcut is trimmed but the text is not, so leading spaces in the replacement are kept.
    // If either is empty, Save does nothing.
    String shortcut = shortcutView.getText().toString().trim();
    String text = textView.getText().toString();
    if (shortcut.length() > 0 && text.length() > 0) {
      // Putting an existing key replaces its text, so saving the same shortcut again edits that
      // entry.
      entries.edit().putString(shortcut, text).commit();
      UsageReporter.logAutotextChange(this, true, shortcut, text);
      shortcutView.setText("");
      textView.setText("");
      showEntries();
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    shortcutView.setText(shortcuts.get(position));
    textView.setText(entries.getString(shortcuts.get(position), ""));
  }

  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    String shortcut = shortcuts.get(position);
    // The text is read before the removal, so the report carries what is being deleted.
    UsageReporter.logAutotextChange(this, false, shortcut, entries.getString(shortcut, ""));
    entries.edit().remove(shortcut).commit();
    showEntries();
    // Returning true consumes the long press, so no tap is handled for it.
    return true;
  }
}
