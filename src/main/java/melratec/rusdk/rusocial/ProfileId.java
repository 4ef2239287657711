/*
 * Pairs a profile id with its id type for picture requests.
 */
package melratec.rusdk.rusocial;

public class ProfileId
{
    public String mId;
    public String mIdType;
    public ProfileId(String id, String idType)
    {
        mId = id;
        mIdType = idType;
    }
}
