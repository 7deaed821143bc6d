package jp.co.beltelio.prt.PrintUtil;

/**
 * Result of adding a scanned image to the photo album.
 */
public enum AlbumResult {
    /**
     * The only value meaning the image was added.
     */
    no_error,
    no_space_left_on_device,
    failed_to_add_to_album,
}
