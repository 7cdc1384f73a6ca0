package com.jaldazo.healthcare.utils;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jaldazo.healthcare.models.Land;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every region that has a calling code, as Land objects sorted by their translated name.
 */
public class CountryUtils {

    private static List<Land> sCountries;

    private CountryUtils() {
    }

    public static List<Land> getAllCountries(Context context) {
        if (sCountries == null) {
            return refreshCountries(context);
        }
        return sCountries;
    }

    /**
     * Builds the Land objects anew, since their translated name is fixed when they are created.
     */
    public static List<Land> refreshCountries(Context context) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<Land> countries = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            countries.add(new Land(region.toLowerCase(Locale.US),
                    String.valueOf(phoneNumberUtil.getCountryCodeForRegion(region)),
                    new Locale("", region).getDisplayCountry(Locale.ENGLISH)));
        }
        Collections.sort(countries, new Comparator<Land>() {
            @Override
            public int compare(Land first, Land second) {
                return first.getTranslatedName().compareTo(second.getTranslatedName());
            }
        });
        sCountries = countries;
        return countries;
    }
}
