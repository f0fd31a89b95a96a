/*
 * JCE struct with a required city string at tag 0 and optional int and string fields at tags 1 to
 * 6, named for remind and request times and for the current and last baby birthday and name. It
 * needs no static prototypes because it holds only strings and ints. writeTo always writes the
 * ints and skips the two optional strings when they are null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClassifyOptionInfo extends JceStruct {

    public String city = "";

    public int lastRemindTime = 0;

    public int lastRequestTime = 0;

    public int babyBirthday = 0;

    public String babyName = "";

    public int lastBabyBirthday = 0;

    public String lastBabyName = "";


    public ClassifyOptionInfo() {
    }


    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Only city is required, so a payload carrying just tag 0 still decodes; each int keeps
        // its current value when its tag is absent.
        this.city = jceInputStream.readString( 0, true );
        this.lastRemindTime = jceInputStream.read( this.lastRemindTime, 1, false );
        this.lastRequestTime = jceInputStream.read( this.lastRequestTime, 2, false );
        this.babyBirthday = jceInputStream.read( this.babyBirthday, 3, false );
        this.babyName = jceInputStream.readString( 4, false );
        this.lastBabyBirthday = jceInputStream.read( this.lastBabyBirthday, 5, false );
        this.lastBabyName = jceInputStream.readString( 6, false );
    }


    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // city is written without a null check, so it must be set before encoding.
        jceOutputStream.write( this.city, 0 );
        jceOutputStream.write( this.lastRemindTime, 1 );
        jceOutputStream.write( this.lastRequestTime, 2 );
        jceOutputStream.write( this.babyBirthday, 3 );
        if ( this.babyName != null ) {
            jceOutputStream.write( this.babyName, 4 );
        }
        jceOutputStream.write( this.lastBabyBirthday, 5 );
        if ( this.lastBabyName != null ) {
            jceOutputStream.write( this.lastBabyName, 6 );
        }
    }


    public ClassifyOptionInfo( String city, int lastRemindTime, int lastRequestTime, int babyBirthday, String babyName, int lastBabyBirthday, String lastBabyName ) {
        this.city = city;
        this.lastRemindTime = lastRemindTime;
        this.lastRequestTime = lastRequestTime;
        this.babyBirthday = babyBirthday;
        this.babyName = babyName;
        this.lastBabyBirthday = lastBabyBirthday;
        this.lastBabyName = lastBabyName;
    }
}
