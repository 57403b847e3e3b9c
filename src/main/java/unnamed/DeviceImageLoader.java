/*
 * Decodes Base64 image text into bytes and hands them to Glide, which shows the placeholder, then
 * either the decoded image or the error drawable in the view.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class DeviceImageLoader {

    /**
     * Loads a Base64 image (no line breaks) into the view, cached under the given signature. The
     * placeholder shows while loading; errorRes 0 keeps the placeholder on failure.
     */
    public static void loadBase64Image(Context context, ImageView imageView, String base64Char, String signature,
                                       @DrawableRes int placeholderRes, @DrawableRes int errorRes) {
        // A null input becomes "", which decodes to an empty array, so the call still reaches
        // Glide instead of failing here on null.
        String base64Str = base64Char == null ? "" : base64Char;
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(errorRes);

        if (signature != null) {
            // Glide's cache key then includes this string, so passing a new signature for the same
            // view keeps an older cached result from being reused.
            options = options.signature(new ObjectKey(signature));
        }

        // Text that is not valid Base64 throws IllegalArgumentException here, before Glide is ever
        // asked to load anything.
        byte[] bitmapArray = Base64.decode(base64Str, Base64.NO_WRAP);
        Glide
                .with(context)
                .load(bitmapArray)
                .apply(options)
                .into(imageView);
    }
}
