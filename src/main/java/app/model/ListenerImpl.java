package app.model;

/**
 * Defines nothing itself; it only passes the constructor argument upward.
 */
public class ListenerImpl extends g.n.b.b implements Listener {
    public ListenerImpl(g.n.b.i_2 requestFactory) {
        super(requestFactory);
    }
}
