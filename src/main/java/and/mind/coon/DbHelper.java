/*
 * Stores per-user review votes in one SQLite table, keyed by a random UUID, with review title,
 * like, dislike, removal and user id all held as text. onCreate builds the table. insertReview
 * adds a row, and updateReview rewrites one named column in the rows matching both title and user.
 * getDataFromMindPush reads those same rows back. Each call opens its own database handle and
 * closes it when done.
 */
package and.mind.coon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class DbHelper extends SQLiteOpenHelper {

	//************************************************
	// Define all of the columns
	//************************************************

	static String dbName = "MindPush";
	String mindPushTable = "MindPushInfo";
	String mindPushId = "MindPushId";
	String reviewId = "ReviewId";
	String reviewLike = "ReviewLike";
	String reviewDislike = "ReviewDislike";
	String reviewRemoval="ReviewRemoval";
	String reviewUserId = "ReviewUserId";

	Cursor cursor;
	SQLiteDatabase db;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DbHelper(Context context) {
		// A higher version number than the one on disk later triggers onUpgrade, which here leaves
		// the table as it is.
		super(context, dbName, null, 33);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// Every column is varchar, which SQLite stores as text, so like, dislike and removal
			// values come back as strings.
			String createTableString = "Create Table " + mindPushTable + "("
					+ mindPushId + " varchar(10) PRIMARY KEY," + reviewId
					+ " varchar(50)," + reviewLike + " varchar(10)," + reviewDislike
					+ " varchar(10),"+ reviewRemoval +" varchar(10)," + reviewUserId + " varchar(100) )";
			db.execSQL(createTableString);
		} catch (Exception e) {

		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor getDataFromMindPush(String reviewTitle, String reviewUser) {
		cursor = null;

		// This local handle shadows the db field, so the read does not replace the handle that
		// insert or update store there.
		SQLiteDatabase db = this.getReadableDatabase();
		String getDataQuery = "select " + reviewId + "," + reviewLike + ","
				+ reviewDislike+","+reviewRemoval + " from " + mindPushTable + " where " + reviewId
				+ " == ? and " + reviewUserId + " == ?";

		// Both keys are bound as parameters. String.valueOf turns a null argument into the text
		// "null", so a null title matches only rows whose title is that string.
		cursor = db.rawQuery(getDataQuery, new String[] {
				String.valueOf(reviewTitle), String.valueOf(reviewUser) });
		// Reads the rows now, while the database is still open; the cursor keeps them after close.
		cursor.getCount();
		db.close();
		return cursor;
	}

	public void insertReview(String reviewTitle, String likeValue,
			String disLikeValue,String removalValue, String reviewUser) {
		try {
			db = this.getWritableDatabase();

			ContentValues cv = new ContentValues();
			// Each insert gets a fresh UUID, so inserting again for the same title and user adds a
			// second row rather than replacing the first. Updates and reads then match all such
			// rows.
			cv.put(mindPushId, UUID.randomUUID().toString());
			cv.put(reviewId, reviewTitle);
			cv.put(reviewLike, likeValue);
			cv.put(reviewDislike, disLikeValue);
			cv.put(reviewRemoval, removalValue);
			cv.put(reviewUserId, reviewUser);
			// The second argument names a column to fill with NULL when the values are empty;
			// every column is put here, so it does not come into play.
			db.insert(mindPushTable, mindPushId, cv);
			db.close();
		} catch (SQLException sqlEx) {
			if (db != null) {
				db.close();
			}
		}
	}

	public void updateReview(String reviewTitle, String rowValue,
			String columnName,String reviewUser) {
		try {
			db = this.getWritableDatabase();
			// columnName is joined into the SQL text rather than bound, so it must be a column
			// name such as the value of reviewLike. Only the new value and the two match keys are
			// bound.
			String updateReviewString = "update " + mindPushTable + " set "
					+ columnName + " = ? where " + reviewId
					+ " == ? and " + reviewUserId + " == ?";
					
			db.execSQL(updateReviewString, new Object[] {
					String.valueOf(rowValue), String.valueOf(reviewTitle),
					String.valueOf(reviewUser) });
			db.close();
		} catch (SQLException sqlEx) {
			if (db != null) {
				db.close();
			}
		}

	}

}
