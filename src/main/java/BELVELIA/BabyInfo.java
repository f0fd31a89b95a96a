/*
 * Describes a person entry and converts it to and from JCE tags 0 to 7. The entry holds a new
 * avatar as base64 text, a list of hash strings, a list of float vectors, name, sex, a type code,
 * a birthday and a flag for adding it to the shared space. Tags 0, 2, 3 and 4 are required when
 * reading. shaList is the only field that writeTo omits when null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BabyInfo extends JceStruct {

    static ArrayList<String> cache_shaList;
    /**
     * Nested prototype. The static block puts one float list holding 0f inside it, which tells the
     * reader that each element of tag 2 is itself a list of floats.
     */
    static ArrayList<ArrayList<Float>> cache_featureList;

    //新头像文件的base64
    public String headBase64 = "";
    public ArrayList<String> shaList = null;

    //向量组
    public ArrayList<ArrayList<Float>> featureList = null;

    //人物名称和性别
    public String name = "";
    public int sex = 0;

    public int type = 0;

    //人物生日
    public long Birthday = 0;

    //是否需要添加到共享空间
    public boolean isAddToShared = false;

    public BabyInfo() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.headBase64 = jceInputStream.readString(0, true);
        this.shaList = (ArrayList) jceInputStream.read(cache_shaList, 1, false);
        // The vectors at tag 2 are required, although the hash list at tag 1 before them is
        // optional.
        this.featureList = (ArrayList) jceInputStream.read(cache_featureList, 2, true);
        this.name = jceInputStream.readString(3, true);
        this.sex = jceInputStream.read(this.sex, 4, true);
        this.type = jceInputStream.read(this.type, 5, false);
        this.Birthday = jceInputStream.read(this.Birthday, 6, false);
        this.isAddToShared = jceInputStream.read(this.isAddToShared, 7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.headBase64, 0);
        // A null hash list drops tag 1, and a reader then treats it as absent.
        if (null != this.shaList) {
            jceOutputStream.write(this.shaList, 1);
        }
        jceOutputStream.write(this.featureList, 2);
        jceOutputStream.write(this.name, 3);
        jceOutputStream.write(this.sex, 4);
        jceOutputStream.write(this.type, 5);
        jceOutputStream.write(this.Birthday, 6);
        jceOutputStream.write(this.isAddToShared, 7);
    }

    public BabyInfo(String headBase64, ArrayList<String> shaList, ArrayList<ArrayList<Float>> featureList, String name, int sex, int type, long Birthday, boolean isAddToShared) {
        this.headBase64 = headBase64;
        this.shaList = shaList;
        this.featureList = featureList;
        this.name = name;
        this.sex = sex;
        this.type = type;
        this.Birthday = Birthday;
        this.isAddToShared = isAddToShared;
    }

    static {
        cache_shaList = new ArrayList();
        cache_shaList.add("");
        cache_featureList = new ArrayList();
        // An inner prototype list whose single 0f element tells the reader the innermost type is
        // Float.
        ArrayList tmp_float = new ArrayList();
        tmp_float.add(0f);
        cache_featureList.add(tmp_float);
    }
}
