package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageZReport extends AclasMessage
{
    /**
     * Command "92", no data: daily closing.
     */
    public AclasMessageZReport()
    {
        command = "92";
    }
}
