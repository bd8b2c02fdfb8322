/*
 * Builds a Gallery in code, with this activity as both its context and its click listener, and
 * starts it on the stored layout index; a tap stores the tapped position as the new layout and
 * closes. Gallery positions and stored layout values are therefore one and the same index.
 */
package com.solrefen.android.settings.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.solrefen.android.settings.preferences2.SettingsPrefs;

/** Shows a preview of each keyboard theme; the one tapped becomes the keyboard's theme. */
public class ThemeGallery extends Activity implements AdapterView.OnItemClickListener {

  Gallery galleryView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SettingsPrefs.init(this);
    galleryView = new Gallery(this);
    galleryView.setAdapter(new ThemeGalleryAdapter(this, this));
    galleryView.setSelection(SettingsPrefs.getKeyboardLayout());
    galleryView.setOnItemClickListener(this);
    setContentView(galleryView);
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    SettingsPrefs.setKeyboardLayout(position);
    finish();
  }
}
