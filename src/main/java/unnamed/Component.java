package unnamed;

/**
 * Root of the widget classes.
 **/
public abstract class Component {
}
