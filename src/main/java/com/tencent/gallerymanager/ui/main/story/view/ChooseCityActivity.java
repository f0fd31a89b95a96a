/*
 * Shows a searchable, letter-indexed list of cities read from a raw resource and lets the user
 * pick one. onCreate reads the launch extras, builds the views and then loads the list. Both the
 * initial load and every search edit go through showCities, which rebuilds the shared displayItems
 * list that the adapter draws. In ForResult launches, a tap on a city returns it to the caller as
 * a result. Otherwise it stores the city as the user's city and shows a tip, posts a TextHolder on
 * the event bus, and finishes. A SettingsEvent from the bus supplies the located city used by the
 * located-city row.
 */
package com.tencent.gallerymanager.ui.main.story.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.SettingsEvent;
import com.tencent.gallerymanager.model.NameSortable;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.CityChooseAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.moment.data.TextHolder;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.view.IndexableRecyclerView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the back button and the show-position controls, and as the
 * adapter's item click callback; its permission callbacks have empty bodies.
 */
public class ChooseCityActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ViewClickCallback, PermissionRequester.PermissionCallback {
    private static final String TAG = ChooseCityActivity.class.getSimpleName();
    private TextView titleText, showPosText;
    private ImageView backButton, showPosIcon;
    private View titleLayout;
    private EditText searchEdit;
    private IndexableRecyclerView cityList;
    private CityChooseAdapter cityAdapter;
    /**
     * Rows the adapter shows; in onItemClick an entry with sortIndex 2 is a city, 3 is the located
     * city, and 1 (used by showCities for headers) does nothing. The adapter was built around this
     * same list object, so it is cleared and refilled in place.
     */
    private List<NameSortable> displayItems;
    /**
     * Every city read from the raw resource; showCities sorts it in place when it is passed in.
     */
    private List<NameSortable> allCities;
    private Activity activity;
    /**
     * Shown in this order under the hot-city header when not searching. Their entries carry
     * sortName "#", so tapping one looks up its translation through findTranslation.
     */
    private int[] hotCityIds = {R.string.beijing, R.string.shanghai, R.string.guangzhou, R.string.shenzhen};

    /**
     * Set only by SettingsEvent; while it is empty or equal to the locate_err text, taps on the
     * located-city row are ignored.
     */
    private String locatedCity = "";
    /**
     * forResult chooses between returning a result and saving the city directly. showPosToggle
     * only controls whether the show-position controls are visible. showPos is the current toggle
     * state and is sent back with every result.
     */
    private boolean forResult = false, showPosToggle = false, showPos = false;

