/*
 * Shows a searchable, letter-indexed city list and saves the city the user taps. onCreate builds
 * the views and reads a raw resource of name-letter lines into allCities. showCityList turns a
 * list into display rows: a located-city row and a fixed hot-city block (full list only), then the
 * given cities sorted, with a header row before each new first letter. displayedCities is the one
 * list the adapter shows and is refilled in place. LocateEvent posts from EventBus update the
 * located-city row, and tapping a city row or a resolved located row saves it through CitySettings
 * and closes the screen.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.CityItem;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.event.LocateEvent;
import com.tencent.gallerymanager.location.LocationService;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.CityListAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.view.IndexableRecyclerView;
import com.tencent.gallerymanager.city.CitySettings;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市列表
 */

public class ChooseCityActivity extends BaseActivity2 implements View.OnClickListener, ImageSelectionListener {
    private static final String TAG = ChooseCityActivity.class.getSimpleName();
    private Activity activity;
    private View titleLayout;
    private ImageView backButton;
    EditText searchInput;
    private IndexableRecyclerView cityRecyclerView;
    private CityListAdapter cityAdapter;
    /**
     * Every city read from the raw resource, parsed once in loadCities; showCityList sorts it in
     * place when it is passed in, and filterCities reads from it.
     */
    List<CityItem> allCities;
    /**
     * The same list object is handed to the adapter in initViews and is only cleared and refilled,
     * never replaced.
     */
    private List<CityItem> displayedCities; // 展示在界面上的城市列表

