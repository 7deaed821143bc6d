/*
 * Reads the start of an NDEF record header from a buffer: the flag byte, then a one-byte or
 * four-byte payload length chosen by flag bit 0x10, or returns null if too few bytes remain.
 */
package com.obvovan.mfc.brprint.bbeam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class NdefBBeam$NdefHeader {
    int identifier;
    int payloadLength;

    private NdefBBeam$NdefHeader() {}

    static NdefBBeam$NdefHeader parse(ByteBuffer buffer) {
        NdefBBeam$NdefHeader header = new NdefBBeam$NdefHeader();

        if (buffer != null && buffer.remaining() >= 3) {
            ByteOrder order = buffer.order();
            buffer.order(ByteOrder.BIG_ENDIAN);
            header.identifier = (buffer.get() & 0xff);
            // Skips the type-length byte that follows the flag byte.
            buffer.position(buffer.position() + 1);
            // Short records carry a one-byte unsigned payload length.
            if ((header.identifier & 0x10) != 0) {
                header.payloadLength = (buffer.get() & 0xff);
            } else if (buffer.remaining() >= 4) {
                // A four-byte big-endian length; values above Integer.MAX_VALUE come out negative.
                header.payloadLength = buffer.getInt();
            } else {
                header = null;
            }
            buffer.order(order);
        } else {
            header = null;
        }
        return header;
    }
}
