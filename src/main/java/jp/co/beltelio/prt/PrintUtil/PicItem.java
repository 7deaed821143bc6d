/*
 * Value holder for one picture in a list: its content and thumbnail URIs, its position and a
 * selected flag. The URI and position are fixed at construction, while the selection and thumbnail
 * URI can change.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;

public class PicItem {

	public PicItem(Uri uri, int position, boolean selected, Uri thumbnailUri) {
		this.uri = uri;
		this.position = position;
		this.selected = selected;
		this.thumbnailUri = thumbnailUri;
	}

	public Uri getThumbnailUri() {
		return thumbnailUri;
	}
	public void setThumbnailUri(Uri thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public int getPosition() {
		return position;
	}
	public Uri getUri() {
		return uri;
	}
	public boolean isSelected() {
		return selected;
	}

	private Uri uri;
	private boolean selected;
	private Uri thumbnailUri;
	private int position;
}
