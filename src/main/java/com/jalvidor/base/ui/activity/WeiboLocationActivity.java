/*
 * Shows a list of places near the device, or places matching a typed keyword, and returns the
 * tapped place to the caller as a result. The caller passes in its current pick through start, and
 * the same keys come back in the result, so a result can be fed into the next launch. onCreate
 * starts a nearby search, and LocationManager answers through onSuccess or onFailure. The fields
 * mode and keyword are set by startLocating and search and read by onSuccess and onItemClick.
 * onSuccess rebuilds the shared locations list that the adapter shows, then marks the row whose
 * title equals the passed-in title.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.location.LocationCallback;
import com.jalvidor.base.common.location.LocationInfo;
import com.jalvidor.base.common.location.LocationItem;
import com.jalvidor.base.common.location.LocationManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.lib.log.FLog;

import java.util.ArrayList;
import java.util.List;

public class WeiboLocationActivity extends TitlebarActivity implements AdapterView.OnItemClickListener, LocationCallback {
    private XListView listView;
    private List<LocationItem> locations = new ArrayList<LocationItem>();
    private LocationAdapter adapter;
    private LocationManager locationHelper = LocationManager.getInstance();
    /**
     * 0 while showing nearby places, 1 while showing keyword results.
     */
    private int mode = 0;
    /**
     * Empty in nearby mode; in search mode it feeds the subtitle of the appended "create new" row
     * and becomes the returned title when that row is tapped.
     */
    private String keyword;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * title, longitude, latitude and subTitle describe the caller's previous pick; onSuccess uses
     * them to show that pick again.
     */
    private String title;
    private String longitude;
    private String latitude;
    private String subTitle;

    /**
     * Static, so it outlives this screen and is read by the next launch in onSuccess. It is
     * true only when the last pick was made in keyword-search mode.
     */
    private static boolean fromSearch = false;

    /**
     * The extra keys match those read in onResolveIntent and those written in onItemClick, so the
     * returned intent carries a pick in the same form.
     */
    public static void start(Activity activity, int requestCode, String title, String longitude, String latitude, String subTitle) {
        Intent intent = new Intent(activity, WeiboLocationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("lng", longitude);
        intent.putExtra("lat", latitude);
        intent.putExtra("sub_title", subTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_moment_location);
        setTitle(R.string.show_location);

        listView = (XListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(false);
        adapter = new LocationAdapter(locations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        initViews();

        // The first list shown is always the nearby one, in mode 0.
        startLocating();
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        title = intent.getStringExtra("title");
        longitude = intent.getStringExtra("lng");
        latitude = intent.getStringExtra("lat");
        subTitle = intent.getStringExtra("sub_title");
        // The title may arrive as "city,title"; keep only the title part.
        if (title != null) {
            // A title with no comma stays as it is; "A,B" becomes "B", and "A,B,C" also becomes
            // "B".
            String[] titles = title.split(",");
            if (titles.length >= 2) {
                title = titles[1];
            }
        }
    }

    private void initViews() {

        // The cancel button stays hidden until the field holds text, as afterTextChanged decides;
        // the search button shows only after the field is tapped.
        final ImageView cancelButton = (ImageView) findViewById(R.id.txtCancel);
        cancelButton.setVisibility(View.GONE);
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setVisibility(View.GONE);

        searchEdit = (EditText) findViewById(R.id.search_edittext);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int pos, KeyEvent event) {
                // Search, send and done all run the search; resetSearch runs first to hide the
                // search button and close the keyboard.
                if (pos == EditorInfo.IME_ACTION_SEARCH || pos == EditorInfo.IME_ACTION_SEND || pos == EditorInfo.IME_ACTION_DONE) {
                    resetSearch();
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so one Enter press runs one search, not one on
                // press and another on release.
                if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    resetSearch();
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButton.setVisibility(View.VISIBLE);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text hides this button again through afterTextChanged, but the list
                // keeps its last results because no new search starts.
                searchEdit.setText("");
                resetSearch();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
                resetSearch();
            }
        });
    }

    private void resetSearch() {
        searchButton.setVisibility(View.GONE);
        closeInputMethod(self);
    }

    /**
     * Progress stays up until onSuccess or onFailure dismisses it.
     */
    private void startLocating() {
        showProgress(getString(R.string.location_doing));
        mode = 0;
        keyword = "";
        locationHelper.searchNearby(this);
    }

    private void search(String searchKeyword) {
        mode = 1;
        this.keyword = searchKeyword;
        // An empty keyword falls back to a nearby search, which sets mode back to 0 and keyword
        // back to "".
        if (!TextUtils.isEmpty(searchKeyword)) {
            showProgress(getString(R.string.search_doing));
            locationHelper.searchNearby(searchKeyword, this);
        } else {
            startLocating();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationHelper.stopLocation();
    }

    @Override
    protected void onDestroy() {
        locationHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onSuccess(LocationInfo location, List<LocationItem> items) {
        dismissProgress();
        if (mode == 0) {
            // In nearby mode a row for the city itself is put first, titled with the city name.
            LocationItem city = new LocationItem();
            city.setCity(location.getCity());
            city.setLongitude(location.getLongitude());
            city.setLatitude(location.getLatitude());
            city.setTitle(location.getCity());
            items.add(0, city);
        }
        // The previous pick is shown again only when it came from a search, is not empty, and is
        // not just the city name. It is skipped when a row with the same title is already in the
        // results.
        if (fromSearch && !TextUtils.isEmpty(title) && !title.equals(location.getCity())) {
            boolean anew = true;
            for (LocationItem item : items) {
                if (title.equals(item.getTitle())) {
                    anew = false;
                    break;
                }
            }
            if (anew) {
                LocationItem city = new LocationItem();
                city.setCity(location.getCity());
                // The coordinates passed to start win; the device's coordinates are used only when
                // they are empty.
                if (TextUtils.isEmpty(longitude))
                    city.setLongitude(location.getLongitude());
                else
                    city.setLongitude(Double.parseDouble(longitude));
                if (TextUtils.isEmpty(latitude))
                    city.setLatitude(location.getLatitude());
                else
                    city.setLatitude(Double.parseDouble(latitude));
                // A subtitle that begins with the "create new" text came from the synthetic last
                // row, so it is dropped.
                if (!TextUtils.isEmpty(subTitle) && !subTitle.startsWith(getString(R.string.create_new_position))) {
                    city.setSubTitle(subTitle);
                }
                city.setTitle(title);
                // Goes right after the city row when there is one. With an empty items list, for
                // example no search matches, min(1, 0) puts it at index 0.
                items.add(Math.min(1, items.size()), city);
            }
        }

        // Always appended last in search mode; onItemClick relies on this to know the last row is
        // the synthetic one.
        if (mode == 1) {
            LocationItem city = new LocationItem();
            city.setCity(location.getCity());
            city.setLongitude(location.getLongitude());
            city.setLatitude(location.getLatitude());
            city.setTitle(getString(R.string.no_find_position));
            city.setSubTitle(getString(R.string.create_new_position) + keyword);
            items.add(city);
        }

        // The adapter wraps this same locations list, so changing it and then calling
        // setSelectedTitle, which notifies the adapter, is what refreshes the screen.
        locations.clear();
        locations.addAll(items);
        adapter.setSelectedTitle(title);
    }

    @Override
    public void onFailure() {
        // The list keeps whatever it showed before.
        dismissProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Tapping position 0 makes get(-1) throw; the catch logs it, and the screen stays open
            // with no result set.
            LocationItem item = locations.get(position - 1);// list中有添加一个空view
            String title = item.getTitle();
            String subTitle = item.getSubTitle();
            // The coordinates go back as strings, for example 114.05 becomes "114.05"; onSuccess
            // on a later launch turns them back into numbers with parseDouble.
            String lng = String.valueOf(item.getLongitude());
            String lat = String.valueOf(item.getLatitude());
            String city = item.getCity();
            // Reset on every pick, so only a pick made in search mode leaves the static flag true
            // for the next launch.
            fromSearch = false;
            if (mode == 1) {
                fromSearch = true;
                // Typing "Cafe" and tapping the last row returns "Cafe" as the title, not the
                // row's "not found" text.
                if (position - 1 == locations.size() - 1) {
                    title = keyword;// 最后一项的title是“该位置不存在”
                }
            }
            // A city row, whose title equals its city, returns the bare city name. Any other row
            // returns "city,title", which onResolveIntent splits back on the next launch.
            if (!TextUtils.isEmpty(city) && !city.equals(title)) {
                title = city + "," + title;// 格式：深圳市(city), 腾讯大厦(title)
            }
            Intent result = new Intent();
            result.putExtra("title", title);
            result.putExtra("sub_title", subTitle);
            result.putExtra("lng", lng);
            result.putExtra("lat", lat);
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            FLog.e("MomentLocationActivity.ListView.onItemClick", e, null);
        }
    }

    /**
     * Shows each row's title and optional subtitle, with a check mark on rows whose title equals
     * selectedTitle.
     */
    private class LocationAdapter extends BaseListAdapter<LocationItem> {

        private String selectedTitle;

        public LocationAdapter(List<LocationItem> items) {
            super(items);
        }

        @Override
        protected void bindView(ViewHolder holder, LocationItem item, int position) {
            View divider = holder.findView(R.id.view_divider);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            // The first row's divider runs full width; the others are inset by 16dp converted to
            // pixels, for example 32px at a display density of 2.0.
            if (position == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, divider.getResources().getDisplayMetrics());
            }
            divider.setLayoutParams(params);

            View check = holder.findView(R.id.img_check);
            // Matching is by title only, so every row sharing the selected title gets a check.
            if (TextUtils.isEmpty(selectedTitle) || !selectedTitle.equals(item.getTitle())) {
                check.setVisibility(View.GONE);
            } else {
                check.setVisibility(View.VISIBLE);
            }

            holder.findTextView(R.id.txt_location_title).setText(item.getTitle());
            TextView subTitle = holder.findTextView(R.id.txt_location_subtitle);
            if (TextUtils.isEmpty(item.getSubTitle())) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(item.getSubTitle());
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.adapter_location_item;
        }

        /**
         * Also calls notifyDataSetChanged, which redraws the list after onSuccess fills it.
         */
        public void setSelectedTitle(String title) {
            selectedTitle = title;
            notifyDataSetChanged();
        }
    }

}
