package com.ralrobex.memory.booster.pro.animal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.CleanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language list, opened from the settings. Picking another language stores it (as CleanUtils
 * reads it back), applies it and reopens the settings with "isLocaleChanged", so leaving them
 * posts the LocaleChangedEvent.
 */
public class SheepLSet extends BaseActivity implements AdapterView.OnItemClickListener {

    /** Language and country of each row, one for each language the app's strings ship in; the
     * first row follows the system. */
    static final String[][] LANGUAGES = {{"DEFAULT", ""}, {"en", ""}, {"de", ""}, {"es", ""},
            {"fr", ""}};
    /**
     * Index of the saved language. It stays 0 (system default) when the saved locale matches no
     * row.
     */
    private int current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheep_lset);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.cs_language));

        Locale saved = CleanUtils.getSavedLocale(this);
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.cs_language_default));
        // Starts at 1: row 0's "DEFAULT" is no language code, and its name comes from a string
        // resource.
        for (int i = 1; i < LANGUAGES.length; i++) {
            Locale locale = new Locale(LANGUAGES[i][0], LANGUAGES[i][1]);
            if (locale.equals(saved)) {
                current = i;
            }
            // Each language is named in itself, e.g. "de" shows as "Deutsch" whatever language is
            // active.
            names.add(locale.getDisplayName(locale));
        }
        ListView list = (ListView) findViewById(R.id.language_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setItemChecked(current, true);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking the row already checked changes nothing and only closes.
        if (position == current) {
            finish();
            return;
        }
        // commit writes synchronously, before applySavedLocale reads the values back. Row 0 stores
        // "DEFAULT" with an empty country.
        getSharedPreferences("deepclearclean", MODE_PRIVATE).edit()
                .putString("language_locale", LANGUAGES[position][0])
                .putString("language_country", LANGUAGES[position][1]).commit();
        CleanUtils.applySavedLocale(this);

        Intent intent = new Intent(this, SheepSet.class);
        intent.putExtra("isLocaleChanged", true);
        // CLEAR_TOP finishes the settings screen below, so it starts again in the new language
        // with the extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
