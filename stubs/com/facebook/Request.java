/*
 * Stand-in for the Facebook SDK's Graph request; the Graph API is a service and is not rebuilt.
 * A request is answered from a small Graph data file of JSON nodes by path: graph.json beside
 * this class, or the file that the system property facebook.graph names. A path that the data
 * lacks, or a session that is not signed in, answers no graph object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class Request {
    private final Session mSession;
    private final String mGraphPath;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        // Parameters and the HTTP method are ignored, and every request reads its path's node. The
        // SDK sends them to the Graph API.
        mSession = session;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject me = response.getGraphObject();
                callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
            }
        });
    }

    /** Answers the requests later, on the main thread, as the SDK delivers its callbacks. */
    public static void executeBatchAsync(Request... requests) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.mCallback.onCompleted(new Response(request.readNode()));
                }
            });
        }
    }

    private GraphObject readNode() {
        if (mSession == null || !mSession.isOpened()) {
            return null;
        }
        String file = System.getProperty("facebook.graph");
        try (InputStream in = file != null ? new FileInputStream(file) : Request.class.getResourceAsStream("graph.json")) {
            JSONObject node = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optJSONObject(mGraphPath);
            return node == null ? null : new GraphObject(node);
        } catch (Exception e) {
            Log.e("Request", "the Graph data cannot be read: " + e);
            return null;
        }
    }
}
