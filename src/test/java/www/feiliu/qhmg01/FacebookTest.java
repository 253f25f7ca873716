/*
 * Tests the game's Facebook calls after a login that runs before each test. It covers the access
 * token handed to the native game, logout, graph requests, feed dialogs, invites, dialog listeners
 * that cancel or fail, and restoring the session saved with the activity. Results are read from
 * the last call the native game received, a facebookResponse line. One test sets the
 * facebook.graph system property to a JSON file of graph data, and restoreGraph clears it so later
 * tests do not see it.
 */
package www.feiliu.qhmg01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends GameTest {
    /**
     * facebookInvite's argument is a JSON array holding one object; the message and notification
     * texts are not checked.
     */
    private static final String INVITE = "facebookInvite [{\"msg\":\"Join me\",\"noti_text\":\"Come play\"}]";
    /**
     * The shared tail of a feed's JSON object, appended after the recipient's field or after an
     * opening brace.
     */
    private static final String FEED = "\"caption\":\"c\",\"description\":\"d\",\"picture\":\"p\",\"link\":\"l\",\"name\":\"n\"}]";

    @Before
    public void login() throws Exception {
        start();
        call("facebookLogin");
    }

    @After
    public void restoreGraph() {
        System.clearProperty("facebook.graph");
    }

    private static void assertAccessTokenOfActiveSession() {
        String token = Session.getActiveSession().getAccessToken();
        // The middle number may be negative; only the token and the user id 100001 are fixed.
        assertTrue(received().matches("setupAccessToken\\(" + token + ", -?\\d+, 100001\\)"));
    }

    @Test
    public void loginSetsUpTheAccessTokenOfMe() {
        assertAccessTokenOfActiveSession();
    }

    @Test
    public void loginOnAnOpenedSessionOpensANewActiveSession() throws Exception {
        Session first = Session.getActiveSession();
        call("facebookLogin");
        assertNotSame(first, Session.getActiveSession());
        assertAccessTokenOfActiveSession();
    }

    @Test
    public void logoutClosesTheSessionAndClearsItsToken() throws Exception {
        call("facebookLogout");
        assertTrue(Session.getActiveSession().isClosed());
        assertNull(Session.getActiveSession().getAccessToken());
    }

    @Test
    public void aGraphRequestGetsTheNodeOrNothing() throws Exception {
        call("facebookGetGraphpath [{\"graphpath\":\"me\",\"fields\":\"name\"}]");
        assertEquals("facebookResponse({\"id\":\"100001\",\"name\":\"Sam Player\"})", received());
        call("facebookGetGraphpath [{\"graphpath\":\"me/photos\"}]");
        // A graph path with no data gives an empty facebookResponse().
        assertEquals("facebookResponse()", received());
    }

    @Test
    public void feedsToAFriendAndToMeGetTheDialogsResult() throws Exception {
        call("facebookFeedFriend [{\"facebookUID\":\"100003\"," + FEED);
        assertTrue(received().matches("facebookResponse\\(\\{\"post_id\":\"100003_\\d+\"\\}\\)"));
        call("facebookfeedMe [{" + FEED);
        assertTrue(received().matches("facebookResponse\\(\\{\"post_id\":\"me_\\d+\"\\}\\)"));
    }

    @Test
    public void theInviteOffersOnlyFriendsWithoutTheGame() throws Exception {
        call(INVITE);
        // With the default graph, the friends 100003 and 100004 are offered and 100002 is not.
        assertTrue(received().contains("\"100003\"") && received().contains("\"100004\""));
        assertFalse(received().contains("100002"));
        File graph = File.createTempFile("graph", ".json");
        graph.deleteOnExit();
        // Now the only friend, 100002, has the game installed, so nobody is left to invite and the
        // response is empty.
        Files.writeString(graph.toPath(), "{\"me/friends\":{\"data\":[{\"id\":\"100002\",\"installed\":true}]}}");
        System.setProperty("facebook.graph", graph.getPath());
        call(INVITE);
        assertEquals("facebookResponse()", received());
    }

    @Test
    public void aDialogsCancelAndErrorsGiveNothing() {
        game.new UpdateStatusListener().onCancel();
        game.new AppRequestsListener().onFacebookError(new FacebookError("denied"));
        game.new UpdateStatusListener().onError(new DialogError("network is unreachable"));
        game.new AppRequestsListener().onError(new DialogError("network is unreachable"));
        List<String> calls = logged("Cocos2dxGLSurfaceView");
        // Each of the four calls must give an empty facebookResponse(), read as the last four
        // lines of the Cocos2dxGLSurfaceView log.
        assertEquals(Collections.nCopies(4, "facebookResponse()"), calls.subList(calls.size() - 4, calls.size()));
    }

    @Test
    public void theSessionSavedWithTheActivityIsRestoredOnCreate() {
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        String token = Session.getActiveSession().getAccessToken();
        // The active session is cleared before a new activity is set up from the saved bundle, so
        // the checks below see the restored session, not the old one.
        Session.setActiveSession(null);
        Start.device(market).setup(saved);
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals(token, Session.getActiveSession().getAccessToken());
    }
}
