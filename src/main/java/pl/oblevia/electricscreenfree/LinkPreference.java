/*
 * A preference row that shows a description and an icon, and opens linkUrl with an ACTION_VIEW
 * intent when tapped. onCreateView inflates the link_preference layout. onBindView then calls
 * updateView, which attaches the click handler, sets the text and picks the icon. The icon is a
 * drawable resource when iconRes is positive, and otherwise an image loaded from imageUrl through
 * the Universal Image Loader singleton. The setters take effect only on the next bind. Failures in
 * inflating or updating are logged rather than thrown, so a failed inflate returns null.
 */
package pl.oblevia.electricscreenfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LinkPreference extends Preference {
	private final String TAG = LinkPreference.class.getName();

	private String linkUrl = "";
	private String imageUrl;
	private String description = "";
	private int iconRes;

	/**
	 * Views are looked up again on every bind, so these fields point at the row bound most
	 * recently.
	 */
	private TextView descriptionView;
	private ImageView iconView;

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public LinkPreference(Context context) {
		super(context);
	}

	protected void updateView(View view) {
		try {
			// The cast requires the link_preference layout root to be a LinearLayout; otherwise
			// the exception is logged and the view is left unbound.
			LinearLayout l = (LinearLayout) view;

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty link makes a tap do nothing, and no intent is started.
					if (linkUrl != null && linkUrl.length() > 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
						getContext().startActivity(intent);
					}
				}
			});

			descriptionView = (TextView) l.findViewById(R.id.txvLinkDescription);
			// String.valueOf turns a null description into the text "null" rather than throwing.
			descriptionView.setText(String.valueOf(description));

			iconView = (ImageView) l.findViewById(R.id.linkPreferenceIcon);
			// iconRes stays 0 unless setIconRes is called, so by default the icon comes from
			// imageUrl.
			if (iconRes > 0) {
				iconView.setImageDrawable(getContext().getResources().getDrawable(iconRes));
			} else {
				// Load the icon from its URL through the image loader
				ImageLoader.getInstance().displayImage(imageUrl, iconView);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error updating link preference", e);
		}
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		updateView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = null;
		try {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) li.inflate(R.layout.link_preference, parent, false);
		} catch (Exception e) {
			Log.e(TAG, "Error creating link preference", e);
		}
		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default given in XML is read as a string.
		return a.getString(index);
	}
}
