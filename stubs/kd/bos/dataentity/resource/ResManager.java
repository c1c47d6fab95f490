// Stand-in for the form platform's resource manager: every text is given in its default language.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
