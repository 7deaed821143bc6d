/*
 * Background task that builds the thumbnail for a view's item and posts an image update to the UI
 * handler when one exists. It then removes itself from the loader and clears the view's pending
 * task.
 */
package jp.co.beltelio.prt.PrintUtil;

class BitmapLoadRunnable implements Runnable {
    final ThumbnailImageView owner;

    BitmapLoadRunnable(ThumbnailImageView owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.item.prepareThumbnail(true);
        if ( owner.item.getThumbnail() != null ) {
            owner.activity.handler.post(new ImageUpdater(this));
        }

        owner.loader.removeTask(this);
        owner.loadTask = null;
    }
}
