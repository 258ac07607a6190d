/*
 * Lets the user pick the senior's language from the locales FPUtil.findLanguages returns for the
 * senior's phone model. onSeniorLoadFinished lists them, then checks and scrolls to the stored
 * locale. The save button copies the checked row into mSeniorLocale before calling the inherited
 * uploadSettings. getJson writes that locale under general.language as Locale.toString text, such
 * as "fr_FR", which is the form getSeniorLocale parses back.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.FPUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FPLanguageSettingActivity extends AbstractSettingActivity implements View.OnClickListener {

    Locale mSeniorLocale;
    List<Locale> mLocales;
    ListView mList;
    Button mSaveButton;
    String KEY_LANGUAGE = "general.language";

    @Override
    protected JSONObject getJson() throws Exception {
        return new JSONObject().put(KEY_LANGUAGE, mSeniorLocale.toString());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fplanguage_setting;
    }


    /**
     * The loop keeps the last index whose locale equals the stored one. If none matches, current
     * stays -1 and no row is checked.
     */
    @Override
    protected void onSeniorLoadFinished() {
        mList = (ListView) findViewById(R.id.list);
        mSaveButton = (Button) findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);

        mSeniorLocale = getSeniorLocale();
        mLocales = FPUtil.findLanguages(mSenior.getPhoneModel());

        mList.setAdapter(new LanguageAdapter(this, mLocales));
        int current = -1;
        Locale seniorLocale = mSeniorLocale;
        for (int i = 0; i < mLocales.size(); i++) {
            if (seniorLocale.equals(mLocales.get(i))) {
                current = i;
            }
        }
        if (current > -1) {
            mList.setItemChecked(current, true);
            // Scrolls toward a row a little past the checked one, with a bound that keeps it in
            // view. For example, current 7 scrolls to 10 with bound 5, and current 2 scrolls to 2
            // with bound 0.
            mList.smoothScrollToPosition(current > 5 ? current + 3 : current, current > 2 ? current - 2 : 0);
        }
    }

    /**
     * Parses the stored value as language_country, so "fr_FR" gives Locale("fr", "FR"). A missing
     * value, a value without an underscore or any other failure falls back to the device default
     * locale.
     */
    private Locale getSeniorLocale() {
        Locale seniorLocale;
        try {
            String[] data = mSettings.optString(KEY_LANGUAGE).split("_");
            seniorLocale = new Locale(data[0], data[1]);
        } catch (Exception e) {
            seniorLocale = Locale.getDefault();
        }
        return seniorLocale;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mSaveButton.getId()) {
            int position = mList.getCheckedItemPosition();
            // With no row checked the senior's locale is kept.
            if (position > -1)
                mSeniorLocale = mLocales.get(position);
            uploadSettings();
        }
    }


    private class LanguageAdapter extends ArrayAdapter<Locale> {
        public LanguageAdapter(Context ctx, List<Locale> items) {
            super(ctx, R.layout.item_language, items);
        }

        /**
         * Shows each locale's language name in the device's language, with the first letter
         * upper-cased; on a French device "français" becomes "Français".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_language, null);
            }
            Locale locale = getItem(position);
            CheckedTextView ctv = (CheckedTextView) v;
            String s = locale.getDisplayLanguage(Locale.getDefault());
            ctv.setText(s.substring(0, 1).toUpperCase() + s.substring(1));
            return v;
        }
    }
}
