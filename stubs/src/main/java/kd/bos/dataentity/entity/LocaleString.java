// Stands in for the host platform's multi-language text so the module runs here.
package kd.bos.dataentity.entity;

/**
 * Text in the current language only.
 */
public class LocaleString implements ILocaleString {

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
