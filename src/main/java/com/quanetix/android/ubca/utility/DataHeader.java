package com.quanetix.android.ubca.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of a data resource file.
 *
 * The header contains the following:
 * byte[32] filename
 * short flags
 * short version
 * int crcA
 * int crcB
 * int crcC
 * int data size
 * int data start position
 * int number of data records
 * int type
 * int index offset
 * int index size
 * int reserved
 * short count
 *
 * Ints are read as big endian values but written with their bytes reversed.
 */
public final class DataHeader {
    /**
     * Filename size of 32 bytes...
     */
    private static final int NAMEBYTES = 32;

    /**
     * Bytes of the filename
     */
    private byte[] nameBytes = new byte[NAMEBYTES];

    /**
     * Flags
     */
    private int flags;

    /**
     * Version stored in the header.
     */
    private int version;

    /**
     * First check value
     */
    private int crcA = -1333255251;

    /**
     * Third check value
     */
    private int crcC = -1333255251;

    /**
     * Second check value
     */
    private int crcB = -1333255251;

    /**
     * Type of the file.
     */
    private int type = 1920298826;

    /**
     * Number of data records
     */
    private int entryCount;

    /**
     * Offset of the index
     */
    int indexOffset;
    private int indexSize;
    private int dataSize;
    private int dataOffset;
    /**
     * Index size, data size, data start position and reserved value, written in that order after
     * the record count and type.
     */
    private int reserved = 0;

    /**
     * Count stored at the end of the header.
     */
    int count = 0;

    String name = "";

    /**
     * Writes an int with its bytes in reverse order.
     */
    private static void writeIntSwapped(DataOutputStream dos, int val)
            throws IOException {
        // Splits val into bytes least significant first, so the int rebuilt below has its bytes
        // reversed: 0x11223344 is written as 44 33 22 11.
        byte[] writeBuffer = new byte[]{
                (byte) (val >>> 0),
                (byte) (val >>> 8),
                (byte) (val >>> 16),
                (byte) (val >>> 24)
        };
        // The top byte needs no mask because shifting by 24 drops its sign-extended bits.
        int i = (writeBuffer[0] << 24);
        i += ((writeBuffer[1] & 0xFF) << 16);
        i += ((writeBuffer[2] & 0xFF) << 8);
        i += (writeBuffer[3] & 0xFF);
        dos.writeInt(i);
    }

    /**
     * Writes the header of the data file instance.
     * Any I/O error is rethrown unchecked.
     *
     * @param dos -- output stream to write to
     */
    public final void writeHeader(DataOutputStream dos) {
        try {
            // Write the name, padded with zeros to 32 bytes
            for (int i = 0; i < NAMEBYTES; ++i) {
                // Each char is cut to its low byte; a name longer than 32 chars is truncated and a
                // shorter one is zero padded.
                if (i < name.length()) {
                    dos.writeByte((byte) name.charAt(i));
                } else {
                    dos.writeByte((byte) 0);
                }
            }
            dos.writeShort(flags);
            dos.writeShort(version);

            // The order of these writes must match readHeader and the layout in the class comment.
            writeIntSwapped(dos, crcA);
            writeIntSwapped(dos, crcB);
            writeIntSwapped(dos, crcC);

            writeIntSwapped(dos, dataSize);
            writeIntSwapped(dos,dataOffset);
            writeIntSwapped(dos,entryCount);

            writeIntSwapped(dos,type);

            writeIntSwapped(dos,indexOffset);
            writeIntSwapped(dos,indexSize);
            writeIntSwapped(dos,reserved);

            dos.writeShort(count);
        } catch (Throwable t) {
            // Rethrows the IOException unchanged even though the method declares no checked
            // exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns true if the header has been read properly.
     */
    public final boolean readHeader(DataInputStream dis) {
        try {
            dis.readFully(nameBytes);
            // Trailing zero padding stays in name as NUL characters.
            name = new String(nameBytes);

            flags = dis.readUnsignedShort();
            version = dis.readUnsignedShort();

            // Ints are read big endian with no byte reversal, so a header written by writeHeader
            // reads back with each int byte-reversed.
            crcA = dis.readInt();
            crcB = dis.readInt();
            crcC = dis.readInt();
            dataSize = dis.readInt();

            dataOffset = dis.readInt();
            entryCount = dis.readInt();
            type = dis.readInt();
            indexOffset = dis.readInt();
            indexSize = dis.readInt();
            reserved = dis.readInt();
            count = dis.readUnsignedShort();
        } catch (IOException e) {
            // Fields read before the failure keep their new values; the rest keep their old ones.
            return false;
        }
        return true;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
