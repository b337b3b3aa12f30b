package app.net;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Based on ByteArrayOutputStream but uses pooled memory instead of reallocation.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream
{

    private final ByteArrayPool pool;

    /**
     * Creates a new byte array output stream, with a buffer capacity of
     * the specified size, in bytes, but no less than 256 bytes.
     *
     * @param size the initial size.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size)
    {
        this.pool = pool;
        this.buf = pool.getBuf(Math.max(size, 256));
    }

    private void ensureCapacity(int bytesToAppend)
    {
        if (count + bytesToAppend <= buf.length) return;
        // Requests twice the needed size, e.g. 300 bytes held plus 100 appended asks the pool for
        // 800.
        int capacity = (count + bytesToAppend) * 2;
        byte[] newBuffer = pool.getBuf(capacity);
        System.arraycopy(buf, 0, newBuffer, 0, count);
        // The old buffer goes back to the pool only after its bytes are copied out.
        pool.returnBuf(buf);
        buf = newBuffer;
    }

    @Override
    public void close() throws IOException
    {
        pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize()
    {
        pool.returnBuf(buf);
    }

    @Override
    public synchronized void write(int b)
    {
        ensureCapacity(1);
        super.write(b);
    }

    @Override
    public synchronized void write(byte b[], int off, int len)
    {
        // Growing first means the base write always finds room in a pooled buffer.
        ensureCapacity(len);
        super.write(b, off, len);
    }

}
