package au.com.zaldanor.radps.model;

import java.io.File;
import java.sql.SQLException;

/**
 * A model object with downloaded files that the purge may delete to free space: an article, a
 * shared resource or a pinned collection's browse page.
 */
public interface Purgeable
{
    String getId();

    /**
     * When the object was last used, in milliseconds since the epoch; 0 if never.
     */
    long getLastAccessedTime();

    /**
     * @param key the key of the operation making the change.
     */
    void setLastAccessedTime(Object key, long lastAccessedTime);

    /**
     * The folder of the downloaded files.
     */
    File getRoot();

    /**
     * The folder downloads are staged in before they move to the root.
     */
    File getTempRoot();

    void persist() throws SQLException;
}
