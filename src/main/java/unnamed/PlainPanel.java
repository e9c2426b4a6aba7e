/*
 * Declares a concrete SceneData subclass that adds no members of its own.
 */
package unnamed;

public class PlainPanel extends SceneData {}
