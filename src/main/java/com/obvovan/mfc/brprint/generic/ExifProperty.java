/*
 * Extracts the embedded JPEG thumbnail from a JPEG file's Exif data. The constructor reads the
 * file once and checks that it starts with an SOI marker followed directly by an APP1 Exif
 * segment. It then keeps that segment's TIFF block in memory as a TiffUtility. getThumbnail walks
 * that buffer: it follows the header's pointer to the 0th IFD, jumps past its entries to the 1st
 * IFD, parses each entry with IFD to find the thumbnail's offset and length, and hands that slice
 * to copyFile. Every read shares TiffUtility's single cursor, so the order of reads and skips
 * decides what each value means.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ExifProperty {
    private static final String TAG = "ExifProperty";

    /**
     * Tags in the 1st IFD whose values give the thumbnail's start offset and byte length, both
     * measured from the start of the TIFF buffer.
     */
    private static final int IFDTAG_JPEGINTERCHANGEFORMAT = 0x0201;
    private static final int IFDTAG_JPEGINTERCHANGEFORMATLENGTH = 0x0202;

    /**
     * Holds the TIFF block starting at its byte-order mark, so offsets stored inside the TIFF data
     * index this array directly.
     */
    private final TiffUtility mTiffBuf;

    public ExifProperty(File file) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            {
                int sizeOfTiffHeader = isExistExifHeader(raf);
                // Eight bytes or fewer cannot hold even the TIFF header, and this check also
                // catches the 0 that isExistExifHeader returns when no Exif segment is found.
                if (sizeOfTiffHeader <= TiffUtility.SIZE_OF_LONG * 2) {
                    throw new ExifReadException();
                }
                byte[] tiffHeader = new byte[sizeOfTiffHeader];
                // isExistExifHeader left the file pointer at the TIFF header, so this read takes
                // the block as is; a short read, as with a file cut off inside the segment,
                // rejects the file.
                if (raf.read(tiffHeader, 0, sizeOfTiffHeader) != sizeOfTiffHeader) {
                    throw new ExifReadException();
                } else {
                    mTiffBuf = new TiffUtility(tiffHeader);
                }
            }
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    /* do nothing */
                }
            }
        }
    }

    /**
     * Exif情報が存在するかチェックする。
     *
     * @param raf ファイル。ストリームのポインタはJPEGのヘッダ部先頭に置く。
     * @return 戻り値>0 : 戻り値はTIFFヘッダ部の長さ。ストリームのポインタはTIFFヘッダ部先頭に置く。
     * 戻り値=0 : Exif情報無し。
     * @throws IOException ファイルの読み込みエラー。
     */
    private int isExistExifHeader (RandomAccessFile raf) throws IOException {
        // SOIマーカ
        if (raf.readShort() != (short) 0xffd8) {
            // Every mismatch returns 0 rather than throwing, and the constructor turns that 0 into
            // ExifReadException; a file too short to read throws EOFException instead.
            return 0;
        }

        // Exifマーカ (APP1, 0xFFE1)
        if (raf.readShort() != (short) 0xFFE1) return 0;

        // APP1の長さ
        int sizeOfTiffHeader = raf.readUnsignedShort();

        // ASCII Exif(ASCII文字列 "Exif")
        if (raf.readInt() != 0x45786966) return 0;

        // 続く2バイトは読み飛ばす
        raf.readShort();

        // 長さフィールドと識別子の8バイト分を除く
        sizeOfTiffHeader -= 8;
        // Example: an APP1 length field of 4096 leaves 4088 bytes of TIFF data to read.
        return sizeOfTiffHeader;
    }

    /**
     * Writes size bytes of src from offset into dst, replacing any existing file, and returns
     * whether dst exists afterwards. A range outside src raises IndexOutOfBoundsException, which
     * is logged, and any failure deletes the partly written file so the result is false.
     */
    public boolean copyFile(File dst, byte[] src, int offset, int size) {
        BufferedOutputStream out = null;
        boolean success = false;
        try {
            dst.delete();
            out = new BufferedOutputStream(new FileOutputStream(dst));
            out.write(src, offset, size);
            success = true;
        } catch (IndexOutOfBoundsException e) {
            Logger.w(TAG, "copyFile@1", e);
        } catch (FileNotFoundException e) {
            Logger.w(TAG, "copyFile@2", e);
        } catch (IOException e) {
            Logger.w(TAG, "copyFile@3", e);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException | NullPointerException e) {
                // do nothing
            }
        }
        if (!success) {
            dst.delete();
        }
        return dst.exists();
    }

    /**
     * サムネイル部をファイルに書き出す。
     *
     * @param dst JPEGサムネイルファイル。既存のファイルは削除
     * @return true : 成功。
     * false : サムネイル部が無い、または書き出し失敗。
     */
    public boolean getThumbnail(File dst) {
        boolean success = false;
        try {
            long offset;
            // 0th IFDのオフセット
            {
                // Bytes 4 to 7 of the TIFF header hold the 0th IFD offset; they follow the 2-byte
                // order mark and the 2-byte magic number.
                long ifdOfsCur = 4;
                long ifdCntCur = TiffUtility.SIZE_OF_LONG;
                offset = mTiffBuf.read(ifdOfsCur, ifdCntCur);
            }

            // 0th IFDのエントリ数
            {
                long ifdOfsCur = offset;
                long ifdCntCur = TiffUtility.SIZE_OF_SHORT;
                offset = mTiffBuf.read(ifdOfsCur, ifdCntCur);
            }

            // エントリを読み飛ばし、1st IFDのオフセットを得る
            mTiffBuf.skipBytes((int) (IFD.SIZE_OF_IFD * offset));
            offset = mTiffBuf.read(TiffUtility.SIZE_OF_LONG);
            // 1st IFDのエントリ数
            {
                long ifdCntCur = TiffUtility.SIZE_OF_SHORT;
                offset = mTiffBuf.read(offset, ifdCntCur);
            }

            {
                long offsetTbl = -1;
                long lentghTbl = -1;
                // offset now holds the 1st IFD entry count; each IFD constructor consumes exactly
                // one 12-byte entry. If a tag appears twice, the later value wins.
                for (long index = 0; index < offset; index++) {
                    IFD ifd = new IFD(mTiffBuf);
                    if (ifd.tag_w == IFDTAG_JPEGINTERCHANGEFORMAT) {
                        offsetTbl = ifd.val_l;
                    } else if (ifd.tag_w == IFDTAG_JPEGINTERCHANGEFORMATLENGTH) {
                        lentghTbl = ifd.val_l;
                    }
                }
                // A tag that is absent stays -1, and a zero value is treated the same, so either
                // case means no usable thumbnail.
                if (offsetTbl <= 0 || lentghTbl <= 0) {
                    return false;
                }
                // The tag values are positions within the TIFF block, which is this buffer, so the
                // slice is copied without translation.
                success = copyFile(dst, mTiffBuf.getBuf(), (int) offsetTbl, (int) lentghTbl);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An offset or count pointing past the buffer shows up here as an index error from
            // TiffUtility, and the method returns false.
            Logger.w(TAG, "getThumbnail", e);
        }

        return success;
    }

    /**
     * Thrown by the constructor when no Exif APP1 segment follows the SOI marker or the TIFF block
     * cannot be fully read; as an IOException it passes through the constructor's throws clause.
     */
    public class ExifReadException extends IOException {
    }

    /**
     * Parses one 12-byte IFD entry at TiffUtility's cursor: tag, type, count, then the 4-byte
     * value field, decoded by type so the cursor ends exactly 12 bytes later.
     */
    class IFD {
        public int tag_w;
        public int type_w;
        public long count_l;
        public long val_l;

        public static final int IFDTYPE_BYTE       = 1;
        public static final int IFDTYPE_ASCII      = 2;
        public static final int IFDTYPE_SHORT      = 3;
        public static final int IFDTYPE_LONG       = 4;
        public static final int IFDTYPE_RATIONAL   = 5;
        public static final int IFDTYPE_UNDEFINED  = 7;
        public static final int IFDTYPE_SLONG      = 9;
        public static final int IFDTYPE_SRATIONAL = 10;

        /**
         * 2 + 2 + 4 + 4 = 12 bytes per entry.
         */
        public static final int SIZE_OF_IFD = TiffUtility.SIZE_OF_SHORT + TiffUtility.SIZE_OF_SHORT + TiffUtility.SIZE_OF_LONG + TiffUtility.SIZE_OF_LONG;

        public IFD(TiffUtility buf) {
            long skipSize = 0;
            tag_w = (int) buf.read(TiffUtility.SIZE_OF_SHORT);
            type_w = (int) buf.read(TiffUtility.SIZE_OF_SHORT);
            count_l = buf.read(TiffUtility.SIZE_OF_LONG);
            switch (type_w) {
            // A BYTE value uses only the first byte of the field; the remaining 3 are skipped.
            case IFDTYPE_BYTE:
                skipSize = 3;
                val_l = buf.read(1); break;
            case IFDTYPE_ASCII:
                if (count_l >= TiffUtility.SIZE_OF_LONG) {
                    // IFDエントリの4バイト以上のASCIIはオフセットの値
                    val_l = buf.read(TiffUtility.SIZE_OF_LONG); break;
                }
                // Strings shorter than 4 bytes sit inline and are read as one number. Example:
                // count 3 reads 3 bytes and skips 1, and count 0 reads nothing and skips 4.
                val_l = buf.read(count_l);
                skipSize = TiffUtility.SIZE_OF_LONG - count_l;
                break;
            case IFDTYPE_SHORT:
                skipSize = TiffUtility.SIZE_OF_SHORT;
                val_l = buf.read(TiffUtility.SIZE_OF_SHORT); break;
            // LONG, RATIONAL and every other type read the full 4-byte field with nothing left to
            // skip.
            default:
                val_l = buf.read(TiffUtility.SIZE_OF_LONG); break;
            }
            if (skipSize > 0) {
                buf.skipBytes((int) skipSize);
            }
        }
    }

    /**
     * Cursor-based reader over the TIFF block that decodes unsigned integers of up to 4 bytes in
     * the block's own byte order; all reads and skips move the one shared cursor, with no bounds
     * check beyond the array's own.
     */
    class TiffUtility {
        public static final int SIZE_OF_SHORT = 2;
        public static final int SIZE_OF_LONG = 4;

        private long mLoc;
        private final byte[] mBuf;
        private final boolean mBigEndian;

        public TiffUtility(byte[] buf) {
            this.mLoc = 0;
            this.mBuf = buf;
            // "MM" marks a big-endian block; any other first byte, normally the "II" mark, is read
            // as little-endian.
            this.mBigEndian = buf[0] == 0x4d;
        }

        private long readUnsignedByte() {
            // The mask turns Java's signed byte into 0 to 255, so 0xFF becomes 255, not -1.
            return mBuf[(int) mLoc++] & 0xffL;
        }

        public byte[] getBuf() {
            return mBuf;
        }

        public long read(long count) {
            // Counts above 4 are clamped so the result fits an unsigned 32-bit value; a count of 0
            // returns 0 without moving the cursor.
            if (count > TiffUtility.SIZE_OF_LONG) {
                count = TiffUtility.SIZE_OF_LONG;
            }

            long work = 0;
            if (mBigEndian) {
                for (int i = 0; i < count; i++) {
                    // Example: bytes 00 00 01 2C give 300.
                    work = ((work << 8) & 0xffffffffL) + readUnsignedByte();
                }
            } else {
                for (int i = 0; i < count; i++) {
                    // Example: bytes 2C 01 give 0x2C + (0x01 << 8) = 300.
                    work = (work + ((readUnsignedByte() << (i * 8)) & 0xffffffffL)) & 0xffffffffL;
                }
            }
            return work;
        }

        public long read(long offset, long count) {
            seek(offset);
            return read(count);
        }

        public void seek(long offset) {
            this.mLoc = offset;
        }

        /**
         * Only advances the cursor; a position past the end surfaces on the next read as
         * ArrayIndexOutOfBoundsException.
         */
        public int skipBytes(int n) {
            this.mLoc += n;
            return n;
        }

    }
}
