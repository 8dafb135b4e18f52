// Stand-in for the platform's call to another app's service: runs the stand-in class kd.bos.stub.service.<cloud>.<app>.<service>.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String name = "kd.bos.stub.service." + cloudId + "." + appId + "." + serviceName;
        try {
            Class<?> cls = Class.forName(name);
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(cls.getDeclaredConstructor().newInstance(), params);
                }
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new KDException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDException("service not found: " + name + ": " + e);
        }
        throw new KDException("service method not found: " + name + "." + methodName);
    }
}
