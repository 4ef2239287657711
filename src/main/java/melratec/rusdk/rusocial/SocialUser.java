package melratec.rusdk.rusocial;

/**
 * A user of a social network as handed to native code: id, display name, profile picture url and
 * the network the user comes from.
 */
public class SocialUser
{
    public String mId;
    public String mName;
    public String mProfilePictureUrl;
    /**
     * mNetwork has no getter; read the field.
     */
    public String mNetwork;

    /**
     * Stores the arguments as given, nulls included.
     */
    public SocialUser(String id, String name, String profilePictureUrl, String network)
    {
        mId = id;
        mName = name;
        mProfilePictureUrl = profilePictureUrl;
        mNetwork = network;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public String getProfilePictureUrl()
    {
        return mProfilePictureUrl;
    }
}
