/*
 * Holds the metadata of one photo or video item and converts it to and from the tagged JCE binary
 * form. writeTo emits each field under a fixed tag from 0 to 25 in ascending order, and readFrom
 * reads the same tags back in the same order, so these tag numbers are the contract with whatever
 * peer encodes or decodes the bytes. Tags 0 to 6 are required on read and every later tag is
 * optional, so an encoding that stops after tag 6 still decodes. The static templates are filled
 * once at class load and are what readFrom hands the stream to say which list element and struct
 * types to build.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoInfo extends JceStruct {

    static int cache_rotation;
    /**
     * Read template for tagList; the single Integer added in the static block is the element the
     * stream is given to model list entries on.
     */
    static ArrayList<Integer> cache_tagList = new ArrayList<>();
    /**
     * Struct template for the property read at tag 11, created in the static block.
     */
    static PhotoAlbumProperty cache_property;
    static int cache_fileType;
    static int cache_livePhotoProperty;
    public String filename = "";
    public long size = 0;
    public String sha = "";
    public int width = 0;
    public int height = 0;
    public int date = 0;
    public int uploadDate = 0;
    public int rotation = 0;
    public int albumId = 0;
    public String relateSHA = "";
    public ArrayList<Integer> tagList = null;
    public PhotoAlbumProperty property = null;
    public float longitude = 0.0f;
    public float latitude = 0.0f;
    public int isShared = 0;
    public boolean needSign = false;
    public boolean isEncrypt = false;
    public int remainTime = 0;
    public String fileNameExt = "";
    public int fileType = 0;
    public int videoDuration = 0;
    public String deviceName = "";
    public String appClient = "";
    public int livePhotoProperty = 0;
    public String relatedVideoSha = "";
    public long dateMs = 0;

    public PhotoInfo() {
    }

    /**
     * Arguments are stored as given; for the fields writeTo guards (relateSHA, tagList, property,
     * fileNameExt, deviceName, appClient, relatedVideoSha) a null simply drops that tag from the
     * encoded output.
     */
    public PhotoInfo(String filename, long size, String sha, int width, int height, int date, int uploadDate, int rotation, int albumId, String relateSHA, ArrayList<Integer> tagList, PhotoAlbumProperty property, float longitude, float latitude, int isShared, boolean needSign, boolean isEncrypt, int remainTime, String fileNameExt, int fileType, int videoDuration, String deviceName, String appClient, int livePhotoProperty, String relatedVideoSha, long dateMs) {
        this.filename = filename;
        this.size = size;
        this.sha = sha;
        this.width = width;
        this.height = height;
        this.date = date;
        this.uploadDate = uploadDate;
        this.rotation = rotation;
        this.albumId = albumId;
        this.relateSHA = relateSHA;
        this.tagList = tagList;
        this.property = property;
        this.longitude = longitude;
        this.latitude = latitude;
        this.isShared = isShared;
        this.needSign = needSign;
        this.isEncrypt = isEncrypt;
        this.remainTime = remainTime;
        this.fileNameExt = fileNameExt;
        this.fileType = fileType;
        this.videoDuration = videoDuration;
        this.deviceName = deviceName;
        this.appClient = appClient;
        this.livePhotoProperty = livePhotoProperty;
        this.relatedVideoSha = relatedVideoSha;
        this.dateMs = dateMs;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Tags 0 to 8 are written unconditionally, in the same order readFrom expects them.
        jceOutputStream.write(this.filename, 0);
        jceOutputStream.write(this.size, 1);
        jceOutputStream.write(this.sha, 2);
        jceOutputStream.write(this.width, 3);
        jceOutputStream.write(this.height, 4);
        jceOutputStream.write(this.date, 5);
        jceOutputStream.write(this.uploadDate, 6);
        jceOutputStream.write(this.rotation, 7);
        jceOutputStream.write(this.albumId, 8);
        // Reference-typed optional fields are copied to a local and written only when non-null, so
        // a null leaves the tag out and the reader treats it as a missing optional tag.
        String relateSHA = this.relateSHA;
        if (relateSHA != null) {
            jceOutputStream.write(relateSHA, 9);
        }
        ArrayList<Integer> tagList = this.tagList;
        if (tagList != null) {
            jceOutputStream.write(tagList, 10);
        }
        PhotoAlbumProperty property = this.property;
        if (property != null) {
            jceOutputStream.write(property, 11);
        }
        // Primitive fields always go out, even at their zero or false defaults, so the reader sees
        // these tags on every encoding from this class.
        jceOutputStream.write(this.longitude, 12);
        jceOutputStream.write(this.latitude, 13);
        jceOutputStream.write(this.isShared, 14);
        jceOutputStream.write(this.needSign, 15);
        jceOutputStream.write(this.isEncrypt, 16);
        jceOutputStream.write(this.remainTime, 17);
        String fileNameExt = this.fileNameExt;
        if (fileNameExt != null) {
            jceOutputStream.write(fileNameExt, 18);
        }
        jceOutputStream.write(this.fileType, 19);
        jceOutputStream.write(this.videoDuration, 20);
        String deviceName = this.deviceName;
        if (deviceName != null) {
            jceOutputStream.write(deviceName, 21);
        }
        String appClient = this.appClient;
        if (appClient != null) {
            jceOutputStream.write(appClient, 22);
        }
        jceOutputStream.write(this.livePhotoProperty, 23);
        String relatedVideoSha = this.relatedVideoSha;
        if (relatedVideoSha != null) {
            jceOutputStream.write(relatedVideoSha, 24);
        }
        jceOutputStream.write(this.dateMs, 25);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tags 0 to 6 are read as required, so input lacking any of them fails to decode instead
        // of leaving default values.
        this.filename = jceInputStream.readString(0, true);
        // For primitive reads the current field value is passed in as the fallback returned when
        // an optional tag is absent.
        this.size = jceInputStream.read(this.size, 1, true);
        this.sha = jceInputStream.readString(2, true);
        this.width = jceInputStream.read(this.width, 3, true);
        this.height = jceInputStream.read(this.height, 4, true);
        this.date = jceInputStream.read(this.date, 5, true);
        this.uploadDate = jceInputStream.read(this.uploadDate, 6, true);
        // From tag 7 on every read is optional; for example, an encoding with only tags 0 to 6
        // leaves rotation, albumId and the other primitives at their current values.
        this.rotation = jceInputStream.read(this.rotation, 7, false);
        this.albumId = jceInputStream.read(this.albumId, 8, false);
        // Unlike the primitive reads, readString is not handed the current value, so a missing tag
        // leaves whatever the stream returns rather than the "" initializer.
        this.relateSHA = jceInputStream.readString(9, false);
        // Unchecked cast; the element type comes from the template in cache_tagList, not from the
        // declared generic type.
        this.tagList = (ArrayList) jceInputStream.read(cache_tagList, 10, false);
        this.property = (PhotoAlbumProperty) jceInputStream.read(cache_property, 11, false);
        this.longitude = jceInputStream.read(this.longitude, 12, false);
        this.latitude = jceInputStream.read(this.latitude, 13, false);
        this.isShared = jceInputStream.read(this.isShared, 14, false);
        this.needSign = jceInputStream.read(this.needSign, 15, false);
        this.isEncrypt = jceInputStream.read(this.isEncrypt, 16, false);
        this.remainTime = jceInputStream.read(this.remainTime, 17, false);
        this.fileNameExt = jceInputStream.readString(18, false);
        this.fileType = jceInputStream.read(this.fileType, 19, false);
        this.videoDuration = jceInputStream.read(this.videoDuration, 20, false);
        this.deviceName = jceInputStream.readString(21, false);
        this.appClient = jceInputStream.readString(22, false);
        this.livePhotoProperty = jceInputStream.read(this.livePhotoProperty, 23, false);
        this.relatedVideoSha = jceInputStream.readString(24, false);
        this.dateMs = jceInputStream.read(this.dateMs, 25, false);
    }

    static {
        // Runs once at class load, before any readFrom can use the templates: one Integer element
        // for the tag list and one new PhotoAlbumProperty.
        cache_tagList.add(0);
        cache_property = new PhotoAlbumProperty();
        cache_fileType = 0;
        cache_livePhotoProperty = 0;
    }
}
