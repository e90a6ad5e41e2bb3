/*
 * Part of the stand-in Kiwi server: the chat accounts. When the server signs a user in, that
 * user's account on the chat server (prosody) gets the session token as its password, made with
 * prosodyctl and the configuration named by the system property kiwi.xmpp.config; without one
 * there is no chat server and nothing is done.
 */
package com.valritix.kiwi.server;

import java.io.File;
import java.io.IOException;

final class ChatAccounts {

    private ChatAccounts() {
    }

    static void register(String user, String password) {
        final String config = System.getProperty("kiwi.xmpp.config");
        if (config == null || !new File(config).isFile()) {
            return;
        }
        try {
            final Process process = new ProcessBuilder("prosodyctl", "--config", config, "register", user, "localhost", password)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("prosodyctl register " + user + " failed");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
