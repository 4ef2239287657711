/*
 * Names a leaderboard score and tags it as float (0) or integer (1).
 */
package melratec.rusdk.ruleaderboard;

public class LeaderboardScoreId 
{
	static final int FLOAT_TYPE = 0;
	static final int INTEGER_TYPE = 1;
	
	public String id;
	public int type;
	
	LeaderboardScoreId(String _id, int _type) {  
		
		id = _id;
		type = _type;
	
	}
}
