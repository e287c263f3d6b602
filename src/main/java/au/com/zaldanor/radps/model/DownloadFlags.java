package au.com.zaldanor.radps.model;

/**
 * The download state of a purgeable object as a bit mask of its DownloadPart values (bit =
 * 1 << ordinal), the form in which it is stored.
 */
final class DownloadFlags
{
    private DownloadFlags()
    {
    }

    /**
     * Marks one part. NOTHING clears every part; PURGE_IN_PROGRESS replaces every part, since the
     * files are on their way out; any other part is added and ends a purge in progress. Example:
     * {MANIFEST_XML} + PURGE_IN_PROGRESS = {PURGE_IN_PROGRESS}; then + DOWNLOAD_INITIATED =
     * {DOWNLOAD_INITIATED}.
     */
    static <E extends Enum<E>> int set(int flags, E part, E nothing, E purgeInProgress)
    {
        if (part == nothing)
            return 0;
        if (part == purgeInProgress)
            return bit(purgeInProgress);
        return (flags & ~bit(purgeInProgress)) | bit(part);
    }

    /**
     * True when the part is marked; for NOTHING, when no part is.
     */
    static <E extends Enum<E>> boolean isSet(int flags, E part, E nothing)
    {
        if (part == nothing)
            return flags == 0;
        return (flags & bit(part)) != 0;
    }

    static int bit(Enum<?> part)
    {
        return 1 << part.ordinal();
    }
}
