/*
 * Returns a return code at tag 0 and a list of CosUploadCfg structs at tag 1. Both are required
 * when decoding and written in the same order.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UploadPhotoInfoResp extends JceStruct
{

    public UploadPhotoInfoResp()
    {
    }

    public UploadPhotoInfoResp(int retcode, ArrayList<CosUploadCfg> cosUploadCfg)
    {
        this.retcode = retcode;
        this.cosUploadCfg = cosUploadCfg;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        // cache_cosUploadCfg holds one default CosUploadCfg, which fixes the element type so the
        // decoded list contains CosUploadCfg objects.
        cosUploadCfg = (ArrayList)jceinputstream.read(cache_cosUploadCfg, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(cosUploadCfg, 1);
    }

    public int retcode = 0;
    public ArrayList<CosUploadCfg> cosUploadCfg = null;
    static int cache_retcode = 0;
    static ArrayList<CosUploadCfg> cache_cosUploadCfg;

    static 
    {
        // The template is filled once in the static initializer, before any readFrom can run on
        // this class.
        cache_cosUploadCfg = new ArrayList<>();
        cache_cosUploadCfg.add(new CosUploadCfg());
    }
}
