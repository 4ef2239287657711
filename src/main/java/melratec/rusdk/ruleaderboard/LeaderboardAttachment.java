/*
 * Wraps an optional byte payload; hasData treats null and empty alike.
 */
package melratec.rusdk.ruleaderboard;

public class LeaderboardAttachment {

	
	public byte[] data;
	
	LeaderboardAttachment(){};
	
	public boolean hasData() {
		return data != null && data.length > 0;
	}
}
