/*
 * Shows a country list read from a bundled JSON file, grouped by the first letter of each name,
 * and returns the picked country's name and phone code to the calling activity. Loading runs on
 * the disk-IO executor, which parses the JSON, builds a map from each letter to its first row,
 * then posts the records to the adapter on the main thread. An item decoration compares each row's
 * letter with the one before it, so it can reserve and draw either a letter header or a thin
 * divider. Touching the side bar looks up that map and scrolls the group's first row to the top.
 */
package com.dorratia.im.ui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.lib_im.utils.AppExecutors;
import com.google.gson.annotations.SerializedName;
import com.dorratia.im.R;
import com.dorratia.im.widget.contacts.ContactsSideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelectAreaActivity extends BaseUIActivity {

    @BindView(R.id.rv_countries)
    RecyclerView        rvCountries;
    @BindView(R.id.contacts_sidebar)
    ContactsSideBar     mContactsSideBar;

    private CountryAdapter countryAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds each letter's first adapter position, plus "↑" for position 0. It is written on the
     * disk-IO thread by buildLetterIndex and read on the main thread by the side-bar listener,
     * hence the concurrent map. Letters with no countries have no entry.
     */
    private Map<String, Integer> letterIndexMap = new ConcurrentHashMap<>(28);

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_area;
    }

    @Override
    public void initView() {
        setupCountryList();
        setupSideBar();
    }

    @Override
    public void initData() {
        super.initData();
        // Loading is asynchronous, so the list stays empty until applyCountries runs on the main
        // thread.
        loadCountriesAsync();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.select_area);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();

        titleBar.setBackgroundResource(R.color.colorGray);
        flContainer.setBackgroundResource(R.color.colorGray);
    }

    private void setupCountryList() {
        // Starts with no rows, so the decoration has nothing to draw until replaceData fills it.
        countryAdapter = new CountryAdapter(new ArrayList<>(0));
        rvCountries.setAdapter(countryAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvCountries.setLayoutManager(layoutManager);
        // Tapping any row ends the activity with a result.
        countryAdapter.setOnItemClickListener((adapter, view, position) -> returnSelectedCountry(adapter, view, position));
        rvCountries.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Only attached children are visited, so headers and dividers are drawn just for
                // rows on screen.
                final int childCount = parent.getChildCount();
                int left = SizeUtils.dp2px(15f);
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int adapterPosition = parent.getChildAdapterPosition(child);
                    // For adapter position 0 the previous letter is "", so the first row gets a
                    // header. With letters A, A, B: row 0 draws header A, row 1 a divider and row
                    // 2 header B.
                    String preLetter = getLetterAt(adapterPosition - 1);
                    String letter = getLetterAt(adapterPosition);
                    // Same letter as the previous item: draw a divider; otherwise draw the letter header
                    if (preLetter.equals(letter)) {
                        int right = child.getRight();
                        int top = child.getTop();
                        // The divider sits in the band just above the child's top, which
                        // getItemOffsets leaves open for rows that repeat the previous letter.
                        int bottom = top - (int) getResources().getDimension(R.dimen.dp_1);
                        paint.setColor(getResources().getColor(R.color.white));
                        // The first 15dp is painted white and the rest grey, so the divider starts
                        // at the same x as the header text.
                        c.drawRect(0, top, left, bottom, paint);
                        paint.setColor(getResources().getColor(R.color.color_E9E9E9));
                        c.drawRect(left, top, right, bottom, paint);
                    } else {
                        paint.setColor(getResources().getColor(R.color.black));
                        int textSize         = SizeUtils.sp2px(16f);
                        int letterContainer  = SizeUtils.sp2px(26f);
                        paint.setTextSize(textSize);

                        // The box spans the 26sp above the child, the same gap getItemOffsets
                        // reserves, so its centerY lies 13sp above the child's top.
                        RectF rectLetterContainer = new RectF(0, child.getTop(), 0, child.getTop() - letterContainer);

                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        // This is the shift from the vertical centre to the text baseline, half
                        // the font height minus its bottom, so the letter sits centred in the box.
                        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                        c.drawText(letter, left, rectLetterContainer.centerY() + baseline, paint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // This repeats the comparison made in onDraw so the space matches what is drawn:
                // 26sp above the first row of each letter group and 1sp above the others.
                int  position   = params.getViewAdapterPosition();
                String preLetter = getLetterAt(position - 1);
                String letter    = getLetterAt(position);
                if (preLetter.equals(letter)) {
                    outRect.top = SizeUtils.sp2px(1f);
                } else {
                    outRect.top = SizeUtils.sp2px(26f);
                }
            }

            private String getLetterAt(int index) {
                // A negative index gives "", which differs from any non-empty letter and so marks
                // row 0 as a group start.
                if (index < 0)
                    return "";
                return countryAdapter.getItem(index).cNameFirstLetter;
            }
        });
    }

    private void returnSelectedCountry(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // The caller reads the result from the extras "area" (cname) and "areaPhoneCode".
        intent.putExtra("area", countryAdapter.getItem(position).cname);
        intent.putExtra("areaPhoneCode", countryAdapter.getItem(position).phoneCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupSideBar() {
        mContactsSideBar.setSideBarListener(new ContactsSideBar.ISideBarListener() {
            @Override
            public void onTouchPretreatment() {
            }

            @Override
            public void onTouchMove(String letter) {
                // This guard skips side-bar letters that have no countries.
                if (letterIndexMap.containsKey(letter)) {
                    int position = letterIndexMap.get(letter);
                    // An offset of 0 puts the group's first row at the top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onSideBarClick(int position, String letter) {
                if (letterIndexMap.containsKey(letter)) {
                    int destPosition = letterIndexMap.get(letter);
                    layoutManager.scrollToPositionWithOffset(destPosition, 0);
                }
            }

            @Override
            public void onTouchActionUp() {
            }
        });
    }

    private void loadCountriesAsync() {
        // Reading and parsing the JSON stay off the main thread.
        AppExecutors.getInstance().diskIO().execute(() -> loadCountries());
    }

    private void loadCountries() {
        try {
            String     fullJson = StringUtil.getJsonFile(this, "countries.json");
            Country country  = GsonUtils.fromJson(fullJson, Country.class);
            buildLetterIndex(country);
            // The index is filled before the records are posted, so the side bar can already jump
            // by the time the rows appear; the adapter is changed only on the main thread.
            AppExecutors.getInstance().mainThread().execute(() -> applyCountries(country));
        } catch (IOException e) {
            // On failure nothing is posted, so the list stays empty and the map is left untouched.
            e.printStackTrace();
        }
    }

    private void applyCountries(Country country) {
        countryAdapter.replaceData(country.records);
    }

    private void buildLetterIndex(Country country) {
        // With no records the map stays empty and side-bar touches do nothing.
        if (country.records == null || country.records.size() == 0)
            return;

        String currentLetter = "";
        letterIndexMap.put("↑", 0);
        for (int i = 0; i < country.records.size(); i++) {
            String letter = country.records.get(i).cNameFirstLetter;
            // Only the start of each run of equal letters is stored, which assumes the records are
            // grouped by letter. For A, A, B, B, C the map gets A→0, B→2 and C→4, and a letter
            // that shows up again later is overwritten with the later start.
            if (!letter.equals(currentLetter)) {
                letterIndexMap.put(letter, i);
                currentLetter = letter;
            }
        }
    }

    /**
     * This is the Gson model of the JSON root, whose "RECORDS" array holds the countries in
     * display order.
     */
    class Country {

        @SerializedName("RECORDS")
        public List<Records> records;

        /**
         * One country. In this file only cNameFirstLetter, cname and phoneCode are read.
         */
        public class Records {
            @SerializedName("cNameFirstLetter")
            public String cNameFirstLetter;
            @SerializedName("cname")
            public String cname;
            @SerializedName("code")
            public String code;
            @SerializedName("full_cname")
            public String fullCname;
            @SerializedName("full_name")
            public String fullName;
            @SerializedName("name")
            public String name;
            @SerializedName("phoneCode")
            public String phoneCode;
        }
    }

    /**
     * Each record is shown as an item_country row with its cname and phoneCode.
     */
    class CountryAdapter extends BaseQuickAdapter<Country.Records, BaseViewHolder> {

        public CountryAdapter(List<Country.Records> data) {
            super(R.layout.item_country, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Country.Records item) {
            convertItem(helper, item);
        }

        protected void convertItem(BaseViewHolder helper, Country.Records item) {
            helper.setText(R.id.tv_country_name, item.cname);
            helper.setText(R.id.tv_phone, item.phoneCode);
        }
    }
}
