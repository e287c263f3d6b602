package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.MainApplication;

import java.io.File;

/**
 * Where the downloaded files of purgeable objects live: &lt;files dir&gt;/&lt;kind&gt;/&lt;local
 * storage id&gt;, staged in &lt;files dir&gt;/temp/&lt;kind&gt;/&lt;local storage id&gt;.
 */
final class StorageRoots
{
    private StorageRoots()
    {
    }

    static File getRoot(String kind, String localStorageId)
    {
        return new File(new File(MainApplication.getAppContext().getFilesDir(), kind), localStorageId);
    }

    static File getTempRoot(String kind, String localStorageId)
    {
        return new File(new File(new File(MainApplication.getAppContext().getFilesDir(), "temp"), kind), localStorageId);
    }
}
