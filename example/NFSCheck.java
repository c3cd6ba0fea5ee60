import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

import oracle.ops.verification.framework.storage.NFSInfo;
import oracle.ops.verification.framework.storage.NFSSharedStrategy;

/**
 * Reads mount-table lines ("device mountpoint type options ...") from
 * standard input and prints each NFS mount whose options satisfy the
 * configured constraint, one a line.
 */
public class NFSCheck
{
  public static void main(String[] args) throws Exception
  {
    Vector stList = new Vector();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null)
    {
      String[] fields = line.trim().split("\\s+");
      if (fields.length < 4
          || !(fields[2].equals("nfs") || fields[2].equals("nfs4")))
      {
        continue;
      }
      int colon = fields[0].indexOf(':');
      stList.add(new NFSInfo(fields[0].substring(0, colon),
                             fields[0].substring(colon + 1), fields[1],
                             fields[3]));
    }

    Vector superSet = new Vector();
    new NFSSharedStrategy().findShared(stList, superSet);
    Iterator iter = superSet.iterator();
    while (iter.hasNext())
    {
      System.out.println(iter.next());
    }
  }
}
