/*
 * Reads one type-length-value item from a buffer: a two-byte unsigned type, a two-byte unsigned
 * length, then that many value bytes. It returns null if the header or the value would run past
 * the buffer's end. getShortValue reads the value's first two bytes as a signed short.
 */
package com.obvovan.mfc.brprint.bbeam;

import java.nio.ByteBuffer;

class NdefBBeam$TLV {

    int type = -1;
    int length = -1;
    byte[] value = null;

    static NdefBBeam$TLV parse(ByteBuffer buffer) {
        NdefBBeam$TLV tlv = new NdefBBeam$TLV();

        if (buffer != null && buffer.remaining() >= 4) {
            tlv.type = (buffer.getShort() & 0xFFFF);
            tlv.length = (buffer.getShort() & 0xFFFF);
            if (tlv.length <= buffer.remaining()) {
                tlv.value = new byte[tlv.length];
                buffer.get(tlv.value);
            } else {
                tlv = null;
            }

        } else {
            tlv = null;
        }
        return tlv;
    }

    int getShortValue(int invalid) {
        int size = -1;
        if (value != null && value.length >= 2) {
            ByteBuffer bb = ByteBuffer.wrap(value).order(NdefBBeam.BBEAM_ENDIAN);
            size = bb.getShort();
        } else {
            size = invalid;
        }

        return size;
    }
}
