package melratec.rusdk.rusocial;

/**
 * A request to send to friends; SocialService.postRequest takes it but sends nothing yet.
 */
public class SocialRequest
{
}
