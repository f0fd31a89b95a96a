/*
 * Holds device details (model, ROM, system version, storage size, network SSID and a timestamped
 * location) for JCE serialization, with writeTo and readFrom using matching tags 0 through 7 in
 * the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DeviceInfo extends JceStruct
{
	/**
	 * Strings default to empty rather than null, so a fresh instance can be written without
	 * setting every field.
	 */
	public DeviceInfo()
	{
		model = "";
		rom = "";
		sysVersion = "";
		storageSize = 0;
		ssid = "";
		poiAccessTime = 0;
		poiLongitude = 0.0F;
		poiLatitude = 0.0F;
	}

	public DeviceInfo(String model, String rom, String sysVersion, int storageSize, String ssid, int poiAccessTime, float poiLongitude, float poiLatitude)
	{
		this.model = model;
		this.rom = rom;
		this.sysVersion = sysVersion;
		this.storageSize = storageSize;
		this.ssid = ssid;
		this.poiAccessTime = poiAccessTime;
		this.poiLongitude = poiLongitude;
		this.poiLatitude = poiLatitude;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(model, 0);
		_os.write(rom, 1);
		_os.write(sysVersion, 2);
		_os.write(storageSize, 3);
		_os.write(ssid, 4);
		_os.write(poiAccessTime, 5);
		_os.write(poiLongitude, 6);
		_os.write(poiLatitude, 7);
	}

	public void readFrom(JceInputStream _is)
	{
		// Every tag is read as required, so a stream missing any of the eight fields fails to
		// decode instead of leaving a default.
		model = _is.readString(0, true);
		rom = _is.readString(1, true);
		sysVersion = _is.readString(2, true);
		storageSize = _is.read(storageSize, 3, true);
		ssid = _is.readString(4, true);
		poiAccessTime = _is.read(poiAccessTime, 5, true);
		poiLongitude = _is.read(poiLongitude, 6, true);
		poiLatitude = _is.read(poiLatitude, 7, true);
	}

	public String model;
	public String rom;
	public String sysVersion;
	public int storageSize;
	public String ssid;
	public int poiAccessTime;
	public float poiLongitude;
	public float poiLatitude;
}
