/*
 * Shows the launcher list of the shared promo set full screen and opens a tapped entry's link in a
 * browser. On create it points the shared CrossPromoLogic at this activity, loads the set from
 * storage or falls back to the built-in default, and starts a network fetch when the set has no
 * date or is over a day old. The list is drawn at once from the set already held, and drawn again
 * when the fetch reports back through refreshData.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import java.util.List;

import pl.oblevia.electricscreenfree.R;

public class CrossPromoActivity extends ListActivity implements CrossPromoRefreshable, AdapterView.OnItemClickListener {
    private ImageButton btnClose;

    private List<CrossPromoItem> rowItems;
    private CrossPromoLogic crossPromoLogic;

    public CrossPromoActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls stay ahead
        // of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cross_promo);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new ButtonCloseOnClickListener());

        crossPromoLogic = CrossPromoLogic.getInstance();
        // Must run before the storage calls below, since loading and saving use the context set
        // here.
        crossPromoLogic.initialize(CrossPromoConsts.appId, this);

        // refreshSet returns false when nothing valid is stored; the default set is then saved, so
        // getCrossPromoSet is non-null before refreshData reads it.
        if(crossPromoLogic.getCrossPromoSet() == null && !crossPromoLogic.refreshSet()){
            CrossPromoSet set = CrossPromoSet.initial(CrossPromoConsts.appId);
            crossPromoLogic.saveCrossPromoSet(set);
        }

        if(crossPromoLogic.ifDownloadNewData()) {
            crossPromoLogic.downloadData(new OnDataDownload() {
                @Override
                public void downloaded() {
                    refreshData();
                }

                @Override
                public void failed() {}
            });
        }

        getListView().setOnItemClickListener(this);
        refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries with a null or empty url do nothing when tapped.
        if(rowItems.get(position).url != null && rowItems.get(position).url.length()>0) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rowItems.get(position).url));
            startActivity(browserIntent);
        }
    }

    @Override
    public void refreshData() {
        // rowItems must be the same list the adapter shows, so that a tap position indexes the
        // right item.
        rowItems = crossPromoLogic.getCrossPromoSet().launcher;

        CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(
                this, R.layout.custom_list_item,
                rowItems);
        setListAdapter(adapter);
    }

    private class ButtonCloseOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
