/*
 * Asks a fixed list of time servers in order and sends the first successful answer to the handler
 * as message 503, or 0L when none answers.
 */
package app.event;

import android.os.Message;

public class NtpTimeTask extends Task2 {
    private static final String[] servers = {"https://time1.google.com",
            "https://time.cloudflare.com", "https://www.pool.ntp.org"};
    private int serverIndex = 0;

    @Override
    public Object fetch() {
        Message message = handler.obtainMessage(503);
        message.obj = 0L;
        // Try each server in turn until one answers
        while (true) {
            // serverIndex is kept across calls, so once every server has failed, each later fetch
            // skips the loop and sends 0L. After a success, the next fetch starts from that same
            // server.
            int index = this.serverIndex;
            if (index >= servers.length) {
                break;
            }
            ConfigResult result = ThreadPools.ntpTime(servers[index]);
            if (result.code == 0) {
                message.obj = result.data;
                break;
            }
            this.serverIndex++;
        }
        handler.sendMessageAtFrontOfQueue(message);
        return null;
    }

    @Override
    public String taskName() {
        return "BaseTime";
    }
}
