/*
 * Keeps one ordered list of PicItem entries behind two views: a ViewPager fed by an
 * ImagePagerAdapter and a RecyclerView grid fed by a WorkingGridAdapter. Adding, moving, removing
 * and clearing items each notify the grid adapter and then either reload pages or install a fresh
 * pager adapter, so both views follow the list. The current item is always the pager's current
 * page. setThumbnailAdapter must be called before those paths, since they call the grid adapter
 * directly.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImagePagerController {
    /**
     * Download threads keyed by string; stopAllThreads interrupts them while holding this map's
     * lock.
     */
    Map downloadThreads;
    ArrayList items;
    private AppCompatActivity activity;
    FragmentManager fragmentManager;
    LayoutInflater inflater;
    ImagePagerAdapter pagerAdapter;
    RecyclerView recyclerView;
    ViewPager viewPager;
    WorkingGridAdapter thumbnailAdapter;

    public ImagePagerController(AppCompatActivity activity, ViewPager viewPager, RecyclerView recyclerView) {
        this.downloadThreads = new HashMap();
        this.pagerAdapter = null;
        this.thumbnailAdapter = null;
        this.activity = activity;
        this.viewPager = viewPager;
        this.recyclerView = recyclerView;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        this.fragmentManager = this.activity.getSupportFragmentManager();
        // Keeps three pages on each side of the current one attached to the pager.
        this.viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Deletes the files of every item, then interrupts and forgets every download thread; the item
     * list itself is left as it is.
     */
    public void stopAllThreads() {
        int i = 0;
        while (i < this.items.size()) {
            deleteItemFiles(i);
            i++;
        }
        synchronized (this.downloadThreads) {
            for (String key : (Set<String>) this.downloadThreads.keySet()) {
                ((Thread) this.downloadThreads.get(key)).interrupt();
            }
            this.downloadThreads.clear();
        }
    }

    /**
     * Reads the item from the list, so it must run before the item is removed, as removeCurrent
     * and clearAll do; the thumbnail file is deleted only when one is set and exists.
     */
    public void deleteItemFiles(int index) {
        PicItem picItem = (PicItem) this.items.get(index);
        File file = new File(picItem.getUri().getPath());
        if (file.delete()) {
            file.deleteOnExit();
        }
        if (picItem.getThumbnailUri() != null) {
            File fileThumb = new File(picItem.getThumbnailUri().getPath());
            if (fileThumb.exists()) {
                fileThumb.delete();
            }
        }
    }

    /**
     * Stores uri as the current item's thumbnail, not as its image file.
     */
    public void setCurrentUri(Uri uri) {
        int currentIndex = getCurrentIndex();
        ((PicItem) this.items.get(currentIndex)).setThumbnailUri(uri);
    }

    /**
     * Appends one PicItem per Uri and installs a new pager adapter. Example: with 3 items and 2
     * added, the grid gets notifyItemRangeInserted(3, 2).
     */
    public void addItems(ArrayList arrayList) {
        // Saved before the adapter swap and set back at the end, since a new adapter resets the
        // pager's position.
        int currentItem = this.viewPager.getCurrentItem();
        int size = this.items.size();
        int addedCount = arrayList.size();
        int i = 0;
        while (i < arrayList.size()) {
            this.items.add(new PicItem((Uri) arrayList.get(i), 0, false, null));
            i++;
        }
        this.pagerAdapter = new ImagePagerAdapter(this, this.fragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.thumbnailAdapter.notifyItemRangeInserted(size, addedCount);
        this.viewPager.setCurrentItem(currentItem);
    }

    public void setThumbnailAdapter(WorkingGridAdapter workingGridAdapter) {
        this.thumbnailAdapter = workingGridAdapter;
    }

    public void setCurrentSelected(boolean selected) {
        int currentItem = this.viewPager.getCurrentItem();
        ((PicItem) this.items.get(currentItem)).setSelected(selected);
    }

    /**
     * Returns false with nothing changed when either index is past the list or the grid's count.
     * Example: from 1 to 4 takes out item 1, the old items 2 to 4 shift down to 1 to 3, the item
     * lands at 4, and pages 1 to 4 are reloaded because each now holds a different item.
     */
    public boolean moveItem(int from, int to) {
        int min = Math.min(from, to);
        int max = Math.max(from, to);
        if (this.items.size() <= max || this.thumbnailAdapter.getItemCount() <= max) {
            return false;
        }
        PicItem picItem = (PicItem) this.items.get(from);
        this.items.remove(from);
        this.items.add(to, picItem);
        this.thumbnailAdapter.notifyItemMoved(from, to);
        while (min <= max) {
            this.pagerAdapter.reloadItem(min);
            min++;
        }
        new AnalyticsTracker2(this.activity.getApplicationContext()).sendPhotoEvent(ImageAction.MOVE);
        return true;
    }

    public int getCount() {
        return this.items.size();
    }

    public void setCurrentPage(int i) {
        this.viewPager.setCurrentItem(i);
    }

    /**
     * The argument is the current state; the item gets its inverse, and both views are updated to
     * match.
     */
    public void toggleCurrentSelected(boolean selected) {
        int currentItem = getCurrentIndex();
        ((PicItem) this.items.get(currentItem)).setSelected(!selected);
        this.thumbnailAdapter.notifyItemChanged(currentItem);
        this.pagerAdapter.showImage(currentItem, !selected);
    }

    /**
     * Returns the current item's thumbnail Uri; getCurrentFile returns the image file instead.
     */
    public Uri getCurrentUri() {
        PicItem picItem = (PicItem) this.items.get(this.viewPager.getCurrentItem());
        if (picItem != null) {
            return picItem.getThumbnailUri();
        }
        return null;
    }

    /**
     * true hides the pager (8 is View.GONE) and shows the grid (0 is View.VISIBLE); false does the
     * reverse.
     */
    public void setPagerVisible(boolean hidePager) {
        if (hidePager) {
            this.viewPager.setVisibility(8);
            this.recyclerView.setVisibility(0);
            return;
        }
        this.viewPager.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    public Uri getCurrentFile() {
        return ((PicItem) this.items.get(getCurrentIndex())).getUri();
    }

    /**
     * Returns the live list, so changes made through it bypass the adapter notifications done
     * here.
     */
    public ArrayList getItems() {
        return this.items;
    }

    public int getCurrentIndex() {
        return this.viewPager.getCurrentItem();
    }

    public boolean isCurrentSelected() {
        return ((PicItem) this.items.get(getCurrentIndex())).isSelected();
    }

    /**
     * size is read before clearing because the grid's removal notice needs the old count.
     */
    public void clearAll() {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            deleteItemFiles(i);
        }
        this.items.clear();
        this.pagerAdapter = new ImagePagerAdapter(this, this.fragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.thumbnailAdapter.notifyItemRangeRemoved(0, size);
    }

    /**
     * Deletes the current item's files before removing it, rebuilds the pager adapter, and then
     * selects the same index again.
     */
    public void removeCurrent() {
        int currentItem = this.viewPager.getCurrentItem();
        int size = this.items.size();
        deleteItemFiles(currentItem);
        this.items.remove(currentItem);
        this.pagerAdapter = new ImagePagerAdapter(this, this.fragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.thumbnailAdapter.notifyItemRemoved(currentItem);
        if (currentItem == size) {
            currentItem--;
        }
        this.viewPager.setCurrentItem(currentItem);
    }

    public void deleteCurrentFiles() {
        deleteItemFiles(this.viewPager.getCurrentItem());
    }

    /**
     * Redraws the current item in both views after its data changed in place, such as a new
     * thumbnail Uri.
     */
    public void refreshCurrent() {
        int currentIndex = getCurrentIndex();
        this.thumbnailAdapter.notifyItemChanged(currentIndex);
        this.pagerAdapter.reloadItem(currentIndex);
    }
}
