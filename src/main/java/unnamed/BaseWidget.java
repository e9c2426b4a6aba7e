package unnamed;

/**
 * Provides basic, abstract widget implementation.
 **/
public abstract class BaseWidget
    extends Component {
}
