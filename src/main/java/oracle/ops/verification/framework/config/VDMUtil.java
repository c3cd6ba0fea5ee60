package oracle.ops.verification.framework.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the verification settings from a Properties XML file: the shipped
 * nfsoptions.xml, or the file that the system property "nfs.options.file"
 * names.
 */
public class VDMUtil
{
  /**
   * Returns the NFS mount options constraint expression, the key
   * "nfs.options" of the settings file, read anew on each call.
   *
   * @throws IllegalStateException  if the file cannot be read
   */
  public static String getNFSOptionsRegExp()
  {
    String file = System.getProperty("nfs.options.file");
    try (InputStream in = (file == null)
           ? VDMUtil.class.getResourceAsStream("nfsoptions.xml")
           : new FileInputStream(file))
    {
      Properties props = new Properties();
      props.loadFromXML(in);
      return props.getProperty("nfs.options");
    }
    catch (IOException ioe)
    {
      throw new IllegalStateException("Cannot read NFS options from "
          + ((file == null) ? "nfsoptions.xml" : file), ioe);
    }
  }
}
