/*
 * Lets the user pick a service city. onCreate parses the province XML through the base class,
 * sorts the city names with a Chinese collator, and groups each name under the pinyin first letter
 * from AlphabeticIndex. The list must be filled before the init method builds the adapter from it.
 * Tapping a row returns the city name in the result and finishes. The letter column on the right
 * scrolls the list to each letter's cities.
 */
package com.zaldemex.beautician.ui.home.beautician_info.city;

import android.content.Intent;
import android.icu.text.AlphabeticIndex;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.beautician_info.city.bean.CityData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择服务城市：按拼音首字母分组的城市列表，右侧字母快速定位
 */
@EActivity(R.layout.ui_beautician_service_city)
public class BeauticianServiceCityActivity extends BaseStatusBarActivity {
    /**
     * This is passed to setResult as the result code, not as a request code.
     */
    public static final int RESULT_REQUEST_SERVICE_CITY = 1004;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    ListView listView;
    @ViewById
    LinearLayout mLetterLayout;
    private ArrayList<CityData> cityDataArrayList = new ArrayList<CityData>();
    private CityAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 城市来自province_data.xml，与个人信息页用同一份城市名，返回的城市名可在其中查到编码和区县
        initProvinceDatas();
        // Only city names are taken; district data from the same parse is not used here.
        List<String> cityNames = new ArrayList<String>(mCityCodeDatasMap.keySet());
        // Sorting with a Chinese collator orders names by pronunciation, so cities with the same
        // first letter end up next to each other.
        Collections.sort(cityNames, Collator.getInstance(Locale.CHINA));
        // 中文排序的分组标签就是拼音首字母
        AlphabeticIndex.ImmutableIndex<String> index = new AlphabeticIndex<String>(Locale.CHINA).buildImmutableIndex();
        for (String cityName : cityNames) {
            // The label of the bucket the name falls into, for example the letter for its first
            // syllable.
            String firstPY = index.getBucket(index.getBucketIndex(cityName)).getLabel();
            CityData cityData = new CityData();
            cityData.setCityName(cityName);
            // Any label that is not a single capital letter, such as the index's underflow or
            // overflow bucket, is grouped under #.
            cityData.setFirstPY(firstPY.matches("[A-Z]") ? firstPY : "#");
            cityData.setCityCode(mCityCodeDatasMap.get(cityName));
            cityDataArrayList.add(cityData);
        }
        Collections.sort(cityDataArrayList, new PinyinComparator());
    }

    @AfterViews
    protected void init() {
        mTitle.setText("服务城市");
        mBack.setOnClickListener(onClickBack);
        // Uses the static activity as context, which onResume points at this screen.
        mAdapter = new CityAdapter(activity, cityDataArrayList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                // The tapped position is used directly as an index into cityDataArrayList, so the
                // adapter's rows must be in the same order as the list.
                mIntent.putExtra("mCurrentCity", cityDataArrayList.get(position).getCityName());
                setResult(RESULT_REQUEST_SERVICE_CITY, mIntent);
                finish();
            }
        });
        // This must come after the adapter is set, because every letter's click handler calls
        // mAdapter.
        initLetters();
    }

    /**
     * 右侧字母栏：列表中出现的每个首字母一个，点击跳到该字母的第一个城市
     */
    private void initLetters() {
        String lastLetter = "";
        for (CityData cityData : cityDataArrayList) {
            final String letter = cityData.getFirstPY();
            // Only consecutive repeats are skipped, so this depends on equal letters being
            // adjacent after the sort in onCreate.
            if (letter.equals(lastLetter)) {
                continue;
            }
            lastLetter = letter;
            TextView mLetter = new TextView(this);
            mLetter.setText(letter);
            mLetter.setGravity(Gravity.CENTER);
            mLetter.setTextColor(getResources().getColor(R.color.app_theme_color));
            mLetter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The letter's character is passed to the adapter as the section, and the
                    // returned position is the row selected.
                    listView.setSelection(mAdapter.getPositionForSection(letter.charAt(0)));
                }
            });
            // Zero height with weight 1 makes every letter share the column's height equally.
            mLetterLayout.addView(mLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
