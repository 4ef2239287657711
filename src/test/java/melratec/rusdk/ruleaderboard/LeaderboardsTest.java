/*
 * Runs Leaderboards against a live Parse backend, so every board name, user id and score here
 * becomes a stored row. Each test writes through setLeaderboardScores, waiting on its success
 * call, and then reads the rows back with the getter under test. Scores are named by
 * LeaderboardScoreId, which pairs a name with a float or integer type. Rows are keyed by an id
 * type and a user id. Results and failures are read as the native calls that Natives records.
 */
package melratec.rusdk.ruleaderboard;

import static melratec.rusdk.Natives.await;
import static melratec.rusdk.Natives.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import melratec.rusdk.Natives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the parse-server that run-tests.sh starts; its URL comes as the setting parse.server. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {
    private static final LeaderboardScoreId TIME = new LeaderboardScoreId("time", LeaderboardScoreId.FLOAT_TYPE);
    private static final LeaderboardScoreId POINTS = new LeaderboardScoreId("points", LeaderboardScoreId.INTEGER_TYPE);

    @Before
    public void setUp() {
        Natives.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Gives the application package a version name before Parse is initialized.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        Leaderboards.initializeParse(app, "rusdk", "rusdk-client-key", System.getProperty("parse.server"));
    }

    private static LeaderboardScoreId[] set(Leaderboards board, String name, String idType, String id, LeaderboardScore... scores) throws Exception {
        // Clearing first makes await return this call's success rather than an earlier one;
        // element 2 holds the ids of the scores that were written.
        Natives.clear();
        board.setLeaderboardScores(name, idType, id, scores);
        return (LeaderboardScoreId[]) await("onLeaderboardSetScoresSuccess")[2];
    }

    @Test
    public void setScoresCreatesOneRowThenUpdatesIt() throws Exception {
        Leaderboards board = new Leaderboards("Weekly");
        // The first write creates the row for u1 with time 1.5 and points 10.
        LeaderboardScoreId[] updated = set(board, "Ann", "Facebook", "u1", new LeaderboardScore(TIME, 1.5f, null), new LeaderboardScore(POINTS, 10, null));
        assertArrayEquals(new LeaderboardScoreId[] { TIME, POINTS }, updated);
        set(board, "Annie", "Facebook", "u1", new LeaderboardScore("points", 12, null));

        // Only u1 exists, so one user comes back, and its scores follow the order that was asked
        // for.
        board.getLeaderboardScores("Facebook", new String[] { "u1", "nobody" }, new LeaderboardScoreId[] { POINTS, new LeaderboardScoreId("lap", 0), TIME });
        LeaderboardUserData[] users = (LeaderboardUserData[]) await("onLeaderboardGetScoresSuccess")[1];
        assertEquals(1, users.length);
        assertEquals("Annie u1 Facebook", users[0].username + " " + users[0].userId + " " + users[0].userIdType);
        // The second write changed the name to Annie and the points to 12, and it kept the time of
        // 1.5.
        assertEquals(12, users[0].leaderboardScores[0].integerValue);
        // No "lap" score was stored for u1, so that slot is null.
        assertNull(users[0].leaderboardScores[1]);
        assertTrue(users[0].leaderboardScores[2].isFloatType());
        assertEquals(1.5f, users[0].leaderboardScores[2].floatValue, 0f);
    }

    @Test
    public void attachmentComesBackOnlyForTheScoreThatHasOne() throws Exception {
        Leaderboards board = new Leaderboards("Replays");
        LeaderboardAttachment replay = new LeaderboardAttachment();
        replay.data = new byte[] { 1, 2, 3, 4 };
        // Two scores are written, and only lap carries an attachment.
        assertEquals(2, set(board, "Bo", "Google", "g1", new LeaderboardScore("lap", 3f, replay), new LeaderboardScore(POINTS, 7, null)).length);

        board.getLeaderboardAttachment("Google", "g1", "lap");
        assertArrayEquals(replay.data, ((LeaderboardAttachment) await("onLeaderboardGetAttachmentSuccess")[3]).data);
        board.getLeaderboardAttachment("Google", "g1", "points");
        // Points has no attachment, so the request fails, with the score name at index 2.
        assertEquals("points", await("onLeaderboardGetAttachmentFailure")[2]);
    }

    @Test
    public void rankingAndPagesFollowAscendingScores() throws Exception {
        Leaderboards board = new Leaderboards("Ranked");
        set(board, "A", "Facebook", "f30", new LeaderboardScore(TIME, 30f, null));
        set(board, "B", "Facebook", "f10", new LeaderboardScore(TIME, 10f, null));
        set(board, "C", "Facebook", "f20", new LeaderboardScore(TIME, 20f, null));
        set(board, "D", "Google", "g5", new LeaderboardScore(TIME, 5f, null));
        // Clears the four writes' calls so the awaits below see only the queries.
        Natives.clear();

        board.getScoreRanking("Facebook", "f20", "time", 20f);
        // Rank 3 for the time of 20 matches counting every row on the board in ascending order,
        // Google's 5 included: 5, 10, 20.
        assertEquals(3, await("onLeaderboardGetScoreRankingSuccess")[3]);

        String[] types = { "Facebook", "Google" };
        // Both overloads must return the same page.
        board.getScoresForLeaderboard(types, TIME, 2, 1);
        board.getScoresForLeaderboard(types, new LeaderboardScoreId[] { TIME, POINTS }, 2, 1);
        Natives.waitFor(() -> calls("onLeaderboardGetScoresForLeaderboardSuccess").size() == 2);
        for (Object[] page : calls("onLeaderboardGetScoresForLeaderboardSuccess")) {
            LeaderboardUserData[] rows = (LeaderboardUserData[]) page[0];
            // In ascending order the rows are g5, f10, f20, f30; the page holds f10 and f20, which
            // is two rows after skipping the first.
            assertEquals(2, rows.length);
            assertEquals("Facebook f10 10.0", rows[0].userIdType + " " + rows[0].userId + " " + rows[0].leaderboardScores[0].floatValue);
            assertEquals("f20", rows[1].userId);
        }
    }

    @Test
    public void refusedQueriesEndInFailure() throws Exception {
        Leaderboards board = new Leaderboards("Weekly");
        // An unknown id type ends in onLeaderboardGetScoresFailure.
        board.getLeaderboardScores("bad type", new String[] { "u1" }, new LeaderboardScoreId[] { POINTS });
        await("onLeaderboardGetScoresFailure");
        board.getScoreRanking("Facebook", "u1", "bad score", 1f);
        // An unknown score name ends in a ranking failure that carries the name at index 2.
        assertEquals("bad score", await("onLeaderboardGetScoreRankingFailure")[2]);
    }
}
