/*
 * Wraps a single list of MsgStore messages as a JCE struct under tag 0. A static template list
 * holding one default MsgStore is built at class load and gives readFrom the element type when
 * decoding the list. writeTo sends the field as held.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 用户消息列表
 */
public final class UserMsgList extends JceStruct implements Cloneable {

    static ArrayList<MsgStore> cache_msgList;
    /**
     * Starts null with the no-arg constructor. The list passed to the other constructor or to
     * setMsgList is stored, not copied.
     */
    public ArrayList<MsgStore> msgList = null;

    public UserMsgList() {
    }

    @Override
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }

        return o;
    }

    @Override
    public void display(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.display(this.msgList, "msgList");
    }

    @Override
    public void displaySimple(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.displaySimple(this.msgList, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        UserMsgList t = (UserMsgList) o;

        return (
                JceUtil.equals(this.msgList, t.msgList)
                );
    }

    public ArrayList<MsgStore> getMsgList() {
        return this.msgList;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0. The exception exists only to print a stack trace on each
        // call.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void readFrom(JceInputStream inputStream) {
        // Tag 0 is read as required, matching the tag that writeTo uses.
        this.msgList = (ArrayList<MsgStore>) inputStream.read(cache_msgList, 0, true);
    }

    public void setMsgList(ArrayList<MsgStore> msgList) {
        this.msgList = msgList;
    }

    @Override
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.msgList, 0);
    }

    public UserMsgList(ArrayList<MsgStore> msgList) {
        this.msgList = msgList;
    }

    public String className() {
        return "DrabeLor.UserMsgList";
    }

    public String fullClassName() {
        return "DrabeLor.UserMsgList";
    }

    static {
        // Runs once when the class loads, before any readFrom can use the template.
        cache_msgList = new ArrayList();
        MsgStore store = new MsgStore();
        cache_msgList.add(store);
    }
}
