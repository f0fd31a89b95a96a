/*
 * Container for the HEIF "iinf" item information box. parse reads a 4-byte version and flags,
 * skips the entry count field, which is 2 bytes for version 0 and 4 otherwise, and reads the rest
 * of the content as child boxes. It then calls parseDetails on every ItemInfoEntry child, so
 * entries are fully decoded once parse returns. getSize rebuilds the total from the children, the
 * fixed fields and the header. Writing is not supported.
 */
package com.tencent.gallerymanager.business.heif.iso14496.part12;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;

import org.mp4parser.BoxParser;
import org.mp4parser.support.AbstractContainerBox;
import org.mp4parser.tools.IsoTypeReader;

public final class ItemInfoBox extends AbstractContainerBox {
    public static final String TYPE = "iinf";

    private int flags;
    private int version;

    public ItemInfoBox() {
        super("iinf");
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) {
        throw new RuntimeException("iinf not implemented");
    }

    @Override
    public long getSize() {
        long size = getContainerSize();
        // Adds 6 bytes: 4 for version and flags plus a 2-byte entry count.
        size += 6;

        // An 8-byte header is used while the total fits in 32 bits; otherwise a 16-byte header
        // carries a 64-bit size. For example, 100 bytes of children give 100 + 6 + 8 = 114.
        if (!largeBox && 8 + size < 0x100000000L) {
            size += 8;
        } else {
            size += 16;
        }

        return size;
    }

    @Override
    public void parse(ReadableByteChannel dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException {
        ByteBuffer dataBuffer = ByteBuffer.allocate(4);
        dataSource.read(dataBuffer);
        ((Buffer) dataBuffer).rewind();
        this.version = IsoTypeReader.readUInt8(dataBuffer);
        this.flags = IsoTypeReader.readUInt24(dataBuffer);
        // entryCount holds the width in bytes of the count field, not the number of entries; that
        // field is read into the buffer and not decoded.
        int entryCount;
        if (this.version == 0) {
            dataBuffer = ByteBuffer.allocate(2);
            entryCount = 2;
        } else {
            dataBuffer = ByteBuffer.allocate(4);
            entryCount = 4;
        }
        dataSource.read(dataBuffer);
        ((Buffer) dataBuffer).rewind();

        // The children fill what is left after version, flags and count; for example, with
        // contentSize 100 and version 0 that is 100 - 4 - 2 = 94 bytes.
        this.initContainer(dataSource, contentSize - 4 - entryCount, boxParser);

        // parseDetails runs only after initContainer has read every child, so each entry is
        // decoded from its own bytes.
        Iterator iterator = this.getBoxes(ItemInfoEntry.class).iterator();
        while (iterator.hasNext()) {
            ItemInfoEntry infoEntry = (ItemInfoEntry)iterator.next();
            infoEntry.parseDetails();
        }
    }
}
