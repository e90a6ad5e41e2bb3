package org.jivesoftware.smack;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import org.jivesoftware.smack.packet.Message;

public class MessageQueueChat extends ChatDelegate {
    private static final int TIMER_PROCESS_QUEUE = 1000;
    /**
     * One daemon timer thread for all instances. Each instance's task starts in the constructor,
     * ticks first at once and then every 1000 ms.
     */
    private static final Timer timer = new Timer("ChatMessageQueue", true);
    private static final int TUNABLE_QUEUE_SIZE = 50;
    /**
     * Holds at most 50 unsent messages; enqueueMessage handles overflow.
     */
    private final Queue<Message> messageQueue = new ArrayBlockingQueue<Message>(TUNABLE_QUEUE_SIZE);
    private final XMPPConnection connection;

    public MessageQueueChat(XMPPConnection connection, Chat chat) {
        super(chat);
        this.connection = connection;
        startQueueManager();
    }


    @Override
    public void sendMessage(Message message) {
        try {
            super.sendMessage(message);
        } catch (IllegalStateException | XMPPException | SmackException.NotConnectedException e) {
            enqueueMessage(message);
        }
    }

    @Override
    public void sendMessage(String text) {
        // Only Message objects can be queued for retry, so the text overload is refused.
        throw new UnsupportedOperationException();
    }

    // When the queue is full the oldest message is dropped
    private void enqueueMessage(Message message) {
        if (!messageQueue.offer(message)) {
            messageQueue.poll();
            messageQueue.add(message);
        }
    }

    private void startQueueManager() {
        timer.scheduleAtFixedRate(new ProcessQueue(), 0, TIMER_PROCESS_QUEUE);
    }

    // Resends one queued message per tick while authenticated; it is removed only after a successful send
    private final class ProcessQueue extends TimerTask {

        @Override
        public void run() {
            if (connection.isAuthenticated() && ! messageQueue.isEmpty()) {
                Message message = messageQueue.peek();
                try {
                    // Calls the Chat directly rather than this.sendMessage. A failure then leaves
                    // the message at the head instead of queueing a second copy.
                    getChat().sendMessage(message);
                    messageQueue.poll();
                } catch (IllegalStateException | SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
