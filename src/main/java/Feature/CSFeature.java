/*
 * Request packet for uploading feature data to the index center: a required list of FeatureInfo
 * under tag 0, which writeTo always writes.
 */
package Feature;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 *索引中心上报特征数据的数据包
 */
public final class CSFeature extends JceStruct {

    /**
     *特征数据
     */
    public  ArrayList<FeatureInfo> vecFeature = null;

    public CSFeature() {
    }

    public CSFeature(ArrayList<FeatureInfo> vecFeature) {
        this.vecFeature = vecFeature;
    }

    public void readFrom(JceInputStream jceInputStream) {
        vecFeature = (ArrayList<FeatureInfo>) jceInputStream.read(cache_vecFeature, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(vecFeature, 0);

    }

    static ArrayList<FeatureInfo> cache_vecFeature = new ArrayList();

    static {
        // One default FeatureInfo in the shared static list tells the stream which element type to
        // decode.
        FeatureInfo info = new FeatureInfo();
        cache_vecFeature.add(info);
    }

}
