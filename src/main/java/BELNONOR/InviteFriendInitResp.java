/*
 * A response with an int return code and twelve strings. Tags 0 to 9 are required on read and
 * always written, while jumpTitle, jumpContent and jumpIcon under tags 10 to 12 are optional.
 * readFrom and writeTo go through the tags in the same ascending order. Both constructors set
 * every string to an empty string before any argument replaces it.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InviteFriendInitResp extends JceStruct
{

    public InviteFriendInitResp()
    {
        // Because every string defaults to empty, a no-argument instance writes all thirteen tags,
        // including the three optional ones, since none of them is null.
        retcode = 0;
        jumpUrl = "";
        fullActivityTitle = "";
        fullActivitySubTitle = "";
        fullActivityDescImg = "";
        rule = "";
        lastStepDialogTitle = "";
        lastStepDialogSubTitle = "";
        dialogTitle = "";
        dialogSubTitle = "";
        jumpTitle = "";
        jumpContent = "";
        jumpIcon = "";
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        retcode = jceinputstream.read(retcode, 0, true);
        // Each of tags 1 to 9 is required, so a message missing any of them fails to decode
        // instead of keeping the empty default.
        jumpUrl = jceinputstream.readString(1, true);
        fullActivityTitle = jceinputstream.readString(2, true);
        fullActivitySubTitle = jceinputstream.readString(3, true);
        fullActivityDescImg = jceinputstream.readString(4, true);
        rule = jceinputstream.readString(5, true);
        lastStepDialogTitle = jceinputstream.readString(6, true);
        lastStepDialogSubTitle = jceinputstream.readString(7, true);
        dialogTitle = jceinputstream.readString(8, true);
        dialogSubTitle = jceinputstream.readString(9, true);
        // The last three strings are optional reads, so a message that stops after tag 9 still
        // decodes.
        jumpTitle = jceinputstream.readString(10, false);
        jumpContent = jceinputstream.readString(11, false);
        jumpIcon = jceinputstream.readString(12, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        // Tags 1 to 9 are written with no null check, which matches their required reads; only
        // tags 10 to 12 are checked.
        jceoutputstream.write(jumpUrl, 1);
        jceoutputstream.write(fullActivityTitle, 2);
        jceoutputstream.write(fullActivitySubTitle, 3);
        jceoutputstream.write(fullActivityDescImg, 4);
        jceoutputstream.write(rule, 5);
        jceoutputstream.write(lastStepDialogTitle, 6);
        jceoutputstream.write(lastStepDialogSubTitle, 7);
        jceoutputstream.write(dialogTitle, 8);
        jceoutputstream.write(dialogSubTitle, 9);
        // For example, if jumpTitle is null and jumpContent is not, tag 11 is written but tag 10
        // is not. On the reading side, readFrom then leaves jumpTitle as it was.
        if(jumpTitle != null)
            jceoutputstream.write(jumpTitle, 10);
        if(jumpContent != null)
            jceoutputstream.write(jumpContent, 11);
        // A null jumpIcon leaves tag 12 out of the output, as a null jumpTitle or jumpContent
        // leaves out its own tag.
        if(jumpIcon != null)
            jceoutputstream.write(jumpIcon, 12);
    }

    public InviteFriendInitResp(int retcode, String jumpUrl, String fullActivityTitle, String fullActivitySubTitle, String fullActivityDescImg, String rule, String lastStepDialogTitle, 
            String lastStepDialogSubTitle, String dialogTitle, String dialogSubTitle, String jumpTitle, String jumpContent, String jumpIcon)
    {
        // The parameters follow tag order 0 to 12. Every default set here is replaced by its
        // argument, so a null argument stays null, and if it is one of the last three, writeTo
        // skips its tag.
        this.retcode = 0;
        this.jumpUrl = "";
        this.fullActivityTitle = "";
        this.fullActivitySubTitle = "";
        this.fullActivityDescImg = "";
        this.rule = "";
        this.lastStepDialogTitle = "";
        this.lastStepDialogSubTitle = "";
        this.dialogTitle = "";
        this.dialogSubTitle = "";
        this.jumpTitle = "";
        this.jumpContent = "";
        this.jumpIcon = "";
        this.retcode = retcode;
        this.jumpUrl = jumpUrl;
        this.fullActivityTitle = fullActivityTitle;
        this.fullActivitySubTitle = fullActivitySubTitle;
        this.fullActivityDescImg = fullActivityDescImg;
        this.rule = rule;
        this.lastStepDialogTitle = lastStepDialogTitle;
        this.lastStepDialogSubTitle = lastStepDialogSubTitle;
        this.dialogTitle = dialogTitle;
        this.dialogSubTitle = dialogSubTitle;
        this.jumpTitle = jumpTitle;
        this.jumpContent = jumpContent;
        this.jumpIcon = jumpIcon;
    }

    public int retcode;
    public String jumpUrl;
    public String fullActivityTitle;
    public String fullActivitySubTitle;
    public String fullActivityDescImg;
    public String rule;
    public String lastStepDialogTitle;
    public String lastStepDialogSubTitle;
    public String dialogTitle;
    public String dialogSubTitle;
    public String jumpTitle;
    public String jumpContent;
    public String jumpIcon;
    static int cache_retcode;
}
