package neat.util.resource;

/** Names a resource to load. */
public interface ResourceId {
}
