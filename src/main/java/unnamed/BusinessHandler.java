/*
 * Dispatches messages on the given looper by their what code. Code 100 notifies the success
 * listener, then posts code 5 through the message sender. Code 101 hands the failure listener a
 * ConnectionResult built from arg1, or posts code 5 if no failure listener is set. Other codes are
 * only logged.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

import com.coloros.ocs.base.common.ConnectionResult;
import com.coloros.ocs.base.common.api.OnConnectionFailedListener;
import com.coloros.ocs.base.common.api.OnConnectionSucceedListener;

public class BusinessHandler extends com.coloros.ocs.base.common.a {
    private final String logTag = BusinessHandler.class.getSimpleName();

    private MessageSender messageSender;
    /**
     * Both listeners are public and may stay null, so each use checks for null first.
     */
    public OnConnectionFailedListener connectionFailedListener;
    public OnConnectionSucceedListener connectionSucceedListener;

    public BusinessHandler(Looper looper, MessageSender messageSender) {
        super(looper);
        this.messageSender = messageSender;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        com.coloros.ocs.base.a.b.b(logTag, "business handler what " + what);
        switch (what) {
            case 100:
                if (null != this.connectionSucceedListener) {
                    this.connectionSucceedListener.onConnectionSucceed();
                }
                // Runs whether or not a success listener is set, so code 5 is posted on every 100.
                sendClearTimeoutMsg();
                break;
            case 101:
                // The sender of code 101 carries the error code in arg1.
                int errCode = message.arg1;
                if (null != this.connectionFailedListener) {
                    this.connectionFailedListener.onConnectionFailed(new ConnectionResult(errCode));
                } else {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    this.messageSender.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    // Posts message 5 back to the sender once the connection result was handled
    private void sendClearTimeoutMsg() {
        Message msg = Message.obtain();
        msg.what = 5;
        this.messageSender.sendMessage(msg);
    }
}
