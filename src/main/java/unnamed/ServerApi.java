package unnamed;

/**
 * The music-service client's state, kept in storage between runs.
 */
public interface ServerApi extends Persistable {
}
