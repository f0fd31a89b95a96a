/*
 * Carries whether a request acts for another account, the proxy kind, the real user number and a
 * group id as four JCE tags, 0 to 3. readFrom and writeTo must give each field the same tag
 * number, so a change to one method needs the same change in the other.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AgentInfo extends JceStruct {

    static int cache_gentType;

    //是否需要代理
    public boolean needAgent = false;

    //代理类型
    public int gentType = 1;

    //真实用户
    public long agentUIN = 0;

    //代理的群ID
    public String groupId = "";

    public AgentInfo() {
    }

    /**
     * All four tags are required, so decoding fails if any of them is missing. The current field
     * values act only as type hints for each read.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.needAgent = jceInputStream.read(this.needAgent, 0, true);
        this.gentType = jceInputStream.read(this.gentType, 1, true);
        this.agentUIN = jceInputStream.read(this.agentUIN, 2, true);
        this.groupId = jceInputStream.readString(3, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.needAgent, 0);
        jceOutputStream.write(this.gentType, 1);
        jceOutputStream.write(this.agentUIN, 2);
        jceOutputStream.write(this.groupId, 3);
    }

    public AgentInfo(boolean needAgent, int gentType, long agentUIN, String groupId) {
        this.needAgent = needAgent;
        this.gentType = gentType;
        this.agentUIN = agentUIN;
        this.groupId = groupId;
    }
}
