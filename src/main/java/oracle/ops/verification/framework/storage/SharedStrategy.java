package oracle.ops.verification.framework.storage;

import java.util.Iterator;
import java.util.Vector;

import oracle.ops.verification.util.MultiNodeException;

/**
 * The base shared-storage search. It reaches no other node: each candidate
 * handed to it counts as accessible from all nodes.
 */
public class SharedStrategy
{
  /**
   * Adds to superSet each candidate of stList that it does not hold yet.
   *
   * @param stList  Storage candidate list
   * @param superSet  Storage accessible from all nodes
   * @throws StorageException
   * @throws MultiNodeException
   */
  public void findShared(Vector stList, Vector superSet)
    throws StorageException, MultiNodeException
  {
    Iterator iter = stList.iterator();
    while (iter.hasNext())
    {
      Object storage = iter.next();
      if (!superSet.contains(storage))
      {
        superSet.add(storage);
      }
    }
  }
}
