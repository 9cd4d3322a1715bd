/*
 * Click handler for one palette swatch. It marks its color string as selected on the owning
 * palette view, then reports the item's background color to that view's listener.
 */
package com.alravio.withu.modules.widget;

import android.view.View;

import palette.ColorPaletteItem;

public class ColorPaletteClickListener implements View.OnClickListener {

  public final String color;
  public final ColorPaletteView paletteView;
  public final ColorPaletteItem colorItem;

  public ColorPaletteClickListener(ColorPaletteView paletteView, String color, ColorPaletteItem colorItem) {
    this.paletteView = paletteView;
      this.color = color;
      this.colorItem = colorItem;
  }

  @Override public void onClick(View v) {
    paletteView.setSelectedColor(color);
    // The listener is optional; without one, only the selection changes.
    if (paletteView.onColorSelectedListener != null) {
      paletteView.onColorSelectedListener.onColorSelected(colorItem.getBackgroundColor());
    }
  }
}
