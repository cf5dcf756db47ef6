// Stand-in for material-icon-lib's MaterialDrawableBuilder (net.steamcrafted.materialiconlib): called
// members only. IconValue holds just the icon names the app uses; every icon is drawn as the same
// plain placeholder (a filled circle in the icon colour), since the icon font is not available.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class MaterialDrawableBuilder {
    /** The order matches the materialIcon enum in res/values/attrs_standins.xml. */
    public enum IconValue {
        ARROW_RIGHT, ARROW_UP, CHECK, CHEVRON_DOWN, CHEVRON_LEFT, CHEVRON_RIGHT, CLOSE, LIBRARY_BOOKS,
        LOCK, MAP, SEND_SECURE, SHARE_VARIANT, TABLE_SEARCH
    }

    private final Context context;
    private IconValue icon;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        if (icon == null) {
            throw new IllegalArgumentException("No icon provided when building MaterialDrawable.");
        }
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }
}
