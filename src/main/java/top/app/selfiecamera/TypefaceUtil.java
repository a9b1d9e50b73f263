/*
 * Text view whose constructors all load the bundled asset font "font/TT0246M.TTF", so instances
 * from XML or code always show that typeface.
 */
package top.app.selfiecamera;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceUtil extends TextView {
    Context context;

    public TypefaceUtil(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        applyFont();
    }

    public TypefaceUtil(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        applyFont();
    }

    public TypefaceUtil(Context context) {
        super(context);
        this.context = context;
        applyFont();
    }

    /**
     * A new Typeface is loaded from assets on every construction; a missing asset makes
     * createFromAsset throw.
     */
    private void applyFont() {
        setTypeface(Typeface.createFromAsset(this.context.getAssets(), "font/TT0246M.TTF"));
    }
}
