/*
 * Holds the reply to an invite-friend gift check: a result code, a text, a title, an int marker
 * and a subtitle at tags 0 to 4. Every tag is required on read, and writeTo writes all five
 * without null checks.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckInviteFriendGiftResp extends JceStruct {

	static int cache_retcode;

	public int retcode = 0;

	public String wording = "";

	public String title = "";

	public int isInvitor = 0;
	public String subTitle = "";
	
	public CheckInviteFriendGiftResp() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		retcode = jceinputstream.read(retcode, 0, true);
		// The strings here are required, unlike those in the request classes, so tags 1, 2 and 4
		// must each be present.
		wording = jceinputstream.readString(1, true);
		title = jceinputstream.readString(2, true);
		isInvitor = jceinputstream.read(isInvitor, 3, true);
		subTitle = jceinputstream.readString(4, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		// Written in tag order 0 to 4, the same order readFrom expects.
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(wording, 1);
		jceoutputstream.write(title, 2);
		jceoutputstream.write(isInvitor, 3);
		jceoutputstream.write(subTitle, 4);
	}

	public CheckInviteFriendGiftResp(int code, String text, String titleText,
			int invitor, String subTitleText) {
		retcode = 0;
		wording = "";
		title = "";
		isInvitor = 0;
		subTitle = "";
		retcode = code;
		wording = text;
		title = titleText;
		isInvitor = invitor;
		subTitle = subTitleText;
	}
}
