package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SharedSpaceInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<Integer> cache_notify = new ArrayList<Integer>(Collections.singletonList(0));
    static ArrayList<MemberSSInfo> cache_memberInfoVec = new ArrayList<MemberSSInfo>(Collections.singletonList(new MemberSSInfo()));

    public long UserUIN = 0L;
    public boolean isMaster = false;
    public ArrayList<Integer> notify = null;
    public ArrayList<MemberSSInfo> memberInfoVec = null;
    public long used_size = 0L;
    public long total_size = 0L;
    public long remainTime = 0L;
    public String sharedSpaceId = "";
    public int invitePeopleLimit = 0;
    public int inviteTimesLimit = 0;
    public int currInviteTimes = 0;
    public long expireTimestamp = 0L;

    public SharedSpaceInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.UserUIN, 0);
        out.write(this.isMaster, 1);
        if (this.notify != null) {
            out.write(this.notify, 2);
        }
        if (this.memberInfoVec != null) {
            out.write(this.memberInfoVec, 3);
        }
        out.write(this.used_size, 4);
        out.write(this.total_size, 5);
        out.write(this.remainTime, 6);
        if (this.sharedSpaceId != null) {
            out.write(this.sharedSpaceId, 7);
        }
        out.write(this.invitePeopleLimit, 8);
        out.write(this.inviteTimesLimit, 9);
        out.write(this.currInviteTimes, 10);
        out.write(this.expireTimestamp, 11);
    }

    public void readFrom(JceInputStream in) {
        this.UserUIN = in.read(this.UserUIN, 0, false);
        this.isMaster = in.read(this.isMaster, 1, false);
        this.notify = in.read(cache_notify, 2, false);
        this.memberInfoVec = in.read(cache_memberInfoVec, 3, false);
        this.used_size = in.read(this.used_size, 4, false);
        this.total_size = in.read(this.total_size, 5, false);
        this.remainTime = in.read(this.remainTime, 6, false);
        this.sharedSpaceId = in.readString(7, false);
        this.invitePeopleLimit = in.read(this.invitePeopleLimit, 8, false);
        this.inviteTimesLimit = in.read(this.inviteTimesLimit, 9, false);
        this.currInviteTimes = in.read(this.currInviteTimes, 10, false);
        this.expireTimestamp = in.read(this.expireTimestamp, 11, false);
    }
}
