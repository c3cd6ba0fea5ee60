package oracle.ops.verification.framework.storage;

/**
 * One NFS mount candidate: the exported path of a server, where it is
 * mounted and with which mount options.
 */
public class NFSInfo
{
  private String m_server;
  private String m_pathOnServer;
  private String m_mountPoint;
  private String m_mountOpts;

  public NFSInfo(String server, String pathOnServer, String mountPoint,
                 String mountOpts)
  {
    m_server = server;
    m_pathOnServer = pathOnServer;
    m_mountPoint = mountPoint;
    m_mountOpts = mountOpts;
  }

  public String getServer()
  {
    return m_server;
  }

  public String getPathOnServer()
  {
    return m_pathOnServer;
  }

  public String getMountPoint()
  {
    return m_mountPoint;
  }

  public String getMountOpts()
  {
    return m_mountOpts;
  }

  /**
   * Returns "server:path on mountpoint".
   */
  public String toString()
  {
    return m_server + ":" + m_pathOnServer + " on " + m_mountPoint;
  }
}
