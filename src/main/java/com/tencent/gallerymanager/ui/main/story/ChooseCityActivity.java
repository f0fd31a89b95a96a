/*
 * Lets the user pick a city from a list read from a raw resource, then either saves it as the home
 * city or returns it to the calling activity. onCreate reads the launch flags, registers with
 * EventBus, builds the views and loads the cities, and starts locating if the permission is
 * already held. The located city arrives through onEvent and renames the GPS row at the top of the
 * list. The full list and the search results both go through updateCityList, which rebuilds
 * displayedCities with letter headings for the adapter. Tapping a city or the located GPS row
 * either sets a result intent or saves the home city, and then finishes.
 */
package com.tencent.gallerymanager.ui.main.story;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import android.app.Activity;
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

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.business.location.LocationManager;
import com.tencent.gallerymanager.event.LocateEvent;
import com.tencent.gallerymanager.model.CityItem;
import com.tencent.gallerymanager.permission.PermissionChecker;
import com.tencent.gallerymanager.permission.PermissionDialog;
import com.tencent.gallerymanager.permission.PermissionHelper;
import com.tencent.gallerymanager.ui.adapter.CityAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.listener.OnItemClickListener;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MomentCityEvent;
import com.tencent.gallerymanager.ui.view.IndexableRecyclerView;
import com.tencent.gallerymanager.util.DpUtil;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.wscl.base.log.Logger;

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

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener, PermissionHelper.PermissionCallbacks, OnItemClickListener {

    private static final String LOG_TAG = "ChooseCityActivity";
    private IndexableRecyclerView cityListView;
    private CityAdapter cityAdapter;
    /**
     * allCities holds every parsed entry and is only shown through updateCityList. displayedCities
     * is the adapter's backing list, which also holds the GPS row, the hot-city rows and the
     * letter headings.
     */
    private List<CityItem> allCities, displayedCities;
    private EditText searchInput;
    private View titleLayout;
    private ImageView backButton;
    private TextView titleText, showPosText;
    private ImageView showPosIcon;
    private Activity activity;
    /**
     * These are string resource ids, shown under the hot-city heading only in the unfiltered list.
     */
    private int[] hotCityIds = new int[]{R.string.beijing, R.string.shanghai, R.string.guangzhou, R.string.shenzhen};
    /**
     * A single GPS row of type 3 is reused on every rebuild, so onEvent can find it at index 0 and
     * rename it in place.
     */
    private CityItem gpsCityItem = new CityItem(3);
    /**
     * Empty while locating. It becomes the city name on success or the locate-error text on
     * failure. onItemClick ignores the GPS row in both the empty and the error case.
     */
    private String locatedCity = "";

    /**
     * forResult chooses between returning a result and saving the home city. showPosToggle shows
     * the toggle views. showPos is the toggle state sent back in the result.
     */
    private boolean forResult = false;
    private boolean showPosToggle = false;
    private boolean showPos = false;
    private PermissionHelper m_permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_choose_city);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Every extra defaults to false, so the plain startActivity launch gives
                // save-home-city mode with no toggle.
                forResult = intent.getBooleanExtra("ForResult", false);
                showPosToggle = intent.getBooleanExtra("ShowPosToggle", false);
                showPos = intent.getBooleanExtra("ShowPos", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pairs with the unregister in onDestroy, and lets onEvent receive location updates.
        EventBus.getDefault().register(activity);
        initViews();
        loadCities();
        // The same request code is given to the settings dialog in onPermissionsDenied, and the
        // callbacks compare against it through getRequestCode.
        m_permissionHelper = new PermissionHelper(this, 24);
        // Without the permission, locating starts only later, from onPermissionsGranted.
        if(m_permissionHelper.checkPermission()) {
            LocationManager.getInstance().startLocate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper call back onPermissionsGranted or
        // onPermissionsDenied.
        m_permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if( requestCode == m_permissionHelper.getRequestCode() ) {
            LocationManager.getInstance().startLocate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if( requestCode == m_permissionHelper.getRequestCode() ) {
            // Only the first denied permission is checked.
            String per = perms.get(0);
            boolean hasPer = PermissionChecker.hasPermission(per);
            boolean checkInAc = PermissionChecker.checkInActivity(this, new String[]{per});
            // The settings dialog appears only when both checks return false.
            if( hasPer == false && checkInAc == false ) {
                PermissionDialog.showSettingDialog(this, GalleryActionUtils.getString(R.string.location_permission_not_granted), DpUtil.getText(R.string.setting_location_permission_explanation), 24);
            }
        }
    }

    private void initViews() {
        displayedCities = new ArrayList<>();
        titleLayout = findViewById(R.id.layout_choose_city_title);
        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        searchInput = (EditText) findViewById(R.id.et_choose_city_search);
        showPosText = (TextView) findViewById(R.id.tv_show_pos);
        showPosIcon = (ImageView) findViewById(R.id.iv_show_pos);
        showPosText.setVisibility(showPosToggle ? View.VISIBLE : View.GONE);
        showPosIcon.setVisibility(showPosToggle ? View.VISIBLE : View.GONE);
        showPosText.setOnClickListener(this);
        showPosIcon.setOnClickListener(this);
        // The icon's selected state mirrors showPos, and toggleShowPos keeps the two in step.
        showPosIcon.setSelected(showPos);
        showPosText.setText(R.string.show_pos);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        Logger.i(LOG_TAG, "mForResult" + forResult);
        titleText.setText(forResult ? R.string.more_fragment_set_home_city : R.string.choose_home_city_title);
        findViewById(R.id.tv_choose_city_tips).setVisibility(forResult ? View.GONE : View.VISIBLE);
        cityListView = (IndexableRecyclerView) findViewById(R.id.rv_choose_city);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("choose_city");
        cityListView.setLayoutManager(layoutManager);
        cityAdapter = new CityAdapter(activity, displayedCities);
        cityListView.setAdapter(cityAdapter);
        cityAdapter.setOnItemClickListener(this);
        cityListView.setHasFixedSize(true);
        cityListView.setFastScrollEnabled(true);
        cityListView.setIndexScrollerAlawysShow(true);
        // Touching the list drops search focus and hides the keyboard. Returning false lets the
        // list still scroll and handle item clicks.
        cityListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.clearFocus();       // 不获取焦点
                InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);       // 隐藏软键盘
                return false;
            }
        });

        backButton.setOnClickListener(this);
        searchInput.clearFocus();
        // 设置输入法的回车为搜索
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 监听输入改变
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s, which gives the same text.
                String key = searchInput.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    // Empty text restores the full list with the GPS and hot-city rows.
                    updateCityList(false, allCities);
                } else {
                    // 根据输入更新数据
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    // The \s* alternative removes every whitespace run, so " sh a " becomes "SHA"
                    // after toUpperCase. That string is then matched against names and keys.
                    Matcher m = p.matcher(key);
                    key = m.replaceAll("").toUpperCase();
                    List<CityItem> filteredCities = new ArrayList<>();
                    filterCities(filteredCities, key);
                    updateCityList(true, filteredCities);
                    // Safe to clear because updateCityList has already copied the items into
                    // displayedCities.
                    filteredCities.clear();
                }
            }
        });
    }

    private void loadCities() {
        allCities = new ArrayList<>();
        InputStream in = getResources().openRawResource(R.raw.citylist);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        try {
            // read city list from the raw resource, one "name-key" entry per line
            String line = br.readLine();
            String[] temp;
            // Reading stops at the first empty line or at the end of the stream, so a blank line
            // ends the list early.
            while (!TextUtils.isEmpty(line)) {
                // The name is the text before the first '-' and the key the text after it. For
                // "Name-KEY-x", the key is "KEY" and "x" is dropped.
                temp = line.split("-");
                CityItem item = new CityItem(2);
                item.name = temp[0];
                item.key = temp[1];
                allCities.add(item);
                line = br.readLine();
            }
            br.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shows the full default list once loading has finished.
        updateCityList(false, allCities);
    }

    /**
     * In default mode the list starts with the GPS row, the hot-city heading and the hot cities,
     * all keyed "#". The given cities follow, sorted by CityItem's own ordering, with a type-1
     * heading inserted whenever the first key character changes.
     */
    private void updateCityList(boolean isSearchMode, List<CityItem> cities) {
        List<CityItem> newData = new ArrayList<>();
        if (!isSearchMode) {
            // add items for default list
            // add GPS item
            if (TextUtils.isEmpty(locatedCity)) {
                gpsCityItem.name = getString(R.string.choose_city_gps_locating);
            } else {
                gpsCityItem.name = getString(R.string.choose_city_gps_mark) + locatedCity;
            }
            gpsCityItem.key = "#";
            newData.add(gpsCityItem);
            // add hot city title
            CityItem title = new CityItem(1);
            title.label = GalleryActionUtils.getString(R.string.hot_city);
            title.key = "#";
            newData.add(title);
            // add hot city itemlist
            for (int hotId : hotCityIds) {
                CityItem city = new CityItem(2);
                city.name = getString(hotId);
                city.key = "#";
                newData.add(city);
            }
        }
        // add sorted city in A-Z
        Collections.sort(cities);
        // Starting at '#' means keys that begin with '#', such as the custom search entry, get no
        // heading. Keys "BJ", "BS", "CD" give B, BJ, BS, C, CD.
        char currentTag = '#';
        char nextTag;
        for (CityItem city : cities) {
            nextTag = city.key.charAt(0);
            if (currentTag != nextTag) {
                currentTag = nextTag;
                CityItem label = new CityItem(1);
                label.label = String.valueOf(currentTag);
                label.key = label.label;
                newData.add(label);
            }
            newData.add(city);
        }
        // Clearing and refilling the same list object keeps the adapter's reference valid.
        displayedCities.clear();
        displayedCities.addAll(newData);
        cityAdapter.setData(displayedCities);
        cityAdapter.refresh();
        newData.clear();
    }

    /**
     * A city matches when its name or key contains the key, case-sensitive. If nothing matches, a
     * single type-2 entry named after the typed text with key "#" is offered, so an unlisted city
     * can still be picked.
     */
    private void filterCities(List<CityItem> filteredCities, String key) {
        // filter the input key for matched cities
        filteredCities.clear();
        // Reached when the input held only whitespace, which stripping turns into an empty key.
        if (TextUtils.isEmpty(key)) {
            filteredCities.addAll(allCities);
        } else {
            for (CityItem city : allCities) {
                if (city.name.contains(key) || city.key.contains(key)) {
                    filteredCities.add(city);
                }
            }
            if (CollectionUtils.isEmpty(filteredCities)) {
                CityItem customCity = new CityItem(2);
                customCity.name = key;
                customCity.key = "#";
                filteredCities.add(customCity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
        if(m_permissionHelper != null) {
            m_permissionHelper.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocateEvent event) {
        // Code 1 and unknown codes keep the previous locatedCity but still refresh the row below.
        switch (event.code) {
            case 0:
                // 定位成功
                locatedCity = event.location.city;
                break;
            case 1:
                break;
            case 2:
                // 定位失败
                locatedCity = getString(R.string.locate_err);
                break;
            default:
                break;
        }
        // Only the default list has the GPS row first. In search mode nothing changes now, and the
        // next rebuild picks up locatedCity.
        if(displayedCities.get(0).type == 3) {
            displayedCities.get(0).name = TextUtils.isEmpty(locatedCity) ? getString(R.string.choose_city_gps_locating) : getString(R.string.choose_city_gps_mark) + locatedCity;
            cityAdapter.refreshItem(0);
        }
    }

    /**
     * Launches with no extras, so a pick is saved through StoryDbManager and no result is set.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseCityActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Launches in result mode with the toggle visible and its initial state set. Any Throwable
     * from the launch is swallowed, so a failed start does nothing.
     */
    public static void startActivityForResult(Activity activity, boolean showPos, int code) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, ChooseCityActivity.class);
            intent.putExtra("ForResult", true);
            intent.putExtra("ShowPosToggle", true);
            intent.putExtra("ShowPos", showPos);
            activity.startActivityForResult(intent, code);
        } catch (Throwable ex) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                // Only the title back button stores this timestamp. The system back key goes
                // straight to finishWithResult.
                PrefStore.getInstance().putLong("H_C_U_GIVE_UP_SETTING_TIME", System.currentTimeMillis());
                finishWithResult();
                break;
            case R.id.tv_show_pos:
            case R.id.iv_show_pos:
                toggleShowPos();
                break;
            default:
                break;

        }
    }

    private void toggleShowPos() {
        showPos = !showPos;
        showPosIcon.setSelected(showPos);
    }

    /**
     * Returns the key of the first entry whose name equals name, or equals name with every "市"
     * removed, so "X市" matches an entry named "X". Returns null for empty input, an empty list or
     * no match.
     */
    private String findCityCode(String name) {
        if (TextUtils.isEmpty(name) || CollectionUtils.isEmpty(allCities)) {
            return null;
        }
        String insertName = name.replace("市", "");
        // True when name contained no "市", which skips the second comparison since it would repeat
        // the first.
        boolean sameName = name.equals(insertName);
        for (CityItem item : allCities) {
            if (item == null || TextUtils.isEmpty(item.name)) {
                continue;
            }
            if (name.equals(item.name)) {
                return item.key;
            }
            if (!sameName && !TextUtils.isEmpty(insertName) && insertName.equals(item.name)) {
                return item.key;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // In result mode, backing out still returns RESULT_OK with showPos but no city, so the
        // caller sees toggle changes.
        if (forResult) {
            Intent intent = new Intent();
            intent.putExtra("showPos", showPos);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions past the end are ignored.
        if (displayedCities == null || position >= displayedCities.size()) {
            return;
        }
        // Type 2 rows are selectable cities, whether listed, hot or custom.
        if (displayedCities != null && displayedCities.get(position) != null && displayedCities.get(position).type == 2) {
            if (forResult) {
                Intent intent = new Intent();
                intent.putExtra("city", displayedCities.get(position).name);
                String translate = displayedCities.get(position).key;
                // Hot cities and the custom search entry are keyed "#", so their key is looked up
                // by name. The result can be null when no entry matches.
                if ("#".equals(translate)) {
                    translate = findCityCode(displayedCities.get(position).name);
                }
                intent.putExtra("translate", translate);
                intent.putExtra("showPos", showPos);
                setResult(RESULT_OK, intent);
            } else {
                ToastUtils.show(getString(R.string.choose_city_succ) + displayedCities.get(position).name, ToastUtils.TipType.TYPE_GREEN);
                StoryDbManager.getInstance().saveHomeCity(displayedCities.get(position).name);
            }
            // For a city row, the event is posted in both modes before finishing.
            EventBus.getDefault().post(new MomentCityEvent(displayedCities.get(position).name));
            finish();
        } else if (displayedCities != null && displayedCities.get(position) != null && displayedCities.get(position).type == 3) {
            // The GPS row acts only after a successful locate. While locating or after an error, a
            // tap does nothing and the activity stays open.
            if (!TextUtils.isEmpty(locatedCity) && !locatedCity.equals(getString(R.string.locate_err))) {
                if (forResult) {
                    Intent intent = new Intent();
                    // Despite its name, this holds the city key. "translate" is left out when no
                    // entry matches.
                    String name = findCityCode(locatedCity);
                    if (!TextUtils.isEmpty(name)) {
                        intent.putExtra("translate", name);
                    }
                    intent.putExtra("showPos", showPos);
                    intent.putExtra("city", locatedCity);
                    Logger.i(LOG_TAG, "momentData set:" + locatedCity);
                    // On the GPS path, the event is posted only in result mode.
                    EventBus.getDefault().post(new MomentCityEvent(locatedCity));
                    setResult(RESULT_OK, intent);
                } else {
                    ToastUtils.show(getString(R.string.choose_city_succ) + locatedCity, ToastUtils.TipType.TYPE_GREEN);
                    StoryDbManager.getInstance().saveHomeCity(locatedCity);
                }
                finish();
            }
        }
    }
}
