package trace;

/** The plugin runtime's trace holder (its activity trace is ActivityTrace). */
public class TraceManager {
    private static final TraceManager INSTANCE = new TraceManager();

    public static TraceManager getInstance() {
        return INSTANCE;
    }
}
