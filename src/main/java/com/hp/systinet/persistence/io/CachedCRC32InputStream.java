package com.hp.systinet.persistence.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import org.apache.commons.lang.Validate;

/**
 * A {@link CachedInputStream} that also knows the CRC32 checksum of its whole content.
 */
public class CachedCRC32InputStream extends CachedInputStream {

    private final long crc32;

    public CachedCRC32InputStream(InputStream source) throws IOException {
        super(source);
        CRC32 checksum = new CRC32();
        checksum.update(content);
        this.crc32 = checksum.getValue();
    }

    /**
     * Creates a second reader over the content cached by <code>source</code>. The new reader starts
     * at the beginning and moves independently of <code>source</code>; nothing is read or copied.
     *
     * @param source stream whose content is shared
     * @param dummy unused, it only tells this constructor apart from {@link #CachedCRC32InputStream(InputStream)}
     */
    public CachedCRC32InputStream(CachedCRC32InputStream source, Void dummy) {
        super(checkedContent(source));
        this.crc32 = source.crc32;
    }

    private static byte[] checkedContent(CachedCRC32InputStream source) {
        Validate.notNull(source);
        return source.content;
    }

    /**
     * @return CRC32 checksum of the whole cached content
     */
    public long getCRC32() {
        return crc32;
    }
}
