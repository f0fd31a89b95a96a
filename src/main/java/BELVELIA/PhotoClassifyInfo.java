/*
 * Describes one photo for classification as a JCE struct: its path, creation time, coordinate flag
 * and coordinates, size, status, format, sha, four Integer lists and a list of RelationLabelInfo.
 * Tags 0 to 7 are written unconditionally and read as required. Tags 8 to 14 are written only when
 * non-null and read as optional, which lets a sender omit the format, sha and any of the lists.
 * The static cache_ lists give the reader the element type for each list tag.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoClassifyInfo extends JceStruct
{
	public String path;
	public int createTime;
	public boolean hasCoord;
	public float longitude;
	public float latitude;
	public int width;
	public int height;
	public int status;
	public String format;
	public String sha;
	public ArrayList<Integer> youtuScoreList;
	public ArrayList<Integer> moveinTagId;
	public ArrayList<Integer> moveoutTagId;
	public ArrayList<Integer> youtuTagId;
	public ArrayList<RelationLabelInfo> relationLabelList;

	/**
	 * hasCoord starts true even though longitude and latitude start at 0.0, so a default-built
	 * instance claims to have coordinates at 0,0.
	 */
	public PhotoClassifyInfo()
	{
		this.path = "";
		this.createTime = 0;
		this.hasCoord = true;
		this.longitude = 0.0F;
		this.latitude = 0.0F;
		this.width = 0;
		this.height = 0;
		this.status = 0;
		this.format = "";
		this.sha = "";
		this.youtuScoreList = null;
		this.moveinTagId = null;
		this.moveoutTagId = null;
		this.youtuTagId = null;
		this.relationLabelList = null;
	}
	public PhotoClassifyInfo(String path, int createTime, boolean hasCoord, float longitude, float latitude, int width, int height, int status, String format, String sha, ArrayList<Integer> youtuScoreList, ArrayList<Integer> moveinTagId, ArrayList<Integer> moveoutTagId, ArrayList<Integer> youtuTagId, ArrayList<RelationLabelInfo> relationLabelList)
	{
		this.path = path;
		this.createTime = createTime;
		this.hasCoord = hasCoord;
		this.longitude = longitude;
		this.latitude = latitude;
		this.width = width;
		this.height = height;
		this.status = status;
		this.format = format;
		this.sha = sha;
		this.youtuScoreList = youtuScoreList;
		this.moveinTagId = moveinTagId;
		this.moveoutTagId = moveoutTagId;
		this.youtuTagId = youtuTagId;
		this.relationLabelList = relationLabelList;
	}
	/**
	 * Tags 0 to 7 form the required core. Tags 8 to 14 are guarded by null checks, so for example
	 * a photo with no tag lists is sent as tags 0 to 9 only.
	 */
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.path, 0);
		$output.write(this.createTime, 1);
		$output.write(this.hasCoord, 2);
		$output.write(this.longitude, 3);
		$output.write(this.latitude, 4);
		$output.write(this.width, 5);
		$output.write(this.height, 6);
		$output.write(this.status, 7);
		if (null != this.format)
		{
			$output.write(this.format, 8);
		}
		if (null != this.sha)
		{
			$output.write(this.sha, 9);
		}
		if (null != this.youtuScoreList)
		{
			$output.write(this.youtuScoreList, 10);
		}
		if (null != this.moveinTagId)
		{
			$output.write(this.moveinTagId, 11);
		}
		if (null != this.moveoutTagId)
		{
			$output.write(this.moveoutTagId, 12);
		}
		if (null != this.youtuTagId)
		{
			$output.write(this.youtuTagId, 13);
		}
		if (null != this.relationLabelList)
		{
			$output.write(this.relationLabelList, 14);
		}
	}
	static int cache_status;
	static 
	{
		cache_status = 0;
	}
	/**
	 * Each Integer list prototype holds one boxed zero, which only identifies the element type as
	 * int for its tag.
	 */
	static ArrayList<Integer> cache_youtuScoreList = new ArrayList<>();
	static 
	{
		Integer score = Integer.valueOf(0);
		cache_youtuScoreList.add(score);
	}
	static ArrayList<Integer> cache_moveinTagId;
	static 
	{
		cache_moveinTagId = new ArrayList<>();
		Integer moveinTag = Integer.valueOf(0);
		cache_moveinTagId.add(moveinTag);
	}
	static ArrayList<Integer> cache_moveoutTagId;
	static 
	{
		cache_moveoutTagId = new ArrayList<>();
		Integer moveoutTag = Integer.valueOf(0);
		cache_moveoutTagId.add(moveoutTag);
	}
	static ArrayList<Integer> cache_youtuTagId;
	static 
	{
		cache_youtuTagId = new ArrayList<>();
		Integer youtuTag = Integer.valueOf(0);
		cache_youtuTagId.add(youtuTag);
	}
	/**
	 * A single default RelationLabelInfo sets the element type for the tag 14 list.
	 */
	static ArrayList<RelationLabelInfo> cache_relationLabelList;
	static 
	{
		cache_relationLabelList = new ArrayList<>();
		RelationLabelInfo labelInfo = new RelationLabelInfo();
		cache_relationLabelList.add(labelInfo);
	}

	/**
	 * Reads follow the same split as writeTo: tags 0 to 7 use true and are required, while tags 8
	 * to 14 use false and are optional.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.path = $input.readString(0, true);
		this.createTime = $input.read(this.createTime, 1, true);
		this.hasCoord = $input.read(this.hasCoord, 2, true);
		this.longitude = $input.read(this.longitude, 3, true);
		this.latitude = $input.read(this.latitude, 4, true);
		this.width = $input.read(this.width, 5, true);
		this.height = $input.read(this.height, 6, true);
		this.status = $input.read(this.status, 7, true);
		// If the optional string tags 8 and 9 are absent, format and sha take whatever the stream
		// returns for a missing optional string rather than keeping the constructor defaults.
		this.format = $input.readString(8, false);
		this.sha = $input.readString(9, false);
		this.youtuScoreList = ((ArrayList<Integer>) $input.read(cache_youtuScoreList, 10, false));
		this.moveinTagId = ((ArrayList<Integer>) $input.read(cache_moveinTagId, 11, false));
		this.moveoutTagId = ((ArrayList<Integer>) $input.read(cache_moveoutTagId, 12, false));
		this.youtuTagId = ((ArrayList<Integer>) $input.read(cache_youtuTagId, 13, false));
		this.relationLabelList = ((ArrayList<RelationLabelInfo>) $input.read(cache_relationLabelList, 14, false));
	}
}
