/*
 * Adds no members and only links KeyState to CheatCodeCanvas.
 */
package unnamed;

public abstract class KeyStateBase extends KeyState {}
