/*
 * Persists XMPP chat messages for the signed-in user in the conversation table and rebuilds them
 * as Smack Message objects. storeMessage is the entry point for incoming traffic. A delivery
 * receipt marks an existing row acked, and any other message with a body is inserted through
 * createHistoryMessage. Every method works on the one database handle held by the singleton.
 * Writers and the boolean readers reopen it through checkIfDbIsOpen, which relies on open() or a
 * history read having assigned it first.
 */
package com.valritix.kiwi.android.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.chat.XmppUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.MessageDate;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class HistoryMessageDataSource{

	// Database fields
	private SQLiteDatabase database;
	private final SQLiteHelper dbHelper;
	private static HistoryMessageDataSource INSTANCE;
	/**
	 * Projection used by every query here; its positions must match the *_INDEX constants in
	 * SQLiteHelper (packetId at 5, acked at 7) because rows are read back by index, not by column
	 * name.
	 */
	private final String[] allColumns = { SQLiteHelper.COLUMN_USER_ID, SQLiteHelper.COLUMN_PEER_ID,
			SQLiteHelper.COLUMN_BODY, SQLiteHelper.COLUMN_SOURCE, SQLiteHelper.COLUMN_DESTINATION,
			SQLiteHelper.COLUMN_PACKET_ID, SQLiteHelper.COLUMN_TIMESTAMP, SQLiteHelper.COLUMN_ACKED,
			SQLiteHelper.COLUMN_SENT };
	private static final String CHAT_HISTORY = "ChatHistory";

	private HistoryMessageDataSource() {
		dbHelper = new SQLiteHelper(Application.getInstance());
	}

	/**
	 * Lazily creates the single instance under the class lock; the helper, and with it the
	 * per-user database file name, is fixed by whichever session exists on the first call.
	 */
	public static synchronized HistoryMessageDataSource getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HistoryMessageDataSource();			
		}
		return INSTANCE;	
	}

	/**
	 * open connection to DB
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * close connection to DB
	 * 
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Stores a message, replacing any stored message with the same packet id.
	 */
	public void createHistoryMessage(long peerId, String body, String timestamp, boolean isAcked, boolean isSent,
			String to, String from, String packetId) {

		checkIfDbIsOpen();
		ContentValues values = new ContentValues();
		values.put(SQLiteHelper.COLUMN_USER_ID, Application.getInstance().getUserSession().getSession().getUserId());
		values.put(SQLiteHelper.COLUMN_BODY, body);
		values.put(SQLiteHelper.COLUMN_TIMESTAMP, timestamp);
		values.put(SQLiteHelper.COLUMN_PEER_ID, peerId);
		// Booleans are stored as 1 or 0, which checkBoolInDatabase compares against 1.
		values.put(SQLiteHelper.COLUMN_ACKED, isAcked);
		values.put(SQLiteHelper.COLUMN_DESTINATION, to);
		values.put(SQLiteHelper.COLUMN_PACKET_ID, packetId);
		values.put(SQLiteHelper.COLUMN_SENT, isSent);
		values.put(SQLiteHelper.COLUMN_SOURCE, from);

		// packetId is the primary key, so storing the same packet id again replaces the earlier
		// row instead of adding a second one.
		database.insertWithOnConflict(SQLiteHelper.TABLE_CONVERSATION, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

		String whereClause = SQLiteHelper.COLUMN_PACKET_ID + " = ?";
		Cursor cursor = database.query(SQLiteHelper.TABLE_CONVERSATION, allColumns, whereClause,
				new String[] { String.valueOf(packetId) }, null, null, null);
		cursor.moveToFirst();
		cursor.close();
	}

	/**
	 * update message with correspond info
	 */
	public void updateHistoryMessageAcked(boolean isAcked, String packetId) {
		checkIfDbIsOpen();
		ContentValues values = new ContentValues();
		values.put(SQLiteHelper.COLUMN_ACKED, isAcked);
		values.put(SQLiteHelper.COLUMN_PACKET_ID, packetId);
		// The packet id is written back with its own value, so only the acked flag changes; a
		// packet id with no row updates nothing.
		database.update(SQLiteHelper.TABLE_CONVERSATION, values, SQLiteHelper.COLUMN_PACKET_ID + "= ?",
				new String[] { String.valueOf(packetId) });
	}
	
	/**
	 * Delete message with correspond info from DB
	 */
	public void deleteHistoryMessage(Message message) {
		checkIfDbIsOpen();
		String packetId = message.getPacketID();
		System.out.println("Message deleted with id: " + packetId);
		database.delete(SQLiteHelper.TABLE_CONVERSATION, SQLiteHelper.COLUMN_PACKET_ID + " = ?",
				new String[] { String.valueOf(packetId) });
	}

	/**
	 * @param peerId
	 * @return All messages by peerId from DB
	 */
	public List<Message> getAllHistoryMessageByPeerId(long peerId) {
		// Replaces the shared handle with the helper's readable one, and later writes keep using
		// it while it stays open.
		database = dbHelper.getReadableDatabase();
		List<Message> messages = new ArrayList<Message>();
		// Both ids are numbers concatenated into the selection, so no selection arguments are
		// passed; for peer 7 and user 3 the clause reads "peerId = 7 AND userId = 3".
		Cursor cursor = database.query(SQLiteHelper.TABLE_CONVERSATION, allColumns,
				SQLiteHelper.COLUMN_PEER_ID + " = " + peerId +
				" AND " +
				SQLiteHelper.COLUMN_USER_ID + " = " + Application.getInstance().getUserSession().getSession().getUserId()
				, null, null, null, null);
		cursor.moveToFirst();
		Log.d(CHAT_HISTORY, "Conversation with: " + peerId + ". Mess.num.: " + cursor.getCount());
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		while (!cursor.isAfterLast()) {
			Message message = cursorToAsmackMessage(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return messages;
	}

	public boolean isMessageAcked(String packetId) {
		String whereClause = SQLiteHelper.COLUMN_PACKET_ID + " = ?";
		return checkBoolInDatabase(whereClause, new String[] { String.valueOf(packetId) },
				SQLiteHelper.COLUMN_ACKED_INDEX);
	}

	public boolean isMessageSent(String packetId) {
		String whereClause = SQLiteHelper.COLUMN_PACKET_ID + " = ?";
		return checkBoolInDatabase(whereClause, new String[] { String.valueOf(packetId) },
				SQLiteHelper.COLUMN_SENT_INDEX);
	}

	/**
	 * Reads one integer column from the matching rows; packetId is unique, so at most one row
	 * matches and no match yields false. Only a stored 1 gives true, and with several rows the
	 * last would win.
	 */
	private boolean checkBoolInDatabase(String whereClause, String[] whereArgs, int columnIndex) {
		checkIfDbIsOpen();
		Cursor cursor = database.query(SQLiteHelper.TABLE_CONVERSATION, allColumns, whereClause, whereArgs, null,
				null, null);
		cursor.moveToFirst();
		boolean value = false;
		while (!cursor.isAfterLast()) {
			int integer = cursor.getInt(columnIndex);
			value = integer == 1;
			cursor.moveToNext();
		}
		cursor.close();
		return value;
	}

	private void checkIfDbIsOpen() {
		if (!database.isOpen()) {
			this.open();
		}
	}

	/**
	 * Reads by the index constants, so the cursor must come from the allColumns projection; the
	 * acked and sent flags are not carried onto the Message.
	 */
	private static Message cursorToAsmackMessage(Cursor cursor) {
		Message message = new Message();
		message.setBody(cursor.getString(SQLiteHelper.COLUMN_BODY_INDEX));
		message.setFrom(cursor.getString(SQLiteHelper.COLUMN_FROM_INDEX));
		message.setTo(cursor.getString(SQLiteHelper.COLUMN_TO_INDEX));
		message.setPacketID(cursor.getString(SQLiteHelper.COLUMN_PACKET_ID_INDEX));
		message.addExtension(new MessageDate(cursor.getString(SQLiteHelper.COLUMN_TIMESTAMP_INDEX)));
		return message;
	}

	/**
	 * update message with correspond info
	 */
	public void updateHistoryMessageSent(boolean isSent, String packetId) {
		checkIfDbIsOpen();
		ContentValues values = new ContentValues();
		values.put(SQLiteHelper.COLUMN_SENT, isSent);
		values.put(SQLiteHelper.COLUMN_PACKET_ID, packetId);
		database.update(SQLiteHelper.TABLE_CONVERSATION, values, SQLiteHelper.COLUMN_PACKET_ID + "= ?",
				new String[] { String.valueOf(packetId) });
	}

	public void storeMessage(String from, Message message, boolean isPeer) {

		// Message sometimes doesn't have any body text
		if (message.getBody() == null
				&& message.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE) == null) {
			// Messages with neither a body nor a delivery receipt are dropped without touching the
			// database.
			return;
		}

		// Long.parseLong throws NumberFormatException when the converted sender id is not a plain
		// decimal number, and this runs before the receipt check, so receipts are affected too.
		long peerId = Long.parseLong(XmppUtils.toKiwiId(from));
		String body = message.getBody();
		String to = message.getTo();
		String fromField = message.getFrom();
		String timestamp = "";
		if (message.getExtension("messageDate", "jabber:client") != null) {
			MessageDate messageDate = (MessageDate) message.getExtension("messageDate", "jabber:client");
			timestamp = messageDate.getMessageDate();
		}

		// Check if message only contains an acked delivery receipt
		DeliveryReceipt dr = (DeliveryReceipt) message.getExtension(DeliveryReceipt.ELEMENT,
				DeliveryReceipt.NAMESPACE);
		// A receipt takes precedence even when the message also has a body; the row updated is the
		// one whose packet id equals the receipt's id, not this message's own id.
		if (dr != null) {

			String packetId = dr.getId();
			updateHistoryMessageAcked(true, packetId);

		} else {
			boolean isAcked = false;
			String packetId = message.getPacketID();
			createHistoryMessage(peerId, body, timestamp, isAcked, isPeer, to, fromField, packetId);
		}
	}
}
