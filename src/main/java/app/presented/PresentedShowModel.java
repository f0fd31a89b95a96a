/*
 * Holds the text and image fields for one presented item: a name, a title and subtitle, an icon
 * background, four text and icon pairs, three button strings, a day count and an id. The fields
 * are public and have no validation, and toString prints all of them.
 */
package app.presented;

public class PresentedShowModel {
    public String name;
    public String title;
    public String subTitle;
    public String iconBg;
    public String text1;
    public String icon1;
    public String text2;
    public String icon2;
    public String text3;
    public String icon3;
    public String text4;
    public String icon4;
    public String btnText;
    public String btnTips;
    public String btnMore;
    /**
     * Plain ints, so both read 0 until set, unlike the strings, which read null.
     */
    public int days;
    public int presentId;

    /**
     * Prints every field, but the button fields and the id appear under the keys btn_text,
     * btn_tips, btn_more and presentID, so log output doesn't match the field names.
     */
    @Override
    public String toString() {
        return "PresentedShowModel{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", iconBg='" + iconBg + '\'' +
                ", text1='" + text1 + '\'' +
                ", icon1='" + icon1 + '\'' +
                ", text2='" + text2 + '\'' +
                ", icon2='" + icon2 + '\'' +
                ", text3='" + text3 + '\'' +
                ", icon3='" + icon3 + '\'' +
                ", text4='" + text4 + '\'' +
                ", icon4='" + icon4 + '\'' +
                ", btn_text='" + btnText + '\'' +
                ", btn_tips='" + btnTips + '\'' +
                ", btn_more='" + btnMore + '\'' +
                ", days=" + days +
                ", presentID=" + presentId +
                '}';
    }
}
