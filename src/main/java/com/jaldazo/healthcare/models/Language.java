/*
 * Wraps a Locale's language code and its language name as displayed in the default locale.
 * Ordering and toString both use the display name, so sorted lists read alphabetically as shown to
 * the user.
 */
package com.jaldazo.healthcare.models;

import android.support.annotation.NonNull;

import java.util.Locale;

public class Language implements Comparable<Language>{
    private String name;
    private String translatedName;

    public String getName() {
        return name;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public Language(Locale locale) {
        name = locale.getLanguage();
        translatedName = locale.getDisplayLanguage();
    }

    @Override
    public String toString() {
        return translatedName;
    }

    @Override
    public int compareTo(@NonNull Language other) {
        return this.toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
