/*
 * Holds one page of a listing: a return code, the MemeInfo entries, and paging counters for the
 * current page, total pages and page size. Each is a required JCE tag, numbered 0 to 4. Decoding
 * tag 1 relies on the list prototype that the static block builds once.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;


public final class GetCleanMemeResp extends JceStruct
{

	public int retCode = 0;
	public ArrayList<MemeInfo> list = null;
	public int nowPage = 0;
	public int totalPageNum = 0;
	public int pageSize = 0;

	public GetCleanMemeResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retCode = jceinputstream.read(retCode, 0, true);
		// cacheList holds one sample MemeInfo so the decoder learns the element type for tag 1;
		// the list the decoder returns is what gets stored here.
		list = (ArrayList) jceinputstream.read(cacheList, 1, true);
		nowPage = jceinputstream.read(nowPage, 2, true);
		totalPageNum = jceinputstream.read(totalPageNum, 3, true);
		pageSize = jceinputstream.read(pageSize, 4, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retCode, 0);
		jceoutputstream.write(list, 1);
		jceoutputstream.write(nowPage, 2);
		jceoutputstream.write(totalPageNum, 3);
		jceoutputstream.write(pageSize, 4);
	}

	static int cacheRetCode;
	static ArrayList<MemeInfo> cacheList;

	static
	{
		cacheList = new ArrayList<MemeInfo>();
		MemeInfo memeInfo = new MemeInfo();
		cacheList.add(memeInfo);
	}

	public GetCleanMemeResp(int retCode, ArrayList<MemeInfo> list, int nowPage, int totalPageNum, int pageSize)
	{
		this.retCode = retCode;
		this.list = list;
		this.nowPage = nowPage;
		this.totalPageNum = totalPageNum;
		this.pageSize = pageSize;
	}
}
