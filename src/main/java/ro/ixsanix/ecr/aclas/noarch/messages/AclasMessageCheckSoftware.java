package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageCheckSoftware extends AclasMessage
{
    /**
     * Command "02", no data; the reply carries the receipt number, the subtotal and whether a receipt is open.
     */
    public AclasMessageCheckSoftware()
    {
        command = "02";
    }
}
