/*
 * Response payload holding a required list of ClassifyAlbumInfo at tag 0 plus an optional city
 * list, update flag, update wording, UserProfile and two GalleryBarItem lists at tags 1 to 6. The
 * static block builds one prototype per list or struct field at class load, and readFrom passes
 * those prototypes so the stream knows which element and struct types to decode. writeTo mirrors
 * the tags, always writing the album list and hasUpdate and skipping any other field that is null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ClassifyAlbumData extends JceStruct {

    /**
     * Prototype list whose single ClassifyAlbumInfo entry supplies the element type that generic
     * erasure hides from the reader.
     */
    static ArrayList<ClassifyAlbumInfo> cache_classifyAlbumList;

    static ArrayList<String> cache_homeCityList;

    static UserProfile cache_profile;

    static ArrayList<GalleryBarItem> cache_galleryBarList;

    static ArrayList<GalleryBarItem> cache_allBarList;

    public ArrayList<ClassifyAlbumInfo> classifyAlbumList = null;

    public ArrayList<String> homeCityList = null;

    /**
     * Defaults to true and, being a primitive, is always written at tag 2 even though reading it
     * is optional.
     */
    public boolean hasUpdate = true;

    public String updateWording = "";

    public UserProfile profile = null;

    public ArrayList<GalleryBarItem> galleryBarList = null;

    public ArrayList<GalleryBarItem> allBarList = null;


    public ClassifyAlbumData() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        // Only the album list is required; tags 1 to 6 are optional, so a payload that stops after
        // tag 0 still decodes.
        this.classifyAlbumList = ( (ArrayList<ClassifyAlbumInfo>) stream.read( cache_classifyAlbumList, 0, true ) );
        this.homeCityList = ( (ArrayList<String>) stream.read( cache_homeCityList, 1, false ) );
        this.hasUpdate = stream.read( this.hasUpdate, 2, false );
        this.updateWording = stream.readString( 3, false );
        this.profile = ( (UserProfile) stream.read( cache_profile, 4, false ) );
        this.galleryBarList = ( (ArrayList<GalleryBarItem>) stream.read( cache_galleryBarList, 5, false ) );
        this.allBarList = ( (ArrayList<GalleryBarItem>) stream.read( cache_allBarList, 6, false ) );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        // Written without a null check, so classifyAlbumList must be set before encoding.
        stream.write( this.classifyAlbumList, 0 );
        if ( this.homeCityList != null ) {
            stream.write( this.homeCityList, 1 );
        }
        stream.write( this.hasUpdate, 2 );
        if ( this.updateWording != null ) {
            stream.write( this.updateWording, 3 );
        }
        if ( this.profile != null ) {
            stream.write( this.profile, 4 );
        }
        if ( this.galleryBarList != null ) {
            stream.write( this.galleryBarList, 5 );
        }
        if ( this.allBarList != null ) {
            stream.write( this.allBarList, 6 );
        }
    }


    public ClassifyAlbumData( ArrayList<ClassifyAlbumInfo> classifyAlbumList, ArrayList<String> homeCityList, boolean hasUpdate, String updateWording, UserProfile profile, ArrayList<GalleryBarItem> galleryBarList, ArrayList<GalleryBarItem> allBarList ) {
        this.classifyAlbumList = classifyAlbumList;
        this.homeCityList = homeCityList;
        this.hasUpdate = hasUpdate;
        this.updateWording = updateWording;
        this.profile = profile;
        this.galleryBarList = galleryBarList;
        this.allBarList = allBarList;
    }

    static {
        // Each placeholder list holds exactly one element of its element type; only that element's
        // type matters, not its contents.
        cache_classifyAlbumList = new ArrayList<ClassifyAlbumInfo>();
        ClassifyAlbumInfo info = new ClassifyAlbumInfo();
        cache_classifyAlbumList.add( info );
        cache_homeCityList = new ArrayList<String>();
        cache_homeCityList.add( "" );
        cache_profile = new UserProfile();
        cache_galleryBarList = new ArrayList<GalleryBarItem>();
        GalleryBarItem item = new GalleryBarItem();
        cache_galleryBarList.add( item );
        cache_allBarList = new ArrayList<GalleryBarItem>();
        item = new GalleryBarItem();
        cache_allBarList.add( item );
    }
}
