package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageAllVoid extends AclasMessage
{
    /**
     * Command "78", no data: voids the open receipt.
     */
    public AclasMessageAllVoid()
    {
        command = "78";
    }
}
