package com.tencent.gallerymanager.business.heif.iso14496.part12;

import java.nio.ByteBuffer;

import org.mp4parser.support.AbstractFullBox;
import org.mp4parser.tools.IsoTypeReader;

/**
 * One item of the item info box ("infe"): the item id, and from version 2 on the item type (e.g.
 * "hvc1" for a coded image, "grid" for a tiled one) and name.
 */
public final class ItemInfoEntry extends AbstractFullBox {
    public static final String TYPE = "infe";

    private long itemId;
    private int protectionIndex;
    private String itemType = "";
    private String itemName = "";

    public ItemInfoEntry() {
        super(TYPE);
    }

    @Override
    protected void _parseDetails(ByteBuffer content) {
        parseVersionAndFlags(content);
        int version = getVersion();
        // Item ids are 16 bits wide before version 3 and 32 bits from then on.
        itemId = version < 3 ? IsoTypeReader.readUInt16(content) : IsoTypeReader.readUInt32(content);
        protectionIndex = IsoTypeReader.readUInt16(content);
        if (version >= 2) {
            itemType = IsoTypeReader.read4cc(content);
        }
        if (content.remaining() > 0) {
            itemName = IsoTypeReader.readString(content);
        }
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        throw new RuntimeException("infe not implemented");
    }

    @Override
    protected long getContentSize() {
        throw new RuntimeException("infe not implemented");
    }

}
