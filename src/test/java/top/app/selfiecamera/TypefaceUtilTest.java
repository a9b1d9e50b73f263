/*
 * Checks that MainActivity's time_set text draws in the bundled TT0246M font. Its width, measured
 * with a Paint using that asset, must match the view's own paint within 0.01. It must also differ
 * from the same paint set to Typeface.DEFAULT, which shows the system font is not in use.
 */
package top.app.selfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TypefaceUtilTest extends AppTestBase {

    @Test
    public void filterNameShowsInAppFont() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.time_set);
        Paint font = new Paint();
        font.setTextSize(name.getTextSize());
        font.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/TT0246M.TTF"));
        // Copying keeps the text size, so only the typeface differs between the two paints.
        Paint system = new Paint(font);
        system.setTypeface(Typeface.DEFAULT);
        String text = name.getText().toString();
        assertEquals(font.measureText(text), name.getPaint().measureText(text), 0.01f);
        assertNotEquals(system.measureText(text), name.getPaint().measureText(text), 0.01f);
    }
}
