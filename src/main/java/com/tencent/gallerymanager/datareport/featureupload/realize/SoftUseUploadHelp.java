/*
 * Maps a feature id to one of two upload modes: a fixed set of ids gets TYPE_ADD_EVERY_ONE, and
 * every other id falls back to TYPE_ADD_UP_COUNT.
 */
package com.tencent.gallerymanager.datareport.featureupload.realize;

public class SoftUseUploadHelp {

    public enum TYPE {
        TYPE_ADD_EVERY_ONE,
        TYPE_ADD_UP_COUNT
    }


    public static TYPE getUploadType(int feature) {
        // Default result; for example, feature 12345 matches no case and returns
        // TYPE_ADD_UP_COUNT.
        TYPE type = TYPE.TYPE_ADD_UP_COUNT;
        switch (feature) {
            case 80149:
            case 80150:
            case 80151:
            case 80152:
            case 80153:
            case 80154:
            case 80233:
            case 80287:
            case 80288:
            case 80289:
            case 80492:
            case 80493:
            case 80494:
            case 80495:
            case 80498:
            case 80499:
            case 80541:
            case 80542:
            case 81567:
            case 80935:
            case 80936:
            case 80937:

            case 80978:

            case 80721:
            case 80729:
            case 80730:
                // Every listed case falls through to here, so 80149 and 80730 alike yield
                // TYPE_ADD_EVERY_ONE.
                type = SoftUseUploadHelp.TYPE.TYPE_ADD_EVERY_ONE;
                break;
            default:
                break;
        }
        return type;
    }
}
