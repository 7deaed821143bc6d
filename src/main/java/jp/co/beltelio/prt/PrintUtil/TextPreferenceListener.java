/*
 * Accepts or rejects an edit to a text preference by passing the preference and its new string to
 * PrintPreferenceFragment.isValidRange. The casts require the listener to be attached only to
 * EditTextPreference entries whose values are strings.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

class TextPreferenceListener implements Preference.OnPreferenceChangeListener
{
    final PrintPreferenceFragment owner;

    TextPreferenceListener(PrintPreferenceFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        EditTextPreference textPref = (EditTextPreference)preference;
        return PrintPreferenceFragment.isValidRange(owner, textPref, (String)newValue);
    }
}
