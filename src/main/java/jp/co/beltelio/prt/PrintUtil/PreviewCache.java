/*
 * Holds the preview drawers built for a print job. When the first drawer reports it uses a drawing
 * cache, one background thread fills each drawer's cache in list order. updatePreviewDrawers first
 * releases any previous set; releasePreviewDrawers stops the thread, then destroys every cache.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

public class PreviewCache {
    static final String TAG = "PrintUtil.PreviewCache";

    private Context _context;
    private List<PreviewDrawer> _previewDrawers;
    private Thread _buildDrawingCacheThread;
    private boolean _buildDrawingCacheThreadDone;

    public PreviewCache(Context context) {
        _context = context;
    }

    public List<PreviewDrawer> getPreviewDrawers() {
        return _previewDrawers;
    }

    public List<PreviewDrawer> updatePreviewDrawers(PrintJob pjob) {
        // The thread iterates the _previewDrawers field, so the old thread must stop before the
        // list is replaced.
        releasePreviewDrawers();

        _previewDrawers = PreviewDrawer.createPreviewDrawers(pjob, false, false, _context);
        if (_previewDrawers != null && _previewDrawers.size() > 0) {
            PreviewDrawer drawer = _previewDrawers.get(0);
            if (drawer.useDrawingCache()) {
                // The flag is checked only between drawers, so a release lets the current
                // startBuildDrawingCache call finish before the loop stops.
                _buildDrawingCacheThreadDone = false;
                _buildDrawingCacheThread = new Thread() {
                    @Override
                    public void run() {
                        for (PreviewDrawer drawer : _previewDrawers) {
                            if (_buildDrawingCacheThreadDone)
                                break;
                            drawer.startBuildDrawingCache();
                        }
                        _buildDrawingCacheThread = null;
                    }
                };
                _buildDrawingCacheThread.start();
            }
        }
        return _previewDrawers;
    }

    public void releasePreviewDrawers() {
        if (_buildDrawingCacheThread != null) {
            _buildDrawingCacheThreadDone = true;
            Util.join(_buildDrawingCacheThread);
        }

        if (_previewDrawers == null)
            return;
        for (PreviewDrawer drawer : _previewDrawers) {
            drawer.destroyDrawingCache();
        }
        _previewDrawers = null;
    }
}
