// Stands in for the host platform's resource manager so the module runs here.
package kd.bos.dataentity.resource;

import java.util.Locale;

/**
 * Texts come back as written, with %1$s... filled from the arguments.
 */
public class ResManager {

    public static String loadKDString(String text, String resKey, String project, Object... args) {
        // resKey and project go unused here. The platform uses them to look up the translated
        // text.
        return args.length == 0 ? text : String.format(text, args);
    }

    /**
     * The current language, e.g. "zh_CN", from the default locale.
     */
    public static String getLanguage() {
        return Locale.getDefault().toString();
    }
}
