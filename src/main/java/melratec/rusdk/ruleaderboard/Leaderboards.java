/*
 * Stores and reads per-user leaderboard scores in a Parse table named by mName, and reports every
 * outcome through native callbacks rather than return values. Each user has a row keyed by a user
 * id column derived from the id type, plus a name column, one column per score id and an optional
 * file column per score for an attachment. setLeaderboardScores finds the user's row, creates or
 * updates it, saves any attachments first and saves the row once they have all finished. The read
 * paths (rank count, scores by user, paged scores, attachment download) query the same table and
 * turn rows into LeaderboardUserData or LeaderboardAttachment. initializeParse configures the
 * Parse client that all of these queries and saves go through.
 */
package melratec.rusdk.ruleaderboard;

import android.content.Context;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class Leaderboards {
	private final static Logger 	LOGGER = Logger.getLogger("RuApp_" + Leaderboards.class.getName());
	/**
	 * Column holding the user's display name, written on save and read back as "" when absent.
	 */
	private final static String		NAME_ID_COLUMN_NAME = "name";
	/**
	 * Appended to a score id to name the column that holds that score's attachment file, e.g.
	 * score "best" uses column "best_a".
	 */
	private final static String		ATTACHMENT_POST_FIX = "_a";
	/**
	 * Appended to the lower-cased user id type to name the user id column.
	 */
	private final static String		USER_ID_TYPE_COLUMN_POSTFIX = "Id";
	private final static int		MAX_PARSE_QUERY_LIMIT = 1000; // upper bound for the limit of one query

	// Initialise Parse with the Parse application Id, client key and server
	public static void initializeParse(Context appContext, String applicationId, String clientKey, String serverUrl) {
		Parse.Configuration.Builder builder = new Parse.Configuration.Builder(appContext);
		builder.clientKey(clientKey);
		builder.server(serverUrl);
		builder.applicationId(applicationId);

		Parse.Configuration config = builder.build();
		Parse.initialize(config);
	}

	/**
	 * The name becomes the Parse class (table) that every query and new row in this instance uses.
	 */
	Leaderboards(String name) {
		mName = name;
	}

	/**
	 * Lower-cases the type and appends "Id", e.g. "Email" gives "emailId", so callers may pass the
	 * type in any letter case.
	 */
	private String getUserIdTableColumnName(String userIdType) {
		String userIdColumnName = userIdType.toLowerCase() + USER_ID_TYPE_COLUMN_POSTFIX;

		return userIdColumnName;
	}

	/**
	 * Native callbacks that report the end of setLeaderboardScores; success carries only the score
	 * ids that were actually put on the row.
	 */
	native void onLeaderboardSetScoresFailure(String userIdType, String userId);
	native void onLeaderboardSetScoresSuccess(String userIdType, String userId, LeaderboardScoreId[] updatedScoreIds);

	/**
	 * Starts an asynchronous update of one user's scores: it queries the table for the user's row,
	 * and the query callback either continues in parseQueryGetUserLeaderboardScoresSuccess or
	 * reports failure.
	 */
	public void setLeaderboardScores (
			final String username,
			final String userIdType,
			final String userId,
			final LeaderboardScore[] leaderboardScores) {
		
		setLeaderboardScoresLogInfo(username, userId, leaderboardScores);

		final String tableName = mName;
		final String userIdColumnName = getUserIdTableColumnName(userIdType);
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		// Matches rows whose type-specific id column equals userId, so the same id under a
		// different type is a different user.
		query.whereEqualTo(userIdColumnName, userId);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) {
				if (e == null) {
					parseQueryGetUserLeaderboardScoresSuccess (
							tableName,
							username,
							userIdType,
							userId,
							leaderboardScores,
							parseUserLeaderboardScores);
				} else {
					parseQueryGetUserLeaderboardScoresFailure(userIdType, userId, e);
				}
			}
		});
	}

	/**
	 * Runs once the user's row query has finished; it picks or creates the row, puts the name and
	 * every score that needs no file, and starts uploads for scores with attachments. Exactly one
	 * save of the row follows, started here when there are no attachments or by the last finished
	 * upload otherwise.
	 */
	private void parseQueryGetUserLeaderboardScoresSuccess (
			final String tableName,
			final String username,
			final String userIdType,
			final String userId,
			final LeaderboardScore[] leaderboardScores,
			final List<ParseObject> parseUserLeaderboardScores) {

		LOGGER.info("setLeaderboardScores() - successful query for user " + userId);

		// There should be only one leaderboard user scores object for every user
		// Update the first one if existed, or create a new one if it doesn't exist
		final String userIdColumnName = getUserIdTableColumnName(userIdType);
		ParseObject parseLeaderboardUserScore;
		// With several matching rows only the first is updated, so any later duplicates keep their
		// old values.
		if (parseUserLeaderboardScores.size() > 0) {
			// Parse leaderboard user scores exists
			parseLeaderboardUserScore = parseUserLeaderboardScores.get(0);
			if (parseUserLeaderboardScores.size() > 1) {
				// More than one entry for a user
				LOGGER.info("setLeaderboardScores() - duplicate entry found for user " + userId);
			}

			// Update username if the one to be saved is different to existing one in the record
			String name = parseLeaderboardUserScore.getString(NAME_ID_COLUMN_NAME);
			// A missing name is compared as "", so an empty username never overwrites a missing
			// one.
			if (name == null) {
				name = "";
			}
			if (!name.equals(username)) {
				parseLeaderboardUserScore.put(NAME_ID_COLUMN_NAME, username);
			}
		} else {
			// Parse leaderboard user scores does not exist. Create a new one
			parseLeaderboardUserScore = new ParseObject(tableName);
			// A new row gets the id column and name here; scores are added below before its first
			// save.
			parseLeaderboardUserScore.put(userIdColumnName, userId);
			parseLeaderboardUserScore.put(NAME_ID_COLUMN_NAME, username);
		}

		// Calculate number of attachments to be saved
		int numAttachments = 0;
		// The count is fixed before any upload starts, so the callbacks can count down to zero to
		// detect the last one.
		for (LeaderboardScore score : leaderboardScores) {
			if (score.hasAttachment()) {
				numAttachments++;
			}
		}

		// Create a wrapper to hold information required to save the user's leaderboard scores and their attachments
		// This is necessary as the saving of scores and attachments is asynchronous and we need to wait until all
		// asynchronous operations for an user are complete before we can return to the caller
		class SaveInfo {
			/**
			 * Shared by every upload callback for this call, which read and change it as each
			 * upload finishes.
			 */
			public String userId;
			/**
			 * Uploads still pending; each callback decrements it on success or failure, and the
			 * one that reaches zero saves the row.
			 */
			public int numAttachments;
			// This is a list of score Ids that have been successfully set
			// May be less that the list of scores that the caller wants to set
			public List<LeaderboardScoreId> updatedScoreIds;
			/**
			 * The same row object gets every score and file put on it before the single save.
			 */
			public ParseObject parseLeaderboardUserScore;

			SaveInfo(String userId, int numAttachments, ParseObject parseLeaderboardUserScore) {
				this.userId = userId;
				this.numAttachments = numAttachments;
				this.updatedScoreIds = new ArrayList<>();
				this.parseLeaderboardUserScore = parseLeaderboardUserScore;
			}
		};

		// Scores without attachments are put on the row during this loop, before the final save
		// can begin.
		final SaveInfo saveInfo = new SaveInfo(userId, numAttachments, parseLeaderboardUserScore);
		// Save each score and attachment if exists
		for (LeaderboardScore score : leaderboardScores) {
			// If the score has an attachment, then save the score when the attachment has been successfully saved
			// If the score has no attachment then just save the score
			// This is so the score will not be updated if an attachment cannot be saved
			if (score.hasAttachment()) {
				// The file column name is derived from the score id, matching what
				// getLeaderboardAttachment later looks for.
				final String attachmentId = score.scoreId.id + ATTACHMENT_POST_FIX;
				// The uploaded file is named with the score id and holds the attachment bytes.
				final ParseFile attachmentFile = new ParseFile(score.scoreId.id, score.attachment.data);
				attachmentFile.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							// On success the score, its id in the updated list and the file
							// reference are all added, so a score only changes together with its
							// attachment.
							saveInfo.numAttachments--;
							// Attachment successfully saved so can save the score
							saveInfo.updatedScoreIds.add(score.scoreId);
							// The value put depends on isFloatType and is stored in the column
							// named by the score id.
							saveInfo.parseLeaderboardUserScore.put(
									score.scoreId.id,
									score.isFloatType() ? score.floatValue : score.integerValue);
							saveInfo.parseLeaderboardUserScore.put(attachmentId, attachmentFile);
						} else {
							// A failed upload still counts as finished so the row is saved anyway;
							// that score is left out of the row and of the updated id list.
							saveInfo.numAttachments--;
						}

						// Only the last upload to finish reaches zero, e.g. with two attachments
						// the first callback leaves 1 and the second leaves 0 and saves.
						if (saveInfo.numAttachments == 0) {
							// All attachments have been handled, so the scores can be saved
							saveLeaderboardUserScoreParseObject(
									saveInfo.parseLeaderboardUserScore,
									userIdType,
									userId,
									saveInfo.updatedScoreIds);
						}
					}
				});
			} else {
				// No attachment, so the score can be set directly
				saveInfo.updatedScoreIds.add(score.scoreId);
				// Scores with no attachment are put straight away and counted as updated before
				// the row is saved.
				saveInfo.parseLeaderboardUserScore.put(
						score.scoreId.id,
						score.isFloatType() ? score.floatValue : score.integerValue);
			}
		}

		// Special case where there is no attachment.
		// No attachment callback will start the save, so it has to be started here.
		if (numAttachments == 0) {
			saveLeaderboardUserScoreParseObject(
					saveInfo.parseLeaderboardUserScore,
					userIdType,
					userId,
					saveInfo.updatedScoreIds);
		}
	}

	/**
	 * Logs the query error and reports failure for the user; nothing is saved in this case.
	 */
	private void parseQueryGetUserLeaderboardScoresFailure(String userIdType, String userId, ParseException e) {
		LOGGER.info("setLeaderboardScores() - failed query for user " + userId + " " + e.getMessage());
		onLeaderboardSetScoresFailure(userIdType, userId);
	}

	/**
	 * Saves the row asynchronously and reports success with the updated score ids as an array, or
	 * failure, through the native callbacks.
	 */
	private void saveLeaderboardUserScoreParseObject(
			final ParseObject parseLeaderboardUserScore,
			final String userIdType,
			final String userId,
			final List<LeaderboardScoreId> updatedScoreIds) {
		parseLeaderboardUserScore.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					// Converted only after the save succeeds, so the array lists scores that are
					// on the saved row.
					LeaderboardScoreId[] updatedScoreIdsArray =
							updatedScoreIds.toArray(new LeaderboardScoreId[updatedScoreIds.size()]);

					LOGGER.info("setLeaderboardScores() - successfully saved score for user " + userId);
					onLeaderboardSetScoresSuccess(userIdType, userId, updatedScoreIdsArray);
				} else {
					LOGGER.info("setLeaderboardScores() - failed to save score for user " + userId + " " + e.getMessage());
					onLeaderboardSetScoresFailure(userIdType, userId);
				}
			}
		});
	}

	/**
	 * Logs the request: user, score count, and for each score its id, type, value and attachment
	 * size.
	 */
	private void setLeaderboardScoresLogInfo(
			final String username,
			final String userId,
			final LeaderboardScore[] leaderboardScores ) {
		
		LOGGER.info("setLeaderboardScores() - user " + username + " " + userId + " wants to update " + leaderboardScores.length + " leaderboard scores");

		LOGGER.info("Leaderboard Score Data");
		for (LeaderboardScore score: leaderboardScores) {
			LOGGER.info("ScoreId : " + score.scoreId.id);
			LOGGER.info("ScoreId type : " + score.scoreId.type);
			String scoreValue;
			if (score.isFloatType()) {
				scoreValue = String.valueOf(score.floatValue);
			} else {
				scoreValue = String.valueOf(score.integerValue);
			}
			LOGGER.info("Score : " + scoreValue);
			// An attachment with no object or no data is logged as size 0.
			int scoreAttachment = score.attachment != null && score.attachment.data != null ?
					score.attachment.data.length : 0;
			LOGGER.info("Attachment : " + scoreAttachment);
		}		
	}

	/**
	 * Native callbacks that report the outcome of getScoreRanking; success carries a 1-based rank.
	 */
	native void onLeaderboardGetScoreRankingFailure(String userIdType, String userId, String scoreId);	
	native void onLeaderboardGetScoreRankingSuccess(String userIdType, String userId, String scoreId, int rank);
	native boolean leaderboardIsScoreBetterThan(float leftScoreValue, float rightScoreValue);
	
	/**
	 * Computes a score's rank by counting rows in the table that hold this score id with a value
	 * below scoreValue.
	 */
	public void getScoreRanking(final String userIdType, final String userId,final String scoreId, float scoreValue) {
		final String tableName = mName;
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		// Rows without this score column are excluded from the count.
		query.whereExists(scoreId);
		// Strictly less-than, so equal values share a rank: with stored values 10, 20, 20 and
		// scoreValue 20 the count is 1 and the rank is 2.
		query.whereLessThan(scoreId, scoreValue);
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, ParseException e) {
				if (e == null) {
					onLeaderboardGetScoreRankingSuccess(userIdType, userId, scoreId, count + 1);
				} else {
					onLeaderboardGetScoreRankingFailure(userIdType, userId, scoreId);
				}
			}
		});
	}

	/**
	 * Native callbacks for getLeaderboardScores; success carries one LeaderboardUserData per row
	 * found.
	 */
	native void onLeaderboardGetScoresFailure();
	native void onLeaderboardGetScoresSuccess(
			String userIdType,
			LeaderboardUserData[] userLeaderboardScores);
	
	/**
	 * Fetches the rows of the given users of one id type and converts each into
	 * LeaderboardUserData holding only the requested scores, without attachments.
	 */
	public void getLeaderboardScores(
			final String userIdType,
			final String[] userIds,
			final LeaderboardScoreId[] scoreIds) {

		final String tableName = mName;
		final String userIdColumnName = getUserIdTableColumnName(userIdType);

		getLeaderboardScoresLogInfo(userIdType, userIds, scoreIds, tableName);

		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		// Matches any row whose id column holds one of the given ids; users with no row produce no
		// entry, so the result can be shorter than userIds.
		query.whereContainedIn(userIdColumnName, Arrays.asList(userIds));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) {
				if (e == null) {
					LOGGER.info("getLeaderboardScores() query success - " + parseUserLeaderboardScores.size() + " users retrieved");

					// Output order follows the order the query returned rows in, not the order of
					// userIds.
					LeaderboardUserData[] userLeaderboardData =
							new LeaderboardUserData[parseUserLeaderboardScores.size()];

					// Convert every retrieved row, leaving out attachments
					for (int i = 0; i < parseUserLeaderboardScores.size(); ++i) {
						userLeaderboardData[i] = convertParseObjectToLeaderboardUserDataWithoutAttachment(
								parseUserLeaderboardScores.get(i),
								userIdType,
								scoreIds);
					}

					onLeaderboardGetScoresSuccess(userIdType, userLeaderboardData);
				} else {
					LOGGER.info("getLeaderboardScores() query failure - " + e.getMessage());
					onLeaderboardGetScoresFailure();
				}
			}
		});
	}

	native void onLeaderboardGetScoresForLeaderboardFailure();
	native void onLeaderboardGetScoresForLeaderboardSuccess(
			LeaderboardUserData[] userLeaderboardScores);

	/**
	 * Single-score form that wraps scoreId in a one-element array and delegates to the array
	 * overload.
	 */
	public void getScoresForLeaderboard(
			final String[] userIdTypes,
			final LeaderboardScoreId scoreId,
			final int numScoresToGet,
			final int numScoresToSkip) {

		final LeaderboardScoreId[] scoreIds = new LeaderboardScoreId[] { scoreId };
		getScoresForLeaderboard(userIdTypes, scoreIds, numScoresToGet, numScoresToSkip);
	}

	/**
	 * Fetches one page of rows that have the first score id, sorted ascending by it, across users
	 * of any given id type, and reports them through the native callbacks.
	 */
	public void getScoresForLeaderboard(
			final String[] userIdTypes,
			final LeaderboardScoreId[] scoreIds,
			final int numScoresToGet,
			final int numScoresToSkip) {

		final String tableName = mName;

		// Construct OR query statement for getting all scores for different user Id types
		List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
		// One sub-query per id type, each matching rows that have that type's id column;
		// ParseQuery.or below combines them so a row matches if it has any of these columns.
		for (String userIdType : userIdTypes) {
			ParseQuery<ParseObject> userIdQuery = ParseQuery.getQuery(tableName);
			userIdQuery.whereExists(getUserIdTableColumnName(userIdType));
			queries.add(userIdQuery);
		}
		ParseQuery<ParseObject> query = ParseQuery.or(queries);

		// Ignore entries that do not have the first score
		LeaderboardScoreId primaryScoreId = scoreIds[0];
		// Only the first score id filters and sorts; the other ids are read from the rows when
		// present.
		query.whereExists(primaryScoreId.id);

		// Clamps the page size to 0..1000, e.g. 1500 becomes 1000 and -5 becomes 0.
		int limit = Math.max(0, Math.min(numScoresToGet, MAX_PARSE_QUERY_LIMIT));
		query.setLimit(limit);
		query.setSkip(numScoresToSkip);
		// Ascending order puts the smallest value first; the skip applies to this ordered list, so
		// skip 20 with limit 10 returns positions 21 to 30.
		query.orderByAscending(primaryScoreId.id);

		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) {
				if (e == null) {
					LOGGER.info("onLeaderboardGetScoresForLeaderboard() query success - " + parseUserLeaderboardScores.size() + " users retrieved");

					LeaderboardUserData[] userLeaderboardData =
							new LeaderboardUserData[parseUserLeaderboardScores.size()];

					// Convert every retrieved row, leaving out attachments
					for (int i = 0; i < parseUserLeaderboardScores.size(); ++i) {
						ParseObject leaderboardRow = parseUserLeaderboardScores.get(i);
						// Each row can come from a different id type, so its type is worked out
						// per row before conversion.
						String userIdType = getParseObjectUserIdType(userIdTypes, leaderboardRow);
						userLeaderboardData[i] = convertParseObjectToLeaderboardUserDataWithoutAttachment(
								leaderboardRow,
								userIdType,
								scoreIds);
					}
					onLeaderboardGetScoresForLeaderboardSuccess(userLeaderboardData);
				} else {
					LOGGER.info("onLeaderboardGetScoresForLeaderboard() query failure - " + e.getMessage());
					onLeaderboardGetScoresForLeaderboardFailure();
				}
			}
		});
	}

	/**
	 * Returns the first type in userIdTypes whose id column the row has, so list order decides
	 * when a row has several id columns.
	 */
	private String getParseObjectUserIdType(String[] userIdTypes, ParseObject leaderboardRow) {
		for (String type : userIdTypes) {
			if (leaderboardRow.has(getUserIdTableColumnName(type))) {
				return type;
			}
		}

		// Returned when none of the id columns is present on the row.
		return "none";
	}

	/**
	 * Builds LeaderboardUserData from a row: the name (or "" when absent), the user id read from
	 * the type's id column, and one slot per requested score id.
	 */
	private LeaderboardUserData convertParseObjectToLeaderboardUserDataWithoutAttachment (
			ParseObject parseUserLeaderboardScore,
			String userIdType,
			LeaderboardScoreId[] scoreIds) {

		String name = parseUserLeaderboardScore.getString(NAME_ID_COLUMN_NAME);
		if (name == null) {
			name = "";
		}
		// The id column is derived from the type passed in, so for a row resolved as "none" the
		// lookup uses the column "noneId".
		String userIdColumnName = getUserIdTableColumnName(userIdType);
		String userId = parseUserLeaderboardScore.getString(userIdColumnName);

		LeaderboardUserData userData = new LeaderboardUserData(name, userIdType, userId);
		// Slots stay in scoreIds order, and a slot stays null when the row lacks that score.
		userData.leaderboardScores = new LeaderboardScore[scoreIds.length];

		for (int i =0; i < scoreIds.length; ++i) {
			LeaderboardScoreId leaderboardScoreId = scoreIds[i];
			// Only columns present on the row are read; attachments are never downloaded here and
			// every score gets a null attachment.
			boolean userHasScore = parseUserLeaderboardScore.has(leaderboardScoreId.id);
			if (userHasScore) {
				// Any type other than FLOAT_TYPE is an integer score
				if (leaderboardScoreId.type == LeaderboardScoreId.FLOAT_TYPE) {
					// Float scores are read as a Number and narrowed to float.
					float value = parseUserLeaderboardScore.getNumber(leaderboardScoreId.id).floatValue();
					userData.leaderboardScores[i] = new LeaderboardScore(leaderboardScoreId, value, null);
				} else {
					// Every type other than FLOAT_TYPE is read as an int.
					int value = parseUserLeaderboardScore.getInt(leaderboardScoreId.id);
					userData.leaderboardScores[i] = new LeaderboardScore(leaderboardScoreId, value, null);
				}
			}
		}

		return userData;
	}

	/**
	 * Logs the request for getLeaderboardScores: table, user ids, and the score ids joined into
	 * one line.
	 */
	private void getLeaderboardScoresLogInfo(final String userIdType, final String[] userIds, final LeaderboardScoreId[] scoreIds, String tableName) {
		LOGGER.info("getLeaderboardScores() - getting leaderboard scores for " + userIds.length + " users of type " + userIdType + ", " + scoreIds.length + " scores");
		LOGGER.info("Table name " + tableName);

		LOGGER.info("UserIds : ");
		for (int i = 0; i < userIds.length; ++i) {
			LOGGER.info(userIds[i]);
		}

		LOGGER.info("scoreIds : ");
		// Each id is followed by ", ", so the line ends with a trailing separator, e.g. "a, b, ".
		String scoreIdsString = "";
		for (int i = 0; i < scoreIds.length; ++i) {
			scoreIdsString += scoreIds[i].id + ", ";
		}
		LOGGER.info(scoreIdsString);
	}

	native void onLeaderboardGetAttachmentFailure(String userIdType, String userId, String scoreId);
	native void onLeaderboardGetAttachmentSuccess(String userIdType, String userId, String scoreId, LeaderboardAttachment attachment);

	/**
	 * Downloads one user's attachment for one score: it finds the user's row, reads the file
	 * stored in the score's attachment column and fetches its bytes, reporting failure at
	 * whichever step fails.
	 */
	public void getLeaderboardAttachment(
			final String userIdType,
			final String userId,
			final String scoreId) {

		final String tableName = mName;
		final String userIdColumnName = getUserIdTableColumnName(userIdType);

		getLeaderboardAttachmentLogInfo(userIdType, userId, scoreId);

		// The same column name that setLeaderboardScores uses for the file, e.g. score "best"
		// gives "best_a".
		final String leaderboardAttachmentName = scoreId + ATTACHMENT_POST_FIX;

		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		query.whereEqualTo(userIdColumnName, userId);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) {
				if (e == null) {
					LOGGER.info("getLeaderboardAttachment() query success - " + parseUserLeaderboardScores.size() + " users retrieved");

					// With several matching rows only the first is used, the same choice
					// setLeaderboardScores makes when updating.
					if (parseUserLeaderboardScores.size() > 0) {

						// There should be only one row with the userId value
						ParseObject leaderboardScore = parseUserLeaderboardScores.get(0);

						LOGGER.info("Attachment NAME > " + leaderboardAttachmentName);
						
						// A row without this column reports failure, the same as a download error.
						if (leaderboardScore.has(leaderboardAttachmentName)) {
							
							// The column is cast to ParseFile because only files are stored under
							// attachment column names.
							ParseFile attachmentFile = (ParseFile) leaderboardScore.get(leaderboardAttachmentName);
							if (attachmentFile != null) {
								LOGGER.info("Attachment FILE > " + attachmentFile.getName());
								LOGGER.info("Attachment URL > " + attachmentFile.getUrl());

								attachmentFile.getDataInBackground(new GetDataCallback() {
									@Override
									public void done(byte[] data, ParseException e) {
										if (e == null) {
											LeaderboardAttachment attachment = new LeaderboardAttachment();
											// For an empty download the attachment keeps whatever
											// data a new LeaderboardAttachment holds, while
											// success is still reported.
											if (data.length > 0) {
												attachment.data = data;
											}
											onLeaderboardGetAttachmentSuccess(
													userIdType,
													userId,
													scoreId,
													attachment);

										} else {
											// error
											LOGGER.info("getLeaderboardAttachment() file getData failure " + e.getMessage());
											onLeaderboardGetAttachmentFailure(
													userIdType,
													userId,
													scoreId);
										}
									}
								});
							} else {
								LOGGER.info("getLeaderboardAttachment() file failure - file does not exist");
								onLeaderboardGetAttachmentFailure(
										userIdType,
										userId,
										scoreId);
							}
						} else {
							// This is a valid case (the user may not have submitted any attachment)
							LOGGER.info("getLeaderboardAttachment() file failure - file does not exist");
							onLeaderboardGetAttachmentFailure(
									userIdType,
									userId,
									scoreId);
						}
					} else {
						LOGGER.info("getLeaderboardAttachment() query failure - query returned no data");
						onLeaderboardGetAttachmentFailure(userIdType, userId, scoreId);
					}
				} else {
					// error
					LOGGER.info("getLeaderboardAttachment() query failure " + e.getMessage());
					onLeaderboardGetAttachmentFailure(userIdType, userId, scoreId);
				}
			}
		});
	}

	/**
	 * Logs the attachment request with the score id, user id and id type.
	 */
	private void getLeaderboardAttachmentLogInfo(String userIdType, String userId, String scoreId) {
		LOGGER.info("getLeaderboardAttachment() - getting " + scoreId +
				"attachment for " + userId + "of type " + userIdType);
	}

	/**
	 * Parse table name used by every query and every new row, set once by the constructor.
	 */
	private String mName;
}
