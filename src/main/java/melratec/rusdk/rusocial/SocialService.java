/*
 * Singleton that connects Facebook login, Graph user and friend queries, link sharing and
 * profile-picture downloads to native callbacks. create must run first: it sets the activity, the
 * handler thread and the SDK callback manager. onActivityResult must then forward activity
 * results, or the login callback never fires. The mRequestingPublishPermissions flag decides
 * whether login outcomes go to the login natives or the publish natives. Picture downloads share
 * one RuImageDownloader task and a URL-to-profile map, both guarded by this, so each download
 * callback can report which profile its image belongs to.
 */
package melratec.rusdk.rusocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuImageDownloader;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialService implements RuActivityListener, RuImageDownloader.RuImageDownloaderListener
{
    /**
     * Network label stamped on every parsed user. Users that fail to parse get "none" instead.
     */
    private static String SOCIAL_NETWORK = "Facebook";
    private final static Logger LOGGER = Logger.getLogger("RuApp_"+SocialService.class.getName());
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SocialService instance = null;

    private Activity mActivity;
    private Handler mUIHandler;
    /**
     * Maps each requested picture URL to its profile. It is created with the download task and set
     * to null again on logout. A repeated URL keeps only the profile from its latest request.
     */
    private Map<String, ProfileId> mProfilePictureUrlToProfileIdMapping;
    /**
     * One download task serves every requestProfilePictures call until logout clears it.
     */
    private RuImageDownloader.RuDownloadImagesTask mProfilePicturesTask;
    /**
     * Receives results only through onActivityResult; login and publish outcomes depend on that
     * forwarding.
     */
    private CallbackManager mCallbackManager;
    // Set while a publish-permission login is pending, so its result goes to the publish natives.
    private boolean mRequestingPublishPermissions;

    public static SocialService getInstance()
    {
        if ( instance == null )
            instance = new SocialService();
        return instance;
    }

    private SocialService()
    {
    }

    /**
     * Must run before any other instance method. The no-argument Handler binds to the calling
     * thread's Looper, so this must be called on a thread that has one, and that thread then
     * starts every Graph request.
     */
    public void create(Context context, Activity activity)
    {
        mUIHandler = new Handler();
        mActivity = activity;
        FacebookSdk.sdkInitialize(context);
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Even a successful publish login is checked against the token, because
                        // the user may finish the dialog without granting publish_actions. That
                        // case is reported as "Denied".
                        if ( !mRequestingPublishPermissions )
                            onLoginSuccess();
                        else if ( hasPublishPermissions() )
                            onRequestPublishPermissionsSuccess();
                        else
                            onRequestPublishPermissionsFailure("Denied");
                    }

                    @Override
                    public void onCancel() {
                        if ( mRequestingPublishPermissions )
                            onRequestPublishPermissionsFailure("Cancelled");
                        else
                            onLoginError("Cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if ( mRequestingPublishPermissions )
                            onRequestPublishPermissionsFailure(exception.getMessage());
                        else
                            onLoginError(exception.getMessage());
                    }
                }
        );
    }

    public void login()
    {
        // Cleared here so this login's result goes to the login natives, even if an earlier
        // publish request left the flag set.
        mRequestingPublishPermissions = false;
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile","user_friends"));
    }

    public void logout()
    {
        // With no token, nothing happens, including no cleanup of picture downloads.
        if ( isLoggedIn() )
        {
            // Clears the map and task first, so download callbacks arriving after logout find no
            // mapping and report nothing.
            cleanupProfilePicturesDownload();
            LoginManager.getInstance().logOut();
        }
    }

    public boolean isLoggedIn()
    {
        // Only the presence of a current token is checked, not its permissions.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    public void requestUser()
    {
        if ( isLoggedIn() )
        {
            // loggedIn - process request
            GraphRequest userRequest = createUserRequest(AccessToken.getCurrentAccessToken());
            userRequest.setCallback(new GraphRequest.Callback()
            {
                @Override
                public void onCompleted(GraphResponse response)
                {
                    // The callback reports the Graph error message; otherwise it parses the
                    // response into one user.
                    FacebookRequestError error = response.getError();
                    if ( error != null )
                    {
                        LOGGER.info("requestUser::onCompleted() failure");
                        onSessionRequestUserFailure(error.getErrorMessage());
                    }
                    else
                    {
                        JSONObject responseObject = response.getJSONObject();
                        // createSocialUser catches its own JSON errors, so a malformed reply still
                        // yields a placeholder user rather than a failure.
                        SocialUser user = createSocialUser(responseObject);
                        LOGGER.info("requestUser::onCompleted() success - id " + user.getId());
                        onSessionRequestUserSuccess(user);
                    }
                }
            });
            executeRequestAsynchronously(userRequest);
        }
        else
            onSessionRequestUserFailure("requestUser() failure - Not logged in");
    }

    private GraphRequest createUserRequest(AccessToken accessToken)
    {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "me",
                null
        );
        Bundle userParams = new Bundle();
        // These three fields are exactly what createSocialUser reads. The picture comes back
        // nested as picture.data.url.
        userParams.putString("fields", "id, name, picture");
        request.setParameters(userParams);
        return request;
    }

    public void requestFriends()
    {
        if ( isLoggedIn() )
        {
            GraphRequest request = createFriendsRequest(AccessToken.getCurrentAccessToken());
            request.setCallback(new GraphRequest.Callback()
            {
                @Override
                public void onCompleted(GraphResponse response)
                {
                    FacebookRequestError error = response.getError();
                    if ( error != null )
                    {
                        LOGGER.info("requestFriends::onCompleted() failure");
                        onSessionRequestFriendsFailure(error.getErrorMessage());
                    }
                    else
                    {
                        JSONObject responseObject = response.getJSONObject();
                        LOGGER.info("response: "+responseObject.toString());
                        try
                        {
                            // A missing or non-array "data" reports a failure.
                            JSONArray users = responseObject.getJSONArray("data");
                            // Entries that are not JSON objects become null elements, not
                            // failures.
                            SocialUser[] socialUsers = createSocialUsers(users);

                            onSessionRequestFriendsSuccess(socialUsers);
                        }
                        catch (Exception e)
                        {
                            LOGGER.info("requestFriends::onCompleted() no data array found");
                            onSessionRequestFriendsFailure("requestFriends() failure - no data array found");
                        }
                    }
                }
            });
            executeRequestAsynchronously(request);
        }
        else
            onSessionRequestFriendsFailure("requestFriends() failure - Not logged in");
    }

    private GraphRequest createFriendsRequest(AccessToken accessToken)
    {
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
                accessToken,
                "me/friends",
                null
        );
        Bundle requestParams = new Bundle();
        requestParams.putString("fields", "id, name, picture");
        graphRequest.setParameters(requestParams);
        return graphRequest;
    }

    /**
     * The arrays are parallel: index ii of ids, types and URLs describe one profile, and the loop
     * runs over the URL count. If ids or types are shorter, the index exception is only logged,
     * earlier mappings stay, and no URLs are queued. pictureResolution sizes the task only when
     * this call creates it; a later call asking for 256 still gets a task started at 128.
     */
    public void requestProfilePictures(String[] profileIds, String[] profileIdTypes, String[] profilePictureUrls, int pictureResolution)
    {
        try
        {
            // The same lock guards the download callbacks and cleanup, so the map and task are
            // always seen together.
            synchronized (this)
            {
                if (mProfilePicturesTask == null)
                {
                    mProfilePicturesTask = RuImageDownloader.startTask(this, pictureResolution, pictureResolution);
                    mProfilePictureUrlToProfileIdMapping = new HashMap<String, ProfileId>();
                }
                for (int ii = 0; ii < profilePictureUrls.length; ++ii)
                {
                    ProfileId profileId = new ProfileId(profileIds[ii], profileIdTypes[ii]);
                    // Mappings go in before addImages, so even an immediate download result finds
                    // its profile.
                    mProfilePictureUrlToProfileIdMapping.put(profilePictureUrls[ii], profileId);
                }
                mProfilePicturesTask.addImages(profilePictureUrls);
            }
        }
        catch (Exception e)
        {
            LOGGER.info("requestProfilePictures() exception : "+e.getMessage());
        }
    }

    private SocialUser[] createSocialUsers(JSONArray usersArray)
    {
        // The array always matches the input length, with a null slot where an element could not
        // be read as an object.
        SocialUser[] socialUsers = new SocialUser[usersArray.length()];
        for (int ii = 0; ii < socialUsers.length; ++ii)
        {
            try
            {
                JSONObject userObject = usersArray.getJSONObject(ii);
                socialUsers[ii] = createSocialUser(userObject);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return socialUsers;
    }

    private SocialUser createSocialUser(JSONObject userObject)
    {
        SocialUser socialUser;
        try
        {
            LOGGER.info(userObject.toString());
            // A missing id or name becomes a placeholder. A picture field without data.url throws,
            // though, and turns the whole user into the "id-unknown" placeholder with network
            // "none", discarding any id and name already read.
            String id = userObject.has("id") ? userObject.getString("id") : "id-unknown";
            String name = userObject.has("name") ? userObject.getString("name") : "name-unknown";
            // Stays empty when the user has no picture field.
            String url = "";
            if ( userObject.has("picture") )
            {
                JSONObject pictureObject = userObject.getJSONObject("picture");
                pictureObject = pictureObject.getJSONObject("data");
                url = pictureObject.getString("url");
            }
            socialUser = new SocialUser(id, name, url, SOCIAL_NETWORK);
        }
        catch(JSONException je)
        {
            LOGGER.info("CreateSocialUser JSON parse error - "+je.getMessage());
            socialUser = new SocialUser("id-unknown", "name-unknown", "", "none");
        }
        return socialUser;
    }

    /**
     * Requests from any thread are queued onto the handler thread captured in create, and
     * executeAsync is called there.
     */
    private void executeRequestAsynchronously(final GraphRequest graphRequest)
    {
            // post to the UI handler's thread
        mUIHandler.post( new Runnable()
        {
            public void run()
            {
                graphRequest.executeAsync();
            }
        });
    }


    public boolean hasPublishPermissions()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Not logged in: there is no token, so no permissions.
        if ( accessToken == null )
            return false;
        Set<String> permissions = accessToken.getPermissions();
        // Only publish_actions counts; other granted permissions are ignored.
        boolean hasPermission = permissions.contains("publish_actions");
        return hasPermission;
    }

    public void requestPublishPermissions()
    {
        // Set before the dialog opens so the callback routes to the publish natives. It stays set
        // until the next login() call, so a later cancel or error is also reported as a publish
        // failure.
        mRequestingPublishPermissions = true;
        LoginManager.getInstance().logInWithPublishPermissions(
                mActivity,
                Arrays.asList("publish_actions"));
    }

    public void postMessage(String userId, String message)
    {
        // When not logged in it returns without any callback. Otherwise it POSTs the message to
        // /{userId}/feed, and the response is not passed on.
        if ( isLoggedIn() )
        {
            Bundle params = new Bundle();
            params.putString("message", message);

            String graphPath = "/" + userId + "/feed";
            GraphRequest graphRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    graphPath,
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                        }
                    });
            executeRequestAsynchronously(graphRequest);
        }
    }

    public void postFeed(SocialFeed feed)
    {
        if ( isLoggedIn() )
        {
            // Maps mUrl to the link, mName to the title, mDescription to the description and
            // mPictureUrl to the image.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(feed.mUrl))
                    .setContentDescription(feed.mDescription)
                    .setContentTitle(feed.mName)
                    .setImageUrl(Uri.parse(feed.mPictureUrl))
                    .build();

            // show immediately from the calling thread
            ShareDialog.show(mActivity,content);
        }
    }

    public void postRequest(SocialRequest request)
    {
        if ( isLoggedIn() )
        {
            // stub
        }
    }

    /**
     * Called by the downloader. A URL with no mapping, for example one cleared by logout, is
     * dropped silently, and the native return value is not used.
     */
    public void onDownloadImageSuccess(String imageUrl, int imageWidth, int imageHeight, byte[] imageData)
    {
        synchronized (this)
        {
            if (mProfilePictureUrlToProfileIdMapping != null)
            {
                ProfileId profileId = mProfilePictureUrlToProfileIdMapping.get(imageUrl);
                if (profileId != null)
                    onSessionRequestProfilePictureSuccess(profileId.mId, profileId.mIdType, imageUrl, imageWidth, imageHeight, imageData);
            }
        }
    }

    public void onDownloadImageFailure(String imageUrl, String reason)
    {
        synchronized ( this )
        {
            if ( mProfilePictureUrlToProfileIdMapping != null )
            {
                ProfileId profileId = mProfilePictureUrlToProfileIdMapping.get(imageUrl);
                if ( profileId != null )
                    onSessionRequestProfilePictureFailure(profileId.mId, profileId.mIdType, reason);
            }
        }
    }

    /**
     * Takes the last path segment and returns its second underscore field when there are at least
     * three fields; for example ".../a_b_c" gives "b". Fewer fields give "id-unknown".
     */
    private String getUserIdFromPictureUrl(String url)
    {
        int lastForwardSlashIndex = url.lastIndexOf('/');
        String endOfUrl = url.substring(lastForwardSlashIndex+1);
        String[] stringFields = endOfUrl.split("_");
        String id = stringFields.length > 2 ? stringFields[1] : "id-unknown";
        return id;
    }

    private void cleanupProfilePicturesDownload()
    {
        RuImageDownloader.RuDownloadImagesTask task;
        synchronized ( this )
        {
            // The task and map are detached together under the lock, so new requests after this
            // start a fresh task.
            task = mProfilePicturesTask;
            mProfilePicturesTask = null;
            mProfilePictureUrlToProfileIdMapping = null;
        }
        // Stopped outside the lock: a callback in flight takes it, and stopTask waits for that callback.
        if ( task != null )
            RuImageDownloader.stopTask(task);
    }

    /**
     * Lifecycle events need no handling here.
     */
    public void onActivityStart(){}
    public void onActivityStop(){}
    public void onActivityDestroy(){}
    public void onActivityResume()
    {
    }
    public void onActivityPause(){}
    public boolean onActivityBackPressed()
    {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result is forwarded so the login callback registered in create can fire. The
        // method returns false whether or not the result was handled.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    public void onActivitySaveInstanceState(Bundle outState){}

    //////////////////////// native functions ////////////////////////////
    public native void	onLoginError(String errorString);

    public native void onLoginSuccess();

    public native void onSessionRequestUserFailure(String errorString);
    public native void onSessionRequestUserSuccess(SocialUser socialUser);

    public native void onSessionRequestFriendsFailure(String errorString);
    public native void onSessionRequestFriendsSuccess(SocialUser[] socialUsers);

    public native boolean onSessionRequestProfilePictureSuccess(String id, String idType, String url, int width, int height, byte[] data);
    public native boolean onSessionRequestProfilePictureFailure(String id, String idType, String errorString);

    public native void onRequestPublishPermissionsSuccess();
    public native void onRequestPublishPermissionsFailure(String errorString);

}
