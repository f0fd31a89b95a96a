/*
 * Holds one privilege entry for an app: an id, a rank, logos and icons, title and text strings, a
 * button label, a product and app id, and a card image.
 */
package app.privilege.config;

public class PrivilegeModel {
    public int id;
    public int rank;
    public String sLogo;
    public String bLogo;
    public String innerIcon;
    public String title;
    public String innerTitle;
    public String desc;
    public String detail;
    public String btn;
    public int product;
    public int appId;
    public String cardImage;

    /**
     * Prints every field, with camelCase names shown in snake_case, so sLogo appears as s_logo and
     * appId as app_id.
     */
    @Override
    public String toString() {
        return "PrivilegeModel{" +
                "id=" + id +
                ", rank=" + rank +
                ", s_logo='" + sLogo + '\'' +
                ", b_logo='" + bLogo + '\'' +
                ", inner_icon='" + innerIcon + '\'' +
                ", title='" + title + '\'' +
                ", inner_title='" + innerTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", detail='" + detail + '\'' +
                ", btn='" + btn + '\'' +
                ", product=" + product +
                ", app_id=" + appId +
                ", card_image='" + cardImage + '\'' +
                '}';
    }
}
