package unnamed;

/** Handles the method calls that come over a channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
