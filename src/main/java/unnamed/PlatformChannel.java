package unnamed;

/** A named method channel between the Java side and the Dart side. */
public final class PlatformChannel {
    /** Answers the Dart side's calls. */
    public MethodCallHandler handler;
    /** The Dart side, which answers the calls that the Java side sends. */
    public MethodCallHandler dartSide;

    public final void setHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** A call from the Dart side; without a handler it is not implemented. */
    public final void send(MethodCall call, MethodResult result) {
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Sends a call to the Dart side. */
    public final void invoke(String method, Object arguments, MethodResult result) {
        if (dartSide != null) {
            dartSide.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
