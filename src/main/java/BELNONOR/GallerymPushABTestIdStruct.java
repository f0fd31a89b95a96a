/*
 * Wraps a list of GMABTestItem entries as required JCE tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GallerymPushABTestIdStruct extends JceStruct {

    static ArrayList<GMABTestItem> cache_abTestIdList;

    static {
        // This static list with one empty item is a prototype that tells the JCE reader which
        // element type to decode. It is shared by all instances and is passed to the reader, not
        // returned as the field.
        cache_abTestIdList = new ArrayList<GMABTestItem>();
        GMABTestItem temp = new GMABTestItem();
        cache_abTestIdList.add(temp);
    }

    //多个ABTestId实验
    public ArrayList<GMABTestItem> abTestIdList = null;

    public GallerymPushABTestIdStruct() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The decoded list comes back typed as Object and is cast to the element type that the
        // prototype describes.
        this.abTestIdList = (ArrayList<GMABTestItem>) jceInputStream.read((Object) cache_abTestIdList, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.abTestIdList, 0);
    }

    public GallerymPushABTestIdStruct(ArrayList<GMABTestItem> abTestIdList) {
        this.abTestIdList = abTestIdList;
    }
}
