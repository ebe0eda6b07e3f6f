package pl.oblevia.electricscreenfree.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;

import pl.oblevia.electricscreenfree.ImageListAdapter;
import pl.oblevia.electricscreenfree.R;

/**
 * A list preference whose dialog shows its entries through ImageListAdapter, with the current
 * value checked. A tap on a row picks it at once.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Rows carry no images: ic_launcher is ImageListAdapter's mark for "no image".
        int[] images = new int[getEntries().length];
        Arrays.fill(images, R.drawable.ic_launcher);
        ImageListAdapter adapter = new ImageListAdapter(getContext(), R.layout.listitem, getEntries(), images,
                findIndexOfValue(getValue()));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = getEntryValues()[which].toString();
                if (callChangeListener(value)) {
                    setValue(value);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(null, null);
    }
}
