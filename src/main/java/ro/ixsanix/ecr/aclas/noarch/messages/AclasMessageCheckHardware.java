package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageCheckHardware extends AclasMessage
{
    /**
     * Command "01", no data; the reply carries the hardware state and the fiscal serial.
     */
    public AclasMessageCheckHardware()
    {
        command = "01";
    }
}
