// Stand-in for the platform's class kd.bos.dataentity.resource.ResManager: answers the default (Chinese) text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
