/*
 * Immutable wrapper of one template name; AdLoader makes one per placement and AdManager keeps it.
 */
package app.task;

/**
 * The layout template the server names for an ad type, such as "n1" or "b1".
 */
public class AdLayoutConfig {

    private final String template;

    public AdLayoutConfig(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }
}
