/*
 * Groups a user's name and typed id with their scores; the constructor takes the id type before
 * the id itself.
 */
package melratec.rusdk.ruleaderboard;

public class LeaderboardUserData 
{
	public String username;
	public String userId;
	public String userIdType;
	
	public LeaderboardScore[] leaderboardScores;
	
	LeaderboardUserData(String _username, String _userIdType, String _userId) { 
		
		username = _username;
		userId = _userId;
		userIdType = _userIdType;
	}
}
