/*
 * Handler tied to the given Looper; each message's obj is cast to Task and its exec runs on that
 * Looper's thread.
 */
package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        ((Task) message.obj).exec();
    }

    public interface Task {
        void exec();
    }
}
