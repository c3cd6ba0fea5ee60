package oracle.ops.verification.framework.storage;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.util.MultiNodeException;

/**
 * Keeps only the NFS candidates whose mount options satisfy the configured constraint expression,
 * then runs the base shared-storage search on them. In that expression commas separate clauses
 * that must all hold, '|' means OR, '&' means AND, and each leaf is "key" or "key<op>value".
 */
public class NFSSharedStrategy
    extends SharedStrategy
{
  private MessageBundle m_msgBundle =
    VerificationUtil.getMessageBundle("Prvf");
  private StringBuffer m_msgXmlChecks ;
  private String m_mountOpts;

  /**
   * Find NFS shared storages in the storage candidate list. The mount
   * options of each candidate are validated against the configured NFS
   * options; the qualifying candidates are passed to the base class
   * findShared().
   * 
   * @param stList  Storage candidate list to consider for NFS shared storages
   * @param superSet  Storage accessible from all nodes
   * @throws StorageException 
   * @throws MultiNodeException 
   */
  public void findShared(Vector stList, Vector superSet) 
    throws StorageException, MultiNodeException
  {
    Vector okPaths = new Vector();
    
    Trace.out("Checking for NFS Shared storage.. ");

    MultiNodeException mne = new MultiNodeException();

    boolean nfspath_failure = false;

    Iterator iter = stList.iterator();
    while (iter.hasNext())
    {
      m_msgXmlChecks = new StringBuffer();
      
      // Every element of stList must be an NFSInfo, or this cast throws ClassCastException.
      NFSInfo nfsInfo = (NFSInfo) iter.next();
      Trace.out("Checking nfs options on: "+nfsInfo.getServer()+":"+nfsInfo.getPathOnServer()+"mounted on:"+nfsInfo.getMountPoint());      
      m_msgXmlChecks.append("Invalid NFS mount options for "
          + "\"" + nfsInfo.getServer() + "\""
          + ":"
          + "\"" + nfsInfo.getPathOnServer() + "\""
          + " mounted on: "
          + "\"" + nfsInfo.getMountPoint() + "\""
          );
      
      // The mount options are held in a field because matchesXmlConstraints() and its helpers read
      // m_mountOpts, so it must be set before that call.
      m_mountOpts = nfsInfo.getMountOpts();
      if (matchesXmlConstraints())
      {
        okPaths.add(nfsInfo);
      }
      else
      {
        Trace.out("This NFSInfo didn't qualify "+ nfsInfo);      
      }
      // Cleared after each candidate, so the constraint helpers can only be used inside this loop.
      m_mountOpts = null;
    }

    // Rejected candidates are dropped here. If none qualify, the base class receives an empty
    // vector.
    super.findShared(okPaths, superSet);

    if (nfspath_failure)
    {
      throw mne;
    }
  }

  
  private boolean matchesXmlConstraints()
  {
    String xmlOptions = VDMUtil.getNFSOptionsRegExp();
    // Each comma-separated clause must hold; the first failing clause rejects the candidate.
    String[] xmlOptionsArray = xmlOptions.split(",");
    for ( int i = 0; i < xmlOptionsArray.length; i++ )
    {
      // A fresh buffer per clause, so a failure message holds only the text of the failing clause.
      m_msgXmlChecks = new StringBuffer();
      if(! validateConstraints(xmlOptionsArray[i]) )
      {
        Trace.out ("XML options check message: "+m_msgXmlChecks);
        return false;
      }
      m_msgXmlChecks = null;
    }
    Trace.out ("XML options check message: "+m_msgXmlChecks);
    return true;
  }
  
  private boolean validateConstraints(String xmlOptionsStr)
  {
    Trace.out("Validating constraint from xml:  " + xmlOptionsStr);
    boolean lvalue, rvalue;
    String[] condsArray;
    // '|' is tested before '&', so '|' binds looser: "a&b|c" splits into "a&b" and "c".
    if ( xmlOptionsStr.indexOf("|") != -1 )
    {
      Trace.out("Found an OR constraint..");

      // Limit 2 splits only at the first '|' and leaves later operators to the recursive call:
      // "a|b|c" becomes "a" and "b|c".
      condsArray = xmlOptionsStr.split("\\|", 2);
      
      // Short-circuits: the right side is evaluated only when the left side fails.
      lvalue = validateConstraints(condsArray[0]);
      if ( lvalue )
        return true;
      
      m_msgXmlChecks.append(" and");
      rvalue = validateConstraints(condsArray[1]);
      if ( rvalue )
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else if ( xmlOptionsStr.indexOf("&") != -1 )
    {
      Trace.out("Found an AND constraint..");

      condsArray = xmlOptionsStr.split("\\&", 2);
      
      // Short-circuits: the right side is evaluated only when the left side holds.
      lvalue = validateConstraints(condsArray[0]);
      if ( !lvalue )
        return false;

      m_msgXmlChecks.append(" and");
      rvalue = validateConstraints(condsArray[1]);
      if ( !rvalue )
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    // No '|' or '&' is left, so this is a single leaf constraint.
    boolean retvalue = validateOptionValue(xmlOptionsStr);
    if (retvalue)
      m_msgXmlChecks.append("\n");
    return retvalue;
  }

  /**
   * Validates one option constraint against the NFS mount options.
   * Valid forms are:
   * 
   *   "key", "key=value", "key<value", "key<=value", "key>value", "key>=value"
   */
  private boolean validateOptionValue(String xmlOption)
  { 
    String optionKey; 
    int xmlOptionValue = -1;
    int nfsOptionValue = -1;
    
    m_msgBundle = VerificationUtil.getMessageBundle("Prvf");

    // Extract the option key from xmlOption
    optionKey = extractOptionKey(xmlOption);

    m_msgXmlChecks.append("             option "+ "\"" + optionKey + "\"" + "  " );
    
    // Value of the option in the mount options, -1 if it is absent
    // or has no numeric value
    nfsOptionValue = extractOptionValue(m_mountOpts, optionKey,"=" );
    
    // Fail if the option is not set at all
    if ( m_mountOpts.indexOf(optionKey) == -1 )
    {
      m_msgXmlChecks.append(optionKey + " is not set");
      return false;
    }
    
    // Two-character operators are tested first, because "key<=v" also contains "<" and "=", and
    // "=" last for the same reason.
    if ( xmlOption.indexOf("<=") != -1 )
    {
      // If option <=value then first extract value from xmlOption
      // xmlOptionValue will give the value of the attribute in xmlOption
      optionKey = xmlOption.split("<=")[0].trim();
     
      xmlOptionValue = extractOptionValue(xmlOption, optionKey ,"<=");
      // -1 means absent or without a value for this operator, so an actual value of -1 is treated
      // the same as not set.
      if( (nfsOptionValue != -1) && (xmlOptionValue != -1)) 
      {
        if (nfsOptionValue <= xmlOptionValue)
        {
          m_msgXmlChecks.append("is less than or equal to "
              + "\"" + xmlOptionValue + "\" ");
          return true;
        }
        
        m_msgXmlChecks.append("is greater than or equal to "
            + "\"" + xmlOptionValue + "\" ");
      }
      else
      {
        m_msgXmlChecks.append(optionKey + " is not set");
      }
      
    }
    else if ( xmlOption.indexOf(">=") != -1 )
    {
      // If option >=value then first extract value from xmlOption
      // xmlOptionValue will give the value of the attribute in xmlOption
      optionKey = xmlOption.split(">=")[0].trim();
      
      xmlOptionValue = extractOptionValue(xmlOption, optionKey , ">=");
      if  ( (nfsOptionValue != -1) && (xmlOptionValue != -1))
      {

        if ( nfsOptionValue >= xmlOptionValue)
        {
          m_msgXmlChecks.append("is greater than or equal to "
              + "\"" + xmlOptionValue + "\" ");
          return true;
        }
         
        m_msgXmlChecks.append("is less than or equal to "
            + "\"" +  xmlOptionValue + "\" ");
      }
      else
      {
        m_msgXmlChecks.append(optionKey + " is not set");
      }
    }

    else if ( xmlOption.indexOf("<") != -1 )
    {
      // If option <value then first extract value from xmlOption
      // xmlOptionValue will give the value of the attribute in xmlOption
      optionKey = xmlOption.split("<")[0].trim();
      
      xmlOptionValue = extractOptionValue(xmlOption, optionKey , "<");
      if  ( (nfsOptionValue != -1) && (xmlOptionValue != -1))
      {
        if ( nfsOptionValue < xmlOptionValue)
        {
          m_msgXmlChecks.append("is less than or equal to "
              + "\"" + xmlOptionValue + "\" ");
          return true;
        }
         
        m_msgXmlChecks.append("is greater than or equal to "
            + "\"" + xmlOptionValue + "\" ");
      }
      else
      {
        m_msgXmlChecks.append(optionKey + " is not set");
      }
    }

    else if ( xmlOption.indexOf(">") != -1 )
    {
      // If option >value then first extract value from xmlOption
      // xmlOptionValue will give the value of the attribute in xmlOption
      optionKey = xmlOption.split(">")[0].trim();

      xmlOptionValue = extractOptionValue(xmlOption, optionKey , ">");
      if  ( (nfsOptionValue != -1) && (xmlOptionValue != -1))
      {
        if ( nfsOptionValue > xmlOptionValue)
          {
            m_msgXmlChecks.append("is greater than or equal to "
                + "\"" + xmlOptionValue + "\" ");
            return true;
          }
        
        m_msgXmlChecks.append("is less than or equal to "
            + "\"" + xmlOptionValue + "\" ");
      }
      else
      {
        m_msgXmlChecks.append(optionKey + " is not set");
      }
    }

    else if ( xmlOption.indexOf("=") != -1 )
    {
      // If option = value then first extract value from xmlOption
      // xmlOptionValue will give the value of the attribute in xmlOption
      optionKey = xmlOption.split("=")[0].trim();
      xmlOptionValue = extractOptionValue(xmlOption, optionKey , "=");
      if  ( (nfsOptionValue != -1) && (xmlOptionValue != -1))
      {
        if ( nfsOptionValue == xmlOptionValue)
          {
            m_msgXmlChecks.append("is equal to "
                + "\"" +  xmlOptionValue + "\" ");
            return true;
          }        
        
        m_msgXmlChecks.append("is not equal to "
            + "\"" + xmlOptionValue + "\" ");
      }
      else
      {
        m_msgXmlChecks.append(optionKey + " is not set");
      }
    }

    else
    {
      optionKey = xmlOption;
      Trace.out("Checking for XML option key: "+optionKey+", nfs options = "+m_mountOpts );
      // The key must be a whole option, alone or with a value: "hard" does not match "nohard".
      if ( Pattern.compile("(^|,)" + Pattern.quote(optionKey) + "(=|,|$)")
             .matcher(m_mountOpts).find() )
        {
          m_msgXmlChecks.append(optionKey + " is set");
          return true;
        }  
      else
      {
        m_msgXmlChecks.append(optionKey + " is not set");
      }
    }
    
    // Reached when the comparison fails or a value is missing.
    return false;
  }
  
  private String extractOptionKey(String xmlOption)
  {
    String optionKey; 
    // "<=" and ">=" are listed before "<" and ">", so the key excludes the whole operator:
    // "rsize>=32768" gives "rsize".
    optionKey = xmlOption.split("<=|>=|<|>|=",2)[0].trim();
    Trace.out("Verify Option key: XML option = "+xmlOption+", key = "+optionKey);
    return optionKey;
  }

  /**
   * Returns the integer after the operator in the first option named optionKey, reading up to the
   * next comma. For "rw,rsize=32768,wsize=32768" with key "rsize" and "=", the segment is
   * "rsize=32768" and the result is 32768. For key "timeo", "actimeo=30" is not read.
   */
  private int extractOptionValue(String mntOpts, String optionKey, String condition)

  {
    try
    {
      if (-1 == mntOpts.indexOf(optionKey))
        return -1;
      
      String[] optParts;
      int optValue = -1;
      
      Matcher keyAt = Pattern.compile("(^|,)\\s*" + Pattern.quote(optionKey) + "\\s*" + condition)
        .matcher(mntOpts);
      int startIndex = keyAt.find() ? keyAt.end(1) : -1;
      if (startIndex == -1)
        return -1;
      
      int endIndex = mntOpts.indexOf(',', startIndex);
      if (endIndex == -1)
        endIndex = mntOpts.length();

      String optionsString = mntOpts.substring(startIndex, endIndex);
      // The operator is used as a regular expression.
      optParts = optionsString.split(condition,2);
      // A value that is not a decimal integer throws NumberFormatException, which the catch
      // below turns into -1.
      optValue = Integer.parseInt(optParts[1].trim());
      
      Trace.out("Found nfs option, value: option ="+optionKey+",nfs value = "+optValue);
      return optValue;
    }
    catch (IndexOutOfBoundsException ioobe)
    {
      // the option carries no value for the given condition
      return -1;
    }
    catch (PatternSyntaxException pse)
    {
      // the condition is not a valid regular expression
      return -1;
    }
    catch (NumberFormatException nfe)
    {
      // the option value is not a whole number
      return -1;
    }
  }
}
