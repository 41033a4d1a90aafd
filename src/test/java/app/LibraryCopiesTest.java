/*
 * Runs under Robolectric to check Glide's header helpers on streams and buffers, the byte buffer
 * rewinder, and a binder round trip. In that round trip a proxy writes a request parcel, the stub
 * handles it by transaction code, and the proxy reads the reply. Stub and proxy share one
 * descriptor string, which the local interface lookup matches on.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;
import android.os.RemoteException;

import app.data.buffer.ByteBufferRewinder;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import ipc.RemoteProxy;
import ipc.RemoteStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/** The first commit's copies of library classes, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {
    /**
     * The test expects these bytes to parse as PNG_A.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
            0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};
    /** A JPEG start with an EXIF segment whose orientation tag is 6 (rotate 90). */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};

    /**
     * Each helper tries the parsers in order; one default parser is enough here.
     */
    private final List<ImageHeaderParser> parsers =
            Collections.singletonList(new DefaultImageHeaderParser());

    private static InputStream unmarkable(byte[] bytes) {
        // Refusing mark forces the helpers down their path for streams that can't be marked, the
        // one the array pool is passed for.
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void headerParserUtilsReadTypeAndOrientation() throws Exception {
        LruArrayPool pool = new LruArrayPool();
        assertEquals(ImageHeaderParser.ImageType.PNG_A,
                ImageHeaderParserUtils.getType(parsers, unmarkable(PNG), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG,
                ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(JPEG)));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, unmarkable(JPEG), pool));
        // A null stream gives -1 for unknown orientation rather than throwing, and a null buffer
        // likewise gives UNKNOWN.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, null, pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN,
                ImageHeaderParserUtils.getType(parsers, (ByteBuffer) null));
    }

    @Test
    public void byteBufferRewinderResetsPosition() throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(PNG);
        // Reading five bytes moves the position, so the rewind has something to undo.
        buffer.get(new byte[5]);
        ByteBuffer rewound = new ByteBufferRewinder.Factory().build(buffer).rewindAndGet();
        // The rewinder hands back the same buffer, not a copy, with position 0 and the limit
        // unchanged.
        assertSame(buffer, rewound);
        assertEquals(0, rewound.position());
        assertEquals(PNG.length, rewound.limit());
    }

    /**
     * Stub and proxy must use this same descriptor for the lookup below to find the stub.
     */
    private static final String DESCRIPTOR = "test.Echo";

    /** Doubles the int it is sent under code 2; code 3 stores it. */
    static class EchoStub extends RemoteStub {
        /**
         * Written by code 3, so the test can see that a call with no result arrived.
         */
        int stored;

        EchoStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == 2) {
                int value = data.readInt();
                // The no-exception marker goes before any result, the usual binder reply layout.
                reply.writeNoException();
                reply.writeInt(value * 2);
                return true;
            }
            if (code == 3) {
                stored = data.readInt();
                reply.writeNoException();
                return true;
            }
            // Unknown codes return false to report the transaction as not handled.
            return false;
        }
    }

    static class EchoProxy extends RemoteProxy {
        EchoProxy(EchoStub stub) {
            super(stub, DESCRIPTOR);
        }

        int twice(int value) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeInt(value);
            Parcel reply = transactAndReadReply(2, data);
            int result = reply.readInt();
            // The reply is recycled once its int is read and must not be used again.
            reply.recycle();
            return result;
        }

        void store(int value) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeInt(value);
            // Code 3 sends no result back, so no reply value is read here.
            transactVoid(3, data);
        }
    }

    @Test
    public void proxyCallsStubThroughBinder() throws Exception {
        EchoStub stub = new EchoStub();
        EchoProxy proxy = new EchoProxy(stub);
        // 21 crosses to the stub under code 2 and 42 comes back.
        assertEquals(42, proxy.twice(21));
        proxy.store(7);
        assertEquals(7, stub.stored);
        // For its own descriptor the stub returns itself, as a binder in the same process does.
        assertSame(stub, stub.queryLocalInterface(DESCRIPTOR));
    }
}
