/*
 * Stand-in for the native library "moral_imageprocessing" (version query), which cannot be had:
 * a Robolectric shadow of moral.CImageProcessing's native method.
 */
package moral;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CImageProcessing.class)
public class ShadowCImageProcessing {

    /** The library is built together with the Java part, so it reports the same version. */
    @Implementation
    protected static String nativeVersion() {
        return CImageProcessing.version();
    }
}
