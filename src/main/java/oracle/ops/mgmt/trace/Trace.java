package oracle.ops.mgmt.trace;

/**
 * Trace output, written to standard error.
 */
public class Trace
{
  /**
   * Writes one trace line.
   *
   * @param msg  the line to write
   */
  public static void out(String msg)
  {
    System.err.println(msg);
  }
}
