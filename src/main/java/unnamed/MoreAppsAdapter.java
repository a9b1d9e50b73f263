/*
 * Adapts three parallel collections into grid cells: icons fixes the count, names gives each
 * cell's label, and packageNames gives both the item and the store page opened on a tap. Each cell
 * is a single TextView with its icon drawn above the text. A tap first tries the store app's
 * market link and falls back to the store's web page.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The more-apps grid: cell i shows icon i over name i and opens the store page of package i. */
public class MoreAppsAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names;
    private final Bitmap[] icons;
    private final List<String> packageNames;

    public MoreAppsAdapter(Context context, List<String> names, Bitmap[] icons, List<String> packageNames) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.packageNames = packageNames;
    }

    @Override
    public int getCount() {
        // The grid size comes from icons alone, so names and packageNames must hold at least
        // icons.length entries each, or getView and getItem throw IndexOutOfBoundsException.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return packageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so every property set below is set again on each
        // call, or the cell would keep a previous position's text, icon or listener.
        TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
        cell.setGravity(Gravity.CENTER);
        cell.setText(names.get(position));
        // A null icon slot clears the top drawable instead of leaving a recycled cell's old icon.
        // A BitmapDrawable built with the resources scales the bitmap for the screen density.
        cell.setCompoundDrawablesWithIntrinsicBounds(null,
                icons[position] == null ? null : new BitmapDrawable(context.getResources(), icons[position]), null, null);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package is read at click time from the position captured by the final
                // parameter, so a reused cell opens its current entry.
                String packageName = packageNames.get(position);
                try {
                    // A market link needs an installed store app to handle it. When none exists,
                    // startActivity throws ActivityNotFoundException and the same package is
                    // opened as a web page over https instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        return cell;
    }
}
