/*
 * Owns the single XMPP connection used for chat. initialize builds a connection that requires TLS
 * and turns on automatic delivery receipts. If the stored session has a user id and token and the
 * credentials are verified, it then starts a login thread. That thread retries connect and login
 * in bounded rounds and gives up after ten rounds, stopping the chat service. On success it
 * registers packet providers, the message listener, the logger and the chat state manager, then
 * broadcasts initializeChatManagers. create must be called before getInstance returns anything but
 * null, and initialize must run before connectAndLogin or disconnect can use the connection.
 */
package com.valritix.kiwi.android.chat;

import android.content.Intent;
import android.util.Log;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.data.Credentials;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageDate;
import org.jivesoftware.smack.MessageLogger;
import org.jivesoftware.smack.MessageSenderName;
import org.jivesoftware.smack.MessageSenderSurname;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.provider.DelayInfoProvider;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public final class KiwiConnectionManager {
    private static final String EMPTY_STRING = "";
    private static KiwiConnectionManager INSTANCE = null;
    private XMPPTCPConnection connection;
    private KiwiMessageListener messageListener;
    private MessageLogger messageLogger;
    /**
     * Per-instance value from 10 to 20 inclusive, because nextInt(11) gives 0 to 10. timeDelay
     * uses it as the number of connect and login tries in one round.
     */
    private final int randomBase = new Random().nextInt(11) + 10;
    private ChatStateManager chatStateManager;
    private ConnectionConfiguration config;

    private KiwiConnectionManager(){}

    /**
     * Returns null until create has run; it never creates the instance itself.
     */
    public static KiwiConnectionManager getInstance() {
        return INSTANCE;
    }

    public static synchronized void create() {
        if (INSTANCE == null){
            INSTANCE = new KiwiConnectionManager();
        }
    }

    /**
     * Login thread from the latest connectAndLogin call. Each call replaces it with a new thread
     * without stopping the previous one.
     */
    private Thread thread = null;

    /**
     * Starts a non-daemon background thread that loops until the connection is both connected and
     * authenticated. The attempts counter is only bumped inside timeDelay, which runs once per
     * doAuth call. So the check against 10 lets exactly ten doAuth rounds run before the thread
     * stops the chat service and returns.
     */
    public void connectAndLogin(final String username, final String password){
        thread = new Thread("XMPP Login"){
            private int attempts = 0;

            // Returns a try count, not a duration. With randomBase 15, rounds 1 to 7 get 15 tries
            // each and rounds 8 to 10 get 90 each.
            private int timeDelay() {
                Log.d("XMPP Connection", "attempt" + attempts);
                attempts++;
                return (attempts > 7) ? (KiwiConnectionManager.this.randomBase*6) : KiwiConnectionManager.this.randomBase;
            }

            @Override public void run() {
                while(!connection.isConnected() || !connection.isAuthenticated()){
                    if (attempts == 10) {
                        Log.i("Chat", "Ok, I give up");
                        ChatUtils.getInstance().stopChatService();
                        return;
                    }
                    doAuth(username, password);
                }
                // Setup runs only after authentication. The broadcast comes last, so receivers
                // handling it find the listener, logger and chat state manager already assigned.
                Log.i("Chat","Connected");
                initServiceDiscovery();
                registerSmackProviders();
                addKiwiMessageListener();
                addKiwiMessageLogger();
                startChatStateManager();
                initializeChatActivityManagers();
            }

            // Runs one round of up to timeDelay() iterations. Each iteration connects if
            // disconnected and logs in with resource Kiwi if unauthenticated. Login is skipped
            // when either credential is null, so such a round just uses up its iterations. Any
            // caught exception ends the round early, and the loop in run starts the next one.
            private void doAuth(String user, String pass) {
                int timeDelay;
                try {
                    timeDelay = timeDelay();
                    while (timeDelay > 0 && ((!connection.isConnected() || !connection.isAuthenticated()))){
                        timeDelay--;
                        if (!connection.isConnected()){
                            connection.connect();
                        }
                        if (!connection.isAuthenticated()) {
                            if (user != null && pass != null){
                                connection.login(user,pass,"Kiwi");
                            }
                        }
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                } catch (SmackException e) {
                    e.printStackTrace();
                    // A ConnectionException carries every host address that was tried, and each
                    // one's error message is logged.
                    if (e instanceof SmackException.ConnectionException){
                        SmackException.ConnectionException ce = (SmackException.ConnectionException)e;
                        List<HostAddress> failedAddressed = ce.getFailedAddresses();
                        for (HostAddress address : failedAddressed){
                            Log.e("SMACK-EXCEPTION",address.getErrorMessage());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.setDaemon(false);
        thread.start();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("KiwiConnectionManager", "Finalized");
    }

    public static void initializeChatActivityManagers(){
        Log.i("KiwiConnectionManager", "Sending broadcast");
        Intent intent = new Intent("initializeChatManagers");
        intent.setAction("initializeChatManagers");
        Application.getInstance().sendBroadcast(intent);
    }

    public void disconnect(){
        Log.i("KiwiConnectionManager", "Disconnecting from chat server");
        if (this.connection != null){
            try {
                // Reconnection is switched off around the disconnect so this deliberate close is
                // not followed by an automatic reconnect, then switched back on for later
                // connections. config is non-null here because initialize assigns it before
                // connection.
                this.config.setReconnectionAllowed(false);
                connection.disconnect();
                this.config.setReconnectionAllowed(true);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public MessageLogger getMessageLogger(){ return  this.messageLogger; }

    private void initServiceDiscovery() {
        if (connection != null){
            final ServiceDiscoveryManager discoveryManager = ServiceDiscoveryManager.getInstanceFor(connection);
            discoveryManager.addFeature("urn:xmpp:receipts"); // delivery receipts
        }
    }

    /**
     * Registers parsers globally with ProviderManager, keyed by element name and namespace.
     * Incoming delay elements, chat states and the custom messageDate, messageSenderName and
     * messageSenderSurname elements then become extension objects. The last three match what
     * ChatUtils.createXmppMessage attaches and what KiwiMessageListener casts to.
     */
    private static void registerSmackProviders() {
        // message delay info
        ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
        // legacy message delay info
        ProviderManager.addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());
        //chat state
        ProviderManager.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        ProviderManager.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
        //message timestamp
        ProviderManager.addExtensionProvider("messageDate","jabber:client", new MessageDate.Provider());
        //sender name
        ProviderManager.addExtensionProvider("messageSenderName","jabber:client", new MessageSenderName.Provider());
        //sender surname
        ProviderManager.addExtensionProvider("messageSenderSurname","jabber:client", new MessageSenderSurname.Provider());
    }

    /**
     * Hands the connection to the shared listener, which registers itself for message packets on
     * it.
     */
    private void addKiwiMessageListener() {
        messageListener = KiwiMessageListener.getInstance(Application.getInstance());
        messageListener.setXmppConnection(connection);
    }

    public KiwiMessageListener getKiwiMessageListener() {
        return messageListener;
    }

    private void addKiwiMessageLogger(){
        this.messageLogger = new MessageLogger(this.connection);
    }

    private void startChatStateManager(){
        try {
            this.chatStateManager = ChatStateManager.getInstance(this.connection);
        } catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    public ChatStateManager getChatStateManager() {
        if (this.chatStateManager == null){
            startChatStateManager();
        }
        return this.chatStateManager;
    }

    public void initialize() {
        SmackAndroid.init(Application.getInstance());

        Konami konami = new Konami(Application.getInstance());

        //create jabber connection
        try {
            // Connects to the server named by Konami on port 5222, with TLS required, compression
            // off, the roster not loaded at login and presence sent.
            config =
                    new ConnectionConfiguration(konami.getXmppServer(), 5222);
            config.setCompressionEnabled(false);
            config.setReconnectionAllowed(true);
            config.setRosterLoadedAtLogin(false);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            config.setSendPresence(true);
            // load ReconnectionManager so its static initializer runs
            Class.forName(ReconnectionManager.class.getName());
            connection = new XMPPTCPConnection(config);
            // Auto receipts make the connection answer incoming receipt requests, matching the
            // receipts feature that initServiceDiscovery advertises.
            DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
            dm.enableAutoReceipts();
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeException(cnfe);
        }
        Session session = new Session(Application.getInstance());
        Credentials credentials = new Credentials(Application.getInstance());
        final String username = session.getUserId();
        // The session token serves as the XMPP password.
        final String password = session.getSessionToken();
        // verify username and password
        if (username != null && password != null) {
            // Without a user id, a token and verified credentials, the connection is still built
            // but no login thread starts, so getConnection returns an unconnected connection.
            if (credentials.isUserVerified()){
                String username_plus_tenantname = getUsernamePlusTenantName(username);
                Log.i("Chat", "Connecting... " + username_plus_tenantname);

                connectAndLogin(username_plus_tenantname, password);
            }
        }
    }

    /**
     * Appends the tenant after a tilde unless the tenant name is empty. User u123 with tenant t1
     * becomes u123~t1; with an empty tenant it stays u123.
     */
    private static String getUsernamePlusTenantName(String username) {
        String tenantName = Application.getTenantName();
        return EMPTY_STRING.equals(tenantName) ? username : new StringBuilder(username).append("~").append(tenantName).toString();
    }


}
