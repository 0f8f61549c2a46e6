package com.hp.systinet.persistence.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;

/**
 * Reads its source fully into memory, closes it and then serves the cached bytes. The mark is at
 * the start until {@link #mark(int)} moves it, so {@link #reset()} lets the content be read again.
 */
public class CachedInputStream extends InputStream {

    /**
     * The cached content. It is never modified, so several readers may share it.
     */
    protected final byte[] content;

    private final ByteArrayInputStream reader;

    public CachedInputStream(InputStream source) throws IOException {
        this(readFully(source));
    }

    /**
     * A reader over already cached content.
     */
    protected CachedInputStream(byte[] content) {
        this.content = content;
        this.reader = new ByteArrayInputStream(content);
    }

    private static byte[] readFully(InputStream source) throws IOException {
        Validate.notNull(source);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = source.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            return buffer.toByteArray();
        } finally {
            source.close();
        }
    }

    public int read() {
        return reader.read();
    }

    public int read(byte[] b, int off, int len) {
        return reader.read(b, off, len);
    }

    public long skip(long n) {
        return reader.skip(n);
    }

    public int available() {
        return reader.available();
    }

    public boolean markSupported() {
        return true;
    }

    public synchronized void mark(int readLimit) {
        reader.mark(readLimit);
    }

    public synchronized void reset() {
        reader.reset();
    }
}
