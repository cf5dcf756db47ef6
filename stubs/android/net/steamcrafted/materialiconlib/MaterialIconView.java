// Stand-in for material-icon-lib's MaterialIconView (net.steamcrafted.materialiconlib): called members
// only. An ImageView showing MaterialDrawableBuilder's placeholder for its icon, set from the layout
// (app:materialIcon, app:materialIconColor) or with setIcon/setColor.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MaterialIconView extends AppCompatImageView {
    private MaterialDrawableBuilder.IconValue icon;
    private int color = Color.BLACK;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        String pkg = context.getPackageName();
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                getResources().getIdentifier("materialIcon", "attr", pkg),
                getResources().getIdentifier("materialIconColor", "attr", pkg)});
        color = a.getColor(1, color);
        if (a.hasValue(0)) {
            setIcon(MaterialDrawableBuilder.IconValue.values()[a.getInt(0, 0)]);
        }
        a.recycle();
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
    }

    public void setColor(int color) {
        this.color = color;
        if (icon != null) {
            setIcon(icon);
        }
    }
}
