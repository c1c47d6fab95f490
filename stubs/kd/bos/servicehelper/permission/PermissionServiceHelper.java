// Stand-in for the form platform's permission service: nothing is granted until the console host grants it, and a
// grant on a form or entity holds in every app.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = new HashSet<>();

    public static void grant(long userId, String entityId, String itemId) {
        GRANTS.add(userId + "/" + entityId + "/" + itemId);
    }

    public static boolean hasPermission(long userId, String appId, String entityId, String itemId) {
        return GRANTS.contains(userId + "/" + entityId + "/" + itemId);
    }
}
