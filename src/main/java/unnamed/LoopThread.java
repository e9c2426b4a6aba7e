/*
 * Base for a canvas driven by its own thread. showNotify and hideNotify map to wake and sleep,
 * which change the shared state value while holding the lock object. stop clears running, wakes
 * the loop and waits for the thread to end. The loop body, and what each state value means to it,
 * are left to subclasses.
 */
package unnamed;

public abstract class LoopThread extends SaveableCanvas implements Runnable {
   Thread thread;
   byte[] lock = new byte[0];
   volatile boolean running;
   private boolean suspended;
   public long pausedSince = -1L;
   volatile int state = 0;

   protected LoopThread() {
   }

   public abstract void onSleep();

   public abstract void onWake();

   public abstract void onStop();

   public final void wake() {
      synchronized(this.lock) {
         // A wake that arrives while state is 1 turns it into 3 instead of notifying. Any state
         // other than 3 is reset to 0, and threads waiting on the lock are released.
         if (this.state == 1) {
            this.state = 3;
         } else if (this.state != 3) {
            this.state = 0;
            this.lock.notifyAll();
         }

      }
   }

   public final void sleep() {
      synchronized(this.lock) {
         // Keeps the time of the first pause; later sleeps before pausedSince returns to -1 do not
         // move it.
         if (this.pausedSince == -1L) {
            this.pausedSince = System.currentTimeMillis();
         }

         this.onSleep();
         if (this.running && this.state != 2) {
            this.state = 1;
         }

      }
   }

   public final void stop(boolean suspend) {
      this.suspended = suspend;
      this.running = false;
      this.wake();
      // Joining from the loop thread itself would wait forever, so a stop issued from inside the
      // loop returns at once.
      if (Thread.currentThread() != this.thread) {
         try {
            this.thread.join();
         } catch (Exception e) {
         }
      }

   }

   public abstract void onDestroy();

   public abstract void update(long time, long delta);

   public abstract void onLoopEnd();

   public final void showNotify() {
      this.wake();
   }

   public final void hideNotify() {
      this.sleep();
   }

   public abstract void run();
}
