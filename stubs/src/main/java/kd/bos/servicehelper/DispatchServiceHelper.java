// Stand-in for the platform's class kd.bos.servicehelper.DispatchServiceHelper: calls the stand-in service kd.bos.service.<app>.<Service>.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Instead of dispatching to the app's remote service, this stub ignores cloudId, loads the local
 * class kd.bos.service.<appId>.<ServiceName> by reflection and calls the first public method that
 * matches by name and argument count alone.
 */
public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> type = Class.forName("kd.bos.service." + appId + "." + Character.toUpperCase(serviceName.charAt(0)) + serviceName.substring(1));
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(type.getDeclaredConstructor().newInstance(), params);
                }
            }
            throw new IllegalArgumentException("no method " + methodName + " in " + type.getName());
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
