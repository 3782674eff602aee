// Stand-in for the UMP SDK's FormError (not served here); the stand-in never reports one.
package p5;

public class e_2 {
    private final String message;

    public e_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
