/*
 * One report entry as a JCE struct of four strings: sha, ytClassifyName and usrClassifyName are
 * required at tags 0 to 2, and defaultLabel is optional at tag 3.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClassifyReportItem extends JceStruct {

    public String sha = "";

    public String ytClassifyName = "";

    public String usrClassifyName = "";

    public String defaultLabel = "";


    public ClassifyReportItem() {
    }


    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The three required strings are read first in tag order; only defaultLabel may be absent.
        this.sha = jceInputStream.readString( 0, true );
        this.ytClassifyName = jceInputStream.readString( 1, true );
        this.usrClassifyName = jceInputStream.readString( 2, true );
        this.defaultLabel = jceInputStream.readString( 3, false );
    }


    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Required strings are written unconditionally, so all three must be set, while a null
        // defaultLabel is left out.
        jceOutputStream.write( this.sha, 0 );
        jceOutputStream.write( this.ytClassifyName, 1 );
        jceOutputStream.write( this.usrClassifyName, 2 );
        if ( this.defaultLabel != null ) {
            jceOutputStream.write( this.defaultLabel, 3 );
        }
    }


    public ClassifyReportItem( String sha, String ytClassifyName, String usrClassifyName, String defaultLabel ) {
        this.sha = sha;
        this.ytClassifyName = ytClassifyName;
        this.usrClassifyName = usrClassifyName;
        this.defaultLabel = defaultLabel;
    }
}
