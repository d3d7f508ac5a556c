/*
 * Forwards Android Handler messages to an IHandlerIntent callback. PrinterHandler keeps its target
 * through a SoftReference, so it does not keep the target in memory. Once the target has been
 * reclaimed, messages are dropped silently.
 */
package bluetoothprinter.Utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;

public class HandlerUtils
{
    private static final long serialVersionUID = 0L;
    public interface IHandlerIntent{
        void handlerIntent(Message msg);
    }
    public static final class PrinterHandler extends Handler {
        private SoftReference<IHandlerIntent> mTarget;

        /**
         * Uses the calling thread's Looper, so it must be built on a thread that has one; the
         * other constructor takes the Looper explicitly.
         */
        public PrinterHandler(IHandlerIntent target)
        {
            super();
            mTarget = new SoftReference<IHandlerIntent>(target);
        }

        public PrinterHandler(Looper looper, IHandlerIntent target)
        {
            super(looper);
            mTarget = new SoftReference<IHandlerIntent>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            final IHandlerIntent target = this.mTarget.get();
            if (target != null)
            {
                target.handlerIntent(msg);
            }
        }
    }
}
