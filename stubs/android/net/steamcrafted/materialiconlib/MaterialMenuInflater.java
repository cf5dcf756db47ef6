// Stand-in for material-icon-lib's MaterialMenuInflater (net.steamcrafted.materialiconlib): called
// members only. Inflates the menu, then gives each item that names app:materialIcon the placeholder
// icon of MaterialDrawableBuilder in its app:materialIconColor or the default colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

public class MaterialMenuInflater {
    private final Context context;
    private int defaultColor = Color.BLACK;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        String pkg = context.getPackageName();
        int[] attrs = {
                android.R.attr.id,
                context.getResources().getIdentifier("materialIcon", "attr", pkg),
                context.getResources().getIdentifier("materialIconColor", "attr", pkg)};
        try (XmlResourceParser parser = context.getResources().getXml(menuRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("item")) {
                    continue;
                }
                TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), attrs);
                MenuItem item = menu.findItem(a.getResourceId(0, 0));
                if (item != null && a.hasValue(1)) {
                    item.setIcon(MaterialDrawableBuilder.with(context)
                            .setIcon(MaterialDrawableBuilder.IconValue.values()[a.getInt(1, 0)])
                            .setColor(a.getColor(2, defaultColor)).build());
                }
                a.recycle();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
