/*
 * Holds a request listing configuration names, carried as one required list under tag 0.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSGetCfgFromConfCenter extends JceStruct
{
	public ArrayList<String> nameList = null;

	public CSGetCfgFromConfCenter()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.nameList = (ArrayList<String>) _is.read(cache_nameList, 0, true);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.nameList, 0);
	}

	static ArrayList<String> cache_nameList;
	static
	{
		// The template holds one string so the reader can learn the list's element type, which
		// generics erase. Its value plays no part.
		cache_nameList = new ArrayList<String>();
		String emptyName = "";
		cache_nameList.add(emptyName);
	}

	public CSGetCfgFromConfCenter(ArrayList<String> nameList)
	{
		this.nameList = nameList;
	}

}
