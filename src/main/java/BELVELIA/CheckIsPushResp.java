/*
 * Response struct with required ret and IsPush ints at tags 0 and 1 and optional Username and
 * PushTime strings at tags 2 and 3.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckIsPushResp extends JceStruct {

    public int ret = 0;

    public int IsPush = 0;

    public String Username = "";

    public String PushTime = "";


    @Override
    public void readFrom(JceInputStream stream) {
        this.ret = stream.read( this.ret, 0, true );
        this.IsPush = stream.read( this.IsPush, 1, true );
        // Unlike the int reads these pass no fallback value, so the field takes whatever
        // readString returns instead of keeping its "" initializer.
        this.Username = stream.readString( 2, false );
        this.PushTime = stream.readString( 3, false );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.ret, 0 );
        stream.write( this.IsPush, 1 );
        // A null optional string is left out of the encoding rather than written.
        if ( this.Username != null ) {
            stream.write( this.Username, 2 );
        }
        if ( this.PushTime != null ) {
            stream.write( this.PushTime, 3 );
        }
    }
}
