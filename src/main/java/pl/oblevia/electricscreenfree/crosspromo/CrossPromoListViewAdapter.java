/*
 * Fills each list row from a CrossPromoItem, recycling rows the ListView hands back. The title
 * always comes from the item, and the icon comes from either a bundled resource or a remote url
 * loaded by the shared image loader.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.oblevia.electricscreenfree.R;

/**
 * One row per promo item: its icon (the local drawable when set, else its url through the image
 * loader that CrossPromoLogic sets up) and its title.
 */
public class CrossPromoListViewAdapter extends ArrayAdapter<CrossPromoItem> {
    /**
     * The row layout given at construction; it is inflated for new rows, and recycled rows are
     * assumed to come from it too.
     */
    private final int layout;

    public CrossPromoListViewAdapter(Context context, int layout, List<CrossPromoItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled below, so every field set here must be set on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        CrossPromoItem item = getItem(position);

        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.title);
        ImageView icon = (ImageView) row.findViewById(R.id.imgIcon);
        // A resource id of 0 is never a valid resource, so 0 marks an item with no bundled icon.
        if (item.ico_local != 0) {
            icon.setImageResource(item.ico_local);
        } else {
            // Loading runs in the background and sets the image later.
            ImageLoader.getInstance().displayImage(item.ico_url, icon);
        }
        return row;
    }
}
