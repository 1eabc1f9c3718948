package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageSubtotal extends AclasMessage
{
    /**
     * Command "75", no data: subtotal of the open receipt, before a discount on the whole receipt.
     */
    public AclasMessageSubtotal()
    {
        command = "75";
    }
}
