/*
 * Builds the list once in onSetup: each code from Locale.getISOCountries becomes a Country named
 * in the locale LocaleUtils.getSavedLocale returns (Locale.ENGLISH passed as its fallback), sorted
 * by a Collator for that same locale, then shown through an ArrayAdapter. onSizeChanged splits the
 * screen into a title bar and the list. A row tap packs that Country with toJson as the result,
 * while the back button finishes with no result set.
 */
package com.sys.lummic.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.LocaleUtils;
import unnamed.ViewFactory;

/**
 * Country picker (ActFeedbk's nationality, the registration's country): the ISO countries named in
 * the app language, sorted by name. A tap returns RESULT_OK with COUNTRY_KEY holding the country as
 * JSON, which Country.parseJson reads back.
 */
public class ActCountry extends ActBasic implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "ActCountry";
    /**
     * Extra name shared with ActLogin.onActivityResult; its value is the String from toJson, not a
     * parcelable object.
     */
    public static final String COUNTRY_KEY = "elxCountryItemKey";

    public ViewGroup rootView = null;
    public TextView titleView = null;
    public lxImg backButton = null;
    public ListView listView = null;
    /**
     * Backs the adapter directly, so after the sort a row position is also the index here;
     * onItemClick relies on that, so the order must not change once the adapter is set.
     */
    public final List<Country> countries = new ArrayList<>();

    public static class Country {
        /**
         * Shown on each row, since toString returns it and ArrayAdapter labels non-text items with
         * toString.
         */
        public String name = null;
        public String code = null;     // ISO 3166 alpha-2, e.g. "GB"

        public Country() {
        }

        public Country(String code, Locale language) {
            this.code = code;
            // An empty language with the code as region gives a locale whose display country is
            // translated into the given language, e.g. "DE" gives "Germany" in English and
            // "Deutschland" in German.
            this.name = new Locale("", code).getDisplayCountry(language);
        }

        // 0 when json holds a country code; otherwise -1 and the country is left as it was.
        public int parseJson(String json) {
            try {
                JSONObject js = new JSONObject(json);
                // getString throws when "code" is missing, and it runs before any field is set, so
                // a failed parse leaves the object unchanged; a missing "name" only becomes ""
                // through optString.
                String c = js.getString("code");
                name = js.optString("name");
                code = c;
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        public String toJson() {
            try {
                return new JSONObject().put("name", name).put("code", code).toString();
            } catch (Exception e) {
                return null;
            }
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public void onSetup() {
        rootView = getMainView(0);
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFFF2F2F2);

        titleView = ViewFactory.createTextView(this, rootView, getString(R.string.register_selCountry), 0xFF626262, 0, null);
        backButton = ViewFactory.createImageButton(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

        Locale language = LocaleUtils.getSavedLocale(this, Locale.ENGLISH);
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, language));
        }
        // Locale-aware collation puts accented or non-Latin names where readers of that language
        // expect them, not in raw character-code order.
        final Collator collator = Collator.getInstance(language);
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(this);
        rootView.addView(listView);
    }

    @Override
    public void onSizeChanged(float w, float h) {
        // Title bar is 6.5% of the height: h = 2000 gives a 130 px bar with 42 px title text (0.35
        // * 0.06 * 2000), a 130 px square back button at top left, and a list from y 130 with
        // height 1870.
        final float ACT_HEIGHT = 0.065f * h;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * 0.06f * h);
        ViewFactory.placeView(0f, 0f, w, ACT_HEIGHT, titleView);
        ViewFactory.placeView(0f, 0f, ACT_HEIGHT, ACT_HEIGHT, backButton);
        ViewFactory.placeView(0f, ACT_HEIGHT, w, h - ACT_HEIGHT, listView);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra(COUNTRY_KEY, countries.get(position).toJson());
        setResult(RESULT_OK, data);
        finish();
    }
}
