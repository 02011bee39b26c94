// Stand-in for androidx.core's util.Consumer (here with onResult) used by RequestExecutor's reply runnable.
package util;

public interface ResultCallback<T> {
    void onResult(T result);
}
