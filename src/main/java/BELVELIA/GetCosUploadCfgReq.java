/*
 * Request for an upload configuration, bundling a MobileInfo, a PhotoInfo, an album token, three
 * hash strings, a video type, a share flag and an AgentInfo on JCE tags 0 to 8. readFrom requires
 * only tags 0 and 1. writeTo writes the two leading structs and the two primitives unconditionally
 * and skips each of the other five reference fields when it is null, so an unset optional field is
 * simply absent from the encoded data.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCosUploadCfgReq extends JceStruct
{

    public GetCosUploadCfgReq()
    {
        mobileInfo = null;
        photoInfo = null;
        albumIdToken = null;
        // The three hash strings start empty rather than null, so a request built with this
        // constructor still writes tags 3 to 5 as empty strings.
        thumbnailSha = "";
        photoEncSha = "";
        thumbnailEncSha = "";
        videoType = 0;
        isShareCloud = false;
        agentInfo = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        mobileInfo = (MobileInfo)jceinputstream.read(defaultMobileInfo, 0, true);
        photoInfo = (PhotoInfo)jceinputstream.read(defaultPhotoInfo, 1, true);
        albumIdToken = jceinputstream.read(defaultAlbumIdToken, 2, false);
        // Strings need no template, so readString takes only the tag and the required flag.
        thumbnailSha = jceinputstream.readString(3, false);
        photoEncSha = jceinputstream.readString(4, false);
        thumbnailEncSha = jceinputstream.readString(5, false);
        // videoType and isShareCloud pass in their current values, so an absent tag leaves the 0
        // or false set at construction.
        videoType = jceinputstream.read(videoType, 6, false);
        isShareCloud = jceinputstream.read(isShareCloud, 7, false);
        // agentInfo at tag 8 is decoded using the shared defaultAgentInfo as its type template.
        agentInfo = (AgentInfo)jceinputstream.read(defaultAgentInfo, 8, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(photoInfo, 1);
        if (albumIdToken != null)
        {
            jceoutputstream.write(albumIdToken, 2);
        }
        if (thumbnailSha != null)
        {
            jceoutputstream.write(thumbnailSha, 3);
        }
        if (photoEncSha != null)
        {
            jceoutputstream.write(photoEncSha, 4);
        }
        if (thumbnailEncSha != null)
        {
            jceoutputstream.write(thumbnailEncSha, 5);
        }
        jceoutputstream.write(videoType, 6);
        jceoutputstream.write(isShareCloud, 7);
        if (agentInfo != null)
        {
            jceoutputstream.write(agentInfo, 8);
        }
    }

    public GetCosUploadCfgReq(MobileInfo mobileInfo, PhotoInfo photoInfo, byte albumIdToken[], String thumbnailSha,
            String photoEncSha, String thumbnailEncSha, int videoType, boolean isShareCloud, AgentInfo agentInfo)
    {
        this.mobileInfo = mobileInfo;
        this.photoInfo = photoInfo;
        this.albumIdToken = albumIdToken;
        this.thumbnailSha = thumbnailSha;
        this.photoEncSha = photoEncSha;
        this.thumbnailEncSha = thumbnailEncSha;
        this.videoType = videoType;
        this.isShareCloud = isShareCloud;
        this.agentInfo = agentInfo;
    }

    public MobileInfo mobileInfo;
    public PhotoInfo photoInfo;
    public byte albumIdToken[];
    public String thumbnailSha;
    public String photoEncSha;
    public String thumbnailEncSha;
    public int videoType;
    public boolean isShareCloud;
    public AgentInfo agentInfo;
    static MobileInfo defaultMobileInfo;
    static PhotoInfo defaultPhotoInfo;
    static byte defaultAlbumIdToken[];
    static int defaultVideoType;
    static AgentInfo defaultAgentInfo;

    static 
    {
        defaultMobileInfo = new MobileInfo();
        defaultPhotoInfo = new PhotoInfo();
        // A one-byte array marks tag 2 as a byte array for the reader.
        defaultAlbumIdToken = new byte[1];
        defaultAlbumIdToken[0] = 0;
        defaultVideoType = 0;
        defaultAgentInfo = new AgentInfo();
    }
}
