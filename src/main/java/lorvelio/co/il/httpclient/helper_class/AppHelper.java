/*
 * Turns images and media files into byte arrays for upload, and checks whether a session cookie
 * has been saved. The image methods obtain a Bitmap, by decoding a path, reading a drawable or
 * asking the ContentResolver, then recompress it in the given format at quality 80 into memory.
 * The Context/resource and Uri overloads only resolve their input and delegate to the Drawable and
 * path overloads. convertMediaFileToBytes copies a file's raw bytes without decoding them.
 */
package lorvelio.co.il.httpclient.helper_class;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class AppHelper {

    /**
     * Loads the resource through ContextCompat and hands it to the Drawable overload, so the
     * resource must be a bitmap drawable.
     */
    public static byte[] getFileDataFromFile(Context context, int drawableResId, Bitmap.CompressFormat compressFormat) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        return getFileDataFromFile(drawable, compressFormat);
    }

    public static byte[] getFileDataFromFile(Drawable drawable, Bitmap.CompressFormat compressFormat) {
        // The cast throws ClassCastException for any drawable that is not a BitmapDrawable, such
        // as a vector or shape drawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 80 matters for lossy formats such as JPEG; the whole compressed image is held in
        // memory before the array is returned.
        bitmap.compress(compressFormat, 80, baos);
        return baos.toByteArray();
    }

    public static byte[] getFileDataFromFile(Uri uri, Bitmap.CompressFormat compressFormat) {
        // Only the Uri's path part is used, so it must be a file path readable by BitmapFactory;
        // getMediaFileDataFromFile resolves a Uri through the ContentResolver instead.
        return getFileDataFromFile(uri.getPath(), compressFormat);
    }

    public static byte[] getFileDataFromFile(String mediaPath, Bitmap.CompressFormat compressFormat) {
        // decodeFile returns null when the path can't be read or decoded, so the path must name a
        // readable image file.
        Bitmap bm = BitmapFactory.decodeFile(mediaPath, new BitmapFactory.Options());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(compressFormat, 80, baos);
        return baos.toByteArray();
    }

    public static byte[] getMediaFileDataFromFile(Context context, Uri uri, Bitmap.CompressFormat compressFormat) {
        Bitmap bitmap = null;
        try {
            // Fetches the image through the ContentResolver, which accepts content Uris; an
            // IOException while opening it makes the method return null instead of throwing.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(compressFormat, 80, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the file byte for byte, unlike the methods above, so any file type works and nothing
     * is recompressed.
     */
    public static byte[] convertMediaFileToBytes(String mediaFileStringPath) throws IOException {
        FileInputStream inputStream = new FileInputStream(mediaFileStringPath);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];
            // Reads up to 1024 bytes per pass and appends only the nRead bytes actually filled,
            // until read returns -1 at end of file.
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            return buffer.toByteArray();
        } finally {
            // Closing in finally releases the file even when a read throws; the IOException still
            // reaches the caller.
            inputStream.close();
        }
    }

    /**
     * Looks in the same preferences file and key that HTTPRequest.addSessionCookieTo reads, so
     * true means a session id is stored, possibly an empty one.
     */
    public static boolean isSessionCookieStored(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(HTTPConstants.HTTP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.contains(HTTPConstants.SESSION_COOKIE);
    }
}
