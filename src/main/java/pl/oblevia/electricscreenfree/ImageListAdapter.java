/*
 * Builds list rows that each show an optional image next to a checkable label, and checks the row
 * at selectedPosition. Every getView call inflates a fresh row and ignores convertView. The image
 * id array is copied in the constructor, so later changes to the caller's array do not reach the
 * adapter.
 */
package pl.oblevia.electricscreenfree;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.Arrays;

public class ImageListAdapter extends ArrayAdapter<CharSequence> {
	private int selectedPosition = 0;
	private int imageResIds[] = null;

	public ImageListAdapter(Context context, int resource, CharSequence[] objects, int[] imageResIds, int selectedPosition) {
		super(context, resource, objects);
		this.selectedPosition = selectedPosition;
		// imageResIds needs at least as many entries as objects, or getView throws
		// ArrayIndexOutOfBoundsException for the extra rows.
		this.imageResIds = Arrays.copyOf(imageResIds, imageResIds.length);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is cast to Activity, so building the adapter with any other Context makes
		// this throw ClassCastException.
		LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
		View listItem = layoutInflater.inflate(R.layout.listitem, parent, false);

		ImageView imageView = (ImageView) listItem.findViewById(R.id.image);
		// An id equal to R.drawable.ic_launcher means the row gets no image, so the image view is
		// hidden rather than shown.
		if (R.drawable.ic_launcher == imageResIds[position])
			imageView.setVisibility(View.GONE);
		else
			imageView.setImageResource(imageResIds[position]);

		CheckedTextView textView = (CheckedTextView) listItem.findViewById(R.id.check);
		textView.setText(getItem(position));
		if (position == selectedPosition)
			textView.setChecked(true);

		return listItem;
	}

}
