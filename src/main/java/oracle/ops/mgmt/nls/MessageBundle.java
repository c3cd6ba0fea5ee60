package oracle.ops.mgmt.nls;

/**
 * The messages of one facility.
 */
public class MessageBundle
{
  private String m_facility;

  public MessageBundle(String facility)
  {
    m_facility = facility;
  }
}
