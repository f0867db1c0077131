/*
 * Pairs an integer code with an untyped result value.
 */
package app.gslb;

public class ResultHolder {
    public int code;
    public Object value;

    public ResultHolder(int code, Object value) {
        this.code = code;
        this.value = value;
    }
}
