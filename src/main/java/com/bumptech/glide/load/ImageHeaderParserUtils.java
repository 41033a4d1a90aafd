/*
 * Asks each registered image header parser in turn for an image's orientation or type and returns
 * the first definite answer. The stream variants make the input markable, wrapping it in a pooled
 * buffered stream if needed, mark it once and reset it after every parser, so each parser starts
 * reading at the first byte. The buffer variant passes the same ByteBuffer to each parser in list
 * order.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class ImageHeaderParserUtils {
    /**
     * Returns the first orientation other than -1 in parser list order, or -1 when the stream is
     * null or no parser recognises the data.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        } else {
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            // allow each parser to read up to 5 MB before the stream is reset
            is.mark(5242880);
            int size = parsers.size();

            for (int x = 0; x < size; ++x) {
                ImageHeaderParser parser = parsers.get(x);

                int result;
                try {
                    result = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable e) {
                    is.reset();
                    throw e;
                }

                if (result != -1) {
                    is.reset();
                    return result;
                }

                is.reset();
            }

            return -1;
        }
    }

    /**
     * Same mark-and-reset loop as getOrientation, with UNKNOWN as the no-answer value.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            is.mark(5242880);
            int size = parsers.size();

            for (int x = 0; x < size; ++x) {
                ImageHeaderParser parser = parsers.get(x);

                ImageHeaderParser.ImageType parsedType;
                try {
                    parsedType = parser.getType(is);
                } catch (Throwable e) {
                    is.reset();
                    throw e;
                }

                if (parsedType != ImageHeaderParser.ImageType.UNKNOWN) {
                    is.reset();
                    return parsedType;
                }

                is.reset();
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    /**
     * No mark or reset is done here; each parser receives the same buffer object, and the first
     * type other than UNKNOWN wins.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            int size = parsers.size();

            for (int x = 0; x < size; ++x) {
                ImageHeaderParser parser = parsers.get(x);
                ImageHeaderParser.ImageType type = parser.getType(buffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }
}
