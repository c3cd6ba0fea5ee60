/*
 * Tests that NFSSharedStrategy.findShared keeps only candidates whose mount options satisfy the
 * constraint VDMUtil reads. Each test uses the shipped settings or writes its own constraint to a
 * temporary file named by "nfs.options.file", which takes effect at once because the settings are
 * reread on each call. Candidate i is mounted at /mnt/i, so the expected lists name the passing
 * indexes.
 */
package oracle.ops.verification.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class NFSSharedStrategyTest
{
  @After
  public void clearConfig()
  {
    // Keeps one test's constraint file from reaching later tests, including the one that relies on
    // the shipped file.
    System.clearProperty("nfs.options.file");
  }

  /**
   * Runs findShared on one candidate per options string and returns the
   * mount points that end in superSet.
   */
  private Vector check(String[] mountOpts) throws Exception
  {
    Vector stList = new Vector();
    for (int i = 0; i < mountOpts.length; i++)
    {
      stList.add(new NFSInfo("srv", "/export", "/mnt/" + i, mountOpts[i]));
    }
    Vector superSet = new Vector();
    new NFSSharedStrategy().findShared(stList, superSet);
    Vector mounted = new Vector();
    for (int i = 0; i < superSet.size(); i++)
    {
      mounted.add(((NFSInfo) superSet.get(i)).getMountPoint());
    }
    return mounted;
  }

  private void configure(String constraint) throws Exception
  {
    File file = File.createTempFile("nfsoptions", ".xml");
    file.deleteOnExit();
    Properties props = new Properties();
    props.setProperty("nfs.options", constraint);
    FileOutputStream out = new FileOutputStream(file);
    props.storeToXML(out, null);
    out.close();
    System.setProperty("nfs.options.file", file.getPath());
  }

  @Test
  public void keepsOnlyCandidatesThatSatisfyShippedConstraint() throws Exception
  {
    PrintStream err = System.err;
    ByteArrayOutputStream trace = new ByteArrayOutputStream();
    // Trace.out writes to System.err, so the stream is swapped to capture the rejection line, and
    // it is restored in finally even if the assertion fails.
    System.setErr(new PrintStream(trace, true));
    try
    {
      assertEquals("[/mnt/0]", check(new String[] {
          "rw,hard,rsize=32768,wsize=65536",
          "rw,hard,rsize=8192,wsize=65536" }).toString());
    }
    finally
    {
      System.setErr(err);
    }
    // The text ends with NFSInfo.toString of the rejected candidate.
    assertTrue(trace.toString().contains(
        "This NFSInfo didn't qualify srv:/export on /mnt/1"));
  }

  @Test
  public void orBindsLooserThanAndAndAllClausesMustHold() throws Exception
  {
    // Read as (ro and hard) or rw, plus noac: /mnt/2 has ro without hard, and /mnt/3 lacks noac.
    configure("ro&hard|rw,noac");
    assertEquals("[/mnt/0, /mnt/1]", check(new String[] {
        "rw,noac",
        "ro,hard,noac",
        "ro,noac",
        "rw,hard" }).toString());
  }

  @Test
  public void comparesEachOperatorOnBothSidesOfItsBound() throws Exception
  {
    // /mnt/0 sits on every bound, and /mnt/1 to /mnt/5 each miss exactly one bound by one unit, in
    // clause order.
    configure("rsize<=2,wsize>=2,timeo<3,retrans>1,port=2");
    assertEquals("[/mnt/0]", check(new String[] {
        "rsize=2,wsize=2,timeo=2,retrans=2,port=2",
        "rsize=3,wsize=2,timeo=2,retrans=2,port=2",
        "rsize=2,wsize=1,timeo=2,retrans=2,port=2",
        "rsize=2,wsize=2,timeo=3,retrans=2,port=2",
        "rsize=2,wsize=2,timeo=2,retrans=1,port=2",
        "rsize=2,wsize=2,timeo=2,retrans=2,port=3" }).toString());
  }

  @Test
  public void rejectsOptionThatIsMissingOrNotAWholeNumber() throws Exception
  {
    configure("rw,vers=3");
    // 4.1 is not a whole number, and the bare rw has no vers.
    assertEquals("[/mnt/1]", check(new String[] {
        "rw,vers=4.1",
        "rw,vers=3",
        "rw" }).toString());
  }

  @Test
  public void matchesWholeOptionNamesOnly() throws Exception
  {
    // nohard must not count as hard, and actimeo=600 must not stand in for timeo.
    configure("hard,timeo>=600");
    assertEquals("[/mnt/1]", check(new String[] {
        "nohard,timeo=600",
        "hard,actimeo=30,timeo=600",
        "hard,actimeo=600,timeo=30" }).toString());
  }

  @Test
  public void unreadableConfigurationNamesTheFile() throws Exception
  {
    // VDMUtil's IllegalStateException message should name this path.
    System.setProperty("nfs.options.file", "no-such-nfsoptions.xml");
    try
    {
      check(new String[] { "rw" });
      fail();
    }
    catch (IllegalStateException ise)
    {
      assertTrue(ise.getMessage().contains("no-such-nfsoptions.xml"));
    }
  }
}
