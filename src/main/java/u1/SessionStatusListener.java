package u1;

/** Called with the password the user typed when a session asks for one. */
public interface SessionStatusListener {
    void joinSessionById(String password);
}
