package oracle.ops.verification.framework.storage;

/**
 * Thrown when a shared-storage search fails.
 */
public class StorageException
    extends Exception
{
}
