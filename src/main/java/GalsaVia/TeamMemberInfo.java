/*
 * Describes one team member as a JCE struct, with a required identifier at tag 0 and an optional
 * nickname, avatar URL, role and permission list at tags 1 to 4. The permission list holds
 * PermissionItem structs and is decoded using a one-element template list. writeTo always writes
 * the identifier and the role, and writes the other reference fields only when they are non-null.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TeamMemberInfo extends JceStruct
{

    public TeamMemberInfo()
    {
    }

    public TeamMemberInfo(String unionId, String nickname, String avatarUrl, int role, ArrayList<PermissionItem> permissions)
    {
        this.unionId = unionId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.role = role;
        this.permissions = permissions;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        unionId = jceinputstream.readString(0, true);
        nickname = jceinputstream.readString(1, false);
        avatarUrl = jceinputstream.readString(2, false);
        role = jceinputstream.read(role, 3, false);
        // cache_permissions holds one empty PermissionItem and tells the decoder what element type
        // tag 4 contains.
        permissions = (ArrayList)jceinputstream.read(cache_permissions, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(unionId, 0);
        if(nickname != null)
            jceoutputstream.write(nickname, 1);
        if(avatarUrl != null)
            jceoutputstream.write(avatarUrl, 2);
        jceoutputstream.write(role, 3);
        if(permissions != null)
            jceoutputstream.write(permissions, 4);
    }

    public String unionId = "";
    public String nickname = "";
    public String avatarUrl = "";
    public int role = 0;
    /**
     * This is null by default, so a member built with the no-arg constructor encodes no tag 4.
     */
    public ArrayList<PermissionItem> permissions = null;
    static int cache_role = 0;
    static ArrayList<PermissionItem> cache_permissions;

    static 
    {
        cache_permissions = new ArrayList<>();
        cache_permissions.add(new PermissionItem());
    }
}
