package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageTotalDue extends AclasMessage
{
    /**
     * Command "80", no data; the reply carries the amount still due on the open receipt.
     */
    public AclasMessageTotalDue()
    {
        command = "80";
    }
}
