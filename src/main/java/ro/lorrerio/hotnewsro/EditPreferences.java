/*
 * Builds the preference screen: it loads the static preferences, then adds one category per
 * distinct feed category and one checkbox per feed from the application's feed list. Two passes
 * over the same map ensure every category exists before checkboxes go into it.
 */
package ro.lorrerio.hotnewsro;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.Iterator;

import ro.lorrerio.hotnewsro.datamodel.Feed;

public class EditPreferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        PreferenceScreen root = getPreferenceScreen();
        HashMap<String,PreferenceCategory> cats = new HashMap<>();
        Feed f;
        for (Iterator<Feed> i = ((IMainFeed) getApplication()).getFeedList().values().iterator(); i.hasNext(); ) {
            f = i.next();
            // Categories are keyed by name, so feeds with the same category share one section.
            if (!cats.containsKey(f.getCateg())) {
                PreferenceCategory newCat = new PreferenceCategory(this);
                newCat.setTitle(f.getCateg());
                cats.put(f.getCateg(), newCat);
                root.addPreference(newCat);
            }

        }
        CheckBoxPreference cb;
        for (Iterator<Feed> i = ((IMainFeed) getApplication()).getFeedList().values().iterator(); i.hasNext(); ) {
            f = i.next();
            cb = new CheckBoxPreference(this);
            cb.setTitle(f.getLongName());
            // Each checkbox is stored under the feed name and defaults to the feed's
            // default-display flag.
            cb.setKey(f.getName());
            cb.setDefaultValue(f.isDefaultDisplay());
            // The first pass added every category, so this lookup always finds one.
            cats.get(f.getCateg()).addPreference(cb);
        }
    }
}
