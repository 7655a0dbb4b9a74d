// Library-copy parts of app/tasks/TaskRunnable.java (first commit), left out of the build: no app code reaches them.
import com.ironsource.sdk.controller.v_2;
import com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler;
import d2.u_2;
import l1.v0_2;
import o1.b0;
import app.dispatch2.a1_2;
import app.dispatch2.c1_2;
            /**
             * Kind 0 runs the payload Runnable and then calls a() on the target in a finally
             * block, so a() runs even when the task throws.
             */
            case 0:
                j_2.a_2 snapshot = (j_2.a_2) target;
                Runnable task = (Runnable) payload;
                try {
                    task.run();
                } finally {
                    snapshot.a();
                }
                break;
            case 1:
                c1_2 message = (c1_2) payload;
                try {
                    synchronized (message) {
                    }
                    try {
                        // message.b(true) sits in a finally block, so it runs whether or not
                        // q(...) throws. An s1.k_2 thrown by either call is logged and rethrown
                        // wrapped in a RuntimeException.
                        message.a.q(message.d, message.e);
                    } finally {
                        message.b(true);
                    }
                } catch (s1.k_2 e) {
                    o1.m_2.d("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
                break;
            case 2:
                a1_2.a_2 forwarder = (a1_2.a_2) target;
                Pair<Integer, u_2.b_2> eventPair = (Pair<Integer, u_2.b_2>) payload;
                /**
                 * Unpacks the Pair and passes its first and second elements to e0 on h of the
                 * outer instance.
                 */
                forwarder.this$0.h.e0(eventPair.first, eventPair.second);
                break;
            case 3:
                u1.g.a_2 notifier = (u1.g.a_2) target;
                Exception exception = (Exception) payload;
                int sdkInt = b0.a;
                notifier.b.o(exception);
                break;
            case 4:
                x1.e_2.a_2 listenerHolder = (x1.e_2.a_2) target;
                x1.e_2 receiver = (x1.e_2) payload;
                receiver.S(listenerHolder.a, listenerHolder.b);
                break;
            case 5:
                k2.m_2.a_2 dispatcher = (k2.m_2.a_2) target;
                v0_2 event = (v0_2) payload;

                int sdkInt1 = b0.a;
                dispatcher.b.g(event);
                break;
            case 16:
                jc.a_2 threadFactory = (jc.a_2) target;
                Runnable runnable = (Runnable) payload;
                /**
                 * The priority and StrictMode policy are applied to the calling thread before the
                 * payload runs. A null policy d leaves the current policy unchanged.
                 */
                android.os.Process.setThreadPriority(threadFactory.c);
                final StrictMode.ThreadPolicy tp;
                if ((tp = threadFactory.d) != null) {
                    StrictMode.setThreadPolicy(tp);
                }
                runnable.run();
                break;

            case 17:
                v_2.i((v_2) target, (String) payload);
                break;

            default:
                /**
                 * Every kind without its own case lands here, including 6 through 15. The target
                 * and payload must then be an AppBackgroundAwareHandler and a Runnable, or the
                 * casts throw ClassCastException.
                 */
                AppBackgroundAwareHandler.a((AppBackgroundAwareHandler) target, (Runnable) payload);
                break;