    /**
     * Used by the back key and the title back button. In result mode it still returns RESULT_OK,
     * but with only the showPos extra and no city.
     */
    private void closeWithResult() {
        if (forResult) {
            Intent intent = new Intent();
            intent.putExtra("showPos", showPos);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Fills output with cities whose path or sortName contains keyword, compared case-sensitively;
     * an empty keyword copies all cities. When nothing matches, a single city entry is added with
     * the typed keyword as its path and "#" as its sortName, so it is clickable like any city. For
     * example, "XYZ" with no hits yields one row named XYZ.
     */
    private void filterCities(List<NameSortable> output, String keyword) {
        output.clear();
        if (TextUtils.isEmpty(keyword)) {
            output.addAll(allCities);
        } else {
            for (NameSortable city : allCities) {
                if (city.path.contains(keyword) || city.sortName.contains(keyword)) {
                    output.add(city);
                }
            }
            if (CollectionUtils.isCollectionEmpty(output)) {
                NameSortable nameSortable = new NameSortable(2);
                nameSortable.path = keyword;
                nameSortable.sortName = "#";
                output.add(nameSortable);
            }
        }
    }

    /**
     * Finds the sortName for a city name, first by an exact path match and then, if the name
     * contains 市, with every 市 removed; for example X市 matches an entry whose path is X. Entries
     * are checked in list order, so the first hit wins. Returns null for empty input, an empty
     * list or no match.
     */
    private String findTranslation(String city) {
        if (TextUtils.isEmpty(city) || CollectionUtils.isCollectionEmpty(allCities)) {
            return null;
        }
        String tryNoSuffix = city.replace("市", "");
        // noSuffix is true when the name had no 市; the second comparison is then skipped because
        // it would repeat the first.
        boolean noSuffix = city.equals(tryNoSuffix);
        for (NameSortable nsa : allCities) {
            if (nsa == null || TextUtils.isEmpty(nsa.path)) {
                continue;
            }
            if (city.equals(nsa.path)) {
                return nsa.sortName;
            } else if (!noSuffix && (!TextUtils.isEmpty(tryNoSuffix)) && tryNoSuffix.equals(nsa.path)) {
                return nsa.sortName;
            }
        }
        return null;
    }

    /**
     * Reads one city per line as path-sortName, split at "-", with path taken from the first piece
     * and sortName from the second. Reading stops at the end of the stream or at the first empty
     * line. A read error is printed, and the cities read so far are still shown. Must run after
     * initViews, because showCities writes to displayItems and cityAdapter.
     */
    private void loadCityList() {
        allCities = new ArrayList<>();
        InputStream is1 = getResources().openRawResource(R.raw.citylist);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is1));
        String splitText;
        try {
            splitText = reader.readLine();
            while (!TextUtils.isEmpty(splitText)) {
                String[] split = splitText.split("-");
                NameSortable sortable = new NameSortable(2);
                sortable.path = split[0];
                sortable.sortName = split[1];
                allCities.add(sortable);

                splitText = reader.readLine();
            }
            reader.close();
            is1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showCities(false, allCities);
    }


    /**
     * Binds the views and listeners and must run before loadCityList. The title and the tips line
     * depend on forResult. The show-position controls appear only when showPosToggle is set, and
     * start in the showPos state.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        displayItems = new ArrayList<>();
        titleLayout = findViewById(R.id.layout_choose_city_title);
        backButton = findViewById(R.id.main_title_back_btn);
        searchEdit = findViewById(R.id.et_choose_city_search);
        showPosText = findViewById(R.id.tv_show_pos);
        showPosIcon = findViewById(R.id.iv_show_pos);
        showPosText.setVisibility(showPosToggle ? View.VISIBLE : View.GONE);
        showPosIcon.setVisibility(showPosToggle ? View.VISIBLE : View.GONE);
        showPosText.setOnClickListener(this);
        showPosIcon.setOnClickListener(this);
        showPosIcon.setSelected(showPos);
        showPosText.setText(R.string.show_pos);


        titleText = findViewById(R.id.main_title_tv);
        String logTitle = "mForResult" + forResult;
        titleText.setText(forResult ? R.string.person_info_city_title : R.string.choose_home_city_title);
        findViewById(R.id.tv_choose_city_tips).setVisibility(forResult ? View.GONE : View.VISIBLE);

        cityList = findViewById(R.id.rv_choose_city);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("choose_city");
        cityList.setLayoutManager(layoutManager);
        cityAdapter = new CityChooseAdapter(activity, displayItems);
        cityList.setAdapter(cityAdapter);
        cityAdapter.setClickListener(this);
        cityList.setHasFixedSize(true);
        cityList.setFastScrollEnabled(true);
        cityList.setIndexScrollerAlawysShow(true);
        // On any touch on the list, drops search focus and hides the keyboard. Returning false
        // leaves the touch to the list so it still scrolls and takes clicks.
        cityList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEdit.clearFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                return false;
            }
        });

        backButton.setOnClickListener(this);

        searchEdit.clearFocus();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Removes whitespace and uppercases the text before filtering, so " sh " searches for
            // "SH". Clearing the box restores the full list with the hot-city block.
            @Override
            public void afterTextChanged(Editable s) {
                String editStr = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(editStr)) {
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(editStr);
                    editStr = m.replaceAll("");
                    editStr = editStr.toUpperCase();

                    List<NameSortable> result = new ArrayList<>();
                    filterCities(result, editStr);
                    showCities(true, result);
                    // showCities has already copied the rows into displayItems, so clearing this
                    // temporary list leaves the display unchanged.
                    result.clear();
                } else {
                    showCities(false, allCities);
                }
            }
        });

    }


    /**
     * Launches with no extras, so the screen opens in save-directly mode with the show-position
     * controls hidden.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseCityActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Outside search mode, a hot-city header and the hot cities come first, all with sortName "#".
     * The list is then sorted, and a one-letter header is inserted whenever the first character of
     * sortName changes. For example, sortNames A.., A.., B.. give header A, two cities, header B,
     * one city. Because currentIndex starts at '#', entries whose sortName begins with '#' (such
     * as the search placeholder) get no header.
     */
    private void showCities(boolean searchMode, List<NameSortable> rawList) {
        List<NameSortable> showList = new ArrayList<>();

        if (!searchMode) {
            NameSortable nameSortable = new NameSortable(1);
            nameSortable.displayName = GalleryActionUtils.getStringRes(R.string.hot_city);
            nameSortable.sortName = "#";
            showList.add(nameSortable);
            for (int hotCityId : hotCityIds) {
                nameSortable = new NameSortable(2);
                nameSortable.path = getString(hotCityId);
                nameSortable.sortName = "#";
                showList.add(nameSortable);
            }

        }

        // Sorting changes the passed list itself, which is allCities when not searching.
        Collections.sort(rawList);
        char currentIndex = '#';
        for (NameSortable ns : rawList) {
            char startIndex = ns.sortName.charAt(0);
            if (currentIndex != startIndex) {
                currentIndex = startIndex;
                NameSortable stringSorter = new NameSortable(1);
                stringSorter.displayName = String.valueOf(currentIndex);
                stringSorter.sortName = stringSorter.displayName;
                showList.add(stringSorter);
            }
            showList.add(ns);
        }
        displayItems.clear();
        displayItems.addAll(showList);
        // The adapter gets displayItems itself, not showList, so the clear below does not empty
        // what it shows.
        cityAdapter.setItems(displayItems);
        cityAdapter.notifyDataSetChanged();
        showList.clear();
    }

    /**
     * Flips showPos and the icon's selected state; the value only leaves this screen inside a
     * result in result mode.
     */
    private void toggleShowPos() {
        showPos = !showPos;
        showPosIcon.setSelected(showPos);
    }

    /**
     * Acts only on city rows, and on the located-city row once a real location has arrived. Header
     * rows and out-of-range positions do nothing.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (displayItems != null && position < displayItems.size()) {
            if (displayItems.get(position) != null && displayItems.get(position).sortIndex == 2) {
                String city = displayItems.get(position).path;
                if (forResult) {
                    Intent intent = new Intent();
                    intent.putExtra("city", city);
                    String originTranslate = displayItems.get(position).sortName;
                    // Hot cities and the typed placeholder carry "#" instead of a real sortName,
                    // so their translation is looked up by name and may be null.
                    String translate = "#".equals(originTranslate) ? findTranslation(city) : originTranslate;
                    intent.putExtra("translate", translate);
                    intent.putExtra("showPos", showPos);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    ToastUtils.showTopTip(getString(R.string.choose_city_succ) + city, ToastUtils.TipType.TYPE_GREEN);
                    StoryManager.getInstance().setUserCity(city);
                }

                // Posted in both modes for city rows; for the located-city row below it is posted
                // only in result mode.
                EventBus.getDefault().post(new TextHolder(city));
                finish();
            } else if (displayItems.get(position) != null && displayItems.get(position).sortIndex == 3
                    && !TextUtils.isEmpty(locatedCity) && !locatedCity.equals(getString(R.string.locate_err))) {
                // 定位城市项
                if (forResult) {
                    // Unlike the city-row branch, translate is omitted when no match is found
                    // rather than sent as null.
                    Intent intent = new Intent();
                    String translate = findTranslation(locatedCity);
                    if (!TextUtils.isEmpty(translate)) {
                        intent.putExtra("translate", translate);
                    }
                    intent.putExtra("showPos", showPos);
                    intent.putExtra("city", locatedCity);
                    String logResult = "momentData set:" + locatedCity;
                    EventBus.getDefault().post(new TextHolder(locatedCity));
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    ToastUtils.showTopTip(getString(R.string.choose_city_succ) + locatedCity, ToastUtils.TipType.TYPE_GREEN);
                    StoryManager.getInstance().setUserCity(locatedCity);
                }

                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                // Only the title back button records this time; the system back key goes straight
                // to closeWithResult.
                PrefStore.getInstance().putLongValue("H_C_U_GIVE_UP_SETTING_TIME", System.currentTimeMillis());
                closeWithResult();
                break;
            case R.id.iv_show_pos:
            case R.id.tv_show_pos:
                toggleShowPos();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_choose_city);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // An exception while reading is printed and leaves any field not yet read at
                // false.
                forResult = intent.getBooleanExtra("ForResult", false);
                showPosToggle = intent.getBooleanExtra("ShowPosToggle", false);
                showPos = intent.getBooleanExtra("ShowPos", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registering before the views are built means a SettingsEvent can update locatedCity
        // while this screen is open.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        loadCityList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * eventId 0 carries the located city's name; 2 signals a failure and stores the locate_err
     * text; other ids leave locatedCity unchanged. The first row is rewritten with the GPS prefix
     * only when it is the located-city row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingsEvent event) {
        switch (event.eventId) {
            case 0:
                locatedCity = event.setting.cityName;
                break;
            case 2:
                locatedCity = getString(R.string.locate_err);
                break;
        }
        if (displayItems.get(0).sortIndex == 3) {
            displayItems.get(0).path = getString(R.string.choose_city_gps_mark) + locatedCity;
            cityAdapter.notifyItemChanged(0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
