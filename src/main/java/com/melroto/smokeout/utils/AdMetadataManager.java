/*
 * Supplies ad metadata as a MetaDataGenerator. Keywords come from a pipe-separated string in the
 * default shared preferences and are returned as a set; test devices come from one hard-coded
 * hashed id.
 */
package com.melroto.smokeout.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdMetadataManager implements AdManager.MetaDataGenerator {
    private static final String PREF_AD_KEYWORDS = "pref_adkeywords";
    private static final int MAX_KEYWORDS = 10;
    private final Context mContext;

    public AdMetadataManager(final Context context) {
        mContext = context;
    }

    private List<String> getKeywordsFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String preferenceKeywords = prefs.getString(PREF_AD_KEYWORDS, "");
        // TextUtils.split treats its second argument as a regular expression, so the pipe is
        // escaped. For example, "a|b|a" gives [a, b, a], and an empty or missing preference gives
        // an empty array rather than one empty string.
        String[] keywords  = TextUtils.split(preferenceKeywords, "\\|");
        List<String> returnList = new ArrayList<String>(keywords.length);
        Collections.addAll(returnList, keywords);
        return returnList;
    }

    @Override
    public Set<String> getKeywords() {
        // Copying into a HashSet removes duplicates and order, so [a, b, a] becomes {a, b}; the
        // preferences are re-read on each call.
        Set<String> keywordSet = new HashSet<String>();
        List<String> keywordsFromPrefs = getKeywordsFromPrefs();
        for (String word : keywordsFromPrefs) {
            keywordSet.add(word);
        }
        return keywordSet;
    }

    @Override
    public Set<String> getTestDevices() {
        Set<String> hashedDeviceIds = new HashSet<String>();
        // now add registered test devices here
        // TODO: Put these onto server, not here
        hashedDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");

        return hashedDeviceIds;
    }

}
