/*
 * Stand-in for the Facebook SDK: login and Graph calls need Facebook's app and servers, which these
 * machines do not have. Only the members that SocialService calls, over the in-memory social graph
 * of StandInGraph.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The social graph in memory: users, friendships and feeds, filled by a test's own calls. */
public final class StandInGraph {
    private static final Map<String, JSONObject> sUsers = new HashMap<String, JSONObject>();
    private static final Map<String, List<String>> sFriends = new HashMap<String, List<String>>();
    private static final Map<String, List<String>> sFeeds = new HashMap<String, List<String>>();

    public static synchronized void addUser(String id, String name, String pictureUrl) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", pictureUrl));
        sUsers.put(id, new JSONObject().put("id", id).put("name", name).put("picture", picture));
        sFriends.put(id, new ArrayList<String>());
        sFeeds.put(id, new ArrayList<String>());
    }

    public static synchronized void addFriends(String userId, String friendId) {
        sFriends.get(userId).add(friendId);
        sFriends.get(friendId).add(userId);
    }

    public static synchronized List<String> getFeed(String userId) {
        return new ArrayList<String>(sFeeds.get(userId));
    }

    public static synchronized boolean hasUser(String userId) {
        return sUsers.containsKey(userId);
    }

    /** Answers a Graph path: {id}, {id}/friends, and a POST of a message to {id}/feed; "me" is the token's user. */
    static synchronized GraphResponse answer(AccessToken token, String graphPath, Bundle parameters, HttpMethod method) {
        if (token == null) {
            return error("An active access token must be used to query information about the current user.");
        }
        String[] parts = graphPath.replaceFirst("^/", "").split("/");
        String id = parts[0].equals("me") ? token.getUserId() : parts[0];
        String edge = parts.length == 2 ? parts[1] : "";
        String fields = parameters != null ? parameters.getString("fields", "id,name") : "id,name";
        try {
            if (parts.length > 2 || !sUsers.containsKey(id)) {
                return error("Unknown path components: /" + graphPath);
            } else if (method == HttpMethod.GET && edge.isEmpty()) {
                return new GraphResponse(user(id, fields), null);
            } else if (method == HttpMethod.GET && edge.equals("friends")) {
                JSONArray data = new JSONArray();
                for (String friendId : sFriends.get(id)) {
                    data.put(user(friendId, fields));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            } else if (method == HttpMethod.POST && edge.equals("feed") && parameters != null) {
                sFeeds.get(id).add(parameters.getString("message"));
                // The returned post id is the user id joined to the feed's new length, such as
                // u1_3 for a user's third message, unlike Facebook's Graph API, whose post ids are
                // not counts of the feed.
                return new GraphResponse(new JSONObject().put("id", id + "_" + sFeeds.get(id).size()), null);
            }
            return error("Unsupported request: " + method + " /" + graphPath);
        } catch (JSONException e) {
            return error(e.getMessage());
        }
    }

    private static JSONObject user(String id, String fields) throws JSONException {
        JSONObject user = sUsers.get(id);
        JSONObject answer = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (user.has(name)) {
                answer.put(name, user.get(name));
            }
        }
        return answer;
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
