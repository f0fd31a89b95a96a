/*
 * Describes a place as a JCE struct: four required name strings at tags 0 to 3, followed by two
 * required doubles at tags 4 and 5. readFrom and writeTo walk the same tags in the same order, and
 * every tag must be present when reading. The default constructor sets each string to empty and
 * both coordinates to 0.0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RegionInfo extends JceStruct
{
    public String regionName;
    public String cityName;
    public String provinceName;
    public String nationName;
    public double lng;
    public double lat;
    
    public void readFrom(final JceInputStream inputStream) {
        this.regionName = inputStream.readString(0, true);
        this.cityName = inputStream.readString(1, true);
        this.provinceName = inputStream.readString(2, true);
        this.nationName = inputStream.readString(3, true);
        // lng sits at tag 4 and lat at tag 5, so swapping these tags on one side would swap the
        // two coordinates on the other.
        this.lng = inputStream.read(this.lng, 4, true);
        this.lat = inputStream.read(this.lat, 5, true);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.regionName, 0);
        jceOutputStream.write(this.cityName, 1);
        jceOutputStream.write(this.provinceName, 2);
        jceOutputStream.write(this.nationName, 3);
        jceOutputStream.write(this.lng, 4);
        jceOutputStream.write(this.lat, 5);
    }
    
    public RegionInfo() {
        this.regionName = "";
        this.cityName = "";
        this.provinceName = "";
        this.nationName = "";
        this.lng = 0.0;
        this.lat = 0.0;
    }
    
    public RegionInfo(final String regionName, final String cityName, final String provinceName, final String nationName, final double lng, final double lat) {
        this.regionName = regionName;
        this.cityName = cityName;
        this.provinceName = provinceName;
        this.nationName = nationName;
        this.lng = lng;
        this.lat = lat;
    }
}
