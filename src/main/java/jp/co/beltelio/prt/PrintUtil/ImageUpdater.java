/*
 * When run, sets the owning loader's view bitmap to the thumbnail of its item.
 */
package jp.co.beltelio.prt.PrintUtil;

class ImageUpdater implements Runnable {
	final BitmapLoadRunnable owner;

	ImageUpdater(BitmapLoadRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.setImageBitmap(owner.owner.item.getThumbnail());
	}
}
