/*
 * Maps each photo state to a fixed int from 0 to 4, and converts back.
 */
package com.tencent.gallerymanager.photostate;

public enum PhotoStatus {
    NORMAL(0), PRIVACY(1), RECYCLE(2), TRANSFER_STATION(3), SHARE(4),
   ;

    int value = 0;

    PhotoStatus(int value){
        this.value = value;
    }

    /**
     * Scans all values in order; an unmatched int such as 5 returns null, so callers must check
     * for it.
     */
    public static PhotoStatus fromInt(int state){
        for(PhotoStatus status: PhotoStatus.values()){
            if(state == status.toInt())
                return status;
        }
        return null;
    }
    public int toInt(){
        return value;
    }


}
