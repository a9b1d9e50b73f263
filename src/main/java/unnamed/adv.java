/*
 * Ends itself as soon as it is created and shows nothing, so starting it is a way to close the
 * app's task from MainActivity.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/** Started by MainActivity on exit: it closes at once, and with it its task. */
public class adv extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        // finishAndRemoveTask exists only from API 21, LOLLIPOP. It also removes the task from the
        // recents list, while older devices get just the finish above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
    }
}
