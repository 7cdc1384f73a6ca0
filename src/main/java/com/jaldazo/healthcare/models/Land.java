/*
 * Country entry whose display name comes from a Locale matched to its ISO code, falling back to
 * the supplied name when no locale is found; toString returns that name so list widgets show it.
 */
package com.jaldazo.healthcare.models;

import com.jaldazo.healthcare.utils.ALSUtilities;
import com.rilixtech.Country;

import java.util.Locale;

public class Land extends Country {
    private String translatedName;

    public String getTranslatedName() {
        return translatedName;
    }

    public Land(String iso, String phoneCode, String name) {
        super(iso, phoneCode, name);
        Locale locale = ALSUtilities.getLocaleByCountry(iso);
        translatedName = locale != null? locale.getDisplayCountry() : name;
    }

    @Override
    public String toString() {
        return translatedName;
    }
}
