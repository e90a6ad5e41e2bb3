/*
 * Defines the conversation table schema and the column name and position constants that
 * HistoryMessageDataSource queries with, opening one database file per signed-in user. The table
 * is created on first open. When DATABASE_VERSION rises, it is dropped and rebuilt empty, so
 * upgrades discard all stored history.
 */
package com.valritix.kiwi.android.chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valritix.kiwi.android.Application;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_CONVERSATION = "conversation";
	public static final String COLUMN_PEER_ID = "peerId";
	public static final String COLUMN_ACKED = "acked";
	public static final String COLUMN_BODY = "message";
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_DESTINATION = "destination";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_PACKET_ID = "packetId";
	public static final String COLUMN_SENT = "sent";

	// Columns Indexes
	public static final int COLUMN_USER_ID_INDEX = 0;
	/**
	 * These positions follow the projection order of allColumns in HistoryMessageDataSource, not
	 * the column order of the create statement, where packetId comes first.
	 */
	public static final int COLUMN_PEER_ID_INDEX = 1;
	public static final int COLUMN_BODY_INDEX = 2;
	public static final int COLUMN_FROM_INDEX = 3;
	public static final int COLUMN_TO_INDEX = 4;
	public static final int COLUMN_PACKET_ID_INDEX = 5;
	public static final int COLUMN_TIMESTAMP_INDEX = 6;
	public static final int COLUMN_ACKED_INDEX = 7;
	public static final int COLUMN_SENT_INDEX = 8;

	private static final String DATABASE_NAME = "conversations.db";
	/**
	 * Raising this number runs onUpgrade on the next open, which deletes every stored message.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_CONVERSATION
			+ "(" + 
					COLUMN_PACKET_ID + " text primary key, " +
					COLUMN_USER_ID + " integer" + ", " + 
					COLUMN_PEER_ID + " integer, " +
					COLUMN_TIMESTAMP + " text not null" + "," + 
					COLUMN_ACKED + " boolean not null" + ", " + 
					COLUMN_BODY + " text not null" + ", " + 
					COLUMN_SOURCE + " text, " + 
					COLUMN_DESTINATION + " text not null, " + 
					COLUMN_SENT + " boolean not null" +
					");";

	/**
	 * The file name is the session's user id followed by DATABASE_NAME, so user 42 gets
	 * "42conversations.db"; the session must exist before construction.
	 */
	public SQLiteHelper(Context context) {
		// one database file per user
		super(context, Application.getInstance().getUserSession().getSession().getUserId() + DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Drops and recreates rather than migrating, so no rows survive a version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
		onCreate(db);
	}
}
