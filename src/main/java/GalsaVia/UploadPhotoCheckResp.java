/*
 * Carries the result of an upload check: a return code at tag 0 and a delay value at tag 2. Both
 * are required on read.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPhotoCheckResp extends JceStruct
{

    public UploadPhotoCheckResp()
    {
    }

    public UploadPhotoCheckResp(int retcode, int checkDelayTime)
    {
        this.retcode = retcode;
        this.checkDelayTime = checkDelayTime;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        // No field uses tag 1, so the delay sits at tag 2 in both readFrom and writeTo, and
        // renumbering either side would break decoding.
        checkDelayTime = jceinputstream.read(checkDelayTime, 2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(checkDelayTime, 2);
    }

    public int retcode = 0;
    /**
     * The 2000 default lasts only until readFrom runs, because tag 2 is required and always
     * overwrites it.
     */
    public int checkDelayTime = 2000;
    static int cache_retcode = 0;

}
