// Stand-in for a library's success / failure callback of a scheduled transport send (library not served).
package tasks;

public interface ResultCallback {
    void onFailure(Exception error);

    void onSuccess(Object response);
}
