/*
 * Supplies GenericItemsAdapter with country rows. getAllMatching filters countries by their
 * translated names, getNewItemView inflates a pick row, and fillItem shows the name with its
 * dialing code and highlights the chosen country. onItemChosen records the selection that
 * getChosenItem returns. The country list is reloaded whenever the default locale has changed
 * since the last query.
 */
package com.jaldazo.healthcare.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.utils.CountryUtils;
import com.rilixtech.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryItemsFiller
        implements GenericItemsAdapter.IItemsFiller<Land, View>
        , GenericItemsAdapter.IItemsHandler<Land> {

    private Context mContext;
    private Land mChosenItem;
    /**
     * The locale the country names were last built for, compared by reference with the current
     * default to detect a language switch.
     */
    private Locale mLocale = Locale.getDefault();

    public Land getChosenItem() {
        return mChosenItem;
    }

    public CountryItemsFiller(Context context) {
        this.mContext = context;
    }

    @NonNull
    public static String getFullPhone(String phone, Country country) {
        // Expects a non-empty phone; one leading zero is dropped before the country code is
        // prepended, so "0123" with code "44" gives "44123", with no plus sign.
        if (phone.charAt(0)=='0') phone = phone.substring(1);
        return country.getPhoneCode() + phone;
    }

    private List<Land> getFilteredCountriesList(Context context, String s) {
        s = s.toLowerCase();
        List<Land> allCountries;

        // After a locale change the list is refreshed so translated names follow the new language,
        // then the new locale is remembered for later queries.
        if (mLocale == Locale.getDefault()) {
            allCountries = CountryUtils.getAllCountries(context);
        }
        else {
            allCountries = CountryUtils.refreshCountries(context);
            mLocale = Locale.getDefault();
        }

        List<Land> filteredCountries = new ArrayList<>();
        for (Land country : allCountries) {
            // Case-insensitive substring match on the translated name; an empty query keeps every
            // country.
            if (country.getTranslatedName().toLowerCase().contains(s)) {
                filteredCountries.add(country);
            }
        }
        return filteredCountries;
    }

    @Override
    public List<Land> getAllMatching(int id, @NonNull  String s) {
        return getFilteredCountriesList(mContext, s);
    }

    @Override
    public void onItemChosen(int id, Land chosenItem) {
        this.mChosenItem = chosenItem;
    }

    @Override
    public View getNewItemView(int id, int horizontalPosition, ViewGroup root) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_text_pick, root, false);
    }

    @Override
    public void fillItem(int id, int position, int horizontalPosition, @NonNull View view, Land country, boolean isChosenItem) {
        // Each branch sets every highlight property, so a row never keeps the look of a previously
        // chosen item.
        view.findViewById(R.id.ITP_tail).setVisibility(isChosenItem ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ITP_checkable).setSelected(isChosenItem);

        TextView countryName = (TextView) view.findViewById(R.id.ITP_text);
        // Row text is the translated name followed by the dialing code, so code 44 shows as
        // "(+44)".
        String nameAndCode = country.getTranslatedName() + " " + "(+" + country.getPhoneCode() + ")";
        countryName.setText(nameAndCode);

        countryName.setSelected(isChosenItem);
        if (isChosenItem) {
            countryName.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            countryName.setTypeface(Typeface.DEFAULT);
        }
    }
}
