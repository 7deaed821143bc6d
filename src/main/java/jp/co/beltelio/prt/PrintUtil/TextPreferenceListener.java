package jp.co.beltelio.prt.PrintUtil;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.w;

class TextPreferenceListener implements w
{
    final PrintPreferenceFragment owner;

    TextPreferenceListener(PrintPreferenceFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean a(Preference preference, Object newValue)
    {
        // Cast assumes this listener is only attached to EditTextPreference instances with String
        // values.
        EditTextPreference textPref = (EditTextPreference)preference;
        // The owner's check decides whether the typed text is stored.
        return PrintPreferenceFragment.access$2900(owner, textPref, (String)newValue);
    }
}
