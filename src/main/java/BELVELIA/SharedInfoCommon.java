/*
 * Carries an album note, an optional BabyInfo and a visit count, encoded as JCE tags 0 to 2 with
 * every tag optional on read.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SharedInfoCommon extends JceStruct
{

    public SharedInfoCommon()
    {
        albumNote = "";
        babyInfo = null;
        visitCount = 1;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        albumNote = jceinputstream.readString(0, false);
        babyInfo = (BabyInfo)jceinputstream.read(cache_babyInfo, 1, false);
        // An absent tag 2 keeps the current visitCount, so a new instance reading a stream without
        // it keeps 1.
        visitCount = jceinputstream.read(visitCount, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Null references are skipped rather than written, and the optional reads at tags 0 and 1
        // accept their absence.
        if(albumNote != null)
            jceoutputstream.write(albumNote, 0);
        if(babyInfo != null)
            jceoutputstream.write(babyInfo, 1);
        jceoutputstream.write(visitCount, 2);
    }

    public SharedInfoCommon(String albumNote, BabyInfo babyInfo, int visitCount)
    {
        this.albumNote = "";
        this.babyInfo = null;
        this.visitCount = 1;
        this.albumNote = albumNote;
        this.babyInfo = babyInfo;
        this.visitCount = visitCount;
    }

    public String albumNote;
    public BabyInfo babyInfo;
    public int visitCount;
    static BabyInfo cache_babyInfo = new BabyInfo();

}
