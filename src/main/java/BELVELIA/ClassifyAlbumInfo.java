/*
 * Describes one classified album as a JCE struct of twenty-two tagged fields: tags 0 to 3 (id,
 * name, string list and subtitle) are required and tags 4 to 21 are optional. The static block
 * prepares prototypes for the string list and the two nested structs, StoryVideoTemplate and
 * PGSpliceMakerTemplate, which readFrom hands to the stream for tags 2, 18 and 20. writeTo emits
 * every tag in ascending order, always writing the primitives and the required fields and skipping
 * optional strings and structs that are null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ClassifyAlbumInfo extends JceStruct {

    /**
     * Prototype list with one "" entry so the reader decodes tag 2 as a list of strings.
     */
    static ArrayList<String> cache_albumList;

    static PGSpliceMakerTemplate cache_spliceMaker;

    static int cache_eventType;

    static int cache_festivalId;

    static StoryVideoTemplate cache_templateInfo;

    public int albumId = 0;

    public String albumName = "";

    public ArrayList<String> albumList = null;

    public String subtitle = "";

    public String city = "";

    public String date = "";

    public String title1 = "";

    public String title2 = "";

    public String title3 = "";

    /**
     * This true default, like the one on isMemoryStory, survives a read only when its optional tag
     * is missing, because the current value is passed to read as the fallback.
     */
    public boolean isFestival = true;

    public String festivalPic = "";

    public int tagId = 0;

    public int eventType = 0;

    public String photoLastDate = "";

    public int festivalEndTime = 0;

    public int isUserDel = 0;

    public int festivalId = 0;

    public String ext = "";

    public StoryVideoTemplate templateInfo = null;

    public int matchEventPhotoNum = 0;

    public PGSpliceMakerTemplate spliceMaker = null;

    public boolean isMemoryStory = true;


    public ClassifyAlbumInfo() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        // Tags 0 to 3 are read as required; every later tag is optional, and the primitive ones
        // pass their current value as the fallback.
        this.albumId = stream.read( this.albumId, 0, true );
        this.albumName = stream.readString( 1, true );
        // Uses the one-element prototype list to decode tag 2 as strings.
        this.albumList = ( (ArrayList<String>) stream.read( cache_albumList, 2, true ) );
        this.subtitle = stream.readString( 3, true );
        this.city = stream.readString( 4, false );
        this.date = stream.readString( 5, false );
        this.title1 = stream.readString( 6, false );
        this.title2 = stream.readString( 7, false );
        this.title3 = stream.readString( 8, false );
        this.isFestival = stream.read( this.isFestival, 9, false );
        this.festivalPic = stream.readString( 10, false );
        this.tagId = stream.read( this.tagId, 11, false );
        this.eventType = stream.read( this.eventType, 12, false );
        this.photoLastDate = stream.readString( 13, false );
        this.festivalEndTime = stream.read( this.festivalEndTime, 14, false );
        this.isUserDel = stream.read( this.isUserDel, 15, false );
        this.festivalId = stream.read( this.festivalId, 16, false );
        this.ext = stream.readString( 17, false );
        // Nested templates at tags 18 and 20 are decoded using the static prototypes of their
        // types.
        this.templateInfo = ( (StoryVideoTemplate) stream.read( cache_templateInfo, 18, false ) );
        this.matchEventPhotoNum = stream.read( this.matchEventPhotoNum, 19, false );
        this.spliceMaker = ( (PGSpliceMakerTemplate) stream.read( cache_spliceMaker, 20, false ) );
        this.isMemoryStory = stream.read( this.isMemoryStory, 21, false );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        // Tags must match readFrom one for one; albumName, albumList and subtitle are required and
        // written without null checks, so they must be set before encoding.
        stream.write( this.albumId, 0 );
        stream.write( this.albumName, 1 );
        stream.write( this.albumList, 2 );
        stream.write( this.subtitle, 3 );
        if ( this.city != null ) {
            stream.write( this.city, 4 );
        }
        if ( this.date != null ) {
            stream.write( this.date, 5 );
        }
        if ( this.title1 != null ) {
            stream.write( this.title1, 6 );
        }
        if ( this.title2 != null ) {
            stream.write( this.title2, 7 );
        }
        if ( this.title3 != null ) {
            stream.write( this.title3, 8 );
        }
        // Primitive fields such as isFestival and the int tags are always written, so their values
        // reach the encoding even when they equal the defaults.
        stream.write( this.isFestival, 9 );
        if ( this.festivalPic != null ) {
            stream.write( this.festivalPic, 10 );
        }
        stream.write( this.tagId, 11 );
        stream.write( this.eventType, 12 );
        if ( this.photoLastDate != null ) {
            stream.write( this.photoLastDate, 13 );
        }
        stream.write( this.festivalEndTime, 14 );
        stream.write( this.isUserDel, 15 );
        stream.write( this.festivalId, 16 );
        if ( this.ext != null ) {
            stream.write( this.ext, 17 );
        }
        // A null nested template is omitted, which the optional reads at tags 18 and 20 accept.
        if ( this.templateInfo != null ) {
            stream.write( this.templateInfo, 18 );
        }
        stream.write( this.matchEventPhotoNum, 19 );
        if ( this.spliceMaker != null ) {
            stream.write( this.spliceMaker, 20 );
        }
        stream.write( this.isMemoryStory, 21 );
    }


    public ClassifyAlbumInfo( int albumId, String albumName, ArrayList<String> albumList, String subtitle, String city, String date, String title1, String title2, String title3, boolean isFestival, String festivalPic, int tagId, int eventType, String photoLastDate, int festivalEndTime, int isUserDel, int festivalId, String ext, StoryVideoTemplate templateInfo, int matchEventPhotoNum, PGSpliceMakerTemplate spliceMaker, boolean isMemoryStory ) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumList = albumList;
        this.subtitle = subtitle;
        this.city = city;
        this.date = date;
        this.title1 = title1;
        this.title2 = title2;
        this.title3 = title3;
        this.isFestival = isFestival;
        this.festivalPic = festivalPic;
        this.tagId = tagId;
        this.eventType = eventType;
        this.photoLastDate = photoLastDate;
        this.festivalEndTime = festivalEndTime;
        this.isUserDel = isUserDel;
        this.festivalId = festivalId;
        this.ext = ext;
        this.templateInfo = templateInfo;
        this.matchEventPhotoNum = matchEventPhotoNum;
        this.spliceMaker = spliceMaker;
        this.isMemoryStory = isMemoryStory;
    }

    static {
        // Prototypes are set up once at class load, before any instance reads.
        cache_albumList = new ArrayList<String>();
        cache_albumList.add( "" );
        cache_spliceMaker = new PGSpliceMakerTemplate();
        cache_eventType = 0;
        cache_festivalId = 0;
        cache_templateInfo = new StoryVideoTemplate();
    }
}
