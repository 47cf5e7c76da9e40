/*
 * Walks a view tree depth-first and sets one font, loaded once in the constructor, on every
 * TextView it reaches.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import th.lanvifen.unliminet.net4.R;

public final class FontApplier {

    private Context context;
    private Typeface typeface;

    public FontApplier(Context context) {
        this.context = context;
        this.typeface = ResourcesCompat.getFont(context, R.font.krungthaifast);
    }

    public final void applyFont(View parent) {
        if (parent != null) {
            // ViewGroups are recursed into rather than styled; a null view is ignored, and views
            // that are neither ViewGroup nor TextView are left alone. TextView subclasses such as
            // buttons match too.
            if (parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = vg.getChildAt(i);
                    applyFont(v);
                }
            } else if (parent instanceof TextView) {
                ((TextView) parent).setTypeface(typeface);
            }
        }
    }
}
