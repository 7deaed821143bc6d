/*
 * Collapses the search menu item and clears its query, without submitting it, whenever the search
 * view loses focus, so search reopens with an empty field.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Listens for loss of focus of the search window.
 */

class SearchFocusListener implements View.OnFocusChangeListener {

    final MenuItem item;
    final SearchView searchView;
    final CloudServiceHubActivity activity;

    SearchFocusListener(CloudServiceHubActivity activity, MenuItem item, SearchView searchView) {

        this.activity = activity;
        this.item = item;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (!hasFocus) {
            item.collapseActionView();
            searchView.setQuery("", false);
        }
    }
}
