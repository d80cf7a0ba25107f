/*
 * Loads an image path or web URL into an ImageView through Picasso. A placeholder shows while
 * loading and the error drawable shows on failure; the three variants differ only in how they size
 * the image.
 */
package th.or.qualetro.livechat.Utils;

import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageLoaderUtil {
    public static void showImage(String image, ImageView iv, @DrawableRes int placeholder, @DrawableRes int error) {
        Uri uri = getUri(image);
        // Scales the image to fill 150 by 150 pixels and crops whatever overflows.
        Picasso.get().load(uri)
                .resize(150, 150)
                .centerCrop()
                .placeholder(placeholder)
                .error(error)
                .into(iv);
    }

    /**
     * Fits the whole image inside 400 by 400 pixels without cropping.
     */
    public static void showImageLessResize(String image, ImageView iv, @DrawableRes int placeholder, @DrawableRes int error) {
        Uri uri = getUri(image);
        Picasso.get().load(uri)
                .resize(400, 400)
                .centerInside()
                .placeholder(placeholder)
                .error(error)
                .into(iv);
    }

    public static void showImageNoResize(String image, ImageView iv, @DrawableRes int placeholder, @DrawableRes int error) {
        Uri uri = getUri(image);
        Picasso.get().load(uri)
                .placeholder(placeholder)
                .error(error)
                .into(iv);
    }

    static Uri getUri(String imagePath) {
        Uri uri;
        // Any string starting with http, https included, is parsed as a URL. Anything else is
        // treated as a file path, so /sdcard/a.png becomes a file URI.
        if (imagePath.startsWith("http")) {
            uri = Uri.parse(imagePath);
        } else {
            uri = Uri.fromFile(new File(imagePath));
        }
        return uri;
    }
}
