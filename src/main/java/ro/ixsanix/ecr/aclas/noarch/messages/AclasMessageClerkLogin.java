package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageClerkLogin extends AclasMessage
{
    /**
     * Command "61", no data: logs the clerk in before the items of a receipt.
     */
    public AclasMessageClerkLogin()
    {
        command = "61";
    }
}
