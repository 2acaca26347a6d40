package network;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
	private final ByteArrayPool pool;

    /**
     * Construct the ByteArrayOutputStream with a pool and initial capacity.
     * @param pool byte[] pool
     * @param size initial size of the byte[], expanded as needed
     */
    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // The buffer is at least 256 bytes, even for a zero or negative size.
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    /**
     * Grows buf to hold at least len number of bytes more than count.
     * This length is in addition to what is already currently held in buf.
     * @param len number of bytes to increase by
     */
    private void ensureCapacity(int len) {
        if (count + len <= buf.length) {
            return;
        }

        // Grows to double what is needed. With count 300 and len 100 it asks the pool for 800
        // bytes, so repeated small writes rarely regrow.
        byte[] newBuf = pool.getBuf((count + len) * 2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        // The old buffer is returned only after its bytes are copied out.
        pool.returnBuf(buf);
        buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    /**
     * Release objects back to the pool on garbage collection.
     */
    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    @Override
	public synchronized void write(byte[] buffer, int offset, int len) {
        // Grows through the pool first, so super.write finds room and never reallocates buf
        // itself.
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
	public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