    private String[] hotCities = new String[]{"北京", "上海", "广州", "深圳"};
    /**
     * A single type 3 row reused on every rebuild; showCityList and onEventMainThread both rewrite
     * its name.
     */
    private CityItem gpsCity = new CityItem(3);
    /**
     * Stays empty until a LocateEvent arrives; while empty the located row shows the locating text
     * and tapping it does nothing.
     */
    private String gpsCityName = "";

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseCityActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_choose_city);
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // LocateEvent posts.
        EventBus.getDefault().register(activity);
        // initViews must run before loadCities, because showCityList fills displayedCities and
        // calls cityAdapter, and both are created there.
        initViews();
        setImmersiveStatusBar(true);
        loadCities();
        // Location starts only after the list is built, so a LocateEvent finds the located row
        // already at position 0.
        LocationService.getInstance().start();
    }

    private void initViews() {
        displayedCities = new ArrayList<>();
        titleLayout = findViewById(R.id.layout_choose_city_title);
        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        searchInput = (EditText) findViewById(R.id.et_choose_city_search);
        cityRecyclerView = (IndexableRecyclerView) findViewById(R.id.rv_choose_city);
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        cityAdapter = new CityListAdapter(activity, displayedCities);
        cityRecyclerView.setAdapter(cityAdapter);
        cityAdapter.setSelectionListener(this);

        cityRecyclerView.setHasFixedSize(true);
        cityRecyclerView.setFastScrollEnabled(true);
        cityRecyclerView.setIndexScrollerAlawysShow(true);
        cityRecyclerView.setOnTouchListener(new CityListTouchListener(this));

        backButton.setOnClickListener(this);

        searchInput.clearFocus();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(new CitySearchWatcher(this));
    }

    /**
     * 加载城市数据
     */
    private void loadCities() {
        allCities = new ArrayList<>();
        // Each line is read as "name-letter": a line "X-ab" gives a type 2 row with name X and
        // letter ab.
        InputStream is = getResources().openRawResource(R.raw.citylist);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            line = br.readLine();
            // TextUtils.isEmpty also covers the null from readLine at end of stream, so both the
            // end of the file and a blank line stop reading; lines after a blank line are skipped.
            while (!TextUtils.isEmpty(line)) {
                String[] data = line.split("-");

                CityItem cityItem = new CityItem(2);
                cityItem.name = data[0];
                cityItem.letter = data[1];

                allCities.add(cityItem);

                line = br.readLine();
            }
            br.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showCityList(false, allCities);
    }

    /**
     * 展示城市列表
     *
     * @param isSearch 是搜索时展示的，还是平常的全部展示
     */
    private void showCityList(boolean isSearch, List<CityItem> data) {
        List<CityItem> displayList = new ArrayList<>();
        // The located row and hot-city block are added only outside search, so in search results
        // row 0 is a header or a city.
        if (!isSearch) {
            // 定位城市
            if (TextUtils.isEmpty(gpsCityName)) {
                gpsCity.name = getString(R.string.choose_city_gps_locating);
            } else {
                gpsCity.name = getString(R.string.choose_city_gps_mark) + gpsCityName;
            }
            gpsCity.letter = "#";
            displayList.add(gpsCity);

            // 热门城市
            CityItem hotTitleItem = new CityItem(1);
            hotTitleItem.title = "热门城市";
            hotTitleItem.letter = "#";
            displayList.add(hotTitleItem);
            for (String cityId : hotCities) {
                CityItem cityItem = new CityItem(2);
                cityItem.name = cityId;
                cityItem.letter = "#";
                displayList.add(cityItem);
            }
        }

        // 其他城市
        Collections.sort(data);
        // Starting at '#' means a city whose letter begins with '#' gets no header of its own.
        // Example: letters "ab", "ac", "bd" give header "a", ab, ac, header "b", bd.
        char currentLetter = '#';
        for (CityItem vo : data) {
            char itemFirstLetter = vo.letter.charAt(0);
            if (currentLetter != itemFirstLetter) {
                CityItem headerCityItem = new CityItem(1);
                headerCityItem.title = String.valueOf(itemFirstLetter);
                headerCityItem.letter = headerCityItem.title;
                displayList.add(headerCityItem);
                currentLetter = itemFirstLetter;
            }
            displayList.add(vo);
        }

        // Refilling the existing list keeps the adapter and onEventMainThread working on the same
        // object.
        displayedCities.clear();
        displayedCities.addAll(displayList);
        cityAdapter.setData(displayedCities);
        cityAdapter.notifyDataSetChanged();
        // displayList only held references already copied by addAll, so clearing it leaves
        // displayedCities intact.
        displayList.clear();
    }

    /**
     * Fills targetList with the allCities entries whose name or letter contains keywords as a
     * case-sensitive substring; null or empty keywords copy every city. targetList is cleared
     * first, so passing allCities itself would leave it empty.
     */
    private void filterCities(List<CityItem> targetList, String keywords) {
        targetList.clear();
        if (TextUtils.isEmpty(keywords)) {
            targetList.addAll(allCities);
            return;
        }
        for (CityItem city : allCities) {
            if (city.name.contains(keywords) || city.letter.contains(keywords)) {
                targetList.add(city);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location service started in onCreate.
        LocationService.getInstance().stop();
        EventBus.getDefault().unregister(activity);
    }

    @Override
    protected void setTopBarMargin(View topView, final int padding) {
        if (titleLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.setMargins(0, padding, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void setWebViewMargin(View webViewView, final int padding) {
        if (cityRecyclerView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cityRecyclerView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, padding);
            cityRecyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View getTopBarView() {
        return titleLayout;
    }

    @Override
    protected View getWebView() {
        return cityRecyclerView;
    }

    public void onEventMainThread(LocateEvent event) {
        // Status 0 takes the city from the event and status 2 substitutes the locate-error text;
        // any other status keeps the current name but still refreshes the row.
        switch (event.status) {
            case 0:
                gpsCityName = event.location.city;
                break;
            case 2:
                gpsCityName = getString(R.string.locate_err);
                break;
        }
        // Row 0 is the located row only in the full list; in search results it is a header or city
        // and is left unchanged. Only position 0 is redrawn.
        if (displayedCities.get(0).type == 3) {
            displayedCities.get(0).name = TextUtils.isEmpty(gpsCityName) ? getString(R.string.choose_city_gps_locating) : getString(R.string.choose_city_gps_mark) + gpsCityName;
            cityAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                // Records the current time under this preference key when the user leaves without
                // choosing, then closes.
                PrefStore.getInstance().putLong("H_C_U_GIVE_UP_SETTING_TIME", System.currentTimeMillis());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(View view, int position) {
        if (displayedCities == null || displayedCities.get(position) == null) {
            return;
        }
        // Type 2 rows (hot and listed cities) are saved by name, and type 1 header rows are
        // ignored. The located row is accepted only once gpsCityName holds a city, neither empty
        // nor the locate-error text, and it saves gpsCityName rather than the row text with its
        // prefix.
        if (displayedCities.get(position).type == 2) {
            ToastUtils.show(getString(R.string.choose_city_succ) + displayedCities.get(position).name, ToastUtils.TipType.TYPE_GREEN);
            CitySettings.getInstance().setCity(displayedCities.get(position).name);
            finish();
        } else if (displayedCities.get(position).type == 3
                && !TextUtils.isEmpty(gpsCityName) && !gpsCityName.equals(getString(R.string.locate_err))) {
            ToastUtils.show(getString(R.string.choose_city_succ) + gpsCityName, ToastUtils.TipType.TYPE_GREEN);
            CitySettings.getInstance().setCity(gpsCityName);
            finish();
        }
    }
}
