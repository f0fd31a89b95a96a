/*
 * Describes one uploaded photo or video as a JCE struct and serializes it field by field by tag
 * number. Tags 0 to 6 (name, size, hash, dimensions and two timestamps) are required on read,
 * while tags 7 to 19 are optional, so shorter encodings still decode. writeTo follows readFrom tag
 * for tag, but it skips null strings and a null tag list, whereas numeric fields are always
 * written. UploadPhotoCheckReq and UploadPhotoInfoReq embed it.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoInfo extends JceStruct
{

    public PhotoInfo()
    {
    }

    /**
     * Stores each argument as given, including the tagList reference, so a null string or list
     * passed here is left out of the output later by writeTo.
     */
    public PhotoInfo(String filename, long size, String sha, int width, int height, long date, long uploadDate, int rotation, int albumId, 
            String relateSHA, ArrayList<Integer> tagList, float longitude, float latitude, String fileNameExt, int fileType, int videoDuration, 
            String deviceName, int livePhotoProperty, String relatedVideoSha, String note)
    {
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
        this.longitude = longitude;
        this.latitude = latitude;
        this.fileNameExt = fileNameExt;
        this.fileType = fileType;
        this.videoDuration = videoDuration;
        this.deviceName = deviceName;
        this.livePhotoProperty = livePhotoProperty;
        this.relatedVideoSha = relatedVideoSha;
        this.note = note;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        filename = jceinputstream.readString(0, true);
        size = jceinputstream.read(size, 1, true);
        sha = jceinputstream.readString(2, true);
        width = jceinputstream.read(width, 3, true);
        height = jceinputstream.read(height, 4, true);
        date = jceinputstream.read(date, 5, true);
        uploadDate = jceinputstream.read(uploadDate, 6, true);
        // From here on the flag is false, and an absent tag returns the value passed in, so a
        // reused object keeps its old value: a PhotoInfo holding rotation 90 still holds 90 after
        // reading a stream without tag 7.
        rotation = jceinputstream.read(rotation, 7, false);
        albumId = jceinputstream.read(albumId, 8, false);
        relateSHA = jceinputstream.readString(9, false);
        // cache_tagList holds one Integer and tells the decoder the element type of the list at
        // tag 10.
        tagList = (ArrayList)jceinputstream.read(cache_tagList, 10, false);
        longitude = jceinputstream.read(longitude, 11, false);
        latitude = jceinputstream.read(latitude, 12, false);
        fileNameExt = jceinputstream.readString(13, false);
        fileType = jceinputstream.read(fileType, 14, false);
        videoDuration = jceinputstream.read(videoDuration, 15, false);
        deviceName = jceinputstream.readString(16, false);
        livePhotoProperty = jceinputstream.read(livePhotoProperty, 17, false);
        relatedVideoSha = jceinputstream.readString(18, false);
        note = jceinputstream.readString(19, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(filename, 0);
        jceoutputstream.write(size, 1);
        jceoutputstream.write(sha, 2);
        jceoutputstream.write(width, 3);
        jceoutputstream.write(height, 4);
        jceoutputstream.write(date, 5);
        jceoutputstream.write(uploadDate, 6);
        jceoutputstream.write(rotation, 7);
        jceoutputstream.write(albumId, 8);
        // Null optional references are skipped, so the tag is absent from the output and readFrom
        // on the other side treats it as missing optional data.
        if(relateSHA != null)
            jceoutputstream.write(relateSHA, 9);
        if(tagList != null)
            jceoutputstream.write(tagList, 10);
        // Float and int fields have no null state, so they are written unconditionally, even when
        // zero.
        jceoutputstream.write(longitude, 11);
        jceoutputstream.write(latitude, 12);
        if(fileNameExt != null)
            jceoutputstream.write(fileNameExt, 13);
        jceoutputstream.write(fileType, 14);
        jceoutputstream.write(videoDuration, 15);
        if(deviceName != null)
            jceoutputstream.write(deviceName, 16);
        jceoutputstream.write(livePhotoProperty, 17);
        if(relatedVideoSha != null)
            jceoutputstream.write(relatedVideoSha, 18);
        if(note != null)
            jceoutputstream.write(note, 19);
    }

    public String filename = "";
    public long size = 0L;
    public String sha = "";
    public int width = 0;
    public int height = 0;
    public long date = 0L;
    public long uploadDate = 0L;
    public int rotation = 0;
    public int albumId = 0;
    public String relateSHA = "";
    /**
     * Unlike the string fields this starts as null, so writeTo omits tag 10 unless a list is
     * assigned.
     */
    public ArrayList<Integer> tagList = null;
    public float longitude = 0.0F;
    public float latitude = 0.0F;
    public String fileNameExt = "";
    public int fileType = 0;
    public int videoDuration = 0;
    public String deviceName = "";
    public int livePhotoProperty = 0;
    public String relatedVideoSha = "";
    public String note = "";
    static int cache_rotation;
    static ArrayList<Integer> cache_tagList;
    static int cache_fileType = 0;
    static int cache_livePhotoProperty = 0;

    static 
    {
        // Builds the one-element template list once at class load; the element value 0 only fixes
        // the element type.
        cache_tagList = new ArrayList<>();
        cache_tagList.add(Integer.valueOf(0));
    }
}
