/*
 * Parses a HEIF "iref" box into a list of typed references between item ids. After the version and
 * flags are read, nested reference entries are parsed one after another until the buffer is used
 * up. A version above 0 makes every item id 32 bits wide; version 0 uses 16-bit ids.
 * getReferencesOfType then picks out the entries of one reference type. Writing is not supported.
 */
package com.tencent.gallerymanager.business.heif.ext_part;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.mp4parser.support.AbstractBox;
import org.mp4parser.support.AbstractFullBox;
import org.mp4parser.tools.IsoTypeReader;

public class ReferenceItemBox extends AbstractFullBox {

    // dimm代表depth map帧之间的运动
    // auxl代表辅助数据, 下面的pixi  rloc box之类的东西
    // cdsc代表主数据的媒体描述
    // cdep 代表主数据的深度数据
    // thmb代表次数据的缩略图
    // base 指向一个颜色item
    public static final String TYPE = "iref";
    /**
     * This list is created only in _parseDetails, so the box must be parsed before
     * getReferencesOfType, which iterates it.
     */
    ArrayList<SingleItemTypeReferenceBox> mReferenceList;
    private long contentSize;

    public ReferenceItemBox() {
        super("iref");
    }

    @Override
    public void _parseDetails(ByteBuffer content) {
        contentSize = content.limit();
        parseVersionAndFlags(content);
        mReferenceList = new ArrayList<>();
        // Version 0 gives 16-bit item ids; any higher version gives 32-bit ids.
        boolean largeMode = this.getVersion() > 0;
        // The loop stops only when no bytes remain, so each entry must consume exactly its own
        // bytes for the next one to start in the right place.
        while (content.remaining() > 0) {
            SingleItemTypeReferenceBox referenceBox = new SingleItemTypeReferenceBox(largeMode);
            referenceBox._parseDetails(content);
            mReferenceList.add(referenceBox);
        }
    }

    @Override
    public void getContent(ByteBuffer byteBuffer) {
        throw new RuntimeException("iref not implemented");
    }

    @Override
    public long getContentSize() {
        return contentSize;
    }

    /**
     * 根据类别获取关联box
     *
     * @param type
     * @return
     */
    public ArrayList<SingleItemTypeReferenceBox> getReferencesOfType(String type) {
        ArrayList<SingleItemTypeReferenceBox> resultList = new ArrayList<>();
        for (SingleItemTypeReferenceBox reference : this.mReferenceList) {
            // Matching uses equals, so it is exact and case-sensitive against the four-character
            // type read from each entry.
            if (reference.getType().equals(type)) {
                resultList.add(reference);
            }
        }
        return resultList;
    }

    @Override
    public String toString() {
        return "ReferenceItemBox";
    }

    /**
     * 单个ref box的具体信息
     */
    public static class SingleItemTypeReferenceBox extends AbstractBox {
        private long mSize;
        private byte[] mUserType;
        /**
         * Id of the item that makes the reference; the ids it points to are kept in mToItemIds.
         */
        private long mFromItemId;
        private boolean mIsLarge;
        private ArrayList<Integer> mToItemIds;

        /**
         * @param isLarge   是大box还是小box
         */
        public SingleItemTypeReferenceBox(boolean isLarge) {
            // The type is left empty here because the real four-character type is read from the
            // data in _parseDetails.
            super("");
            this.mIsLarge = isLarge;
            mToItemIds = new ArrayList<>();
        }

        @Override
        protected void _parseDetails(ByteBuffer content) {
            // Example of a small-mode entry with two targets: 4 bytes of size, 4 of type, 2 for
            // the from-id, 2 for the count and 2 × 2 for the ids, 16 bytes in all.
            mSize = IsoTypeReader.readUInt32(content);
            type = IsoTypeReader.read4cc(content);

            // A size of 1 signals a 64-bit size in the next eight bytes, which are read so that
            // the following fields line up.
            if (mSize == 1) {
                long largeSizeHigh = IsoTypeReader.readUInt32(content);
                long largeSizeLow = IsoTypeReader.readUInt32(content);
            }
            // A uuid box carries a 16-byte user type before the item ids.
            if ("uuid".equals(type)) {
                // The 16-byte user type is read before the from-id so the ids that follow are read
                // from the right offset.
                mUserType = new byte[16];
                content.get(mUserType);
            }
            if (mIsLarge) {
                mFromItemId = IsoTypeReader.readUInt32(content);
            } else {
                mFromItemId = IsoTypeReader.readUInt16(content);
            }
            // The reference count is 16 bits wide in both modes; only the ids change width.
            int refCount = IsoTypeReader.readUInt16(content);
            for (int i = 0; i < refCount; i++) {
                if (mIsLarge) {
                    mToItemIds.add((int) IsoTypeReader.readUInt32(content));
                } else {
                    mToItemIds.add((int) IsoTypeReader.readUInt16(content));
                }
            }

        }

        /**
         * Returns the list the box holds, so callers see and share the same instance.
         */
        public ArrayList<Integer> getItemIds() {
            return mToItemIds;
        }

        @Override
        protected void getContent(ByteBuffer byteBuffer) {
        }

        @Override
        protected long getContentSize() {
            return 0;
        }


    }
}
