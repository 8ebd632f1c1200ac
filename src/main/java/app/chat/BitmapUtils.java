package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * The picture at the uri, scaled down so that its longer side is at most max; null when it
     * is no picture.
     */
    public static Bitmap decodeScaled(Context context, Uri uri, int max) throws IOException {
        Bitmap bitmap;
        // A uri that cannot be opened throws FileNotFoundException, which is an IOException, to
        // the caller.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) return null;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= max) return bitmap;
        // Integer math keeps the ratio: 4000x3000 with max 1000 gives 1000x750. Math.max keeps a
        // very thin side from rounding down to 0.
        int width = Math.max(1, bitmap.getWidth() * max / longer);
        int height = Math.max(1, bitmap.getHeight() * max / longer);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
