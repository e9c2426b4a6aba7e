/*
 * Runs an array of command ids through the owner screen a few at a time, so that long loads are
 * spread over frames. setOwner must come before runPending meets a non-null array, and the screen
 * polls progress until the queue is done.
 */
package unnamed;

public final class CommandQueue {
  private static boolean skipRequested = false;
  private static int[] commands;
  private static int commandIndex;
  private static GameScreen owner;

  private CommandQueue() {}

  public static void setOwner(GameScreen screen) {
    owner = screen;
  }

  /**
   * Each call runs at least one command, then continues until the array ends or 100 ms pass. The
   * call after the last command clears the array, which is what makes progress return -4096.
   */
  public static void runPending() {
    if (commands != null) {
      if (commandIndex < commands.length) {
        long startTime = System.currentTimeMillis();
        do {
          owner.runCommand(commands[commandIndex]);
        } while (++commandIndex < commands.length && System.currentTimeMillis() - startTime < 100L);
      } else {
        commands = null;
      }
    }
  }

  public static void setCommands(int[] newCommands) {
    commands = newCommands;
    commandIndex = 0;
  }

  // Progress in 1/4096 steps, or -4096 when no commands are queued.
  public static int progress() {
    if (commands == null) {
      return -4096;
    }
    // Example: index 3 of 12 commands gives (3 << 12) / 12 = 1024, a quarter of 4096.
    return (commandIndex << 12) / commands.length;
  }

  /**
   * Reads and clears the request in one step, so each skip is seen once.
   */
  public static boolean consumeSkip() {
    boolean result = skipRequested;
    skipRequested = false;
    return result;
  }

  public static void requestSkip() {
    skipRequested = true;
  }
}
