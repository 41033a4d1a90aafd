/*
 * Wraps a non-null byte array as a Glide resource: get returns that same array on every call, the
 * reported size is its length, and recycle does nothing.
 */
package app.data.buffer;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayFetcher implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayFetcher(byte[] bytes) {
        this.data = Preconditions.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.data;
    }

    @Override
    public int getSize() {
        return this.data.length;
    }

    @Override
    public void recycle() {
    }
}
