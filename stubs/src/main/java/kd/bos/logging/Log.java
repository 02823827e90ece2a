// Stand-in for the platform's interface kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
