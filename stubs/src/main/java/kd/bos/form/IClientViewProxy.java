// Stand-in for the platform's interface kd.bos.form.IClientViewProxy.
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);

    void invokeControlMethod(String key, String methodName, Object... args);
}
