/*
 * Feeds GenericItemsAdapter with language rows built from every locale the runtime offers.
 * getAllMatching returns languages whose display names contain the query, sorted by those names.
 * fillItem renders each row and shows the chosen one in bold, and onItemChosen stores the pick for
 * getChosenItem. The list is rebuilt on each query, not cached.
 */
package com.jaldazo.healthcare.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.models.Language;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.utils.ALSUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageItemsFiller
        implements GenericItemsAdapter.IItemsFiller<Language, View>
        , GenericItemsAdapter.IItemsHandler<Language> {

    private Context mContext;
    private Language mChosenItem;

    public Language getChosenItem() {
        return mChosenItem;
    }

    public LanguageItemsFiller(Context context) {
        this.mContext = context;
    }

    @Override
    public void onItemChosen(int id, Language chosenItem) {
        this.mChosenItem = chosenItem;
    }

    @Override
    public View getNewItemView(int id, int horizontalPosition, ViewGroup root) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_text_pick, root, false);
    }

    @SuppressLint("ResourceType")
    @Override
    public void fillItem(int id,
                         int position, int horizontalPosition,
                         @NonNull View view,
                         @NonNull Language language,
                         boolean isChosenItem) {
        // Each branch sets every highlight property, so a row never keeps the look of a previously
        // chosen item.
        view.findViewById(R.id.ITP_tail).setVisibility(isChosenItem ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ITP_checkable).setSelected(isChosenItem);

        TextView languageName = (TextView) view.findViewById(R.id.ITP_text);

        languageName.setSelected(isChosenItem);
        languageName.setText(language.toString());
        if (isChosenItem) {
            languageName.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            languageName.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public List<Language> getAllMatching(int id, @NonNull String s) {
        return getFilteredLanguagesList(s);
    }

    @NonNull
    private List<Language> getFilteredLanguagesList(@NonNull String s) {
        s = s.toLowerCase();
        Locale[] locales = Locale.getAvailableLocales();

        List<Language> filteredLanguages = new ArrayList<>();
        for (Locale locale : locales) {
            // Locales without a language, such as the root locale, give an empty display name and
            // are skipped.
            String translatedName = locale.getDisplayLanguage();
            if (translatedName!=null
                    && ! translatedName.isEmpty()
                    && translatedName.toLowerCase().contains(s)) {
                Language language = new Language(locale);
                // Many locales share one language, such as English across several countries, so a
                // Language is added only when ALSUtilities.isNotExist accepts it against the
                // entries collected so far.
                if (ALSUtilities.isNotExist(filteredLanguages, language)) {
                    filteredLanguages.add(language);
                }
            }
        }
        // Sorts through Language.compareTo, which orders alphabetically by display name.
        Collections.sort(filteredLanguages);
        return filteredLanguages;
    }
}
