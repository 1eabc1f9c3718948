package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.ecr.aclas.noarch.AclasUtils;

public class AclasMessageFooterMessage extends AclasMessage
{
    /**
     * Command "86"; data is the line number (1 char) then the text in 32 characters. The register
     * prints its footer lines at the end of each receipt.
     */
    public AclasMessageFooterMessage(int line, String text)
    {
        command = "86";
        data = (line + AclasUtils.getStringMaxSize(32, text, ' ', false)).getBytes();
        logDetails = "Footer " + line + ": " + text;
    }
}
