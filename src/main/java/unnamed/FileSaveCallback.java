package unnamed;

/** A pair: a report and the result that waits for its file, or a key and its value. */
public final class FileSaveCallback {
    public final Object first;
    public final Object second;

    public FileSaveCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
