// Stand-in for the form platform's business error: the host shows its message and the form stays open.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
