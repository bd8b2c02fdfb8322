/*
 * Adapter that supplies one keyboard preview image per keyboard layout to a theme gallery. Items
 * and ids are simply their positions. Each view is a new ImageView with a fixed
 * density-independent size that is smaller in landscape. Its layout params are chosen to match the
 * kind of parent, and its background comes from the gallery's styled attributes.
 */
package com.solrefen.android.settings.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.StyleableIds;
import com.solrefen.android.ui.KeyboardViews;

public final class ThemeGalleryAdapter extends BaseAdapter {

  final ThemeGallery gallery;
  private Context context;
  private int backgroundResId;

  /** Constructor. */
  public ThemeGalleryAdapter(ThemeGallery gallery, Context context) {
    this.gallery = gallery;
    this.context = context;
    // The background id is read once from index 0 of the styled attribute set, with 0 when the
    // attribute is absent. The typed array is recycled immediately after the read.
    TypedArray typedAttrs = gallery.
        obtainStyledAttributes(StyleableIds.themeGalleryAttrs);
    backgroundResId = typedAttrs.getResourceId(0, 0);
    typedAttrs.recycle();
  }

  @Override
  public final int getCount() {
    // The count is fetched from KeyboardViews on every call, so a change in the number of layouts
    // shows up after the next refresh.
    return KeyboardViews.getLayoutCount(context);
  }

  @Override
  public final Object getItem(int position) {
    // The position serves as both item and id, so position 2 yields item 2 and id 2.
    return position;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // A new ImageView is built on every call; convertView is ignored.
    ImageView image = new ImageView(context);
    // Sizes are in dp: 120x100 in portrait and 100x70 in landscape, converted to pixels below.
    int width = 120;
    int height = 100;
    if (GraphicKeyboardUtils.isLandscape(context)) {
      width = 100;
      height = 70;
    }
    image.setImageDrawable(KeyboardViews.getKeyboardDrawable(context,
        position));
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    // The layout params class has to match the parent container. Gallery params are used when the
    // gallery view exists, and AbsListView params (as for a grid or list) otherwise.
    if (gallery.galleryView != null) {
      image.setLayoutParams(new Gallery.LayoutParams(
          GraphicKeyboardUtils.dpToPx(context, width),
          GraphicKeyboardUtils.dpToPx(context, height)));
    } else {
      image.setLayoutParams(new AbsListView.LayoutParams(
          GraphicKeyboardUtils.dpToPx(context, width),
          GraphicKeyboardUtils.dpToPx(context, height)));
    }
    image.setBackgroundResource(backgroundResId);
    return image;
  }
}
