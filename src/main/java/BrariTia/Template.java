/*
 * Describes one template entry as a JCE struct with forty-four fields under tags 0 to 43. readFrom
 * and writeTo walk the tags in the same ascending order. Tags 0 to 13 are required on read and
 * always written, while tags 14 to 43 are optional. The two string lists at tags 20 and 21 are
 * decoded with static prototype lists built in the static block. Topic holds a list of these, so
 * any tag change here alters how every Topic, and every response carrying topics, decodes.
 */
package BrariTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Template extends JceStruct
{
	/**
	 * Prototype list whose one empty string tells read that tag 20 holds a list of strings.
	 */
	static ArrayList<String> singleImgTagCache;

	/**
	 * Same role as the single-image prototype, for tag 21.
	 */
	static ArrayList<String> multiImgTagCache;

	public int templateId = 0;

	public String templateName = "";

	public int type = 0;

	public String coverUrl = "";

	public String demoUrl = "";

	public int showType = 0;

	public int audioId = 0;

	public String audioUrl = "";

	public String iosZipUrl = "";

	public String iosZipMD5 = "";

	public String androidZipUrl = "";

	public String androidZipMD5 = "";

	public int maxImage = 0;

	public String imageDuration = "";

	public int isVip = 0;

	/**
	 * Stored as long, so tags 15 and 16 use the 64-bit read and write overloads.
	 */
	public long freeDateStart = 0L;

	public long freeDateEnd = 0L;

	public int isTop = 0;

	public int position = 0;

	public int tip = 0;

	/**
	 * Left null by default, which writeTo treats as absent and skips.
	 */
	public ArrayList<String> single_img_tag = null;

	public ArrayList<String> multi_img_tag = null;

	public String templateNameCN = "";

	public String audioTitle = "";

	public int is_face = 0;

	public String songId = "";

	public String songName = "";

	public String songArtist = "";

	public int authorId = 0;

	public String authorName = "";

	public String templateDesc = "";

	public String dynamicCoverUrl = "";

	public int views = 0;

	public int likes = 0;

	public String avatarUrl = "";

	public int isHot = 0;

	public String xmhUrl = "";

	public String h5Url = "";

	public int version = 0;

	public int needFaceData = 0;

	public String context = "";

	public String strTip = "";

	public String shareDesc = "";

	public int sourceAccessType = 0;

	/**
	 * Leaves every field at its declared default, which readFrom then overwrites tag by tag.
	 */
	public Template()
	{
	}

	/**
	 * Each primitive read passes the field's current value as the fallback, so on a fresh instance
	 * an optional int or long tag that is missing stays 0.
	 */
	public void readFrom(JceInputStream jceinputstream)
	{
		// Tags 0 through 13 are read as required, so a stream that lacks any of them fails to
		// decode instead of falling back to the field defaults.
		this.templateId = jceinputstream.read(this.templateId, 0, true);
		this.templateName = jceinputstream.readString(1, true);
		this.type = jceinputstream.read(this.type, 2, true);
		this.coverUrl = jceinputstream.readString(3, true);
		this.demoUrl = jceinputstream.readString(4, true);
		this.showType = jceinputstream.read(this.showType, 5, true);
		this.audioId = jceinputstream.read(this.audioId, 6, true);
		this.audioUrl = jceinputstream.readString(7, true);
		this.iosZipUrl = jceinputstream.readString(8, true);
		this.iosZipMD5 = jceinputstream.readString(9, true);
		this.androidZipUrl = jceinputstream.readString(10, true);
		this.androidZipMD5 = jceinputstream.readString(11, true);
		this.maxImage = jceinputstream.read(this.maxImage, 12, true);
		this.imageDuration = jceinputstream.readString(13, true);
		// From tag 14 on every field is optional, which lets a shorter encoding that stops after
		// tag 13 still be read.
		this.isVip = jceinputstream.read(this.isVip, 14, false);
		this.freeDateStart = jceinputstream.read(this.freeDateStart, 15, false);
		this.freeDateEnd = jceinputstream.read(this.freeDateEnd, 16, false);
		this.isTop = jceinputstream.read(this.isTop, 17, false);
		this.position = jceinputstream.read(this.position, 18, false);
		this.tip = jceinputstream.read(this.tip, 19, false);
		// The static prototype lists are passed so read knows to decode a list of strings at these
		// tags.
		this.single_img_tag = ((ArrayList)jceinputstream.read(singleImgTagCache, 20, false));
		this.multi_img_tag = ((ArrayList)jceinputstream.read(multiImgTagCache, 21, false));
		this.templateNameCN = jceinputstream.readString(22, false);
		this.audioTitle = jceinputstream.readString(23, false);
		this.is_face = jceinputstream.read(this.is_face, 24, false);
		this.songId = jceinputstream.readString(25, false);
		this.songName = jceinputstream.readString(26, false);
		this.songArtist = jceinputstream.readString(27, false);
		this.authorId = jceinputstream.read(this.authorId, 28, false);
		this.authorName = jceinputstream.readString(29, false);
		this.templateDesc = jceinputstream.readString(30, false);
		this.dynamicCoverUrl = jceinputstream.readString(31, false);
		this.views = jceinputstream.read(this.views, 32, false);
		this.likes = jceinputstream.read(this.likes, 33, false);
		this.avatarUrl = jceinputstream.readString(34, false);
		this.isHot = jceinputstream.read(this.isHot, 35, false);
		this.xmhUrl = jceinputstream.readString(36, false);
		this.h5Url = jceinputstream.readString(37, false);
		this.version = jceinputstream.read(this.version, 38, false);
		this.needFaceData = jceinputstream.read(this.needFaceData, 39, false);
		this.context = jceinputstream.readString(40, false);
		this.strTip = jceinputstream.readString(41, false);
		this.shareDesc = jceinputstream.readString(42, false);
		this.sourceAccessType = jceinputstream.read(this.sourceAccessType, 43, false);
	}

	/**
	 * Writes tags in the same ascending order readFrom reads them, and the required tags 0 to 13
	 * are written without any null check.
	 */
	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.templateId, 0);
		jceoutputstream.write(this.templateName, 1);
		jceoutputstream.write(this.type, 2);
		jceoutputstream.write(this.coverUrl, 3);
		jceoutputstream.write(this.demoUrl, 4);
		jceoutputstream.write(this.showType, 5);
		jceoutputstream.write(this.audioId, 6);
		jceoutputstream.write(this.audioUrl, 7);
		jceoutputstream.write(this.iosZipUrl, 8);
		jceoutputstream.write(this.iosZipMD5, 9);
		jceoutputstream.write(this.androidZipUrl, 10);
		jceoutputstream.write(this.androidZipMD5, 11);
		jceoutputstream.write(this.maxImage, 12);
		jceoutputstream.write(this.imageDuration, 13);
		// Optional primitives such as isVip cannot be null, so they are always written, even when
		// they hold the default 0.
		jceoutputstream.write(this.isVip, 14);
		jceoutputstream.write(this.freeDateStart, 15);
		jceoutputstream.write(this.freeDateEnd, 16);
		jceoutputstream.write(this.isTop, 17);
		jceoutputstream.write(this.position, 18);
		jceoutputstream.write(this.tip, 19);
		// Optional reference fields are emitted only when non-null, so a null list or string
		// leaves its tag out, which readFrom accepts because these tags are not required.
		if (this.single_img_tag != null)
		{
			jceoutputstream.write(this.single_img_tag, 20);
		}
		if (this.multi_img_tag != null)
		{
			jceoutputstream.write(this.multi_img_tag, 21);
		}
		if (this.templateNameCN != null)
		{
			jceoutputstream.write(this.templateNameCN, 22);
		}
		if (this.audioTitle != null)
		{
			jceoutputstream.write(this.audioTitle, 23);
		}
		// is_face sits between guarded string tags but is an int, so it is written
		// unconditionally.
		jceoutputstream.write(this.is_face, 24);
		if (this.songId != null)
		{
			jceoutputstream.write(this.songId, 25);
		}
		if (this.songName != null)
		{
			jceoutputstream.write(this.songName, 26);
		}
		if (this.songArtist != null)
		{
			jceoutputstream.write(this.songArtist, 27);
		}
		jceoutputstream.write(this.authorId, 28);
		if (this.authorName != null)
		{
			jceoutputstream.write(this.authorName, 29);
		}
		if (this.templateDesc != null)
		{
			jceoutputstream.write(this.templateDesc, 30);
		}
		if (this.dynamicCoverUrl != null)
		{
			jceoutputstream.write(this.dynamicCoverUrl, 31);
		}
		jceoutputstream.write(this.views, 32);
		jceoutputstream.write(this.likes, 33);
		if (this.avatarUrl != null)
		{
			jceoutputstream.write(this.avatarUrl, 34);
		}
		jceoutputstream.write(this.isHot, 35);
		if (this.xmhUrl != null)
		{
			jceoutputstream.write(this.xmhUrl, 36);
		}
		if (this.h5Url != null)
		{
			jceoutputstream.write(this.h5Url, 37);
		}
		jceoutputstream.write(this.version, 38);
		jceoutputstream.write(this.needFaceData, 39);
		if (this.context != null)
		{
			jceoutputstream.write(this.context, 40);
		}
		if (this.strTip != null)
		{
			jceoutputstream.write(this.strTip, 41);
		}
		if (this.shareDesc != null)
		{
			jceoutputstream.write(this.shareDesc, 42);
		}
		// sourceAccessType at tag 43 is the last field, and tags stay ascending in both readFrom
		// and writeTo, so a new field would follow it in both.
		jceoutputstream.write(this.sourceAccessType, 43);
	}

	/**
	 * Assigns every field directly with no copying of the two lists, so the caller's lists are
	 * shared with this instance.
	 */
	public Template(int templateId, String templateName, int type, String coverUrl, String demoUrl, int showType, int audioId, String audioUrl, String iosZipUrl, String iosZipMD5, String androidZipUrl, String androidZipMD5, int maxImage, String imageDuration, int isVip, long freeDateStart, long freeDateEnd, int isTop, int position, int tip, ArrayList<String> single_img_tag, ArrayList<String> multi_img_tag, String templateNameCN, String audioTitle, int is_face, String songId, String songName, String songArtist, int authorId, String authorName, String templateDesc, String dynamicCoverUrl, int views, int likes, String avatarUrl, int isHot, String xmhUrl, String h5Url, int version, int needFaceData, String context, String strTip, String shareDesc, int sourceAccessType)
	{
		this.templateId = templateId;
		this.templateName = templateName;
		this.type = type;
		this.coverUrl = coverUrl;
		this.demoUrl = demoUrl;
		this.showType = showType;
		this.audioId = audioId;
		this.audioUrl = audioUrl;
		this.iosZipUrl = iosZipUrl;
		this.iosZipMD5 = iosZipMD5;
		this.androidZipUrl = androidZipUrl;
		this.androidZipMD5 = androidZipMD5;
		this.maxImage = maxImage;
		this.imageDuration = imageDuration;
		this.isVip = isVip;
		this.freeDateStart = freeDateStart;
		this.freeDateEnd = freeDateEnd;
		this.isTop = isTop;
		this.position = position;
		this.tip = tip;
		this.single_img_tag = single_img_tag;
		this.multi_img_tag = multi_img_tag;
		this.templateNameCN = templateNameCN;
		this.audioTitle = audioTitle;
		this.is_face = is_face;
		this.songId = songId;
		this.songName = songName;
		this.songArtist = songArtist;
		this.authorId = authorId;
		this.authorName = authorName;
		this.templateDesc = templateDesc;
		this.dynamicCoverUrl = dynamicCoverUrl;
		this.views = views;
		this.likes = likes;
		this.avatarUrl = avatarUrl;
		this.isHot = isHot;
		this.xmhUrl = xmhUrl;
		this.h5Url = h5Url;
		this.version = version;
		this.needFaceData = needFaceData;
		this.context = context;
		this.strTip = strTip;
		this.shareDesc = shareDesc;
		this.sourceAccessType = sourceAccessType;
	}

	/**
	 * Each prototype list holds one empty string, giving read a sample element from which to infer
	 * the element type.
	 */
	static
	{
		singleImgTagCache = new ArrayList();
		singleImgTagCache.add("");
		multiImgTagCache = new ArrayList();
		multiImgTagCache.add("");
	}
}
