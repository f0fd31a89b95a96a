/*
 * Describes one photo for relation data: a file name, a face count, three lists, then a date, a
 * place string, coordinates and a size, carried as JCE tags 0 to 10. Tags 0 to 4 are required when
 * reading and tags 5 to 10 optional. writeTo emits the same tags in the same order, skipping only
 * a null location. The static block builds one sample-filled list per list field, which readFrom
 * hands to the decoder as type templates.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RelationItem extends JceStruct {
    static ArrayList<Integer> cache_idsList;
    static ArrayList<LabelInfo> cache_labelInfoList;
    static ArrayList<Integer> cache_labelList;
    public int faceCount = 0;
    public String filename = "";
    public int height = 0;
    public ArrayList<Integer> idsList = null;
    public float latitude = 0.0f;
    public ArrayList<LabelInfo> labelInfoList = null;
    public ArrayList<Integer> labelList = null;
    public String location = "";
    public float longitude = 0.0f;
    public int photoDate = 0;
    public int width = 0;

    public RelationItem() {
    }

    public RelationItem(String filename, int faceCount, ArrayList<Integer> labelList, ArrayList<LabelInfo> labelInfoList, ArrayList<Integer> idsList, int photoDate, String location, float longitude, float latitude, int width, int height) {
        this.filename = filename;
        this.faceCount = faceCount;
        this.labelList = labelList;
        this.labelInfoList = labelInfoList;
        this.idsList = idsList;
        this.photoDate = photoDate;
        this.location = location;
        this.longitude = longitude;
        this.latitude = latitude;
        this.width = width;
        this.height = height;
    }

    public void readFrom(JceInputStream _os) {
        this.filename = _os.readString(0, true);
        this.faceCount = _os.read(this.faceCount, 1, true);
        this.labelList = (ArrayList) _os.read(cache_labelList, 2, true);
        this.labelInfoList = (ArrayList) _os.read(cache_labelInfoList, 3, true);
        this.idsList = (ArrayList) _os.read(cache_idsList, 4, true);
        // From tag 5 on, the false flag lets a message leave these tags out; the numeric reads
        // pass the current field value as the default, so a fresh object keeps 0 or 0.0f for any
        // missing tag.
        this.photoDate = _os.read(this.photoDate, 5, false);
        this.location = _os.readString(6, false);
        this.longitude = _os.read(this.longitude, 7, false);
        this.latitude = _os.read(this.latitude, 8, false);
        this.width = _os.read(this.width, 9, false);
        this.height = _os.read(this.height, 10, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.filename, 0);
        _os.write(this.faceCount, 1);
        _os.write(this.labelList, 2);
        _os.write(this.labelInfoList, 3);
        _os.write(this.idsList, 4);
        _os.write(this.photoDate, 5);
        // Location is the only field guarded here: when it is null, tag 6 is simply not written,
        // which the optional read of tag 6 tolerates.
        String locationToWrite = this.location;
        if (locationToWrite != null) {
            _os.write(locationToWrite, 6);
        }
        _os.write(this.longitude, 7);
        _os.write(this.latitude, 8);
        _os.write(this.width, 9);
        _os.write(this.height, 10);
    }

    static {
        ArrayList<Integer> labelTemplate = new ArrayList<>();
        cache_labelList = labelTemplate;
        // Each template list gets one sample element, 0 for the two integer lists and a default
        // LabelInfo for the label-info list, so the decoder can tell the element type.
        labelTemplate.add(0);
        ArrayList<LabelInfo> labelInfoTemplate = new ArrayList<>();
        cache_labelInfoList = labelInfoTemplate;
        LabelInfo info = new LabelInfo();
        cache_labelInfoList.add(info);
        ArrayList<Integer> idsTemplate = new ArrayList<>();
        cache_idsList = idsTemplate;
        idsTemplate.add(0);
    }
}
