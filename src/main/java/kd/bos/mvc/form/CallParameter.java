/*
 * Serializable value object describing a call: a key, a method name, its arguments and an optional
 * integer pr, with setPr returning this for chaining.
 */
package kd.bos.mvc.form;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import kd.bos.form.ICallParameter;

public class CallParameter implements Serializable, ICallParameter {

    private static final long serialVersionUID = -3334668715246852881L;
    private String key;
    private String methodname;
    private Object[] args;
    private Integer pr;

    public CallParameter() {
    }

    public final String getkey() {
        return this.key;
    }

    public final void setkey(String value) {
        this.key = value;
    }

    public final String getmethodname() {
        return this.methodname;
    }

    public final void setmethodname(String value) {
        this.methodname = value;
    }

    public final Object[] getargs() {
        return this.args;
    }

    public final void setargs(Object[] value) {
        this.args = value;
    }

    public Integer getPr() {
        return this.pr;
    }

    public CallParameter setPr(Integer pr) {
        this.pr = pr;
        return this;
    }

    /**
     * Two parameters are equal when key, method name and pr match (both null or the same int
     * value) and the argument arrays are both null or have the same length. The argument values
     * themselves are never compared, so calls differing only in argument contents are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof CallParameter) {
            CallParameter cp = (CallParameter) obj;
            if (this.key.equals(cp.key) && this.methodname.equals(cp.methodname) && (this.pr == null && cp.pr == null || this.pr != null && cp.pr != null && this.pr.intValue() == cp.pr.intValue()) && (this.args == null && cp.args == null || this.args != null && cp.args != null && this.args.length == cp.args.length)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Kept consistent with equals by hashing the argument count rather than the arguments; a null
     * args array hashes as count 0, and pr joins the hash only when it is set.
     */
    public int hashCode() {
        int argsLength = 0;
        if (this.args != null) {
            argsLength = this.args.length;
        }

        return this.pr == null ? Objects.hash(new Object[]{this.key, this.methodname, argsLength}) :
                Objects.hash(new Object[]{this.key, this.methodname, argsLength, this.pr});
    }

    /**
     * pr appears in the text only when it is set.
     */
    public String toString() {
        return this.pr == null ?
                String.format("{key=%s, methodname=%s, args=%s}", this.key, this.methodname, Arrays.toString(this.args)) :
                String.format("{key=%s, methodname=%s, pr=%s, args=%s}", this.key, this.methodname, this.pr, Arrays.toString(this.args));
    }
}
