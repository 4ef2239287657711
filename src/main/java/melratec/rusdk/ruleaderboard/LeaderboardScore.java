/*
 * Pairs a score id with either a float or an int value and an optional attachment, where the id's
 * type tells which value field is meaningful.
 */
package melratec.rusdk.ruleaderboard;

public class LeaderboardScore 
{
	
	public LeaderboardScoreId scoreId;
	
	public float floatValue;
	
	public int integerValue;
	
	public LeaderboardAttachment attachment;
	
	
	/**
	 * A float argument selects this overload, so the id is tagged FLOAT_TYPE and integerValue
	 * stays 0.
	 */
	LeaderboardScore(String _id, float _value, LeaderboardAttachment _attachment) {
		
		this(new LeaderboardScoreId(_id, LeaderboardScoreId.FLOAT_TYPE), _value, _attachment);
		
	}
	
	LeaderboardScore(LeaderboardScoreId _scoreId, float _value, LeaderboardAttachment _attachment) {
		
		scoreId = _scoreId;
		floatValue = _value;
		attachment = _attachment;
	}
	
	LeaderboardScore(String _id, int _value, LeaderboardAttachment _attachment) {
		
		this(new LeaderboardScoreId(_id, LeaderboardScoreId.INTEGER_TYPE), _value, _attachment);
		
	}
	
	LeaderboardScore(LeaderboardScoreId _scoreId, int _value, LeaderboardAttachment _attachment) {
		
		scoreId = _scoreId;
		integerValue = _value;
		attachment = _attachment;
	}
	
	public boolean isFloatType() {
		return scoreId.type == LeaderboardScoreId.FLOAT_TYPE;
	}
	
	/**
	 * Null attachment and empty data both count as no attachment.
	 */
	public boolean hasAttachment() {
		
		return attachment != null ? attachment.hasData() : false;
	}
}
