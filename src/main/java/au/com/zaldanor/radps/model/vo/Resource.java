package au.com.zaldanor.radps.model.vo;

import java.io.Serializable;

/**
 * One file listed in an article or shared resource manifest. Natural order is download order:
 * smaller files first.
 */
public class Resource implements Comparable<Resource>, Serializable {
    public String href;
    public String type;
    public int length;
    public String md5;

    public Resource(String href, String type, int length, String md5) {
        this.href = href;
        this.type = type;
        this.length = length;
        this.md5 = md5;
    }

    @Override
    public int compareTo(Resource other) {
        return length < other.length ? -1 : (length == other.length ? 0 : 1);
    }
}
