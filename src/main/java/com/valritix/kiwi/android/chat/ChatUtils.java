package com.valritix.kiwi.android.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.chat.database.HistoryMessageDataSource;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.service.KiwiChatService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.galberix.lib.android.app.ApplicationUtils;

import org.apache.commons.lang3.time.DateUtils;
import org.jivesoftware.smack.MessageDate;
import org.jivesoftware.smack.MessageSenderName;
import org.jivesoftware.smack.MessageSenderSurname;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Process-wide holder for chat helpers: it starts and stops the chat service, formats message
 * timestamps and caches the participant shown in the chat user list.
 */
public class ChatUtils {

    public final static String IN_CHAT_MESSAGE = "IN_CHAT_MESSAGE";
    public final static String OUT_CHAT_MESSAGE = "OUT_CHAT_MESSAGE";
    //chat settings
    private static SharedPreferences settings;

    //singleton
    private static ChatUtils INSTANCE = null;

    /**
     * Timestamps are 14-digit strings, year first down to seconds, so equal-width strings sort in
     * time order. The one formatter is shared by every method, so each method that needs GMT sets
     * the zone before use.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss" , Locale.US);
    private String partecipantImage = "";
    private String partecipantJid = "";
    private final HistoryMessageDataSource datasource;

    // Private constructor prevents instantiation
    private ChatUtils() {
        // The data source is opened once here and stays open for the life of the singleton.
        datasource = HistoryMessageDataSource.getInstance();
        datasource.open();
        // The chat preferences are kept with the other app preferences.
        settings = Application.getInstance().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first callers cannot build two instances and open the data source twice.
     */
    public static synchronized ChatUtils getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ChatUtils();
        }
        return INSTANCE;
    }

    /**
     * Start the chat service if is not already running
     *
     */
    public void startChatServiceIfNotRunning(){
        // Skips the start request when the service already runs.
        if (!Application.getInstance().isServiceRunning(KiwiChatService.class)){
            startChat();
        }
    }

    /**
     * Start the chat service
     */
    private static void startChat(){
        Log.i("ChatUtils", "Starting chat service");
        Application.getInstance().startService(new Intent(Application.getInstance(),KiwiChatService.class));
    }

    /**
     * Start the chat service if the application is in foreground
     *
     */
    public void startChatServiceIfAppIsInForground(){
        // Only starts when the app is in the foreground; a caller in the background gets no
        // service.
        if (ApplicationUtils.isForeground(Application.getInstance())) {
            startChat();
        }
    }

    /**
     * Stop the chat service
     *
     */
    public void stopChatService(){
        Application.getInstance().stopService(new Intent(Application.getInstance(),KiwiChatService.class));
    }

    /**
     * Returns the current server time
     *
     * @return a {@link String} that represent the server time
     */
    public static String getServerTime(){
        // Server time is rendered in GMT, like device time, so the two strings compare digit for
        // digit.
        ChatUtils.formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ChatUtils.formatter.format(Application.getInstance().getUserSession().getSession().getServerTime());
    }

    /**
     * Returns the current device time
     *
     * @return a {@link String} that represent the device time
     */
    public static String getDeviceTime(){
        ChatUtils.formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ChatUtils.formatter.format(new Date());
    }

    /**
     * Check if a notification key exists in the chat settings
     *
     * @param key
     * @return a {@link Boolean} value
     */
    public boolean notificationExists(String key){
        return settings.contains(key);
    }

    /**
     * Returns a {@link String} of the date and time expressed in the devicetime zone
     *
     * @param timestamp the message timestamp
     * @return a {@link String} that represent the date an time
     */
    public String getTimeDate(String timestamp){
        String formatted_datetime = "";
        try {
            ChatUtils.formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The input must match the 14-digit pattern and is read as GMT.
            Date date = ChatUtils.formatter.parse(timestamp);
            Date today = new Date();
            // Messages from today show only the time and older ones only the date, both in the
            // default locale's short style.
            if (DateUtils.isSameDay(date, today))
                formatted_datetime = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            else
                formatted_datetime = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(date);

        } catch (ParseException e) {
            // A timestamp that does not parse yields an empty string.
            e.printStackTrace();
        }
        return formatted_datetime;
    }

    /**
     * Returns the message timestamp if the message contains the timestamp subject.
     * It the message does not contain the timestamp subject the returned value is
     * the current time
     *
     * @param message the message from which retrieve the timestamp
     * @return a {@link String} that represent the subject timestamp
     */
    public static String getTimestamp(Message message){
        // Reads the subject stored under "timestamp" by addTimestamp; the current time is used
        // when it is absent.
        String timestamp = message.getSubject("timestamp");
        if (timestamp == null)
            timestamp = ChatUtils.formatter.format(new Date());
        return timestamp;
    }

    /**
     * Adds a timestamp to the {@link Message} in the device timestamp
     * format
     *
     * @param message the message
     * @return the message with the current device time subject
     */
    public Message addTimestamp (Message message){
        // The device time in GMT goes under the "timestamp" subject key, which getTimestamp reads
        // back.
        message.addSubject("timestamp", getDeviceTime());
        return message;
    }

    /**
     * Returns a {@link String} of a the timestamp in the {@link Date} format
     *
     * @param timestamp the timestamp
     * @return a {@link String} that represent the timestamp in {@link Date} format
     */
    public static String formatDate(String timestamp){
        String dateFormatted;
        try {
            ChatUtils.formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The server offset is subtracted. With an offset of 5000 ms, a stamp ending in 30
            // seconds comes back ending in 25.
            long offset = Application.getInstance().getUserSession().getSession().getServerTimeOffset();
            Date date = ChatUtils.formatter.parse(timestamp);
            date.setTime(date.getTime() - offset);
            dateFormatted = ChatUtils.formatter.format(date);
        } catch (ParseException e1) {
            // An unparsable stamp is replaced by the current device time, not rejected.
            dateFormatted = ChatUtils.formatter.format(new Date());
        }
        return dateFormatted;
    }

    /**
     * Creates an xmpp ready message
     *
     * @param text the message body
     * @param to the message receiver
     * @param from the message sender
     * @return the message
     */
    public Message createXmppMessage(String text, String to, String from){
        Message msg = new Message();
        Session s = Application.getInstance().getUserSession().getSession();
        // Chat type marks a one-to-one message.
        msg.setType(Message.Type.chat);
        msg.setTo(to);
        // Only the sender is turned into a full address, so `to` must already be an XMPP address.
        msg.setFrom(XmppUtils.toXmppId(from));
        msg.setBody(text);
        // Asks the peer for a delivery receipt. The ack state is later looked up by packet ID.
        msg.addExtension(new DeliveryReceiptRequest());
        // Server time, not device time, is attached so both sides share one clock.
        msg.addExtension(new MessageDate(getServerTime()));
        // Sender names let the receiver show a name in the notification instead of the bare id.
        msg.addExtension(new MessageSenderName(s.getUserFirstName()));
        msg.addExtension(new MessageSenderSurname(s.getUserLastName()));
        return msg;
    }

    /**
     * Returns true if the ack for a message is received
     *
     * @param msg the sent message
     * @return a {@link Boolean} that represent the {@link Message} received ack flag
     */
    public boolean isMessageAcked(Message msg){
        // Lookup is by packet ID, so this must be the same message that was stored when it was
        // sent.
        return datasource.isMessageAcked(msg.getPacketID());
    }

    /**
     * Returns true if a message is sent but not acked
     *
     * @param msg the message
     * @return a {@link Boolean} that represent the message sent flags
     */
    public boolean isMessageSent(Message msg){
        return datasource.isMessageSent(msg.getPacketID());
    }

    /**
     * Set's the partecipant photo to show in the chat user list
     *
     * @param partecipantImage the partecipant image to cache
     */
    public void setPartecipantImage(String partecipantImage) {
        this.partecipantImage = partecipantImage;
    }

    /**
     * Returns the partecipant photo
     *
     * @return a {@link String} that represent the partecipant photo
     */
    public String getPartecipantImage(){
        return this.partecipantImage;
    }

    /**
     * Set's the partecipant jid
     *
     * @param partecipantJid the partecipant jid
     */
    public void setPartecipantJid(String partecipantJid) {
        this.partecipantJid = partecipantJid;
    }

    /**
     * Return's the partecipant jid
     *
     * @return the partecipant jid
     */
    public String getPartecipantJid(){
        return this.partecipantJid;
    }
}
