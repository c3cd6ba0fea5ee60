package oracle.ops.verification.util;

/**
 * Thrown when an operation fails on one or more nodes.
 */
public class MultiNodeException
    extends Exception
{
  public MultiNodeException()
  {
  }
}
