/*
 * Locates a ZIP archive's End of Central Directory record by reading the file's tail and scanning
 * back for the record signature, then reads the Central Directory's size and offset from it as
 * unsigned little-endian values. The public finder tries a bare 22-byte window first, then one
 * wide enough for the longest comment. SignatureUtils chains these calls to find the APK Signing
 * Block.
 */
package com.quavatro.cyvozo.atom.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ZIP 文件结构读取 (End of Central Directory 记录)
 */
public final class ZipUtils {

    /**
     * The fixed part of the record; a comment of up to 65535 bytes may follow it at the end of the
     * file.
     */
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    private static final int ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET = 12;
    private static final int ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;

    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;
    /** "PK\6\7" read as a big-endian int. */
    private static final int ZIP64_EOCD_LOCATOR_SIG_REVERSE_BYTE_ORDER = 0x504b0607;

    /**
     * The comment length field is 16 bits wide, so this bounds both the search window and the
     * scan.
     */
    private static final int UINT16_MAX_VALUE = 0xffff;

    private ZipUtils() {
    }

    /**
     * @return the End of Central Directory record (little endian, from its start) and its offset in
     * the file, or null when the file has none
     */
    public static Pair<ByteBuffer, Long> findZipEndOfCentralDirectoryRecord(RandomAccessFile zip) throws IOException {
        if (zip.length() < ZIP_EOCD_REC_MIN_SIZE) {
            return null;
        }
        // Most archives have no comment, so look there first before reading the largest window.
        Pair<ByteBuffer, Long> result = findZipEndOfCentralDirectoryRecord(zip, 0);
        if (result != null) {
            return result;
        }
        return findZipEndOfCentralDirectoryRecord(zip, UINT16_MAX_VALUE);
    }

    private static Pair<ByteBuffer, Long> findZipEndOfCentralDirectoryRecord(RandomAccessFile zip, int maxCommentSize)
            throws IOException {
        long fileSize = zip.length();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            return null;
        }
        // Clamps the comment allowance so the window never starts before byte 0: a 100-byte file
        // with 65535 allowed gets a window of the whole 100 bytes.
        maxCommentSize = (int) Math.min(maxCommentSize, fileSize - ZIP_EOCD_REC_MIN_SIZE);
        ByteBuffer buf = ByteBuffer.allocate(ZIP_EOCD_REC_MIN_SIZE + maxCommentSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        long bufOffsetInFile = fileSize - buf.capacity();
        zip.seek(bufOffsetInFile);
        zip.readFully(buf.array(), buf.arrayOffset(), buf.capacity());
        int eocdOffsetInBuf = findZipEndOfCentralDirectoryRecord(buf);
        if (eocdOffsetInBuf == -1) {
            return null;
        }
        buf.position(eocdOffsetInBuf);
        ByteBuffer eocd = buf.slice();
        eocd.order(ByteOrder.LITTLE_ENDIAN);
        // The file offset adds the window's start: a 1000-byte file without a comment reads bytes
        // 978 to 999 and reports the record at 978.
        return Pair.of(eocd, bufOffsetInFile + eocdOffsetInBuf);
    }

    /**
     * Scans back from the end for the record signature whose comment length matches the bytes that
     * follow it; -1 when there is none.
     */
    private static int findZipEndOfCentralDirectoryRecord(ByteBuffer zipContents) {
        int archiveSize = zipContents.capacity();
        if (archiveSize < ZIP_EOCD_REC_MIN_SIZE) {
            return -1;
        }
        // A candidate n bytes before the bare-record position must declare exactly n comment
        // bytes, which rejects signature bytes that merely occur inside a comment.
        int maxCommentLength = Math.min(archiveSize - ZIP_EOCD_REC_MIN_SIZE, UINT16_MAX_VALUE);
        int eocdWithEmptyCommentStartPosition = archiveSize - ZIP_EOCD_REC_MIN_SIZE;
        for (int expectedCommentLength = 0; expectedCommentLength <= maxCommentLength; expectedCommentLength++) {
            int eocdStartPos = eocdWithEmptyCommentStartPosition - expectedCommentLength;
            if (zipContents.getInt(eocdStartPos) == ZIP_EOCD_REC_SIG) {
                int actualCommentLength = getUnsignedInt16(zipContents, eocdStartPos + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET);
                if (actualCommentLength == expectedCommentLength) {
                    return eocdStartPos;
                }
            }
        }
        return -1;
    }

    /**
     * @return whether a ZIP64 End of Central Directory locator sits just before the given record
     */
    public static boolean isZip64EndOfCentralDirectoryLocatorPresent(RandomAccessFile zip,
                                                                     long zipEndOfCentralDirectoryPosition) throws IOException {
        long locatorPosition = zipEndOfCentralDirectoryPosition - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorPosition < 0) {
            return false;
        }
        zip.seek(locatorPosition);
        // readInt reads big-endian, hence the constant in reversed byte order; the locator is only
        // detected, not parsed.
        return zip.readInt() == ZIP64_EOCD_LOCATOR_SIG_REVERSE_BYTE_ORDER;
    }

    /**
     * Field offsets are relative to the buffer's position, so the slice returned by the finder,
     * whose position 0 is the record start, works directly.
     */
    public static long getZipEocdCentralDirectoryOffset(ByteBuffer zipEndOfCentralDirectory) {
        return getUnsignedInt32(zipEndOfCentralDirectory,
                zipEndOfCentralDirectory.position() + ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET);
    }

    public static long getZipEocdCentralDirectorySizeBytes(ByteBuffer zipEndOfCentralDirectory) {
        return getUnsignedInt32(zipEndOfCentralDirectory,
                zipEndOfCentralDirectory.position() + ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET);
    }

    private static int getUnsignedInt16(ByteBuffer buffer, int offset) {
        // Masking drops sign extension, so a stored 0xffff comes back as 65535 rather than -1.
        return buffer.getShort(offset) & 0xffff;
    }

    private static long getUnsignedInt32(ByteBuffer buffer, int offset) {
        return buffer.getInt(offset) & 0xffffffffL;
    }
}
