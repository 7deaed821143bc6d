/*
 * Holds the geometry that ties a scaled preview image to the real scanned image: a base rectangle,
 * real and preview rectangles, a scale rate (preview = real × rate), a rotation, and a flag set
 * when no preview selection applies. The two Translate methods convert between preview and real
 * coordinates with the rate. Getters return the held Rect objects themselves, so changes by
 * callers alter this state, while setters copy values in.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

public class PreviewImageValue {
    private Rect mrBaseImageRect = new Rect();
    private Rect mrRealImageRect = new Rect();
    private Rect mrPreviewImageRect = new Rect();
    /**
     * Scale from real to preview coordinates. A value of 0 makes both translations return an empty
     * rect.
     */
    private double mfImageRate = 1.0d;
    private int mnRotate = 0;
    /**
     * When true, translating to real coordinates ignores the preview rect and returns a copy of
     * the real rect.
     */
    private boolean mbNoSelectPreview = true;

    public PreviewImageValue() {
        this.mrPreviewImageRect.set(0, 0, 0, 0);
        this.mrRealImageRect.set(0, 0, 0, 0);
        this.mrBaseImageRect.set(0, 0, 0, 0);
        this.mfImageRate = 1.0d;
        this.mnRotate = 0;
        this.mbNoSelectPreview = true;
    }

    public Rect GetBaseImageRect() {
        return this.mrBaseImageRect;
    }

    public double GetImageRate() {
        return this.mfImageRate;
    }

    public Rect GetPreviewImageRect() {
        return this.mrPreviewImageRect;
    }

    public Rect GetRealImageRect() {
        return this.mrRealImageRect;
    }

    public int GetRotate() {
        return this.mnRotate;
    }

    public void SetBaseImageRect(Rect imageRect) {
        this.mrBaseImageRect.set(imageRect);
    }

    public void SetImageRate(double imageRate) {
        this.mfImageRate = imageRate;
    }

    /**
     * isPreview is stored directly as the no-selection flag, so passing true makes translation use
     * the real rect.
     */
    public void SetPreviewImageRect(Rect PreviewRect, boolean isPreview) {
        this.mrPreviewImageRect.set(PreviewRect);
        this.mbNoSelectPreview = isPreview;
    }

    public void SetRealImageRect(Rect RealImageRect) {
        this.mrRealImageRect.set(RealImageRect);
    }

    public void SetRotate(int nRotate) {
        this.mnRotate = nRotate;
    }

    public Rect TranslateAndReturnFromPreviewImageRectToRealImageRect() {
        Rect changedRect = new Rect();
        if (this.mbNoSelectPreview) {
            changedRect.set(this.mrRealImageRect);
        } else if (this.mfImageRate != 0.0d) {
            // Each edge is divided by the rate and truncated toward zero. For example, left 50 at
            // rate 0.25 gives 200, and left 7 at rate 2.0 gives 3.
            changedRect.set((int) (((double) this.mrPreviewImageRect.left) / this.mfImageRate), (int) (((double) this.mrPreviewImageRect.top) / this.mfImageRate), (int) (((double) this.mrPreviewImageRect.right) / this.mfImageRate), (int) (((double) this.mrPreviewImageRect.bottom) / this.mfImageRate));
        }
        return changedRect;
    }

    public Rect TranslateAndReturnFromRealImageRectToPreviewImageRect() {
        Rect changedRect = new Rect();
        if (this.mfImageRate != 0.0d) {
            // Each edge is multiplied by the rate and truncated, so right 1001 at rate 0.5 gives
            // 500. With rate 0 the rect stays (0,0,0,0).
            changedRect.set((int) (((double) this.mrRealImageRect.left) * this.mfImageRate), (int) (((double) this.mrRealImageRect.top) * this.mfImageRate), (int) (((double) this.mrRealImageRect.right) * this.mfImageRate), (int) (((double) this.mrRealImageRect.bottom) * this.mfImageRate));
        }
        return changedRect;
    }
}
