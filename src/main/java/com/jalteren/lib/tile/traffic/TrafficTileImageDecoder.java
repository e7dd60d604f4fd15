/*
 * Reads a whole tile image stream into memory and decodes it with shared BitmapFactory options. It
 * returns the bitmap together with a byte size, which the cache uses as the tile's weight.
 */
package com.jalteren.lib.tile.traffic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.jalteren.lib.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrafficTileImageDecoder {
    public static final int BITMAP_SAMPLE_SIZE = 4;

    private static final int BUFFER_SIZE = 4096;
    private static final BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
    static
    {
        // A single options object serves every call, including its 16 KB scratch buffer.
        scaleOptions.inPurgeable = true;
        scaleOptions.inInputShareable = true;
        scaleOptions.inTempStorage = new byte[16384];
    }

    /**
     * Converts input data stream to tile bitmap
     * @param in data stream
     * @return bitmap and it's size in bytes, or null on read error
     */
    public static Pair<Bitmap, Integer> getTileBitmapFromStream(final InputStream in) {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        OutputStream out = new BufferedOutputStream(dataStream, BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE];

        Pair<Bitmap, Integer> result = null;
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }

            out.flush();

            // An empty stream gives a length of zero and a reported size of zero; BitmapFactory
            // returns a null bitmap for data it cannot decode.
            final byte[] data = dataStream.toByteArray();
            final int bitmapSize = data.length;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, bitmapSize, scaleOptions);

            // The reported size is the compressed length times four, so 10,000 bytes read give
            // 40,000.
            result = new Pair<Bitmap, Integer>(bitmap, bitmapSize * BITMAP_SAMPLE_SIZE);
        } catch (IOException e) {
            //ignore
        } finally {
            // Only the output side is closed here; after an IOException the method returns null.
            IOUtils.closeStream(out);
        }

        return result;
    }
}
