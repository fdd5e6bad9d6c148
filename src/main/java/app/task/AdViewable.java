package app.task;

/**
 * An ad view the SDK builds; its listeners are told about it by this type.
 */
public interface AdViewable {
}
