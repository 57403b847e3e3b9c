/*
 * Decodes a Base64 string to raw image bytes and has Glide load them into an ImageView at a fixed
 * size, with an optional cache signature.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class Base64ImageUtils {

    public static void loadImage(Context context, ImageView imageView, String base64Char, String signature, int reqWidth, int reqHeight) {
        // Null input becomes an empty string, so decode always receives a string.
        String base64Str = base64Char == null ? "" : base64Char;
        RequestOptions options = new RequestOptions().override(reqWidth, reqHeight);

        if (signature != null) {
            // Glide includes the signature in its cache key, so a different signature value makes
            // it load the bytes again instead of reusing a cached image.
            options = options.signature(new ObjectKey(signature));
        }

        byte[] bitmapArray = Base64.decode(base64Str, Base64.NO_WRAP);
        Glide
                .with(context)
                .load(bitmapArray)
                .apply(options)
                .into(imageView);
    }
}
