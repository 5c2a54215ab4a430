package stubserver;

/** One endpoint of the stub server: its return value becomes the "data" of the reply. */
public interface Route {
    Object handle(Req req) throws Exception;
}
