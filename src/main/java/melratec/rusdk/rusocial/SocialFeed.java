package melratec.rusdk.rusocial;

/**
 * A link to share on the user's feed, filled in by native code and posted by SocialService.postFeed.
 */
public class SocialFeed
{
    /**
     * Public fields with no checks; any of them may be null when posted.
     */
    public String mName;
    public String mDescription;
    public String mUrl;
    public String mPictureUrl;
}
