package oracle.ops.verification.framework.util;

import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Utilities shared by the verification framework.
 */
public class VerificationUtil
{
  /**
   * Returns the message bundle of the given facility.
   *
   * @param facility  name of the facility
   */
  public static MessageBundle getMessageBundle(String facility)
  {
    return new MessageBundle(facility);
  }
}
