/*
 * Turns image bytes into single-line Base64 text, the form DeviceImageLoader decodes back into an
 * image.
 */
package unnamed;

import android.util.Base64;

public class ImageUrlBuilder {

    /**
     * The user image is kept as Base64 text (no line breaks), the form the avatar views decode.
     * Null bytes give "".
     */
    public static String build(byte[] imageBytes) {
        return imageBytes == null ? "" : Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }
}
